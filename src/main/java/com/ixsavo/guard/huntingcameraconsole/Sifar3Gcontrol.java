/*
 * Shows and edits the stored settings of one SMS-controlled camera, chosen by the "phone" extra,
 * and sends them to the camera as a single text message. onCreate reads the camera's row from the
 * "sifar3g" table. For each setting it then fills a summary label, builds a dialog and derives a
 * short code string. Tapping a setting's name or value opens its dialog, and OK updates both the
 * readable field and its code. saveSettings writes the readable fields back to the row and joins
 * the codes into the message that sendSms passes to the SMSsender service. A local broadcast
 * receiver drives the status icons, and the options menu edits or deletes the camera.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Telephony;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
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
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Each setting lives here as three pieces kept in step: a readable string loaded from and saved to
 * the database (such as fotoSize), a code string put into the outgoing message (such as
 * fotoSizeCode), and the labels and dialog that show it. A handler that changes one of a pair must
 * also change the other, or the saved row and the sent message will disagree.
 */
public class Sifar3Gcontrol extends Activity {

int defaultValueTen = 10;
int zeroValue = 0;
int oneValue = 1;
int zeroValueAlt = 0;

/**
 * tableName is "a" followed by the phone without its first character; it names this camera's
 * message table, which deleteCamera drops. phone is also the value of the pphone column that keys
 * the settings row, and it is the number the SMS is sent to.
 */
String tableName, phone, cameraName, smsMessage;
/**
 * Contact values as they go into the message; saveSettings sets each one to the literal text
 * "null" when its input field is empty, and otherwise to the field's text.
 */
String firstPhoneCode, secondPhoneCode, firstEmailCode, secondEmailCode;
/**
 * Created in onCreate; saveSettings fills its own local ContentValues for the update.
 */
ContentValues values;
    /**
     * dbHelper lasts for the whole activity. database is opened in onCreate, closed once the row
     * has been read, and opened again in saveSettings for the update.
     */
    PhotogalleryView.DatabaseHelper dbHelper;
    SQLiteDatabase database;
RadioGroup senseGroup;

/**
 * One LayoutParams object shared by every dialog set-up below. Each use first copies that dialog's
 * own window attributes into it, then overrides only the width and height to WRAP_CONTENT before
 * applying it back.
 */
WindowManager.LayoutParams dialogParams;
Dialog modeDialog, fotoSizeDialog, videoSizeDialog, photoNumberDialog, delayDialog, senseDialog, lapseDialog, mmsLimitDialog, timerDialog, smsControlDialog, mmsDialog, smtpDialog, ftpDialog, camSwitchDialog, cycleDialog,nightModeDialog, reportDialog, videoLengthDialog;
/**
 * Readable setting values, one per column of the camera's row; the dialogs show them and
 * saveSettings writes them back. On/off settings use lower-case "on"/"off" here, while the
 * matching code field holds "ON"/"OFF" or a digit.
 */
String mode, fotoSize, videoSize, fotoNumber, videoLength, delay, delayHour, delayMinute, delaySecond, serial, sense, lapse, lapseHH, lapseMM, lapseSS, mmsLimit, timer, timerOnHour, timerOnMinute, timerOffHour, timerOffMinute, smsControl, firstPhone, secondPhone, firstEmail, secondEmail, cycle, nightMode, ftpState, mmsState, smtpState, report, reportHour, reportMinute, camSwitch;
TextView modeValueText, delayValueText, timerValueText,  lapseValueText, mmsLimitValueText, smsControlValueText, cycleValueText, nightModeValueText, reportValueText, videoLengthValueText;
Switch delaySwitch, lapseSwitch, timerSwitch, mmsLimitSwitch;
TextView camSwitchValueText;

/**
 * Starting values for the message codes. onCreate overwrites most of them from the stored row, so
 * an initial value reaches the message only where onCreate's mapping finds no match. For example,
 * modeCode stays "0" for a stored mode other than "Camera", "camera" or "Cam+Video", and
 * nightModeCode stays "1" for an unknown night mode.
 */
String camSwitchCode="1", modeCode ="0", fotoSizeCode = "1", videoSizeCode = "2", defaultDelayCode = "10", defaultOnCode = "1", senseCode = "0", delayCode = "OFF", lapseCode = "OFF", timerCode = "OFF", reportCode="OFF", cycleCode = "OFF", mmsCode="OFF", smtpCode = "OFF", ftpCode="OFF", nightModeCode="1", defaultOffState = "OFF", smsControlCode="1";
/**
 * onCreate sets the hour pickers to 0–23 and the minute and second pickers to 0–59. The value
 * pickers have their own ranges: MMS limit 1–99, video length 5–60 and photo count 1–5.
 */
NumberPicker delayHourPicker, delayMinutePicker, delaySecondPicker, lapseHourPicker, lapseMinutePicker, lapseSecondPicker, mmsLimitPicker, reportHourPicker, reportMinutePicker, videoLengthPicker;
NumberPicker timerOnHourPicker, timerOnMinutePicker, timerOffHourPicker, timerOffMinutePicker;
NumberPicker photoNumberPicker;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sifar3g_control);

    final Intent intent = getIntent();
    phone = intent.getStringExtra("phone");
    // phone must be present: substring(1) drops its first character, so a missing extra throws
    // here. A phone of "+123" gives the table name "a123".
    tableName = "a"+phone.substring(1);
    cameraName = intent.getStringExtra("tname");
    ((TextView)findViewById(R.id.textView6)).setText(cameraName+"\n"+phone);

    //sms status
    try {
        // Looks for a settings message already sent to this number so its status can be shown at
        // start-up. Reading the SMS provider needs permission, and any exception in this block
        // lands in the catch below, which opens the permission dialog.
        Cursor cur = getContentResolver().query(Uri.parse("content://sms/"), new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.BODY, Telephony.Sms.STATUS}, Telephony.Sms.ADDRESS + "=?", new String[]{phone}, null);
        if (cur.moveToFirst()) {
            do{
                String sms = cur.getString(cur.getColumnIndex(Telephony.Sms.BODY));
                // Only the first message in the cursor's order that starts with "$01*" counts;
                // saveSettings puts that prefix on every settings message. The break stops the
                // scan there, so later matches in the cursor are ignored.
                if (sms != null && sms.length() > 10 && sms.startsWith("$01*")){
                    ((FrameLayout)findViewById(R.id.status)).setVisibility(View.VISIBLE);
                    // Status "0" is the provider's complete value and shows the delivered icon;
                    // any other status shows the sent icon instead.
                    if (cur.getString(cur.getColumnIndex(Telephony.Sms.STATUS)).equals("0")){
                        ((ImageView)findViewById(R.id.statusDeliv)).setVisibility(View.VISIBLE);
                    }else{
                        ((ImageView)findViewById(R.id.statusSent)).setVisibility(View.VISIBLE);
                    }
                    break;
                }
            }while(cur.moveToNext());
        }
        cur.close();

    }catch (Exception e){
        e.printStackTrace();
        //dialog to ask permissions
        startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "readsms"));
        // finish() only marks the activity to close; onCreate still carries on into the database
        // set-up below.
        finish();
    }

    values = new ContentValues();

    dbHelper = new PhotogalleryView.DatabaseHelper(this);
    database = dbHelper.getWritableDatabase();
    // The settings row is matched by pphone equal to the full phone string. With no row, the final
    // else branch closes the cursor and database, opens DbErrorDialog and finishes instead of
    // building the screen.
    Cursor cursor = database.query("sifar3g", null, "pphone=?", new String[]{phone}, null, null, null);
    if (cursor.moveToFirst()) {
        // Every column is read as a string. Later code parses some with Integer.valueOf and
        // compares others with equals, so the numeric ones must be plain digits and the others
        // non-null for the set-up below to finish.
        mode = cursor.getString(cursor.getColumnIndex("mode"));
        fotoSize = cursor.getString(cursor.getColumnIndex("fotosize"));
        videoSize = cursor.getString(cursor.getColumnIndex("videosize"));
        fotoNumber = cursor.getString(cursor.getColumnIndex("fotonumber"));
        videoLength = cursor.getString(cursor.getColumnIndex("videolength"));
        delay = cursor.getString(cursor.getColumnIndex("delay"));
        delayHour = cursor.getString(cursor.getColumnIndex("delayH"));
        delayMinute = cursor.getString(cursor.getColumnIndex("delayMin"));
        delaySecond = cursor.getString(cursor.getColumnIndex("delaySec"));
        serial = cursor.getString(cursor.getColumnIndex("serial"));
        sense = cursor.getString(cursor.getColumnIndex("sense"));
        lapse = cursor.getString(cursor.getColumnIndex("lapse"));
        lapseHH = cursor.getString(cursor.getColumnIndex("lapseHH"));
        lapseMM = cursor.getString(cursor.getColumnIndex("lapseMM"));
        lapseSS = cursor.getString(cursor.getColumnIndex("lapseSS"));
        mmsLimit = cursor.getString(cursor.getColumnIndex("MMSlimit"));
        timer = cursor.getString(cursor.getColumnIndex("timer"));
        timerOnHour = cursor.getString(cursor.getColumnIndex("timeronHH"));
        timerOnMinute = cursor.getString(cursor.getColumnIndex("timeronMin"));
        timerOffHour = cursor.getString(cursor.getColumnIndex("timeroffHH"));
        timerOffMinute = cursor.getString(cursor.getColumnIndex("timeroffMin"));
        smsControl = cursor.getString(cursor.getColumnIndex("SMScontrol"));
        firstPhone = cursor.getString(cursor.getColumnIndex("phone1"));
        secondPhone = cursor.getString(cursor.getColumnIndex("phone2"));
        firstEmail = cursor.getString(cursor.getColumnIndex("email1"));
        secondEmail = cursor.getString(cursor.getColumnIndex("email2"));
        cycle = cursor.getString(cursor.getColumnIndex("cycle"));
        nightMode = cursor.getString(cursor.getColumnIndex("nightmode"));
        mmsState = cursor.getString(cursor.getColumnIndex("mms_"));
        smtpState = cursor.getString(cursor.getColumnIndex("smtp_"));
        ftpState = cursor.getString(cursor.getColumnIndex("ftp_"));
        camSwitch = cursor.getString(cursor.getColumnIndex("camswitch"));
        report = cursor.getString(cursor.getColumnIndex("report"));
        reportHour = cursor.getString(cursor.getColumnIndex("reportHH"));
        reportMinute = cursor.getString(cursor.getColumnIndex("reportMM"));
        // The cursor and database are closed before any dialog is built; nothing below reads the
        // database again until saveSettings reopens it through dbHelper.
        cursor.close();
        database.close();

        dialogParams = new WindowManager.LayoutParams();

        //---------------MODE-----------------------------------------------
        modeDialog = new Dialog(this, R.style.DialogWithTitle);
        modeDialog.setContentView(R.layout.sif_setmode);
        // copyFrom loads this dialog's own window attributes into the shared dialogParams before
        // the size override, so the same object can be reused for each dialog set up below.
        dialogParams.copyFrom(modeDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        modeDialog.getWindow().setAttributes(dialogParams);
        modeDialog.setTitle(R.string.mode);

        TextView modeName = (TextView) findViewById(R.id.tv4mode);
        modeValueText = (TextView) findViewById(R.id.tv4modevalue);
        final RadioGroup modeGroup = (RadioGroup) modeDialog.findViewById(R.id.sif_radiogroup);
        // Maps the stored mode to radio row, label and code: both spellings of "Camera" give row 0
        // and code "1", and "Cam+Video" gives row 1 and code "3". Any other value keeps the
        // layout's own selection and label, and leaves modeCode at its initial "0".
        switch (mode){
            case "Camera":
                modeGroup.check(modeGroup.getChildAt(0).getId());
                modeValueText.setText(R.string.photomode);
                modeCode="1";
                break;
            case "camera":
                modeGroup.check(modeGroup.getChildAt(0).getId());
                modeValueText.setText(R.string.photomode);
                modeCode="1";
                break;
            case "Cam+Video":
                modeGroup.check(modeGroup.getChildAt(1).getId());
                modeValueText.setText(R.string.photovideo);
                modeCode="3";
                break;
            default:
                break;
        }
        // Shared by the name and value labels. It re-selects the radio row from the saved mode
        // each time, so a choice left in the dialog by Cancel is replaced when the dialog opens
        // again.
        View.OnClickListener modeNameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (mode){
                    case "Camera":
                        modeGroup.check(modeGroup.getChildAt(0).getId());
                        modeCode="1";
                        break;
                    case "camera":
                        modeGroup.check(modeGroup.getChildAt(0).getId());
                        modeCode="1";
                        break;
                    case "Cam+Video":
                        modeGroup.check(modeGroup.getChildAt(1).getId());
                        modeCode="3";
                        break;
                    default:
                        break;
                }
                modeDialog.show();
            }
        };
        modeName.setOnClickListener(modeNameClick);
        modeValueText.setOnClickListener(modeNameClick);

        // Every dialog layout here uses the ids btnSendMode and btnModeCancel for its buttons;
        // this screen relabels the positive button as "OK".
        Button modeOk = (Button) modeDialog.findViewById(R.id.btnSendMode);
        Button modeCancel = (Button) modeDialog.findViewById(R.id.btnModeCancel);
        modeOk.setText("OK");
        modeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no radio button is checked, getCheckedRadioButtonId returns -1, findViewById
                // returns null and indexOfChild returns -1, so the default case leaves mode and
                // modeCode unchanged. Row 0 stores the capitalised "Camera".
                RadioButton radioButton = (RadioButton) modeGroup.findViewById(modeGroup.getCheckedRadioButtonId());
                int index = modeGroup.indexOfChild(radioButton);
                switch (index){
                    case 0:
                        mode = "Camera";
                        modeValueText.setText(R.string.photomode);
                        modeCode="1";
                        break;
                    case 1:
                        mode = "Cam+Video";
                        modeValueText.setText(R.string.photovideo);
                        modeCode="3";
                        break;
                    default:
                        break;
                }
                modeDialog.dismiss();
            }
        });
        modeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeDialog.dismiss();
            }
        });

        //---------------FOTO SIZE-----------------------------------------------
        fotoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
        fotoSizeDialog.setContentView(R.layout.sif_photosize);
        dialogParams.copyFrom(fotoSizeDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        fotoSizeDialog.getWindow().setAttributes(dialogParams);
        fotoSizeDialog.setTitle(R.string.fotosize);

        TextView fotoSizeName = (TextView) findViewById(R.id.tv4fotosize);
        final TextView fotoSizeValue = (TextView) findViewById(R.id.tv4fotosizevalue);
        final RadioGroup photoSizeGroup = (RadioGroup) fotoSizeDialog.findViewById(R.id.radiogroup);
        fotoSizeValue.setText(fotoSize);
        // Initial code from the stored size: "8MP" gives "2", "5MP" gives "3", and anything else,
        // "12MP" included, falls through to "1". The click and OK handlers use the same numbering
        // by radio row: row 0 is 12MP, row 1 is 8MP and row 2 is 5MP.
        fotoSizeCode = fotoSize.equals("8MP") ? "2" : fotoSize.equals("5MP") ? "3" : "1";
        View.OnClickListener fotoSizeNameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An unknown stored size matches no case, so the group keeps whatever selection it
                // already had and fotoSizeCode is not touched.
                switch (fotoSize){
                    case "12MP":
                        photoSizeGroup.check(photoSizeGroup.getChildAt(0).getId());
                        fotoSizeCode = "1";
                        break;
                    case "8MP":
                        photoSizeGroup.check(photoSizeGroup.getChildAt(1).getId());
                        fotoSizeCode = "2";
                        break;
                    case "5MP":
                        photoSizeGroup.check(photoSizeGroup.getChildAt(2).getId());
                        fotoSizeCode = "3";
                        break;
                    default:
                        break;
                }

                fotoSizeDialog.show();
            }
        };
        fotoSizeName.setOnClickListener(fotoSizeNameClick);
        fotoSizeValue.setOnClickListener(fotoSizeNameClick);

        Button fotoSizeOk = (Button) fotoSizeDialog.findViewById(R.id.btnSendMode);
        Button fotoSizeCancel = (Button) fotoSizeDialog.findViewById(R.id.btnModeCancel);
        fotoSizeOk.setText("OK");
        fotoSizeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row index 0–2 maps to 12MP, 8MP and 5MP. An index of -1 for no selection keeps
                // the previous size, and the label is redrawn from fotoSize either way.
                RadioButton itemSize = (RadioButton) photoSizeGroup.findViewById(photoSizeGroup.getCheckedRadioButtonId());
                int size = photoSizeGroup.indexOfChild(itemSize);
                switch (size){
                    case 0:
                        fotoSize = "12MP";
                        fotoSizeCode = "1";
                        break;
                    case 1:
                        fotoSize = "8MP";
                        fotoSizeCode = "2";
                        break;
                    case 2:
                        fotoSize = "5MP";
                        fotoSizeCode = "3";
                        break;
                    default:
                        break;
                }
                fotoSizeValue.setText(fotoSize);
                fotoSizeDialog.dismiss();
            }
        });
        fotoSizeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fotoSizeDialog.dismiss();
            }
        });
        //---------------VIDEO SIZE-----------------------------------------------
        videoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
        videoSizeDialog.setContentView(R.layout.setvideosize_sifar);
        dialogParams.copyFrom(videoSizeDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        videoSizeDialog.getWindow().setAttributes(dialogParams);
        videoSizeDialog.setTitle(R.string.videosize);

        TextView videoSizeName = (TextView) findViewById(R.id.tv4videosize);
        final TextView videoSizeValue = (TextView) findViewById(R.id.tv4videosizevalue);
        final RadioGroup videoSizeGroup = (RadioGroup) videoSizeDialog.findViewById(R.id.radiogroup);
        videoSizeValue.setText(videoSize);
        // Same pattern as photo size: "HD1080p" gives "1", "VGA" gives "3", and everything else,
        // "HD720p" included, becomes "2".
        videoSizeCode = videoSize.equals("HD1080p") ? "1" : videoSize.equals("VGA") ? "3" : "2";
        View.OnClickListener videoSizeNameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (videoSize){
                    case "HD1080p":
                        videoSizeGroup.check(videoSizeGroup.getChildAt(0).getId());
                        videoSizeCode = "1";
                        break;
                    case "HD720p":
                        videoSizeGroup.check(videoSizeGroup.getChildAt(1).getId());
                        videoSizeCode = "2";
                        break;
                    case "VGA":
                        videoSizeGroup.check(videoSizeGroup.getChildAt(2).getId());
                        videoSizeCode = "3";
                        break;
                    default:
                        break;
                }
                videoSizeDialog.show();
            }
        };
        videoSizeName.setOnClickListener(videoSizeNameClick);
        videoSizeValue.setOnClickListener(videoSizeNameClick);

        Button videoSizeOk = (Button) videoSizeDialog.findViewById(R.id.btnSendMode);
        Button videoSizeCancel = (Button) videoSizeDialog.findViewById(R.id.btnModeCancel);
        videoSizeOk.setText("OK");
        videoSizeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Radio rows 0, 1 and 2 are HD1080p, HD720p and VGA, matching the codes "1", "2"
                // and "3" that onCreate derives from the stored value.
                RadioButton itemSize = (RadioButton) videoSizeGroup.findViewById(videoSizeGroup.getCheckedRadioButtonId());
                int size = videoSizeGroup.indexOfChild(itemSize);
                switch (size){
                    case 0:
                        videoSize = "HD1080p";
                        videoSizeCode = "1";
                        break;
                    case 1:
                        videoSize = "HD720p";
                        videoSizeCode = "2";
                        break;
                    case 2:
                        videoSize = "VGA";
                        videoSizeCode = "3";
                        break;
                    default:
                        break;
                }
                videoSizeValue.setText(videoSize);
                videoSizeDialog.dismiss();
            }
        });
        videoSizeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoSizeDialog.dismiss();
            }
        });

        //---------------PHOTO NUMBER-----------------------------------------------
        photoNumberDialog = new Dialog(this, R.style.DialogWithTitle);
        photoNumberDialog.setContentView(R.layout.sif_setphotonumber);
        // The burst count is limited to 1–5. Integer.valueOf throws NumberFormatException if the
        // stored fotoNumber is not a plain number, and that exception leaves onCreate.
        photoNumberPicker = (NumberPicker) photoNumberDialog.findViewById(R.id.numberPicker2);
        photoNumberPicker.setMaxValue(5);
        photoNumberPicker.setMinValue(1);
        photoNumberPicker.setValue(Integer.valueOf(fotoNumber));
        photoNumberPicker.setWrapSelectorWheel(false);
        dialogParams.copyFrom(photoNumberDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        photoNumberDialog.getWindow().setAttributes(dialogParams);
        photoNumberDialog.setTitle(R.string.photonumber);

        TextView multishotName = (TextView) findViewById(R.id.tv4multishot);
        final TextView multishotValue = (TextView) findViewById(R.id.tv4multishotvalue);
        // fotoNumber goes into the message unchanged, so the digit shown here is the digit that is
        // sent.
        multishotValue.setText(fotoNumber);
        View.OnClickListener multishotNameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is not reset when the dialog opens, so it shows the last value chosen
                // in it. After an OK that equals fotoNumber; after a Cancel it may not.
                photoNumberDialog.show();
            }
        };
        multishotName.setOnClickListener(multishotNameClick);
        multishotValue.setOnClickListener(multishotNameClick);

        Button photoNumberOk = (Button) photoNumberDialog.findViewById(R.id.btnSendMode);
        Button photoNumberCancel = (Button) photoNumberDialog.findViewById(R.id.btnModeCancel);
        photoNumberOk.setText("OK");
        photoNumberOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picker value of 3, for example, becomes the string "3", used both for the
                // label and for the message field.
                fotoNumber = String.valueOf(photoNumberPicker.getValue());
                multishotValue.setText(fotoNumber);
                photoNumberDialog.dismiss();
            }
        });
        photoNumberCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoNumberDialog.dismiss();
            }
        });

        //---------------SENSE-----------------------------------------------
        senseDialog = new Dialog(this, R.style.DialogWithTitle);
        senseDialog.setContentView(R.layout.sif_setsense);
        dialogParams.copyFrom(senseDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        senseDialog.getWindow().setAttributes(dialogParams);
        senseDialog.setTitle(R.string.pirsens);

        TextView senseName = (TextView) findViewById(R.id.tv4pir);
        final TextView senseValue = (TextView) findViewById(R.id.tv4pirvalue);
        // The displayed label and the code follow the stored sensitivity.
        senseCode = sense.equals("mid") ? "1" : sense.equals("low") ? "2" : "0";
        // Labels for the three known levels. Any other stored value keeps the layout's label text,
        // while senseCode above falls back to "0".
        switch (sense){
            case "high":
                senseValue.setText(R.string.high);
                break;
            case "mid":
                senseValue.setText(R.string.middle);
                break;
            case "low":
                senseValue.setText(R.string.low);
                break;
            default:
                break;
        }
        // senseGroup is a field, so the listeners below can reach it without a final local.
        senseGroup = (RadioGroup) senseDialog.findViewById(R.id.rgroup_sense);
        View.OnClickListener senseNameClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows 0, 1 and 2 are high, mid and low with codes "0", "1" and "2", the same
                // order that the OK handler uses.
                switch (sense){
                    case "high":
                        senseGroup.check(senseGroup.getChildAt(0).getId());
                        senseCode = "0";
                        break;
                    case "mid":
                        senseGroup.check(senseGroup.getChildAt(1).getId());
                        senseCode = "1";
                        break;
                    case "low":
                        senseGroup.check(senseGroup.getChildAt(2).getId());
                        senseCode = "2";
                        break;
                    default:
                        break;
                }
                senseDialog.show();
            }
        };
        senseName.setOnClickListener(senseNameClick);
        senseValue.setOnClickListener(senseNameClick);

        Button senseOk = (Button) senseDialog.findViewById(R.id.btnSendMode);
        Button senseCancel = (Button) senseDialog.findViewById(R.id.btnModeCancel);
        senseOk.setText("OK");
        senseOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An index of -1 when nothing is checked matches no case, so sense, its label and
                // senseCode stay as they were.
                RadioButton radioButton = (RadioButton) senseGroup.findViewById(senseGroup.getCheckedRadioButtonId());
                int index = senseGroup.indexOfChild(radioButton);
                switch (index){
                    case 0:
                        sense = "high";
                        senseValue.setText(R.string.high);
                        senseCode = "0";
                        break;
                    case 1:
                        sense = "mid";
                        senseValue.setText(R.string.normal);
                        senseCode = "1";
                        break;
                    case 2:
                        sense = "low";
                        senseValue.setText(R.string.low);
                        senseCode = "2";
                        break;
                    default:
                        break;
                }
                senseDialog.dismiss();
            }
        });
        senseCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                senseDialog.dismiss();
            }
        });

        //--------DAILY REPOR------------------------
        reportDialog = new Dialog(this, R.style.DialogWithTitle);
        reportDialog.setContentView(R.layout.sif3g_setreport);
        dialogParams.copyFrom(reportDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        reportDialog.getWindow().setAttributes(dialogParams);
        reportDialog.setTitle(R.string.dailyreport);

        reportValueText = (TextView) findViewById(R.id.tv4reportvalue);
        // Only the exact text "off" counts as off; any other stored value is shown as a time and
        // encoded with zero padding. Example: reportHour "7" and reportMinute "5" show "7 : 5" and
        // give reportCode "07:05".
        if (report.equals("off")){
            reportValueText.setText(R.string.off);
            reportCode = "OFF";
        }else{
            reportValueText.setText(reportHour+" : "+reportMinute);
            String hourModified, minModified;
            hourModified = reportHour.length() == 1 ? "0"+reportHour : reportHour;
            minModified = reportMinute.length() == 1 ? "0"+reportMinute : reportMinute;
            reportCode = hourModified+":"+minModified;
        }
        // The switch only enables or disables the two pickers; report itself changes only when OK
        // is pressed.
        final Switch reportSwitch = (Switch) reportDialog.findViewById(R.id.switchreport);
        // The listener uses pickers that are assigned just below. It runs only when the switch's
        // checked state changes, which happens after those assignments.
        reportSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    reportHourPicker.setEnabled(true);
                    reportMinutePicker.setEnabled(true);
                }else{
                    reportHourPicker.setEnabled(false);
                    reportMinutePicker.setEnabled(false);
                }

            }
        });

        // Report time pickers: hours 0–23 and minutes 0–59, with no wrap-around at the ends.
        reportHourPicker = (NumberPicker) reportDialog.findViewById(R.id.npreportHH);
        reportHourPicker.setMaxValue(23);
        reportHourPicker.setMinValue(0);
        reportHourPicker.setWrapSelectorWheel(false);

        reportMinutePicker = (NumberPicker) reportDialog.findViewById(R.id.npreportMM);
        reportMinutePicker.setMaxValue(59);
        reportMinutePicker.setMinValue(0);
        reportMinutePicker.setWrapSelectorWheel(false);

        TextView reportName = (TextView) findViewById(R.id.tv4reportname);
        reportName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening reloads the switch and pickers from the saved report fields, dropping
                // edits left by Cancel. Integer.valueOf needs reportHour and reportMinute to be
                // numeric even when the report is off.
                if (report.equals("on")){
                    reportSwitch.setChecked(true);
                    reportHourPicker.setEnabled(true);
                    reportMinutePicker.setEnabled(true);
                }else{
                    reportSwitch.setChecked(false);
                    reportHourPicker.setEnabled(false);
                    reportMinutePicker.setEnabled(false);
                }
                reportHourPicker.setValue(Integer.valueOf(reportHour));
                reportMinutePicker.setValue(Integer.valueOf(reportMinute));
                reportDialog.show();
            }
        });
        // Same steps as the name label's handler, kept as a separate copy; a change to one has to
        // be made to the other as well.
        reportValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (report.equals("on")){
                    reportSwitch.setChecked(true);
                    reportHourPicker.setEnabled(true);
                    reportMinutePicker.setEnabled(true);
                }else{
                    reportSwitch.setChecked(false);
                    reportHourPicker.setEnabled(false);
                    reportMinutePicker.setEnabled(false);
                }
                reportHourPicker.setValue(Integer.valueOf(reportHour));
                reportMinutePicker.setValue(Integer.valueOf(reportMinute));
                reportDialog.show();
            }
        });
        Button reportOk = (Button) reportDialog.findViewById(R.id.btnSendMode);
        Button reportCancel = (Button) reportDialog.findViewById(R.id.btnModeCancel);
        reportOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String hourModified, minModified;
                // A single-digit value gains a leading zero only in reportCode; the stored strings
                // and the label keep the bare numbers. Example: 9 and 30 give report "on",
                // reportCode "09:30" and the label "9h:30m".
                if (reportSwitch.isChecked()){
                    report = "on";
                    reportHour = String.valueOf(reportHourPicker.getValue());
                    reportMinute = String.valueOf(reportMinutePicker.getValue());
                    hourModified = reportHour.length() == 1 ? "0"+reportHour : reportHour;
                    minModified = reportMinute.length() == 1 ? "0"+reportMinute : reportMinute;
                    reportCode = hourModified+":"+minModified;
                    reportValueText.setText(reportHour+"h:"+reportMinute+"m");
                }else{
                    // Turning the report off keeps reportHour and reportMinute as they were, so
                    // they are saved unchanged and shown in the pickers the next time the dialog
                    // opens.
                    report = "off";
                    reportCode = "OFF";
                    reportValueText.setText(R.string.off);
                }
                reportDialog.dismiss();
            }
        });
        reportCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });
        //---------------VIDEOLENGTH-----------------------------------------------
        videoLengthValueText = (TextView) findViewById(R.id.tv4videolengthvalue);
        // The length is shown exactly as stored and goes into the message in that same form.
        videoLengthValueText.setText(videoLength);
        videoLengthDialog = new Dialog(this, R.style.DialogWithTitle);
        videoLengthDialog.setContentView(R.layout.setvideolength);
        dialogParams.copyFrom(videoLengthDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        videoLengthDialog.getWindow().setAttributes(dialogParams);
        videoLengthDialog.setTitle(R.string.videolength);

        videoLengthValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthDialog.show();
            }
        });
        TextView videoLengthName = (TextView) findViewById(R.id.tv4videolength);
        videoLengthName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthDialog.show();
            }
        });

        // Video length runs from 5 to 60 on the picker. The stored value is parsed with
        // Integer.valueOf, so it must be numeric for onCreate to finish.
        videoLengthPicker = (NumberPicker) videoLengthDialog.findViewById(R.id.numberPicker2);
        videoLengthPicker.setMaxValue(60);
        videoLengthPicker.setMinValue(5);
        videoLengthPicker.setValue(Integer.valueOf(videoLength));
        videoLengthPicker.setWrapSelectorWheel(false);

        Button videoLengthOk = (Button) videoLengthDialog.findViewById(R.id.btnSendMode);
        Button videoLengthCancel = (Button) videoLengthDialog.findViewById(R.id.btnModeCancel);
        videoLengthOk.setText("OK");
        videoLengthOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A picker value of 20, for example, sets videoLength to "20", which goes into the
                // message unchanged.
                videoLength = String.valueOf(videoLengthPicker.getValue());
                videoLengthValueText.setText(videoLength);
                videoLengthDialog.dismiss();
            }
        });
        videoLengthCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthDialog.dismiss();
            }
        });

        //---------------DELAY-----------------------------------------------
        delayValueText = (TextView) findViewById(R.id.tv4delayvalue);
        // Builds delayCode as HH:MM:SS whenever delay is anything but "off". The eight ifs cover
        // every mix of one- and two-character parts, putting a "0" before each single-digit part.
        // A stored part of any other length matches no branch and leaves delayCode as it was.
        // Example: "5", "30" and "7" give "05:30:07".
        if (!delay.equals("off")){
            if (delayHour.length() == 1 && delayMinute.length() ==1 && delaySecond.length() == 1){
                delayCode = "0"+delayHour+":0"+delayMinute+":0"+delaySecond;
            }
            if (delayHour.length() == 1 && delayMinute.length() ==2 && delaySecond.length() == 1){
                delayCode = "0"+delayHour+":"+delayMinute+":0"+delaySecond;
            }
            if (delayHour.length() == 1 && delayMinute.length() ==2 && delaySecond.length() == 2){
                delayCode = "0"+delayHour+":"+delayMinute+":"+delaySecond;
            }
            if (delayHour.length() == 1 && delayMinute.length() ==1 && delaySecond.length() == 2){
                delayCode = "0"+delayHour+":0"+delayMinute+":"+delaySecond;
            }

            if (delayHour.length() == 2 && delayMinute.length() ==1 && delaySecond.length() == 1){
                delayCode = delayHour+":0"+delayMinute+":0"+delaySecond;
            }
            if (delayHour.length() == 2 && delayMinute.length() ==2 && delaySecond.length() == 1){
                delayCode = delayHour+":"+delayMinute+":0"+delaySecond;
            }
            if (delayHour.length() == 2 && delayMinute.length() ==1 && delaySecond.length() == 2){
                delayCode = delayHour+":0"+delayMinute+":"+delaySecond;
            }
            if (delayHour.length() == 2 && delayMinute.length() ==2 && delaySecond.length() == 2){
                delayCode = delayHour+":"+delayMinute+":"+delaySecond;
            }
            // The label keeps the unpadded parts, so the example above shows "5h: 30m:7s".
            delayValueText.setText(delayHour+"h"+": "+delayMinute+"m"+":"+delaySecond+"s");


        }else{
            delayValueText.setText(R.string.off);
            delayCode = "OFF";
        }
        delayDialog = new Dialog(this, R.style.DialogWithTitle);
        delayDialog.setContentView(R.layout.sif_setdelay);
        dialogParams.copyFrom(delayDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        delayDialog.getWindow().setAttributes(dialogParams);
        delayDialog.setTitle(R.string.delay);

        // Each picker is set from the stored parts straight away, so onCreate needs delayHour,
        // delayMinute and delaySecond to be numeric even when delay is "off".
        delayHourPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker1);
        delayHourPicker.setMaxValue(23);
        delayHourPicker.setMinValue(0);
        delayHourPicker.setWrapSelectorWheel(false);
        delayHourPicker.setValue(Integer.valueOf(delayHour));

        delayMinutePicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker2);
        delayMinutePicker.setMaxValue(59);
        delayMinutePicker.setMinValue(0);
        delayMinutePicker.setWrapSelectorWheel(false);
        delayMinutePicker.setValue(Integer.valueOf(delayMinute));

        delaySecondPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker3);
        delaySecondPicker.setMaxValue(59);
        delaySecondPicker.setMinValue(0);
        delaySecondPicker.setWrapSelectorWheel(false);
        delaySecondPicker.setValue(Integer.valueOf(delaySecond));

        delaySwitch = (Switch) delayDialog.findViewById(R.id.switch2);
        // Toggling the switch enables or disables all three pickers together; delay itself changes
        // only on OK.
        delaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    delayHourPicker.setEnabled(true);
                    delayMinutePicker.setEnabled(true);
                    delaySecondPicker.setEnabled(true);
                }else{
                    delayHourPicker.setEnabled(false);
                    delayMinutePicker.setEnabled(false);
                    delaySecondPicker.setEnabled(false);
                }

            }
        });
        // setChecked also runs the listener above whenever it changes the checked state. The
        // setEnabled calls after it cover only the hour and minute pickers.
        if (delay.equals("on")){
            delaySwitch.setChecked(true);
            delayHourPicker.setEnabled(true);
            delayMinutePicker.setEnabled(true);
        }else{
            delaySwitch.setChecked(false);
            delayHourPicker.setEnabled(false);
            delayMinutePicker.setEnabled(false);
        }

        delayValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On open, an off delay disables the pickers without moving them, while an on
                // delay reloads all three from the saved parts. In both cases the switch shows the
                // saved state.
                if (delay.equals("off")){
                    delaySwitch.setChecked(false);
                    delayHourPicker.setEnabled(false);
                    delayMinutePicker.setEnabled(false);
                    delaySecondPicker.setEnabled(false);
                }else{
                    delaySwitch.setChecked(true);
                    delayHourPicker.setEnabled(true);
                    delayHourPicker.setValue(Integer.valueOf(delayHour));
                    delayMinutePicker.setEnabled(true);
                    delayMinutePicker.setValue(Integer.valueOf(delayMinute));
                    delaySecondPicker.setEnabled(true);
                    delaySecondPicker.setValue(Integer.valueOf(delaySecond));
                }
                delayDialog.show();
            }
        });
        TextView delayName = (TextView) findViewById(R.id.tv4delay);
        // Same steps as the value label's handler, kept as a separate copy.
        delayName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delay.equals("off")){
                    delaySwitch.setChecked(false);
                    delayHourPicker.setEnabled(false);
                    delayMinutePicker.setEnabled(false);
                    delaySecondPicker.setEnabled(false);
                }else{
                    delaySwitch.setChecked(true);
                    delayHourPicker.setEnabled(true);
                    delayHourPicker.setValue(Integer.valueOf(delayHour));
                    delayMinutePicker.setEnabled(true);
                    delayMinutePicker.setValue(Integer.valueOf(delayMinute));
                    delaySecondPicker.setEnabled(true);
                    delaySecondPicker.setValue(Integer.valueOf(delaySecond));
                }
                delayDialog.show();
            }
        });


        Button delayOk = (Button) delayDialog.findViewById(R.id.btnSendMode);
        Button delayCancel = (Button) delayDialog.findViewById(R.id.btnModeCancel);
        delayOk.setText("OK");
        delayOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the three pickers and rebuilds delayCode with the same eight-branch
                // padding as onCreate; picker values have one or two digits, so exactly one branch
                // matches. Example: 0 h, 2 min, 15 s gives delay "on", delayCode "00:02:15" and
                // the label "0h: 2m: 15s".
                if (delaySwitch.isChecked()){
                    delay = "on";
                    delayHour = String.valueOf(delayHourPicker.getValue());
                    delayMinute = String.valueOf(delayMinutePicker.getValue());
                    delaySecond = String.valueOf(delaySecondPicker.getValue());
                    if (delayHour.length() == 1 && delayMinute.length() ==1 && delaySecond.length() == 1){
                        delayCode = "0"+delayHour+":0"+delayMinute+":0"+delaySecond;
                    }
                    if (delayHour.length() == 1 && delayMinute.length() ==2 && delaySecond.length() == 1){
                        delayCode = "0"+delayHour+":"+delayMinute+":0"+delaySecond;
                    }
                    if (delayHour.length() == 1 && delayMinute.length() ==2 && delaySecond.length() == 2){
                        delayCode = "0"+delayHour+":"+delayMinute+":"+delaySecond;
                    }
                    if (delayHour.length() == 1 && delayMinute.length() ==1 && delaySecond.length() == 2){
                        delayCode = "0"+delayHour+":0"+delayMinute+":"+delaySecond;
                    }

                    if (delayHour.length() == 2 && delayMinute.length() ==1 && delaySecond.length() == 1){
                        delayCode = delayHour+":0"+delayMinute+":0"+delaySecond;
                    }
                    if (delayHour.length() == 2 && delayMinute.length() ==2 && delaySecond.length() == 1){
                        delayCode = delayHour+":"+delayMinute+":0"+delaySecond;
                    }
                    if (delayHour.length() == 2 && delayMinute.length() ==1 && delaySecond.length() == 2){
                        delayCode = delayHour+":0"+delayMinute+":"+delaySecond;
                    }
                    if (delayHour.length() == 2 && delayMinute.length() ==2 && delaySecond.length() == 2){
                        delayCode = delayHour+":"+delayMinute+":"+delaySecond;
                    }
                    delayValueText.setText(delayHour+"h"+": "+delayMinute+"m"+": "+delaySecond+"s");
                }else{
                    // Switching off keeps the last hour, minute and second strings, so they are
                    // saved and come back into the pickers later; only the state, the code and the
                    // label change.
                    delay = "off";
                    delayCode = "OFF";
                    delayValueText.setText(R.string.off);
                }
                delayDialog.dismiss();


            }
        });
        delayCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayDialog.dismiss();
            }
        });

        //--------CYCLE FUNCTION-------------------
        cycleDialog = new Dialog(this, R.style.DialogWithTitle);
        cycleDialog.setContentView(R.layout.sif3g_setcycle);

        cycleValueText = (TextView) findViewById(R.id.tv4sdcyclevalue);
        TextView cycleName = (TextView) findViewById(R.id.tv4sdcycle);
        // In the cycle dialog, radio row 0 means on and row 1 means off. The camera-switch dialog
        // below reuses the same layout and order.
        final RadioGroup cycleGroup = (RadioGroup) cycleDialog.findViewById(R.id.rgroup_cycle);
        cycleName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only "on" and "off" select a row. Any other stored value opens the dialog with
                // its previous selection and leaves cycleCode unchanged.
                switch (cycle){
                    case "on":
                        ((RadioButton)cycleGroup.getChildAt(0)).setChecked(true);
                        cycleCode = "ON";
                        break;
                    case "off":
                        ((RadioButton)cycleGroup.getChildAt(1)).setChecked(true);
                        cycleCode = "OFF";
                        break;
                    default:
                        break;
                }
                cycleDialog.show();
            }
        });
        cycleValueText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (cycle){
                    case "on":
                        ((RadioButton)cycleGroup.getChildAt(0)).setChecked(true);
                        cycleCode = "ON";
                        break;
                    case "off":
                        ((RadioButton)cycleGroup.getChildAt(1)).setChecked(true);
                        cycleCode = "OFF";
                        break;
                    default:
                        break;
                }
                cycleDialog.show();
            }
        });
        // Initial code: exactly "on" gives "ON" and anything else gives "OFF"; the label uses the
        // same test.
        cycleCode = cycle.equals("on") ? "ON" : "OFF";
        if (cycle.equals("on")){
            cycleValueText.setText(R.string.on);
        }else{
            cycleValueText.setText(R.string.off);
        }
        dialogParams.copyFrom(cycleDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        cycleDialog.getWindow().setAttributes(dialogParams);
        cycleDialog.setTitle(R.string.sdcycle);

        Button cycleOk = (Button) cycleDialog.findViewById(R.id.btnSendMode);
        Button cycleCancel = (Button) cycleDialog.findViewById(R.id.btnModeCancel);
        cycleOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 sets on and row 1 sets off. The label is then redrawn from cycle, so with
                // no row checked it still shows the unchanged value.
                RadioButton radioButton = (RadioButton) cycleGroup.findViewById(cycleGroup.getCheckedRadioButtonId());
                int index = cycleGroup.indexOfChild(radioButton);
                switch (index){
                    case 0:
                        cycle = "on";
                        cycleCode = "ON";
                        break;
                    case 1:
                        cycle = "off";
                        cycleCode = "OFF";
                        break;
                    default:
                        break;
                }
                if (cycle.equals("on")){
                    cycleValueText.setText(R.string.on);
                }else{
                    cycleValueText.setText(R.string.off);
                }
                cycleDialog.dismiss();
            }
        });
        cycleCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cycleDialog.dismiss();
            }
        });

        //--------NIGHT MODE------------------------
        nightModeDialog = new Dialog(this, R.style.DialogWithTitle);
        nightModeDialog.setContentView(R.layout.sif3g_setnightmode);
        nightModeValueText = (TextView) findViewById(R.id.tv4nightmodevalue);
        dialogParams.copyFrom(nightModeDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        nightModeDialog.getWindow().setAttributes(dialogParams);
        nightModeDialog.setTitle(R.string.nightmode);

        final RadioGroup nightModeGroup = (RadioGroup) nightModeDialog.findViewById(R.id.rgroup_nightmode);
        // Stored night mode to label and code: max-dist gives "1", balanced "2" and blur "3". An
        // unknown value keeps the layout's label and the initial nightModeCode of "1".
        switch (nightMode){
            case "max-dist":
                nightModeValueText.setText(R.string.maxdist);
                nightModeCode = "1";
                break;
            case "balanced":
                nightModeValueText.setText(R.string.balanced);
                nightModeCode = "2";
                break;
            case "blur":
                nightModeValueText.setText(R.string.minblur);
                nightModeCode = "3";
                break;
            default:
                break;
        }
        nightModeValueText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The radio order differs from the code order: row 0 is max-dist, row 1 is blur
                // and row 2 is balanced. So row 2 carries code "2" and row 1 carries code "3", the
                // same mapping as the OK handler below.
                switch (nightMode){
                    case "max-dist":
                        ((RadioButton)nightModeGroup.getChildAt(0)).setChecked(true);
                        nightModeCode = "1";
                        break;
                    case "balanced":
                        ((RadioButton)nightModeGroup.getChildAt(2)).setChecked(true);
                        nightModeCode = "2";
                        break;
                    case "blur":
                        ((RadioButton)nightModeGroup.getChildAt(1)).setChecked(true);
                        nightModeCode = "3";
                        break;
                    default:
                        break;
                }
                nightModeDialog.show();
            }
        });
        TextView nightModeName = (TextView) findViewById(R.id.tv4nightmode);
        nightModeName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (nightMode){
                    case "max-dist":
                        ((RadioButton)nightModeGroup.getChildAt(0)).setChecked(true);
                        nightModeCode = "1";
                        break;
                    case "balanced":
                        ((RadioButton)nightModeGroup.getChildAt(2)).setChecked(true);
                        nightModeCode = "2";
                        break;
                    case "blur":
                        ((RadioButton)nightModeGroup.getChildAt(1)).setChecked(true);
                        nightModeCode = "3";
                        break;
                    default:
                        break;
                }
                nightModeDialog.show();
            }
        });
        Button nightModeOk = (Button) nightModeDialog.findViewById(R.id.btnSendMode);
        Button nightModeCancel = (Button) nightModeDialog.findViewById(R.id.btnModeCancel);
        nightModeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton = (RadioButton) nightModeGroup.findViewById(nightModeGroup.getCheckedRadioButtonId());
                int index = nightModeGroup.indexOfChild(radioButton);
                // Row index to setting: 0 gives max-dist with "1", 1 gives blur with "3", and 2
                // gives balanced with "2". The code is not simply the row index plus one.
                switch (index){
                    case 0:
                        nightMode = "max-dist";
                        nightModeCode = "1";
                        nightModeValueText.setText(R.string.maxdist);
                        break;
                    case 1:
                        nightMode = "blur";
                        nightModeCode = "3";
                        nightModeValueText.setText(R.string.minblur);
                        break;
                    case 2:
                        nightMode = "balanced";
                        nightModeCode = "2";
                        nightModeValueText.setText(R.string.balanced);
                        break;
                    default:
                        break;
                }
                nightModeDialog.dismiss();
            }
        });
        nightModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nightModeDialog.dismiss();
            }
        });

        //---------------LAPSE-----------------------------------------------
        lapseDialog = new Dialog(this, R.style.DialogWithTitle);
        lapseDialog.setContentView(R.layout.setinterval);
        dialogParams.copyFrom(lapseDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lapseDialog.getWindow().setAttributes(dialogParams);
        lapseDialog.setTitle(R.string.timelapse);

        lapseSwitch = (Switch) lapseDialog.findViewById(R.id.switch2);
        // Lapse pickers: hours 0–23 and minutes and seconds 0–59, with no wrap-around. Unlike the
        // delay pickers they get no value here; the click handlers load them each time the dialog
        // opens.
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

        lapseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    lapseHourPicker.setEnabled(true);
                    lapseMinutePicker.setEnabled(true);
                    lapseSecondPicker.setEnabled(true);
                }else{
                    lapseHourPicker.setEnabled(false);
                    lapseMinutePicker.setEnabled(false);
                    lapseSecondPicker.setEnabled(false);
                }

            }
        });
        lapseValueText = (TextView) findViewById(R.id.tv4lapsevalue);
        // Same HH:MM:SS padding as delayCode, with the branches in a different order, and only the
        // exact value "off" counts as off. Example: "1", "0" and "30" give "01:00:30".
        if (lapse.equals("off")){
            lapseValueText.setText(R.string.off);
            lapseCode = "OFF";
        }else{
            if (lapseHH.length() == 1 && lapseMM.length() ==1 && lapseSS.length() == 1){
                lapseCode = "0"+lapseHH+":0"+lapseMM+":0"+lapseSS;
            }
            if (lapseHH.length() == 1 && lapseMM.length() ==1 && lapseSS.length() == 2){
                lapseCode = "0"+lapseHH+":0"+lapseMM+":"+lapseSS;
            }
            if (lapseHH.length() == 1 && lapseMM.length() ==2 && lapseSS.length() == 1){
                lapseCode = "0"+lapseHH+":"+lapseMM+":0"+lapseSS;
            }
            if (lapseHH.length() == 1 && lapseMM.length() ==2 && lapseSS.length() == 2){
                lapseCode = "0"+lapseHH+":"+lapseMM+":"+lapseSS;
            }

            if (lapseHH.length() == 2 && lapseMM.length() ==1 && lapseSS.length() == 1){
                lapseCode = lapseHH+":0"+lapseMM+":0"+lapseSS;
            }
            if (lapseHH.length() == 2 && lapseMM.length() ==1 && lapseSS.length() == 2){
                lapseCode = lapseHH+":0"+lapseMM+":"+lapseSS;
            }
            if (lapseHH.length() == 2 && lapseMM.length() ==2 && lapseSS.length() == 1){
                lapseCode = lapseHH+":"+lapseMM+":0"+lapseSS;
            }
            if (lapseHH.length() == 2 && lapseMM.length() ==2 && lapseSS.length() == 2){
                lapseCode = lapseHH+":"+lapseMM+":"+lapseSS;
            }
            lapseValueText.setText(lapseHH+"h"+": "+lapseMM+"m"+": "+lapseSS+"s"+": ");
        }
        lapseValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches load the three pickers from the saved parts and differ only in the
                // switch state and whether the pickers are enabled. Integer.valueOf needs lapseHH,
                // lapseMM and lapseSS to be numeric even when lapse is off.
                if (lapse.equals("off")){
                    lapseSwitch.setChecked(false);
                    lapseHourPicker.setEnabled(false);
                    lapseHourPicker.setValue(Integer.valueOf(lapseHH));

                    lapseMinutePicker.setEnabled(false);
                    lapseMinutePicker.setValue(Integer.valueOf(lapseMM));

                    lapseSecondPicker.setEnabled(false);
                    lapseSecondPicker.setValue(Integer.valueOf(lapseSS));
                }else{
                    lapseSwitch.setChecked(true);
                    lapseHourPicker.setEnabled(true);
                    lapseHourPicker.setValue(Integer.valueOf(lapseHH));

                    lapseMinutePicker.setEnabled(true);
                    lapseMinutePicker.setValue(Integer.valueOf(lapseMM));

                    lapseSecondPicker.setEnabled(true);
                    lapseSecondPicker.setValue(Integer.valueOf(lapseSS));
                }

                lapseDialog.show();
            }
        });
        TextView lapseName = (TextView) findViewById(R.id.tv4lapse);
        lapseName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lapse.equals("off")){
                    lapseSwitch.setChecked(false);
                    lapseHourPicker.setEnabled(false);
                    lapseHourPicker.setValue(Integer.valueOf(lapseHH));

                    lapseMinutePicker.setEnabled(false);
                    lapseMinutePicker.setValue(Integer.valueOf(lapseMM));

                    lapseSecondPicker.setEnabled(false);
                    lapseSecondPicker.setValue(Integer.valueOf(lapseSS));
                }else{
                    lapseSwitch.setChecked(true);
                    lapseHourPicker.setEnabled(true);
                    lapseHourPicker.setValue(Integer.valueOf(lapseHH));

                    lapseMinutePicker.setEnabled(true);
                    lapseMinutePicker.setValue(Integer.valueOf(lapseMM));

                    lapseSecondPicker.setEnabled(true);
                    lapseSecondPicker.setValue(Integer.valueOf(lapseSS));
                }

                lapseDialog.show();
            }
        });

        Button lapseOk = (Button) lapseDialog.findViewById(R.id.btnSendMode);
        Button lapseCancel = (Button) lapseDialog.findViewById(R.id.btnModeCancel);
        lapseOk.setText("OK");
        lapseOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On OK the picker values are read and padded. For example 0, 45 and 5 give
                // lapseCode "00:45:05" and the label "0h:45m:5s". Turning the switch off keeps the
                // old parts and sends "OFF".
                if (lapseSwitch.isChecked()){
                    lapse = "on";
                    lapseHH = String.valueOf(lapseHourPicker.getValue());
                    lapseMM = String.valueOf(lapseMinutePicker.getValue());
                    lapseSS = String.valueOf(lapseSecondPicker.getValue());
                    if (lapseHH.length() == 1 && lapseMM.length() ==1 && lapseSS.length() == 1){
                        lapseCode = "0"+lapseHH+":0"+lapseMM+":0"+lapseSS;
                    }
                    if (lapseHH.length() == 1 && lapseMM.length() ==1 && lapseSS.length() == 2){
                        lapseCode = "0"+lapseHH+":0"+lapseMM+":"+lapseSS;
                    }
                    if (lapseHH.length() == 1 && lapseMM.length() ==2 && lapseSS.length() == 1){
                        lapseCode = "0"+lapseHH+":"+lapseMM+":0"+lapseSS;
                    }
                    if (lapseHH.length() == 1 && lapseMM.length() ==2 && lapseSS.length() == 2){
                        lapseCode = "0"+lapseHH+":"+lapseMM+":"+lapseSS;
                    }

                    if (lapseHH.length() == 2 && lapseMM.length() ==1 && lapseSS.length() == 1){
                        lapseCode = lapseHH+":0"+lapseMM+":0"+lapseSS;
                    }
                    if (lapseHH.length() == 2 && lapseMM.length() ==1 && lapseSS.length() == 2){
                        lapseCode = lapseHH+":0"+lapseMM+":"+lapseSS;
                    }
                    if (lapseHH.length() == 2 && lapseMM.length() ==2 && lapseSS.length() == 1){
                        lapseCode = lapseHH+":"+lapseMM+":0"+lapseSS;
                    }
                    if (lapseHH.length() == 2 && lapseMM.length() ==2 && lapseSS.length() == 2){
                        lapseCode = lapseHH+":"+lapseMM+":"+lapseSS;
                    }
                    lapseValueText.setText(lapseHH+"h"+":"+lapseMM+"m"+":"+lapseSS+"s");
                }else{
                    lapse = "off";
                    lapseCode = "OFF";
                    lapseValueText.setText(R.string.off);
                }
                lapseDialog.dismiss();


            }
        });
        lapseCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lapseDialog.dismiss();
            }
        });
        //---------MMSLIMIT-----------------------------------------------
        mmsLimitDialog = new Dialog(this, R.style.DialogWithTitle);
        mmsLimitDialog.setContentView(R.layout.sif_setmmslimit);
        dialogParams.copyFrom(mmsLimitDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mmsLimitDialog.getWindow().setAttributes(dialogParams);
        mmsLimitDialog.setTitle(R.string.mmslimit);
        mmsLimitValueText = (TextView) findViewById(R.id.tv4mmslimitvalue);
        // "0" means no limit and is shown with the nolimit text; any other value is shown as the
        // number. mmsLimit goes into the message unchanged, so "0" is what the camera receives for
        // no limit.
        if (mmsLimit.equals("0")){
            mmsLimitValueText.setText(R.string.nolimit);
        }else{
            mmsLimitValueText.setText(mmsLimit);
        }
        // The picker cannot show 0 because its range is 1–99; no limit is expressed only by the
        // switch being off.
        mmsLimitPicker = (NumberPicker) mmsLimitDialog.findViewById(R.id.numberPicker2);
        mmsLimitPicker.setMaxValue(99);
        mmsLimitPicker.setMinValue(1);
        mmsLimitPicker.setWrapSelectorWheel(false);
        mmsLimitSwitch = (Switch) mmsLimitDialog.findViewById(R.id.switch4);
        mmsLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    mmsLimitPicker.setEnabled(true);
                }else{
                    mmsLimitPicker.setEnabled(false);
                }

            }
        });
        mmsLimitValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A limit of "0" opens with the switch off and the picker disabled at its last
                // value. Any other limit must parse as a number to set the picker.
                if (mmsLimit.equals("0")){
                    mmsLimitSwitch.setChecked(false);
                    mmsLimitPicker.setEnabled(false);
                }else{
                    mmsLimitSwitch.setChecked(true);
                    mmsLimitPicker.setEnabled(true);
                    mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));
                }


                mmsLimitDialog.show();
            }
        });
        TextView mmsLimitName = (TextView) findViewById(R.id.tv4mmslimit);
        mmsLimitName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mmsLimit.equals("0")){
                    mmsLimitSwitch.setChecked(false);
                    mmsLimitPicker.setEnabled(false);
                }else{
                    mmsLimitSwitch.setChecked(true);
                    mmsLimitPicker.setEnabled(true);
                    mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));
                }
                mmsLimitDialog.show();
            }
        });
        Button mmsLimitOk = (Button) mmsLimitDialog.findViewById(R.id.btnSendMode);
        Button mmsLimitCancel = (Button) mmsLimitDialog.findViewById(R.id.btnModeCancel);
        mmsLimitOk.setText("OK");
        mmsLimitOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch on, the picker value (1–99) becomes mmsLimit. With it off,
                // mmsLimit becomes "0", which the label shows as no limit.
                if (mmsLimitSwitch.isChecked()){
                    mmsLimit = String.valueOf(mmsLimitPicker.getValue());
                    mmsLimitValueText.setText(mmsLimit);
                }else{
                    mmsLimit = "0";
                    mmsLimitValueText.setText(R.string.nolimit);
                }
                mmsLimitDialog.dismiss();
            }
        });
        mmsLimitCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmsLimitDialog.dismiss();
            }
        });


        //---------------TIMER-----------------------------------------------
        String timerOnHourModified, timerOnMinModified, timerOffHourModified, timerOffMinModified;
        timerValueText = (TextView) findViewById(R.id.tv4timervalue);
        // Only an exact "on" counts as on. Each of the four parts is padded to two digits and the
        // parts are joined as on-time, "-", off-time. Example: on at 6:5 and off at 22:0 give
        // timerCode "06:05-22:00". The label shows the unpadded "6h:5m" and "22h:0m" on two lines,
        // after the localised on and off words.
        if (timer.equals("on")){
            timerOnHourModified = timerOnHour.length() == 1 ? "0"+timerOnHour : timerOnHour;
            timerOnMinModified = timerOnMinute.length() == 1 ? "0"+timerOnMinute : timerOnMinute;
            timerOffHourModified = timerOffHour.length() == 1 ? "0"+timerOffHour : timerOffHour;
            timerOffMinModified = timerOffMinute.length() == 1 ? "0"+timerOffMinute : timerOffMinute;
            timerCode = timerOnHourModified+":"+timerOnMinModified+"-"+timerOffHourModified+":"+timerOffMinModified;
            timerValueText.setText(getString(R.string.on)+": "+timerOnHour+"h:"+timerOnMinute+"m\n"+getString(R.string.off)+": "+timerOffHour+"h:"+timerOffMinute+"m");
        }else{
            timerValueText.setText(R.string.off);
            timerCode = "OFF";
        }
        timerDialog = new Dialog(this, R.style.DialogWithTitle);
        timerDialog.setContentView(R.layout.settimer);
        dialogParams.copyFrom(timerDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        timerDialog.getWindow().setAttributes(dialogParams);
        timerDialog.setTitle(R.string.timer);

        // Four pickers: switch-on hour and minute and switch-off hour and minute, with ranges 0–23
        // for hours and 0–59 for minutes.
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

        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    timerOnHourPicker.setEnabled(true);
                    timerOnMinutePicker.setEnabled(true);
                    timerOffHourPicker.setEnabled(true);
                    timerOffMinutePicker.setEnabled(true);
                }else{
                    timerOnHourPicker.setEnabled(false);
                    timerOnMinutePicker.setEnabled(false);
                    timerOffHourPicker.setEnabled(false);
                    timerOffMinutePicker.setEnabled(false);
                }
            }
        });
        timerValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An on timer checks the switch and reloads all four pickers; enabling them is
                // left to the switch listener, which runs when setChecked changes the state. An
                // off timer disables and reloads them, so all four stored parts must be numeric in
                // either case.
                if (timer.equals("on")){
                    timerSwitch.setChecked(true);
                    timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
                    timerOnMinutePicker.setValue(Integer.valueOf(timerOnMinute));
                    timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
                    timerOffMinutePicker.setValue(Integer.valueOf(timerOffMinute));
                }else{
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
                timerDialog.show();
            }
        });
        TextView timerName = (TextView) findViewById(R.id.tv4timer);
        timerName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer.equals("on")){
                    timerSwitch.setChecked(true);
                    timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
                    timerOnMinutePicker.setValue(Integer.valueOf(timerOnMinute));
                    timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
                    timerOffMinutePicker.setValue(Integer.valueOf(timerOffMinute));
                }else{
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
                timerDialog.show();
            }
        });
        Button timerOk = (Button) timerDialog.findViewById(R.id.btnSendMode);
        Button timerCancel = (Button) timerDialog.findViewById(R.id.btnModeCancel);
        timerOk.setText("OK");
        timerOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same padding and two-line label as in onCreate, rebuilt from the four pickers;
                // for example 7, 0, 19 and 30 give "07:00-19:30".
                if (timerSwitch.isChecked()){
                    timer = "on";
                    timerOnHour = String.valueOf(timerOnHourPicker.getValue());
                    String timerOnHourModified, timerOnMinModified, timerOffHourModified, timerOffMinModified;
                    timerOnHourModified = timerOnHour.length() == 1 ? "0"+timerOnHour : timerOnHour;
                    timerOnMinute = String.valueOf(timerOnMinutePicker.getValue());
                    timerOnMinModified = timerOnMinute.length() == 1 ? "0"+timerOnMinute : timerOnMinute;
                    timerOffHour = String.valueOf(timerOffHourPicker.getValue());
                    timerOffHourModified = timerOffHour.length() == 1 ? "0"+timerOffHour : timerOffHour;
                    timerOffMinute = String.valueOf(timerOffMinutePicker.getValue());
                    timerOffMinModified = timerOffMinute.length() == 1 ? "0"+timerOffMinute : timerOffMinute;
                    timerCode = timerOnHourModified+":"+timerOnMinModified+"-"+timerOffHourModified+":"+timerOffMinModified;
                    timerValueText.setText(getString(R.string.on)+": "+timerOnHour+"h:"+timerOnMinute+"m"+"\n"+getString(R.string.off)+": "+timerOffHour+"h:"+timerOffMinute+"m");

                }else{
                    // Off leaves the four time parts as they were, so they are saved and loaded
                    // into the pickers the next time the dialog opens.
                    timer = "off";
                    timerCode = "OFF";
                    timerValueText.setText(R.string.off);
                }
                timerDialog.dismiss();


            }
        });
        timerCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDialog.dismiss();
            }
        });
        //---------------SMS CONTROL-----------------------------------------------
        smsControlDialog = new Dialog(this, R.style.DialogWithTitle);
        smsControlDialog.setContentView(R.layout.sif_smscontrol);

        smsControlValueText = (TextView) findViewById(R.id.tv4smscntrlvalue);
        final RadioGroup smsControlGroup = (RadioGroup) smsControlDialog.findViewById(R.id.rgsmscontrol);
        // Exactly "upontrigger" maps to code "0" and radio row 0. Any other stored value is
        // treated as the always mode, with code "1" and row 1. The radio row is set only here, not
        // each time the dialog opens.
        if (smsControl.equals("upontrigger")){
            smsControlValueText.setText(R.string.bytrigger);
            smsControlCode = "0";
            ((RadioButton)smsControlGroup.getChildAt(0)).setChecked(true);
        }else{
            smsControlValueText.setText(R.string.always);
            smsControlCode = "1";
            ((RadioButton)smsControlGroup.getChildAt(1)).setChecked(true);
        }
        dialogParams.copyFrom(smsControlDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        smsControlDialog.getWindow().setAttributes(dialogParams);
        smsControlDialog.setTitle(R.string.smscntrl);

        smsControlValueText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsControlDialog.show();
            }
        });
        TextView smsControlName = (TextView) findViewById(R.id.tv4smscntrl);
        smsControlName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsControlDialog.show();
            }
        });
        Button smsControlOk = (Button) smsControlDialog.findViewById(R.id.btnSendMode);
        Button smsControlCancel = (Button) smsControlDialog.findViewById(R.id.btnModeCancel);
        smsControlOk.setText("OK");
        smsControlOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Chooses by view id, not by row index, so the ids smscntrl1 and smscntrl2 must
                // stay on the two radio buttons in the layout.
                switch (smsControlGroup.getCheckedRadioButtonId()) {
                    case R.id.smscntrl1:
                        smsControl = "upontrigger";
                        smsControlValueText.setText(R.string.bytrigger);
                        smsControlCode = "0";
                        // The camera switch may be off only while SMS control is "alltime" (see
                        // the camera-switch OK handler). Choosing upontrigger therefore forces
                        // camSwitch back on with code "0" and shows a toast. camSwitchValueText is
                        // assigned further down in onCreate, before any click can reach this
                        // handler.
                        if (camSwitch.equals("off")) {
                            camSwitch = "on";
                            camSwitchCode = "0";
                            camSwitchValueText.setText(R.string.on);
                            Toast.makeText(Sifar3Gcontrol.this, getString(R.string.camswitchtoast), Toast.LENGTH_LONG).show();
                        }
                        break;
                    case R.id.smscntrl2:
                        smsControl = "alltime";
                        smsControlCode = "1";
                        smsControlValueText.setText(R.string.always);
                        break;
                    default:
                        break;
                }
                smsControlDialog.dismiss();

            }
        });
        smsControlCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsControlDialog.dismiss();
            }
        });
        //---------------MMS, SMTP, FTP-----------------------------------------------
        mmsDialog = new Dialog(this, R.style.DialogWithTitle);
        // MMS, SMTP and FTP each inflate their own copy of the sif3g_ftp layout. Every dialog
        // therefore has its own rg_ftp group with rbftpon and rbftpoff buttons, and all three OK
        // handlers can test those same ids.
        mmsDialog.setContentView(R.layout.sif3g_ftp);

        TextView mmsName = (TextView) findViewById(R.id.tv4mmsvalue);
        final RadioGroup mmsGroup = (RadioGroup) mmsDialog.findViewById(R.id.rg_ftp);
        // Exactly "on" selects row 0 and code "ON"; any other value selects row 1 and "OFF". The
        // same rule is used for SMTP and FTP below.
        if (mmsState.equals("on")){
            mmsName.setText(R.string.on);
            mmsCode = "ON";
            ((RadioButton)mmsGroup.getChildAt(0)).setChecked(true);
        }else{
            mmsName.setText(R.string.off);
            mmsCode = "OFF";
            ((RadioButton)mmsGroup.getChildAt(1)).setChecked(true);
        }
        dialogParams.copyFrom(mmsDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mmsDialog.getWindow().setAttributes(dialogParams);
        mmsDialog.setTitle("MMS:");

        mmsName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmsDialog.show();
            }
        });
        TextView mms = (TextView) findViewById(R.id.tv4mms);
        mms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmsDialog.show();
            }
        });
        Button mmsOk = (Button) mmsDialog.findViewById(R.id.btnSendMode);
        Button mmsCancel = (Button) mmsDialog.findViewById(R.id.btnModeCancel);
        mmsOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no button is checked, no case matches, so mmsState, mmsCode and the label
                // stay as they were.
                switch (mmsGroup.getCheckedRadioButtonId()){
                    case R.id.rbftpon:
                        mmsState = "on";
                        mmsCode = "ON";
                        mmsName.setText(R.string.on);
                        break;
                    case R.id.rbftpoff:
                        mmsState = "off";
                        mmsCode = "OFF";
                        mmsName.setText(R.string.off);
                        break;
                    default:
                        break;
                }
                mmsDialog.dismiss();
            }
        });
        mmsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmsDialog.dismiss();
            }
        });

        //-----SMTP-----------------
        smtpDialog = new Dialog(this, R.style.DialogWithTitle);
        smtpDialog.setContentView(R.layout.sif3g_ftp);

        TextView smtpName = (TextView) findViewById(R.id.tv4smtpvalue);
        final RadioGroup smtpGroup = (RadioGroup) smtpDialog.findViewById(R.id.rg_ftp);
        if (smtpState.equals("on")){
            smtpName.setText(R.string.on);
            smtpCode = "ON";
            ((RadioButton)smtpGroup.getChildAt(0)).setChecked(true);
        }else{
            smtpName.setText(R.string.off);
            smtpCode = "OFF";
            ((RadioButton)smtpGroup.getChildAt(1)).setChecked(true);
        }
        dialogParams.copyFrom(smtpDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        smtpDialog.getWindow().setAttributes(dialogParams);
        smtpDialog.setTitle("SMTP:");

        smtpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smtpDialog.show();
            }
        });
        TextView smtp = (TextView) findViewById(R.id.tv4smtp);
        smtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smtpDialog.show();
            }
        });
        Button smtpOk = (Button) smtpDialog.findViewById(R.id.btnSendMode);
        Button smtpCancel = (Button) smtpDialog.findViewById(R.id.btnModeCancel);
        smtpOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same id-based mapping as the MMS dialog, applied to smtpState, smtpCode and the
                // SMTP label.
                switch (smtpGroup.getCheckedRadioButtonId()){
                    case R.id.rbftpon:
                        smtpState = "on";
                        smtpCode = "ON";
                        smtpName.setText(R.string.on);
                        break;
                    case R.id.rbftpoff:
                        smtpState = "off";
                        smtpCode = "OFF";
                        smtpName.setText(R.string.off);
                        break;
                    default:
                        break;
                }
                smtpDialog.dismiss();
            }
        });
        smtpCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smtpDialog.dismiss();
            }
        });

        //-----FTP-----------------
        ftpDialog = new Dialog(this, R.style.DialogWithTitle);
        ftpDialog.setContentView(R.layout.sif3g_ftp);

        TextView ftpName = (TextView) findViewById(R.id.tv4ftpvalue);
        final RadioGroup ftpGroup = (RadioGroup) ftpDialog.findViewById(R.id.rg_ftp);
        if (ftpState.equals("on")){
            ftpName.setText(R.string.on);
            ftpCode = "ON";
            ((RadioButton)ftpGroup.getChildAt(0)).setChecked(true);
        }else{
            ftpName.setText(R.string.off);
            ftpCode = "OFF";
            ((RadioButton)ftpGroup.getChildAt(1)).setChecked(true);
        }
        dialogParams.copyFrom(ftpDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ftpDialog.getWindow().setAttributes(dialogParams);
        ftpDialog.setTitle("FTP");

        ftpName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ftpDialog.show();
            }
        });
        TextView ftp = (TextView) findViewById(R.id.tv4ftp);
        ftp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ftpDialog.show();
            }
        });
        Button ftpOk = (Button) ftpDialog.findViewById(R.id.btnSendMode);
        Button ftpCancel = (Button) ftpDialog.findViewById(R.id.btnModeCancel);
        ftpOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same on/off mapping as MMS and SMTP, applied to ftpState, ftpCode and the FTP
                // label.
                switch (ftpGroup.getCheckedRadioButtonId()){
                    case R.id.rbftpon:
                        ftpState = "on";
                        ftpCode = "ON";
                        ftpName.setText(R.string.on);
                        break;
                    case R.id.rbftpoff:
                        ftpState = "off";
                        ftpCode = "OFF";
                        ftpName.setText(R.string.off);
                        break;
                    default:
                        break;
                }
                ftpDialog.dismiss();
            }
        });
        ftpCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ftpDialog.dismiss();
            }
        });
        //---------------CAM SWITCH-----------------------------------------------
        camSwitchDialog = new Dialog(this, R.style.DialogWithTitle);
        camSwitchDialog.setContentView(R.layout.sif3g_setcycle);  //the same dialog as for sd cycle

        camSwitchValueText = (TextView) findViewById(R.id.tv4camswitchvalue);
        TextView camSwitchName = (TextView) findViewById(R.id.tv4camswitch);
        final RadioGroup camSwitchGroup = (RadioGroup) camSwitchDialog.findViewById(R.id.rgroup_cycle);

        camSwitchValueText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The codes run opposite to the words: camSwitch "on" sends "0" and "off" sends
                // "1". A stored value that is neither selects row 0 and code "0", the same as on.
                switch (camSwitch){
                    case "on":
                        ((RadioButton)camSwitchGroup.getChildAt(0)).setChecked(true);
                        camSwitchCode = "0";
                        break;
                    case "off":
                        ((RadioButton)camSwitchGroup.getChildAt(1)).setChecked(true);
                        camSwitchCode = "1";
                        break;
                    default:
                        ((RadioButton)camSwitchGroup.getChildAt(0)).setChecked(true);
                        camSwitchCode = "0";
                        break;
                }
                camSwitchDialog.show();
            }
        });
        camSwitchName.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                switch (camSwitch){
                    case "on":
                        ((RadioButton)camSwitchGroup.getChildAt(0)).setChecked(true);
                        camSwitchCode = "0";
                        break;
                    case "off":
                        ((RadioButton)camSwitchGroup.getChildAt(1)).setChecked(true);
                        camSwitchCode = "1";
                        break;
                    default:
                        ((RadioButton)camSwitchGroup.getChildAt(0)).setChecked(true);
                        camSwitchCode = "0";
                        break;
                }
                camSwitchDialog.show();
            }
        });
        // Exactly "off" gives code "1" and the off label; anything else gives "0" and shows on. A
        // null camSwitch throws inside equals and is caught here, which leaves the layout's label
        // and camSwitchCode at its initial "1".
        try {
            if (camSwitch.equals("off")){
                camSwitchValueText.setText(R.string.off);
                camSwitchCode = "1";
            }else{
                camSwitchValueText.setText(R.string.on);
                camSwitchCode = "0";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        dialogParams.copyFrom(camSwitchDialog.getWindow().getAttributes());
        dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        camSwitchDialog.getWindow().setAttributes(dialogParams);
        camSwitchDialog.setTitle(R.string.camswitch);

        Button camSwitchOk = (Button) camSwitchDialog.findViewById(R.id.btnSendMode);
        Button camSwitchCancel = (Button) camSwitchDialog.findViewById(R.id.btnModeCancel);
        camSwitchOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Row 0 always turns the switch on. Row 1 turns it off only while smsControl is
                // "alltime"; otherwise a toast explains why and camSwitch keeps its value. The
                // label is then redrawn from camSwitch, so a refused change still shows the old
                // state.
                RadioButton radioButton = (RadioButton) camSwitchGroup.findViewById(camSwitchGroup.getCheckedRadioButtonId());
                int index = camSwitchGroup.indexOfChild(radioButton);
                switch (index){
                    case 0:
                        camSwitch = "on";
                        camSwitchCode = "0";
                        break;
                    case 1:
                        if (smsControl.equals("alltime")){
                            camSwitch = "off";
                            camSwitchCode = "1";
                        }else{
                            Toast.makeText(Sifar3Gcontrol.this, getString(R.string.camswitchsmscontrol), Toast.LENGTH_LONG).show();
                        }
                        break;
                    default:
                        break;
                }
                if (camSwitch.equals("on")){
                    camSwitchValueText.setText(R.string.on);
                }else{
                    camSwitchValueText.setText(R.string.off);
                }
                camSwitchDialog.dismiss();
            }
        });
        camSwitchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                camSwitchDialog.dismiss();
            }
        });

        // The four contact fields are plain text filled from the row. saveSettings reads them back
        // by these same ids when its OK is pressed, so typing alone stores nothing.
        EditText phone1 = (EditText)findViewById(R.id.edtxtphone1);
        phone1.setText(firstPhone);
        EditText phone2 = (EditText)findViewById(R.id.edtxtphone2);
        phone2.setText(secondPhone);
        EditText email1 = (EditText)findViewById(R.id.edtxtemail1);
        email1.setText(firstEmail);
        EditText email2 = (EditText)findViewById(R.id.edtxtemail2);
        email2.setText(secondEmail);


        TextView btnSend = (TextView) findViewById(R.id.btnsend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send only opens a confirmation dialog; the database update and the SMS happen in
                // that dialog's OK handler.
                saveSettings();
            }
        });
        // Press feedback: ACTION_DOWN paints a fixed colour and ACTION_UP restores the haki5
        // drawable. Returning false lets the view go on handling the touch, so the click listener
        // above still fires.
        btnSend.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ((TextView)findViewById(R.id.btnsend)).setBackgroundColor(0xFFFF8B00);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView)findViewById(R.id.btnsend)).setBackgroundResource(R.drawable.haki5);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        TextView btnCancel = (TextView) findViewById(R.id.btncancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel behaves like the back key: nothing is written and every unsent change
                // made on this screen is dropped.
                onBackPressed();
            }
        });
        // Same press feedback as the send button, on the cancel view.
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        ((TextView)findViewById(R.id.btncancel)).setBackgroundColor(0xFFFF8B00);
                        break;
                    case MotionEvent.ACTION_UP:
                        ((TextView)findViewById(R.id.btncancel)).setBackgroundResource(R.drawable.haki5);
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Updates the status area from local broadcasts. Sent hides the progress bar and shows the
        // sent icon; not-sent hides it and shows the failure icon; delivered swaps the sent icon
        // for the delivered one. The filter below admits only these three actions, so getAction is
        // never null here.
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()){
                    case "sms_sent":
                        ((ProgressBar)findViewById(R.id.statusPB)).setVisibility(View.INVISIBLE);
                        ((ImageView)findViewById(R.id.statusSent)).setVisibility(View.VISIBLE);
                        break;
                    case "sms_notsent":
                        ((ProgressBar)findViewById(R.id.statusPB)).setVisibility(View.INVISIBLE);
                        ((ImageView)findViewById(R.id.statusNotSent2)).setVisibility(View.VISIBLE);
                        break;
                    case "sms_delivered":
                        ((ImageView)findViewById(R.id.statusSent)).setVisibility(View.INVISIBLE);
                        ((ImageView)findViewById(R.id.statusDeliv)).setVisibility(View.VISIBLE);
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("sms_sent");
        intentFilter.addAction("sms_notsent");
        intentFilter.addAction("sms_delivered");
        // Registered through LocalBroadcastManager, so it receives only broadcasts sent inside
        // this app through the same manager. onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, intentFilter);


    }else{
        // No settings row for this phone: nothing can be built, so the error activity is started
        // and this one finishes.
        cursor.close();
        database.close();
        startActivity(new Intent(this, DbErrorDialog.class));
        finish();
    }
}
/**
 * Takes the tapped view. It finds the settings message the same way onCreate does and shows when
 * it was sent and whether its status reads delivered.
 */
public void smsinfo(View view){
    Resources res = getResources();
    String whichCode = res.getResourceEntryName(view.getId()).substring(1)+"*";
    Cursor cur = getContentResolver().query(Uri.parse("content://sms/"), new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.DATE, Telephony.Sms.BODY, Telephony.Sms.STATUS}, Telephony.Sms.ADDRESS + "=?", new String[]{phone}, null);
    if (cur.moveToFirst()) { // must check the result to prevent exception
        do {
            String body = cur.getString(cur.getColumnIndex(Telephony.Sms.BODY));
            // Matches the same "$01*" prefix and minimum length as the start-up check, so this
            // dialog and the status icons describe the same message.
            if (body != null && body.startsWith("$01*") && body.length() > 10){
                // DATE holds milliseconds since the epoch and is parsed with Long.valueOf. When
                // the default language is Russian, the fixed pattern "HH:mm   dd-MM-yyyy" is used;
                // other locales get the platform's default date-time format. Status "0" is
                // answered yes, anything else no.
                AlertDialog alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                        .setTitle(getResources().getString(R.string.comstatus))
                        .setMessage(getResources().getString(R.string.comsent)+" "+ (Locale.getDefault().getLanguage().equals("ru") ? new SimpleDateFormat("HH:mm   dd-MM-yyyy") :DateFormat.getDateTimeInstance()).format(new Date(Long.valueOf(cur.getString(cur.getColumnIndex(Telephony.Sms.DATE)))))+"\n"+
                                getString(R.string.comrec)+" "+(cur.getString(cur.getColumnIndex(Telephony.Sms.STATUS)).equals("0") ? getString(R.string.yes) : getString(R.string.no)))
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
                ((TextView)alertDialog.findViewById(android.R.id.message)).setTextSize(16);
                ((TextView)alertDialog.findViewById(android.R.id.message)).setLineSpacing(10,1);

                // Stops at the first matching message, so at most one dialog is shown per tap.
                break;
            }
        } while (cur.moveToNext());
    }
    cur.close();
}
/**
 * Resets the status area to its in-progress state, with only the progress bar visible, then passes
 * the number and text to the SMSsender service. The receiver set up in onCreate later replaces the
 * progress bar with an icon.
 */
protected void sendSms(String phoneNumber, String message){
    ((FrameLayout)findViewById(R.id.status)).setVisibility(View.VISIBLE);
    ((ProgressBar)findViewById(R.id.statusPB)).setVisibility(View.VISIBLE);
    ((ImageView)findViewById(R.id.statusSent)).setVisibility(View.INVISIBLE);
    ((ImageView)findViewById(R.id.statusNotSent2)).setVisibility(View.INVISIBLE);
    ((ImageView)findViewById(R.id.statusDeliv)).setVisibility(View.INVISIBLE);
    Intent intent = new Intent(this,SMSsender.class);
    intent.putExtra("number",phoneNumber);
    intent.putExtra("text",message);
    startService(intent);
}


BroadcastReceiver smsReceiver;
@Override
protected void onDestroy(){
    super.onDestroy();
    // Unregisters the receiver that onCreate registered.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
}
@Override
public void onBackPressed(){
    super.onBackPressed();

}
@Override
public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.control_menu, menu);
    return true;
}

@Override
public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
        case R.id.editcamera:
            // Edit opens AddEditCamera with who set to "view" plus the camera name and phone, then
            // closes this screen, so the settings are read from the database again the next time
            // it opens.
            startActivity(new Intent(this, AddEditCamera.class).putExtra("who", "view").putExtra("name", cameraName).putExtra("pphone", phone));
            finish();
            break;
        case R.id.delcamera:
            // Delete first asks for confirmation; the menu call returns true at once, whatever the
            // user later chooses.
            deleteCamera();
            break;
        default:
            return super.onOptionsItemSelected(item);
    }
    return true;
}
private void saveSettings(){

    final Dialog confDialog = new Dialog(this, R.style.DialogWithTitle);
    confDialog.setContentView(R.layout.confdialog);
    // The confirmation dialog's size settings are copied from smtpDialog's window, so saveSettings
    // relies on onCreate having built that dialog.
    dialogParams.copyFrom(smtpDialog.getWindow().getAttributes());
    dialogParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
    dialogParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    confDialog.getWindow().setAttributes(dialogParams);
    confDialog.setTitle(R.string.warningtitle);

    Button btnOk = (Button) confDialog.findViewById(R.id.btnSendMode);
    Button btnCancel = (Button) confDialog.findViewById(R.id.btnModeCancel);

    btnOk.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // An empty contact field becomes the literal text "null" in the message, while the
            // empty string itself is what gets stored in the database.
            firstPhone = ((EditText)findViewById(R.id.edtxtphone1)).getText().toString();
            if (firstPhone.equals("") || firstPhone == null){firstPhoneCode = "null";}else{firstPhoneCode=firstPhone;}

            secondPhone = ((EditText)findViewById(R.id.edtxtphone2)).getText().toString();
            if (secondPhone.equals("") || secondPhone == null){secondPhoneCode = "null";}else{secondPhoneCode=secondPhone;}

            firstEmail = ((EditText)findViewById(R.id.edtxtemail1)).getText().toString();
            if (firstEmail.equals("") || firstEmail == null){firstEmailCode = "null";}else{firstEmailCode=firstEmail;}

            secondEmail = ((EditText)findViewById(R.id.edtxtemail2)).getText().toString();
            if (secondEmail.equals("") || secondEmail == null){secondEmailCode = "null";}else{secondEmailCode=secondEmail;}

            // Message layout: "$01*", then 22 fields joined by "#", then "$". The order is: mode,
            // photo size, video size, video length, photo count, night mode, phone 1, phone 2,
            // email 1, email 2, delay, lapse, timer, report, cycle, MMS limit, MMS, SMTP, FTP, SMS
            // control, sense and camera switch. Example:
            // "$01*1#1#2#10#3#1#null#null#null#null#OFF#OFF#OFF#OFF#OFF#0#OFF#OFF#OFF#1#0#0$".
            smsMessage = "$01*"+modeCode+"#"+fotoSizeCode+"#"+videoSizeCode+"#"+videoLength+"#"+fotoNumber+"#"+nightModeCode+"#"+firstPhoneCode+"#"+secondPhoneCode+"#"+firstEmailCode+"#"+secondEmailCode+"#"+delayCode+"#"+lapseCode+"#"+timerCode+"#"+reportCode+"#"+cycleCode+"#"+mmsLimit+"#"+mmsCode+"#"+smtpCode+"#"+ftpCode+"#"+smsControlCode+"#"+senseCode+"#"+camSwitchCode+"$";

            // The row stores the readable values, not the codes. onCreate derives every code from
            // them again on the next start, so each readable value must map back to the code that
            // was sent.
            ContentValues values = new ContentValues();
            values.put("mode",mode);
            values.put("fotosize",fotoSize);
            values.put("videosize",videoSize);
            values.put("fotonumber",fotoNumber);
            values.put("videolength",videoLength);
            values.put("delay",delay);
            values.put("delayH",delayHour);
            values.put("delayMin",delayMinute);
            values.put("delaySec",delaySecond);
            values.put("sense",sense);
            values.put("lapse",lapse);
            values.put("lapseHH",lapseHH);
            values.put("lapseMM",lapseMM);
            values.put("lapseSS",lapseSS);
            values.put("MMSlimit",mmsLimit);
            values.put("timer",timer);
            values.put("timeronHH",timerOnHour);
            values.put("timeronMin",timerOnMinute);
            values.put("timeroffHH",timerOffHour);
            values.put("timeroffMin",timerOffMinute);
            values.put("SMScontrol",smsControl);
            values.put("phone1",firstPhone);
            values.put("phone2",secondPhone);
            values.put("email1",firstEmail);
            values.put("email2",secondEmail);
            values.put("cycle",cycle);
            values.put("nightmode",nightMode);
            values.put("mms_",mmsState);
            values.put("smtp_",smtpState);
            values.put("ftp_",ftpState);
            values.put("report",report);
            values.put("reportHH",reportHour);
            values.put("reportMM",reportMinute);
            values.put("camswitch",camSwitch);

            // database was closed in onCreate, so it is opened again here. The update targets the
            // same pphone row that onCreate read and leaves columns not listed above, such as
            // serial, untouched.
            database = dbHelper.getWritableDatabase();
            database.update("sifar3g", values, "pphone" + "=?" , new String[]{phone});
            database.close();

            // The SMS goes out only after the update, so the saved row holds the new settings even
            // if sending later fails.
            sendSms(phone, smsMessage);

            confDialog.dismiss();
        }
    });
    btnCancel.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            confDialog.dismiss();
        }
    });
    confDialog.show();


}
/**
 * Asks for confirmation, then: removes this camera's message table and its settings row; stops
 * push listening if no camera in any table still has push enabled; drops the phone from the saved
 * observer map; and returns to PhotogalleryView. The negative button does nothing.
 */
private void deleteCamera(){
    new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert)
            .setTitle(R.string.delcamconf)
            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The static PhotogalleryView.dbHelper is used here rather than this activity's
                    // dbHelper field.
                    SQLiteDatabase db = PhotogalleryView.dbHelper.getWritableDatabase();
                    // IF EXISTS stops the drop from failing when this camera's message table was
                    // never created. The settings row is removed right after, before any push
                    // counts are taken.
                    db.execSQL("DROP TABLE IF EXISTS "+tableName);
                    db.delete("sifar3g","pphone=?",new String[]{String.valueOf(phone)});
                    // Each query selects only rows whose push column equals "enabled"; only the
                    // row counts are used.
                    Cursor checkAcorn = db.query("acorn", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                    Cursor checkSifar = db.query("sifar", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                    Cursor checkSifar3g = db.query("sifar3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                    Cursor checkOther = db.query("other", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                    Cursor checkBalever = db.query("balever", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                    Cursor checkAcorn3g = db.query("acorn3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                    Cursor checkSpromise = db.query("spromise", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                    // Counts rows with push "enabled" across all camera tables, after this
                    // camera's row has been deleted. Zero means no camera needs push any more. In
                    // that case the IMAP idle is stopped, "stop_job" is broadcast locally, and
                    // push in "smtp" is set to "disabled".
                    int total = checkAcorn.getCount()+checkSifar.getCount()+checkOther.getCount()+checkSifar3g.getCount()+checkBalever.getCount()+checkAcorn3g.getCount()+checkSpromise.getCount()+CameraRepository.countPushEnabled(db, "acorn4g", "sifar35g", "sifar4g", "keepguard", "phototrap");
                    if (total == 0){
                        startService(new Intent(Sifar3Gcontrol.this, IMAPListener.class).putExtra("action", "stopidle"));
                        LocalBroadcastManager.getInstance(Sifar3Gcontrol.this).sendBroadcast(new Intent("stop_job"));
                        ContentValues cv = new ContentValues();
                        cv.put("push","disabled");
                        db.update("smtp", cv, null, null);
                    }
                    // The seven cursors are closed only after their counts have been added up, and
                    // the database is closed before the file work below.
                    checkAcorn.close();
                    checkSifar.close();
                    checkOther.close();
                    checkSifar3g.close();
                    checkBalever.close();
                    checkAcorn3g.close();
                    checkSpromise.close();
                    db.close();
                    try{
                        // The observer file holds a serialized HashMap keyed by camera phone. If
                        // the file is missing or cannot be read, the empty catch at the end skips
                        // this step and the deletion still completes.
                        FileInputStream fis = openFileInput("observer");
                        ObjectInputStream ois = new ObjectInputStream(fis);
                        HashMap observer = (HashMap)ois.readObject();
                        ois.close();
                        fis.close();
                        // An empty map is left alone. Otherwise this phone's entry is removed and
                        // the whole map is written back over the file; a failed write is only
                        // logged.
                        if (observer.size() != 0) {
                            observer.remove(phone);

                            if (observer.size() == 0){

                            }
                            try {
                                FileOutputStream fos = openFileOutput("observer", Context.MODE_PRIVATE);
                                ObjectOutputStream oos = new ObjectOutputStream(fos);
                                oos.writeObject(observer);
                                oos.flush();
                                oos.close();
                                fos.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }catch (Exception e){}

                    // This screen finishes after opening PhotogalleryView, so it is not left showing a
                    // camera that no longer exists.
                    startActivity(new Intent(Sifar3Gcontrol.this, PhotogalleryView.class).setAction("delete").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                    finish();
                }
            })
            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            })
            .show();
}
}
