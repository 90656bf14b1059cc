package com.ixsavo.guard.huntingcameraconsole;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

public class PhotoTrapRemoteControl extends android.support.v7.app.d implements StatusListener {

   /*
        Activity that provides the user the possibility of remotely controlling the devices
   */

    Boolean connected;
    /**
     * Selects the channel for every command: true writes through DatabaseProvider, false sends an
     * SMS to phoneNumber.
     */
    boolean cloudMode;
    String deviceKey;
    Dialog dialog;
    String mode;
    Dialog sensorDialog;
    TextView sensorText;
    Dialog alarmSoundDialog;
    TextView alarmSoundText;
    /**
     * Holds "on" or "off". It must be set before setAlarmSound opens its dialog.
     */
    String alarmSoundState;
    /**
     * Holds "on" or "off". It must be set before setExt opens its dialog.
     */
    String externalSensor;
    WindowManager.LayoutParams lp;
    MainActivity.DatabaseHelper dbHelper;
    /**
     * Used as the SMS destination and as the pphone key of the local phototrap row.
     */
    String phoneNumber;
    /**
     * The last command string built by any of the three dialogs, read later by the click handlers.
     */
    String command;

    public void setMode(View view) {

        // Listen Mode Click, show popup in according to the message that have to be send

        AlertDialog.Builder alert_builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);

        // The empty listener still closes the dialog, because AlertDialog dismisses itself on any
        // button click.
        alert_builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        // Only these three button ids assign mode and command; any other view leaves the values
        // from the previous call in place.
        switch (view.getId()) {

            case R.id.button_photo:
                mode = "photo";
                command = "$*Mode*photo";
                alert_builder.setMessage(R.string.modephoto);
                break;

            case R.id.button_video:
                mode = "video";
                command = "$*Mode*video";
                alert_builder.setMessage(R.string.modevideo);
                break;

            case R.id.button_stop:
                mode = "stop";
                command = "$*Camera*stop";
                alert_builder.setMessage(R.string.modestop);
                break;
        }

        if (!cloudMode) {
            alert_builder.setPositiveButton(R.string.sendsms, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The positive-button handlers read mode and command from the fields when
                    // clicked, not when the dialog is built, so they send whatever the latest
                    // setMode, setExt or setAlarmSound call stored there.
                    switch (mode) {

                        // For SMS, only the chosen mode's progress bar is shown, and every Sent
                        // and Deliv marker of all three modes is cleared, so at most one row shows
                        // status.
                        case "photo":
                            ((ProgressBar)findViewById(R.id.ModePhotoPB)).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                            break;
                        case "video":
                            ((ProgressBar)findViewById(R.id.ModeVideoPB)).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                            break;
                        case "stop":
                            ((ProgressBar)findViewById(R.id.ModeStopPB)).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                            break;
                    }

                    // The receiver is registered only while connected is false, and always before
                    // sendSmsCommand starts the send.
                    if (!connected) {
                        registerSmsReceiver();
                    }

                    // The third argument joins "mode" and the mode name, so choosing video passes
                    // "modevideo" with state "video".
                    sendSmsCommand(phoneNumber, command,"mode"+mode, mode);
                }
            });
        } else {
            alert_builder.setPositiveButton(R.string.btncloud, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    DatabaseProvider.database
                            .a(deviceKey)
                            .a("messages")
                            .a(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    // A null DatabaseError means the write completed. Only the
                                    // Sent marker of the chosen mode is shown, and every Deliv
                                    // marker is cleared.
                                    if (databaseError == null) {
                                        switch (mode) {

                                            case "photo":
                                                ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.VISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                                                break;
                                            case "video":
                                                ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.VISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                                                break;
                                            case "stop":
                                                ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.VISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                                                break;
                                        }
                                        // The local phototrap row is changed only after the cloud
                                        // write reports no error. If no row has this pphone value,
                                        // update changes nothing. The handle is closed after each
                                        // single update.
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String whereClause = "pphone=?";
                                        String[] whereArgs = new String[]{phoneNumber};

                                        ContentValues values = new ContentValues();
                                        values.put("mode", mode);
                                        db.update("phototrap", values, whereClause, whereArgs);
                                        db.close();
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this,
                                                getString(R.string.commandnotsent),
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });
                }
            });
        }
        // Shown only after both buttons are set, so the positive button matches cloudMode.
        alert_builder.show();
    }

    public void setExt(View view) {

        // Listen Sensor Click, show popup in according to the command that the user intend send

        sensorDialog = new Dialog(PhotoTrapRemoteControl.this, R.style.DialogWithTitle);
        sensorDialog.setContentView(R.layout.setpir);
        // lp is shared by both dialogs and must exist before this runs. copyFrom overwrites it
        // from this window each time, so values left by the other dialog do not carry over.
        lp.copyFrom(sensorDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sensorDialog.getWindow().setAttributes(lp);
        sensorDialog.setTitle(R.string.sensor);

        Button btnSes = (Button) sensorDialog.findViewById(R.id.btnSendMode);
        Button btnCanc = (Button) sensorDialog.findViewById(R.id.btnModeCancel);
        // The send button label shows the channel, cloud or SMS, that cloudMode will use.
        if (cloudMode) {
            btnSes.setText(R.string.btncloud);
        } else {
            btnSes.setText(R.string.sendsms);
        }

        final RadioGroup group = (RadioGroup) sensorDialog.findViewById(R.id.radiogroup);

        // externalSensor must be non-null here. Any value other than "on" pre-selects the off
        // button.
        if (externalSensor.equals("on")) {
            RadioButton radiou = (RadioButton) sensorDialog.findViewById(R.id.radioPIRon);
            radiou.setChecked(true);
        } else {
            RadioButton radiou = (RadioButton) sensorDialog.findViewById(R.id.radioPIRoff);
            radiou.setChecked(true);
        }

        btnSes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // One radio is always pre-checked when the dialog opens, so a checked id exists
                // here and mod is 0 or 1 with the current layout.
                RadioButton checkedRadioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                // The index is the checked button's position among the group's children in
                // R.layout.setpir: 0 sends "on", 1 sends "off". Reordering the layout, or adding a
                // child ahead of the radios, changes which command is sent.
                int mod = group.indexOfChild(checkedRadioButton);

                switch (mod) {

                    case 0:
                        externalSensor = "on";
                        command = "$*External*on";
                        // The label, externalSensor and command change on click, before the send
                        // result is known. A failed cloud write only shows a toast and does not
                        // restore the old value.
                        sensorText.setText(getString(R.string.on));
                        break;
                    case 1:
                        externalSensor = "off";
                        command = "$*External*off";
                        sensorText.setText(getString(R.string.off));
                        break;
                }
                if (!cloudMode) {

                    ((ImageView) findViewById(R.id.SensorSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.SensorDeliv)).setVisibility(View.INVISIBLE);

                    if (!connected) {
                        registerSmsReceiver();
                    }

                    ((ProgressBar)findViewById(R.id.SensorPB)).setVisibility(View.VISIBLE);

                    // Sensor commands always use the fixed tag "sensor", with "on" or "off" as the
                    // state.
                    sendSmsCommand(phoneNumber, command,"sensor", externalSensor);
                } else {

                    DatabaseProvider.database
                            .a(deviceKey)
                            .a("messages")
                            .a(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null) {

                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String whereClause = "pphone=?";
                                        String[] whereArgs = new String[]{phoneNumber};

                                        ContentValues values = new ContentValues();
                                        values.put("sensor", externalSensor);
                                        db.update("phototrap", values, whereClause, whereArgs);
                                        db.close();

                                        // The local row is already updated above, so an exception
                                        // from these view calls is discarded without undoing the
                                        // stored state.
                                        try{
                                        ((ImageView) findViewById(R.id.SensorSent)).setVisibility(View.VISIBLE);
                                        ((ImageView) findViewById(R.id.SensorDeliv)).setVisibility(View.INVISIBLE);
                                        ((ProgressBar)findViewById(R.id.SensorPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this,
                                                getString(R.string.commandnotsent),
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });

                }
                // The dialog closes as soon as the send starts, without waiting for the result.
                // The callback updates only activity views, never views inside this dialog.
                sensorDialog.dismiss();
            }
        });

        btnCanc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sensorDialog.dismiss();
            }
        });

        sensorDialog.show();
    }

    public void setAlarmSound(View view) {

        // Listen Alarm Sound Click, show popup in according to the status of Alarm Sound

        alarmSoundDialog = new Dialog(PhotoTrapRemoteControl.this, R.style.DialogWithTitle);
        // This reuses the sensor dialog layout, so its radio ids keep the PIR names while acting
        // on the alarm sound.
        alarmSoundDialog.setContentView(R.layout.setpir);
        lp.copyFrom(alarmSoundDialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alarmSoundDialog.getWindow().setAttributes(lp);
        alarmSoundDialog.setTitle(R.string.androidalarmsound);

        Button btnSes = (Button) alarmSoundDialog.findViewById(R.id.btnSendMode);
        Button btnCanc = (Button) alarmSoundDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) {
            btnSes.setText(R.string.btncloud);
        } else {
            btnSes.setText(R.string.sendsms);
        }

        final RadioGroup group = (RadioGroup) alarmSoundDialog.findViewById(R.id.radiogroup);

        // alarmSoundState must be non-null. Any value other than "on" pre-selects off.
        if (alarmSoundState.equals("on")) {
            RadioButton radiou = (RadioButton) alarmSoundDialog.findViewById(R.id.radioPIRon);
            radiou.setChecked(true);
        } else {
            RadioButton radiou = (RadioButton) alarmSoundDialog.findViewById(R.id.radioPIRoff);
            radiou.setChecked(true);
        }

        btnSes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton checkedRadioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                int mod = group.indexOfChild(checkedRadioButton);

                switch (mod) {

                    case 0:
                        alarmSoundState = "on";
                        command = "$*Sound*on";
                        // As with the sensor, the label and alarmSoundState change on click even
                        // if the cloud write later fails.
                        alarmSoundText.setText(getString(R.string.on));
                        break;
                    case 1:
                        alarmSoundState = "off";
                        command = "$*Sound*off";
                        alarmSoundText.setText(getString(R.string.off));
                        break;
                }
                if (!cloudMode) {

                    ((ImageView) findViewById(R.id.AlertsoundSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.AlertsoundDeliv)).setVisibility(View.INVISIBLE);

                    if (!connected) {
                        registerSmsReceiver();
                    }

                    ((ProgressBar)findViewById(R.id.AlertsoundPB)).setVisibility(View.VISIBLE);

                    // Alarm sound commands always use the tag "alertsound", with "on" or "off" as
                    // the state.
                    sendSmsCommand(phoneNumber, command,"alertsound",alarmSoundState);
                } else {

                    DatabaseProvider.database
                            .a(deviceKey)
                            .a("messages")
                            .a(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null) {

                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String whereClause = "pphone=?";
                                        String[] whereArgs = new String[]{phoneNumber};

                                        ContentValues values = new ContentValues();
                                        values.put("alertsound", alarmSoundState);
                                        db.update("phototrap", values, whereClause, whereArgs);
                                        db.close();

                                        // The local row is written before this block, so a failure
                                        // updating the views does not lose the saved alarm sound
                                        // state.
                                        try{
                                        ((ImageView) findViewById(R.id.AlertsoundSent)).setVisibility(View.VISIBLE);
                                        ((ImageView) findViewById(R.id.AlertsoundDeliv)).setVisibility(View.INVISIBLE);
                                        ((ProgressBar)findViewById(R.id.AlertsoundPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this,
                                                getString(R.string.commandnotsent),
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });

                }
                // The dialog is dismissed right after the send starts. Later status changes touch
                // only activity views.
                alarmSoundDialog.dismiss();
            }
        });

        btnCanc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmSoundDialog.dismiss();
            }
        });

        alarmSoundDialog.show();
    }

}
