/*
 * Creates or restores the settings fragment and leaves Back and Up to it. finish is the single
 * exit: for the initial launch only, the mailbox entered in the fragment decides the result code
 * and the common flag. Other launches finish without setting a result.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Host of SettingsFragment, the settings of the common gallery. Back and Up go through the
 * fragment's handleBack, which may first ask whether to reload the gallery from a changed
 * mailbox. Started with "initial" (request 32) it answers RESULT_OK when a usable mailbox (an
 * address with "@" and a password) was set, the same test the fragment applies when it stores
 * the mailbox in onDestroy. "newcommon" needs nothing of this host.
 */
public class EditCommon extends AppCompatActivity {

    /**
     * Set on both paths of onCreate; finish still checks it for null before reading it.
     */
    SettingsFragment settingsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.commongallery);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            settingsFragment = new SettingsFragment();
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, settingsFragment).commit();
        } else {
            // After recreation the framework restores the fragment, so it is looked up rather than
            // added twice.
            settingsFragment = (SettingsFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            settingsFragment.handleBack();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the screen directly; handleBack decides whether and when it closes.
        settingsFragment.handleBack();
    }

    @Override
    public void finish() {
        // Without the initial extra no result is set, so the caller receives the default
        // RESULT_CANCELED.
        if (getIntent().getBooleanExtra("initial", false)) {
            // E.g. "a@b" with password "x" passes; "ab", an empty password or a null value fails.
            if (settingsFragment != null && settingsFragment.smtpTo != null && settingsFragment.smtpTo.contains("@")
                    && settingsFragment.smtpToPassword != null && !settingsFragment.smtpToPassword.equals("")) {
                // The caller rebuilds its menu from this value before the fragment's onDestroy
                // writes it, so it is written here already.
                getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("common", "enabled").commit();
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
        }
        // The result is set before super.finish, which is when it is handed back to the caller.
        super.finish();
    }
}
