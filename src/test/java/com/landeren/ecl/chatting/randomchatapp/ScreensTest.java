/*
 * Tests the login, invite, tips and video player screens. The login helper builds a fresh
 * EntryScreen, types both fields, clicks login and calls TestData.idle. It returns the screen so
 * its toast, preferences and next activity can be checked. TestData.signedInWithEarning prepares
 * an account before the sign-in tests, and in the invite test it supplies the uid that a code is
 * written under.
 */
package com.landeren.ecl.chatting.randomchatapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void newDevice() {
        TestData.reset("device-screens");
    }

    @Test
    public void loginSignsInAndOpensVideoChat() {
        TestData.signedInWithEarning(0);
        EntryScreen login = login("user1@mail.test", "secret1");
        // No password may be stored in preferences after a successful sign-in.
        assertNull(login.getSharedPreferences(EntryScreen.MyPREFERENCES, Context.MODE_PRIVATE).getString("password", null));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() {
        // An empty email is reported before the password is looked at. A wrong email with a known
        // account in place gets the sign-in failure toast and starts no new screen.
        login("", "secret1");
        assertEquals("Please Enter Email Address", ShadowToast.getTextOfLatestToast());
        login("user1@mail.test", "");
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
        TestData.signedInWithEarning(0);
        EntryScreen login = login("nobody@mail.test", "secret1");
        assertEquals("Wrong Email or Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The register button must still work on the same screen after a failed sign-in.
        login.findViewById(R.id.register_btn).performClick();
        assertEquals(register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void inviteSharesTheReferCode() {
        String uid = TestData.signedInWithEarning(0);
        // The code is written straight into the database before the screen opens, so the single
        // read in onCreate finds it.
        FirebaseDatabase.getInstance().getReference("app_users").child(uid).child("refer_code").setValue("Ab3dE6gH");
        Invite_Friend invite = Robolectric.setupActivity(Invite_Friend.class);
        TestData.idle();
        assertEquals("Ab3dE6gH", ((TextView) invite.findViewById(R.id.refer_code)).getText().toString());
        invite.findViewById(R.id.invite).performClick();
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        // The started intent is the chooser, and the text-sharing intent sits inside it as
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).contains("Ab3dE6gH"));
    }

    @Test
    public void tipsAndVideoScreensShowTheirContent() {
        Earning_tips tips = Robolectric.setupActivity(Earning_tips.class);
        // The tips layout is expected to have a TextView as its first child, holding the
        // earning_tips string.
        TextView text = (TextView) ((ViewGroup) shadowOf(tips).getContentView()).getChildAt(0);
        assertEquals(tips.getString(R.string.earning_tips), text.getText().toString());
        // Play_video only has to open without error.
        Robolectric.setupActivity(Play_video.class);

        Intent play = new Intent().putExtra("videoPath", "/sdcard/Movies/clip.mp4");
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, play).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.video_view));
        assertEquals("/sdcard/Movies/clip.mp4", video.getVideoPath());
        // The player must take its path from the extra and start playing at once.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }

    private static EntryScreen login(String email, String password) {
        EntryScreen login = Robolectric.setupActivity(EntryScreen.class);
        ((EditText) login.findViewById(R.id.emailaddress)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        ShadowToast.reset();
        login.findViewById(R.id.login).performClick();
        TestData.idle();
        return login;
    }
}
