/*
 * Shows the signed-in user's total earning, read once from the Firebase Realtime Database at
 * app_users/<uid>/total_earning, and lets the user send a payout request. The request holds a
 * 10-character number written to Request/<uid>, and it goes through only when the stored earning
 * is at least 200. onCreate builds the ads first, then fetches the earning only when a network is
 * active. The redeem button checks connectivity again and reads the record afresh before it
 * decides. ads() also loads an interstitial and posts its display 40 seconds later on a Handler,
 * whose pending callbacks onDestroy clears.
 */
package com.landeren.ecl.chatting.randomchatapp;

import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class My_Earning extends AppCompatActivity implements View.OnClickListener{
    TextView earning_detail;
    EditText number_get;
    Button redeem;
    ConnectivityManager cm;
    /**
     * Created inside ads() and holds the delayed interstitial runnable, so onDestroy depends on
     * ads() having run.
     */
    Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my__earning);
        // Runs before the views are looked up. It also assigns handler, which onDestroy later
        // uses.
        ads();
        earning_detail= findViewById(R.id.earning_detail);
        number_get= findViewById(R.id.number_get);
        redeem= findViewById(R.id.redeem);
        cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        redeem.setOnClickListener(this);
        // getActiveNetworkInfo returns null when no network is active. The earning text then keeps
        // its layout value until the activity is recreated.
        if (cm.getActiveNetworkInfo() != null) {
            get_Detail();
        }

    }

    @Override
    public void onClick(View v) {
        // The activity is the listener only for redeem, so a reference comparison is enough to
        // identify the click.
        if(v==redeem)
        {
            if (cm.getActiveNetworkInfo() == null) {
                Toast.makeText(My_Earning.this, "Check Internet Connection", Toast.LENGTH_SHORT).show();
            } else {
                // Reads the database again rather than parsing the shown text, so the 200 check
                // uses the current stored value.
                get_Detail_payout();
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Drops the posted runnable so the interstitial is not shown after the activity has gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void get_Detail()
    {
        if(FirebaseAuth.getInstance().getCurrentUser()!=null)
        {
            // A single-value listener reads the node once and is not kept, so later changes to the
            // earning do not refresh the text.
            FirebaseDatabase.getInstance().getReference("app_users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // String.valueOf on the boxed Integer. When total_earning is absent, getValue
                    // returns null and the text reads "null".
                    earning_detail.setText(String.valueOf(snapshot.child("total_earning").getValue(Integer.class)));
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }
    }

    public void get_Detail_payout()
    {
        // Signed-out users get no feedback here; the click simply does nothing.
        if(FirebaseAuth.getInstance().getCurrentUser()==null) return;
        FirebaseDatabase.getInstance().getReference("app_users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // The threshold is inclusive of 200: a stored 150 shows the minimum toast, while
                // 200 continues to the number check.
                if(snapshot.child("total_earning").getValue(Integer.class)<200)
                {
                    Toast.makeText(My_Earning.this, "Required Minimum 200", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Only the character count is checked. For example, "9876543210" passes, and a
                    // 9-character entry shows the check-number toast.
                    if(number_get.getText().toString().length()==10)
                    {
                        Toast.makeText(My_Earning.this, "You will get money in 24 Hours in Paytm", Toast.LENGTH_SHORT).show();
                        // setValue replaces whatever was stored under this uid, so each user has
                        // at most one request entry. The toast is shown before this write and does
                        // not wait for it to finish.
                        FirebaseDatabase.getInstance().getReference("Request").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(number_get.getText().toString());
                    }
                    else {
                        Toast.makeText(My_Earning.this, "Check your Paytm Number", Toast.LENGTH_SHORT).show();

                    }

                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    public void ads() {
        // The Audience Network SDK is initialized before any of its AdViews are created.
        AudienceNetworkAds.initialize(this);

        LinearLayout adContainer = findViewById(R.id.banner_earning1);
        // All three banners use the same placement id string, and each one goes into its own
        // container from the layout.
        AdView adView = new AdView(this, getString(R.string.fbbannerid), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView);
        adView.loadAd();

        adContainer = findViewById(R.id.banner_earning2);
        AdView adView1 = new AdView(this, getString(R.string.fbbannerid), AdSize.BANNER_HEIGHT_50);
        adContainer.addView(adView1);
        adView1.loadAd();

        LinearLayout adContainer1 = findViewById(R.id.banner_earning3);
        AdView adView2 = new AdView(this, getString(R.string.fbbannerid), AdSize.BANNER_HEIGHT_50);
        adContainer1.addView(adView2);
        adView2.loadAd();




        LinearLayout adContainer_mob = findViewById(R.id.mob_banner_earning1);
        LinearLayout adContainer_mob2 = findViewById(R.id.mob_banner_earning2);
        LinearLayout adContainer_mob3 = findViewById(R.id.mob_banner_earning3);
        com.google.android.gms.ads.AdView mAdView_mob = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdView mAdView_mob2 = new com.google.android.gms.ads.AdView(this);
        com.google.android.gms.ads.AdView mAdView_mob3 = new com.google.android.gms.ads.AdView(this);
        // Final so the delayed Runnable below can reach it.
        final InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.interstitial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial displayed callback
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        });
        interstitialAd.loadAd();
        handler = new Handler();
        // After 40000 ms (40 s) the ad is shown only if it has finished loading by then. Otherwise
        // nothing is shown and no retry is scheduled.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd.isAdLoaded()) {
                    interstitialAd.show();
                }
            }
        }, 40000);
    }

}
