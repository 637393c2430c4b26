/*
 * Tests the earnings screen against data prepared with TestData: the total shown, the checks a
 * redeem request must pass, and that a request is saved only for a valid number. Each test starts
 * from TestData.reset with its own device id. The redeem helper types a number, clicks redeem and
 * calls TestData.idle. It then returns the last toast text, or null when the click showed none.
 */
package com.landeren.ecl.chatting.randomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyEarningTest {

    @Before
    public void newDevice() {
        TestData.reset("device-earning");
    }

    @Test
    public void showsTotalEarning() {
        TestData.signedInWithEarning(250);
        My_Earning screen = Robolectric.setupActivity(My_Earning.class);
        TestData.idle();
        assertEquals("250", ((TextView) screen.findViewById(R.id.earning_detail)).getText().toString());
    }

    @Test
    public void redeemNeedsConnectionAndMinimum() {
        TestData.signedInWithEarning(150);
        My_Earning screen = Robolectric.setupActivity(My_Earning.class);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // Clearing the active network makes the screen report no connection. The original
        // NetworkInfo is restored on the next step, so the later check gets as far as the minimum
        // rule.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("Check Internet Connection", redeem(screen, "9876543210"));
        shadowOf(cm).setActiveNetworkInfo(online);
        // With 150 earned, the expected toast names 200 as the least amount a redeem accepts.
        assertEquals("Required Minimum 200", redeem(screen, "9876543210"));
    }

    @Test
    public void redeemSavesATenDigitPaytmNumber() {
        String uid = TestData.signedInWithEarning(200);
        My_Earning screen = Robolectric.setupActivity(My_Earning.class);
        // Five digits are refused and nothing is written under Request/<uid>; ten digits are
        // accepted and saved there.
        assertEquals("Check your Paytm Number", redeem(screen, "98765"));
        assertNull(TestData.read("Request/" + uid).getValue(String.class));
        assertEquals("You will get money in 24 Hours in Paytm", redeem(screen, "9876543210"));
        assertEquals("9876543210", TestData.read("Request/" + uid).getValue(String.class));
    }

    @Test
    public void loginKnownOnlyFromPreferencesOpensEarningAndInvite() {
        // Only the preferences say a user is signed in, with no Firebase user behind them. Redeem
        // must then show no toast, and Invite_Friend must still open without failing.
        RuntimeEnvironment.getApplication().getSharedPreferences(SearchUser.MyPREFERENCES, Context.MODE_PRIVATE).edit().putString("email", "a@mail.test").commit();
        My_Earning screen = Robolectric.setupActivity(My_Earning.class);
        assertNull(redeem(screen, "9876543210"));
        Robolectric.setupActivity(Invite_Friend.class);
    }

    private static String redeem(My_Earning screen, String paytmNumber) {
        ((EditText) screen.findViewById(R.id.number_get)).setText(paytmNumber);
        // The toast record is reset before the click, so a null result means this click showed no
        // toast.
        ShadowToast.reset();
        screen.findViewById(R.id.redeem).performClick();
        TestData.idle();
        return ShadowToast.getTextOfLatestToast();
    }
}
