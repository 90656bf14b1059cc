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

/**
 * Screen for changing a camera's delay, flash, preview and picture settings. Each setting can be
 * sent either by SMS or by writing to Firebase, depending on cloudMode. Commands have the form
 * "$*Name*value"; for example, a delay of 30 gives "$*Delay*30".
 */
public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {

    /**
     * Auto-unboxed in the "!connected" checks, so a null value there throws NullPointerException.
     */
    Boolean connected;
    // firebase
    String deviceKey;
    MainActivity.DatabaseHelper dbHelper;
    /**
     * Shared by the flash, preview and picture dialogs. Click handlers read this field when
     * clicked, not when created, so it refers to whichever dialog assigned it most recently.
     */
    RadioGroup modeRadioGroup;
    NumberPicker delayPicker;
    Dialog settingsDialog, delayDialog, flashDialog, sendPreviewDialog, sendPictureDialog;
    TextView flashLabel;
    TextView delayLabel;
    TextView sendPreviewText, sendPictureText;
    String phoneNumber, command;
    boolean cloudMode;
    String delaySetting, photoFlash, sendPreview, sendPicture;

    /**
     * Each call replaces both button listeners, so repeated opening never stacks handlers.
     */
    public void setdelay(View view) {
        Button btnSendMode = (Button) delayDialog.findViewById(R.id.btnSendMode);
        Button btnModeCancel = (Button) delayDialog.findViewById(R.id.btnModeCancel);
        // Throws NumberFormatException if delaySetting is null or not a decimal integer. The value
        // must also lie within the picker's min and max.
        delayPicker.setValue(Integer.valueOf(delaySetting));

        if (cloudMode) {
            btnSendMode.setText(R.string.btncloud);
        } else {
            btnSendMode.setText(R.string.sendsms);
        }

        btnSendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delaySetting = String.valueOf(delayPicker.getValue());
                delayLabel.setText(delaySetting);
                command = "$*Delay*" + delaySetting;
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.DelaySent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.DelayDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.DelayPB)).setVisibility(View.VISIBLE);
                    // The receiver is only registered while not connected, which avoids
                    // registering it twice.
                    if (!connected) {
                        registerSmsReceiver();
                    }
                    // The column name and value are handed on, so the SMS path does not update the
                    // local table here.
                    sendSmsCommand(phoneNumber, command, "delay", delaySetting); //call method to send SMS
                } else {
                    // setValue replaces the whole "messages" node, so a newer command overwrites
                    // one the device has not read yet.
                    FirebaseRefs.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // The field and label were already changed before sending. Only the
                            // stored row waits for the write to be confirmed.
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("delay", delaySetting);
                                // Updates every row whose pphone matches. If no row matches,
                                // nothing changes and no error is raised.
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                // This callback runs asynchronously. Any exception from the view
                                // updates is swallowed, and the row update above still stands.
                                try {
                                    ((ImageView) findViewById(R.id.DelaySent)).setVisibility(View.VISIBLE);
                                    ((ImageView) findViewById(R.id.DelayDeliv)).setVisibility(View.INVISIBLE);
                                    ((ProgressBar) findViewById(R.id.DelayPB)).setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                // Dismisses right away instead of waiting for the Firebase callback.
                delayDialog.dismiss();
            }
        });

        btnModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayDialog.dismiss();
            }
        });

        delayDialog.show();
    }

    public void setphotoflash(View view) {
        Button btnSendMode = (Button) flashDialog.findViewById(R.id.btnSendMode);
        Button btnModeCancel = (Button) flashDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {
            btnSendMode.setText(R.string.btncloud);
        } else {
            btnSendMode.setText(R.string.sendsms);
        }

        modeRadioGroup = (RadioGroup) flashDialog.findViewById(R.id.radiogroup);

        // Throws NullPointerException if photoFlash is null. An unknown value leaves the group's
        // previous selection in place.
        switch (photoFlash) {
            case "forced":
                modeRadioGroup.check(R.id.radioFlashOn);
                break;
            // Stored values "auto" and "on" both select the auto button.
            case "auto":
                modeRadioGroup.check(R.id.radioFlashAuto);
            case "on":
                modeRadioGroup.check(R.id.radioFlashAuto);
                break;
            case "off":
                modeRadioGroup.check(R.id.radioPIRoff);
                break;
            default:
                break;
        }

        btnSendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                // The index depends on the order of children in the layout: 0 forced, 1 auto, 2
                // off. Reordering the buttons changes which command is sent. If nothing is
                // checked, the index is -1 and command keeps its previous value.
                switch (modeRadioGroup.indexOfChild(rb)) {
                    case 0:
                        photoFlash = "forced";
                        command = "$*Photoflash*forced";
                        flashLabel.setText(R.string.flashforced);
                        break;
                    case 1:
                        photoFlash = "auto";
                        command = "$*Photoflash*auto";
                        flashLabel.setText(R.string.flashauto);
                        break;
                    case 2:
                        photoFlash = "off";
                        command = "$*Photoflash*off";
                        flashLabel.setText(R.string.off);
                        break;
                    default:
                        break;
                }
                // Cloud mode skips the progress bar. Its callback shows only the Sent icon, and
                // Delivered stays hidden.
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.PhotoflashSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.PhotoflashDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.PhotoflashPB)).setVisibility(View.VISIBLE);
                    if (!connected) {
                        registerSmsReceiver();
                    }
                    sendSmsCommand(phoneNumber, command, "photoflash", photoFlash); //call method to send SMS
                } else {
                    FirebaseRefs.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // Only a confirmed write updates the stored photoflash column.
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("photoflash", photoFlash);
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                try {
                                    ((ImageView) findViewById(R.id.PhotoflashSent)).setVisibility(View.VISIBLE);
                                    ((ImageView) findViewById(R.id.PhotoflashDeliv)).setVisibility(View.INVISIBLE);
                                    ((ProgressBar) findViewById(R.id.PhotoflashPB)).setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                flashDialog.dismiss();
            }
        });

        btnModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashDialog.dismiss();
            }
        });

        flashDialog.show();
    }

    public void setSendpreview(View view) {
        Button btnSendMode = (Button) sendPreviewDialog.findViewById(R.id.btnSendMode);
        Button btnModeCancel = (Button) sendPreviewDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {
            btnSendMode.setText(R.string.btncloud);
        } else {
            btnSendMode.setText(R.string.sendsms);
        }

        modeRadioGroup = (RadioGroup) sendPreviewDialog.findViewById(R.id.radiogroup);

        // Throws NullPointerException if sendPreview is null. Values other than "on" and "off"
        // leave the current selection.
        switch (sendPreview) {
            case "on":
                modeRadioGroup.check(R.id.radioPIRon);
                break;
            case "off":
                modeRadioGroup.check(R.id.radioPIRoff);
                break;
            default:
                break;
        }



        btnSendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                // The mapping relies on child order: index 0 is on, 1 is off. If nothing is
                // checked, the index is -1 and the previous command is sent again.
                switch (modeRadioGroup.indexOfChild(rb)) {
                    case 0:
                        sendPreview = "on";
                        command = "$*Sendpreview*on";
                        sendPreviewText.setText(R.string.on);
                        break;
                    case 1:
                        sendPreview = "off";
                        command = "$*Sendpreview*off";
                        sendPreviewText.setText(R.string.off);
                        break;
                    default:
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.SendpreviewSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.SendpreviewDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.SendpreviewPB)).setVisibility(View.VISIBLE);
                    if (!connected) {
                        registerSmsReceiver();
                    }
                    // Receivers are registered before the send, so status updates for this SMS can
                    // be caught.
                    sendSmsCommand(phoneNumber, command, "sendpreview", sendPreview); //call method to send SMS
                } else {
                    FirebaseRefs.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // The sendpreview column is written only after Firebase reports
                            // success. On failure, a toast is the only signal.
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("sendpreview", sendPreview);
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                try {
                                    ((ImageView) findViewById(R.id.SendpreviewSent)).setVisibility(View.VISIBLE);
                                    ((ImageView) findViewById(R.id.SendpreviewDeliv)).setVisibility(View.INVISIBLE);
                                    ((ProgressBar) findViewById(R.id.SendpreviewPB)).setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                sendPreviewDialog.dismiss();
            }
        });

        btnModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPreviewDialog.dismiss();
            }
        });

        sendPreviewDialog.show();
    }

    public void setSendpicture(View view) {
        Button btnSendMode = (Button) sendPictureDialog.findViewById(R.id.btnSendMode);
        Button btnModeCancel = (Button) sendPictureDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {
            btnSendMode.setText(R.string.btncloud);
        } else {
            btnSendMode.setText(R.string.sendsms);
        }

        modeRadioGroup = (RadioGroup) sendPictureDialog.findViewById(R.id.radiogroup);

        // Throws NullPointerException if sendPicture is null. Unknown values keep the group's
        // current check.
        switch (sendPicture) {
            case "on":
                modeRadioGroup.check(R.id.radioPIRon);
                break;
            case "off":
                modeRadioGroup.check(R.id.radioPIRoff);
                break;
            default:
                break;
        }

        btnSendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                // Child order decides the value: 0 is on, 1 is off. With no button checked, the
                // index is -1 and command stays unchanged.
                switch (modeRadioGroup.indexOfChild(rb)) {
                    case 0:
                        sendPicture = "on";
                        command = "$*Sendpicture*on";
                        sendPictureText.setText(R.string.on);
                        break;
                    case 1:
                        sendPicture = "off";
                        command = "$*Sendpicture*off";
                        sendPictureText.setText(R.string.off);
                        break;
                    default:
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.SendpictureSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.SendpictureDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.SendpicturePB)).setVisibility(View.VISIBLE);
                    if (!connected) {
                        registerSmsReceiver();
                    }
                    sendSmsCommand(phoneNumber, command, "sendpicture", sendPicture); //call method to send SMS
                } else {
                    FirebaseRefs.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            // The local sendpicture value changes only on a successful Firebase
                            // write.
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("sendpicture", sendPicture);
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                try {
                                    ((ImageView) findViewById(R.id.SendpictureSent)).setVisibility(View.VISIBLE);
                                    ((ImageView) findViewById(R.id.SendpictureDeliv)).setVisibility(View.INVISIBLE);
                                    ((ProgressBar) findViewById(R.id.SendpicturePB)).setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                // The dialog closes whether or not the command later succeeds.
                sendPictureDialog.dismiss();
            }
        });

        btnModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPictureDialog.dismiss();
            }
        });

        sendPictureDialog.show();
    }
}
