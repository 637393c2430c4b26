/*
 * Shows the signed-in user's referral code and shares it as plain text through a chooser. onCreate
 * wires the invite button first. Then, only when a Firebase user is signed in, it reads
 * app_users/<uid>/refer_code once from the Realtime Database and puts the value in the refer_code
 * view. onClick builds the message from that view's text. A click made before the read answers, or
 * made with no user signed in, therefore shares whatever text the view already holds.
 */
package com.landeren.ecl.chatting.randomchatapp;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class Invite_Friend extends AppCompatActivity implements View.OnClickListener {
    TextView refer_code;
    Button invite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite__friend);
        refer_code=findViewById(R.id.refer_code);
        invite=findViewById(R.id.invite);
        invite.setOnClickListener(this);
        // The button stays usable after this return, but the database read is skipped, because
        // getUid needs a current user.
        if(FirebaseAuth.getInstance().getCurrentUser()==null) return;
        // This is a single-value read, so a code changed later in the database is not shown while
        // the screen stays open.
        FirebaseDatabase.getInstance().getReference("app_users").child(FirebaseAuth.getInstance().getCurrentUser().getUid()).child("refer_code").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // getValue gives null when the node is missing, which leaves the view empty.
                refer_code.setText(snapshot.getValue(String.class));
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        if(view==invite){
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            String shareBody = "https://play.google.com/store/apps/details?id=com.randomvideochat\n"+"\n"
                    +"Sign up Now with my Refferal Code "+refer_code.getText().toString()+" and get a Signup Bonus";
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Invite And Earn Money");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            // createChooser makes the system ask which app to share with on each click, rather
            // than using a default.
            startActivity(Intent.createChooser(sharingIntent, "Share via"));
        }
    }
}
