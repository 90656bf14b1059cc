/*
 * Activity that only sets the privacy_policy layout as its content; it has no logic of its own.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows a fixed text.
 */
public class PrivacyPolicy extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
    }
}
