// Stand-in for Firebase Authentication (a sign-in service, not served here): plain accounts kept in memory.
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}
