package com.ixsavo.guard.huntingcameraconsole;
import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {

    WindowManager.LayoutParams layoutParams;
    TextView infoText, statusView, motionStatusText;
    String phoneNumber, command, deviceKey;
    String mask8, mask16, motionMode, motionEnabled, senseSetting, deviceMode;
    boolean gridEnabled, motionEditing, cloudMode;
    int cameraType;
    Boolean connected, booleanAp;
    Dialog dialogAd;
    GridView motionGrid;
    Dialog dialog;
    FrameLayout motionFrame;
    Switch outdoorSwitch;
    LinearLayout controlLayout;
    ImageView motionImage;
    MainActivity.DatabaseHelper dbHelper;

    public void setSense (View view) {
        dialogAd = new Dialog(this, R.style.DialogWithTitle);
        layoutParams.copyFrom(dialogAd.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogAd.getWindow().setAttributes(layoutParams);
        dialogAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAd.setContentView(R.layout.setmotion);
        outdoorSwitch = (android.widget.Switch) dialogAd.findViewById(R.id.switch5);

        motionImage = (ImageView) dialogAd.findViewById(R.id.imageView8);
        motionFrame = (FrameLayout) dialogAd.findViewById(R.id.FL);
        motionGrid = (GridView) dialogAd.findViewById(R.id.grid);
        booleanAp = false;
        motionEditing = true;

        // For camera type 2 already in outdoor mode, the dialog built above is never shown. The
        // activity's own content is swapped for the outdoor layout, and the grid fields are
        // rebound to its views so loadPhotoGrid draws there.
        if (cameraType == 2 && motionMode.equals("outdoor")) {
            setContentView(R.layout.setmotionoutdoor);
            motionImage = (ImageView) findViewById(R.id.imageView8);
            motionFrame = (FrameLayout) findViewById(R.id.FL);
            motionGrid = (GridView) findViewById(R.id.grid);

            loadPhotoGrid();

            motionEditing = true;
        }
        else
        {
            Button sendButton = (Button) dialogAd.findViewById(R.id.btnSendMode);
            Button cancelButton = (Button) dialogAd.findViewById(R.id.btnModeCancel);
            Button refreshButton = (Button) dialogAd.findViewById(R.id.setmailbutton3);
            if (cloudMode)
            {
                sendButton.setText(R.string.btncloud);
            }
            else
            {
                sendButton.setText(R.string.sendsms);
            }
            final LinearLayout motionControls = (LinearLayout) dialogAd.findViewById(R.id.LL1);
            Switch motionSwitch = (Switch) dialogAd.findViewById(R.id.switch6);

            // motionEnabled, motionMode and deviceMode must be non-null, because every check calls
            // equals on the field.
            if (motionEnabled.equals("on"))
            {
                motionSwitch.setChecked(true);
                motionControls.setVisibility(View.VISIBLE);
            }
            else
            {
                motionSwitch.setChecked(false);
                motionControls.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
            }

            motionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        motionEnabled = "on";
                        motionControls.setVisibility(View.VISIBLE);
                        if (motionMode.equals("outdoor")) {refreshButton.setVisibility(View.VISIBLE); loadPhotoGrid();}
                    }
                    else
                    {
                        motionEnabled = "off";
                        motionControls.setVisibility(View.GONE);
                        booleanAp = false;
                        refreshButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            Switch modeSwitch = (Switch)dialogAd.findViewById(R.id.switch8);
            controlLayout = (LinearLayout) dialogAd.findViewById(R.id.LL4);

            // Only "8" means the coarse scale. Any other deviceMode value is shown as fine and
            // treated as 16 on send.
            if (deviceMode.equals("8")) {
                modeSwitch.setChecked(false);
                TextView text124 = (TextView) dialogAd.findViewById(R.id.textView129);
                text124.setText(R.string.coarse);
            }
            else {
                modeSwitch.setChecked(true);
                TextView text124 = (TextView) dialogAd.findViewById(R.id.textView129);
                text124.setText(R.string.fine);

            }

            modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        deviceMode = "16";
                        TextView text124 = (TextView) dialogAd.findViewById(R.id.textView129);
                        text124.setText(R.string.fine);
                    }
                    else
                    {
                        deviceMode = "8";
                        TextView text124 = (TextView) dialogAd.findViewById(R.id.textView129);
                        text124.setText(R.string.coarse);
                    }
                    // Redraws the grid so it matches the new coarse or fine scale.
                    loadPhotoGrid();
                }
            });

            // The setChecked calls in this method run before their listeners are attached, so the
            // initial state does not fire them or call loadPhotoGrid twice.
            if (motionMode.equals("outdoor")) {
                outdoorSwitch.setChecked(true);
                TextView text127 = (TextView) dialogAd.findViewById(R.id.textView127);
                text127.setText(R.string.outdoor);
                loadPhotoGrid();
                motionFrame.setVisibility(View.VISIBLE);
                if(motionEnabled.equals("on")) refreshButton.setVisibility(View.VISIBLE);
                // booleanAp was set to false at the top of this method, so on opening the dialog
                // this branch always shows controlLayout.
                if (!booleanAp)
                {
                    controlLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    controlLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                outdoorSwitch.setChecked(false);
                TextView text127 = (TextView) dialogAd.findViewById(R.id.textView127);
                text127.setText(R.string.indoor);
                motionFrame.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.GONE);
            }

            final TextView senseText = (TextView) dialogAd.findViewById(R.id.txtsense);
            senseText.setText(String.format(getResources().getString(R.string.sensitivity), senseSetting));
            SeekBar senseBar = (SeekBar) dialogAd.findViewById(R.id.seekBar);
            // The seek bar is 0-based and the sensitivity is 1-based: a stored "5" puts the bar at
            // 4. senseSetting must hold an integer string, or Integer.valueOf throws
            // NumberFormatException.
            senseBar.setProgress(Integer.valueOf(senseSetting) - 1);

            //seekbar click
            senseBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Converts the 0-based bar back to the 1-based sensitivity: progress 2 is
                    // stored as "3".
                    senseSetting = String.valueOf(seekBar.getProgress() + 1);
                    senseText.setText(String.format(getResources().getString(R.string.sensitivity), senseSetting));
                }
            });
            //end seekbar

            outdoorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(outdoorSwitch.isChecked()) {
                        motionMode = "outdoor";
                        if (cameraType == 1)
                        {
                            TextView text127 = (TextView) dialogAd.findViewById(R.id.textView127);
                            text127.setText(R.string.outdoor);
                            loadPhotoGrid();
                            motionEditing = true;
                            motionFrame.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.VISIBLE);
                            if (!booleanAp) {
                                sendButton.setVisibility(View.VISIBLE);
                                controlLayout.setVisibility(View.VISIBLE);
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.clickgrid), Toast.LENGTH_LONG).show();
                            } else {
                                sendButton.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            // For camera types other than 1, going outdoor leaves the dialog. The
                            // activity switches to the outdoor layout and the dialog is dismissed.
                            setContentView(R.layout.setmotionoutdoor);
                            motionImage = (ImageView) findViewById(R.id.imageView8);
                            motionFrame = (FrameLayout) findViewById(R.id.FL);
                            motionGrid = (GridView) findViewById(R.id.grid);

                            loadPhotoGrid();

                            motionEditing = true;
                            dialogAd.dismiss();
                        }
                    }
                    else
                    {
                        motionMode = "indoor";
                        TextView text127 = (TextView) dialogAd.findViewById(R.id.textView127);
                        text127.setText(R.string.indoor);
                        motionFrame.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.GONE);
                        booleanAp = false;
                        sendButton.setVisibility(View.VISIBLE);
                        motionEditing = false;
                    }
                }
            });

            //sendmotion
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The outdoor switch is read again at send time, so motionMode reflects what
                    // is visible even if no listener has run.
                    if(outdoorSwitch.isChecked()) {motionMode = "outdoor";}
                    else {motionMode = "indoor";}
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    String selection = "pphone=?";
                    String[] selectionArgs = { phoneNumber };
                    ContentValues values = new ContentValues();
                    values.put("sense", senseSetting);
                    values.put("motionmode", motionMode);
                    values.put("scale", deviceMode);
                    // Only the mask column of the chosen scale is written. The other scale's
                    // stored mask is left as it was.
                    if (deviceMode.equals("8")) {values.put("mask8", mask8);}
                    else {values.put("mask16", mask16);}

                    db.update(
                            "phototrap",
                            values,
                            selection,
                            selectionArgs);
                    db.close();

                    if (motionEnabled.equals("on"))
                    {
                        if (motionMode.equals("outdoor"))
                        {
                            motionStatusText.setText(getString(R.string.Outdoor) + " : " + senseSetting);
                        }
                        else
                        {
                            motionStatusText.setText(getString(R.string.Indoor) + " : " + senseSetting);
                        }

                        // outdoor commands carry the detection mask of the chosen scale
                        if (motionMode.equals("outdoor"))
                        {
                            if (gridEnabled)
                            {
                                // Example: sensitivity "3", grid enabled and scale "8" give
                                // "$*Motion*3;vc" followed by mask8. With the grid disabled and
                                // scale "16" it is "$*Motion*3;hf" followed by mask16.
                                if (deviceMode.equals("8")) {command = "$*Motion*" + senseSetting + ";vc" + mask8;} else {command = "$*Motion*" + senseSetting + ";vf" + mask16;}
                            }
                            else
                            {
                                if (deviceMode.equals("8")) {command = "$*Motion*" + senseSetting + ";hc" + mask8;} else {command = "$*Motion*" + senseSetting + ";hf" + mask16;}
                            }
                        }
                        else
                        {
                            // Indoor mode sends no mask, for example "$*Motion*3;aoff".
                            command = "$*Motion*" + senseSetting + ";aoff";
                        }
                    }
                    else
                    {
                        command = "$*Motion*off";
                        motionStatusText.setText(getString(R.string.off));
                    }
                    if (!cloudMode) {
                        //send message//
                        ImageView img3 = (ImageView)findViewById(R.id.MotionSent);
                        img3.setVisibility(View.INVISIBLE);
                        ImageView img4 = (ImageView)findViewById(R.id.MotionDeliv);
                        img4.setVisibility(View.INVISIBLE);
                        ProgressBar pb = (ProgressBar) findViewById(R.id.MotionPB);
                        pb.setVisibility(View.VISIBLE);
                        // connected must be non-null here; unboxing a null Boolean throws
                        // NullPointerException.
                        if (!connected) {
                            registerSmsReceiver();
                        }
                        // The motion state travels with the SMS call. On this path it is not
                        // written to the database by this method.
                        sendSmsCommand(phoneNumber, command, "motion", motionEnabled);
                    }
                    else
                    {
                        // In cloud mode the command is written to this device's "messages" node,
                        // replacing any earlier value there. motionEnabled is saved locally only
                        // after that write succeeds.
                        CloudDatabase.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                if (error == null) {
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                                    String selection = "pphone=?";
                                    String[] selectionArgs = { phoneNumber };
                                    ContentValues values = new ContentValues();
                                    values.put("motion", motionEnabled);

                                    db.update(
                                            "phototrap",
                                            values,
                                            selection,
                                            selectionArgs);
                                    db.close();
                                    // The status views are looked up in whatever content the
                                    // activity holds when the callback arrives. Any exception from
                                    // that lookup is swallowed, so a missing view leaves the
                                    // database update in place.
                                    try {
                                        ImageView img3 = (ImageView)findViewById(R.id.MotionSent);
                                        img3.setVisibility(View.VISIBLE);
                                        ImageView img4 = (ImageView)findViewById(R.id.MotionDeliv);
                                        img4.setVisibility(View.INVISIBLE);
                                        ProgressBar pb = (ProgressBar) findViewById(R.id.MotionPB);
                                        pb.setVisibility(View.INVISIBLE);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    // The dialog closes right after the command is handed off, without waiting for
                    // the cloud callback. That callback only touches activity views and the
                    // database.
                    dialogAd.dismiss();
                    motionEditing = false;
                }
            });
            //end sendmotion

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogAd.dismiss();
                    motionEditing = false;
                }
            });

            // The refresh listener is attached after show(); this still happens on the same thread
            // before any click can be handled.
            dialogAd.show();

            //refresh button
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    command = "$*Refresh*photo";
                    //send message//
                    if (!cloudMode) {
                        // Refresh passes null for both extra SMS arguments, unlike the motion
                        // command.
                        sendSmsCommand(phoneNumber, command, null, null);
                    } else {
                        CloudDatabase.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                if (error == null) {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandsent), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    // The status text changes as soon as the request is handed off, whatever the
                    // later cloud result.
                    motionStatusText.setText(getString(R.string.photorequested));
                    dialogAd.dismiss();
                    motionEditing = false;
                }
            });
            //end refresh button
        }
    }

    /**
     * Returns the absolute path of the most recently modified file. files must be non-null with at
     * least one element, or get(0) throws IndexOutOfBoundsException.
     */
    String getNewestFilePath(File[] files) {
        List<File> filesL = new ArrayList<File>(Arrays.asList(files));
        long date = filesL.get(0).lastModified();
        int ind = 0;
        for(int i = 0; i < files.length; i++){
            // The strict comparison keeps the first of equal timestamps: times [100, 300, 300]
            // return index 1.
            if(filesL.get(i).lastModified() > date){
                date = filesL.get(i).lastModified();
                ind = i;
            }
        }
        return filesL.get(ind).getAbsolutePath();
    }
}
