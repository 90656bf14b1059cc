/*
 * Shows an update prompt over an otherwise empty layout. When the intent action is "forced", there
 * is no cancel button, and cancelling or dismissing the dialog closes every activity in the task.
 * For any other action, Cancel, cancel and dismiss just close this activity. The update button
 * opens the "address" extra in an app chosen by the user.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class forcedUpdate extends androidx.appcompat.app.AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forced_update);
        AlertDialog.Builder b = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        b.setTitle(R.string.attention);
        // The intent must carry an action; only the exact value "forced" makes the prompt
        // mandatory.
        if (getIntent().getAction().equals("forced")) {
            b.setMessage(R.string.forcedupdatetext);
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finishAffinity();
                }
            });
            // Builder.setOnDismissListener exists only from API 17. On older devices, only
            // cancelling is handled here.
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finishAffinity();
                    }
                });
            }
        }
        else {
            b.setMessage(R.string.notforcedupdatetext);
            b.setNegativeButton(R.string.cancel,new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            } );
            b.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    finish();
                }
            });
            if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                b.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        finish();
                    }
                });
            }
        }
        b.setPositiveButton(R.string.common_google_play_services_update_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The "address" extra is parsed as a URI and opened with a VIEW intent.
                Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("address")));
                finishAffinity();
                // FLAG_ACTIVITY_NEW_TASK lets the chooser start in its own task after
                // finishAffinity has closed this one.
                startActivity(Intent.createChooser(in, getString(R.string.updatewith)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
        b.show();
    }
}
