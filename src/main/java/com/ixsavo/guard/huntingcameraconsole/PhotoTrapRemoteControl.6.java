package com.ixsavo.guard.huntingcameraconsole;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

// Video settings dialogs: resolution, flash, recording mode and length, and how each choice is saved or sent.
public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {

    TextView externalText;
    Boolean connected;
    boolean cloudMode;
    String deviceKey;

    // Radio group of the mode dialog that is currently shown
    RadioGroup modeRadioGroup;

    Dialog dialog;
    Dialog videoResDialog;
    Dialog videoFlashDialog;
    Dialog videoModeDialog;
    Dialog videoLengthDialog;
    NumberPicker lengthPicker;

    String videoRes;
    String videoFlash;
    String videoMode;
    String videoLength;

    MainActivity.DatabaseHelper dbHelper;
    String phoneNumber;
    String command;

    TextView videoResText;
    TextView flashText;
    TextView modeText;

    // =========================================================================
    // Video command dialogs
    // =========================================================================

    public void setvideores(View view) {
        // Listeners are set again on every open and replace the previous ones, so only the latest
        // handlers run.
        final Button sendCOmmand = (Button) videoResDialog.findViewById(R.id.btnSendMode);
        final Button canselCOmmand = (Button) videoResDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) sendCOmmand.setText(R.string.btncloud);
        else sendCOmmand.setText(R.string.sendsms);

        modeRadioGroup = (RadioGroup) videoResDialog.findViewById(R.id.radiogroup);
        // A switch on a String throws on null. Any other unknown value leaves whichever button the
        // group already had checked.
        switch (videoRes){
            case "maximum": modeRadioGroup.check(R.id.radiovideomax); break;
            case "middle": modeRadioGroup.check(R.id.radiovideomiddle); break;
            case "low": modeRadioGroup.check(R.id.radiovideolow); break;
        }

        sendCOmmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the shared modeRadioGroup field at click time, so it depends on this
                // method having just assigned it before show. If nothing is checked, indexOfChild
                // gets null and returns -1, no case runs, and the previous command and setting are
                // sent again.
                RadioButton radioButton1 = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                int index = modeRadioGroup.indexOfChild(radioButton1);
                // Cases follow the child order of the radio buttons in the layout: 0 is max, 1 is
                // middle, 2 is low. Reordering the buttons changes what gets sent.
                switch (index) {
                    case 0:
                        // The in-memory setting and its label change at once, before sending. Only
                        // the database update waits for a successful cloud write.
                        videoRes = "maximum";
                        command = "$*Video*max";
                        videoResText.setText(R.string.photoresmax);
                        break;
                    case 1:
                        videoRes = "middle";
                        command = "$*Video*middle";
                        videoResText.setText(R.string.photoresmiddle);
                        break;
                    case 2:
                        videoRes = "low";
                        command = "$*Video*low";
                        videoResText.setText(R.string.photoreslow);
                        break;
                }
                // SMS mode shows the progress bar and hides both status icons. The cloud branch
                // instead shows only the sent icon, once the write succeeds.
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.VideoSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.VideoDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.VideoPB)).setVisibility(View.VISIBLE);
                    // connected is a boxed Boolean, so it must be set before this runs or unboxing
                    // throws. The receiver is registered only while not connected.
                    if (!connected) registerSmsReceiver();
                    // The third argument is the same phototrap column name that the cloud branch
                    // updates on success.
                    sendSmsCommand(phoneNumber, command, "videores", videoRes);
                } else {
                    // Cloud mode: the command goes to the device's messages node; the setting is stored once written
                    FirebaseHelper.messagesRef.a(deviceKey).child("messages")
                            .a(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    // The callback reads the videoRes field when the write
                                    // completes, not when it was sent, so a newer choice made
                                    // meanwhile is what gets stored. The local row is updated only
                                    // after a successful write. On error the old row stays and
                                    // only a toast is shown.
                                    if (firebaseError == null) {
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        // Updates every phototrap row whose pphone equals
                                        // phoneNumber. If no row matches, nothing changes.
                                        String selection = "pphone=?";
                                        String[] selectionArgs = {phoneNumber};
                                        ContentValues value = new ContentValues();
                                        value.put("videores", videoRes);
                                        db.update("phototrap", value, selection, selectionArgs);
                                        db.close();
                                        // The completion arrives asynchronously and may find the
                                        // activity's views gone. Any exception here is swallowed
                                        // so the stored setting is kept.
                                        try {
                                            ((ImageView) findViewById(R.id.VideoSent)).setVisibility(View.VISIBLE);
                                            ((ImageView) findViewById(R.id.VideoDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) findViewById(R.id.VideoPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception ex) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
                // The dialog closes right after sending, before the outcome is known. The status
                // icons and the toast report the result.
                videoResDialog.dismiss();
            }
        });
        canselCOmmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoResDialog.dismiss();
            }
        });
        videoResDialog.show();
    }

    public void setvideoflash(View view) {
        final Button sendCOmmand = (Button) videoFlashDialog.findViewById(R.id.btnSendMode);
        final Button canselCOmmand = (Button) videoFlashDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) sendCOmmand.setText(R.string.btncloud);
        else sendCOmmand.setText(R.string.sendsms);

        modeRadioGroup = (RadioGroup) videoFlashDialog.findViewById(R.id.radiogroup);
        // Position 0 is forced, 1 is auto and 2 is off, matching the send cases below.
        switch (videoFlash){
            case "forced": modeRadioGroup.check(R.id.radioFlashOn); break;
            // The stored value "on" falls through into "auto", so both preselect the auto button.
            // The send handler below only ever writes "auto", never "on".
            case "on": modeRadioGroup.check(R.id.radioFlashAuto);
            case "auto": modeRadioGroup.check(R.id.radioFlashAuto); break;
            case "off": modeRadioGroup.check(R.id.radioPIRoff); break;
        }

        sendCOmmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton1 = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                int index = modeRadioGroup.indexOfChild(radioButton1);

                switch (index) {
                    case 0:
                        videoFlash = "forced";
                        command = "$*Videoflash*forced";
                        flashText.setText(R.string.flashforced);
                        break;
                    case 1:
                        videoFlash = "auto";
                        command = "$*Videoflash*auto";
                        flashText.setText(R.string.flashauto);
                        break;
                    case 2:
                        videoFlash = "off";
                        command = "$*Videoflash*off";
                        flashText.setText(R.string.off);
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.VideoflashSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.VideoflashDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.VideoflashPB)).setVisibility(View.VISIBLE);
                    if (!connected) registerSmsReceiver();
                    sendSmsCommand(phoneNumber, command, "videoflash", videoFlash);
                } else {
                    FirebaseHelper.messagesRef.a(deviceKey).child("messages")
                            .a(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    if (firebaseError == null) {
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String selection = "pphone=?";
                                        String[] selectionArgs = {phoneNumber};
                                        ContentValues value = new ContentValues();
                                        value.put("videoflash", videoFlash);
                                        db.update("phototrap", value, selection, selectionArgs);
                                        db.close();
                                        try {
                                            ((ImageView) findViewById(R.id.VideoflashSent)).setVisibility(View.VISIBLE);
                                            ((ImageView) findViewById(R.id.VideoflashDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) findViewById(R.id.VideoflashPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception ex) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();

                                    }
                                }
                            });
                }
                videoFlashDialog.dismiss();
            }
        });
        canselCOmmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFlashDialog.dismiss();
            }
        });
        videoFlashDialog.show();
    }

    public void setvideomode(View view) {
        final Button sendCOmmand = (Button) videoModeDialog.findViewById(R.id.btnSendMode);
        final Button canselCOmmand = (Button) videoModeDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) sendCOmmand.setText(R.string.btncloud);
        else sendCOmmand.setText(R.string.sendsms);

        modeRadioGroup = (RadioGroup) videoModeDialog.findViewById(R.id.radiogroup);
        // Only "whilemotion" and "definedlength" preselect a button. Any other stored mode leaves
        // the group as it was.
        switch (videoMode){
            case "whilemotion": modeRadioGroup.check(R.id.radio1); break;
            case "definedlength": modeRadioGroup.check(R.id.radio2); break;
        }

        sendCOmmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton1 = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                int index = modeRadioGroup.indexOfChild(radioButton1);

                switch (index) {
                    case 0:
                        videoMode = "whilemotion";
                        command = "$*Record*whilemotion";
                        modeText.setText(R.string.whilemotion);
                        break;
                    case 1:
                        videoMode = "definedlength";
                        command = "$*Record*definedlength";
                        modeText.setText(R.string.definedlength);
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.RecordSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.RecordDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.RecordPB)).setVisibility(View.VISIBLE);
                    if (!connected) registerSmsReceiver();
                    sendSmsCommand(phoneNumber, command, "videomode", videoMode);
                } else {
                    FirebaseHelper.messagesRef.a(deviceKey).child("messages")
                            .a(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    if (firebaseError == null) {
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String selection = "pphone=?";
                                        String[] selectionArgs = {phoneNumber};
                                        ContentValues value = new ContentValues();
                                        value.put("videomode", videoMode);
                                        db.update("phototrap", value, selection, selectionArgs);
                                        db.close();
                                        try {
                                            ((ImageView) findViewById(R.id.RecordSent)).setVisibility(View.VISIBLE);
                                            ((ImageView) findViewById(R.id.RecordDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) findViewById(R.id.RecordPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception ex) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
                videoModeDialog.dismiss();
            }
        });
        canselCOmmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoModeDialog.dismiss();
            }
        });
        videoModeDialog.show();
    }

    public void setvideolength(View view) {
        final Button sendCOmmand = (Button) videoLengthDialog.findViewById(R.id.btnSendMode);
        final Button canselCOmmand = (Button) videoLengthDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) sendCOmmand.setText(R.string.btncloud);
        else sendCOmmand.setText(R.string.sendsms);

        // Integer.valueOf throws on a null or non-numeric stored length. The picker keeps the
        // value inside its own min and max.
        lengthPicker.setValue(Integer.valueOf(videoLength));
        sendCOmmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker value becomes the new videoLength and label text before sending, even
                // if the cloud write later fails.
                videoLength = String.valueOf(lengthPicker.getValue());
                externalText.setText(videoLength);
                // For example, a picker value of 30 gives the command "$*Length*30" and the stored
                // value "30".
                command = "$*Length*" + videoLength;
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.LengthSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.LengthDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.LengthPB)).setVisibility(View.VISIBLE);
                    if (!connected) registerSmsReceiver();
                    sendSmsCommand(phoneNumber,  command, "videolength", videoLength);
                } else {
                    FirebaseHelper.messagesRef.a(deviceKey).child("messages")
                            .a(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    if (firebaseError == null) {
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String selection = "pphone=?";
                                        String[] selectionArgs = {phoneNumber};
                                        ContentValues value = new ContentValues();
                                        value.put("videolength", videoLength);
                                        db.update("phototrap", value, selection, selectionArgs);
                                        db.close();
                                        try {
                                            ((ImageView) findViewById(R.id.LengthSent)).setVisibility(View.VISIBLE);
                                            ((ImageView) findViewById(R.id.LengthDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) findViewById(R.id.LengthPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception ex) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();

                                    }
                                }
                            });
                }
                videoLengthDialog.dismiss();
            }
        });
        canselCOmmand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthDialog.dismiss();
            }
        });
        videoLengthDialog.show();
    }

}
