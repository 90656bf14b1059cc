/*
 * Maps the "permission" extra to one Android permission and the message that explains it, then
 * offers three exits. The user can request the permission again, open the app's details page in
 * system settings, or simply close the screen. Any extra that is not recognised falls back to
 * READ_SMS. The screen finishes once the request is answered, so the screen that needed the
 * permission has to be opened again to try once more.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * Dialog-like screen telling the user that a permission the app needs is missing. The extra
 * "permission" names it: "readsms" (reading the SMS store, from the control screens), "sms"
 * (sending SMS) and "phonestate" (phone state, both from SMSsender), "file" (storage, from
 * IMAPListener). The user can ask for the permission again, open the app's system settings, or
 * close the screen with OK.
 */
public class PermissionDialog extends AppCompatActivity {

    /**
     * onRequestPermissionsResult finishes the screen only for this request code.
     */
    private static final int REQUEST_PERMISSION = 1;
    /**
     * Set once in onCreate and read by the Ask button's listener.
     */
    private String permission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission_dialog);
        setTitle(R.string.permissiontitle);
        String kind = getIntent().getStringExtra("permission");
        int message;
        if ("sms".equals(kind)) {
            permission = Manifest.permission.SEND_SMS;
            message = R.string.permission_sms;
        } else if ("phonestate".equals(kind)) {
            permission = Manifest.permission.READ_PHONE_STATE;
            message = R.string.permission_phonestate;
        } else if ("file".equals(kind)) {
            permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            message = R.string.permission_file;
        } else {
            // "readsms", and any other value
            permission = Manifest.permission.READ_SMS;
            message = R.string.permission_readsms;
        }
        ((TextView) findViewById(R.id.permissionText)).setText(message);

        findViewById(R.id.btnPermissionAsk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The system's answer arrives in onRequestPermissionsResult below.
                ActivityCompat.requestPermissions(PermissionDialog.this, new String[]{permission}, REQUEST_PERMISSION);
            }
        });
        findViewById(R.id.btnPermissionSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The package: URI built from this app's package name opens its own details page.
                // The screen then finishes, so coming back from settings does not return to it.
                startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null)));
                finish();
            }
        });
        findViewById(R.id.btnPermissionOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Whatever the answer, the screen closes: the screen that needed the permission is opened
     * again by the user.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers carrying other request codes leave the screen open.
        if (requestCode == REQUEST_PERMISSION) finish();
    }
}
