// Stand-in for Firebase Authentication (a sign-in service, not served here): plain accounts kept in memory.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();

    /** email -> { password, uid } */
    private final Map<String, String[]> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Fails on an email without '@', a password under 6 characters or an email already taken; else signs in. */
    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        // Unlike Firebase, whose tasks complete later after a server call, these checks run
        // locally and return an already completed task, with the new account signed in on return.
        if (!email.contains("@")) {
            return Tasks.forException(new Exception("The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new Exception("The password must be 6 characters long or more."));
        }
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        accounts.put(email, new String[] {password, UUID.randomUUID().toString().replace("-", "")});
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accounts.get(email);
        if (account == null || !account[0].equals(password)) {
            return Tasks.forException(new Exception("The email or the password is wrong."));
        }
        currentUser = new FirebaseUser(account[1]);
        return Tasks.forResult(new AuthResult() { });
    }
}
