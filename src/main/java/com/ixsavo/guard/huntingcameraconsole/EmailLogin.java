/*
 * Activity that shows only a dialog for the receiving mail account and its IMAP server and port.
 * onCreate fills the fields from the "smtp" table, then wires three buttons. One saves the fields
 * to every "smtp" row and asks IMAPListener to restart. Another turns foreground mode off in the
 * table and in the default preferences and sends "networkUp". The third, after a warning, disables
 * push, stops idling and broadcasts "stop_job". Dismissing or cancelling the dialog finishes the
 * activity, so each button path ends it too.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

public class EmailLogin extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Referenced as EmailLogin.this.dialog inside the warning listeners, where a parameter also
     * named dialog hides this field.
     */
    private Dialog dialog;
    PhotogalleryView.DatabaseHelper databaseHelper;
    @Override

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        databaseHelper = new PhotogalleryView.DatabaseHelper(this);
        dialog = new Dialog(this, R.style.DialogAnimation);
        dialog.setContentView(R.layout.activity_email_login);
        // Copies the dialog window's current attributes so that only the width and height change,
        // which lets the dialog wrap its content.
        WindowManager.LayoutParams lWindowParams = new WindowManager.LayoutParams();
        lWindowParams.copyFrom(dialog.getWindow().getAttributes());
        lWindowParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lWindowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lWindowParams);
        dialog.setTitle(R.string.smtpto);

        SQLiteDatabase databaseEmail;
        databaseEmail = databaseHelper.getReadableDatabase();
        String smtpToMail, smtpToPassword, imapServer, imapPort;
        // Uses the first row with a non-empty smtpToMail, otherwise the last row's values; an
        // empty table gives empty strings. A null smtpToMail column counts as empty.
        Cursor cursorEmail = databaseEmail.query("smtp", null, null, null,null, null, null);

        if(cursorEmail.moveToFirst()) {

            do {

                smtpToMail = cursorEmail.getString(cursorEmail.getColumnIndex("smtpToMail"));
                smtpToPassword = cursorEmail.getString(cursorEmail.getColumnIndex("smtpToPassword"));
                imapServer = cursorEmail.getString(cursorEmail.getColumnIndex("imapServer"));
                imapPort = cursorEmail.getString(cursorEmail.getColumnIndex("imapPort"));

                if (smtpToMail != null && !smtpToMail.equals("")) {

                    break;

                }

            } while (cursorEmail.moveToNext());

        }

        else {

            smtpToMail = "";
            smtpToPassword = "";
            imapServer = "";
            imapPort = "";

        }

        cursorEmail.close();
        databaseEmail.close();
        final EditText recEmailEdit = (EditText) dialog.findViewById(R.id.edtxtrecemail);
        recEmailEdit.setText(smtpToMail);
        final EditText recPwdEdit = (EditText) dialog.findViewById(R.id.edtxtrecpwd);
        recPwdEdit.setText(smtpToPassword);
        final EditText imapServerEdit = (EditText) dialog.findViewById(R.id.edtxtimapServer);

        // A stored server takes priority; otherwise one is guessed from the address, so an address
        // containing "@gmail.com" gives "imap.gmail.com", and any other domain leaves the field
        // empty.
        if (imapServer.equals("")) {

            if (smtpToMail.contains("@gmail.com")) {

                imapServerEdit.setText("imap.gmail.com");
            }

            else if (smtpToMail.contains("@yandex.ru")) {

                imapServerEdit.setText("imap.yandex.ru");

            }

        }

        else {

            imapServerEdit.setText(imapServer);

        }

        final EditText imapPortEdit = (EditText) dialog.findViewById(R.id.edtxtimapPort);
        imapPortEdit.setText(imapPort);
        // The listener reacts only to later toggles, so the server and port fields start with
        // whatever visibility the layout gives them.
        CheckBox imapBox = (CheckBox) dialog.findViewById(R.id.checkBox28);

        imapBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                if (isChecked ) {

                    imapServerEdit.setVisibility(View.VISIBLE);
                    imapPortEdit.setVisibility(View.VISIBLE);

                } else {

                    imapServerEdit.setVisibility(View.GONE);
                    imapPortEdit.setVisibility(View.GONE);

                }

            }

        });

        Button modeCancelButton = (Button) dialog.findViewById(R.id.btnModeCancel);

        modeCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View arg0) {

                // An update with no where clause writes every "smtp" row; the preference flag is
                // set to match.
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("foreground", "off");
                database.update("smtp",values,null,null);
                database.close();
                PreferenceManager.getDefaultSharedPreferences(EmailLogin.this).edit().putBoolean("foreground", false).apply();
                startService(new Intent(EmailLogin.this, IMAPListener.class).putExtra("action","networkUp"));
                // dismiss also fires the dismiss listener below, which finishes the activity as
                // well.
                dialog.dismiss();
                finish();

            }

        });
        Button sendModeButton = (Button) dialog.findViewById(R.id.btnSendMode);

        sendModeButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View arg0) {

                // Saved to every "smtp" row, including the IMAP fields when the checkbox has
                // hidden them.
                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("smtpToMail", recEmailEdit.getText().toString());
                values.put("smtpToPassword", recPwdEdit.getText().toString());
                values.put("imapServer", imapServerEdit.getText().toString());
                values.put("imapPort", imapPortEdit.getText().toString());
                database.update("smtp",values,null,null);
                database.close();
                // "restart" is sent only after the update has been written and the database
                // closed.
                startService(new Intent(EmailLogin.this, IMAPListener.class).putExtra("action","restart"));
                dialog.dismiss();
                finish();

            }

        });

        Button helpButton = (Button) dialog.findViewById(R.id.button15);

        helpButton.setOnClickListener(new View.OnClickListener() {

            @Override

            public void onClick(View v) {

                // Nothing is disabled until the warning is confirmed.
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(EmailLogin.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setTitle(R.string.warningtitle)
                        .setMessage(R.string.shutdownwarning)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // Disables push in every "smtp" row, tells IMAPListener to stop
                                // idling and sends the same "stop_job" broadcast as
                                // AlarmManagerService's stop path.
                                SQLiteDatabase database = databaseHelper.getWritableDatabase();
                                ContentValues values = new ContentValues();
                                values.put("push", "disabled");
                                database.update("smtp",values,null,null);
                                database.close();
                                startService(new Intent(EmailLogin.this, IMAPListener.class).putExtra("action","stopidle"));
                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(EmailLogin.this).sendBroadcast(new Intent("stop_job"));
                                // Dismissing the login dialog fires its dismiss listener, which
                                // finishes the activity.
                                EmailLogin.this.dialog.dismiss();

                            }

                        })

                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override

                            public void onClick(DialogInterface dialog, int which) {

                                // Declining the warning also closes the login dialog, and with it
                                // the activity.
                                EmailLogin.this.dialog.dismiss();

                            }

                        })

                        .show();

            }

        });

        // Cancelling a Dialog also dismisses it, so both listeners may call finish; either way the
        // activity closes along with the dialog.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override

            public void onCancel(DialogInterface dialogi) {

                finish();

            }

        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override

            public void onDismiss(DialogInterface dialoge) {

                finish();

            }

        });

        dialog.show();

    }
}
