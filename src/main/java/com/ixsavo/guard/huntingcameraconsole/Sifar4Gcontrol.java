package com.ixsavo.guard.huntingcameraconsole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Control screen for one camera, identified by the "phone" and "tname" extras. It loads the
 * camera's settings from the "sifar4g" table, shows the status of the last command found in the
 * SMS thread with that number, and sends commands through SMSsender.
 */
public class Sifar4Gcontrol extends Activity {

    NumberPicker hourPicker;
    NumberPicker minutePicker;
    TextView timeText;
    Dialog timeDialog;
    NumberPicker valuePicker;
    Dialog valueDialog;
    NumberPicker delayHourPicker;
    NumberPicker delayMinutePicker;
    NumberPicker delaySecondPicker;
    Switch delaySwitch;
    Dialog delayDialog;
    TextView modeText;
    Dialog modeDialog;
    TextView sizeText;
    Dialog sizeDialog;
    NumberPicker lapseHourPicker;
    NumberPicker lapseMinutePicker;
    NumberPicker lapseSecondPicker;
    Switch lapseSwitch;
    Dialog lapseDialog;
    NumberPicker timerOnHourPicker;
    NumberPicker timerOnMinutePicker;
    NumberPicker timerOffHourPicker;
    NumberPicker timerOffMinutePicker;
    Switch timerSwitch;
    Dialog timerDialog;
    SQLiteDatabase database;
    String timer;
    String timerOnHour;
    String timerOnMinute;
    String timerOffHour;
    String timerOffMinute;
    String timer2Enabled;
    String timer2OnHour;
    String timer2OnMinute;
    String timer2OffHour;
    String timer2OffMinute;
    String smsControl;
    String phone1;
    String phone2;
    String email1;
    String email2;
    String cycle;
    String nightMode;
    String ftp;
    String mms;
    String smtp;
    String report;
    String reportHour;
    String reportMinute;
    String lapseOption;
    Dialog phonesDialog;
    Dialog emailsDialog;
    Dialog nightModeDialog;
    Dialog camSwitchDialog;
    TextView camSwitchValue;
    WindowManager.LayoutParams layoutParams;
    String mode;
    String photoState;
    String sendVideo;
    String photoSize;
    String videoSize;
    String fotoNumber;
    String videoLength;
    String camSwitch;
    String delay;
    String delayHours;
    String delayMinutes;
    String delaySeconds;
    String serial;
    String sense;
    String lapse;
    String lapseHours;
    String lapseMinutes;
    String lapseSeconds;
    String mmsLimit;
    ContentValues contentValues;
    private String email1Copy;
    private String email2Copy;
    private Dialog flashDialog;
    private String sendSize;
    private String flashPower;
    private String flashPowerCode;
    private String sendPictures;
    String controlOption;
    String sendOption;
    String smsCommand;
    String settingsText;
    private boolean settingsChanged;
    private String phone3;
    private String phone4;
    private String email3;
    private String email4;
    MainActivity.DatabaseHelper dbHelper;
    String phone;
    String sessionKey;
    String cameraName;
    String command;
    TextView modeValue;
    TextView delayValue;
    TextView lapseValue;
    TextView timerValue;
    TextView timer2Value;
    TextView reportValue;
    BroadcastReceiver receiver;
    Dialog sendDialog;
    RadioGroup sendGroup;
    TextView sendValue;
    Dialog photoSizeDialog;
    Dialog videoSizeDialog;
    Dialog videoLengthDialog;
    NumberPicker fotoNumberPicker;
    Dialog fotoNumberDialog;
    Dialog senseDialog;
    NumberPicker mmsLimitPicker;
    Switch mmsLimitSwitch;
    Dialog mmsLimitDialog;
    int retryLimit = 5;
    String camSwitchFlag = "1";
    String modeCode = "0";
    String controlOption1 = "1";
    String controlOption2 = "2";
    String valueTen = "10";
    String valueOneAlt = "1";
    String controlOption3 = "0";
    String controlOption4 = "OFF";
    String controlOption5 = "OFF";
    String controlOption6 = "OFF";
    String controlOption7 = "OFF";
    String reportTime = "OFF";
    String controlParam = "0";
    String mmsFlag = "OFF";
    String sendOption3 = "OFF";
    String ftpFlag = "OFF";
    String controlOption8 = "1";
    String markO = "O";
    String sendOption5 = "1";

    /**
     * The order matters. SMS access is checked first and ends the activity on failure. The stored
     * settings are read next, and the dialogs and status receiver are built only when they exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sifar4g_control);

        ((ImageView) findViewById(R.id.imageView3)).setImageResource(R.drawable.willfine4gshortcut);

        Intent intent = getIntent();

        phone = intent.getStringExtra("phone");
        // Drops the first character of the phone extra and prefixes "a", so "+15550100" becomes
        // "a15550100". A missing "phone" extra throws here, and so does an empty one.
        sessionKey = "a" + phone.substring(1);

        cameraName = intent.getStringExtra("tname");

        ((TextView) findViewById(R.id.textView6)).setText(cameraName + "\n" + phone);

        try {
            ContentResolver cr;
            cr = getContentResolver();
            Cursor c;
            Uri uri = Uri.parse("content://sms/");
            c = cr.query(uri, new String[]{"address", "date", "body", "status"}, "address=?",
                    new String[]{phone}, null);

            if (c.moveToFirst()) {
                do {
                    String aCommand = c.getString(c.getColumnIndex("body"));
                    // Only bodies that start with "$01*" and are longer than 10 characters count
                    // as a sent command. Anything else in the thread is skipped.
                    if (aCommand != null && aCommand.length() > 10 && aCommand.startsWith("$01*")) {
                        ((FrameLayout) findViewById(R.id.status)).setVisibility(View.VISIBLE);
                        // A status of "0" is shown as delivered. Any other value is shown only as
                        // sent.
                        if (c.getString(c.getColumnIndex("status")).equals("0")) {
                            ((ImageView) findViewById(R.id.statusDeliv)).setVisibility(View.VISIBLE);
                        } else {
                            ((ImageView) findViewById(R.id.statusSent)).setVisibility(View.VISIBLE);
                        }
                        // Only the first matching message in the cursor's order sets the icons.
                        // Later matches are ignored.
                        break;
                    }
                } while (c.moveToNext());
            }

            c.close();
        } catch (Exception e) {
            e.printStackTrace();
            Intent i = new Intent(Sifar4Gcontrol.this, PermissionDialog.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("permission", "readsms");
            startActivity(i);
            finish();
            return;
        }

        contentValues = new ContentValues();
        dbHelper = new MainActivity.DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        String[] selectionArg = {phone};
        // Settings are keyed by the phone number. Only the first matching row is read.
        Cursor cursor = database.query("sifar4g", null, "pphone=?", selectionArg, null, null, null);

        if (cursor.moveToFirst()) {
            mode = cursor.getString(cursor.getColumnIndex("mode"));
            photoState = cursor.getString(cursor.getColumnIndex("sendphoto"));
            sendVideo = cursor.getString(cursor.getColumnIndex("sendvideo"));
            photoSize = cursor.getString(cursor.getColumnIndex("fotosize"));
            videoSize = cursor.getString(cursor.getColumnIndex("videosize"));
            fotoNumber = cursor.getString(cursor.getColumnIndex("fotonumber"));
            sendPictures = cursor.getString(cursor.getColumnIndex("sendpictures"));
            videoLength = cursor.getString(cursor.getColumnIndex("videolength"));
            delay = cursor.getString(cursor.getColumnIndex("delay"));
            delayHours = cursor.getString(cursor.getColumnIndex("delayH"));
            delayMinutes = cursor.getString(cursor.getColumnIndex("delayMin"));
            delaySeconds = cursor.getString(cursor.getColumnIndex("delaySec"));
            serial = cursor.getString(cursor.getColumnIndex("serial"));
            sense = cursor.getString(cursor.getColumnIndex("sense"));
            lapse = cursor.getString(cursor.getColumnIndex("lapse"));
            lapseHours = cursor.getString(cursor.getColumnIndex("lapseHH"));
            lapseMinutes = cursor.getString(cursor.getColumnIndex("lapseMM"));
            lapseSeconds = cursor.getString(cursor.getColumnIndex("lapseSS"));
            mmsLimit = cursor.getString(cursor.getColumnIndex("MMSlimit"));
            timer = cursor.getString(cursor.getColumnIndex("timer"));
            timerOnHour = cursor.getString(cursor.getColumnIndex("timeronHH"));
            timerOnMinute = cursor.getString(cursor.getColumnIndex("timeronMin"));
            timerOffHour = cursor.getString(cursor.getColumnIndex("timeroffHH"));
            timerOffMinute = cursor.getString(cursor.getColumnIndex("timeroffMin"));
            timer2Enabled = cursor.getString(cursor.getColumnIndex("timer2"));
            timer2OnHour = cursor.getString(cursor.getColumnIndex("timer2onHH"));
            timer2OnMinute = cursor.getString(cursor.getColumnIndex("timer2onMin"));
            timer2OffHour = cursor.getString(cursor.getColumnIndex("timer2offHH"));
            timer2OffMinute = cursor.getString(cursor.getColumnIndex("timer2offMin"));
            smsControl = cursor.getString(cursor.getColumnIndex("SMScontrol"));
            sendSize = cursor.getString(cursor.getColumnIndex("sendsize"));
            phone1 = cursor.getString(cursor.getColumnIndex("phone1"));
            phone2 = cursor.getString(cursor.getColumnIndex("phone2"));
            phone3 = cursor.getString(cursor.getColumnIndex("phone3"));
            phone4 = cursor.getString(cursor.getColumnIndex("phone4"));
            email1 = cursor.getString(cursor.getColumnIndex("email1"));
            email2 = cursor.getString(cursor.getColumnIndex("email2"));
            email3 = cursor.getString(cursor.getColumnIndex("email3"));
            email4 = cursor.getString(cursor.getColumnIndex("email4"));
            cycle = cursor.getString(cursor.getColumnIndex("cycle"));
            nightMode = cursor.getString(cursor.getColumnIndex("nightmode"));
            flashPower = cursor.getString(cursor.getColumnIndex("flashpower"));
            mms = cursor.getString(cursor.getColumnIndex("mms_"));
            smtp = cursor.getString(cursor.getColumnIndex("smtp_"));
            ftp = cursor.getString(cursor.getColumnIndex("ftp_"));
            camSwitch = cursor.getString(cursor.getColumnIndex("camswitch"));
            report = cursor.getString(cursor.getColumnIndex("report"));
            reportHour = cursor.getString(cursor.getColumnIndex("reportHH"));
            reportMinute = cursor.getString(cursor.getColumnIndex("reportMM"));

            cursor.close();
            // The database is closed once the fields are loaded. Anything that writes settings
            // later has to open it again.
            database.close();

            // Runs after every field above is set, so the dialogs can start from the stored
            // values.
            setupDialogs();

            // Updates the status icons from the sending service's broadcasts.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    switch (intent.getAction()) {
                        case "sms_sent":
                            ((ProgressBar) findViewById(R.id.statusPB)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.statusSent)).setVisibility(View.VISIBLE);
                            break;
                        case "sms_notsent":
                            ((ProgressBar) findViewById(R.id.statusPB)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.statusNotSent2)).setVisibility(View.VISIBLE);
                            break;
                        // Delivery replaces the sent icon instead of adding to it, so only one of
                        // the two is shown.
                        case "sms_delivered":
                            ((ImageView) findViewById(R.id.statusSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.statusDeliv)).setVisibility(View.VISIBLE);
                            break;
                    }
                }
            };
            IntentFilter filter = new IntentFilter("sms_sent");
            filter.addAction("sms_notsent");
            filter.addAction("sms_delivered");
            // The receiver is registered only when a settings row exists. On the error path
            // nothing is registered.
            LocalBroadcastManager.getInstance(Sifar4Gcontrol.this)
                    .registerReceiver(receiver, filter);
        } else {
            cursor.close();
            database.close();
            // With no settings row for this phone, the activity shows DbErrorDialog and closes.
            Intent i = new Intent(Sifar4Gcontrol.this, DbErrorDialog.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Shows when the last command to this number was sent and whether it was delivered. It uses
     * the same "$01*" and length rule as onCreate, and the first match wins.
     */
    public void smsinfo(View v) {
        String requestMarker = getResources().getResourceEntryName(v.getId()).substring(1) + "*";
        ContentResolver cr;
        cr = getContentResolver();
        Cursor c;
        Uri uri = Uri.parse("content://sms/");
        c = cr.query(uri, new String[]{"address", "date", "body", "status"}, "address=?",
                new String[]{phone}, null);
        if (c.moveToFirst()) {
            do {
                String aCommand = c.getString(c.getColumnIndex("body"));
                if (aCommand != null && aCommand.startsWith("$01*") && aCommand.length() > 10) {
                    AlertDialog myAlert = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                            .setTitle(getResources().getString(R.string.comstatus))
                            .setMessage(getResources().getString(R.string.comsent) + " " +
                                    (Locale.getDefault().getLanguage().equals("ru")
                                            ? new SimpleDateFormat("HH:mm   dd-MM-yyyy")
                                            : DateFormat.getDateTimeInstance())
                                            .format(new Date(Long.valueOf(c.getString(c.getColumnIndex("date"))))) +
                                    "\n" + getString(R.string.comrec) + " " +
                                    (c.getString(c.getColumnIndex("status")).equals("0") ?
                                            getString(R.string.yes) : getString(R.string.no)))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    ((TextView) myAlert.findViewById(android.R.id.message)).setTextSize(16);
                    ((TextView) myAlert.findViewById(android.R.id.message)).setLineSpacing(10, 1);
                    // Stops at the first matching command, so at most one dialog opens per tap.
                    break;
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Resets the status area to the in-progress state before the service starts. Only the progress
     * bar is visible, and the receiver in onCreate switches to the sent, not-sent or delivered
     * icon when the matching broadcast arrives.
     */
    protected void sendSms(String number, String text) {
        ((FrameLayout) findViewById(R.id.status)).setVisibility(View.VISIBLE);
        ((ProgressBar) findViewById(R.id.statusPB)).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.statusSent)).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.statusNotSent2)).setVisibility(View.INVISIBLE);
        ((ImageView) findViewById(R.id.statusDeliv)).setVisibility(View.INVISIBLE);
        Intent intent = new Intent(this, SMSsender.class);
        intent.putExtra("number", number);
        intent.putExtra("text", text);
        // Sending happens in SMSsender. This method only passes the number and text as extras and
        // does not wait for the result.
        startService(intent);
    }
}
