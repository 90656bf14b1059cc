package com.ixsavo.guard.huntingcameraconsole;
import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cloud.CloudDatabase;

/**
 * Screen that shows, for each camera command, whether its SMS was sent or delivered. It reads this
 * from device replies, the SMS store and local send and delivery broadcasts. Icon ids follow the
 * pattern prefix + "Sent", "Deliv" or "PB".
 */
public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {
    String deviceKey;
    Boolean connected;
    TextView textView;

    public void updateStatusFromText(String body) {
        try
        {
            // Only the first keyword found in the body updates an icon pair, so order matters
            // wherever one keyword contains another: "Sendpreview" and "Sendpicture" must stay
            // above "Send", or those replies would light the Send icons instead. Each branch hides
            // the "Sent" icon and shows the "Deliv" icon.
            if (body.contains("Mode*photo")) {
                ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Mode*video")) {
                ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Camera*stop")) {
                ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Picture")) {
                ((ImageView) findViewById(R.id.PictureSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.PictureDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Delay")) {
                ((ImageView) findViewById(R.id.DelaySent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.DelayDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Photoflash")) {
                ((ImageView) findViewById(R.id.PhotoflashSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.PhotoflashDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Sendpreview")) {
                ((ImageView) findViewById(R.id.SendpreviewSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SendpreviewDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Sendpicture")) {
                ((ImageView) findViewById(R.id.SendpictureSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SendpictureDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Video*")) {
                ((ImageView) findViewById(R.id.VideoSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.VideoDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Videoflash") ) {
                ((ImageView) findViewById(R.id.VideoflashSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.VideoflashDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Record")) {
                ((ImageView) findViewById(R.id.RecordSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.RecordDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Length")) {
                ((ImageView) findViewById(R.id.LengthSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.LengthDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Send")) {
                ((ImageView) findViewById(R.id.SendSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SendDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Motion")) {
                ((ImageView) findViewById(R.id.MotionSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.MotionDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("External")) {
                ((ImageView) findViewById(R.id.SensorSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SensorDeliv)).setVisibility(View.VISIBLE);
            } else if(body.contains("Sound")) {
                ((ImageView) findViewById(R.id.AlertsoundSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.AlertsoundDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Interval")) {
                ((ImageView) findViewById(R.id.IntervalSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.IntervalDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Lapse")) {
                ((ImageView) findViewById(R.id.LapseSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.LapseDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Smsphone")) {
                ((ImageView) findViewById(R.id.SmsphoneSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SmsphoneDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Mmsphone")) {
                ((ImageView) findViewById(R.id.MmsphoneSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.MmsphoneDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Email")) {
                ((ImageView) findViewById(R.id.EmailSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.EmailDeliv)).setVisibility(View.VISIBLE);
            }else  if (body.contains("Remotecloud*")) {
                ((ImageView) findViewById(R.id.CloudSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.CloudDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Ctrlphone")) {
                ((ImageView) findViewById(R.id.CtrlphoneSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.CtrlphoneDeliv)).setVisibility(View.VISIBLE);
            }  else if (body.contains("ConfSms") ) {
                ((ImageView) findViewById(R.id.ConfSmsSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.ConfSmsDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Radio") ) {
                ((ImageView) findViewById(R.id.RadioSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.RadioDeliv)).setVisibility(View.VISIBLE);
            }

            // This runs whether or not any keyword matched, so every reply handled here resets the
            // device's "messages" node to "noop". An exception thrown above skips this write.
            CloudDatabase.reference(deviceKey).child("messages").setValue("noop");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    String phoneNumber;
    /**
     * statusChecks holds body keywords. Each one found in a message to or from phoneNumber shows
     * that command's Sent or Deliv icon.
     */
    public void scanSmsStatus(String[] statusChecks) {
        // Below Android M the support-library check is used, and from M on the platform check is
        // used. Either way, without READ_SMS nothing is scanned and no icon changes.
        boolean readSmsPermited = Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
        if (readSmsPermited) {
            try {
                // Only messages whose address equals phoneNumber are read. If phoneNumber is null
                // here, the selection argument is null.
                Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"),
                        new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phoneNumber}, null);
                // If no message matches, no keyword is checked and every icon keeps its current
                // state.
                if (cursor.moveToFirst()) {
                    for (String checkFor : statusChecks) {
                        // The cursor is rewound for every keyword, so each keyword scans all
                        // stored messages from the first row.
                        cursor.moveToFirst();
                        while (true) {
                            if (cursor.getString(cursor.getColumnIndex("body")) != null)
                                if (cursor.getString(cursor.getColumnIndex("body")).contains(checkFor)) {
                                    // Some keywords differ from their view id prefix, so they are
                                    // renamed before building the "Deliv" or "Sent" id. Keywords
                                    // with no rename are used as they stand.
                                    if (checkFor.equals("External"))
                                        checkFor = "Sensor";
                                    else if (checkFor.equals("Sound"))
                                        checkFor = "Alertsound";
                                    else if (checkFor.equals("Mode*photo"))
                                        checkFor = "ModePhoto";
                                    else if (checkFor.equals("Mode*video"))
                                        checkFor = "ModeVideo";
                                    else if (checkFor.equals("Camera"))
                                        checkFor = "ModeStop";
                                    else if (checkFor.equals("Remotecloud"))
                                        checkFor = "Cloud";

                                    // A status of "0" shows the Deliv icon. Any other value shows
                                    // the Sent icon.
                                    if (cursor.getString(cursor.getColumnIndex("status")).equals("0"))    // status 0: delivered
                                        ((ImageView) findViewById(getResources().getIdentifier(checkFor + "Deliv", "id", getPackageName()))).setVisibility(View.VISIBLE);
                                    else
                                        ((ImageView) findViewById(getResources().getIdentifier(checkFor + "Sent", "id", getPackageName()))).setVisibility(View.VISIBLE);

                                    // Only the first matching message in the provider's default
                                    // order sets the icon for a keyword.
                                    break;
                                }
                            if (!cursor.moveToNext())
                                break;
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception in the query or in the loop, not only a missing permission, opens
                // PermissionDialog with "readsms" and closes this activity.
                startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("permission", "readsms"));
                finish();
            }
        }
    }

    BroadcastReceiver localReceiver;
    /**
     * Must run before any SMS is sent, or that SMS's sent and delivered reports are missed.
     */
    public void registerSmsReceiver() {
        // Handling the sms sent status report
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The first letter is upper-cased so the param can be matched against view
                    // names, for example "videolength" becomes "Videolength", which the switch
                    // maps to "Length", giving the ids LengthPB, LengthSent and LengthDeliv. A
                    // null param throws here and is swallowed by the empty catch, so nothing
                    // changes on screen.
                    String smsButton=intent.getStringExtra("param").substring(0, 1).toUpperCase()+intent.getStringExtra("param").substring(1);
                    if (smsButton != null) {
                        // Params with no case here pass through unchanged as the view prefix, such
                        // as "delay" becoming "Delay".
                        switch (smsButton) {
                            case "Modephoto":
                                smsButton = "ModePhoto";
                                break;
                            case "Modevideo":
                                smsButton = "ModeVideo";
                                break;
                            case "Modestop":
                                smsButton = "ModeStop";
                                break;
                            case "Photores":
                                smsButton = "Picture";
                                break;
                            case "Videomode":
                                smsButton = "Record";
                                break;
                            case "Videolength":
                                smsButton = "Length";
                                break;
                            case "Videores":
                                smsButton = "Video";
                                break;
                            case "Sendvideomode":
                                smsButton = "Send";
                                break;
                            case "Remotesms":
                                smsButton = "Ctrlphone";
                                break;
                            case "Sendsms":
                                smsButton = "Smsphone";
                                break;
                            case "Sendmms":
                                smsButton = "Mmsphone";
                                break;
                            case "Sendemail":
                                smsButton = "Email";
                                break;
                            case "Confsms":
                                smsButton = "ConfSms";
                                break;
                            case "Hiddenflash":
                                smsButton = "HiddenFlash";
                                break;
                            case "External":
                                smsButton = "Sensor";
                                break;
                            case "Remotecloud":
                                smsButton = "Cloud";
                                break;
                        }

                        // The action is one of the three added to the filter below. "sms_sent"
                        // swaps the progress bar for the Sent icon, "sms_delivered" swaps Sent for
                        // Deliv, and "sms_notsent" only hides the progress bar and shows no icon.
                        switch (intent.getAction()) {
                            case "sms_sent":
                                ((ProgressBar) findViewById(context.getResources().getIdentifier(smsButton + "PB", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                                ((ImageView) findViewById(context.getResources().getIdentifier(smsButton + "Sent", "id", context.getPackageName()))).setVisibility(View.VISIBLE);
                                break;
                            case "sms_delivered":
                                ((ImageView) findViewById(context.getResources().getIdentifier(smsButton + "Sent", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                                ((ImageView) findViewById(context.getResources().getIdentifier(smsButton + "Deliv", "id", context.getPackageName()))).setVisibility(View.VISIBLE);
                                break;
                            case "sms_notsent":
                                ((ProgressBar) findViewById(context.getResources().getIdentifier(smsButton + "PB", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        // Register the receiver
        IntentFilter intentFilter = new IntentFilter("sms_sent");
        intentFilter.addAction("sms_notsent");
        intentFilter.addAction("sms_delivered");
        // The receiver is registered with LocalBroadcastManager, so it only hears broadcasts sent
        // inside this app.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);
        // connected is set only after the receiver has been registered.
        connected=true;
    }
}
