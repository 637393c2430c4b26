/*
 * Tests the home screen: its two ad containers, the connect button, which menu items are visible,
 * where each item leads and what sign-out clears. prefs is the MyPREFERENCES file, and an "email"
 * key in it marks a signed-in user, as does a Firebase user. visibleItems sets up a fresh activity
 * on each call, so the menu reflects the state at that moment. clicked returns the intent that a
 * menu click started.
 */
package com.landeren.ecl.chatting.randomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.widget.LinearLayout;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchUserTest {
    SharedPreferences prefs;

    @Before
    public void signedOut() {
        TestData.reset("device-home");
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences(SearchUser.MyPREFERENCES, Context.MODE_PRIVATE);
    }

    @Test
    public void opensWithAdsAndConnectStartsVideoChat() {
        SearchUser home = Robolectric.setupActivity(SearchUser.class);
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.banner_search1)).getChildCount());
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.rectangle_search_user)).getChildCount());
        home.findViewById(R.id.connect).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuOffersLoginOnlyWhenSignedOut() {
        // Signed out, the menu shows Login but not Sign out, Invite or Redeem. Either a stored
        // email or a Firebase user on its own is enough to switch to the signed-in set, as the two
        // halves of this test check.
        assertEquals("Login Tips Rate us More apps Share", visibleItems());
        prefs.edit().putString("email", "a@mail.test").commit();
        String signedIn = "Sign out Invite Redeem Tips Rate us More apps Share";
        assertEquals(signedIn, visibleItems());
        // Preferences are cleared before the Firebase user is created, so the last check proves
        // that the Firebase user alone counts.
        prefs.edit().clear().commit();
        TestData.signedInWithEarning(0);
        assertEquals(signedIn, visibleItems());
    }

    @Test
    public void menuItemsOpenTheirScreens() {
        SearchUser home = Robolectric.setupActivity(SearchUser.class);
        // Login, invite, redeem and tips open their activities. Rate us and more apps open view
        // intents whose data contain details?id= and developer?id=. Share opens a chooser whose
        // text carries the referral line.
        assertEquals(EntryScreen.class.getName(), clicked(home, R.id.login).getComponent().getClassName());
        assertEquals(Invite_Friend.class.getName(), clicked(home, R.id.invite_menu).getComponent().getClassName());
        assertEquals(My_Earning.class.getName(), clicked(home, R.id.redeem_menu).getComponent().getClassName());
        assertEquals(Earning_tips.class.getName(), clicked(home, R.id.tips).getComponent().getClassName());
        Intent rate = clicked(home, R.id.rateus);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().contains("details?id="));
        assertTrue(clicked(home, R.id.moreapps).getDataString().contains("developer?id="));
        Intent share = clicked(home, R.id.share1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Refferal Code"));
    }

    @Test
    public void signOutForgetsTheUserAndReopensHome() {
        TestData.signedInWithEarning(0);
        // A password is stored as well, to prove that sign-out empties the whole preference file
        // and not only the email.
        prefs.edit().putString("email", "a@mail.test").putString("password", "secret1").commit();
        SearchUser home = Robolectric.setupActivity(SearchUser.class);
        Intent reopened = clicked(home, R.id.sign_out);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(prefs.getAll().isEmpty());
        // Sign-out signs out of Firebase, clears every preference, starts SearchUser again and
        // finishes the current instance.
        assertEquals(SearchUser.class.getName(), reopened.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    private static Intent clicked(SearchUser home, int item) {
        shadowOf(home).clickMenuItem(item);
        return shadowOf(home).getNextStartedActivity();
    }

    private static String visibleItems() {
        // A new activity is set up on each call, so the options menu is built from the current
        // preferences and sign-in state.
        Menu menu = shadowOf(Robolectric.setupActivity(SearchUser.class)).getOptionsMenu();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                // Titles of visible items are joined by single spaces; hidden items are skipped.
                items.append(items.length() > 0 ? " " : "").append(menu.getItem(i).getTitle());
            }
        }
        return items.toString();
    }
}
