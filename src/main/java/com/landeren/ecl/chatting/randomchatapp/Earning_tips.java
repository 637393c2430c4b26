/*
 * Shows a fixed screen by inflating activity_earning_tips, with no state, listeners or other
 * behaviour of its own.
 */
package com.landeren.ecl.chatting.randomchatapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class Earning_tips extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earning_tips);
    }
}
