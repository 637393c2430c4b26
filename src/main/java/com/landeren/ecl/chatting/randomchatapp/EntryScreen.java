/*
 * Signs a user in with an email and password through Firebase Authentication, or opens the
 * register screen instead. Both buttons send their clicks to onClick, which trims the two fields,
 * refuses empty ones with a toast, and only then starts an asynchronous sign-in. On success the
 * trimmed email is written under "email" in the private MyPrefs preferences before MainActivity
 * opens and this screen finishes, so other screens can read the sign-in from preferences. On
 * failure a toast is shown and the screen stays open.
 */
package com.landeren.ecl.chatting.randomchatapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class EntryScreen extends AppCompatActivity implements View.OnClickListener {
    EditText emailaddress;
    EditText password;
    Button login;
    Button register_btn;
    /**
     * Opened under MyPREFERENCES, a name other screens can use to read the same file; this screen
     * writes only the "email" key and never the password.
     */
    SharedPreferences sharedPreferences;
    public static final String MyPREFERENCES = "MyPrefs" ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_screen);
        emailaddress=findViewById(R.id.emailaddress);
        password=findViewById(R.id.password);
        login=findViewById(R.id.login);
        register_btn=findViewById(R.id.register_btn);
        login.setOnClickListener(this);
        register_btn.setOnClickListener(this);
        sharedPreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);
    }

    @Override
    public void onClick(View view) {
        // Both fields are read and trimmed on every click, register clicks included, so a field
        // holding only spaces counts as empty.
        final String emailstore=emailaddress.getText().toString().trim();
        final String passwordstore=password.getText().toString().trim();
        if(view==register_btn){
            startActivity(new Intent(this,register.class));
        }
        else if(view==login){
            // Email is checked before password, so with both fields empty only the email toast
            // appears.
            if(TextUtils.isEmpty(emailstore)){
                Toast.makeText(this, "Please Enter Email Address", Toast.LENGTH_SHORT).show();
            }
            else if(TextUtils.isEmpty(passwordstore)){
                Toast.makeText(this, "Please Enter Password", Toast.LENGTH_SHORT).show();
            }
            else {
                FirebaseAuth.getInstance().signInWithEmailAndPassword(emailstore, passwordstore)
                        .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                            @Override
                            public void onComplete(@NonNull Task<AuthResult> task) {
                                if (task.isSuccessful()) {
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("email", emailstore);
                                    // commit writes synchronously, so the email is on disk before
                                    // MainActivity starts and anything it opens can read it.
                                    editor.commit();
                                    startActivity(new Intent(EntryScreen.this,MainActivity.class));
                                    // Finishing takes the login screen off the back stack, so Back
                                    // from the chat does not return here.
                                    finish();
                                } else {
                                    // Any failed sign-in gets this one toast, whatever the cause,
                                    // and no activity is started.
                                    Toast.makeText(EntryScreen.this, "Wrong Email or Password", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        }
    }
}
