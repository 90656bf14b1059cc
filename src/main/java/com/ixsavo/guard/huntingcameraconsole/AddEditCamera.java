/*
 * Hosts the camera settings fragment in the window's content area and sends every way of leaving
 * the screen into that fragment's save step, so nothing is stored until the fragment accepts the
 * camera. A fresh launch creates the fragment; a recreated activity picks up the one the framework
 * restored.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of CameraSettingsFragment, the add ("who" = "main", with "camtype") and edit ("who" =
 * "view", with "name" and "pphone") camera screen. The fragment reads these extras from this
 * activity's intent and sets the action bar title itself. Back, Up and Save all go through the
 * fragment's saveCamera, which leaves the e-mail sub-screen or validates the camera and finishes
 * this activity; the fragment's onDestroy then stores the camera.
 */
public class AddEditCamera extends AppCompatActivity {

    /**
     * Kept so the menu and Back handlers can reach the fragment; it is set on both paths of
     * onCreate.
     */
    CameraSettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            // A new camera starts without the phone and sender staged for the last edited one.
            if ("main".equals(getIntent().getStringExtra("who"))) {
                // commit rather than apply, so the removal is written before the fragment is added
                // and starts reading preferences.
                PreferenceManager.getDefaultSharedPreferences(this).edit()
                        .remove("phone").remove("smtpFrom").commit();
            }
            settingsFragment = new CameraSettingsFragment();
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, settingsFragment).commit();
        } else {
            // After recreation the framework has already re-added the fragment, so it is looked up
            // here; adding a new one would stack two fragments.
            settingsFragment = (CameraSettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.addeditcamera, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.savecamera) {
            settingsFragment.saveCamera();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so Back never closes the screen by itself; only
        // saveCamera can finish it.
        settingsFragment.saveCamera();
    }
}
