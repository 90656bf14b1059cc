package com.ixsavo.guard.huntingcameraconsole;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {

    EditText ctrlPhoneField;

    Dialog ctrlSmsDialog, cloudDialog, dialog;
    TextView ctrlPhoneLabel, cloudText2, statusLabel, summaryLabel;
    Switch ctrlPhoneSwitch;
    MainActivity.DatabaseHelper dbHelper;
    String ctrlPhoneMode, cloudEnabled;
    Boolean connected;
    String phoneNumber, command, controlNumber, deviceKey, accountUser, userPassword;
    boolean cloudMode;
    private FirebaseHelper cloudClient;
    Menu menu;
    private AlertDialog alertDialog;
    private Button actionButton;

    /**
     * SMS control for Control Phone
     *
     * @param view Control Phone option
     */
    public void setctrlsms(View view) {
        Button sendButton = (Button) ctrlSmsDialog.findViewById(R.id.btnSendMode);
        Button cancelButton = (Button) ctrlSmsDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {
            sendButton.setText(R.string.btncloud);
        } else {
            sendButton.setText(R.string.sendsms);
        }

        ctrlPhoneSwitch = (Switch) ctrlSmsDialog.findViewById(R.id.switch1);
        ctrlPhoneField = (EditText) ctrlSmsDialog.findViewById(R.id.editText55);
        ctrlPhoneField.setHint(R.string.anyphone);
        ctrlPhoneField.setText(controlNumber);

        if (ctrlPhoneMode.equals("on")) {
            ctrlPhoneSwitch.setChecked(true);
            ctrlPhoneField.setEnabled(true);
        } else {
            ctrlPhoneSwitch.setChecked(false);
            ctrlPhoneField.setEnabled(false);
        }

        ctrlPhoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ctrlPhoneField.setEnabled(true);
                } else {
                    ctrlPhoneField.setEnabled(false);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ctrlPhoneSwitch.isChecked()) {
                    ctrlPhoneMode = "on";
                    controlNumber = ctrlPhoneField.getText().toString();
                    if (controlNumber.equals("")) {
                        ctrlPhoneLabel.setText(getString(R.string.anyphone));
                    } else
                        ctrlPhoneLabel.setText(controlNumber);
                    command = "$*Ctrlphone*" + controlNumber;
                } else {
                    ctrlPhoneMode = "off";
                    ctrlPhoneLabel.setText(R.string.off);
                    command = "$*Ctrlphone*off";
                }

                if (!cloudMode) {
                    findViewById(R.id.CtrlphoneSent).setVisibility(View.INVISIBLE);
                    findViewById(R.id.CtrlphoneDeliv).setVisibility(View.INVISIBLE);
                    findViewById(R.id.CtrlphonePB).setVisibility(View.VISIBLE);
                    if (!connected) {
                        registerSmsReceiver();
                    }

                    sendSmsCommand(phoneNumber, command, "remotesms", ctrlPhoneMode);

                } else {
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("remotesms", ctrlPhoneMode);
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                try {
                                    findViewById(R.id.CtrlphoneSent).setVisibility(View.VISIBLE);
                                    findViewById(R.id.CtrlphoneDeliv).setVisibility(View.INVISIBLE);
                                    findViewById(R.id.CtrlphonePB).setVisibility(View.INVISIBLE);
                                } catch (Exception ex) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R
                                        .string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                ctrlSmsDialog.dismiss();

                // Save changes in database
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String[] whereArgs = {phoneNumber};
                ContentValues values = new ContentValues();
                values.put("ctrlnumber", controlNumber);
                db.update("phototrap", values, "pphone=?", whereArgs);
                db.close();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(cancelButton);
                ctrlSmsDialog.dismiss();
            }
        });

        ctrlSmsDialog.show();
    }


    /**
     * Sign in into Firebase
     *
     * @param signin up sign up into Firebase
     */
    public void showSignInDialog(final String signin) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                (this);
        final SharedPreferences.Editor editor = prefs.edit(); // Save changes

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.signin, null);
        builder.setView(dialogView);
        if (signin.equals("up")) {
            builder.setTitle(R.string.signuptitle);
            ((TextView) dialogView.findViewById(R.id.textView20)).setVisibility(View.GONE);
        } else {
            builder.setTitle(R.string.signintitle);
            ((TextView) dialogView.findViewById(R.id.textView20)).setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.textView20)).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    showSignInDialog("up");  // Sign up into Firebase
                }
            });
        }

        final EditText text = (EditText) dialogView.findViewById(R.id.editText);
        final EditText password = (EditText) dialogView.findViewById(R.id.etPassword);

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((editable.length() >= 6) && (editable.toString().contains("@")) && editable
                        .toString().contains(".") && (password.length() >= 8)) {
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setEnabled(false);
                }
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((editable.length() >= 8) && (text.getText().length() >= 6) && (text
                        .getText().toString().contains("@")) && text.getText().toString()
                        .contains(".")) {
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setEnabled(false);
                }
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sign in with new credentials
                final String username = text.getText().toString();
                final String password1 = password.getText().toString();
                editor.putString("username", username);
                editor.putString("password", password1);
                String auth = "off";
                if
                        (((CheckBox)
                                dialogView.findViewById(R.id.checkBox26))
                        .isChecked())
                    auth = "on";
                editor.putString("autoauth", auth);
                editor.putBoolean("cloud", true);
                editor.putBoolean("remotecloud", true);
                editor.apply();

                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("username", username);
                values.put("userpwd", password1);
                values.put("cloud", "on");
                values.put("autoauth", auth);
                String[] whereargs = {phoneNumber};
                db.update("phototrap", values, "pphone=?", whereargs);

                db.close();

                alertDialog.dismiss();

                if (signin.equals("up")) { // Sign up into Firebase with new username and password
                    // Sign out the current user first
                    if ((FirebaseHelper.userid != null) && !FirebaseHelper.userid.equals("")) {
                        try {
                            new FirebaseHelper(PhotoTrapRemoteControl.this).signOut();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    FirebaseAuth mAuth;
                    mAuth = FirebaseAuth.getInstance();
                    mAuth.createUserWithEmailAndPassword(username, password1)
                            .addOnCompleteListener(PhotoTrapRemoteControl.this, new
                                    OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                // Show the id of the created user
                                                Toast.makeText(PhotoTrapRemoteControl.this,
                                                        getString(R.string.usercreated) + " " +
                                                                task.getResult().
                                                                        getUser().getUid(), Toast
                                                                .LENGTH_LONG).show();
                                            } else {
                                                // If user creation fails, display a message to the user.
                                                Toast.makeText(PhotoTrapRemoteControl.this,
                                                        getString(R.string.usercreationfailed)
                                                                + " " + task.getException()
                                                                .getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                } else { // Sign in into Firebase
                    if (menu != null)
                        menu.findItem(R.id.signin).setTitle(R.string.signing);
                    if (FirebaseHelper.messagesRef == null) {
                        if (menu != null)
                            menu.findItem(R.id.signin).setTitle(R.string.signing);
                        FirebaseHelper.listener = PhotoTrapRemoteControl.this;
                        cloudClient = new FirebaseHelper(PhotoTrapRemoteControl.this);
                        cloudClient.signIn(username, password1);
                    } else {
                        if (menu != null)
                            menu.findItem(R.id.signin).setIcon(R.drawable
                                    .baseline_cloud_white_18dp);
                        cloudMode = true;
                        deviceKey = FirebaseHelper.userid;
                        FirebaseHelper.listener = PhotoTrapRemoteControl.this;
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                editor.putBoolean("cloud", false).apply();
                editor.putBoolean("remotecloud", false).apply();
                alertDialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                editor.putBoolean("cloud", false).apply();
                editor.putBoolean("remotecloud", false).apply();
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        actionButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

        // Fill in the saved credentials
        String mUsername = prefs.getString("username", "");
        String mPassword = prefs.getString("password", "");
        String autoauth = prefs.getString("autoauth", "off");
        if (autoauth.equals("on"))     // Autoauthorization enable?
            ((CheckBox) dialogView.findViewById(R.id.checkBox26)).setChecked(true);
        else
            ((CheckBox) dialogView.findViewById(R.id.checkBox26)).setChecked(false);
        if ((mUsername.length() >= 6) && (mPassword.length() >= 8)) {
            actionButton.setEnabled(true);
        }
        password.setText(mPassword);
        text.setText(mUsername);
    }

    /**
     * Sign in into Firebase with saved credentials
     */
    void signInWithSavedCredentials() {
        cloudClient.signIn(accountUser, userPassword);
    }


    /**
     * Switch on Remote control mode via Cloud Messaging
     *
     * @param view Remote control via Cloud Messaging option
     */
    public void setremoteviacloud(View view) {
        final Button sendButton = (Button) cloudDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        final Button cancelButton = (Button) cloudDialog.findViewById(R.id.btnModeCancel);
        final Button sendButton2 = (Button) cloudDialog.findViewById(R.id.btnSendMode2);
        if (!cloudMode) {
            // If application is not signed in Firebase, then disable button
            sendButton2.setEnabled(false);
        }
        final RadioGroup radioGroup = (RadioGroup) cloudDialog.findViewById(R.id.radiogroup);

        if (cloudEnabled.equals("on")) // Remote control via cloud enabled?
            ((RadioButton)cloudDialog.findViewById(R.id.radioPIRon)).setChecked(true);
        else ((RadioButton)cloudDialog.findViewById(R.id.radioPIRoff)).setChecked(true);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById
                        (radioGroup.getCheckedRadioButtonId());
                int index = radioGroup.indexOfChild(radioButton);

                switch (index) {
                    case 0: // On
                        cloudEnabled = "on";
                        command = "$*Remotecloud*on";
                        cloudText2.setText(getString(R.string.on));
                        break;
                    case 1: // Off
                        cloudEnabled = "off";
                        command = "$*Remotecloud*off";
                        cloudText2.setText(getString(R.string.off));
                        break;
                }
                findViewById(R.id.CloudSent).setVisibility(View.INVISIBLE);
                findViewById(R.id.CloudDeliv).setVisibility(View.INVISIBLE);
                if (!connected) {
                    registerSmsReceiver();
                }
                (findViewById(R.id.CloudPB)).setVisibility(View.VISIBLE);
                sendSmsCommand(phoneNumber, command, "remotecloud", cloudEnabled);
                cloudDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloudDialog.dismiss();
            }
        });

        sendButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById
                        (radioGroup.getCheckedRadioButtonId());
                int index = radioGroup.indexOfChild(radioButton);
                switch (index) {
                    case 0: // On
                        cloudEnabled = "on";
                        command = "$*Remotecloud*on";
                        cloudText2.setText(getString(R.string.on));
                        break;
                    case 1: // Off
                        cloudEnabled = "off";
                        command = "$*Remotecloud*off";
                        cloudText2.setText(getString(R.string.off));
                        break;
                }

                FirebaseHelper.messagesRef.child(deviceKey).child("messages")
                        .setValue(command, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference
                            databaseReference) {
                        if (databaseError == null) {
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            String[] whereArgs = {phoneNumber};
                            ContentValues values = new ContentValues();
                            values.put("remotecloud", cloudEnabled);
                            db.update("phototrap", values, "pphone=?", whereArgs);
                            db.close();
                            try {
                                findViewById(R.id.CloudSent).setVisibility(View.VISIBLE);
                                findViewById(R.id.CloudDeliv).setVisibility(View.INVISIBLE);
                                findViewById(R.id.CloudPB).setVisibility(View.INVISIBLE);
                            } catch (Exception ex) {
                            }
                        } else {
                            Toast.makeText(PhotoTrapRemoteControl.this, getString(R
                                    .string.commandnotsent), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                cloudDialog.dismiss();
            }
        });
        cloudDialog.show();
    }

}
