package com.ixsavo.guard.huntingcameraconsole;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

/**
 * Control screen for one photo trap. Each setting is sent either as an SMS through SMSsender or as
 * a cloud message, and the chosen value is then recorded in the local "phototrap" table, keyed by
 * phone number.
 */
public class PhotoTrapRemoteControl extends AppCompatActivity implements
                                        StatusListener {
    TextView radioText;
    BroadcastReceiver networkReceiver;
    BroadcastReceiver localReceiver;
    Boolean connected;
    boolean cloudMode;
    String deviceKey;
    Menu menu;
    RadioGroup modeRadioGroup;
    Dialog extraDialog;
    Dialog confSmsDialog;
    TextView confSmsText;
    Dialog radioDialog;
    String radioMode;
    String accountUser;
    String userPassword;
    String autoAuth;
    String cloudSetting;
    // Flags for the sub-screens shown instead of the main control layout
    Boolean pageOneOpen;
    Boolean pageTwoOpen;
    Boolean pageThreeOpen;
    Boolean pageFourOpen;
    WindowManager.LayoutParams dialogLayoutParams;
    private FirebaseHelper cloudClient;
    private String[] baseCommands;
    private String[] pageOneCommands;
    private String[] pageTwoCommands;
    private String[] pageThreeCommands;
    private String[] pageFourCommands;
    String conf_sms_enabled;
    private boolean permissionGranted;
    MainActivity.DatabaseHelper dbHelper;
    String phoneNumber;
    String command;

    /**
     * Reuses confSmsDialog, which must already exist. modeRadioGroup is shared with setradio and
     * is rebound here to this dialog's group.
     */
    public void setconfirmsms(View view){
        Button confirm = (Button) confSmsDialog.findViewById(R.id.btnSendMode);
        Button cancel = (Button) confSmsDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode){
            confirm.setText(R.string.btncloud);
        }else confirm.setText(R.string.sendsms);
        modeRadioGroup = (RadioGroup) confSmsDialog.findViewById(R.id.radiogroup);
        // Switching on a String throws NullPointerException if conf_sms_enabled is null. Values
        // other than "on" and "off" leave the group's current selection unchanged.
        switch (conf_sms_enabled){
            case "on":
                modeRadioGroup.check(R.id.radioPIRon);
                break;
            case "off":
                modeRadioGroup.check(R.id.radioPIRoff);
                break;
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checked button's position in the group selects the command: 0 sends "on" and
                // 1 sends "off". If nothing is checked, the index is -1, no case matches, and
                // command and conf_sms_enabled keep their previous values.
                RadioButton modeRadioButton = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                switch (modeRadioGroup.indexOfChild(modeRadioButton)){
                    case 0:
                        conf_sms_enabled = "on";
                        command = "$*ConfSms*on";
                        confSmsText.setText(R.string.on);
                           break;
                    case 1:
                        conf_sms_enabled = "off";
                        command = "$*ConfSms*off";
                        confSmsText.setText(R.string.off);
                        break;
                }


                // SMS path: the sent and delivered icons are hidden and the progress bar is shown
                // until the SMS service reports back. connected is a Boolean, so a null value
                // throws when it is unboxed here.
                if (!cloudMode) {
                        ImageView imgSent = (ImageView) findViewById(R.id.ConfSmsSent);
                        imgSent.setVisibility(ImageView.INVISIBLE);
                        ImageView imgDeliv = (ImageView) findViewById(R.id.ConfSmsDeliv);
                        imgDeliv.setVisibility(ImageView.INVISIBLE);
                        ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.ConfSmsPB);
                        pbDeliv.setVisibility(ProgressBar.VISIBLE);
                        if (!connected){
                            registerSmsReceiver();
                        }
                        sendSmsCommand(phoneNumber,command,"confsms",conf_sms_enabled);

                } else {
                        // Send the command through the cloud
                        FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {

                                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                                    String phoneItem = phoneNumber;
                                    String[] whereArgs = new String[]{phoneItem};
                                    String ret = "confsms";
                                    ContentValues userValues = new ContentValues();
                                    userValues.put(ret, conf_sms_enabled);
                                    database.update("phototrap", userValues, "pphone=?", whereArgs);
                                    database.close();
                                    try {
                                        ImageView imgSent = (ImageView) findViewById(R.id.ConfSmsSent);
                                        imgSent.setVisibility(ImageView.VISIBLE);
                                        ImageView imgDeliv = (ImageView) findViewById(R.id.ConfSmsDeliv);
                                        imgDeliv.setVisibility(ImageView.INVISIBLE);
                                        ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.ConfSmsPB);
                                        pbDeliv.setVisibility(ProgressBar.INVISIBLE);
                                    } catch (Exception er) {

                                    }
                                } else {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                }
                // The dialog closes as soon as the command is dispatched, without waiting for the
                // SMS or cloud result.
                confSmsDialog.dismiss();
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confSmsDialog.dismiss();
            }
        });
        confSmsDialog.show();
    }

    public void setradio(View view) {

        // A new dialog is built on every call. dialogLayoutParams must already be allocated,
        // because copyFrom writes into it.
        radioDialog = new Dialog(this, R.style.DialogWithTitle);
        radioDialog.setContentView(R.layout.setandradio);
        dialogLayoutParams.copyFrom(radioDialog.getWindow().getAttributes());
        dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        radioDialog.getWindow().setAttributes(dialogLayoutParams);
        radioDialog.setTitle(R.string.setradio);
        Button confirm = (Button) radioDialog.findViewById(R.id.btnSendMode);
        Button cancel = (Button) radioDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode){
            confirm.setText(R.string.btncloud);
        }else confirm.setText(R.string.sendsms);
        modeRadioGroup = (RadioGroup) radioDialog.findViewById(R.id.radiogroup);
        // radioMode must be non-null. Any value other than the three listed leaves the layout's
        // default selection.
        switch (radioMode){
            case "always":
                modeRadioGroup.check(R.id.radioon);
                break;
            case "bytrigger":
                modeRadioGroup.check(R.id.radiobytrigger);
                break;
            case "off":
                modeRadioGroup.check(R.id.radiooff);
                break;
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton modeRadioButton = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                // Position 0 maps to "always", 1 to "bytrigger" and 2 to "off", so the layout
                // order of the buttons must match these cases.
                switch (modeRadioGroup.indexOfChild(modeRadioButton)){
                    case 0:
                        radioMode = "always";
                        command = "$*Radio*always";
                        radioText.setText(R.string.androidalways);
                        break;
                    case 1:
                        radioMode = "bytrigger";
                        command = "$*Radio*bytrigger";
                        radioText.setText(R.string.bytrigger);
                        break;
                    case 2:
                        radioMode = "off";
                        command = "$*Radio*off";
                        radioText.setText(R.string.off);
                        break;
                }


                if (!cloudMode) {
                        ImageView imgSent = (ImageView) findViewById(R.id.RadioSent);
                        imgSent.setVisibility(ImageView.INVISIBLE);
                        ImageView imgDeliv = (ImageView) findViewById(R.id.RadioDeliv);
                        imgDeliv.setVisibility(ImageView.INVISIBLE);
                        ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.RadioPB);
                        pbDeliv.setVisibility(ProgressBar.VISIBLE);
                        if (!connected){
                            registerSmsReceiver();
                        }
                        sendSmsCommand(phoneNumber,command,"radio",radioMode);

                } else {
                        // Send the command through the cloud
                        FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {

                                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                                    String phoneItem = phoneNumber;
                                    String[] whereArgs = new String[]{phoneItem};
                                    String ret = "radio";
                                    ContentValues userValues = new ContentValues();
                                    userValues.put(ret, radioMode);
                                    database.update("phototrap", userValues, "pphone=?", whereArgs);
                                    database.close();
                                    try {
                                        ImageView imgSent = (ImageView) findViewById(R.id.RadioSent);
                                        imgSent.setVisibility(ImageView.VISIBLE);
                                        ImageView imgDeliv = (ImageView) findViewById(R.id.RadioDeliv);
                                        imgDeliv.setVisibility(ImageView.INVISIBLE);
                                        ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.RadioPB);
                                        pbDeliv.setVisibility(ProgressBar.INVISIBLE);
                                    } catch (Exception er) {

                                    }
                                } else {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                }
                radioDialog.dismiss();
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioDialog.dismiss();
            }
        });
        radioDialog.show();
    }

    public void smsinfo(View view){
    }
    public void info(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                    }
                });
        // Each help icon id selects one message. An unlisted id shows a dialog with only the title
        // and the OK button.
        switch (v.getId()) {
            case R.id.imageView9: {
                builder.setMessage(R.string.videodetectorhelp);
                break;
            }
            case R.id.imageView10: {
                builder.setMessage(R.string.externalhelp);
                break;
            }
            case R.id.imageView11: {
                builder.setMessage(R.string.alarmhelp);
                break;
            }
            case R.id.imageView12: {
                builder.setMessage(R.string.intervalhelp);
                break;
            }
            case R.id.imageView13: {
                builder.setMessage(R.string.lapsehelp);
                break;
            }
            case R.id.imageView14: {
                // Below API 21, a different radio help text is shown.
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    builder.setMessage(R.string.radiohelp1);
                } else builder.setMessage(R.string.radiohelp2);
                break;
            }
            case R.id.imageView15: {
                builder.setMessage(R.string.photoreshelp);
                break;
            }
            case R.id.imageView16: {
                builder.setMessage(R.string.delayhelp);
                break;
            }
            case R.id.imageView17: {
                builder.setMessage(R.string.autoflashhelp);
                break;
            }
            case R.id.imageView18: {
                builder.setMessage(R.string.sendpreviewhelp);
                break;
            }
            case R.id.imageView19: {
                builder.setMessage(R.string.sendpicturehelp);
                break;
            }
            case R.id.imageView20: {
                builder.setMessage(R.string.videoreshelp);
                break;
            }
            case R.id.imageView21: {
                builder.setMessage(R.string.autoflashhelp);
                break;
            }
            case R.id.imageView22: {
                builder.setMessage(R.string.videomodehelp);
                break;
            }
            case R.id.imageView23: {
                builder.setMessage(R.string.videolengthhelp);
                break;
            }
            case R.id.imageView24: {
                builder.setMessage(R.string.videosendhelp);
                break;
            }
            case R.id.imageView25: {
                // A custom TextView is used instead of setMessage so that LinkMovementMethod can
                // make links in the help text clickable.
                TextView textView = new TextView(this);
                textView.setPadding(32, 16, 32, 16);
                textView.setTextSize(16);
                textView.setTextColor(Color.BLACK);
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    textView.setText(R.string.setemailhelp1);
                } else textView.setText(R.string.setemailhelp2);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                builder.setView(textView);
                break;
            }
            case R.id.imageView26: {
                builder.setMessage(R.string.setsmshelp2);
                break;
            }
            case R.id.imageView27: {
                builder.setMessage(R.string.setmmshelp2);
                break;
            }
            case R.id.imageView28: {
                builder.setMessage(R.string.viasmshelp);
                break;
            }

            case R.id.imageView29: {
                builder.setMessage(R.string.confsmshelp);
                break;
            }
            case R.id.imageView3: {
                builder.setMessage(R.string.viacloudhelp);
                break;
            }

        }
        builder.show();
    }

    /**
     * Hands the command to the SMSsender service. param and value travel with it as extras named
     * "param" and "value", next to the number and text.
     */
    protected void sendSmsCommand(String phone, String command, String param, String value) {
        Intent smsIntent = new Intent(this, SMSsender.class);
        smsIntent.putExtra("number", phone);
        smsIntent.putExtra("text", command);
        smsIntent.putExtra("param", param);
        smsIntent.putExtra("value", value);
        startService(smsIntent);
    }

    @Override
    public void onBackPressed() {
        // Override back-button
        if (!pageOneOpen && !pageTwoOpen && !pageThreeOpen && !pageFourOpen) {
            finish();
        } else {
            // Restoring the main layout creates fresh views, so their state is rebuilt below from
            // the SMS scan and refreshLabels.
            setContentView(R.layout.phototrap_control);

                // The empty branch is deliberate: while an automatic cloud sign-in is still
                // expected (cloud on, auto-auth not "off", stored credentials, and not yet
                // granted), the SMS inbox is not scanned. All four strings must be non-null here.
                if (!permissionGranted && cloudSetting.equals("on") && !autoAuth.equals("off")
                        && !accountUser.equals("") && !userPassword.equals("")){}
                else {
                    // Shorter numbers skip the scan. On API 23 and above, READ_SMS is a runtime
                    // permission, so the scan only runs once it is granted; below 23 it runs
                    // unconditionally.
                    if (phoneNumber.length() >= 4) {
                        if (android.os.Build.VERSION.SDK_INT >= 23) {
                            if (checkSelfPermission(Manifest.permission.READ_SMS)
                                    == PackageManager.PERMISSION_GRANTED) {
                                scanSmsStatus(baseCommands);
                            }
                        } else {
                            scanSmsStatus(baseCommands);
                        }
                    }
                }
                // The flags are cleared before refreshLabels so that it sees the main page as the
                // current one.
                pageOneOpen = false;
                pageTwoOpen = false;
                pageThreeOpen = false;
                pageFourOpen = false;
                    refreshLabels();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try {
            // Both calls sit in one try block, so if the local unregister throws, the network
            // receiver is not unregistered. Unregistering a receiver that was never registered
            // throws IllegalArgumentException, which is caught here.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // These static references are cleared before sign-out. A helper is created just to sign
        // out when none exists yet.
        FirebaseHelper.messagesRef = null;
        FirebaseHelper.connectedRef = null;
        if (cloudClient != null){
            cloudClient.signOut();
        } else{
            FirebaseHelper signOut = new FirebaseHelper(this);
            signOut.signOut();
        }



    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phototrap_control, menu);
        // The menu is kept so that the sign-out handler can reset the sign-in item's icon and
        // title later.
        this.menu = menu;
        if (cloudMode){
            MenuItem item = menu.findItem(R.id.signin);
            item.setIcon(R.drawable.baseline_cloud_white_18dp);
        }
        // The title shows that sign-in is in progress when automatic cloud sign-in will run with
        // stored credentials.
        if (cloudSetting.equals("on") && autoAuth.equals("on") && !accountUser.equals("") && !userPassword.equals("")) {
            MenuItem item = menu.findItem(R.id.signin);
            item.setTitle(R.string.signing);
        }
        return true;
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.signin: {
                if (cloudMode){
                    AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
                    updateDialog.setTitle(R.string.warningtitle);
                    try {
                        // If building the account text fails, the plain sign-out message is used
                        // instead.
                        updateDialog.setMessage(getString(R.string.signoutmessage) + "\n" +FirebaseHelper.auth.a().g());
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateDialog.setMessage(R.string.signoutmessage);
                    }
                    updateDialog.setPositiveButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    // The button roles are reversed: the positive button, labelled cancel, does
                    // nothing, and the negative "Ok" button performs the sign-out.
                    updateDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (cloudClient != null){
                                cloudClient.signOut();
                            } else{
                                FirebaseHelper signOut = new FirebaseHelper(PhotoTrapRemoteControl.this);
                                signOut.signOut();
                            }
                            menu.findItem(R.id.signin).setIcon(null);
                            menu.findItem(R.id.signin).setTitle(R.string.signintitle);
                            // After this, onBackPressed no longer skips the SMS scan for a pending
                            // cloud sign-in.
                            permissionGranted = true;

                            // After leaving cloud mode, the SMS inbox is rescanned with the
                            // command set of the page that is currently open, falling back to the
                            // base page.
                            if (pageOneOpen) {
                                scanSmsStatus(pageOneCommands);
                            } else if (pageTwoOpen) {
                                scanSmsStatus(pageTwoCommands);
                            }  else if (pageThreeOpen) {
                                scanSmsStatus(pageThreeCommands);
                            }  else if (pageFourOpen) {
                                scanSmsStatus(pageFourCommands);
                            }  else {
                                scanSmsStatus(baseCommands);
                            }
                            cloudMode = false;
                        }
                    });
                    updateDialog.show();
                }else  showSignInDialog("in");
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * The view must be attached to a window to supply a token; otherwise there is nothing to hide.
     */
    void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
