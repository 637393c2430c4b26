/*
 * Landing screen that keeps the display on and loads a Facebook banner, a Google medium-rectangle
 * ad and a Facebook interstitial; the connect button opens MainActivity. A CountDownTimer checks
 * the interstitial every 30 seconds and shows it whenever it has loaded; the timer is kept in a
 * field so onDestroy can cancel it. The options menu shows the signed-in items when Firebase
 * reports a current user or when the shared "MyPrefs" preferences hold an "email" key, which
 * register writes after a successful sign-up. Signing out clears both and restarts this screen.
 */
package com.landeren.ecl.chatting.randomchatapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.auth.FirebaseAuth;

public class SearchUser extends AppCompatActivity implements View.OnClickListener {
    AdView adView;
    LinearLayout rectangle_search_ad;
   SharedPreferences sharedPreferences;
    /**
     * register uses the same file name, so both screens share the one preferences file that holds
     * the signed-in "email".
     */
    public static final String MyPREFERENCES = "MyPrefs" ;
    Button connect_btn;
    /**
     * Kept so that onDestroy can stop the repeating interstitial checks.
     */
    CountDownTimer timer;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        // The screen stays on only while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rectangle_search_ad=findViewById(R.id.rectangle_search_user);
        connect_btn=findViewById(R.id.connect);
        // A single listener handles clicks, and onClick tells the connect button apart by
        // reference.
        connect_btn.setOnClickListener(this);
        // ads() must run after setContentView and after rectangle_search_ad is assigned, because
        // it looks up its containers and adds to that field.
        ads();
    }
    public void ads(){

       // The Audience Network SDK is initialized before any Facebook ad object is created here.
       AudienceNetworkAds.initialize(this);
       final LinearLayout adContainer= findViewById(R.id.banner_search1);
       final com.facebook.ads.AdView adView1 = new com.facebook.ads.AdView(this, getString(R.string.fbbannerid), AdSize.BANNER_HEIGHT_50);

       // Add the ad view to your activity layout
       adContainer.addView(adView1);

       // Request an ad
       adView1.loadAd();
        // The AdMob medium rectangle goes into the container found in onCreate, not the one used
        // for the Facebook banner.
        adView=new AdView(this);
        adView.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
        adView.setAdUnitId(getString(R.string.google_ad_id));
        AdRequest adRequest=new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        rectangle_search_ad.addView(adView);
        // Declared final so the timer's anonymous class can reach it.
        final InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.interstitial));

// Set listeners for the ad
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // Interstitial ad failed to load
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Interstitial ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Interstitial ad impression logged
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
            }
        });

        interstitialAd.loadAd();

        // Show the interstitial every 30 seconds once it has loaded
        timer=new CountDownTimer(1000000,30000) {

            public void onTick(long millisUntilFinished) {
                     // A tick that comes before the ad has loaded is skipped, not queued, so the
                     // next chance is 30 seconds later.
                     if(interstitialAd.isAdLoaded()){
                         interstitialAd.show();
                     }
            }

            public void onFinish() {

            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops the ticks, which would otherwise keep calling show() after this
        // activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Only the connect button is checked, so clicks on any other view do nothing.
        if(view==connect_btn){
            Intent i=new Intent(this,MainActivity.class);
            startActivity(i);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater=new MenuInflater(this);
        menuInflater.inflate(R.menu.options_menu,menu);
        MenuItem rateus=menu.findItem(R.id.rateus);
        rateus.setVisible(true);
        MenuItem moreapps=menu.findItem(R.id.moreapps);
        moreapps.setVisible(true);
        MenuItem share_menu=menu.findItem(R.id.share1);
        share_menu.setVisible(true);
        // Two independent checks: a live Firebase session or a stored "email" each reveal
        // sign-out, invite and redeem and hide login. Items that neither check changes keep the
        // visibility set in options_menu.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            MenuItem item = menu.findItem(R.id.sign_out);
            item.setVisible(true);
            MenuItem login = menu.findItem(R.id.login);
            login.setVisible(false);
            MenuItem invite_menu = menu.findItem(R.id.invite_menu);
            invite_menu.setVisible(true);
            MenuItem redeem_menu = menu.findItem(R.id.redeem_menu);
            redeem_menu.setVisible(true);


        }
        // The preferences are fetched again each time the menu is built, so a sign-up that
        // happened elsewhere is picked up.
        sharedPreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
        if (sharedPreferences.contains("email")) {
            MenuItem item = menu.findItem(R.id.sign_out);
            item.setVisible(true);
            MenuItem login = menu.findItem(R.id.login);
            login.setVisible(false);
            MenuItem invite_menu = menu.findItem(R.id.invite_menu);
            invite_menu.setVisible(true);
            MenuItem redeem_menu = menu.findItem(R.id.redeem_menu);
            redeem_menu.setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.login){
            Intent i = new Intent(this, EntryScreen.class);
            startActivity(i);
        }
        else if (item.getItemId() == R.id.invite_menu){
            Intent i = new Intent(this, Invite_Friend.class);
            startActivity(i);
        }
        else if (item.getItemId() == R.id.redeem_menu){
            Intent i = new Intent(this, My_Earning.class);
            startActivity(i);
        }
        else if (item.getItemId() == R.id.sign_out) {
            FirebaseAuth.getInstance().signOut();
            SharedPreferences sharedpreferences = getSharedPreferences(MyPREFERENCES,
                    Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedpreferences.edit();
            editor.clear();
            editor.commit();
            finish();
            startActivity(new Intent(this, SearchUser.class));
            finish();
        }
        else if(item.getItemId()==R.id.tips){
            Intent i=new Intent(this,Earning_tips.class);
            startActivity(i);
        }
        else if(item.getItemId()==R.id.rateus){
            Uri uri=Uri.parse("https://play.google.com/store/apps/details?id=com.randomvideochat");
            Intent gotoPlayStore=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(gotoPlayStore);
        }
        else if(item.getItemId()==R.id.moreapps){
            Uri uri=Uri.parse("https://play.google.com/store/apps/developer?id=ExampleDeveloper");
            Intent gotoPlayStore=new Intent(Intent.ACTION_VIEW,uri);
            startActivity(gotoPlayStore);
        }
        else if(item.getItemId()==R.id.share1){
            share_Btn();
        }
        // Every branch falls through to the superclass, and its result is returned.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Opens the system chooser with a plain-text invite. The subject goes into EXTRA_SUBJECT and
     * the multi-line body into EXTRA_TEXT.
     */
    public void share_Btn(){
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String shareBody = "https://play.google.com/store/apps/details?id=com.randomvideochat\n"+"\n"+"Find online partner and start video chat free"+"\n"+"\n"
                +"Earn Money From This app"+"\n"+"\n"+"Sign up Now and with Refferal Code and get Upto Rs. 50 on Signup Bonus"+"\n"+"\n"
                +"Invite Freinds start chatting with anyone and earn money"+"\n"+"\n"+"Check your earnings every week";
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invite And Earn Money");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }
}
