/*
 * Screen that shows and changes the settings of one SMS-controlled camera, picked by the "phone"
 * extra. onCreate loads the camera's row from the spromise table, fills the summary texts and
 * builds one reusable dialog per setting. It also marks each setting's Sent or Delivered icon from
 * the phone's SMS history with that number. Most setting handlers open their dialog and, on
 * confirm, update the matching field and summary text, build a command string such as "*202#1#",
 * show a progress bar and start SMSsender with the setting's name and new value. A local receiver,
 * registered on the first command, swaps the progress bar for Sent or Delivered icons as
 * broadcasts name that setting. The options menu opens the camera for editing elsewhere, or
 * deletes its table, its stored row and its observer entry.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class SpromiseControl extends Activity {

    /**
     * Current values of the camera's settings as stored strings. Each setter compares them with
     * fixed literals (for example "Camera"/"Video" or "High"/"Normal"/"Low"/"Off") to preselect
     * its dialog, and overwrites them when a command is sent. command holds the last SMS text
     * built, phone the camera's number, and tableName the per-camera table dropped on delete.
     */
    String mode, sense, sendMode, mmsLimit, smsControl, phone1, email1, gprsSize, sendVia, sendTo, nightFlash, command, phone, cameraName, tableName;
    /**
     * Built once in onCreate and shown again on every click. Their buttons get new listeners each
     * time a dialog opens, and setOnClickListener replaces the earlier listener, so handlers do
     * not pile up.
     */
    Dialog modeDialog, senseDialog, sendModeDialog, mmsLimitDialog, gprsSizeDialog, sendViaDialog, sendToDialog,
            smsControlDialog, nightFlashDialog, setPhoneDialog, setMailDialog;
    /**
     * Summary views on the main layout, except dateText and clockText, which live inside
     * dateTimeDialog and are bound when setdatetime runs.
     */
    TextView modeText, senseText, sendModeText, mmsLimitText, sendViaText, sendToText,
            gprsSizeText, phone1Text, emailText, nightFlashText, timeText, clockText, dateText, weekdaysText;
    RadioGroup modeGroup, senseGroup, sendModeGroup, sendViaGroup, sendToGroup, gprsSizeGroup, nightFlashGroup;
    /**
     * Used only by the cancel path of setsmsoff. put replaces the single SMScontrol key each time,
     * so the update never carries other columns.
     */
    ContentValues updateValues;
    PhotogalleryView.DatabaseHelper dbHelper;
    /**
     * Opened in onCreate and closed right after the row is read; only the SMS-control cancel path
     * reopens it for a write.
     */
    SQLiteDatabase database;
    NumberPicker mmsLimitPicker;
    /**
     * tickHandler drives the clock on the main screen for the whole life of the activity.
     * clockHandler drives the clock inside the date/time dialog and is replaced each time that
     * dialog opens. onDestroy clears both.
     */
    Handler clockHandler, tickHandler;
    Dialog dateTimeDialog, dateDialog;
    NumberPicker yearPicker, monthPicker, dayPicker;
    /**
     * Date that goes into the time command. setdatetime seeds it from today on each opening, and
     * setdate overwrites it from its pickers.
     */
    int pickedYear, pickedMonth, pickedDay;
    Dialog timeDialog, formatDialog, weekdaysDialog;
    /**
     * weekMask is the seven-bit day set read from the int week column. pickedHour and pickedMinute
     * are parsed from the dialog clock text just before the time command is built.
     */
    int weekMask, pickedHour, pickedMinute;
    NumberPicker hourPicker, minutePicker;
    EditText phone1Edit, emailEdit;
    BroadcastReceiver smsReceiver;
    /**
     * Guards registerReceiver so that the receiver is registered at most once per activity
     * instance.
     */
    boolean receiverRegistered;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spromise_control);

        // The caller must pass a non-empty "phone" extra. substring(1) drops its first character
        // to form the table name, so "+100" gives "a100".
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        tableName = "a" + phone.substring(1);
        cameraName = intent.getStringExtra("tname");

        updateValues = new ContentValues();


        // These are the command prefixes whose last status is shown at start-up. paramValues maps
        // each prefix to the setting name that, with a "Sent" or "Deliv" suffix, is a view id in
        // this layout. Both phone prefixes map to phone1 and both email prefixes to email1, so
        // adding and deleting share one pair of icons.
        String[] commandPrefixes = {"*100#", "*101#", "*110#", "*111#", "*120#", "*130#", "*200#",
                "*140#", "*202#", "*204#", "*205#", "*206#", "*170#", "*180#", "*190#", "*602#"};
        ContentValues paramValues = new ContentValues();
        paramValues.put("*100#", "phone1");
        paramValues.put("*101#", "phone1");
        paramValues.put("*110#", "email1");
        paramValues.put("*111#", "email1");
        paramValues.put("*120#", "sendvia");
        paramValues.put("*130#", "sendto");
        paramValues.put("*200#", "mode");
        paramValues.put("*140#", "sendmode");
        paramValues.put("*202#", "sense");
        paramValues.put("*204#", "format");
        paramValues.put("*205#", "time");
        paramValues.put("*206#", "week");
        paramValues.put("*170#", "SMScontrol");
        paramValues.put("*180#", "MMSlimit");
        paramValues.put("*190#", "gprssize");
        paramValues.put("*602#", "nightflash");

        // Any exception while reading the SMS provider, such as a refused read permission, sends
        // the user to PermissionDialog with "readsms" and ends this screen before the database is
        // touched.
        try {
            Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phone}, null);
            // An empty history skips the scan. Otherwise each prefix rewinds the cursor and scans
            // rows until the first one, in the cursor's order, whose body contains that prefix.
            if (cursor.moveToFirst()) {
                for (String commandPrefix : commandPrefixes) {
                    cursor.moveToFirst();
                    do {
                        // Matching is by substring, so a body "*202#1#" matches prefix "*202#". A
                        // null body is skipped before contains is called.
                        if (cursor.getString(cursor.getColumnIndex("body")) != null && cursor.getString(cursor.getColumnIndex("body")).contains(commandPrefix)) {
                            // Status "0" shows the Delivered icon for that setting; any other
                            // status shows the Sent icon. The id comes from getIdentifier, so for
                            // "sense" the ids senseDeliv and senseSent must exist. An unknown name
                            // returns 0, and findViewById(0) yields null.
                            if (cursor.getString(cursor.getColumnIndex("status")).equals("0")) {
                                ((ImageView) findViewById(getResources().getIdentifier(paramValues.getAsString(commandPrefix) + "Deliv", "id", getPackageName()))).setVisibility(View.VISIBLE);
                            } else{
                                ((ImageView) findViewById(getResources().getIdentifier(paramValues.getAsString(commandPrefix) + "Sent", "id", getPackageName()))).setVisibility(View.VISIBLE);}
                            // Leaves only the do-while over rows; the for loop goes on with the
                            // next prefix from the first row again.
                            break;
                        }
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "readsms"));
            finish();
            return;
        }

        // The receiver is not registered here; the first setter that sends a command registers it.
        receiverRegistered=false;

        dbHelper = new PhotogalleryView.DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        String whereClause = "pphone=?";
        String[] whereArgs = new String[]{phone};

        // One row per camera, keyed by its phone number in pphone. When no row is found, control
        // goes to the else branch at the end of onCreate.
        Cursor cursor = database.query("spromise", null, whereClause, whereArgs, null, null, null);
        if (cursor.moveToFirst()) {
            mode = cursor.getString(cursor.getColumnIndex("mode"));
            sense = cursor.getString(cursor.getColumnIndex("sense"));
            sendMode = cursor.getString(cursor.getColumnIndex("sendmode"));
            mmsLimit = cursor.getString(cursor.getColumnIndex("MMSlimit"));
            smsControl = cursor.getString(cursor.getColumnIndex("SMScontrol"));
            phone1 = cursor.getString(cursor.getColumnIndex("phone1"));
            email1 = cursor.getString(cursor.getColumnIndex("email1"));
            gprsSize = cursor.getString(cursor.getColumnIndex("gprssize"));
            sendVia = cursor.getString(cursor.getColumnIndex("sendvia"));
            sendTo = cursor.getString(cursor.getColumnIndex("sendto"));
            nightFlash = cursor.getString(cursor.getColumnIndex("nightflash"));
            // week is read as an int, unlike the other settings, which are strings. A stored
            // string such as "0" for MMSlimit must still parse as an integer later.
            weekMask = cursor.getInt(cursor.getColumnIndex("week"));
            // The values are now in fields, so the database can be closed. Later writes reopen it
            // through dbHelper.
            cursor.close();
            database.close();

            ((TextView) findViewById(R.id.textView13)).setText((cameraName + "\n") + phone);

            // Every dialog below follows the same steps: set its layout and title, copy its window
            // attributes into the shared lp, force WRAP_CONTENT width and height, and apply them
            // back. Reusing one lp works because copyFrom refreshes it from each dialog before it
            // is changed.
            modeDialog = new Dialog(this, R.style.DialogWithTitle);
            modeDialog.setContentView(R.layout.setcameramode);
            WindowManager.LayoutParams lp;
            lp = new WindowManager.LayoutParams();
            lp.copyFrom(modeDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            modeDialog.getWindow().setAttributes(lp);
            modeDialog.setTitle(R.string.mode);
            modeText = (TextView) findViewById(R.id.txtmode);
            // Several dialog layouts use the same id "radiogroup", so each group is looked up on
            // its own dialog and never on the activity.
            modeGroup = (RadioGroup) modeDialog.findViewById(R.id.radiogroup);
            // Maps the stored value to its summary label. A value outside the listed cases leaves
            // the layout's default text, and the same holds for the switches that follow.
            switch (mode) {
                case ("Camera"):
                    modeText.setText(R.string.cameramode);
                    break;
                case ("Video"):
                    modeText.setText(R.string.videomode);
                    break;
            }

            senseDialog = new Dialog(this, R.style.DialogWithTitle);
            senseDialog.setContentView(R.layout.setsense);
            lp.copyFrom(senseDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            senseDialog.getWindow().setAttributes(lp);
            senseDialog.setTitle(R.string.sense);
            senseText = (TextView) findViewById(R.id.txtsense);
            senseGroup = (RadioGroup) senseDialog.findViewById(R.id.radiogroup);
            switch (sense) {
                case ("High"):
                    senseText.setText(R.string.high);
                    break;
                case ("Normal"):
                    senseText.setText(R.string.normal);
                    break;
                case ("Low"):
                    senseText.setText(R.string.low);
                    break;
                case ("Off"):
                    senseText.setText(R.string.off);
                    break;

            }

            sendModeDialog = new Dialog(this, R.style.DialogWithTitle);
            sendModeDialog.setContentView(R.layout.setsendmode);
            lp.copyFrom(sendModeDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            sendModeDialog.getWindow().setAttributes(lp);
            sendModeDialog.setTitle(R.string.sendmode);
            sendModeText = (TextView) findViewById(R.id.txtsendmode);
            sendModeGroup = (RadioGroup) sendModeDialog.findViewById(R.id.radiogroup);
            switch (sendMode) {
                case ("instant"):
                    sendModeText.setText(R.string.instant);
                    break;
                case ("daily"):
                    sendModeText.setText(R.string.daily);
                    break;
                case ("Off"):
                    sendModeText.setText(R.string.off);
                    break;
            }

            sendViaDialog = new Dialog(this, R.style.DialogWithTitle);
            sendViaDialog.setContentView(R.layout.setsendvia);
            lp.copyFrom(sendViaDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            sendViaDialog.getWindow().setAttributes(lp);
            sendViaDialog.setTitle(R.string.sendvia);
            sendViaText = (TextView) findViewById(R.id.txtMMStype);
            sendViaGroup = (RadioGroup) sendViaDialog.findViewById(R.id.radiogroup);
            switch (sendVia) {
                case ("mms"):
                    // Transport labels are literal strings here, not string resources, unlike most
                    // other labels.
                    sendViaText.setText("MMS");
                    break;
                case ("internet"):
                    sendViaText.setText("Internet");
                    break;
            }

            sendToDialog = new Dialog(this, R.style.DialogWithTitle);
            sendToDialog.setContentView(R.layout.setsendto);
            lp.copyFrom(sendToDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            sendToDialog.getWindow().setAttributes(lp);
            sendToDialog.setTitle(R.string.sendto);
            sendToText = (TextView) findViewById(R.id.textView39);
            sendToGroup = (RadioGroup) sendToDialog.findViewById(R.id.radiogroup);
            switch (sendTo) {
                case ("phone"):
                    sendToText.setText(R.string.phone1);
                    break;
                case ("email"):
                    sendToText.setText("Email");
                    break;
                case ("both"):
                    sendToText.setText(R.string.both);
                    break;
            }

            mmsLimitDialog = new Dialog(this, R.style.DialogWithTitle);
            mmsLimitDialog.setContentView(R.layout.setlimitmms);
            lp.copyFrom(mmsLimitDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mmsLimitDialog.getWindow().setAttributes(lp);
            mmsLimitDialog.setTitle(R.string.mmslimit);
            mmsLimitText = (TextView) findViewById(R.id.tv38);
            // A limit of zero is stored as "0" and shown as no limit. mmsLimit must parse as an
            // integer for the picker below.
            if (mmsLimit.equals("0"))
                mmsLimitText.setText(R.string.nolimit);
            else
                mmsLimitText.setText(mmsLimit);

            // The picker range of 0 to 99, with no wrap-around, bounds the limit that can be sent.
            // It starts at the stored value.
            mmsLimitPicker = (NumberPicker) mmsLimitDialog.findViewById(R.id.numberPicker2);
            mmsLimitPicker.setMaxValue(99);
            mmsLimitPicker.setMinValue(0);
            mmsLimitPicker.setWrapSelectorWheel(false);
            mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));

            gprsSizeDialog = new Dialog(this, R.style.DialogWithTitle);
            gprsSizeDialog.setContentView(R.layout.setgprssize);
            lp.copyFrom(gprsSizeDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            gprsSizeDialog.getWindow().setAttributes(lp);
            gprsSizeDialog.setTitle(R.string.gprssize);
            gprsSizeText = (TextView) findViewById(R.id.textView47);

            gprsSizeGroup = (RadioGroup) gprsSizeDialog.findViewById(R.id.radiogroup);
            // Stored "low" and "big" show as the resolutions 640 x 480 and 1280 x 960; "max" shows
            // as full size.
            switch (gprsSize) {
                case ("big"):
                    gprsSizeText.setText("1280 x 960");
                    break;
                case ("low"):
                    gprsSizeText.setText("640 x 480");
                    break;
                case ("max"):
                    gprsSizeText.setText(R.string.fullsize);
                    break;
            }

            smsControlDialog = new Dialog(this, R.style.DialogWithTitle);
            smsControlDialog.setContentView(R.layout.smscontroloff);
            lp.copyFrom(smsControlDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            smsControlDialog.getWindow().setAttributes(lp);
            smsControlDialog.setTitle(R.string.smscntrl);
            // Only the literal "disabled" shows Off; any other stored value, including null-free
            // text such as "enabled", shows On.
            if (smsControl.equals("disabled"))
                ((TextView) findViewById(R.id.txtdisablesms)).setText(R.string.off);
            else
                ((TextView) findViewById(R.id.txtdisablesms)).setText(R.string.on);

            nightFlashDialog = new Dialog(this, R.style.DialogWithTitle);
            nightFlashDialog.setContentView(R.layout.setpir);
            lp.copyFrom(nightFlashDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            nightFlashDialog.getWindow().setAttributes(lp);
            nightFlashDialog.setTitle(R.string.nightflash);
            nightFlashText = (TextView) findViewById(R.id.textView71);
            switch (nightFlash) {
                case ("on"):
                    nightFlashText.setText(R.string.on);
                    break;
                case ("off"):
                    nightFlashText.setText(R.string.off);
                    break;
            }

            dateTimeDialog = new Dialog(this, R.style.DialogWithTitle);
            dateTimeDialog.setContentView(R.layout.setdatetime);
            lp.copyFrom(dateTimeDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dateTimeDialog.getWindow().setAttributes(lp);
            dateTimeDialog.setTitle(R.string.time);
            timeText = (TextView) findViewById(R.id.textView73);

            // The local final h lets the anonymous Runnable re-post itself. It first runs after 10
            // ms and then about once a second, rewriting the main-screen clock until onDestroy
            // removes its callbacks.
            final Handler h = tickHandler = new Handler(getMainLooper());
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    timeText.setText(new SimpleDateFormat("HH:mm:ss").format(new Date()));
                    h.postDelayed(this, 1000);
                }
            }, 10);

            dateDialog = new Dialog(this, R.style.DialogWithTitle);
            dateDialog.setContentView(R.layout.setdate);
            lp.copyFrom(dateDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dateDialog.getWindow().setAttributes(lp);
            dateDialog.setTitle(R.string.setdate);
            yearPicker = (NumberPicker) dateDialog.findViewById(R.id.numberPicker11);
            // Year picker bounds are 2000 to 2199, and the month and day pickers span 1 to 12 and
            // 1 to 31. These bounds are the values setdate can hand to the time command.
            yearPicker.setMinValue(2000);
            yearPicker.setMaxValue(2199);
            monthPicker = (NumberPicker) dateDialog.findViewById(R.id.numberPicker12);
            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            dayPicker = (NumberPicker) dateDialog.findViewById(R.id.numberPicker13);
            dayPicker.setMinValue(1);
            dayPicker.setMaxValue(31);

            timeDialog = new Dialog(this, R.style.DialogWithTitle);
            timeDialog.setContentView(R.layout.settime);
            lp.copyFrom(timeDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timeDialog.getWindow().setAttributes(lp);
            timeDialog.setTitle(R.string.setdate);
            // The time layout reuses the ids numberPicker11 and numberPicker12. The lookups go
            // through timeDialog, so they find the hour and minute pickers and not the year and
            // month pickers of dateDialog.
            hourPicker = (NumberPicker) timeDialog.findViewById(R.id.numberPicker11);
            hourPicker.setMinValue(0);
            hourPicker.setMaxValue(23);
            minutePicker = (NumberPicker) timeDialog.findViewById(R.id.numberPicker12);
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(59);

            formatDialog = new Dialog(this, R.style.DialogWithTitle);
            formatDialog.setContentView(R.layout.format);
            lp.copyFrom(formatDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            formatDialog.getWindow().setAttributes(lp);
            formatDialog.setTitle(R.string.format);

            weekdaysDialog = new Dialog(this, R.style.DialogWithTitle);
            weekdaysDialog.setContentView(R.layout.weekdays);
            lp.copyFrom(weekdaysDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            weekdaysDialog.getWindow().setAttributes(lp);
            weekdaysDialog.setTitle(R.string.weekdays);
            weekdaysText = (TextView) findViewById(R.id.textView75);
            // weekMask bits: 64 = Monday ... 1 = Sunday
            if (weekMask != 0) {
                if ((weekMask & 64) == 64) weekdaysText.append(getString(R.string.mon));
                if ((weekMask & 32) == 32) weekdaysText.append(", " + getString(R.string.tue));
                if ((weekMask & 16) == 16) weekdaysText.append(", " + getString(R.string.wed));
                if ((weekMask & 8) == 8) weekdaysText.append(", " + getString(R.string.thu));
                if ((weekMask & 4) == 4) weekdaysText.append(", " + getString(R.string.fri));
                if ((weekMask & 2) == 2) weekdaysText.append(", " + getString(R.string.sat));
                if ((weekMask & 1) == 1) weekdaysText.append(", " + getString(R.string.sun));
                if (weekdaysText.getText().toString().substring(0, 1).equals(","))
                    weekdaysText.setText(weekdaysText.getText().toString().substring(2));
            } else weekdaysText.setText(R.string.off);

            setPhoneDialog = new Dialog(this, R.style.DialogWithTitle);
            setPhoneDialog.setContentView(R.layout.setphone1);
            lp.copyFrom(setPhoneDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            setPhoneDialog.getWindow().setAttributes(lp);
            setPhoneDialog.setTitle(R.string.setphones);
            phone1Text = (TextView) findViewById(R.id.txtviewphone1);
            // An empty stored number shows as not set instead of a blank label.
            if (phone1.equals(""))
                phone1Text.setText(R.string.notset);
            else
                phone1Text.setText(phone1);

            setMailDialog = new Dialog(this, R.style.DialogWithTitle);
            setMailDialog.setContentView(R.layout.setmail);
            lp.copyFrom(setMailDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            setMailDialog.getWindow().setAttributes(lp);
            setMailDialog.setTitle(R.string.setemails);
            // emailEdit is bound once here, while phone1Edit is bound again each time setphone
            // opens.
            emailEdit = (EditText) setMailDialog.findViewById(R.id.edtxtemail);
            emailText = (TextView) findViewById(R.id.txtviewmail);
            if (email1.equals(""))
                emailText.setText(R.string.notset);
            else emailText.setText(email1);
        } else {
            // No stored row for this phone: close what was opened, show DbErrorDialog and finish
            // without building any dialog.
            cursor.close();
            database.close();
            startActivity(new Intent(this, DbErrorDialog.class));
            finish();
        }

    }

    /**
     * Registers one local receiver for the three SMS outcome actions. Each broadcast must carry a
     * "param" extra with the setting name, which selects the views by id as param plus "PB",
     * "Sent" or "Deliv". Broadcasts without it are ignored.
     */
    public void registerReceiver() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String command = intent.getStringExtra("param");
                if (command != null) {
                    switch (intent.getAction()) {
                        // Sent: hide the setting's progress bar and show its Sent icon.
                        case "sms_sent":
                            ((ProgressBar) findViewById(context.getResources().getIdentifier(command + "PB", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(context.getResources().getIdentifier(command + "Sent", "id", context.getPackageName()))).setVisibility(View.VISIBLE);
                            break;
                        // Delivered: replace the Sent icon with the Delivered icon. The progress
                        // bar is left as it is.
                        case "sms_delivered":
                            ((ImageView) findViewById(context.getResources().getIdentifier(command + "Sent", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(context.getResources().getIdentifier(command + "Deliv", "id", context.getPackageName()))).setVisibility(View.VISIBLE);
                            break;
                        // Not sent: only the progress bar is hidden. Both status icons stay
                        // hidden, because the setter cleared them before sending.
                        case "sms_notsent":
                            ((ProgressBar) findViewById(context.getResources().getIdentifier(command + "PB", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                            break;
                    }
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter("sms_sent");
        intentFilter.addAction("sms_notsent");
        intentFilter.addAction("sms_delivered");
        // The receiver goes through LocalBroadcastManager, so only broadcasts sent through the
        // same manager inside this app reach it.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, intentFilter);
        receiverRegistered=true;
    }

    /**
     * Opens the mode dialog with the stored mode preselected. On confirm, the checked button's
     * position chooses the mode, label and command: position 0 is "Camera" with "*200#0#", and
     * position 1 is "Video" with "*200#1#".
     */
    public void setmode(View view) {
        Button sendCommand = (Button) modeDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) modeDialog.findViewById(R.id.btnModeCancel);

        switch (mode) {
            case ("Camera"):
                modeGroup.check(R.id.radioModeCamera);
                break;
            case ("Video"):
                modeGroup.check(R.id.radioModeVideo);
                break;
        }

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the child's index rather than its id, so the order of buttons in the layout
                // decides which value is sent.
                View rb = modeDialog.findViewById(modeGroup.getCheckedRadioButtonId());
                int rbid = modeGroup.indexOfChild(rb);
                switch (rbid) {
                    case 0:
                        mode = "Camera";
                        modeText.setText(R.string.cameramode);
                        command = "*200#0#";
                        break;
                    case 1:
                        mode = "Video";
                        modeText.setText(R.string.videomode);
                        command = "*200#1#";
                        break;
                }
                // Before sending, both status icons are hidden and the progress bar is shown, so
                // the receiver's broadcasts for this setting start from a clean state.
                modeDialog.dismiss();
                ((ImageView) findViewById(R.id.modeSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.modeDeliv)).setVisibility(View.INVISIBLE);
                // The receiver is registered here before the send, so the first outcome broadcast
                // for this command already has a listener.
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.modePB)).setVisibility(View.VISIBLE);
                // The name "mode" matches the column read in onCreate and the id prefix (modePB,
                // modeSent, modeDeliv) the receiver uses.
                sendCommand(phone, command, "mode", mode);
            }
        });

        // Cancel only closes the dialog. The field, label and icons keep their earlier state.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeDialog.dismiss();
            }
        });

        modeDialog.show();
    }

    /**
     * Same flow as setmode, for motion sensitivity. Positions 0 to 3 are High, Normal, Low and
     * Off, and the command is "*202#" followed by the position, so Low sends "*202#2#".
     */
    public void setsense(View view) {
        Button sendCommand = (Button) senseDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) senseDialog.findViewById(R.id.btnModeCancel);

        switch (sense) {
            case ("High"):
                senseGroup.check(R.id.radiosensehigh);
                break;
            case ("Normal"):
                senseGroup.check(R.id.radiosensenormal);
                break;
            case ("Low"):
                senseGroup.check(R.id.radiosenselow);
                break;
            case ("Off"):
                senseGroup.check(R.id.radiosenseoff);
                break;
        }

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) senseGroup.findViewById(senseGroup.getCheckedRadioButtonId());
                int rbid = senseGroup.indexOfChild(rb);

                switch (rbid) {
                    case 0:
                        sense = "High";
                        senseText.setText(R.string.high);
                        command = "*202#0#";
                        break;
                    case 1:
                        sense = "Normal";
                        senseText.setText(R.string.normal);
                        command = "*202#1#";
                        break;
                    case 2:
                        sense = "Low";
                        senseText.setText(R.string.low);
                        command = "*202#2#";
                        break;
                    case 3:
                        sense = "Off";
                        senseText.setText(R.string.off);
                        command = "*202#3#";
                        break;
                }
                senseDialog.dismiss();
                ((ImageView) findViewById(R.id.senseSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.senseDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.sensePB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "sense", sense);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senseDialog.dismiss();
            }
        });

        senseDialog.show();
    }

    /**
     * Same flow for the send mode. Positions 0 to 2 map to instant, daily and Off and send
     * "*140#0#" to "*140#2#".
     */
    public void setsendmode(View view) {
        Button sendCommand = (Button) sendModeDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) sendModeDialog.findViewById(R.id.btnModeCancel);

        switch (sendMode) {
            case ("instant"):
                sendModeGroup.check(R.id.radioModeInstant);
                break;
            case ("daily"):
                sendModeGroup.check(R.id.radioModeDaily);
                break;
            case ("Off"):
                sendModeGroup.check(R.id.radioModeOff);
                break;
        }

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) sendModeGroup.findViewById(sendModeGroup.getCheckedRadioButtonId());
                int rbid = sendModeGroup.indexOfChild(rb);

                switch (rbid) {
                    case 0:
                        sendMode = "instant";
                        sendModeText.setText(R.string.instant);
                        command = "*140#0#";
                        break;
                    case 1:
                        sendMode = "daily";
                        sendModeText.setText(R.string.daily);
                        command = "*140#1#";
                        break;
                    case 2:
                        sendMode = "Off";
                        sendModeText.setText(R.string.off);
                        command = "*140#2#";
                        break;
                }
                sendModeDialog.dismiss();
                ((ImageView) findViewById(R.id.sendmodeSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.sendmodeDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.sendmodePB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "sendmode", sendMode);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendModeDialog.dismiss();
            }
        });

        sendModeDialog.show();
    }

    /**
     * Position 0 stores "mms" and sends "*120#0#"; position 1 stores "internet" and sends
     * "*120#1#". The stored value is lower case, while the label reads MMS or Internet.
     */
    public void setsendvia(View view) {
        Button sendCommand = (Button) sendViaDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) sendViaDialog.findViewById(R.id.btnModeCancel);

        switch (sendVia) {
            case ("mms"):
                sendViaGroup.check(R.id.radioModeMMS);
                break;
            case ("internet"):
                sendViaGroup.check(R.id.radioModeInternet);
                break;
        }

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) sendViaGroup.findViewById(sendViaGroup.getCheckedRadioButtonId());

                int rbid = sendViaGroup.indexOfChild(rb);
                switch (rbid) {
                    case 0:
                        sendVia = "mms";
                        sendViaText.setText("MMS");
                        command = "*120#0#";
                        break;
                    case 1:
                        sendVia = "internet";
                        sendViaText.setText("Internet");
                        command = "*120#1#";
                        break;
                }
                sendViaDialog.dismiss();
                ((ImageView) findViewById(R.id.sendviaSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.sendviaDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.sendviaPB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "sendvia", sendVia);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendViaDialog.dismiss();
            }
        });

        sendViaDialog.show();
    }

    /**
     * Positions 0 to 2 store phone, email or both and send "*130#" plus the position. The label
     * for email is a literal string, and the other two labels are resources.
     */
    public void setsendto(View view) {
        Button sendCommand = (Button) sendToDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) sendToDialog.findViewById(R.id.btnModeCancel);

        switch (sendTo) {
            case ("phone"):
                sendToGroup.check(R.id.radioModePhone);
                break;
            case ("email"):
                sendToGroup.check(R.id.radioModeEmail);
                break;
            case ("both"):
                sendToGroup.check(R.id.radioModeBoth);
                break;
        }

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) sendToGroup.findViewById(sendToGroup.getCheckedRadioButtonId());
                int rbid = sendToGroup.indexOfChild(rb);

                switch (rbid) {
                    case 0:
                        sendTo = "phone";
                        sendToText.setText(R.string.phone1);
                        command = "*130#0#";
                        break;
                    case 1:
                        sendTo = "email";
                        sendToText.setText("Email");
                        command = "*130#1#";
                        break;
                    case 2:
                        sendTo = "both";
                        sendToText.setText(R.string.both);
                        command = "*130#2#";
                        break;
                }

                sendToDialog.dismiss();
                ((ImageView) findViewById(R.id.sendtoSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.sendtoDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.sendtoPB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "sendto", sendTo);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendToDialog.dismiss();
            }
        });

        sendToDialog.show();
    }

    /**
     * Resets the picker to the stored limit on every opening, so a value that was picked and then
     * cancelled is not kept.
     */
    public void setmmslimit(View view) {
        Button sendCommand = (Button) mmsLimitDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) mmsLimitDialog.findViewById(R.id.btnModeCancel);

        mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker value goes straight into the command: 15 gives "*180#15#", and 0
                // gives "*180#0#" and the no-limit label.
                mmsLimit = String.valueOf(mmsLimitPicker.getValue());

                if (mmsLimit.equals("0"))
                    mmsLimitText.setText(R.string.nolimit);
                else mmsLimitText.setText(mmsLimit);
                command = "*180#" + mmsLimit + "#";
                mmsLimitDialog.dismiss();
                ((ImageView) findViewById(R.id.MMSlimitSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.MMSlimitDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.MMSlimitPB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "MMSlimit", mmsLimit);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmsLimitDialog.dismiss();
            }
        });

        mmsLimitDialog.show();

    }

    /**
     * Preselection goes by button id, but the sent value goes by position. Position 0 is low (640
     * x 480, "*190#0#"), 1 is big and 2 is max, so the layout must list the buttons in that order.
     */
    public void setgprssize(View view) {
        Button sendCommand = (Button) gprsSizeDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) gprsSizeDialog.findViewById(R.id.btnModeCancel);

        switch (gprsSize) {
            case ("big"):
                gprsSizeGroup.check(R.id.radioGprsBig);
                break;
            case ("low"):
                gprsSizeGroup.check(R.id.radioGprsLow);
                break;
            case ("max"):
                gprsSizeGroup.check(R.id.radioGprsMax);
                break;
        }

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) gprsSizeGroup.findViewById(gprsSizeGroup.getCheckedRadioButtonId());
                int rbid = gprsSizeGroup.indexOfChild(rb);

                switch (rbid) {
                    case 0:
                        gprsSize = "low";
                        gprsSizeText.setText("640 x 480");
                        command = "*190#0#";
                        break;
                    case 1:
                        gprsSize = "big";
                        gprsSizeText.setText("1280 x 960");
                        command = "*190#1#";
                        break;
                    case 2:
                        gprsSize = "max";
                        gprsSizeText.setText(R.string.fullsize);
                        command = "*190#2#";
                        break;
                }

                gprsSizeDialog.dismiss();
                ((ImageView) findViewById(R.id.gprssizeSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.gprssizeDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.gprssizePB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "gprssize", gprsSize);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gprsSizeDialog.dismiss();
            }
        });

        gprsSizeDialog.show();

    }

    /**
     * Confirm turns SMS control off on the camera by sending "*170#" with the value "disabled".
     * Cancel sends nothing: it marks the setting enabled on screen and writes SMScontrol =
     * "enabled" straight into this camera's row.
     */
    public void setsmsoff(View view) {
        Button sendCommand = (Button) smsControlDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.confirmsms);
        Button cancel = (Button) smsControlDialog.findViewById(R.id.btnModeCancel);

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.txtdisablesms)).setText(R.string.off);
                smsControl = "disabled";
                command = "*170#";
                smsControlDialog.dismiss();
                ((ImageView) findViewById(R.id.SMScontrolSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SMScontrolDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.SMScontrolPB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "SMScontrol", smsControl);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.txtdisablesms)).setText(R.string.on);
                smsControl = "enabled";

                // Reopened because onCreate closed the database after loading. It is closed again
                // right after this single update.
                database = dbHelper.getWritableDatabase();
                String whereClause = "pphone=?";
                String[] whereArgs = new String[]{phone};
                updateValues.put("SMScontrol", smsControl);
                database.update("spromise", updateValues, whereClause, whereArgs);
                database.close();

                smsControlDialog.dismiss();
            }
        });

        smsControlDialog.show();
    }

    public void setnightflash(View view) {
        Button sendCommand = (Button) nightFlashDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) nightFlashDialog.findViewById(R.id.btnModeCancel);

        // The group is looked up on each opening rather than in onCreate, unlike the other radio
        // groups.
        nightFlashGroup = (RadioGroup) nightFlashDialog.findViewById(R.id.radiogroup);

        switch (nightFlash) {
            case ("on"):
                nightFlashGroup.check(R.id.radioPIRon);
                break;
            case ("off"):
                nightFlashGroup.check(R.id.radioPIRoff);
                break;
        }

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) nightFlashGroup.findViewById(nightFlashGroup.getCheckedRadioButtonId());
                int rbid = nightFlashGroup.indexOfChild(rb);

                // The digit sent is the reverse of the position: position 0 ("on") sends
                // "*602#1#", and position 1 ("off") sends "*602#0#".
                switch (rbid) {
                    case 0:
                        nightFlash = "on";
                        nightFlashText.setText(R.string.on);
                        command = "*602#1#";
                        break;
                    case 1:
                        nightFlash = "off";
                        nightFlashText.setText(R.string.off);
                        command = "*602#0#";
                        break;
                }

                nightFlashDialog.dismiss();
                ((ImageView) findViewById(R.id.nightflashSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.nightflashDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.nightflashPB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "nightflash", nightFlash);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nightFlashDialog.dismiss();
            }
        });

        nightFlashDialog.show();
    }

    /**
     * Shows today's date and a live clock, and lets the date row and the time row open setdate and
     * settime. On confirm it sends "*205#" followed by yyyyMMddHHmm and "00#". The time sent is
     * whatever the clock text shows at the moment of the click.
     */
    public void setdatetime(View view) {
        Button sendCommand = (Button) dateTimeDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) dateTimeDialog.findViewById(R.id.btnModeCancel);

        // Seeds the picked date from today each time the dialog opens, so a date picked and then
        // cancelled earlier is dropped.
        pickedYear = Integer.valueOf(new SimpleDateFormat("yyyy").format(new Date()));
        pickedMonth = Integer.valueOf(new SimpleDateFormat("MM").format(new Date()));
        pickedDay = Integer.valueOf(new SimpleDateFormat("dd").format(new Date()));

        final TableRow dateRow = (TableRow) dateTimeDialog.findViewById(R.id.tbrow2);
        dateRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                setdate(v);
            }
        });

        // dateText and clockText belong to the dialog, so setdate and settime write into this
        // dialog and not into the main screen.
        dateText = (TextView) dateTimeDialog.findViewById(R.id.textView81);
        dateText.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));

        final TableRow timeRow = (TableRow) dateTimeDialog.findViewById(R.id.tbrow3);
        timeRow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                settime(v);
            }
        });

        clockText = (TextView) dateTimeDialog.findViewById(R.id.textView82);
        // Stops the ticker from an earlier opening before starting a new one, so only one Runnable
        // updates clockText.
        if (clockHandler != null) clockHandler.removeCallbacksAndMessages(null);
        clockHandler = new Handler(getMainLooper());
        clockHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clockText.setText(new SimpleDateFormat("HH:mm:ss").format(new Date()));
                clockHandler.postDelayed(this, 1000);
            }
        }, 10);

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hour and minute are parsed from clockText by its colons. This works both for the
                // live "HH:mm:ss" form and for the unpadded "7:5:00" form that settime writes.
                String timeString = clockText.getText().toString();
                pickedHour = Integer.valueOf(timeString.substring(0, timeString.indexOf(":")));
                pickedMinute = Integer.valueOf(timeString.substring(timeString.indexOf(":") + 1, timeString.lastIndexOf(":")));

                // Pads month, day, hour and minute to two digits. With month 3, day 9, hour 7 and
                // minute 5, the command is "*205#" + year + "0309" + "0705" + "00#". The seconds
                // are the literal "00".
                String pickedMonthString = (pickedMonth < 10) ? ("0" + String.valueOf(pickedMonth)) : (String.valueOf(pickedMonth));
                String pickedDayString = (pickedDay < 10) ? ("0" + String.valueOf(pickedDay)) : (String.valueOf(pickedDay));
                String pickedHourString = (pickedHour < 10) ? ("0" + String.valueOf(pickedHour)) : (String.valueOf(pickedHour));
                String pickedMinuteString = (pickedMinute < 10) ? ("0" + String.valueOf(pickedMinute)) : (String.valueOf(pickedMinute));

                command = "*205#" + pickedYear + pickedMonthString + pickedDayString + pickedHourString + pickedMinuteString + "00#";

                // The row listeners are cleared on both confirm and cancel; setdatetime installs
                // fresh ones the next time it opens.
                dateRow.setOnClickListener(null);
                timeRow.setOnClickListener(null);
                dateTimeDialog.dismiss();
                ((ImageView) findViewById(R.id.timeSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.timeDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.timePB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "time", null);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateRow.setOnClickListener(null);
                timeRow.setOnClickListener(null);
                dateTimeDialog.dismiss();
            }
        });


        dateTimeDialog.show();

    }

    /**
     * Opens with the pickers set to the current picked date. Confirm copies them back into
     * pickedYear, pickedMonth and pickedDay and shows them unpadded, so month 3 and day 9 end in
     * "-3-9". Only the command built in setdatetime pads them.
     */
    public void setdate(View view) {
        Button sendCommand = (Button) dateDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) dateDialog.findViewById(R.id.btnModeCancel);

        yearPicker.setValue(pickedYear);
        monthPicker.setValue(pickedMonth);
        dayPicker.setValue(pickedDay);

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picked fields are shared with setdatetime, which reads them when its own
                // confirm button is pressed.
                pickedYear = yearPicker.getValue();
                pickedMonth = monthPicker.getValue();
                pickedDay = dayPicker.getValue();
                dateText.setText(pickedYear + "-" + pickedMonth + "-" + pickedDay);
                dateDialog.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateDialog.dismiss();
            }
        });

        dateDialog.show();
    }

    /**
     * Starts both pickers at the current time. Turning either picker stops the dialog's live
     * clock, so the ticker does not overwrite the time being chosen.
     */
    public void settime(View view) {
        Button sendCommand = (Button) timeDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) timeDialog.findViewById(R.id.btnModeCancel);

        hourPicker.setValue(Integer.valueOf(new SimpleDateFormat("HH").format(new Date())));
        minutePicker.setValue(Integer.valueOf(new SimpleDateFormat("mm").format(new Date())));
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                clockHandler.removeCallbacksAndMessages(null);
            }
        });

        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                clockHandler.removeCallbacksAndMessages(null);
            }
        });

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickedHour = hourPicker.getValue();
                pickedMinute = minutePicker.getValue();
                // Writes the chosen time unpadded with zero seconds, such as "7:5:00". setdatetime
                // parses and pads it when sending.
                clockText.setText(pickedHour + ":" + pickedMinute + ":00");
                timeDialog.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restarts the live clock, which undoes any stop caused by turning a
                // picker, so the dialog returns to showing the current time.
                clockHandler.removeCallbacksAndMessages(null);
                clockHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clockText.setText(new SimpleDateFormat("HH:mm:ss").format(new Date()));
                        clockHandler.postDelayed(this, 1000);
                    }
                }, 10);
                timeDialog.dismiss();
            }
        });

        timeDialog.show();
    }

    /**
     * Ticks one box for each set bit of weekMask. On confirm it rebuilds the mask from the boxes,
     * then the summary text, then the command.
     */
    public void setweekdays(View view) {
        Button sendCommand = (Button) weekdaysDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.sendsms);
        Button cancel = (Button) weekdaysDialog.findViewById(R.id.btnModeCancel);

        final CheckBox monBox = (CheckBox) weekdaysDialog.findViewById(R.id.checkBox1);
        final CheckBox tueBox = (CheckBox) weekdaysDialog.findViewById(R.id.checkBox2);
        final CheckBox wedBox = (CheckBox) weekdaysDialog.findViewById(R.id.checkBox3);
        final CheckBox thuBox = (CheckBox) weekdaysDialog.findViewById(R.id.checkBox4);
        final CheckBox friBox = (CheckBox) weekdaysDialog.findViewById(R.id.checkBox5);
        final CheckBox satBox = (CheckBox) weekdaysDialog.findViewById(R.id.checkBox6);
        final CheckBox sunBox = (CheckBox) weekdaysDialog.findViewById(R.id.checkBox7);

        if ((weekMask & 64) == 64) monBox.setChecked(true);
        else monBox.setChecked(false);
        if ((weekMask & 32) == 32) tueBox.setChecked(true);
        else tueBox.setChecked(false);
        if ((weekMask & 16) == 16) wedBox.setChecked(true);
        else wedBox.setChecked(false);
        if ((weekMask & 8) == 8) thuBox.setChecked(true);
        else thuBox.setChecked(false);
        if ((weekMask & 4) == 4) friBox.setChecked(true);
        else friBox.setChecked(false);
        if ((weekMask & 2) == 2) satBox.setChecked(true);
        else satBox.setChecked(false);
        if ((weekMask & 1) == 1) sunBox.setChecked(true);
        else sunBox.setChecked(false);


        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A checked box sets its bit with OR. An unchecked box clears it with AND by 127
                // minus that bit; for example, 95 = 127 - 32 clears the Tuesday bit.
                if (monBox.isChecked()) {
                    weekMask = weekMask | 64;
                } else weekMask = weekMask & 63;

                if (tueBox.isChecked()) {
                    weekMask = weekMask | 32;
                } else weekMask = weekMask & 95;

                if (wedBox.isChecked()) {
                    weekMask = weekMask | 16;
                } else weekMask = weekMask & 111;

                if (thuBox.isChecked()) {
                    weekMask = weekMask | 8;
                } else weekMask = weekMask & 119;

                if (friBox.isChecked()) {
                    weekMask = weekMask | 4;
                } else weekMask = weekMask & 123;

                if (satBox.isChecked()) {
                    weekMask = weekMask | 2;
                } else weekMask = weekMask & 125;

                if (sunBox.isChecked()) {
                    weekMask = weekMask | 1;
                } else weekMask = weekMask & 126;


                // The summary is cleared first because append adds to whatever text was there.
                weekdaysText.setText("");
                if ((weekMask & 64) == 64) weekdaysText.append(getString(R.string.mon));
                if ((weekMask & 32) == 32) weekdaysText.append(", " + getString(R.string.tue));
                if ((weekMask & 16) == 16) weekdaysText.append(", " + getString(R.string.wed));
                if ((weekMask & 8) == 8) weekdaysText.append(", " + getString(R.string.thu));
                if ((weekMask & 4) == 4) weekdaysText.append(", " + getString(R.string.fri));
                if ((weekMask & 2) == 2) weekdaysText.append(", " + getString(R.string.sat));
                if ((weekMask & 1) == 1) weekdaysText.append(", " + getString(R.string.sun));

                // A zero mask shows Off. Otherwise, the leading comma left when Monday is unset is
                // removed, as in onCreate.
                if (weekMask > 0) {
                    if (weekdaysText.getText().toString().substring(0, 1).equals(","))
                        weekdaysText.setText(weekdaysText.getText().toString().substring(2));
                } else weekdaysText.setText(R.string.off);

                weekdaysDialog.dismiss();

                // The mask is sent as seven binary digits, Monday first. Integer.toBinaryString(5)
                // is "101"; "%7s" left-pads it with spaces to "    101", and replace turns that
                // into "0000101", giving "*206#0000101#". Mask 65 gives "1000001".
                command = "*206#" + String.format("%7s", Integer.toBinaryString(weekMask)).replace(" ", "0") + "#";
                ((ImageView) findViewById(R.id.weekSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.weekDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.weekPB)).setVisibility(View.VISIBLE);
                // Goes through sendCommandInt because the stored week value is an integer, not a
                // string.
                sendCommandInt(phone, command, "week", weekMask);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekdaysDialog.dismiss();
            }
        });

        weekdaysDialog.show();
    }

    /**
     * Asks for confirmation, then sends the bare "*204#" command. No stored setting changes, so
     * the value passed on is null.
     */
    public void formatmemory(View view) {
        Button sendCommand = (Button) formatDialog.findViewById(R.id.btnSendMode);
        sendCommand.setText(R.string.confirmsms);
        Button cancel = (Button) formatDialog.findViewById(R.id.btnModeCancel);

        sendCommand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatDialog.dismiss();
                command = "*204#";
                ((ImageView) findViewById(R.id.formatSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.formatDeliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.formatPB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "format", null);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                formatDialog.dismiss();
            }
        });

        formatDialog.show();
    }

    /**
     * The edit box starts with the stored number. Add sends "*100#" plus the typed text and stores
     * it as phone1. Delete sends "*101#" plus the current text, then clears phone1 and the
     * summary.
     */
    public void setphone(View view) {
        final Button addButton = (Button) setPhoneDialog.findViewById(R.id.addphonebtn);
        final Button button1 = (Button) setPhoneDialog.findViewById(R.id.btnModeCancel);
        final Button deleteButton = (Button) setPhoneDialog.findViewById(R.id.deletephonebtn);


        phone1Edit = (EditText) setPhoneDialog.findViewById(R.id.edphone1);
        phone1Edit.setText(phone1);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the dialog is dismissed, while the button's window
                // token is still valid.
                hideKeyboard(addButton);

                phone1 = phone1Edit.getText().toString();
                command = "*100#" + phone1 + "#";
                ((TextView) findViewById(R.id.txtviewphone1)).setText(phone1);
                setPhoneDialog.dismiss();
                ((ImageView) findViewById(R.id.phone1Sent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.phone1Deliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.phone1PB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "phone1", phone1);
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(button1);
                setPhoneDialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(deleteButton);
                // The command is built from the typed text before phone1 is cleared. The camera is
                // told which number to remove, while the value passed on is empty.
                phone1 = phone1Edit.getText().toString();
                command = "*101#" + phone1 + "#";
                ((TextView) findViewById(R.id.txtviewphone1)).setText("");
                phone1 = "";
                setPhoneDialog.dismiss();
                ((ImageView) findViewById(R.id.phone1Sent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.phone1Deliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.phone1PB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "phone1", phone1);
            }
        });

        setPhoneDialog.show();
    }

    /**
     * Same structure as setphone, with "*110#" to add and "*111#" to delete. The text is read
     * through emailEdit, bound in onCreate to the same edit box that is filled here.
     */
    public void setmail(View view) {
        final Button addButton = (Button) setMailDialog.findViewById(R.id.addemailbtn);
        final Button button1 = (Button) setMailDialog.findViewById(R.id.btnModeCancel);
        final Button deleteButton = (Button) setMailDialog.findViewById(R.id.delemailbtn);

        ((EditText) setMailDialog.findViewById(R.id.edtxtemail)).setText(email1);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(addButton);
                email1 = emailEdit.getText().toString();
                command = "*110#" + email1 + "#";
                ((TextView) findViewById(R.id.txtviewmail)).setText(email1);
                setMailDialog.dismiss();
                ((ImageView) findViewById(R.id.email1Sent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.email1Deliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.email1PB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "email1", email1);
            }
        });

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(button1);
                setMailDialog.dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(deleteButton);
                email1 = emailEdit.getText().toString();
                // As with the phone, the address to remove is taken from the edit box before
                // email1 is cleared.
                command = "*111#" + email1 + "#";
                ((TextView) findViewById(R.id.txtviewmail)).setText("");
                email1 = "";
                setMailDialog.dismiss();
                ((ImageView) findViewById(R.id.email1Sent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.email1Deliv)).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                ((ProgressBar) findViewById(R.id.email1PB)).setVisibility(View.VISIBLE);
                sendCommand(phone, command, "email1", "");
            }
        });

        setMailDialog.show();
    }

    /**
     * Shows when the last matching command for a setting was sent and whether it was received. The
     * tapped view's resource entry name must be one of the keys below; for example, "sense" gives
     * the prefix "*202#".
     */
    public void smsinfo(View view) {
        String command = getResources().getResourceEntryName(view.getId());
        ContentValues paramValues = new ContentValues();
        // The keys phone1 and email1 are put twice. ContentValues.put replaces, so they end up
        // mapped to "*101#" and "*111#", and only those prefixes are searched for these two
        // settings.
        paramValues.put("phone1", "*100#");
        paramValues.put("phone1", "*101#");
        paramValues.put("email1", "*110#");
        paramValues.put("email1", "*111#");
        paramValues.put("sendvia", "*120#");
        paramValues.put("sendto", "*130#");
        paramValues.put("mode", "*200#");
        paramValues.put("sendmode", "*140#");
        paramValues.put("sense", "*202#");
        paramValues.put("format", "*204#");
        paramValues.put("time", "*205#");
        paramValues.put("week", "*206#");
        paramValues.put("SMScontrol", "*170#");
        paramValues.put("MMSlimit", "*180#");
        paramValues.put("gprssize", "*190#");
        paramValues.put("nightflash", "*602#");

        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phone}, null);
        // Takes the first row, in the cursor's order, whose body contains the prefix. If no row
        // matches, no dialog appears.
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex("body")) != null && cursor.getString(cursor.getColumnIndex("body")).contains(paramValues.getAsString(command))) {
                    // The SMS date column holds milliseconds since the epoch. It is shown as
                    // "HH:mm   dd-MM-yyyy" under a Russian locale and in the default date-time
                    // style otherwise. Received reads yes only for status "0".
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.comstatus))
                            .setMessage(getString(R.string.comsent) + " " + ((Locale.getDefault().getLanguage().equals("ru")) ? new SimpleDateFormat("HH:mm   dd-MM-yyyy") : DateFormat.getDateTimeInstance()).format(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex("date"))))) + "\n"
                                    + getString(R.string.comrec) + " " + ((cursor.getString(cursor.getColumnIndex("status")).equals("0")) ? (getString(R.string.yes)) : (getString(R.string.no))))
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                    ((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(16);
                    ((TextView) alertDialog.findViewById(android.R.id.message)).setLineSpacing(10, 1);
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * Starts SMSsender with the camera number, the command text, the camera type "spromise", the
     * setting name and its new value. For the status icons to update, the outcome broadcasts must
     * carry this same param back to the receiver.
     */
    protected void sendCommand(String phone, String command, String param, String value) {
        Intent intent = new Intent(this, SMSsender.class);
        intent.putExtra("number", phone);
        intent.putExtra("text", command);
        intent.putExtra("camtype", "spromise");
        intent.putExtra("param", param);
        intent.putExtra("value", value);
        startService(intent);
    }

    /**
     * Same as sendCommand, but with an int value, used for the weekday mask. SMSsender reads
     * "value" as a String, so the mask goes as its decimal text; the integer column stores it as a
     * number.
     */
    protected void sendCommandInt(String phone, String command, String param, int value) {
        Intent intent = new Intent(this, SMSsender.class);
        intent.putExtra("number", phone);
        intent.putExtra("text", command);
        intent.putExtra("camtype", "spromise");
        intent.putExtra("param", param);
        // The weekday mask is turned into its decimal text here, so mask 65 travels as "65".
        intent.putExtra("value", String.valueOf(value));
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Unregisters the SMS receiver and stops both clocks, so that their Runnables no longer post
     * to the main looper after the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        if (tickHandler != null) tickHandler.removeCallbacksAndMessages(null);
        if (clockHandler != null) clockHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.control_menu, menu);
        return true;
    }

    /**
     * Edit passes the camera name and phone to AddEditCamera in "view" mode and closes this
     * screen. Delete asks for confirmation first, and any other item goes to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case (R.id.editcamera):
                startActivity(new Intent(this, com.ixsavo.guard.huntingcameraconsole.AddEditCamera.class).putExtra("who", "view").putExtra("name", cameraName).putExtra("pphone", phone));
                finish();
                break;
            case (R.id.delcamera):
                confirmDeleteCamera();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * On OK, deletes this camera's data: it drops the per-camera table named in onCreate and
     * deletes the spromise row, then turns push off globally if no camera still has it enabled.
     * Cancel does nothing.
     */
    private void confirmDeleteCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delcamconf);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the static helper on PhotogalleryView rather than this activity's dbHelper,
                // and closes the database after the push check.
                SQLiteDatabase db = PhotogalleryView.dbHelper.getWritableDatabase();
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                db.delete("spromise", "pphone=?", new String[]{String.valueOf(phone)});

                // The camera's own row is already deleted, so its push setting no longer counts.
                // Each query counts the push-enabled rows of one camera table, and
                // CameraRepository adds the counts for the remaining tables.
                Cursor cursor5 = db.query("acorn", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor4 = db.query("sifar", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor3 = db.query("sifar3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor2 = db.query("other", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor6 = db.query("balever", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor7 = db.query("acorn3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor8 = db.query("spromise", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                // No camera uses push any more: stop the mail listener and the scheduled job
                if ((cursor5.getCount() + cursor4.getCount() + cursor2.getCount() + cursor3.getCount() + cursor6.getCount() + cursor7.getCount() + cursor8.getCount() + CameraRepository.countPushEnabled(db, "acorn4g", "sifar35g", "sifar4g", "keepguard", "phototrap")) == 0) {
                    startService(new Intent(SpromiseControl.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(SpromiseControl.this).sendBroadcast(new Intent("stop_job"));
                    // Push is also marked disabled in every row of smtp, because the update passes
                    // no where clause.
                    ContentValues cv = new ContentValues();
                    cv.put("push", "disabled");
                    db.update("smtp", cv, null, null);
                }

                cursor5.close();
                cursor4.close();
                cursor2.close();
                cursor3.close();
                cursor6.close();
                cursor7.close();
                cursor8.close();
                db.close();

                try {
                    // The observer file holds one serialized HashMap. This camera's phone key is
                    // removed, and the map is written back under the same name. A missing or
                    // unreadable file is ignored, and an empty map is not rewritten.
                    FileInputStream fis = openFileInput("observer");
                    ObjectInputStream obIn = new ObjectInputStream(fis);
                    HashMap observerInput = (HashMap) obIn.readObject();
                    obIn.close();
                    fis.close();
                    if (observerInput.size() != 0) {
                        observerInput.remove(phone);
                        if (observerInput.size() == 0) {
                        }
                        try {
                            FileOutputStream fos = openFileOutput("observer", MODE_PRIVATE);
                            ObjectOutputStream obOut = new ObjectOutputStream(fos);
                            obOut.writeObject(observerInput);
                            obOut.flush();
                            obOut.close();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ignored) {
                }
                // Returns to PhotogalleryView with the action "delete". CLEAR_TOP together with
                // SINGLE_TOP reuses an instance already on the stack and removes the screens above
                // it.
                startActivity(new Intent(SpromiseControl.this, PhotogalleryView.class).setAction("delete").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Hides the soft keyboard for the window that holds the given view. The phone and email
     * dialogs call it before they close.
     */
    void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
