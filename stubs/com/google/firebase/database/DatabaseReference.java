// Stand-in for the Firebase Realtime Database (a server, not served here): one in-memory tree per process.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public Task<Void> setValue(Object value) {
        database.write(path.split("/"), FirebaseDatabase.toTree(value));
        return Tasks.forResult(null);
    }

    /** Reads the value as it is when the main looper runs the callback, as the service answers later. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String[] keys = path.split("/");
            listener.onDataChange(new DataSnapshot(keys[keys.length - 1], database.read(keys)));
        });
    }
}
