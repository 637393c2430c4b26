// Stand-in for Firebase Authentication (a sign-in service, not served here): plain accounts kept in memory.
package com.google.firebase.auth;

public interface AuthResult {
}
