/*
 * Shows a full-screen splash layout with the action bar hidden, then after one second starts
 * FullscreenActivity and closes itself.
 */
package com.quavivia.mwa.myapplication;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

public class SpalshActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spalsh);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        // The delay of 1000 ms sets how long the splash stays on screen.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SpalshActivity.this, FullscreenActivity.class);
                startActivity(i);
                // Finishing takes the splash off the back stack, so leaving the web activity does
                // not return here.
                finish();
            }
        }, 1000);

    }
}
