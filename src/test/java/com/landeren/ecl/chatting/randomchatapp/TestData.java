/*
 * Helpers that put the device and Firebase into a known state and read back what the app stored.
 * reset sets ANDROID_ID and empties the SearchUser preferences, the signed-in user and the two
 * database roots app_users and Request. signedInWithEarning creates and signs in a fresh account
 * with a stored balance. read bridges the callback-based database to the test thread by idling the
 * main looper, which is also what idle does on its own.
 */
package com.landeren.ecl.chatting.randomchatapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.robolectric.RuntimeEnvironment;

/** Test data in the Firebase stand-ins and the device, read and written as the app does. */
final class TestData {
    private static int accounts;

    /** A device with no one signed in and an empty database. */
    static void reset(String androidId) {
        onDevice(androidId);
        // commit() writes synchronously, unlike apply(), so the preferences are empty before the
        // next step runs.
        RuntimeEnvironment.getApplication().getSharedPreferences(SearchUser.MyPREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
        FirebaseAuth.getInstance().signOut();
        // Writing null removes the node, so both roots read back as null afterwards.
        FirebaseDatabase.getInstance().getReference("app_users").setValue(null);
        FirebaseDatabase.getInstance().getReference("Request").setValue(null);
    }

    static void onDevice(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
    }

    /** Signs a new account in and stores its total_earning; returns its uid. */
    static String signedInWithEarning(int totalEarning) {
        // The shown FirebaseAuth signs the new account in before returning, so getCurrentUser() on
        // the next line is that account; "secret1" has 7 characters and passes the 6-character
        // minimum.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("user" + (++accounts) + "@mail.test", "secret1");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        FirebaseDatabase.getInstance().getReference("app_users").child(uid).child("total_earning").setValue(totalEarning);
        return uid;
    }

    static DataSnapshot read(String path) {
        // A one-element array, because the anonymous listener can capture only effectively final
        // locals; the callback fills slot 0.
        final DataSnapshot[] read = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                read[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The shown DatabaseReference posts the callback to the main looper, so without this idle
        // read[0] would still be null.
        idle();
        return read[0];
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TestData() {}
}
