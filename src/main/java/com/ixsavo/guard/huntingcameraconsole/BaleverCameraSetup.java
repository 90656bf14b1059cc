/*
 * Shows and edits the stored settings of one camera, chosen by the phone number in the starting
 * Intent, and sends the settings the user ticks to that camera as one SMS command. onCreate reads
 * the camera's row from the balever table once and turns each stored value into a label, a command
 * fragment such as ",M0" and a dialog prepared for editing. Each set* handler opens its dialog; on
 * Ok it updates the field, the fragment, the label and the database row, then ticks that setting's
 * checkbox. The send button joins the fragments of the ticked checkboxes after "menu" and passes
 * the text to the SMSsender service. refreshSmsStatus marks Sent and Delivered icons from the
 * device's sent-SMS store, at start and when local sms_sent or sms_delivered broadcasts arrive.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Activity whose fields keep three things in step for each setting: the value as stored in the
 * balever column, the command fragment appended to the SMS, and the TextView that shows it. Every
 * Ok handler changes all three together and writes the value back to this camera's row.
 */
public class BaleverCameraSetup extends Activity {
    /**
     * Command fragments each start with a comma, so the send handler can append them directly
     * after "menu". smsText holds the last command built by the send button. tableName names this
     * camera's own table, which confirmDeleteCamera drops.
     */
    String phone,tableName,smsText,modeCode,fotoSizeCode,videoSizeCode,fotoNumberCode,videoLengthCode,delayCode,serialCode, timerCode,timer2Code,lapseCode,senseCode,stampCode,
            orgNameCode,passwordCode,cycleCode,audioCode,gpsCode,cameraName;
    /**
     * Shared by setInterval, settimer and settimer2. Keys put by one of them stay in this object,
     * so a later update from another also writes those columns again with their last values.
     */
    ContentValues dbValues;
    /**
     * Labels on the main layout, found once in onCreate and rewritten by the matching Ok handler.
     */
    TextView modeText,fotoSizeText,videoSizeText,fotoNumberText,videoLengthText,delayText,serialText,orgNameText,lapseText,timerText,timer2Text,senseText,
            stampText,passwordText,cycleText,audioText,gpsText;
    /**
     * Settings are held as the strings stored in the balever columns. Numeric ones such as hours,
     * minutes, delay and video length are parsed with Integer.valueOf, so they must hold plain
     * decimal digits.
     */
    String modeValue,fotoSizeValue,videoSizeValue,fotoNumberValue,videoLengthValue,delayUnit,delaySeconds,delayMinutes,serialValue,stampValue,
            passwordValue,senseValue,orgNameValue,timerEnabled,timerOnHour,timerOnMinute,timerOffHour,timerOffMinute,timer2Enabled,cycleValue,audioValue,
            timer2OnHour,timer2OnMinute,timer2OffHour,timer2OffMinute,lapseEnabled,lapseHour,lapseMinute,lapseSecond,gpsValue;
    /**
     * Opened in onCreate for the initial read and closed there. setdelay, setInterval and the two
     * timer handlers reassign it to a new writable database and close it after their update.
     */
    SQLiteDatabase database;
    /**
     * Helper class nested in PhotogalleryView. Most handlers open and close a writable database
     * through it for each single update.
     */
    PhotogalleryView.DatabaseHelper dbHelper;
    /**
     * Each dialog is built once in onCreate and reused every time it opens. onOffDialog serves
     * cycle, audio and GPS. serialDialog serves serial, password and organisation name.
     */
    Dialog modeDialog,fotoSizeDialog,videoSizeDialog,fotoNumberDialog,videoLengthDialog,delayDialog,serialDialog,senseDialog,stampDialog,lapseDialog,onOffDialog,timerDialog,timer2Dialog;
    /**
     * Every set* method that opens a radio dialog reassigns optionGroup, and the Ok listeners read
     * the field at click time, so it refers to the group of the dialog opened most recently.
     */
    RadioGroup optionGroup,delayOptionGroup;
    /**
     * Each picker belongs to its dialog. Its range is set once in onCreate, and its starting value
     * comes from the stored strings.
     */
    NumberPicker videoLengthPicker,delayPicker,lapseHourPicker,lapseMinutePicker,lapseSecondPicker,
            timerOnHourPicker,timerOnMinutePicker,timerOffHourPicker,timerOffMinutePicker,timer2OnHourPicker,timer2OnMinutePicker,timer2OffHourPicker,
            timer2OffMinutePicker;
    /**
     * The EditText and Switch of serialDialog are shared by the three text settings. The Switch
     * enables or disables the text field.
     */
    EditText dialogEditText;
    Switch dialogSwitch,lapseSwitch,timerSwitch,timer2Switch;
    /**
     * Registered with LocalBroadcastManager at the end of onCreate and unregistered in onDestroy.
     */
    BroadcastReceiver smsStatusReceiver;
    Boolean receiverRegistered;

    int tenValue = 10, zeroValue = 0, oneValue = 1, zeroFlag=0;

    /**
     * Reads the camera row once and derives every label, fragment and dialog from it. If no row
     * matches the phone, it opens DbErrorDialog and finishes instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balever_camera_setup);

        Intent intent = getIntent();
        // The phone extra must be non-null and at least one character long. substring(1) drops its
        // first character to build the table name, so "+123" gives "a123".
        phone = intent.getStringExtra("phone");
        tableName = "a" + phone.substring(1);
        cameraName = intent.getStringExtra("tname");
        receiverRegistered = false;
        // Runs after setContentView, so the icon views exist, and after phone is set, which its
        // query needs. The Sent and Delivered icons therefore show past commands before any
        // setting is edited.
        refreshSmsStatus();

        dbValues = new ContentValues();
        dbHelper = new PhotogalleryView.DatabaseHelper(this);
        // The same writable database serves the read. Both branches below close it right after the
        // cursor.
        database = dbHelper.getWritableDatabase();
        String[] phoneArgs = {phone};
        // Selects by the pphone column with a bound argument. Only the first matching row is read.
        Cursor camera = database.query("balever", null, "pphone=?", phoneArgs,
                null, null, null);
        if (camera.moveToFirst()) {
            modeValue = camera.getString(camera.getColumnIndex("mode"));
            fotoSizeValue = camera.getString(camera.getColumnIndex("fotosize"));
            videoSizeValue = camera.getString(camera.getColumnIndex("videosize"));
            fotoNumberValue = camera.getString(camera.getColumnIndex("fotonumber"));
            videoLengthValue = camera.getString(camera.getColumnIndex("videolength"));
            delayUnit = camera.getString(camera.getColumnIndex("delay"));
            delayMinutes = camera.getString(camera.getColumnIndex("delayMM"));
            delaySeconds = camera.getString(camera.getColumnIndex("delaySS"));
            stampValue = camera.getString(camera.getColumnIndex("stamp"));
            senseValue = camera.getString(camera.getColumnIndex("sense"));
            timerEnabled = camera.getString(camera.getColumnIndex("timer1"));
            timerOnHour = camera.getString(camera.getColumnIndex("timer1onHH"));
            timerOnMinute = camera.getString(camera.getColumnIndex("timer1onMM"));
            timerOffHour = camera.getString(camera.getColumnIndex("timer1offHH"));
            timerOffMinute = camera.getString(camera.getColumnIndex("timer1offMM"));
            timer2Enabled = camera.getString(camera.getColumnIndex("timer2"));
            timer2OnHour = camera.getString(camera.getColumnIndex("timer2onHH"));
            timer2OnMinute = camera.getString(camera.getColumnIndex("timer2onMM"));
            timer2OffHour = camera.getString(camera.getColumnIndex("timer2offHH"));
            timer2OffMinute = camera.getString(camera.getColumnIndex("timer2offMM"));
            serialValue = camera.getString(camera.getColumnIndex("serial"));
            passwordValue = camera.getString(camera.getColumnIndex("password"));
            lapseEnabled = camera.getString(camera.getColumnIndex("lapse"));
            lapseHour = camera.getString(camera.getColumnIndex("lapseHH"));
            lapseMinute = camera.getString(camera.getColumnIndex("lapseMM"));
            lapseSecond = camera.getString(camera.getColumnIndex("lapseSS"));
            orgNameValue = camera.getString(camera.getColumnIndex("orgname"));
            cycleValue = camera.getString(camera.getColumnIndex("cycle"));
            audioValue = camera.getString(camera.getColumnIndex("audio"));
            gpsValue = camera.getString(camera.getColumnIndex("gps"));

            // The cursor and database are closed before the dialogs are built. Each later save
            // opens its own database through dbHelper.
            camera.close();
            database.close();

            TextView cameraname = (TextView) findViewById(R.id.textView13);
            // The header shows the name from the tname extra above the phone number.
            cameraname.setText(cameraName + "\n" + phone);

            modeDialog = new Dialog(this, R.style.DialogWithTitle);
            modeDialog.setContentView(R.layout.setmode);
            // One LayoutParams object is reused for every dialog. Each time, it is refreshed from
            // that dialog's window with copyFrom, then width and height are set to wrap content
            // before being applied.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(modeDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            modeDialog.getWindow().setAttributes(params);
            modeDialog.setTitle(R.string.mode);
            modeText = (TextView) findViewById(R.id.txtmode);
            // Maps the stored mode to its fragment and label: photo gives ",M0", video ",M1" and
            // photo+video ",M2". Any other value leaves modeCode unset and the label as the layout
            // defines it.
            switch (modeValue) {
                case "photo":
                    modeCode = ",M0";
                    modeText.setText(R.string.photomode);
                    break;
                case "photo+video":
                    modeCode = ",M2";
                    modeText.setText(R.string.photovideo);
                    break;
                case "video":
                    modeCode = ",M1";
                    modeText.setText(R.string.videomode);
                    break;
                default:
                    break;
            }

            fotoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
            fotoSizeDialog.setContentView(R.layout.setphotosizebalever);
            params.copyFrom(fotoSizeDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            fotoSizeDialog.getWindow().setAttributes(params);
            fotoSizeDialog.setTitle(R.string.photosize);
            fotoSizeText = (TextView) findViewById(R.id.txtfotosize);
            // The stored size is shown with an "M" suffix, so "5" appears as "5M".
            fotoSizeText.setText(fotoSizeValue + "M");
            // Sizes 12, 8, 5 and 1.3 map to ",IS0" through ",IS3" in that order. The same order is
            // used for the radio positions in setfotosize.
            switch (fotoSizeValue) {
                case "12":
                    fotoSizeCode = ",IS0";
                    break;
                case "8":
                    fotoSizeCode = ",IS1";
                    break;
                case "5":
                    fotoSizeCode = ",IS2";
                    break;
                case "1.3":
                    fotoSizeCode = ",IS3";
                    break;
                default:
                    break;
            }

            videoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
            videoSizeDialog.setContentView(R.layout.setvideosize);
            params.copyFrom(videoSizeDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            videoSizeDialog.getWindow().setAttributes(params);
            videoSizeDialog.setTitle(R.string.videosize);
            videoSizeText = (TextView) findViewById(R.id.txtvideosize);
            // The stored key is the frame height, and the label shows the full resolution. For
            // example "720" shows "1280 x 720" and sends ",VR1".
            switch (videoSizeValue) {
                case "1080":
                    videoSizeCode = ",VR0";
                    videoSizeText.setText("1440 x 1080");
                    break;
                case "720":
                    videoSizeCode = ",VR1";
                    videoSizeText.setText("1280 x 720");
                    break;
                case "640":
                    videoSizeCode = ",VR2";
                    videoSizeText.setText("640 x 480");
                    break;
                default:
                    break;
            }

            fotoNumberDialog = new Dialog(this, R.style.DialogWithTitle);
            fotoNumberDialog.setContentView(R.layout.setfotonumber);
            params.copyFrom(fotoNumberDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            fotoNumberDialog.getWindow().setAttributes(params);
            fotoNumberDialog.setTitle(R.string.photonumber);
            fotoNumberText = (TextView) findViewById(R.id.txtfotonumber);
            fotoNumberText.setText(fotoNumberValue);
            // One, two or three photos per trigger map to ",S0", ",S1" and ",S2".
            switch (fotoNumberValue) {
                case "1":
                    fotoNumberCode = ",S0";
                    break;
                case "2":
                    fotoNumberCode = ",S1";
                    break;
                case "3":
                    fotoNumberCode = ",S2";
                    break;
                default:
                    break;
            }

            videoLengthText = (TextView) findViewById(R.id.textView23);
            videoLengthText.setText(videoLengthValue);
            videoLengthDialog = new Dialog(this, R.style.DialogWithTitle);
            videoLengthDialog.setContentView(R.layout.setvideolength);
            params.copyFrom(videoLengthDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            videoLengthDialog.getWindow().setAttributes(params);
            videoLengthDialog.setTitle(R.string.androidvideolength);
            // The picker covers 5 to 30 and starts at the stored length. Integer.valueOf needs a
            // numeric string here, or onCreate throws.
            videoLengthPicker = (NumberPicker) videoLengthDialog.findViewById(R.id.numberPicker2);
            videoLengthPicker.setMaxValue(30);
            videoLengthPicker.setMinValue(5);
            videoLengthPicker.setValue(Integer.valueOf(videoLengthValue));
            videoLengthPicker.setWrapSelectorWheel(false);
            // The length is sent as the raw number, so 10 gives ",V10".
            videoLengthCode = ",V" + videoLengthValue;

            delayText = (TextView) findViewById(R.id.textView25);
            delayDialog = new Dialog(this, R.style.DialogWithTitle);
            delayDialog.setContentView(R.layout.balever_setdelay);
            params.copyFrom(delayDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            delayDialog.getWindow().setAttributes(params);
            delayDialog.setTitle(R.string.delay);
            delayPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker1);
            // The maximum is set before the unit-specific minimum and before setValue, because
            // NumberPicker keeps its value inside the current range.
            delayPicker.setMaxValue(59);
            delayPicker.setWrapSelectorWheel(false);
            delayOptionGroup = (RadioGroup) delayDialog.findViewById(R.id.rgDel);
            // Minutes use a picker range of 1 to 59 and are sent converted to seconds, so 5
            // minutes gives ",I300".
            if (delayUnit.equals("M")) {
                delayOptionGroup.check(R.id.rbMin);
                delayPicker.setMinValue(1);
                delayPicker.setValue(Integer.valueOf(delayMinutes));
                delayText.setText(delayMinutes + " " + getString(R.string.min));
                delayCode = ",I" + String.valueOf(Integer.valueOf(delayMinutes)*60);
            }
            else if (delayUnit.equals("S")) {
                // Seconds use a range of 3 to 59 and are sent unchanged, so 45 gives ",I45".
                delayOptionGroup.check(R.id.rbSec);
                delayPicker.setMinValue(3);
                delayPicker.setValue(Integer.valueOf(delaySeconds));
                delayText.setText(delaySeconds + " " + getString(R.string.sec));
                delayCode = ",I" + Integer.valueOf(delaySeconds);
            }
            else {
                // With a unit other than M or S, the label reads not set and delayCode stays
                // unset.
                delayText.setText(getString(R.string.notset));
            }

            serialDialog = new Dialog(this, R.style.DialogWithTitle);
            serialDialog.setContentView(R.layout.setserial);
            params.copyFrom(serialDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            serialDialog.getWindow().setAttributes(params);
            serialText = (TextView) findViewById(R.id.textView29);
            // A null or empty serial sends ",SN1". Otherwise the value follows a semicolon, so
            // "1234" gives ",SN0;1234".
            if (serialValue == null || serialValue.equals("")) serialCode = ",SN1";
            else {
                serialCode = ",SN0;" + serialValue;
                serialText.setText(serialValue);
            }

            passwordText = (TextView) findViewById(R.id.textView299);
            // Same rule as the serial: ",PA1" when nothing is stored, otherwise ",PA0;" followed
            // by the stored digits.
            if (passwordValue == null || passwordValue.equals("")) passwordCode = ",PA1";
            else {
                passwordCode = ",PA0;" + passwordValue;
                passwordText.setText(passwordValue);
            }

            orgNameText = (TextView) findViewById(R.id.txtorgname);
            // The organisation name follows the same empty-or-value rule with ",N1" and ",N0;"
            // followed by the text.
            if (orgNameValue == null || orgNameValue.equals("")) orgNameCode = ",N1";
            else {
                orgNameCode = ",N0;" + orgNameValue;
                orgNameText.setText(orgNameValue);
            }

            // The sensitivity dialog uses the sif_setsense layout, whose radio group setsense
            // finds under rgroup_sense.
            senseDialog = new Dialog(this, R.style.DialogWithTitle);
            senseDialog.setContentView(R.layout.sif_setsense);
            params.copyFrom(senseDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            senseDialog.getWindow().setAttributes(params);
            senseDialog.setTitle(R.string.sense);
            senseText = (TextView) findViewById(R.id.txtsense);
            // high, normal and low map to ",P0", ",P1" and ",P2".
            switch (senseValue) {
                case "high":
                    senseCode = ",P0";
                    senseText.setText(R.string.high);
                    break;
                case "normal":
                    senseCode = ",P1";
                    senseText.setText(R.string.normal);
                    break;
                case "low":
                    senseCode = ",P2";
                    senseText.setText(R.string.low);
                    break;
                default:
                    break;
            }

            // One on/off dialog is shared by cycle, audio and GPS. setonoff picks the setting and
            // the title from the clicked view each time it opens.
            onOffDialog = new Dialog(this, R.style.DialogWithTitle);
            onOffDialog.setContentView(R.layout.setpir);
            params.copyFrom(onOffDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            onOffDialog.getWindow().setAttributes(params);
            cycleText = (TextView) findViewById(R.id.txtcycle);
            audioText = (TextView) findViewById(R.id.txtaudio);
            gpsText = (TextView) findViewById(R.id.txtgps);
            // For all three on/off settings, on ends in 0 and off in 1. Cycle uses ",SC", audio
            // ",R" and GPS ",G".
            switch (cycleValue) {
                case "on":
                    cycleCode = ",SC0";
                    cycleText.setText(R.string.on);
                    break;
                case "off":
                    cycleCode = ",SC1";
                    cycleText.setText(R.string.off);
                    break;
                default:
                    break;
            }
            switch (audioValue) {
                case "on":
                    audioCode = ",R0";
                    audioText.setText(R.string.on);
                    break;
                case "off":
                    audioCode = ",R1";
                    audioText.setText(R.string.off);
                    break;
                default:
                    break;
            }
            switch (gpsValue) {
                case "on":
                    gpsCode = ",G0";
                    gpsText.setText(R.string.on);
                    break;
                case "off":
                    gpsCode = ",G1";
                    gpsText.setText(R.string.off);
                    break;
                default:
                    break;
            }

            stampDialog = new Dialog(this, R.style.DialogWithTitle);
            stampDialog.setContentView(R.layout.settimestampbalever);
            params.copyFrom(stampDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            stampDialog.getWindow().setAttributes(params);
            stampDialog.setTitle(R.string.timestamp);
            stampText = (TextView) findViewById(R.id.textView255);
            // The digits do not follow the order of the cases: off is ",D0", date ",D1" and
            // datetime ",D2".
            switch (stampValue) {
                case "date":
                    stampCode = ",D1";
                    stampText.setText(R.string.date);
                    break;
                case "datetime":
                    stampCode = ",D2";
                    stampText.setText(R.string.datetime);
                    break;
                case "off":
                    stampCode = ",D0";
                    stampText.setText(R.string.off);
                    break;
                default:
                    break;
            }

            lapseText = (TextView) findViewById(R.id.textView33);
            // Any value other than off counts as enabled here. Each part is padded to two digits
            // for the command, so 1 h 5 m 0 s gives ",TL0;01:05:00", while the label shows the
            // unpadded numbers.
            if (lapseEnabled.equals("off")) {
                lapseCode = ",TL1";
                lapseText.setText(R.string.off);
            }
            else {
                String lapseHH, lapseMM, lapseSS;
                // Padding only checks for a single character, which covers every picker value from
                // 0 to 59.
                lapseHH = lapseHour.length() == 1 ? "0" + lapseHour : lapseHour;
                lapseMM = lapseMinute.length() == 1 ? "0" + lapseMinute : lapseMinute;
                lapseSS = lapseSecond.length() == 1 ? "0" + lapseSecond : lapseSecond;
                lapseCode = ",TL0;" + lapseHH + ":" + lapseMM + ":" + lapseSS;
                lapseText.setText(lapseHour + "h: " + lapseMinute + "m: " + lapseSecond + "s: ");
            }
            lapseDialog = new Dialog(this, R.style.DialogWithTitle);
            lapseDialog.setContentView(R.layout.setinterval);
            params.copyFrom(lapseDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lapseDialog.getWindow().setAttributes(params);
            lapseDialog.setTitle(R.string.timelapse);
            // The interval dialog holds a switch and three pickers: hours 0 to 23, minutes and
            // seconds 0 to 59. None of them wraps past its ends.
            lapseSwitch = (Switch) lapseDialog.findViewById(R.id.switch2);
            lapseHourPicker = (NumberPicker) lapseDialog.findViewById(R.id.numberPicker1);
            lapseHourPicker.setMaxValue(23);
            lapseHourPicker.setMinValue(0);
            lapseHourPicker.setWrapSelectorWheel(false);
            lapseMinutePicker = (NumberPicker) lapseDialog.findViewById(R.id.numberPicker2);
            lapseMinutePicker.setMaxValue(59);
            lapseMinutePicker.setMinValue(0);
            lapseMinutePicker.setWrapSelectorWheel(false);
            lapseSecondPicker = (NumberPicker) lapseDialog.findViewById(R.id.numberPicker3);
            lapseSecondPicker.setMaxValue(59);
            lapseSecondPicker.setMinValue(0);
            lapseSecondPicker.setWrapSelectorWheel(false);
            // The switch starts off and the pickers start disabled. setInterval sets the switch
            // from lapseEnabled each time the dialog opens.
            lapseSwitch.setChecked(false);
            lapseHourPicker.setEnabled(false);
            lapseMinutePicker.setEnabled(false);
            lapseSecondPicker.setEnabled(false);

            timerText = (TextView) findViewById(R.id.textView39);
            // The timer fragment carries start and stop as HH:MM pairs separated by a semicolon.
            // On 6:30 and off 18:0 gives ",T10;06:30;18:00", and a disabled timer sends ",T11".
            if (timerEnabled.equals("on")) {
                String onHH, onMM, offHH, offMM;
                onHH = timerOnHour.length() == 1 ? "0" + timerOnHour : timerOnHour;
                onMM = timerOnMinute.length() == 1 ? "0" + timerOnMinute : timerOnMinute;
                offHH = timerOffHour.length() == 1 ? "0" + timerOffHour : timerOffHour;
                offMM = timerOffMinute.length() == 1 ? "0" + timerOffMinute : timerOffMinute;
                timerCode = ",T10;" + onHH + ":" + onMM+";" + offHH + ":" + offMM;
                timerText.setText(getString(R.string.on) + ": " + timerOnHour + "h:" + timerOnMinute + "m\n" +
                        getString(R.string.off) + ": " + timerOffHour + "h:" + timerOffMinute + "m");
            }
            else {
                timerCode = ",T11";
                timerText.setText(R.string.off);
            }
            timerDialog = new Dialog(this,R.style.DialogWithTitle);
            timerDialog.setContentView(R.layout.settimer);
            params.copyFrom(timerDialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timerDialog.getWindow().setAttributes(params);
            timerDialog.setTitle(R.string.timer);
            timerSwitch = (Switch) timerDialog.findViewById(R.id.switch2);
            timerOnHourPicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker11);
            timerOnHourPicker.setMaxValue(23);
            timerOnHourPicker.setMinValue(0);
            timerOnHourPicker.setWrapSelectorWheel(false);
            timerOnMinutePicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker12);
            timerOnMinutePicker.setMaxValue(59);
            timerOnMinutePicker.setMinValue(0);
            timerOnMinutePicker.setWrapSelectorWheel(false);
            timerOffHourPicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker13);
            timerOffHourPicker.setMaxValue(23);
            timerOffHourPicker.setMinValue(0);
            timerOffHourPicker.setWrapSelectorWheel(false);
            timerOffMinutePicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker14);
            timerOffMinutePicker.setMaxValue(59);
            timerOffMinutePicker.setMinValue(0);
            timerOffMinutePicker.setWrapSelectorWheel(false);
            timerOffMinutePicker.setWrapSelectorWheel(false);
            // The pickers receive the stored times in both branches. When the timer is off they
            // are also disabled until the switch listener set in settimer enables them.
            if (timerEnabled.equals("on")) {
                timerSwitch.setChecked(true);
                timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
                timerOnMinutePicker.setValue(Integer.valueOf(timerOnMinute));
                timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
                timerOffMinutePicker.setValue(Integer.valueOf(timerOffMinute));
            }
            else {
                // The stored times are kept on the disabled pickers, so switching the timer on
                // later starts from the last saved times.
                timerSwitch.setChecked(false);
                timerOnHourPicker.setEnabled(false);
                timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
                timerOnMinutePicker.setEnabled(false);
                timerOnMinutePicker.setValue(Integer.valueOf(timerOnMinute));
                timerOffHourPicker.setEnabled(false);
                timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
                timerOffMinutePicker.setEnabled(false);
                timerOffMinutePicker.setValue(Integer.valueOf(timerOffMinute));
            }

            timer2Text = (TextView) findViewById(R.id.textView47);
            // The second timer uses the same format with prefix ",T2", giving ",T20;" with the two
            // times when on and ",T21" when off.
            if (timer2Enabled.equals("on")) {
                String onHH, onMM, offHH, offMM;
                onHH = timer2OnHour.length() == 1 ? "0" + timer2OnHour : timer2OnHour;
                onMM = timer2OnMinute.length() == 1 ? "0" + timer2OnMinute : timer2OnMinute;
                offHH = timer2OffHour.length() == 1 ? "0" + timer2OffHour : timer2OffHour;
                offMM = timer2OffMinute.length() == 1 ? "0" + timer2OffMinute : timer2OffMinute;
                timer2Code = ",T20;" + onHH + ":" + onMM+";" + offHH + ":" + offMM;
                timer2Text.setText(getString(R.string.on) + ": " + timer2OnHour + "h:" + timer2OnMinute + "m\n" +
                        getString(R.string.off) + ": " + timer2OffHour + "h:" + timer2OffMinute + "m");
            }
            else {
                timer2Code = ",T21";
                timer2Text.setText(R.string.off);
            }
            // Both timer dialogs inflate settimer. Their view ids match, and each dialog's own
            // findViewById keeps the two sets of pickers apart.
            timer2Dialog = new Dialog(this,R.style.DialogWithTitle);
            timer2Dialog.setContentView(R.layout.settimer);
            params.copyFrom(timer2Dialog.getWindow().getAttributes());
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timer2Dialog.getWindow().setAttributes(params);
            timer2Dialog.setTitle(R.string.timer2);
            timer2Switch = (Switch) timer2Dialog.findViewById(R.id.switch2);
            timer2OnHourPicker = (NumberPicker) timer2Dialog.findViewById(R.id.numberPicker11);
            timer2OnHourPicker.setMaxValue(23);
            timer2OnHourPicker.setMinValue(0);
            timer2OnHourPicker.setWrapSelectorWheel(false);
            timer2OnMinutePicker = (NumberPicker) timer2Dialog.findViewById(R.id.numberPicker12);
            timer2OnMinutePicker.setMaxValue(59);
            timer2OnMinutePicker.setMinValue(0);
            timer2OnMinutePicker.setWrapSelectorWheel(false);
            timer2OffHourPicker = (NumberPicker) timer2Dialog.findViewById(R.id.numberPicker13);
            timer2OffHourPicker.setMaxValue(23);
            timer2OffHourPicker.setMinValue(0);
            timer2OffHourPicker.setWrapSelectorWheel(false);
            timer2OffMinutePicker = (NumberPicker) timer2Dialog.findViewById(R.id.numberPicker14);
            timer2OffMinutePicker.setMaxValue(59);
            timer2OffMinutePicker.setMinValue(0);
            timer2OffMinutePicker.setWrapSelectorWheel(false);
            if (timer2Enabled.equals("on")) {
                timer2Switch.setChecked(true);
                timer2OnHourPicker.setValue(Integer.valueOf(timer2OnHour));
                timer2OnMinutePicker.setValue(Integer.valueOf(timer2OnMinute));
                timer2OffHourPicker.setValue(Integer.valueOf(timer2OffHour));
                timer2OffMinutePicker.setValue(Integer.valueOf(timer2OffMinute));
            }
            else {
                timer2Switch.setChecked(false);
                timer2OnHourPicker.setEnabled(false);
                timer2OnHourPicker.setValue(Integer.valueOf(timer2OnHour));
                timer2OnMinutePicker.setEnabled(false);
                timer2OnMinutePicker.setValue(Integer.valueOf(timer2OnMinute));
                timer2OffHourPicker.setEnabled(false);
                timer2OffHourPicker.setValue(Integer.valueOf(timer2OffHour));
                timer2OffMinutePicker.setEnabled(false);
                timer2OffMinutePicker.setValue(Integer.valueOf(timer2OffMinute));
            }

            // The send handler rebuilds the whole command from the ticked checkboxes on each
            // click. It does not reuse the previous smsText.
            Button sendBtn = (Button) findViewById(R.id.btnSendSms);
            sendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Seventeen checkboxes, one per setting. Their ids pair with the checkbox each
                    // Ok handler ticks, for example checkBox9 for mode and checkBox25 for GPS.
                    CheckBox modeBox = (CheckBox) findViewById(R.id.checkBox9);
                    CheckBox fotoSizeBox = (CheckBox) findViewById(R.id.checkBox100);
                    CheckBox videoSizeBox = (CheckBox) findViewById(R.id.checkBox11);
                    CheckBox fotoNumberBox = (CheckBox) findViewById(R.id.checkBox12);
                    CheckBox videoLengthBox = (CheckBox) findViewById(R.id.checkBox13);
                    CheckBox delayBox = (CheckBox) findViewById(R.id.checkBox14);
                    CheckBox senseBox = (CheckBox) findViewById(R.id.checkBox15);
                    CheckBox stampBox = (CheckBox) findViewById(R.id.checkBox16);
                    CheckBox timerBox = (CheckBox) findViewById(R.id.checkBox17);
                    CheckBox timer2Box = (CheckBox) findViewById(R.id.checkBox18);
                    CheckBox passwordBox = (CheckBox) findViewById(R.id.checkBox19);
                    CheckBox serialBox = (CheckBox) findViewById(R.id.checkBox20);
                    CheckBox lapseBox = (CheckBox) findViewById(R.id.checkBox21);
                    CheckBox orgNameBox = (CheckBox) findViewById(R.id.checkBox22);
                    CheckBox cycleBox = (CheckBox) findViewById(R.id.checkBox23);
                    CheckBox audioBox = (CheckBox) findViewById(R.id.checkBox24);
                    CheckBox gpsBox = (CheckBox) findViewById(R.id.checkBox25);

                    // Fragments are appended in this fixed order, whatever order the boxes were
                    // ticked in, so mode photo plus sensitivity high gives "menu,M0,P0". For each
                    // included setting the old Sent and Delivered icons are hidden and its
                    // progress bar is shown until a status broadcast arrives.
                    smsText = "menu";
                    if (modeBox.isChecked() == true) {
                        smsText += modeCode;
                        ((ImageView) findViewById(R.id.modeSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.modeDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.modePB)).setVisibility(View.VISIBLE);
                    }
                    if (fotoSizeBox.isChecked() == true) {
                        smsText += fotoSizeCode;
                        ((ImageView) findViewById(R.id.fotosizeSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.fotosizeDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.fotosizePB)).setVisibility(View.VISIBLE);
                    }
                    if (videoSizeBox.isChecked() == true) {
                        smsText += videoSizeCode;
                        ((ImageView) findViewById(R.id.videosizeSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.videosizeDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.videosizePB)).setVisibility(View.VISIBLE);
                    }
                    if (fotoNumberBox.isChecked() == true) {
                        smsText += fotoNumberCode;
                        ((ImageView) findViewById(R.id.fotonumberSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.fotonumberDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.fotonumberPB)).setVisibility(View.VISIBLE);
                    }
                    if (videoLengthBox.isChecked() == true) {
                        smsText += videoLengthCode;
                        ((ImageView) findViewById(R.id.videolengthSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.videolengthDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.videolengthPB)).setVisibility(View.VISIBLE);
                    }
                    if (delayBox.isChecked() == true) {
                        smsText += delayCode;
                        ((ImageView) findViewById(R.id.delaySent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.delayDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.delayPB)).setVisibility(View.VISIBLE);
                    }
                    if (senseBox.isChecked() == true) {
                        smsText += senseCode;
                        ((ImageView) findViewById(R.id.senseSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.senseDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.sensePB)).setVisibility(View.VISIBLE);
                    }
                    if (stampBox.isChecked() == true) {
                        smsText += stampCode;
                        ((ImageView) findViewById(R.id.stampSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.stampDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.stampPB)).setVisibility(View.VISIBLE);
                    }
                    if (timerBox.isChecked() == true) {
                        smsText += timerCode;
                        ((ImageView) findViewById(R.id.timerSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.timerDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.timerPB)).setVisibility(View.VISIBLE);
                    }
                    if (timer2Box.isChecked() == true) {
                        smsText += timer2Code;
                        ((ImageView) findViewById(R.id.timer2Sent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.timer2Deliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.timer2PB)).setVisibility(View.VISIBLE);
                    }
                    if (passwordBox.isChecked() == true) {
                        smsText += passwordCode;
                        ((ImageView) findViewById(R.id.passwordSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.passwordDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.passwordPB)).setVisibility(View.VISIBLE);
                    }
                    if (serialBox.isChecked() == true) {
                        smsText += serialCode;
                        ((ImageView) findViewById(R.id.serialSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.serialDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.serialPB)).setVisibility(View.VISIBLE);
                    }
                    if (lapseBox.isChecked() == true) {
                        smsText += lapseCode;
                        ((ImageView) findViewById(R.id.lapseSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.lapseDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.lapsePB)).setVisibility(View.VISIBLE);
                    }
                    if (orgNameBox.isChecked() == true) {
                        smsText += orgNameCode;
                        ((ImageView) findViewById(R.id.orgnameSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.orgnameDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.orgnamePB)).setVisibility(View.VISIBLE);
                    }
                    if (cycleBox.isChecked() == true) {
                        smsText += cycleCode;
                        ((ImageView) findViewById(R.id.cycleSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.cycleDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.cyclePB)).setVisibility(View.VISIBLE);
                    }
                    if (audioBox.isChecked() == true) {
                        smsText += audioCode;
                        ((ImageView) findViewById(R.id.audioSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.audioDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.audioPB)).setVisibility(View.VISIBLE);
                    }
                    if (gpsBox.isChecked() == true) {
                        smsText += gpsCode;
                        ((ImageView) findViewById(R.id.gpsSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.gpsDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.gpsPB)).setVisibility(View.VISIBLE);
                    }

                    // Text still equal to "menu" means no box was ticked. Only a warning is shown,
                    // nothing is sent and no progress bar was changed.
                    if (smsText.equals("menu")) {
                        AlertDialog.Builder warningDialog = new AlertDialog.Builder(BaleverCameraSetup.this,R.style.Theme_AppCompat_Light_Dialog_Alert);
                        warningDialog.setTitle(R.string.warningtitle);
                        warningDialog.setMessage(R.string.balevermessage);
                        warningDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        });
                        warningDialog.show();
                    }
                    else {
                        // a non-ASCII SMS holds only 70 characters
                        if (!isAscii(smsText.getBytes())) {
                            // The length limit counts chars of the joined text. Text that passes
                            // isAscii is sent without a length check here.
                            if (smsText.length() > 70) {
                                // The progress bars shown just above are hidden again, because
                                // this command is not sent.
                                hideSendingProgress();
                                AlertDialog.Builder warningDialog = new AlertDialog.Builder(BaleverCameraSetup.this,R.style.Theme_AppCompat_Light_Dialog_Alert);
                                warningDialog.setTitle(R.string.warningtitle);
                                warningDialog.setMessage(R.string.longsms);
                                warningDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                                warningDialog.show();
                            }
                            else sendSmsCommand(phone, smsText);
                        }
                        else sendSmsCommand(phone, smsText);
                    }
                }
            });

            // Cancel closes the screen without sending. Settings already confirmed in dialogs stay
            // saved in the database.
            Button cancelBtn = (Button) findViewById(R.id.btnCancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            // The status receiver is registered only on this path, where a camera row was found.
            registerSmsStatusReceiver();
        }
        else {
            // No row for this phone: close what was opened, show DbErrorDialog and end this
            // activity without building any dialog.
            camera.close();
            database.close();
            Intent error = new Intent(this, DbErrorDialog.class);
            startActivity(error);
            finish();
        }
    }

    /**
     * Returns true only if the bytes survive a round trip through US-ASCII unchanged. A byte above
     * 127 decodes to a replacement character that re-encodes as a different byte, so the arrays
     * differ. The caller passes smsText.getBytes(), which uses the platform default charset. An
     * exception leaves the result false.
     */
    public static final boolean isAscii(byte[] s) {
        boolean isAscii = false;
        try {
            isAscii = Arrays.equals(s, new String(s, "US-ASCII").getBytes("US-ASCII"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isAscii;
    }

    /**
     * Handles three local actions. sms_sent hides the progress bars and marks icons again,
     * sms_notsent only hides the progress bars, and sms_delivered only marks icons. Marking reads
     * the provider again, so the icons reflect the sent-SMS store at that moment.
     */
    public void registerSmsStatusReceiver() {
        smsStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent i) {
                // The filter below admits only these three actions, so getAction() is non-null for
                // the string switch.
                switch (i.getAction()) {
                    case "sms_sent":
                        hideSendingProgress();
                        refreshSmsStatus();
                        break;
                    case "sms_notsent":
                        hideSendingProgress();
                        break;
                    case "sms_delivered":
                        refreshSmsStatus();
                        break;
                }
            }
        };
        IntentFilter smsSentFilter = new IntentFilter("sms_sent");
        smsSentFilter.addAction("sms_notsent");
        smsSentFilter.addAction("sms_delivered");
        // With local registration, only broadcasts sent through LocalBroadcastManager inside this
        // app reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsStatusReceiver, smsSentFilter);
        receiverRegistered = true;
    }

    /**
     * Hides all seventeen progress bars, shown or not, because neither the send path nor the
     * status path records which settings were included.
     */
    public void hideSendingProgress() {
        ((ProgressBar) findViewById(R.id.modePB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.fotosizePB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.videosizePB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.fotonumberPB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.videolengthPB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.delayPB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.sensePB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.stampPB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.timerPB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.timer2PB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.passwordPB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.serialPB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.lapsePB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.orgnamePB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.cyclePB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.audioPB)).setVisibility(View.INVISIBLE);
        ((ProgressBar) findViewById(R.id.gpsPB)).setVisibility(View.INVISIBLE);
    }

    /**
     * Marks the Sent or Delivered icon of each setting whose prefix appears in any SMS sent to
     * this camera. Each prefix is mapped to a name, and the icon id is looked up from that name,
     * so ",IS" becomes fotosize and selects fotosizeDeliv or fotosizeSent.
     */
    public void refreshSmsStatus() {
        // Prefixes include their leading comma, so ",S0" does not match inside ",IS0". Photo
        // number and sensitivity are listed value by value because a bare ",S" or ",P" would also
        // match ",SN", ",SC" or ",PA".
        String[] smsmarks = {",M",",IS",",VR",",SC",",V",",I",",PA",",D",",T1",",T2",",P0",",P1",",P2",",SN",",TL",",N",",S0",",S1",",S2",",R",",G"};
        // Maps each prefix to the stem of its icon ids. Every stem needs both a Deliv and a Sent
        // view id in the layout.
        ContentValues smsDict = new ContentValues();
        smsDict.put(",M", "mode");
        smsDict.put(",IS", "fotosize");
        smsDict.put(",VR", "videosize");
        smsDict.put(",S0", "fotonumber");
        smsDict.put(",S1", "fotonumber");
        smsDict.put(",S2", "fotonumber");
        smsDict.put(",V", "videolength");
        smsDict.put(",I", "delay");
        smsDict.put(",P0", "sense");
        smsDict.put(",P1", "sense");
        smsDict.put(",P2", "sense");
        smsDict.put(",D", "stamp");
        smsDict.put(",T1", "timer");
        smsDict.put(",T2", "timer2");
        smsDict.put(",PA", "password");
        smsDict.put(",SN", "serial");
        smsDict.put(",TL", "lapse");
        smsDict.put(",N", "orgname");
        smsDict.put(",SC", "cycle");
        smsDict.put(",R", "audio");
        smsDict.put(",G", "gps");
        try {
            // Queries the Android SMS provider for messages to this address with type 2, the
            // provider's type for sent messages. No sort order is given, and every matching row is
            // visited.
            Cursor sent = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=? AND type=?", new String[]{phone, "2"}, null);
            if (sent.moveToFirst()) {
                do {
                    // Every prefix is tested against every message, so one body such as
                    // "menu,M0,P1" marks both the mode and the sensitivity icons.
                    for (String smsmark : smsmarks) {
                        String message = sent.getString(sent.getColumnIndex("body"));
                        // Icons are only made visible here; hiding happens in the send handler. A
                        // setting found in several messages with different statuses can therefore
                        // show both icons.
                        if (message != null && message.contains(smsmark)) {
                            // ",V" also occurs inside ",VR", so the character after the first ",V"
                            // is checked. If it is not R, this is a video length command; if it is
                            // R, the rest of the body is searched for a second ",V". For example
                            // "menu,VR1,V10" finds ",VR" first, then ",V10" after it, and marks
                            // video length.
                            if (smsmark.equals(",V")) {
                                String tempString = sent.getString(sent.getColumnIndex("body"));
                                if (tempString.charAt(tempString.indexOf(",V") + 2) != 'R') {
                                    // Status "0" is the provider's value for a completed delivery
                                    // report. Any other status, including none, marks only the
                                    // Sent icon.
                                    if (sent.getString(sent.getColumnIndex("status")).equals("0"))
                                        ((ImageView) findViewById(R.id.videolengthDeliv)).setVisibility(View.VISIBLE);
                                    else ((ImageView) findViewById(R.id.videolengthSent)).setVisibility(View.VISIBLE);
                                }
                                else {
                                    if (tempString.substring(tempString.indexOf(",V") + 2).contains(",V")) {
                                        if (sent.getString(sent.getColumnIndex("status")).equals("0"))
                                            ((ImageView) findViewById(R.id.videolengthDeliv)).setVisibility(View.VISIBLE);
                                        else ((ImageView) findViewById(R.id.videolengthSent)).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            else if (smsmark.equals(",I")) {
                                // ",I" also occurs inside ",IS" and is handled the same way.
                                // "menu,IS2,I300" first meets ",IS", then finds ",I300" in the
                                // rest and marks delay.
                                String tempString = sent.getString(sent.getColumnIndex("body"));
                                if (tempString.charAt(tempString.indexOf(",I") + 2) != 'S') {
                                    if (sent.getString(sent.getColumnIndex("status")).equals("0"))
                                        ((ImageView) findViewById(R.id.delayDeliv)).setVisibility(View.VISIBLE);
                                    else ((ImageView) findViewById(R.id.delaySent)).setVisibility(View.VISIBLE);
                                }
                                else {
                                    if (tempString.substring(tempString.indexOf(",I") + 2).contains(",I")) {
                                        if (sent.getString(sent.getColumnIndex("status")).equals("0"))
                                            ((ImageView) findViewById(R.id.delayDeliv)).setVisibility(View.VISIBLE);
                                        else ((ImageView) findViewById(R.id.delaySent)).setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            else {
                                // Other prefixes need no second check. The icon id is resolved by
                                // name at run time, so renaming a layout id breaks only this
                                // lookup, not compilation.
                                if (sent.getString(sent.getColumnIndex("status")).equals("0"))
                                    ((ImageView) findViewById(getResources().getIdentifier(smsDict.getAsString(smsmark) + "Deliv", "id", getPackageName()))).setVisibility(View.VISIBLE);
                                else
                                    ((ImageView) findViewById(getResources().getIdentifier(smsDict.getAsString(smsmark) + "Sent", "id", getPackageName()))).setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                while (sent.moveToNext());
            }
            sent.close();
        }
        catch (Exception e) {
            // Any failure here, such as a refused query without SMS read permission, opens
            // PermissionDialog with permission readsms and finishes this activity. Because the
            // receiver also calls this method, a failure after a status broadcast closes the
            // screen too.
            e.printStackTrace();
            startActivity(new Intent(this,PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission","readsms"));
            finish();
        }
    }

    /**
     * Presets the radio group from modeValue, then sets fresh listeners, which replace those of
     * earlier opens. On Ok the checked button's position selects photo, video or photo+video. The
     * handler then updates the fragment, the label and the mode column, and ticks the mode
     * checkbox.
     */
    public void setmode(View view) {
        Button send_mode = (Button) modeDialog.findViewById(R.id.btnSendMode);
        send_mode.setText("Ok");
        Button modeCancel = (Button) modeDialog.findViewById(R.id.btnModeCancel);
        // Reassigns the shared optionGroup field to this dialog's group before the Ok listener
        // reads it.
        optionGroup = (RadioGroup) modeDialog.findViewById(R.id.radiogroup);
        switch (modeValue) {
            case "photo":
                optionGroup.check(R.id.radioModeCamera);
                break;
            case "video":
                optionGroup.check(R.id.radioModeVideo);
                break;
            case "photo+video":
                optionGroup.check(R.id.radioModeCamVideo);
                break;
            default:
                break;
        }
        send_mode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // найдем выбранную радиокнопку
                RadioButton selectedRadioButton = (RadioButton) optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                // найдем индекс радиокнопки
                int selectedIndex = optionGroup.indexOfChild(selectedRadioButton);
                // Positions follow the order of buttons in the layout. With nothing checked, the
                // id is -1, the lookup returns null and the index is -1. The default case then
                // leaves the fields unchanged, although the current value is still written and the
                // box still ticked.
                switch (selectedIndex) {
                    case 0:
                        modeValue = "photo";
                        modeCode = ",M0";
                        modeText.setText(R.string.photomode);
                        break;
                    case 1:
                        modeValue = "video";
                        modeCode = ",M1";
                        modeText.setText(R.string.videomode);
                        break;
                    case 2:
                        modeValue = "photo+video";
                        modeCode = ",M2";
                        modeText.setText(R.string.photovideo);
                        break;
                    default: break;
                }
                // Each save opens a writable database, updates only this camera's row by pphone
                // and closes it again.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("mode", modeValue);
                db.update("balever", cv, "pphone=?", new String[]{phone});
                db.close();
                // Ticking the box makes the next send include this setting; this handler itself
                // sends nothing.
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox9);
                checkBox.setChecked(true);
                modeDialog.dismiss();
            }
        });
        modeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeDialog.dismiss();
            }
        });
        modeDialog.show();
    }

    /**
     * Same flow as setmode for the photo size: preset from fotoSizeValue, read the checked
     * position on Ok, then save the fotosize column and tick checkBox100.
     */
    public void setfotosize(View view) {
        Button send_fs = (Button) fotoSizeDialog.findViewById(R.id.btnSendMode);
        send_fs.setText("Ok");
        Button fsCancel = (Button) fotoSizeDialog.findViewById(R.id.btnModeCancel);
        // The size layout's radio group shares the id radiogroup with the mode layout. Each lookup
        // goes through its own dialog, so the two groups stay apart.
        optionGroup = (RadioGroup) fotoSizeDialog.findViewById(R.id.radiogroup);
        switch (fotoSizeValue) {
            case "12":
                optionGroup.check(R.id.radio12MP);
                break;
            case "8":
                optionGroup.check(R.id.radio8MP);
                break;
            case "5":
                optionGroup.check(R.id.radio5MP);
                break;
            case "1.3":
                optionGroup.check(R.id.radio13MP);
                break;
            default:
                break;
        }
        send_fs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // найдем выбранную радиокнопку
                RadioButton selectedRadioButton = (RadioButton) optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                // найдем индекс радиокнопки
                int selectedIndex = optionGroup.indexOfChild(selectedRadioButton);
                // Positions 0 to 3 give 12, 8, 5 and 1.3 with ",IS0" to ",IS3", the keys onCreate
                // reads back.
                switch (selectedIndex) {
                    case 0:
                        fotoSizeValue = "12";
                        fotoSizeCode = ",IS0";
                        break;
                    case 1:
                        fotoSizeValue = "8";
                        fotoSizeCode = ",IS1";
                        break;
                    case 2:
                        fotoSizeValue = "5";
                        fotoSizeCode = ",IS2";
                        break;
                    case 3:
                        fotoSizeValue = "1.3";
                        fotoSizeCode = ",IS3";
                        break;
                    default: break;
                }
                fotoSizeText.setText(fotoSizeValue + " M");
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("fotosize", fotoSizeValue);
                db.update("balever", cv, "pphone=?", new String[]{phone});
                db.close();
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox100);
                checkBox.setChecked(true);
                fotoSizeDialog.dismiss();
            }
        });
        fsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fotoSizeDialog.dismiss();
            }
        });
        fotoSizeDialog.show();
    }

    /**
     * Same flow for the video size: preset from videoSizeValue, save the videosize column and tick
     * checkBox11.
     */
    public void setvideosize(View view) {
        Button send_vs = (Button) videoSizeDialog.findViewById(R.id.btnSendMode);
        send_vs.setText("Ok");
        Button vsCancel = (Button) videoSizeDialog.findViewById(R.id.btnModeCancel);
        optionGroup = (RadioGroup) videoSizeDialog.findViewById(R.id.radiogroup);
        switch (videoSizeValue) {
            case "1080":
                optionGroup.check(R.id.radioFullHD);
                break;
            case "720":
                optionGroup.check(R.id.radioHalfHD);
                break;
            case "640":
                optionGroup.check(R.id.radioVGA);
                break;
            default:
                break;
        }
        send_vs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // найдем выбранную радиокнопку
                RadioButton selectedRadioButton = (RadioButton) optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                // найдем индекс радиокнопки
                int selectedIndex = optionGroup.indexOfChild(selectedRadioButton);
                // Positions 0 to 2 map to 1080, 720 and 640 and set both the resolution label and
                // ",VR0" to ",VR2".
                switch (selectedIndex) {
                    case 0:
                        videoSizeValue = "1080";
                        videoSizeText.setText("1440 x 1080");
                        videoSizeCode = ",VR0";
                        break;
                    case 1:
                        videoSizeValue = "720";
                        videoSizeText.setText("1280 x 720");
                        videoSizeCode = ",VR1";
                        break;
                    case 2:
                        videoSizeValue = "640";
                        videoSizeText.setText("640 x 480");
                        videoSizeCode = ",VR2";
                        break;
                    default: break;
                }
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("videosize", videoSizeValue);
                db.update("balever", cv, "pphone=?", new String[]{phone});
                db.close();
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox11);
                checkBox.setChecked(true);
                videoSizeDialog.dismiss();
            }
        });
        vsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoSizeDialog.dismiss();
            }
        });
        videoSizeDialog.show();
    }

    /**
     * Same flow for the number of photos: preset from fotoNumberValue, save the fotonumber column
     * and tick checkBox12.
     */
    public void setfotonumber(View view) {
        Button send_fn = (Button) fotoNumberDialog.findViewById(R.id.btnSendMode);
        send_fn.setText("Ok");
        Button fnCancel = (Button) fotoNumberDialog.findViewById(R.id.btnModeCancel);
        optionGroup = (RadioGroup) fotoNumberDialog.findViewById(R.id.radiogroup);
        switch (fotoNumberValue) {
            case "1":
                optionGroup.check(R.id.radiofoto1);
                break;
            case "2":
                optionGroup.check(R.id.radiofoto2);
                break;
            case "3":
                optionGroup.check(R.id.radiofoto3);
                break;
            default:
                break;
        }
        send_fn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // найдем выбранную радиокнопку
                RadioButton selectedRadioButton = (RadioButton) optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                // найдем индекс радиокнопки
                int selectedIndex = optionGroup.indexOfChild(selectedRadioButton);
                // Positions 0 to 2 give one to three photos and ",S0" to ",S2". The label shows
                // the count itself.
                switch (selectedIndex) {
                    case 0:
                        fotoNumberValue = "1";
                        fotoNumberCode = ",S0";
                        break;
                    case 1:
                        fotoNumberValue = "2";
                        fotoNumberCode = ",S1";
                        break;
                    case 2:
                        fotoNumberValue = "3";
                        fotoNumberCode = ",S2";
                        break;
                    default: break;
                }
                fotoNumberText.setText(fotoNumberValue);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("fotonumber", fotoNumberValue);
                db.update("balever", cv, "pphone=?", new String[]{phone});
                db.close();
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox12);
                checkBox.setChecked(true);
                fotoNumberDialog.dismiss();
            }
        });
        fnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fotoNumberDialog.dismiss();
            }
        });
        fotoNumberDialog.show();
    }

    /**
     * Uses the picker's current value as the new length. The picker is not reset from
     * videoLengthValue when the dialog opens, so a value left on the wheel by a cancelled edit
     * shows again next time.
     */
    public void setvideolength(View view) {
        Button send_vl = (Button) videoLengthDialog.findViewById(R.id.btnSendMode);
        send_vl.setText("Ok");
        Button vlCancel = (Button) videoLengthDialog.findViewById(R.id.btnModeCancel);
        send_vl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthValue = String.valueOf(videoLengthPicker.getValue());
                videoLengthText.setText(videoLengthValue);
                // A wheel value of 15 gives ",V15", and the same string is stored in the
                // videolength column.
                videoLengthCode = ",V" + videoLengthValue;
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("videolength", videoLengthValue);
                db.update("balever", cv, "pphone=?", new String[]{phone});
                db.close();
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox13);
                checkBox.setChecked(true);
                videoLengthDialog.dismiss();
            }
        });
        vlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthDialog.dismiss();
            }
        });
        videoLengthDialog.show();
    }

    /**
     * Switching the unit only changes the picker minimum, 1 for minutes and 3 for seconds.
     * NumberPicker raises a lower current value to the new minimum. On Ok, position 0 means
     * minutes and position 1 seconds.
     */
    public void setdelay(View view) {
        Button btnSendDelay = (Button) delayDialog.findViewById(R.id.btnSendMode);
        btnSendDelay.setText("Ok");
        Button btnDelayCancel = (Button) delayDialog.findViewById(R.id.btnModeCancel);
        // The unit listener is set again on each open, replacing the previous one, so it always
        // adjusts this dialog's picker.
        delayOptionGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.rbMin:
                        delayPicker.setMinValue(1);
                        break;
                    case R.id.rbSec:
                        delayPicker.setMinValue(3);
                        break;
                    default:
                        break;
                }
            }
        });
        // Seeds the picker from the unit saved last. After a minutes save, for example, the wheel
        // shows the stored minutes.
        if (delayUnit.equals("S")) delayPicker.setValue(Integer.valueOf(delaySeconds));
        else if (delayMinutes != null) delayPicker.setValue(Integer.valueOf(delayMinutes));
        btnSendDelay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses the database field for this write and closes it below.
                database = dbHelper.getWritableDatabase();
                String[] phoneArgs = {phone};
                ContentValues cv = new ContentValues();
                RadioButton selectedOption = (RadioButton) delayDialog.findViewById(delayOptionGroup.getCheckedRadioButtonId());
                int selectedOptionIndex = delayOptionGroup.indexOfChild(selectedOption);
                // Minutes are stored as picked but sent in seconds: a wheel value of 2 stores
                // delayMM 2 and sends ",I120". Only the column for the chosen unit is written, so
                // the other keeps its old value.
                switch (selectedOptionIndex) {
                    case 0:
                        delayUnit = "M";
                        delayMinutes = String.valueOf(delayPicker.getValue());
                        delayCode = ",I" + String.valueOf(Integer.valueOf(delayMinutes)*60);
                        cv.put("delayMM", delayMinutes);
                        delayText.setText(delayMinutes + " " + getString(R.string.min));
                        break;
                    case 1:
                        delayUnit = "S";
                        delaySeconds = String.valueOf(delayPicker.getValue());
                        delayCode = ",I" + delaySeconds;
                        cv.put("delaySS", delaySeconds);
                        delayText.setText(delaySeconds + " " + getString(R.string.sec));
                        break;
                    // With no unit checked, the row falls back to 1 minute and 3 seconds, while
                    // the delay column keeps delayUnit and delayCode stays as it was.
                    default:
                        cv.put("delayMM", "1");
                        cv.put("delaySS", "3");
                        break;
                }
                // The unit column is written in every branch, so the M or S read by onCreate
                // matches the last chosen option.
                cv.put("delay", delayUnit);
                database.update("balever", cv, "pphone=?", phoneArgs);
                database.close();
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox14);
                checkBox.setChecked(true);
                delayDialog.dismiss();
            }
        });
        btnDelayCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayDialog.dismiss();
            }
        });
        delayDialog.show();
    }

    /**
     * One dialog serves three text settings, chosen by the clicked view's id: serial, password or
     * organisation name. Each branch sets the hint, input type and title and fills the field from
     * the stored value. When nothing is stored, the switch is off and the field disabled. dbColumn
     * carries the choice into the Ok listener.
     */
    public void setSerial2(View view) {
        Button btnSendSerial = (Button) serialDialog.findViewById(R.id.btnSendMode);
        btnSendSerial.setText("Ok");
        Button btnSerialCancel = (Button) serialDialog.findViewById(R.id.btnModeCancel);
        // The switch and text field are looked up again on every open and stored in the shared
        // fields read by both listeners.
        dialogSwitch = (Switch) serialDialog.findViewById(R.id.switch1);
        dialogEditText = (EditText) serialDialog.findViewById(R.id.editText55);
        String dbColumn;
        switch (view.getId()) {
            case R.id.textView28:
            case R.id.textView29:
                dbColumn = "serial";
                dialogEditText.setHint(R.string.balever4digits);
                // Serial and password use the number input type, so the keyboard offers digits.
                dialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                serialDialog.setTitle(R.string.cameraname);
                if (serialValue == null || serialValue.equals("")) {
                    dialogEditText.setText("");
                    dialogEditText.setEnabled(false);
                    dialogSwitch.setChecked(false);
                }
                else {
                    dialogEditText.setEnabled(true);
                    dialogEditText.setText(serialValue);
                    dialogSwitch.setChecked(true);
                }
                break;
            case R.id.textView288:
            case R.id.textView299:
                dbColumn = "password";
                dialogEditText.setHint(R.string.balever4digits);
                dialogEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
                serialDialog.setTitle(R.string.password);
                if (passwordValue == null || passwordValue.equals("")) {
                    dialogEditText.setText("");
                    dialogEditText.setEnabled(false);
                    dialogSwitch.setChecked(false);
                }
                else {
                    dialogEditText.setEnabled(true);
                    dialogEditText.setText(passwordValue);
                    dialogSwitch.setChecked(true);
                }
                break;
            case R.id.txtorgname:
            case R.id.textView35:
                dbColumn = "orgname";
                dialogEditText.setHint("8 letters/digits");
                // The organisation name is capped at 8 characters by a length filter on the text
                // field.
                dialogEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(8)});
                dialogEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                serialDialog.setTitle(R.string.orgname);
                if (orgNameValue == null || orgNameValue.equals("")) {
                    dialogEditText.setText("");
                    dialogEditText.setEnabled(false);
                    dialogSwitch.setChecked(false);
                }
                else {
                    dialogEditText.setEnabled(true);
                    dialogEditText.setText(orgNameValue);
                    dialogSwitch.setChecked(true);
                }
                break;
            default:
                // An unrecognised view sets dbColumn to the string null. The Ok handler's switch
                // then changes no setting.
                dbColumn = "null";
                break;
        }
        // Toggling the switch only enables or disables the field. The typed text stays until Ok
        // decides whether to use it.
        dialogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) dialogEditText.setEnabled(true);
                else dialogEditText.setEnabled(false);
            }
        });
        // On Ok the matching checkbox is ticked before the value is read. With the switch on, the
        // typed text becomes the value, label and fragment, so 1234 as a serial gives ",SN0;1234".
        // With it off, the value becomes an empty string and the disabling fragment is used.
        // onCreate treats that empty string as not set.
        btnSendSerial.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                switch (dbColumn) {
                    case "password":
                        CheckBox checkBox19 = (CheckBox) findViewById(R.id.checkBox19);
                        checkBox19.setChecked(true);
                        // Only the switch decides on or off, and the text field is read only when
                        // it is on.
                        if (dialogSwitch.isChecked()) {
                            passwordValue = dialogEditText.getText().toString();
                            passwordText.setText(passwordValue);
                            passwordCode = ",PA0;" + passwordValue;
                        }
                        else {
                            passwordValue = "";
                            passwordText.setText(R.string.notset);
                            passwordCode = ",PA1";
                        }
                        cv.put("password", passwordValue);
                        break;
                    case "serial":
                        CheckBox checkBox20 = (CheckBox) findViewById(R.id.checkBox20);
                        checkBox20.setChecked(true);
                        if (dialogSwitch.isChecked()) {
                            serialValue = dialogEditText.getText().toString();
                            serialText.setText(serialValue);
                            serialCode = ",SN0;" + serialValue;
                        }
                        else {
                            serialValue = "";
                            serialText.setText(R.string.notset);
                            serialCode = ",SN1";
                        }
                        cv.put("serial", serialValue);
                        break;
                    case "orgname":
                        CheckBox checkBox22 = (CheckBox) findViewById(R.id.checkBox22);
                        checkBox22.setChecked(true);
                        if (dialogSwitch.isChecked()) {
                            orgNameValue = dialogEditText.getText().toString();
                            orgNameText.setText(orgNameValue);
                            orgNameCode = ",N0;" + orgNameValue;
                        }
                        else {
                            orgNameValue = "";
                            orgNameText.setText(R.string.notset);
                            orgNameCode = ",N1";
                        }
                        cv.put("orgname", orgNameValue);
                        break;
                    default:
                        break;
                }
                // One update writes the single column put above, using this camera's pphone as the
                // bound argument.
                db.update("balever", cv, "pphone=?", new String[]{phone});
                db.close();
                serialDialog.dismiss();
            }
        });
        btnSerialCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serialDialog.dismiss();
            }
        });
        serialDialog.show();
    }

    /**
     * Same flow as setmode for sensitivity: preset from senseValue, save the sense column and tick
     * checkBox15.
     */
    public void setsense(View view) {
        Button btnSendSense = (Button) senseDialog.findViewById(R.id.btnSendMode);
        btnSendSense.setText("Ok");
        Button btnSenseCancel = (Button) senseDialog.findViewById(R.id.btnModeCancel);
        // Looks the label up again on each open. It is the same view onCreate found.
        senseText = (TextView) findViewById(R.id.txtsense);
        optionGroup = (RadioGroup) senseDialog.findViewById(R.id.rgroup_sense);
        switch (senseValue) {
            case "high":
                optionGroup.check(R.id.sensehigh_sif);
                break;
            case "normal":
                optionGroup.check(R.id.sensenormal_sif);
                break;
            case "low":
                optionGroup.check(R.id.senselow_sif);
                break;
            default:
                break;
        }
        btnSendSense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton selectedRadioButton = (RadioButton) optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                int selectedIndex = optionGroup.indexOfChild(selectedRadioButton);
                // Positions 0 to 2 give high, normal and low with ",P0" to ",P2", matching the
                // strings onCreate reads.
                switch (selectedIndex) {
                    case 0:
                        senseValue = "high";
                        senseCode = ",P0";
                        senseText.setText(R.string.high);
                        break;
                    case 1:
                        senseValue = "normal";
                        senseCode = ",P1";
                        senseText.setText(R.string.normal);
                        break;
                    case 2:
                        senseValue = "low";
                        senseCode = ",P2";
                        senseText.setText(R.string.low);
                        break;
                    default: break;
                }
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("sense", senseValue);
                db.update("balever", cv, "pphone=?", new String[]{phone});
                db.close();
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox15);
                checkBox.setChecked(true);
                senseDialog.dismiss();
            }
        });
        btnSenseCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senseDialog.dismiss();
            }
        });
        senseDialog.show();
    }

    /**
     * Same flow for the time stamp: preset from stampValue, save the stamp column and tick
     * checkBox16.
     */
    public void setstamp(View view) {
        Button send_st = (Button) stampDialog.findViewById(R.id.btnSendMode);
        send_st.setText("Ok");
        Button st_Cancel = (Button) stampDialog.findViewById(R.id.btnModeCancel);
        optionGroup = (RadioGroup) stampDialog.findViewById(R.id.radiogroup);
        // A null stampValue makes the string switch throw. The catch then shows a database error
        // toast and finishes the activity.
        try {
            switch (stampValue) {
                case "date":
                    optionGroup.check(R.id.radioStampDate);
                    break;
                case "datetime":
                    optionGroup.check(R.id.radioStampDateTime);
                    break;
                case "off":
                    optionGroup.check(R.id.radioStampOff);
                    break;
                default:
                    break;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, getString(R.string.dberror), Toast.LENGTH_LONG).show();
            finish();
        }
        send_st.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // найдем выбранную радиокнопку
                RadioButton selectedRadioButton = (RadioButton) optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                // найдем индекс радиокнопки
                int selectedIndex = optionGroup.indexOfChild(selectedRadioButton);
                // Radio positions are 0 date, 1 datetime, 2 off. The fragment digits do not follow
                // them: ",D1", ",D2", ",D0".
                switch (selectedIndex) {
                    case 0:
                        stampValue = "date";
                        stampCode = ",D1";
                        stampText.setText(R.string.date);
                        break;
                    case 1:
                        stampValue = "datetime";
                        stampCode = ",D2";
                        stampText.setText(R.string.datetime);
                        break;
                    case 2:
                        stampValue = "off";
                        stampCode = ",D0";
                        stampText.setText(R.string.off);
                        break;
                    default: break;
                }
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("stamp", stampValue);
                db.update("balever", cv, "pphone=?", new String[]{phone});
                db.close();
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox16);
                checkBox.setChecked(true);
                stampDialog.dismiss();
            }
        });
        st_Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stampDialog.dismiss();
            }
        });
        stampDialog.show();
    }

    /**
     * The clicked view's id selects cycle, audio or GPS and sets the title and preset for that
     * one. On Ok, position 0 means on and 1 off. Only the chosen setting changes, its own column
     * is written and its own checkbox ticked.
     */
    public void setonoff(View view) {
        Button btnSendonoff = (Button) onOffDialog.findViewById(R.id.btnSendMode);
        btnSendonoff.setText("Ok");
        Button btnOnOffCancel = (Button) onOffDialog.findViewById(R.id.btnModeCancel);
        optionGroup = (RadioGroup) onOffDialog.findViewById(R.id.radiogroup);
        String action;
        // Both the label and the caption of each row open this dialog, hence two ids per case.
        switch(view.getId()) {
            case R.id.txtcycle:
            case R.id.tvcycle:
                action = "cycle";
                onOffDialog.setTitle(R.string.sdcycle);
                switch (cycleValue) {
                    case "on":
                        optionGroup.check(R.id.radioPIRon);
                        break;
                    case "off":
                        optionGroup.check(R.id.radioPIRoff);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.txtaudio:
            case R.id.tvaudio:
                action = "audio";
                onOffDialog.setTitle(R.string.audio);
                switch (audioValue) {
                    case "on":
                        optionGroup.check(R.id.radioPIRon);
                        break;
                    case "off":
                        optionGroup.check(R.id.radioPIRoff);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.txtgps:
            case R.id.tvgps:
                action = "gps";
                onOffDialog.setTitle("GPS");
                switch (gpsValue) {
                    case "on":
                        optionGroup.check(R.id.radioPIRon);
                        break;
                    case "off":
                        optionGroup.check(R.id.radioPIRoff);
                        break;
                    default:
                        break;
                }
                break;
            default:
                // An unrecognised view sets action to the string null, and the Ok handler then
                // changes no setting.
                action = "null";
                break;
        }

        btnSendonoff.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton selectedRadioButton = (RadioButton) optionGroup.findViewById(optionGroup.getCheckedRadioButtonId());
                int selectedIndex = optionGroup.indexOfChild(selectedRadioButton);
                // The outer switch picks on or off and the inner one picks the setting, so cycle
                // on becomes ",SC0" and GPS off ",G1".
                switch(selectedIndex) {
                    case 0:
                        switch (action) {
                            case "cycle":
                                cycleValue = "on";
                                cycleCode = ",SC0";
                                cycleText.setText(R.string.on);
                                break;
                            case "audio":
                                audioValue = "on";
                                audioCode = ",R0";
                                audioText.setText(R.string.on);
                                break;
                            case "gps":
                                gpsValue = "on";
                                gpsCode = ",G0";
                                gpsText.setText(R.string.on);
                                break;
                            default: break;
                        }
                        break;
                    case 1:
                        switch (action) {
                            case "cycle":
                                cycleValue = "off";
                                cycleCode = ",SC1";
                                cycleText.setText(R.string.off);
                                break;
                            case "audio":
                                audioValue = "off";
                                audioCode = ",R1";
                                audioText.setText(R.string.off);
                                break;
                            case "gps":
                                gpsValue = "off";
                                gpsCode = ",G1";
                                gpsText.setText(R.string.off);
                                break;
                            default: break;
                        }
                        break;
                    default: break;
                }
                // A second switch on action ticks the checkbox and puts the column, so the radio
                // choice and the database write stay separate.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                switch (action) {
                    case "cycle":
                        CheckBox checkBox23 = (CheckBox) findViewById(R.id.checkBox23);
                        checkBox23.setChecked(true);
                        cv.put("cycle", cycleValue);
                        break;
                    case "audio":
                        CheckBox checkBox24 = (CheckBox) findViewById(R.id.checkBox24);
                        checkBox24.setChecked(true);
                        cv.put("audio", audioValue);
                        break;
                    case "gps":
                        CheckBox checkBox25 = (CheckBox) findViewById(R.id.checkBox25);
                        checkBox25.setChecked(true);
                        cv.put("gps", gpsValue);
                        break;
                    default:
                        break;
                }
                db.update("balever", cv, "pphone=?", new String[]{phone});
                db.close();
                onOffDialog.dismiss();
            }
        });
        btnOnOffCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOffDialog.dismiss();
            }
        });
        onOffDialog.show();
    }

    /**
     * Seeds the switch and pickers from the stored lapse values each time the dialog opens, so a
     * cancelled edit does not carry over. On Ok the switch decides: on stores the picker values
     * and pads them for the command, off stores only the off flag.
     */
    public void setInterval(View view) {
        Button send_intrv = (Button) lapseDialog.findViewById(R.id.btnSendMode);
        send_intrv.setText("Ok");
        Button cancel_intrv = (Button) lapseDialog.findViewById(R.id.btnModeCancel);
        if(lapseEnabled.equals("on")) lapseSwitch.setChecked(true);
        else lapseSwitch.setChecked(false);
        // Integer.valueOf needs lapseHour, lapseMinute and lapseSecond to be numeric strings, even
        // while the lapse is off.
        lapseHourPicker.setValue(Integer.valueOf(lapseHour));
        lapseMinutePicker.setValue(Integer.valueOf(lapseMinute));
        lapseSecondPicker.setValue(Integer.valueOf(lapseSecond));
        // The listener enables all three pickers together with the switch and disables them
        // together when it is turned off.
        lapseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    lapseHourPicker.setEnabled(true);
                    lapseMinutePicker.setEnabled(true);
                    lapseSecondPicker.setEnabled(true);
                }
                else {
                    lapseHourPicker.setEnabled(false);
                    lapseMinutePicker.setEnabled(false);
                    lapseSecondPicker.setEnabled(false);
                }
            }
        });
        send_intrv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hh, mm, ss;
                // For example 0 h 30 m 5 s stores "0", "30" and "5" and sends ",TL0;00:30:05".
                if (lapseSwitch.isChecked()) {
                    lapseEnabled = "on";
                    lapseHour = String.valueOf(lapseHourPicker.getValue());
                    lapseMinute = String.valueOf(lapseMinutePicker.getValue());
                    lapseSecond = String.valueOf(lapseSecondPicker.getValue());
                    hh = lapseHour.length() == 1 ? "0" + lapseHour : lapseHour;
                    mm = lapseMinute.length() == 1 ? "0" + lapseMinute : lapseMinute;
                    ss = lapseSecond.length() == 1 ? "0" + lapseSecond : lapseSecond;
                    lapseText.setText(lapseHour + "h:" + lapseMinute + "m:" + lapseSecond + "s");
                    lapseCode = ",TL0;" + hh + ":" + mm + ":" + ss;
                }
                else {
                    // When off, the hour, minute and second fields keep their previous values and
                    // are written back unchanged, so switching on later can start from them.
                    lapseEnabled = "off";
                    lapseText.setText(R.string.off);
                    lapseCode = ",TL1";
                }
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox21);
                checkBox.setChecked(true);
                // The dialog is dismissed before the database write. The row is then updated
                // through the shared dbValues, which may also carry timer columns from earlier
                // saves.
                lapseDialog.dismiss();
                database = dbHelper.getWritableDatabase();
                String[] phoneArgs = {phone};
                dbValues.put("lapse", lapseEnabled);
                dbValues.put("lapseHH", lapseHour);
                dbValues.put("lapseMM", lapseMinute);
                dbValues.put("lapseSS", lapseSecond);
                database.update("balever", dbValues, "pphone=?",
                        phoneArgs);
                database.close();
            }
        });
        cancel_intrv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lapseDialog.dismiss();
            }
        });
        lapseDialog.show();
    }

    /**
     * Unlike setInterval, the pickers are not reset from the stored times when the dialog opens.
     * They keep whatever the wheels last showed, starting from the values set in onCreate. On Ok
     * with the switch on, each time is stored unpadded and sent padded. With it off, only timer1
     * becomes off, and the stored times are written back as they were.
     */
    public void settimer(View view) {
        Button btnSendTimer = (Button) timerDialog.findViewById(R.id.btnSendMode);
        btnSendTimer.setText("Ok");
        Button btnTimerCancel = (Button) timerDialog.findViewById(R.id.btnModeCancel);
        // Replaces the switch listener on each open, enabling or disabling all four pickers
        // together.
        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    timerOnHourPicker.setEnabled(true);
                    timerOnMinutePicker.setEnabled(true);
                    timerOffHourPicker.setEnabled(true);
                    timerOffMinutePicker.setEnabled(true);
                }
                else {
                    timerOnHourPicker.setEnabled(false);
                    timerOnMinutePicker.setEnabled(false);
                    timerOffHourPicker.setEnabled(false);
                    timerOffMinutePicker.setEnabled(false);
                }
            }
        });
        btnSendTimer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hh1, mm1, hh2, mm2;
                if (timerSwitch.isChecked()) {
                    timerEnabled = "on";
                    timerOnHour = String.valueOf(timerOnHourPicker.getValue());
                    hh1 = timerOnHour.length() == 1 ? "0" + timerOnHour : timerOnHour;
                    timerOnMinute = String.valueOf(timerOnMinutePicker.getValue());
                    mm1 = timerOnMinute.length() == 1 ? "0" + timerOnMinute : timerOnMinute;
                    timerOffHour = String.valueOf(timerOffHourPicker.getValue());
                    hh2 = timerOffHour.length() == 1 ? "0" + timerOffHour : timerOffHour;
                    timerOffMinute = String.valueOf(timerOffMinutePicker.getValue());
                    mm2 = timerOffMinute.length() == 1 ? "0" + timerOffMinute : timerOffMinute;
                    timerText.setText(getString(R.string.on) + ": " + timerOnHour + "h:" + timerOnMinute + "m\n" +
                            getString(R.string.off) + ": " + timerOffHour + "h:" + timerOffMinute + "m");
                    // On 7:05 and off 19:45 give ",T10;07:05;19:45", while the label shows 7h:5m
                    // and 19h:45m.
                    timerCode = ",T10;" + hh1 + ":" + mm1 + ";" + hh2 + ":" + mm2;
                }
                else {
                    timerEnabled = "off";
                    timerText.setText(R.string.off);
                    timerCode = ",T11";
                }
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox17);
                checkBox.setChecked(true);
                timerDialog.dismiss();
                database = dbHelper.getWritableDatabase();
                String[] phoneArgs = {phone};
                dbValues.put("timer1", timerEnabled);
                dbValues.put("timer1onHH", timerOnHour);
                dbValues.put("timer1onMM", timerOnMinute);
                dbValues.put("timer1offHH", timerOffHour);
                dbValues.put("timer1offMM", timerOffMinute);
                // dbValues is shared, so this update also writes any lapse or second-timer columns
                // put into it earlier.
                database.update("balever", dbValues, "pphone=?",phoneArgs);
                database.close();
            }
        });
        btnTimerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDialog.dismiss();
            }
        });
        timerDialog.show();
    }

    /**
     * Same flow as settimer for the second timer. It uses its own switch and pickers, writes the
     * timer2 columns, builds ",T20;" or ",T21" and ticks checkBox18.
     */
    public void settimer2(View view) {
        Button btnSendTimer2 = (Button) timer2Dialog.findViewById(R.id.btnSendMode);
        btnSendTimer2.setText("Ok");
        Button btnTimer2Cancel = (Button) timer2Dialog.findViewById(R.id.btnModeCancel);
        timer2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    timer2OnHourPicker.setEnabled(true);
                    timer2OnMinutePicker.setEnabled(true);
                    timer2OffHourPicker.setEnabled(true);
                    timer2OffMinutePicker.setEnabled(true);
                }
                else {
                    timer2OnHourPicker.setEnabled(false);
                    timer2OnMinutePicker.setEnabled(false);
                    timer2OffHourPicker.setEnabled(false);
                    timer2OffMinutePicker.setEnabled(false);
                }
            }
        });
        btnSendTimer2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hh1, mm1, hh2, mm2;
                if (timer2Switch.isChecked()) {
                    timer2Enabled = "on";
                    timer2OnHour = String.valueOf(timer2OnHourPicker.getValue());
                    timer2OnMinute = String.valueOf(timer2OnMinutePicker.getValue());
                    timer2OffHour = String.valueOf(timer2OffHourPicker.getValue());
                    timer2OffMinute = String.valueOf(timer2OffMinutePicker.getValue());
                    hh1 = timer2OnHour.length() == 1 ? "0" + timer2OnHour : timer2OnHour;
                    mm1 = timer2OnMinute.length() == 1 ? "0" + timer2OnMinute : timer2OnMinute;
                    hh2 = timer2OffHour.length() == 1 ? "0" + timer2OffHour : timer2OffHour;
                    mm2 = timer2OffMinute.length() == 1 ? "0" + timer2OffMinute : timer2OffMinute;
                    timer2Text.setText(getString(R.string.on) + ": " + timer2OnHour + "h:" + timer2OnMinute + "m\n" +
                            getString(R.string.off) + ": " + timer2OffHour + "h:" + timer2OffMinute + "m");
                    // Same layout as the first timer: on 0:0 and off 23:59 gives
                    // ",T20;00:00;23:59".
                    timer2Code = ",T20;" + hh1 + ":" + mm1 + ";" + hh2 + ":" + mm2;
                }
                else {
                    timer2Enabled = "off";
                    timer2Text.setText(R.string.off);
                    timer2Code = ",T21";
                }
                CheckBox checkBox = (CheckBox) findViewById(R.id.checkBox18);
                checkBox.setChecked(true);
                timer2Dialog.dismiss();
                // Also written through the shared dbValues, so columns put by the first timer or
                // the lapse dialog go into this update as well.
                database = dbHelper.getWritableDatabase();
                String[] phoneArgs = {phone};
                dbValues.put("timer2", timer2Enabled);
                dbValues.put("timer2onHH", timer2OnHour);
                dbValues.put("timer2onMM", timer2OnMinute);
                dbValues.put("timer2offHH", timer2OffHour);
                dbValues.put("timer2offMM", timer2OffMinute);
                database.update("balever", dbValues, "pphone=?", phoneArgs);
                database.close();
            }
        });
        btnTimer2Cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer2Dialog.dismiss();
            }
        });
        timer2Dialog.show();
    }

    /**
     * Shows when the command for one setting was sent and whether it was delivered.
     */
    public void smsinfo(View view)
    {
        // The clicked view's resource entry name is the key into smsDict, so the info views must
        // be named exactly mode, fotosize, gps and so on.
        String button = getResources().getResourceEntryName(view.getId());
        // Maps each setting name to the prefix searched for in the sent bodies, the reverse
        // direction of the table in refreshSmsStatus.
        ContentValues smsDict = new ContentValues();
        smsDict.put("mode", ",M");
        smsDict.put("fotosize", ",IS");
        smsDict.put("videosize", ",VR");
        smsDict.put("fotonumber", ",S");
        smsDict.put("videolength", ",V");
        smsDict.put("delay", ",I");
        smsDict.put("sense", ",P");
        smsDict.put("stamp", ",D");
        smsDict.put("timer", ",T1");
        smsDict.put("timer2", ",T2");
        smsDict.put("password", ",PA");
        smsDict.put("serial", ",SN");
        smsDict.put("lapse", ",TL");
        smsDict.put("orgname", ",N");
        smsDict.put("cycle", ",SC");
        smsDict.put("audio", ",R");
        smsDict.put("gps", ",G");
        // The same sent-message query as refreshSmsStatus, run here without a try block.
        Cursor sent = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=? AND type=?", new String[]{phone, "2"}, null);
        if (sent.moveToFirst()) { // must check the result to prevent exception
            do {
                String message = sent.getString(sent.getColumnIndex("body"));
                // The first row in cursor order whose body contains the prefix is reported, and
                // break leaves the loop. If no row matches, nothing is shown.
                if (message != null && message.contains(smsDict.getAsString(button))) {
                    String string;
                    // Video length and delay need the same second-match test as refreshSmsStatus,
                    // because ",V" and ",I" also occur in ",VR" and ",IS". A body holding only the
                    // longer code is skipped, and the loop moves to the next message.
                    if (button.equals("videolength")) {
                        string = sent.getString(sent.getColumnIndex("body"));
                        if (string.charAt(string.indexOf(",V") + 2) != 'R') {
                            // The message gives the sent time and the delivery answer. The date
                            // column holds epoch milliseconds. It is formatted with the pattern
                            // HH:mm   dd-MM-yyyy when the device language is Russian and with the
                            // locale's date-time format otherwise. Delivery reads yes only when
                            // status equals 0, the provider's completed value.
                            AlertDialog smsstatus = new AlertDialog.Builder(this)
                                    .setTitle(getString(R.string.comstatus))
                                    .setMessage(getString(R.string.comsent) + " " + (Locale.getDefault().getLanguage().equals("ru") ? (new SimpleDateFormat("HH:mm   dd-MM-yyyy")) : (DateFormat.getDateTimeInstance())).format(new Date(Long.valueOf(sent.getString(sent.getColumnIndex("date"))))) + "\n" +
                                            getString(R.string.comrec) + " " + (sent.getString(sent.getColumnIndex("status")).equals("0") ? getString(R.string.yes) : getString(R.string.no)))
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            // The message TextView exists only after show(), so its size and
                            // spacing are set afterwards: 16 sp text with 10 extra pixels between
                            // lines.
                            TextView tv0 = (TextView) smsstatus.findViewById(android.R.id.message);
                            tv0.setTextSize(16);
                            tv0.setLineSpacing(10, 1);
                            break;
                        }
                        else {
                            if (string.substring(string.indexOf(",V") + 2).contains(",V")) {
                                AlertDialog smsstatus = new AlertDialog.Builder(this)
                                        .setTitle(getString(R.string.comstatus))
                                        .setMessage(getString(R.string.comsent) + " " + (Locale.getDefault().getLanguage().equals("ru") ? (new SimpleDateFormat("HH:mm   dd-MM-yyyy")) : (DateFormat.getDateTimeInstance())).format(new Date(Long.valueOf(sent.getString(sent.getColumnIndex("date"))))) + "\n" +
                                                getString(R.string.comrec) + " " + (sent.getString(sent.getColumnIndex("status")).equals("0") ? getString(R.string.yes) : getString(R.string.no)))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                                TextView tv0 = (TextView) smsstatus.findViewById(android.R.id.message);
                                tv0.setTextSize(16);
                                tv0.setLineSpacing(10, 1);
                                break;
                            }
                        }
                    }
                    else if (button.equals("delay")) {
                        string = sent.getString(sent.getColumnIndex("body"));
                        if (string.charAt(string.indexOf(",I") + 2) != 'S') {
                            AlertDialog smsstatus = new AlertDialog.Builder(this)
                                    .setTitle(getString(R.string.comstatus))
                                    .setMessage(getString(R.string.comsent) + " " + (Locale.getDefault().getLanguage().equals("ru") ? (new SimpleDateFormat("HH:mm   dd-MM-yyyy")) : (DateFormat.getDateTimeInstance())).format(new Date(Long.valueOf(sent.getString(sent.getColumnIndex("date"))))) + "\n" +
                                            getString(R.string.comrec) + " " + (sent.getString(sent.getColumnIndex("status")).equals("0") ? getString(R.string.yes) : getString(R.string.no)))
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            TextView tv0 = (TextView) smsstatus.findViewById(android.R.id.message);
                            tv0.setTextSize(16);
                            tv0.setLineSpacing(10, 1);
                            break;
                        }
                        else {
                            if (string.substring(string.indexOf(",I") + 2).contains(",I")) {
                                AlertDialog smsstatus = new AlertDialog.Builder(this)
                                        .setTitle(getString(R.string.comstatus))
                                        .setMessage(getString(R.string.comsent) + " " + (Locale.getDefault().getLanguage().equals("ru") ? (new SimpleDateFormat("HH:mm   dd-MM-yyyy")) : (DateFormat.getDateTimeInstance())).format(new Date(Long.valueOf(sent.getString(sent.getColumnIndex("date"))))) + "\n" +
                                                getString(R.string.comrec) + " " + (sent.getString(sent.getColumnIndex("status")).equals("0") ? getString(R.string.yes) : getString(R.string.no)))
                                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        }).show();
                                TextView tv0 = (TextView) smsstatus.findViewById(android.R.id.message);
                                tv0.setTextSize(16);
                                tv0.setLineSpacing(10, 1);
                                break;
                            }
                        }
                    }
                    else {
                        AlertDialog smsstatus = new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.comstatus))
                                .setMessage(getString(R.string.comsent) + " " + (Locale.getDefault().getLanguage().equals("ru") ? (new SimpleDateFormat("HH:mm   dd-MM-yyyy")) : (DateFormat.getDateTimeInstance())).format(new Date(Long.valueOf(sent.getString(sent.getColumnIndex("date"))))) + "\n" +
                                        getString(R.string.comrec) + " " + (sent.getString(sent.getColumnIndex("status")).equals("0") ? getString(R.string.yes) : getString(R.string.no)))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        TextView tv0 = (TextView) smsstatus.findViewById(android.R.id.message);
                        tv0.setTextSize(16);
                        tv0.setLineSpacing(10, 1);
                        break;
                    }
                }
            }
            while (sent.moveToNext());
        }
        // The cursor is closed after the loop, whether or not a dialog was shown.
        sent.close();
    }

    /**
     * Hands the number and text to the SMSsender service as the extras number and text. The
     * progress bars shown by the send handler stay visible until the receiver gets sms_sent or
     * sms_notsent.
     */
    protected void sendSmsCommand(String number, String message) {
        Intent sendIntent = new Intent(this, SMSsender.class);
        sendIntent.putExtra("number", number);
        sendIntent.putExtra("text", message);
        startService(sendIntent);
    }

    /**
     * These overrides only forward to the base class; nothing is saved or released in them.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unregisters the receiver registered at the end of onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsStatusReceiver);
    }

    /**
     * Inflates control_menu, which must contain the editcamera and delcamera items handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.control_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // Opens AddEditCamera in view mode with the camera's name and phone, then closes this
            // screen so it is built again from the database when reopened.
            case R.id.editcamera:
                startActivity(new Intent(BaleverCameraSetup.this, AddEditCamera.class).putExtra("who", "view").putExtra("name", cameraName).putExtra("pphone", phone));
                finish();
                result = true;
                break;
            // Deletion runs only after the confirmation dialog's Ok.
            case R.id.delcamera:
                confirmDeleteCamera();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Asks for confirmation, then removes the camera in order: drops its own table, deletes its
     * balever row, checks whether any camera still has push enabled, updates the observer cache
     * file and returns to PhotogalleryView.
     */
    private void confirmDeleteCamera() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(R.string.delcamconf);
        dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface msgdia, int which) {
                // Uses the static helper held by PhotogalleryView, not this activity's dbHelper.
                SQLiteDatabase db = PhotogalleryView.dbHelper.getWritableDatabase();
                // The table name is built from the phone extra and concatenated into the SQL,
                // because SQLite cannot bind table names as arguments.
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                db.delete("balever", "pphone=?", new String[] {String.valueOf(phone)});
                Cursor smtp = db.query("balever", new String[] {"push"}, "push=?", new String[] {"enabled"}, null, null, null);
                // The count adds balever rows with push enabled, which no longer include the
                // deleted row, to the value returned by CameraRepository.countPushEnabled for the
                // listed table names. Only a total of zero starts IMAPListener with action
                // stopidle, broadcasts stop_job locally and marks every row of the smtp table as
                // disabled.
                if(smtp.getCount() + CameraRepository.countPushEnabled(db, "acorn", "acorn3g", "acorn4g", "sifar", "sifar3g", "sifar35g", "sifar4g", "spromise", "keepguard", "other", "phototrap") == 0) {
                    startService(new Intent(BaleverCameraSetup.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(BaleverCameraSetup.this).sendBroadcast(new Intent("stop_job"));
                    ContentValues cv = new ContentValues();
                    cv.put("push", "disabled");
                    db.update("smtp", cv, null, null);
                }
                smtp.close();
                db.close();
                try {
                    // The observer file holds a serialized HashMap. The entry keyed by this phone
                    // is removed and the map written back. A missing or unreadable file is
                    // ignored, and an empty map is left as it is.
                    FileInputStream fis = openFileInput("observer"); ObjectInputStream is = new ObjectInputStream(fis);
                    HashMap observerCache = (HashMap) is.readObject();
                    is.close(); fis.close();
                    if(observerCache.size() != 0) {
                        observerCache.remove(phone);
                        if(observerCache.size() == 0) {}
                        try {
                            FileOutputStream fos = openFileOutput("observer", Context.MODE_PRIVATE); ObjectOutputStream os = new ObjectOutputStream(fos);
                            os.writeObject(observerCache);
                            os.flush(); os.close();
                            fos.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                catch (Exception ignored) {}
                // CLEAR_TOP with SINGLE_TOP returns to a PhotogalleryView already in the task and
                // delivers the delete action to it, rather than stacking a new instance.
                startActivity(new Intent(BaleverCameraSetup.this, PhotogalleryView.class).setAction("delete").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface msgdia, int which) {
            }
        });
        dialog.show();
    }
}
