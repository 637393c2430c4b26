/*
 * Sign-up screen that checks name, email and password, optionally checks a referral code, then
 * creates a Firebase email/password account and writes the user's profile under app_users. With a
 * referral code, three single-value reads run in a chain. The code must exist under
 * app_users/refer_code; if this device's ANDROID_ID already sits under app_users/Device_id, the
 * user registers with no bonus; otherwise the referrer's two earning counters rise by 5 and the
 * new user gets a random starting earning. register_user stores the device id, a new 8-character
 * referral code and the Registerdata record, then saves name and email in MyPrefs and opens
 * MainActivity. A delayed interstitial runs through the Handler h, which onDestroy clears.
 */
package com.landeren.ecl.chatting.randomchatapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Random;

public class register extends AppCompatActivity implements View.OnClickListener {
    EditText name;
    EditText emailaddress;
    EditText password;
    EditText refferal_code;
    SharedPreferences sharedPreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;
    Button register;
    private FirebaseAuth mAuth;
   /**
    * Set from the matched refer_code entry, whose value register_user stores as the code owner's
    * Firebase uid. It is read later when crediting the referrer.
    */
   String referrer_uid;
   /**
    * These boxed flags are reset at the start of each callback so a result from an earlier click
    * never carries over. They are compared with equals(true).
    */
   Boolean device_id_for_refferal=false;
   Boolean check_refferal=false;
    Handler h;
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);
        // ads() only needs banner_register, which exists once setContentView has run.
        ads();
        register=findViewById(R.id.register);
        name=findViewById(R.id.name);
        emailaddress=findViewById(R.id.emailaddress);
        password=findViewById(R.id.password);
        refferal_code=findViewById(R.id.refer_code_edt);
        mAuth = FirebaseAuth.getInstance();
        register.setOnClickListener(this);
        sharedPreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
    }

    /**
     * After the default handling, Back always opens a new MainActivity and closes this screen.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent i=new Intent(this,MainActivity.class);
        startActivity(i);
        finish();
    }
    @Override
    public void onClick(View view) {
        final String namestore;
        final String emailstore;
        final String passwordstore;
        // Inputs are trimmed before the empty checks, so whitespace-only entries count as empty.
        // The first empty field shows its toast and nothing else runs.
        namestore=name.getText().toString().trim();
      emailstore=emailaddress.getText().toString().trim();
    passwordstore=password.getText().toString().trim();
      if(view==register){

          if(TextUtils.isEmpty(namestore)){
              Toast.makeText(this, "Please Enter Name", Toast.LENGTH_SHORT).show();
          }
          else if(TextUtils.isEmpty(emailstore)){
              Toast.makeText(this, "Please Enter Email Address", Toast.LENGTH_SHORT).show();
          }
          else if(TextUtils.isEmpty(passwordstore)){
              Toast.makeText(this, "Please Enter Password", Toast.LENGTH_SHORT).show();
          }
          else if(!refferal_code.getText().toString().isEmpty()){
              // Read once here and captured for the nested device check.
              final String uni_id = Settings.Secure.getString(getContentResolver(),
                      Settings.Secure.ANDROID_ID);
              // Reads the whole refer_code map at once. Keys are codes and values are owner uids,
              // as register_user writes them.
              FirebaseDatabase.getInstance().getReference("app_users").child("refer_code").addListenerForSingleValueEvent(new ValueEventListener() {
                  @Override
                  public void onDataChange(@NonNull DataSnapshot refer_codes) {
                      check_refferal=false;
                      for (DataSnapshot snapshot : refer_codes.getChildren()){
                              // Compares against the field's text as it stands when the callback
                              // runs, not as it was at the click.
                              if(snapshot.getKey().equals(refferal_code.getText().toString())){
                                  check_refferal=true;
                                  referrer_uid= snapshot.getValue(String.class);
                              }
                          }
                      if(check_refferal.equals(true)) {
                          // This runs only for a known code; an unknown code gets the "Wrong
                          // Refferal Code" toast instead.
                          FirebaseDatabase.getInstance().getReference("app_users").child("Device_id").addListenerForSingleValueEvent(new ValueEventListener() {
                              @Override
                              public void onDataChange(@NonNull DataSnapshot device_ids) {
                                  device_id_for_refferal=false;
                                  for (DataSnapshot snapshot : device_ids.getChildren()) {
                                      if (snapshot.getKey().equals(uni_id)) {
                                        device_id_for_refferal=true;
                                      }

                                  }
                              // A device that already registered gets no referral bonus
                              if(device_id_for_refferal.equals(true)){
                                      // Registration still goes ahead, with zero starting
                                      // earnings.
                                      register_user(emailstore, passwordstore,
                                              namestore, 0, 0);

                              }else {
                                  // Reads all of app_users to get the referrer's current counters
                                  // before adding to them.
                                  FirebaseDatabase.getInstance().getReference("app_users").addListenerForSingleValueEvent(new ValueEventListener() {
                                      @Override
                                      public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                          Random rand = new Random();
                                          // nextInt(10) gives 0 to 9. For example, 7 sets both the
                                          // new user's daily and total earning to 7.
                                          int daily_earning = rand.nextInt(10);
                                          int total_earning = daily_earning;
                                          // Read-then-add: a referrer at daily 20 and total 100
                                          // becomes 25 and 105. Both counters must exist under the
                                          // referrer's node, because each read Integer is unboxed
                                          // before 5 is added. The two writes are not awaited;
                                          // register_user starts right after they are issued.
                                          FirebaseDatabase.getInstance().getReference("app_users").child(referrer_uid).child("daily_earning").setValue(dataSnapshot.child(referrer_uid).child("daily_earning").getValue(Integer.class) + 5);
                                          FirebaseDatabase.getInstance().getReference("app_users").child(referrer_uid).child("total_earning").setValue(dataSnapshot.child(referrer_uid).child("total_earning").getValue(Integer.class) + 5);

                                          register_user(emailstore, passwordstore,
                                                  namestore, daily_earning, total_earning);
                                      }

                                      @Override
                                      public void onCancelled(@NonNull DatabaseError databaseError) {

                                      }
                                  });
                              }
                              }
                              @Override
                              public void onCancelled(@NonNull DatabaseError databaseError) {

                              }
                          });
                      }else {
                          // A code that is not a key under refer_code stops here, and no account
                          // is created.
                          Toast.makeText(register.this, "Wrong Refferal Code", Toast.LENGTH_SHORT).show();
                      }

                  }
                  // In each of the three reads, a cancelled read ends the flow silently, with no
                  // toast and no account.
                  @Override
                  public void onCancelled(@NonNull DatabaseError databaseError) {

                  }
              });

              }

          else{
              // With no referral code, this is a plain registration with zero earnings.
              register_user(emailstore,passwordstore,namestore,0,0);
              }

      }

    }

    /**
     * The database writes run only after Firebase Auth accepts the email and password. Every auth
     * failure gets the same email toast, whatever its cause.
     */
    public void register_user(final String emailstore,final String passwordstore,final String namestore,final int d_earning,final int t_earning){
        mAuth.createUserWithEmailAndPassword(emailstore, passwordstore)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            String uni_id = Settings.Secure.getString(getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            // An 8-character code from get_code, which becomes this user's own
                            // referral code.
                            String refer_code=get_code(8);
                            // Marks this device under Device_id so that later referral sign-ups
                            // from it get no bonus.
                            FirebaseDatabase.getInstance().getReference("app_users").child("Device_id").child(uni_id).setValue(uni_id);
                            FirebaseDatabase.getInstance().getReference("app_users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("device_id_fb").child(uni_id).setValue(uni_id);
                            // Maps the new code to this uid, the map the referral check scans.
                            FirebaseDatabase.getInstance().getReference("app_users").child("refer_code").child(refer_code).setValue(FirebaseAuth.getInstance().getCurrentUser().getUid());
                            // Views start at 0. Earnings come from the caller, which passes 0, 0
                            // unless there was a valid referral from a new device.
                            Registerdata r= new Registerdata(namestore,emailstore,0,0,d_earning,t_earning,refer_code,uni_id);
                            // Only after the profile write succeeds are name and email cached and
                            // MainActivity opened; if the write fails, the user stays on this
                            // screen.
                            FirebaseDatabase.getInstance().getReference("app_users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).setValue(r).addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    if(task.isSuccessful()){
                                        Intent i=new Intent(register.this,MainActivity.class);
                                        SharedPreferences.Editor editor = sharedPreferences.edit();
                                        editor.putString("namestore",namestore);
                                        // SearchUser's menu checks this "email" key to show the
                                        // signed-in items.
                                        editor.putString("email", emailstore);
                                        editor.commit();
                                        startActivity(i);
                                        finish();
                                    }

                                }
                            });



                        } else {
                            Toast.makeText(register.this, "Please check your email address", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }
    @Override
    protected void onDestroy() {
        // Removes the pending interstitial runnable so it cannot fire after this activity is gone.
        // h is assigned by ads() during onCreate.
        h.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    /**
     * Builds a random code of len characters from a 61-character alphabet (26 upper case, 10
     * digits, 25 lower case). Math.random() is in [0,1); multiplied by 61 and truncated, it gives
     * an index from 0 to 60. For example, 0.5 gives 30.5, index 30, which is the digit '4'. A len
     * of 0 returns an empty string.
     */
    public String get_code(int len) {
        String Alphanumeric_String = "ABCDEFGHIJKLMNOPQRSTUVWXYZ" + "0123456789"
                + "abcdefghijklmnopqrstuvxyz";
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            int index = (int)(Alphanumeric_String.length() * Math.random());
            sb.append(Alphanumeric_String.charAt(index));
        }

        return sb.toString();
    }
    /**
     * Loads a Facebook banner into banner_register plus one interstitial. Unlike SearchUser there
     * is no repeat, only a single try after 40 seconds.
     */
    public void ads(){

        AudienceNetworkAds.initialize(this);
        final LinearLayout adContainer= findViewById(R.id.banner_register);
        final com.facebook.ads.AdView adView1 = new com.facebook.ads.AdView(this, getString(R.string.fbbannerid), AdSize.BANNER_HEIGHT_50);

        // Add the ad view to your activity layout
        adContainer.addView(adView1);

        // Request an ad
        adView1.loadAd();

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

        // If the ad has not loaded by the 40,000 ms mark, the show is skipped and not retried.
        h =new Handler();
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(interstitialAd.isAdLoaded()){
                    interstitialAd.show();
                }
            }
        },40000);
    }
}
