package com.ixsavo.guard.huntingcameraconsole;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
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
     * Remote-control screen for one photo trap; it sends commands either by SMS or through
     * Firebase, depending on cloudMode.
     */
    public class PhotoTrapRemoteControl extends android.support.v7.app.d implements StatusListener {

        MainActivity.DatabaseHelper dbHelper;

        String   phoneNumber, command, deviceKey, captureMode;

        boolean cloudMode;

        Boolean connected;

        Dialog dialog;

        Dialog dialogAc;

        RadioGroup modeRadioGroup;

        TextView infoText;

        /**
         * Shows dialogAc for choosing the capture mode, preselects the current one, and on send
         * dispatches the matching command. Listeners are set again on each call, replacing the
         * earlier ones.
         */
        public void setsendvideomode (View view) {

            Button sndButtonMode = (Button) dialogAc.findViewById(R.id.btnSendMode);
            Button cnlButtonMode = (Button) dialogAc.findViewById(R.id.btnModeCancel);

            if(cloudMode) sndButtonMode.setText(R.string.btncloud);
            else sndButtonMode.setText(R.string.sendsms);

            modeRadioGroup = (RadioGroup) dialogAc.findViewById(R.id.radiogroup);

            // captureMode must be non-null, because a string switch on null throws. Any other
            // value leaves no radio button preselected.
            switch (captureMode) {

                case "video":
                    modeRadioGroup.check(R.id.radio1);
                    break;

                case "frame":
                    modeRadioGroup.check(R.id.radio2);
                    break;
            }

            sndButtonMode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    RadioButton radioButton = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                    // The mode follows the button's position in the group, not its id, so
                    // reordering the layout's radio buttons swaps video and frame.
                    int index = modeRadioGroup.indexOfChild(radioButton);

                    switch (index) {
                        // Whole video
                        case 0:

                            captureMode = "video";
                            command = "$*Send*video";
                            infoText.setText(R.string.wholevideo);
                            break;

                        // Frame
                        case 1:

                            captureMode = "frame";
                            command = "$*Send*frame";
                            infoText.setText(R.string.frame);
                            break;

                        // With no valid selection, captureMode and command keep their previous
                        // values and are still sent.
                        default:
                            break;
                    }

                    if (!cloudMode) {

                        ((ImageView) findViewById(R.id.SendSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.SendDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.SendPB)).setVisibility(View.VISIBLE);

                        // connected is unboxed here, so it must be set before the first send.
                        if (!connected) registerSmsReceiver();

                        sendSmsCommand(phoneNumber, command, "sendvideomode", captureMode);

                    } else {

                        // The command is written to one "messages" value per device, replacing any
                        // earlier command there.
                        FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {

                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {

                                // The chosen mode is stored locally only after Firebase confirms
                                // the write.
                                if (firebaseError == null) {
                                    // Data has been saved
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                                    String[] whereArgs = new String[]{phoneNumber};

                                    ContentValues values = new ContentValues();
                                    values.put("sendvideomode", captureMode);

                                    db.update("phototrap", values, "pphone=?", whereArgs);

                                    db.close();

                                    // Failures while updating the status icons are ignored; the
                                    // database row is already updated by then.
                                    try {
                                        ImageView sent = (ImageView) findViewById(R.id.SendSent);
                                        sent.setVisibility(View.VISIBLE);
                                        ImageView deliv = (ImageView) findViewById(R.id.SendDeliv);
                                        deliv.setVisibility(View.INVISIBLE);
                                        ProgressBar pb = (ProgressBar) findViewById(R.id.SendPB);
                                        pb.setVisibility(View.INVISIBLE);
                                    } catch (Exception ex) { }

                                } else {
                                    // Data has NOT been saved
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    // The dialog closes at once, without waiting for the SMS or Firebase result.
                    dialogAc.dismiss();
                }
            });

            cnlButtonMode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogAc.dismiss();
                }
            });

            dialogAc.show();
        }

    }
