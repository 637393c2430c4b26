/*
 * Tests the registration screen against data prepared with TestData: the required fields, what a
 * new account stores in the database and in preferences, what a refused email shows, and how
 * referral codes pay out. Each test starts as device-a through TestData.reset, and
 * TestData.onDevice switches the device id between sign-ups. The signUp helpers fill all four
 * fields, click Register and call TestData.idle. They return the screen so its toasts, preferences
 * and started activities can be checked.
 */
package com.landeren.ecl.chatting.randomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Before
    public void newDevice() {
        TestData.reset("device-a");
    }

    @Test
    public void emptyFieldsAreAskedFor() {
        // Each call leaves one field empty, and the toasts expect the fields to be checked in the
        // order name, email, password.
        signUp("", "b@mail.test", "secret1", "");
        assertEquals("Please Enter Name", ShadowToast.getTextOfLatestToast());
        signUp("Bob", "", "secret1", "");
        assertEquals("Please Enter Email Address", ShadowToast.getTextOfLatestToast());
        signUp("Bob", "b@mail.test", "", "");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newAccountIsStoredAndOpensVideoChat() {
        register screen = signUp("Ann", "ann@mail.test", "secret1", "");
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DataSnapshot user = TestData.read("app_users/" + uid);
        assertEquals("Ann", user.child("namestore").getValue(String.class));
        assertEquals("ann@mail.test", user.child("emailstore").getValue(String.class));
        // A new account is expected to start at zero earnings and to record the device id it
        // signed up from.
        assertEquals(Integer.valueOf(0), user.child("total_earning").getValue(Integer.class));
        assertEquals("device-a", user.child("device_id").getValue(String.class));
        String code = user.child("refer_code").getValue(String.class);
        // The referral code is 8 characters long and maps back to the uid under
        // app_users/refer_code/<code>; the device is recorded under app_users/Device_id.
        assertEquals(8, code.length());
        assertEquals(uid, TestData.read("app_users/refer_code/" + code).getValue(String.class));
        assertEquals("device-a", TestData.read("app_users/Device_id/device-a").getValue(String.class));
        SharedPreferences prefs = screen.getSharedPreferences(register.MyPREFERENCES, Context.MODE_PRIVATE);
        assertEquals("Ann", prefs.getString("namestore", null));
        assertEquals("ann@mail.test", prefs.getString("email", null));
        // Only the name and email go into preferences; the password must not be stored there.
        assertNull(prefs.getString("password", null));
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // A successful sign-up starts MainActivity and finishes the registration screen.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void refusedAccountAsksToCheckTheEmail() {
        // A sign-up refused for this address shows the email toast and leaves no user signed in.
        signUp("Bob", "bob-at-mail", "secret1", "");
        assertEquals("Please check your email address", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void referralCodeGivesBonusOncePerDevice() {
        signUp("Ann", "ref-ann@mail.test", "secret1", "");
        String ann = FirebaseAuth.getInstance().getCurrentUser().getUid();
        String code = TestData.read("app_users/" + ann + "/refer_code").getValue(String.class);

        signUp("Bob", "ref-bob@mail.test", "secret1", "nocode");
        assertEquals("Wrong Refferal Code", ShadowToast.getTextOfLatestToast());

        // On a new device, a valid code pays its owner 5 in both daily and total earnings. It also
        // gives the new user a bonus from 0 to 9, held equally in both fields.
        TestData.onDevice("device-b");
        signUp("Bob", "ref-bob@mail.test", "secret1", code);
        assertEquals(Integer.valueOf(5), TestData.read("app_users/" + ann + "/daily_earning").getValue(Integer.class));
        assertEquals(Integer.valueOf(5), TestData.read("app_users/" + ann + "/total_earning").getValue(Integer.class));
        DataSnapshot bob = TestData.read("app_users/" + FirebaseAuth.getInstance().getCurrentUser().getUid());
        int bonus = bob.child("total_earning").getValue(Integer.class);
        assertTrue(bonus >= 0 && bonus < 10);
        assertEquals(Integer.valueOf(bonus), bob.child("daily_earning").getValue(Integer.class));

        // A third sign-up with the same code, still on device-b, pays nothing more: the owner
        // stays at 5 and the new user starts at 0, so the bonus is paid once per device.
        signUp("Cid", "ref-cid@mail.test", "secret1", code);
        assertEquals(Integer.valueOf(5), TestData.read("app_users/" + ann + "/total_earning").getValue(Integer.class));
        String cid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals(Integer.valueOf(0), TestData.read("app_users/" + cid + "/total_earning").getValue(Integer.class));
    }

    @Test
    public void wrongCodeIsRefusedAfterAValidCodeFailed() {
        signUp("Ann", "again-ann@mail.test", "secret1", "");
        String code = TestData.read("app_users/" + FirebaseAuth.getInstance().getCurrentUser().getUid() + "/refer_code").getValue(String.class);
        FirebaseAuth.getInstance().signOut();
        TestData.onDevice("device-b");
        // Sign-up fails on the email after a valid code. On the same screen a wrong code must then
        // still be refused with no user signed in, so the earlier valid code is not carried over.
        register screen = signUp(Robolectric.setupActivity(register.class), "Bob", "bob-at-mail", "secret1", code);
        assertEquals("Please check your email address", ShadowToast.getTextOfLatestToast());
        signUp(screen, "Bob", "bob@mail.test", "secret1", "nocode");
        assertEquals("Wrong Refferal Code", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void backOpensVideoChat() {
        register screen = Robolectric.setupActivity(register.class);
        // Back is expected to start MainActivity.
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Fills the form, taps Register and lets the database and sign-in answer. */
    private static register signUp(String name, String email, String password, String code) {
        return signUp(Robolectric.setupActivity(register.class), name, email, password, code);
    }

    /**
     * Takes an existing screen, so a test can submit the same form twice.
     */
    private static register signUp(register screen, String name, String email, String password, String code) {
        ((EditText) screen.findViewById(R.id.name)).setText(name);
        ((EditText) screen.findViewById(R.id.emailaddress)).setText(email);
        ((EditText) screen.findViewById(R.id.password)).setText(password);
        ((EditText) screen.findViewById(R.id.refer_code_edt)).setText(code);
        // Reset so the check after this call sees only this click's toast.
        ShadowToast.reset();
        screen.findViewById(R.id.register).performClick();
        TestData.idle();
        return screen;
    }
}
