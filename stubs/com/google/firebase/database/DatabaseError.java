// Stand-in for the Firebase Realtime Database (a server, not served here): one in-memory tree per process.
package com.google.firebase.database;

/** Never raised here: the in-memory tree has no permissions to deny. */
public class DatabaseError {
}
