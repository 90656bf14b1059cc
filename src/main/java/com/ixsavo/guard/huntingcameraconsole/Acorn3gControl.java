/*
 * Shows the stored settings of one camera, identified by its phone number, and changes them by
 * sending SMS command strings to that number. onCreate reads the camera's row from the "acorn3g"
 * table and fills the summary labels. It also marks each setting's last command as sent or
 * delivered from the device SMS store, and builds one reusable dialog per setting. Each set*
 * method takes the clicked View, preselects the current value and binds a Send handler; that
 * handler updates the shared fields and label, builds a command that starts with "ltlNN*" and ends
 * with "#aa", shows the setting's progress bar and passes the command to sendSmsCommand. A local
 * broadcast receiver, registered on the first send, switches that setting's PB, Sent and Deliv
 * views as status broadcasts arrive. The options menu opens the camera editor or deletes the
 * camera from the database and the "observer" file.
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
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

/**
 * All state lives in instance fields that onCreate fills and the Send handlers rewrite. The
 * anonymous listeners read and write those fields directly when they run, so a value changed by
 * one dialog is what the next dialog sees.
 */
public class Acorn3gControl extends Activity {

    /**
     * String copies of the columns of the camera's "acorn3g" row, read once in onCreate. The Send
     * handlers overwrite them, so a dialog opened later starts from the last value sent, not the
     * value stored. command holds the one SMS text being built; each handler assigns it just
     * before calling sendSmsCommand. Numeric settings are kept as decimal strings and parsed with
     * Integer.valueOf when loaded into pickers, so those columns must hold plain integers.
     */
    String command, phone, cameraName, delayMinValue, delaySecValue, lapseHourValue, lapseMinValue, lapseSecValue, lapseValue, mmsLimitValue, tableName,
            timerOnHour, timerOnMin, timerOffHour, timerOffMin, timerValue, timer2Value, timer2OnHour, timer2OnMin, timer2OffHour, timer2OffMin, videolengthValue,
            modeValue, fotosizeValue, videosizeValue, fotonumberValue, serialValue, senseValue, timestampValue, sidePirValue, mmsTypeValue, smsControl, phone1, phone2, email1, email2, fullSizeEmail;
    /**
     * Summary labels on the activity's own layout, one per setting. They are looked up with the
     * activity's findViewById, while dialog widgets are looked up on their dialog.
     */
    TextView modeText, fotosizeText, videosizeText, fotonumberText, serialText, senseText, timestampText, lapseText, sidePirText, mmsTypeText, mmsLimitText,
            timerText, timer2Text, videolengthText, delayText, smsControlText, phone1Text, phone2Text, mail1Text, mail2Text, mailFullText;
    /**
     * Each dialog is built once in onCreate and reused; the set* methods only rebind its buttons
     * and show it. timerDialog and timer2Dialog share one layout, as do phone1Dialog and
     * phone2Dialog, and mail1Dialog and mail2Dialog. Because each is a separate dialog instance,
     * the same view id resolves to a different widget in each.
     */
    Dialog modeDialog, fotosizeDialog, videosizeDialog, fotonumberDialog, serialDialog, senseDialog, timestampDialog, intervalDialog, sidePirDialog, mmsTypeDialog, mmsLimitDialog, timerDialog, timer2Dialog, videolengthDialog, delayDialog, smsIntervalDialog, smsOffDialog, phone1Dialog, phone2Dialog, mail1Dialog, mail2Dialog, mailFullDialog;
    Switch lapseSwitch, timerSwitch, timer2Switch, smsSwitch, serialSwitch;
    /**
     * Pickers get their ranges in onCreate, except mmsLimitPicker, whose 0 to 99 range is set each
     * time setmmslimit opens. Wrapping is turned off on each of them, so the wheel stops at its
     * ends instead of rolling from the maximum back to the minimum.
     */
    NumberPicker lapseHourPicker, lapseMinPicker, lapseSecPicker, timerOnHourPicker, timerOnMinPicker, timerOffHourPicker, timerOffMinPicker, timer2OnHourPicker, timer2OnMinPicker, timer2OffHourPicker, timer2OffMinPicker, mmsLimitPicker, videolengthPicker, delayMinPicker, delaySecPicker, smsIntervalPicker;
    /**
     * The phone and mail fields are found in onCreate and are not filled from the stored values.
     * serialEdit is looked up again on every setSerial2 call.
     */
    EditText serialEdit, phone1Edit, phone2Edit, mail1Edit, mail2Edit, mailFullEdit;

    /**
     * Opens the camera database. Each handler that writes calls getWritableDatabase and closes the
     * handle right after its update, so no handle stays open between clicks.
     */
    PhotogalleryView.DatabaseHelper dbHelper;
    SQLiteDatabase database;
    /**
     * A single field that each radio-based set* method reassigns before showing its dialog. The
     * Send listeners read the field when clicked, so it refers to the group of the dialog opened
     * last.
     */
    RadioGroup radioGroup;
    /**
     * One ContentValues shared by the delay, lapse, timer, timer2 and SMS-control writes, and not
     * cleared between them. Each update of the row therefore also rewrites every column an earlier
     * handler put, with the value put then; for example, after a delay send, a later timer send
     * also writes delaySec again.
     */
    ContentValues pendingValues;
    BroadcastReceiver smsReceiver;
    /**
     * Set to false in onCreate before any handler can read it. As a boxed Boolean left null, the
     * !receiverRegistered checks in the handlers would throw while unboxing.
     */
    Boolean receiverRegistered;
    int defaultTen = 10;
    int defaultZero = 0;
    int defaultOne = 1;
    int defaultFlag = 0;

    /**
     * Runs in three steps: scan the SMS store for status icons, read the camera's row, then build
     * the labels and dialogs from that row. When no row matches the phone number, the dialogs are
     * not built and the activity routes to DbErrorDialog instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acorn3g_control);

        final Intent intent = getIntent();
        // The "phone" extra is required: the substring call below dereferences it. The same value
        // is the SMS address filter, the pphone key of the database row and the target of every
        // command.
        phone = intent.getStringExtra("phone");
        tableName = "a" + phone.substring(1);//table name: phone number without its first character
        cameraName = intent.getStringExtra("tname");
        // Starts unregistered; the first Send handler to run registers the receiver.
        receiverRegistered = false;
        // Mapping all of the SMS statuses to the status images
        ImageView senderImage;
        // The 21 command prefixes, scanned in this order. Each one is also a key of textValue,
        // whose value is the id prefix of that setting's status views; for "ltl06*" these are
        // delayMinSent and delayMinDeliv. smsinfo keeps the same pairs in reverse, so a new
        // setting must be added to both maps and to the layout.
        final String[] textArray = new String[]{"ltl01*", "ltl02*", "ltl03*", "ltl04*", "ltl05*", "ltl06*", "ltl07*", "ltl08*",
                "ltl09*", "ltl10*", "ltl11*", "ltl12*", "ltl13*", "ltl14*", "ltl15*", "ltl16*", "ltl17*", "ltl18*",
                "ltl19*", "ltl20*", "ltl21*"};
        // Used here only as a String-to-String map from command prefix to view-id prefix.
        final ContentValues textValue = new ContentValues();
        textValue.put("ltl01*", "mode");
        textValue.put("ltl02*", "fotosize");
        textValue.put("ltl03*", "videosize");
        textValue.put("ltl04*", "fotonumber");
        textValue.put("ltl05*", "videolength");
        textValue.put("ltl06*", "delayMin");
        textValue.put("ltl07*", "serial");
        textValue.put("ltl08*", "sense");
        textValue.put("ltl09*", "timestamp");
        textValue.put("ltl10*", "sidePIR");
        textValue.put("ltl11*", "MMStype");
        textValue.put("ltl12*", "phone1");
        textValue.put("ltl13*", "phone2");
        textValue.put("ltl14*", "Email1");
        textValue.put("ltl15*", "Email2");
        textValue.put("ltl16*", "FullSizeEmail");
        textValue.put("ltl17*", "MMSlimit");
        textValue.put("ltl18*", "lapse");
        textValue.put("ltl19*", "timer");
        textValue.put("ltl20*", "timer2");
        textValue.put("ltl21*", "SMScontrol");

        // SMS sent check
        Cursor mCur;
        try {
            // Reads the device SMS store for messages whose address equals the camera number. This
            // needs the READ_SMS permission, and any exception thrown while reading, a denied
            // permission included, goes to the catch below.
            mCur = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"},
                    "address=?", new String[]{phone}, null);
            // For each prefix the cursor is rewound and scanned from its first row. The first row
            // whose body contains the prefix decides that setting's icon, and the break ends the
            // scan for that prefix only. A status of "0" shows the Deliv view; any other status
            // shows the Sent view. Example: a row with body "ltl03*1#aa" and status "0" makes
            // videosizeDeliv visible. Rows are taken in the order the provider returns them, since
            // no sort order is given.
            if (mCur.moveToFirst()) {
                for (String cmd : textArray) {
                    if (mCur.moveToFirst()) {
                        do {
                            // Rows with a null body are skipped, so the contains test below never
                            // runs on null.
                            if (mCur.getString(mCur.getColumnIndex("body")) != null) {
                                if (mCur.getString(mCur.getColumnIndex("body")).contains(cmd)) {
                                    if (mCur.getString(mCur.getColumnIndex("status")).equals("0")) {
                                        // The view id is looked up by name at runtime, so the
                                        // layout must define a "Sent" and a "Deliv" view for each
                                        // of the 21 id prefixes in textValue.
                                        senderImage = (ImageView) findViewById(this.getResources().getIdentifier(textValue.getAsString(cmd) + "Deliv", "id", this.getPackageName()));
                                        senderImage.setVisibility(View.VISIBLE);
                                        break;
                                    } else {
                                        senderImage = (ImageView) findViewById(this.getResources().getIdentifier(textValue.getAsString(cmd) + "Sent", "id", this.getPackageName()));
                                        senderImage.setVisibility(View.VISIBLE);
                                        break;
                                    }
                                }
                            }
                        } while (mCur.moveToNext());
                    }
                }
            }
            // The cursor is closed after all prefixes have been scanned, not after each one,
            // because every prefix rewinds the same cursor.
            mCur.close();
        } catch (Exception e) {
            e.printStackTrace();
            // The permission screen is opened in a new task with the extra "readsms", and this
            // activity is finished.
            startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "readsms"));
            finish();
        }
        // Creating a ContentValues object
        pendingValues = new ContentValues();
        // The helper comes from PhotogalleryView; deleteCamera uses that class's static dbHelper
        // instead of this field.
        dbHelper = new PhotogalleryView.DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();
        // Columns which are required
        String[] columns = new String[]{"pphone", "name", "mode", "fotosize", "videosize", "fotonumber", "videolength", "delayMin", "delaySec",
                "serial", "sense", "timestamp", "lapse", "lapseHH", "lapseMM", "lapseSS", "sidePIR", "MMStype", "MMSlimit", "timer", "timeronHH",
                "timeronMin", "timeroffHH", "timeroffMin", "timer2", "timer2onHH", "timer2onMin", "timer2offHH", "timer2offMin", "SMScontrol",
                "phone1", "phone2", "Email1", "Email2", "FullSizeEmail"};
        String[] whereArgs = new String[]{phone};
        //Cursor for database querying
        Cursor cursor = database.query("acorn3g", columns, "pphone=?", whereArgs, null, null, null);
        // Only the first row with this pphone is used. The cursor and database are closed right
        // after the columns are read, before any view work, and the handlers that write reopen the
        // database themselves.
        if (cursor.moveToFirst()) {
            modeValue = cursor.getString(cursor.getColumnIndex("mode"));
            fotosizeValue = cursor.getString(cursor.getColumnIndex("fotosize"));
            videosizeValue = cursor.getString(cursor.getColumnIndex("videosize"));
            fotonumberValue = cursor.getString(cursor.getColumnIndex("fotonumber"));
            videolengthValue = cursor.getString(cursor.getColumnIndex("videolength"));
            delayMinValue = cursor.getString(cursor.getColumnIndex("delayMin"));
            delaySecValue = cursor.getString(cursor.getColumnIndex("delaySec"));
            serialValue = cursor.getString(cursor.getColumnIndex("serial"));
            senseValue = cursor.getString(cursor.getColumnIndex("sense"));
            timestampValue = cursor.getString(cursor.getColumnIndex("timestamp"));
            lapseValue = cursor.getString(cursor.getColumnIndex("lapse"));
            lapseHourValue = cursor.getString(cursor.getColumnIndex("lapseHH"));
            lapseMinValue = cursor.getString(cursor.getColumnIndex("lapseMM"));
            lapseSecValue = cursor.getString(cursor.getColumnIndex("lapseSS"));
            sidePirValue = cursor.getString(cursor.getColumnIndex("sidePIR"));
            mmsTypeValue = cursor.getString(cursor.getColumnIndex("MMStype"));
            mmsLimitValue = cursor.getString(cursor.getColumnIndex("MMSlimit"));
            timerValue = cursor.getString(cursor.getColumnIndex("timer"));
            timerOnHour = cursor.getString(cursor.getColumnIndex("timeronHH"));
            timerOnMin = cursor.getString(cursor.getColumnIndex("timeronMin"));
            timerOffHour = cursor.getString(cursor.getColumnIndex("timeroffHH"));
            timerOffMin = cursor.getString(cursor.getColumnIndex("timeroffMin"));
            timer2Value = cursor.getString(cursor.getColumnIndex("timer2"));
            timer2OnHour = cursor.getString(cursor.getColumnIndex("timer2onHH"));
            timer2OnMin = cursor.getString(cursor.getColumnIndex("timer2onMin"));
            timer2OffHour = cursor.getString(cursor.getColumnIndex("timer2offHH"));
            timer2OffMin = cursor.getString(cursor.getColumnIndex("timer2offMin"));
            smsControl = cursor.getString(cursor.getColumnIndex("SMScontrol"));
            phone1 = cursor.getString(cursor.getColumnIndex("phone1"));
            phone2 = cursor.getString(cursor.getColumnIndex("phone2"));
            email1 = cursor.getString(cursor.getColumnIndex("Email1"));
            email2 = cursor.getString(cursor.getColumnIndex("Email2"));
            fullSizeEmail = cursor.getString(cursor.getColumnIndex("FullSizeEmail"));
            cursor.close();
            database.close();

            // Shows the camera name on one line and its phone number on the next.
            final TextView nameText = (TextView) findViewById(R.id.textView13);
            nameText.setText(cameraName + "\n" + phone);
            modeDialog = new Dialog(this, R.style.DialogWithTitle);
            modeDialog.setContentView(R.layout.setmode);
            // One LayoutParams object is reused for every dialog. copyFrom loads that dialog's
            // current window attributes, then width and height are forced to WRAP_CONTENT before
            // applying, so each dialog sizes to its content.
            WindowManager.LayoutParams lParam = new WindowManager.LayoutParams();
            lParam.copyFrom(modeDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            modeDialog.getWindow().setAttributes(lParam);
            modeDialog.setTitle(R.string.mode);
            modeText = (TextView) findViewById(R.id.txtmode);
            radioGroup = (RadioGroup) modeDialog.findViewById(R.id.radiogroup);
            // modeValue must be non-null here, because a Java switch on a null String throws
            // NullPointerException. Both "camera" and "Camera" map to the same label; a stored
            // value matching no case leaves the layout's default text.
            switch (modeValue) {
                case "camera":
                    modeText.setText(R.string.cameramode);
                    break;
                case "Camera":
                    modeText.setText(R.string.cameramode);
                    break;
                case "Video":
                    modeText.setText(R.string.videomode);
                    break;
                case "Cam+Video":
                    modeText.setText(R.string.photovideo);
                    break;
            }
            fotosizeDialog = new Dialog(this, R.style.DialogWithTitle);
            fotosizeDialog.setContentView(R.layout.setfotosize);
            lParam.copyFrom(fotosizeDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            fotosizeDialog.getWindow().setAttributes(lParam);
            fotosizeDialog.setTitle(R.string.photosize);
            fotosizeText = (TextView) findViewById(R.id.txtfotosize);
            // The label shows the stored value as it is, for example "12MP".
            fotosizeText.setText(fotosizeValue);

            videosizeDialog = new Dialog(this, R.style.DialogWithTitle);
            videosizeDialog.setContentView(R.layout.setvideosize);
            lParam.copyFrom(videosizeDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            videosizeDialog.getWindow().setAttributes(lParam);
            videosizeDialog.setTitle(R.string.videosize);
            videosizeText = (TextView) findViewById(R.id.txtvideosize);
            // Maps the stored key to a resolution label. setvideosize sets the same three labels
            // in its Send handler, so the two places must change together.
            switch (videosizeValue) {
                case "fullHD":
                    videosizeText.setText("1440 x 1080");
                    break;
                case "halfHD":
                    videosizeText.setText("1280 x 720");
                    break;
                case "VGA":
                    videosizeText.setText("640 x 480");
                    break;
            }

            fotonumberDialog = new Dialog(this, R.style.DialogWithTitle);
            fotonumberDialog.setContentView(R.layout.setfotonumber);
            lParam.copyFrom(fotonumberDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            fotonumberDialog.getWindow().setAttributes(lParam);
            fotonumberDialog.setTitle(R.string.photonumber);
            fotonumberText = (TextView) findViewById(R.id.txtfotonumber);
            fotonumberText.setText(fotonumberValue);

            // Shows the stored length as it is, with no unit added.
            videolengthText = (TextView) findViewById(R.id.textView23);
            videolengthText.setText(videolengthValue);
            videolengthDialog = new Dialog(this, R.style.DialogWithTitle);
            videolengthDialog.setContentView(R.layout.setvideolength);
            lParam.copyFrom(videolengthDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            videolengthDialog.getWindow().setAttributes(lParam);
            videolengthDialog.setTitle(R.string.videolength);
            // The picker range is 1 to 60, and it is preset to the stored length.
            videolengthPicker = (NumberPicker) videolengthDialog.findViewById(R.id.numberPicker2);
            videolengthPicker.setMaxValue(60);
            videolengthPicker.setMinValue(1);
            videolengthPicker.setValue(Integer.valueOf(videolengthValue));
            videolengthPicker.setWrapSelectorWheel(false);

            // Built from the two stored strings; for "5" and "7" the label reads "5m:7s".
            delayText = (TextView) findViewById(R.id.textView25);
            delayText.setText(delayMinValue + "m:" + delaySecValue + "s");
            delayDialog = new Dialog(this, R.style.DialogWithTitle);
            delayDialog.setContentView(R.layout.setdelay);
            lParam.copyFrom(delayDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            delayDialog.getWindow().setAttributes(lParam);
            delayDialog.setTitle(R.string.delay);
            // Both the minute and second pickers run from 0 to 59. setdelay reloads them from the
            // stored strings each time the dialog opens.
            delayMinPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker1);
            delayMinPicker.setMaxValue(59);
            delayMinPicker.setMinValue(0);
            delayMinPicker.setWrapSelectorWheel(false);
            delayMinPicker.setValue(Integer.valueOf(delayMinValue));
            delaySecPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker2);
            delaySecPicker.setMaxValue(59);
            delaySecPicker.setMinValue(0);
            delaySecPicker.setWrapSelectorWheel(false);
            delaySecPicker.setValue(Integer.valueOf(delaySecValue));

            serialDialog = new Dialog(this, R.style.DialogWithTitle);
            serialDialog.setContentView(R.layout.setserial);
            lParam.copyFrom(serialDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            serialDialog.getWindow().setAttributes(lParam);
            serialDialog.setTitle(R.string.cameraname);
            serialText = (TextView) findViewById(R.id.textView29);
            // A null or empty serial shows the "not set" string instead of a blank label.
            if (serialValue != null && !serialValue.equals("")) {
                serialText.setText(serialValue);
            } else {
                serialText.setText(R.string.notset);
            }

            senseDialog = new Dialog(this, R.style.DialogWithTitle);
            senseDialog.setContentView(R.layout.setsense);
            lParam.copyFrom(senseDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            senseDialog.getWindow().setAttributes(lParam);
            senseDialog.setTitle(R.string.sense);
            senseText = (TextView) findViewById(R.id.txtsense);
            switch (senseValue) {
                case "High":
                    senseText.setText(R.string.high);
                    break;
                case "Normal":
                    senseText.setText(R.string.normal);
                    break;
                case "Low":
                    senseText.setText(R.string.low);
                    break;
                case "Off":
                    senseText.setText(R.string.off);
                    break;
            }

            lapseText = (TextView) findViewById(R.id.textView33);
            // equalsIgnoreCase also matches the "OFF" that setInterval stores. Any other value
            // shows the three parts unpadded; "1", "5" and "30" give "1h: 5m: 30s: ".
            if (lapseValue.equalsIgnoreCase("Off")) {
                lapseText.setText(R.string.off);
            } else {
                lapseText.setText(lapseHourValue + "h: " + lapseMinValue + "m: " + lapseSecValue + "s: ");
            }
            intervalDialog = new Dialog(this, R.style.DialogWithTitle);
            intervalDialog.setContentView(R.layout.setinterval);
            lParam.copyFrom(intervalDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            intervalDialog.getWindow().setAttributes(lParam);
            intervalDialog.setTitle(R.string.timelapse);
            // The lapse dialog starts with its switch off and all three pickers disabled.
            // setInterval enables them when lapseValue equals "ON", and reloads their values from
            // the stored strings.
            lapseSwitch = (Switch) intervalDialog.findViewById(R.id.switch2);
            lapseHourPicker = (NumberPicker) intervalDialog.findViewById(R.id.numberPicker1);
            lapseHourPicker.setMaxValue(23);
            lapseHourPicker.setMinValue(0);
            lapseHourPicker.setWrapSelectorWheel(false);
            lapseMinPicker = (NumberPicker) intervalDialog.findViewById(R.id.numberPicker2);
            lapseMinPicker.setMaxValue(59);
            lapseMinPicker.setMinValue(0);
            lapseMinPicker.setWrapSelectorWheel(false);
            lapseSecPicker = (NumberPicker) intervalDialog.findViewById(R.id.numberPicker3);
            lapseSecPicker.setMaxValue(59);
            lapseSecPicker.setMinValue(0);
            lapseSecPicker.setWrapSelectorWheel(false);
            lapseSwitch.setChecked(false);
            lapseHourPicker.setEnabled(false);
            lapseMinPicker.setEnabled(false);
            lapseSecPicker.setEnabled(false);

            timestampDialog = new Dialog(this, R.style.DialogWithTitle);
            timestampDialog.setContentView(R.layout.settimestamp);
            lParam.copyFrom(timestampDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timestampDialog.getWindow().setAttributes(lParam);
            timestampDialog.setTitle(R.string.timestamp);
            timestampText = (TextView) findViewById(R.id.txtstamp);
            // Only "On" and "Off" have a label; any other stored value leaves the layout's default
            // text.
            switch (timestampValue) {
                case "On":
                    timestampText.setText(R.string.on);
                    break;
                case "Off":
                    timestampText.setText(R.string.off);
                    break;
            }

            sidePirDialog = new Dialog(this, R.style.DialogWithTitle);
            sidePirDialog.setContentView(R.layout.setpir);
            lParam.copyFrom(sidePirDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            sidePirDialog.getWindow().setAttributes(lParam);
            sidePirDialog.setTitle(R.string.sidePIR);
            sidePirText = (TextView) findViewById(R.id.txtpir);
            switch (sidePirValue) {
                case "On":
                    sidePirText.setText(R.string.on);
                    break;
                case "Off":
                    sidePirText.setText(R.string.off);
                    break;
            }

            mmsTypeDialog = new Dialog(this, R.style.DialogWithTitle);
            mmsTypeDialog.setContentView(R.layout.setsendtype);
            lParam.copyFrom(mmsTypeDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mmsTypeDialog.getWindow().setAttributes(lParam);
            mmsTypeDialog.setTitle(R.string.mmstype);
            mmsTypeText = (TextView) findViewById(R.id.txtMMStype);
            // A stored "VGA" is shown as "MMS" too, and setmmstype selects the same radio button
            // for both. The Send handler writes "MMS" for that choice.
            switch (mmsTypeValue) {
                case "MMS":
                    mmsTypeText.setText("MMS");
                    break;
                case "VGA":
                    mmsTypeText.setText("MMS");
                    break;
                case "Email":
                    mmsTypeText.setText("Email");
                    break;
                case "Off":
                    mmsTypeText.setText(R.string.off);
                    break;
            }

            mmsLimitDialog = new Dialog(this, R.style.DialogWithTitle);
            mmsLimitDialog.setContentView(R.layout.setlimitmms);
            lParam.copyFrom(mmsLimitDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mmsLimitDialog.getWindow().setAttributes(lParam);
            mmsLimitDialog.setTitle(R.string.mmslimit);
            mmsLimitText = (TextView) findViewById(R.id.tv38);
            // A limit of "0" is shown as the "no limit" string; any other value is shown as the
            // number.
            if (mmsLimitValue.equals("0")) {
                mmsLimitText.setText(R.string.nolimit);
            } else {
                mmsLimitText.setText(mmsLimitValue);
            }

            // The values are unpadded strings, so on 6:05 and off 18:30 show as "ON: 6h:5m" and
            // "OFF: 18h:30m" on two lines.
            timerText = (TextView) findViewById(R.id.textView39);
            if (timerValue.equals("On")) {
                timerText.setText("ON: " + timerOnHour + "h:" + timerOnMin + "m\nOFF: " + timerOffHour + "h:" + timerOffMin + "m");
            } else {
                timerText.setText(R.string.off);
            }
            timerDialog = new Dialog(this, R.style.DialogWithTitle);
            timerDialog.setContentView(R.layout.settimer);
            lParam.copyFrom(timerDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timerDialog.getWindow().setAttributes(lParam);
            timerDialog.setTitle(R.string.timer);
            timerSwitch = (Switch) timerDialog.findViewById(R.id.switch2);
            timerOnHourPicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker11);
            timerOnHourPicker.setMaxValue(23);
            timerOnHourPicker.setMinValue(0);
            timerOnHourPicker.setWrapSelectorWheel(false);
            timerOnMinPicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker12);
            timerOnMinPicker.setMaxValue(59);
            timerOnMinPicker.setMinValue(0);
            timerOnMinPicker.setWrapSelectorWheel(false);
            timerOffHourPicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker13);
            timerOffHourPicker.setMaxValue(23);
            timerOffHourPicker.setMinValue(0);
            timerOffHourPicker.setWrapSelectorWheel(false);
            timerOffMinPicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker14);
            timerOffMinPicker.setMaxValue(59);
            timerOffMinPicker.setMinValue(0);
            timerOffMinPicker.setWrapSelectorWheel(false);

            // The pickers are preset from the stored values whether the timer is on or off, so the
            // four time columns must hold integers even when it is off. When it is off, the
            // pickers stay disabled until the switch is turned on.
            if (timerValue.equals("On")) {
                timerSwitch.setChecked(true);
                timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
                timerOnMinPicker.setValue(Integer.valueOf(timerOnMin));
                timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
                timerOffMinPicker.setValue(Integer.valueOf(timerOffMin));
            } else {
                timerSwitch.setChecked(false);
                timerOnHourPicker.setEnabled(false);
                timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
                timerOnMinPicker.setEnabled(false);
                timerOnMinPicker.setValue(Integer.valueOf(timerOnMin));
                timerOffHourPicker.setEnabled(false);
                timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
                timerOffMinPicker.setEnabled(false);
                timerOffMinPicker.setValue(Integer.valueOf(timerOffMin));
            }

            timer2Text = (TextView) findViewById(R.id.textView47);
            if (timer2Value.equals("On")) {
                timer2Text.setText("ON: " + timer2OnHour + "h:" + timer2OnMin + "m\nOFF: " + timer2OffHour + "h:" + timer2OffMin + "m");
            } else {
                timer2Text.setText(R.string.off);
            }
            // Uses the same layout as timerDialog, so the ids switch2 and numberPicker11 to
            // numberPicker14 resolve to this dialog's own widgets.
            timer2Dialog = new Dialog(this, R.style.DialogWithTitle);
            timer2Dialog.setContentView(R.layout.settimer);
            lParam.copyFrom(timer2Dialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timer2Dialog.getWindow().setAttributes(lParam);
            timer2Dialog.setTitle(R.string.timer2);
            timer2Switch = (Switch) timer2Dialog.findViewById(R.id.switch2);
            timer2OnHourPicker = (NumberPicker) timer2Dialog.findViewById(R.id.numberPicker11);
            timer2OnHourPicker.setMaxValue(23);
            timer2OnHourPicker.setMinValue(0);
            timer2OnHourPicker.setWrapSelectorWheel(false);
            timer2OnMinPicker = (NumberPicker) timer2Dialog.findViewById(R.id.numberPicker12);
            timer2OnMinPicker.setMaxValue(59);
            timer2OnMinPicker.setMinValue(0);
            timer2OnMinPicker.setWrapSelectorWheel(false);
            timer2OffHourPicker = (NumberPicker) timer2Dialog.findViewById(R.id.numberPicker13);
            timer2OffHourPicker.setMaxValue(23);
            timer2OffHourPicker.setMinValue(0);
            timer2OffHourPicker.setWrapSelectorWheel(false);
            timer2OffMinPicker = (NumberPicker) timer2Dialog.findViewById(R.id.numberPicker14);
            timer2OffMinPicker.setMaxValue(59);
            timer2OffMinPicker.setMinValue(0);
            timer2OffMinPicker.setWrapSelectorWheel(false);

            if (timer2Value.equals("On")) {
                timer2Switch.setChecked(true);
                timer2OnHourPicker.setValue(Integer.valueOf(timer2OnHour));
                timer2OnMinPicker.setValue(Integer.valueOf(timer2OnMin));
                timer2OffHourPicker.setValue(Integer.valueOf(timer2OffHour));
                timer2OffMinPicker.setValue(Integer.valueOf(timer2OffMin));
            } else {
                timer2Switch.setChecked(false);
                timer2OnHourPicker.setEnabled(false);
                timer2OnHourPicker.setValue(Integer.valueOf(timer2OnHour));
                timer2OnMinPicker.setEnabled(false);
                timer2OnMinPicker.setValue(Integer.valueOf(timer2OnMin));
                timer2OffHourPicker.setEnabled(false);
                timer2OffHourPicker.setValue(Integer.valueOf(timer2OffHour));
                timer2OffMinPicker.setEnabled(false);
                timer2OffMinPicker.setValue(Integer.valueOf(timer2OffMin));
            }
            // smsControl is shown as it is: a number of hours from the picker, or "off".
            smsControlText = (TextView) findViewById(R.id.textView49);
            smsControlText.setText(smsControl);
            smsIntervalDialog = new Dialog(this, R.style.DialogWithTitle);
            smsIntervalDialog.setContentView(R.layout.smsnterval);
            lParam.copyFrom(smsIntervalDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            smsIntervalDialog.getWindow().setAttributes(lParam);
            smsIntervalDialog.setTitle(R.string.SMScntrl);
            // The interval picker runs from 0 to 24 and starts at 0, with the switch on.
            // setSMSinterval sets the switch from smsControl but does not load the picker from it.
            smsSwitch = (Switch) smsIntervalDialog.findViewById(R.id.switch3);
            smsIntervalPicker = (NumberPicker) smsIntervalDialog.findViewById(R.id.numberPicker2);
            smsIntervalPicker.setMaxValue(24);
            smsIntervalPicker.setMinValue(0);
            smsIntervalPicker.setWrapSelectorWheel(false);
            smsSwitch.setChecked(true);
            smsIntervalPicker.setValue(0);
            // A warning dialog that setSMSinterval shows before SMS control is turned off; its
            // buttons are bound there each time the off branch runs.
            smsOffDialog = new Dialog(this, R.style.DialogWithTitle);
            smsOffDialog.setContentView(R.layout.smsoff);
            lParam.copyFrom(smsOffDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            smsOffDialog.getWindow().setAttributes(lParam);
            smsOffDialog.setTitle(R.string.warningtitle);

            // Phone and mail dialogs share layouts in pairs; only their titles and target fields
            // differ.
            phone1Dialog = new Dialog(this, R.style.DialogWithTitle);
            phone1Dialog.setContentView(R.layout.setaddphone3g);
            lParam.copyFrom(phone1Dialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            phone1Dialog.getWindow().setAttributes(lParam);
            phone1Dialog.setTitle(R.string.phone1);
            phone1Edit = (EditText) phone1Dialog.findViewById(R.id.editText4);
            phone1Text = (TextView) findViewById(R.id.txtviewphone2);
            if (phone1 != null && !phone1.equals("")) {
                phone1Text.setText(phone1);
            } else {
                phone1Text.setText(R.string.notset);
            }
            phone2Dialog = new Dialog(this, R.style.DialogWithTitle);
            phone2Dialog.setContentView(R.layout.setaddphone3g);
            lParam.copyFrom(phone2Dialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            phone2Dialog.getWindow().setAttributes(lParam);
            phone2Dialog.setTitle(R.string.phone2);
            phone2Edit = (EditText) phone2Dialog.findViewById(R.id.editText4);
            phone2Text = (TextView) findViewById(R.id.txtviewphone3);
            if (phone2 != null && !phone2.equals("")) {
                phone2Text.setText(phone2);
            } else {
                phone2Text.setText(R.string.notset);
            }
            mail1Dialog = new Dialog(this, R.style.DialogWithTitle);
            mail1Dialog.setContentView(R.layout.setmail2);
            lParam.copyFrom(mail1Dialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mail1Dialog.getWindow().setAttributes(lParam);
            mail1Dialog.setTitle(R.string.email);
            mail1Edit = (EditText) mail1Dialog.findViewById(R.id.edtxtemail);
            mail1Text = (TextView) findViewById(R.id.txtviewmail1);
            if (email1 != null && !email1.equals("")) {
                mail1Text.setText(email1);
            } else {
                mail1Text.setText(R.string.notset);
            }
            mail2Dialog = new Dialog(this, R.style.DialogWithTitle);
            mail2Dialog.setContentView(R.layout.setmail2);
            lParam.copyFrom(mail2Dialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mail2Dialog.getWindow().setAttributes(lParam);
            mail2Dialog.setTitle(R.string.email);
            mail2Edit = (EditText) mail2Dialog.findViewById(R.id.edtxtemail);
            mail2Text = (TextView) findViewById(R.id.txtviewmail2);
            if (email2 != null && !email2.equals("")) {
                mail2Text.setText(email2);
            } else {
                mail2Text.setText(R.string.notset);
            }
            mailFullDialog = new Dialog(this, R.style.DialogWithTitle);
            mailFullDialog.setContentView(R.layout.setmailf);
            lParam.copyFrom(mailFullDialog.getWindow().getAttributes());
            lParam.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mailFullDialog.getWindow().setAttributes(lParam);
            mailFullDialog.setTitle(R.string.fullsizemail);
            mailFullEdit = (EditText) mailFullDialog.findViewById(R.id.edtxtemail);
            mailFullText = (TextView) findViewById(R.id.txtviewmailf);
            if (fullSizeEmail != null && !fullSizeEmail.equals("")) {
                mailFullText.setText(fullSizeEmail);
            } else {
                mailFullText.setText(R.string.notset);
            }
        } else {
            cursor.close();
            database.close();
            startActivity(new Intent(this, DbErrorDialog.class));
            finish();
        }
    }


    /**
     * Creates and registers the status receiver with LocalBroadcastManager, so it receives only
     * broadcasts sent inside this app's process. The Send handlers call it only while
     * receiverRegistered is false; a second call would replace smsReceiver with a second
     * registered instance, and onDestroy would unregister only the newer one.
     */
    public void registerSmsReceiver() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ProgressBar pb;
                ImageView statusImage;
                // param is the view-id prefix that was passed to sendSmsCommand; broadcasts
                // without it are ignored.
                String param = intent.getStringExtra("param");
                if (param != null) {
                    // The filter admits only these three actions, so getAction returns one of the
                    // cases. Example with param "timer": "sms_sent" hides timerPB and shows
                    // timerSent, and a later "sms_delivered" hides timerSent and shows timerDeliv.
                    switch (intent.getAction()) {
                        case "sms_sent":
                            // findViewById here is the activity's, reached from the inner class;
                            // the receiver's context supplies only the resources and the package
                            // name for the id lookup.
                            pb = (ProgressBar) findViewById(context.getResources().getIdentifier(param + "PB", "id", context.getPackageName()));
                            pb.setVisibility(View.INVISIBLE);
                            statusImage = (ImageView) findViewById(context.getResources().getIdentifier(param + "Sent", "id", context.getPackageName()));
                            statusImage.setVisibility(View.VISIBLE);
                            break;
                        // A failed send only hides the progress bar. Both icons were hidden when
                        // the send started, so no status icon is left showing.
                        case "sms_notsent":
                            pb = (ProgressBar) findViewById(context.getResources().getIdentifier(param + "PB", "id", context.getPackageName()));
                            pb.setVisibility(View.INVISIBLE);
                            break;
                        case "sms_delivered":
                            statusImage = (ImageView) findViewById(context.getResources().getIdentifier(param + "Sent", "id", context.getPackageName()));
                            statusImage.setVisibility(View.INVISIBLE);
                            statusImage = (ImageView) findViewById(context.getResources().getIdentifier(param + "Deliv", "id", context.getPackageName()));
                            statusImage.setVisibility(View.VISIBLE);
                            break;
                    }
                }
            }
        };
        // These three action strings must match what the sending side broadcasts, or the receiver
        // never fires.
        IntentFilter filter = new IntentFilter("sms_sent");
        filter.addAction("sms_notsent");
        filter.addAction("sms_delivered");
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, filter);
        receiverRegistered = true;
    }


    /**
     * Opened from the mode row: preselects the current mode, binds Send and Cancel, and shows the
     * dialog.
     */
    public void setmode(View sender) {
        // The dialog layouts reuse the ids btnSendMode and btnModeCancel, so the same lookup works
        // in each dialog. The Send button's text is replaced with the send-SMS string each time
        // the dialog opens.
        Button sendButton = (Button) modeDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) modeDialog.findViewById(R.id.btnModeCancel);
        // Reassigned on every open so the shared field refers to this dialog's group when Send is
        // clicked.
        radioGroup = (RadioGroup) modeDialog.findViewById(R.id.radiogroup);
        switch (modeValue) {
            case "camera":
                radioGroup.check(R.id.radioModeCamera);
                break;
            case "Camera":
                radioGroup.check(R.id.radioModeCamera);
                break;
            case "Video":
                radioGroup.check(R.id.radioModeVideo);
                break;
            case "Cam+Video":
                radioGroup.check(R.id.radioModeCamVideo);
                break;
        }
        // setOnClickListener replaces the previous listener, so opening the dialog again does not
        // stack handlers.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is chosen by the position of the checked button among the group's
                // children, not by its id. The layout order decides the mapping: 0 gives photo
                // mode, 1 video, 2 photo and video.
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton chb = (RadioButton) radioGroup.findViewById(selectedId);
                int items = radioGroup.indexOfChild(chb);
                switch (items) {
                    case 0:
                        // Stores "Camera" with a capital letter; onCreate and the preselect switch
                        // accept both spellings.
                        modeValue = "Camera";
                        modeText.setText(R.string.photomode);
                        command = "ltl01*0#aa";
                        break;
                    case 1:
                        modeValue = "Video";
                        modeText.setText(R.string.videomode);
                        command = "ltl01*1#aa";
                        break;
                    case 2:
                        modeValue = "Cam+Video";
                        modeText.setText(R.string.photovideo);
                        command = "ltl01*2#aa";
                        break;
                }
                // Both status icons are hidden before the new send, so an icon left from an
                // earlier command is not shown against the new one.
                ImageView statusImage = (ImageView) findViewById(R.id.modeSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.modeDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                modeDialog.dismiss();
                // The receiver is registered before the command goes out, so the status broadcasts
                // for this send find it in place.
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                // The progress bar stays visible until the receiver gets "sms_sent" or
                // "sms_notsent" for "mode".
                findViewById(R.id.modePB).setVisibility(View.VISIBLE);
                // "mode" is both the id prefix the receiver uses and the name passed to the
                // service; modeValue is the new setting.
                sendSmsCommand(phone, command, "mode", modeValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeDialog.dismiss();
            }
        });
        modeDialog.show();
    }

    /**
     * Same flow as setmode, for photo size.
     */
    public void setfotosize(View sender) {
        Button sendButton = (Button) fotosizeDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) fotosizeDialog.findViewById(R.id.btnModeCancel);
        radioGroup = (RadioGroup) fotosizeDialog.findViewById(R.id.radiogroup);
        switch (fotosizeValue) {
            case "12MP":
                radioGroup.check(R.id.radio12MP);
                break;
            case "5MP":
                radioGroup.check(R.id.radio5MP);
                break;
            case "2MP":
                radioGroup.check(R.id.radio2MP);
                break;
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton chb = (RadioButton) radioGroup.findViewById(selectedId);
                int items = radioGroup.indexOfChild(chb);
                // The command digit is the child index: 12MP gives "ltl02*0#aa", 5MP "ltl02*1#aa",
                // 2MP "ltl02*2#aa".
                switch (items) {
                    case 0:
                        fotosizeValue = "12MP";
                        command = "ltl02*0#aa";
                        break;
                    case 1:
                        fotosizeValue = "5MP";
                        command = "ltl02*1#aa";
                        break;
                    case 2:
                        fotosizeValue = "2MP";
                        command = "ltl02*2#aa";
                        break;
                }
                // The label shows the new value directly, so no mapping is needed here.
                fotosizeText.setText(fotosizeValue);
                fotosizeDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.fotosizeSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.fotosizeDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.fotosizePB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "fotosize", fotosizeValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fotosizeDialog.dismiss();
            }
        });
        fotosizeDialog.show();
    }

    /**
     * Same flow as setmode, for video size; the stored keys are "fullHD", "halfHD" and "VGA".
     */
    public void setvideosize(View sender) {
        Button sendButton = (Button) videosizeDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) videosizeDialog.findViewById(R.id.btnModeCancel);
        radioGroup = (RadioGroup) videosizeDialog.findViewById(R.id.radiogroup);
        switch (videosizeValue) {
            case "fullHD":
                radioGroup.check(R.id.radioFullHD);
                break;
            case "halfHD":
                radioGroup.check(R.id.radioHalfHD);
                break;
            case "VGA":
                radioGroup.check(R.id.radioVGA);
                break;
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton chb = (RadioButton) radioGroup.findViewById(selectedId);
                int items = radioGroup.indexOfChild(chb);
                // Index 0 gives "fullHD" and "ltl03*0#aa", 1 gives "halfHD" and "ltl03*1#aa", 2
                // gives "VGA" and "ltl03*2#aa"; the labels must match those set in onCreate.
                switch (items) {
                    case 0:
                        videosizeValue = "fullHD";
                        videosizeText.setText("1440 x 1080");
                        command = "ltl03*0#aa";
                        break;
                    case 1:
                        videosizeValue = "halfHD";
                        videosizeText.setText("1280 x 720");
                        command = "ltl03*1#aa";
                        break;
                    case 2:
                        videosizeValue = "VGA";
                        videosizeText.setText("640 x 480");
                        command = "ltl03*2#aa";
                        break;
                }
                videosizeDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.videosizeSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.videosizeDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.videosizePB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "videosize", videosizeValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videosizeDialog.dismiss();
            }
        });
        videosizeDialog.show();
    }

    /**
     * Same flow as setmode, for the number of photos per trigger.
     */
    public void setfotonumber(View sender) {
        Button sendButton = (Button) fotonumberDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) fotonumberDialog.findViewById(R.id.btnModeCancel);
        radioGroup = (RadioGroup) fotonumberDialog.findViewById(R.id.radiogroup);
        switch (fotonumberValue) {
            case "1":
                radioGroup.check(R.id.radiofoto1);
                break;
            case "2":
                radioGroup.check(R.id.radiofoto2);
                break;
            case "3":
                radioGroup.check(R.id.radiofoto3);
                break;
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton chb = (RadioButton) radioGroup.findViewById(selectedId);
                int items = radioGroup.indexOfChild(chb);
                // The command digit is one less than the number stored: choosing 3 stores "3" and
                // sends "ltl04*2#aa".
                switch (items) {
                    case 0:
                        fotonumberValue = "1";
                        command = "ltl04*0#aa";
                        break;
                    case 1:
                        fotonumberValue = "2";
                        command = "ltl04*1#aa";
                        break;
                    case 2:
                        fotonumberValue = "3";
                        command = "ltl04*2#aa";
                        break;
                }
                fotonumberText.setText(fotonumberValue);
                fotonumberDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.fotonumberSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.fotonumberDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.fotonumberPB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "fotonumber", fotonumberValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fotonumberDialog.dismiss();
            }
        });
        fotonumberDialog.show();
    }

    /**
     * The picker is not reloaded here; it keeps the stored value set in onCreate or, after a send,
     * the value last sent.
     */
    public void setvideolength(View sender) {
        Button sendButton = (Button) videolengthDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) videolengthDialog.findViewById(R.id.btnModeCancel);
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value goes into the command without padding: 20 gives "ltl05*20#aa" and 5
                // gives "ltl05*5#aa".
                videolengthValue = String.valueOf(videolengthPicker.getValue());
                videolengthText.setText(videolengthValue);
                command = "ltl05*" + videolengthValue + "#aa";
                videolengthDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.videolengthSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.videolengthDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.videolengthPB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "videolength", videolengthValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                videolengthDialog.dismiss();
            }
        });
        videolengthDialog.show();
    }

    /**
     * Both pickers are reset from the stored strings on every open, so a change that was cancelled
     * is discarded.
     */
    public void setdelay(View sender) {
        Button sendButton = (Button) delayDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) delayDialog.findViewById(R.id.btnModeCancel);
        delayMinPicker.setValue(Integer.valueOf(delayMinValue));
        delaySecPicker.setValue(Integer.valueOf(delaySecValue));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayMinValue = String.valueOf(delayMinPicker.getValue());
                delaySecValue = String.valueOf(delaySecPicker.getValue());
                // The four tests cover every pair of lengths, since 0 to 59 gives one or two
                // digits; each part is padded to two digits. 5 minutes 7 seconds gives
                // "ltl06*m05s07#aa", and 12 minutes 30 seconds gives "ltl06*m12s30#aa".
                if (delayMinValue.length() == 1 && delaySecValue.length() == 1) {
                    command = "ltl06*m0" + delayMinValue + "s0" + delaySecValue + "#aa";
                }
                if (delayMinValue.length() == 2 && delaySecValue.length() == 1) {
                    command = "ltl06*m" + delayMinValue + "s0" + delaySecValue + "#aa";
                }
                if (delayMinValue.length() == 1 && delaySecValue.length() == 2) {
                    command = "ltl06*m0" + delayMinValue + "s" + delaySecValue + "#aa";
                }
                if (delayMinValue.length() == 2 && delaySecValue.length() == 2) {
                    command = "ltl06*m" + delayMinValue + "s" + delaySecValue + "#aa";
                }
                // The label keeps the unpadded values, so the same choice shows as "5m: 7s".
                delayText.setText(delayMinValue + "m: " + delaySecValue + "s");
                delayDialog.dismiss();
                // This handler adds only delaySec to the shared pendingValues before updating the
                // row; the minute value goes to sendSmsCommand as its value argument.
                database = dbHelper.getWritableDatabase();
                String[] args = new String[]{phone};
                pendingValues.put("delaySec", delaySecValue);
                database.update("acorn3g", pendingValues, "pphone=?", args);
                database.close();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.delayMinSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.delayMinDeliv);
                statusImage.setVisibility(View.INVISIBLE);

                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.delayMinPB).setVisibility(View.VISIBLE);
                // "delayMin" is the id prefix of this setting's status views, matching the
                // "ltl06*" entry in textValue.
                sendSmsCommand(phone, command, "delayMin", delayMinValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayDialog.dismiss();
            }
        });
        delayDialog.show();
    }

    /**
     * The switch and edit are looked up on each open. The edit is filled and enabled only when a
     * serial is already stored.
     */
    public void setSerial2(View sender) {
        final Button sendButton = (Button) serialDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        final Button cancelButton = (Button) serialDialog.findViewById(R.id.btnModeCancel);
        serialSwitch = (Switch) serialDialog.findViewById(R.id.switch1);
        serialEdit = (EditText) serialDialog.findViewById(R.id.editText55);
        if (serialValue == null || serialValue.equals("")) {
            serialEdit.setEnabled(false);
            serialSwitch.setChecked(false);
        } else {
            serialEdit.setEnabled(true);
            serialEdit.setText(serialValue);
            serialSwitch.setChecked(true);
        }
        // Keeps the edit field enabled only while the switch is on.
        serialSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    serialEdit.setEnabled(true);
                } else {
                    serialEdit.setEnabled(false);
                }
            }
        });
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the switch on, the text follows a fixed "1": "CAM7" gives "ltl07*1CAM7#aa".
                // An empty field still sends "ltl07*1#aa" and shows an empty label. With the
                // switch off, the stored serial is cleared and "ltl07*0#aa" is sent.
                if (serialSwitch.isChecked()) {
                    serialValue = serialEdit.getText().toString();
                    serialText.setText(serialValue);
                    command = "ltl07*1" + serialValue + "#aa";
                } else {
                    serialValue = "";
                    serialText.setText(R.string.notset);
                    command = "ltl07*0#aa";
                }
                serialDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.serialSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.serialDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.serialPB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "serial", serialValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden before dismiss, while the button is still attached and
                // has a window token.
                hideKeyboard(cancelButton);
                serialDialog.dismiss();
            }
        });
        serialDialog.show();
    }

    /**
     * Same flow as setmode, for motion sensitivity.
     */
    public void setsense(View sender) {
        Button sendButton = (Button) senseDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) senseDialog.findViewById(R.id.btnModeCancel);
        radioGroup = (RadioGroup) senseDialog.findViewById(R.id.radiogroup);
        switch (senseValue) {
            case "High":
                radioGroup.check(R.id.radiosensehigh);
                break;
            case "Normal":
                radioGroup.check(R.id.radiosensenormal);
                break;
            case "Low":
                radioGroup.check(R.id.radiosenselow);
                break;
            case "Off":
                radioGroup.check(R.id.radiosenseoff);
                break;
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton chb = (RadioButton) radioGroup.findViewById(selectedId);
                int items = radioGroup.indexOfChild(chb);
                // The command digit does not follow the child index here: High sends 2, Normal 1,
                // Low 0 and Off 3.
                switch (items) {
                    case 0:
                        senseValue = "High";
                        senseText.setText(R.string.high);
                        command = "ltl08*2#aa";
                        break;
                    case 1:
                        senseValue = "Normal";
                        senseText.setText(R.string.normal);
                        command = "ltl08*1#aa";
                        break;
                    case 2:
                        senseValue = "Low";
                        senseText.setText(R.string.low);
                        command = "ltl08*0#aa";
                        break;
                    case 3:
                        senseValue = "Off";
                        senseText.setText(R.string.off);
                        command = "ltl08*3#aa";
                        break;
                }
                senseDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.senseSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.senseDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.sensePB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "sense", senseValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                senseDialog.dismiss();
            }
        });
        senseDialog.show();
    }

    /**
     * Same flow as setmode, for the photo time stamp.
     */
    public void settimestamp(View sender) {
        Button sendButton = (Button) timestampDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) timestampDialog.findViewById(R.id.btnModeCancel);
        radioGroup = (RadioGroup) timestampDialog.findViewById(R.id.radiogroup);
        // The time-stamp layout uses the radio ids radioPIRon and radioPIRoff, the same names as
        // the side-PIR layout, so both switches look them up.
        switch (timestampValue) {
            case "On":
                radioGroup.check(R.id.radioPIRon);
                break;
            case "Off":
                radioGroup.check(R.id.radioPIRoff);
                break;
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton chb = (RadioButton) radioGroup.findViewById(selectedId);
                int items = radioGroup.indexOfChild(chb);
                // On sends "ltl09*1#aa" and Off sends "ltl09*0#aa".
                switch (items) {
                    case 0:
                        timestampValue = "On";
                        timestampText.setText(R.string.on);
                        command = "ltl09*1#aa";
                        break;
                    case 1:
                        timestampValue = "Off";
                        timestampText.setText(R.string.off);
                        command = "ltl09*0#aa";
                        break;
                }
                timestampDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.timestampSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.timestampDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.timestampPB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "timestamp", timestampValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timestampDialog.dismiss();
            }
        });
        timestampDialog.show();
    }

    /**
     * Same flow as settimestamp, for the side PIR sensor; On sends "ltl10*1#aa" and Off sends
     * "ltl10*0#aa".
     */
    public void setsidepir(View sender) {
        Button sendButton = (Button) sidePirDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) sidePirDialog.findViewById(R.id.btnModeCancel);
        radioGroup = (RadioGroup) sidePirDialog.findViewById(R.id.radiogroup);
        switch (sidePirValue) {
            case "On":
                radioGroup.check(R.id.radioPIRon);
                break;
            case "Off":
                radioGroup.check(R.id.radioPIRoff);
                break;
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton chb = (RadioButton) radioGroup.findViewById(selectedId);
                int items = radioGroup.indexOfChild(chb);
                switch (items) {
                    case 0:
                        sidePirValue = "On";
                        sidePirText.setText(R.string.on);
                        command = "ltl10*1#aa";
                        break;
                    case 1:
                        sidePirValue = "Off";
                        sidePirText.setText(R.string.off);
                        command = "ltl10*0#aa";
                        break;
                }
                sidePirDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.sidePIRSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.sidePIRDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.sidePIRPB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "sidePIR", sidePirValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sidePirDialog.dismiss();
            }
        });
        sidePirDialog.show();
    }

    /**
     * Opens the time-lapse dialog. The switch is turned on only when lapseValue equals "ON", the
     * value this method's Send handler stores.
     */
    public void setInterval(View sender) {
        Button sendButton = (Button) intervalDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) intervalDialog.findViewById(R.id.btnModeCancel);
        if (lapseValue.equals("ON")) {
            lapseSwitch.setChecked(true);
            lapseHourPicker.setEnabled(true);
            lapseMinPicker.setEnabled(true);
            lapseSecPicker.setEnabled(true);
        } else {
            lapseSwitch.setChecked(false);
        }
        // The pickers are reloaded from the stored strings on every open, even when lapse is off,
        // so these columns must hold integers.
        lapseHourPicker.setValue(Integer.valueOf(lapseHourValue));
        lapseMinPicker.setValue(Integer.valueOf(lapseMinValue));
        lapseSecPicker.setValue(Integer.valueOf(lapseSecValue));
        // Enables the three pickers only while the switch is on.
        lapseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    lapseHourPicker.setEnabled(true);
                    lapseMinPicker.setEnabled(true);
                    lapseSecPicker.setEnabled(true);
                } else {
                    lapseHourPicker.setEnabled(false);
                    lapseMinPicker.setEnabled(false);
                    lapseSecPicker.setEnabled(false);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lapseSwitch.isChecked()) {
                    lapseValue = "ON";
                    lapseHourValue = String.valueOf(lapseHourPicker.getValue());
                    lapseMinValue = String.valueOf(lapseMinPicker.getValue());
                    lapseSecValue = String.valueOf(lapseSecPicker.getValue());
                    // The eight tests cover every combination of one- and two-digit parts. Each
                    // part is padded to two digits after a leading "1", while the off command uses
                    // "0". 1h 5m 30s gives "ltl18*1010530#aa", and 12h 0m 0s gives
                    // "ltl18*1120000#aa".
                    if (lapseHourValue.length() == 1 && lapseMinValue.length() == 1 && lapseSecValue.length() == 1) {
                        command = "ltl18*10" + lapseHourValue + "0" + lapseMinValue + "0" + lapseSecValue + "#aa";
                    }
                    if (lapseHourValue.length() == 1 && lapseMinValue.length() == 1 && lapseSecValue.length() == 2) {
                        command = "ltl18*10" + lapseHourValue + "0" + lapseMinValue + lapseSecValue + "#aa";
                    }
                    if (lapseHourValue.length() == 1 && lapseMinValue.length() == 2 && lapseSecValue.length() == 1) {
                        command = "ltl18*10" + lapseHourValue + lapseMinValue + "0" + lapseSecValue + "#aa";
                    }
                    if (lapseHourValue.length() == 1 && lapseMinValue.length() == 2 && lapseSecValue.length() == 2) {
                        command = "ltl18*10" + lapseHourValue + lapseMinValue + lapseSecValue + "#aa";
                    }
                    if (lapseHourValue.length() == 2 && lapseMinValue.length() == 1 && lapseSecValue.length() == 1) {
                        command = "ltl18*1" + lapseHourValue + "0" + lapseMinValue + "0" + lapseSecValue + "#aa";
                    }
                    if (lapseHourValue.length() == 2 && lapseMinValue.length() == 1 && lapseSecValue.length() == 2) {
                        command = "ltl18*1" + lapseHourValue + "0" + lapseMinValue + lapseSecValue + "#aa";
                    }
                    if (lapseHourValue.length() == 2 && lapseMinValue.length() == 2 && lapseSecValue.length() == 1) {
                        command = "ltl18*1" + lapseHourValue + lapseMinValue + "0" + lapseSecValue + "#aa";
                    }
                    if (lapseHourValue.length() == 2 && lapseMinValue.length() == 2 && lapseSecValue.length() == 2) {
                        command = "ltl18*1" + lapseHourValue + lapseMinValue + lapseSecValue + "#aa";
                    }
                    // The label keeps the unpadded parts, for example "1h:5m:30s".
                    lapseText.setText(lapseHourValue + "h:" + lapseMinValue + "m:" + lapseSecValue + "s");
                } else {
                    // When lapse is off, the hour, minute and second fields keep their earlier
                    // values and are still written below.
                    lapseValue = "OFF";
                    lapseText.setText(R.string.off);
                    command = "ltl18*0#aa";
                }
                intervalDialog.dismiss();
                // Writes the three lapse columns through the shared pendingValues; lapseValue
                // itself goes to sendSmsCommand as its value argument.
                database = dbHelper.getWritableDatabase();
                String[] args = new String[]{phone};
                pendingValues.put("lapseHH", lapseHourValue);
                pendingValues.put("lapseMM", lapseMinValue);
                pendingValues.put("lapseSS", lapseSecValue);
                database.update("acorn3g", pendingValues, "pphone=?", args);
                database.close();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.lapseSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.lapseDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.lapsePB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "lapse", lapseValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalDialog.dismiss();
            }
        });
        intervalDialog.show();
    }

    /**
     * Same flow as setmode, for how pictures are sent. A stored "MMS" or "VGA" selects the first
     * button, and "Email" selects the button with id radioMMSSMS.
     */
    public void setmmstype(View sender) {
        Button sendButton = (Button) mmsTypeDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) mmsTypeDialog.findViewById(R.id.btnModeCancel);
        radioGroup = (RadioGroup) mmsTypeDialog.findViewById(R.id.radiogroup);
        switch (mmsTypeValue) {
            case "MMS":
                radioGroup.check(R.id.radioMMSVGA);
                break;
            case "VGA":
                radioGroup.check(R.id.radioMMSVGA);
                break;
            case "Email":
                radioGroup.check(R.id.radioMMSSMS);
                break;
            case "Off":
                radioGroup.check(R.id.radioMMSoff);
                break;
        }
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton chb = (RadioButton) radioGroup.findViewById(selectedId);
                int items = radioGroup.indexOfChild(chb);
                // Index 0 gives "MMS" and "ltl11*1#aa", 1 gives "Email" and "ltl11*2#aa", 2 gives
                // "Off" and "ltl11*0#aa".
                switch (items) {
                    case 0:
                        mmsTypeValue = "MMS";
                        mmsTypeText.setText("MMS");
                        command = "ltl11*1#aa";
                        break;
                    case 1:
                        mmsTypeValue = "Email";
                        mmsTypeText.setText("Email");
                        command = "ltl11*2#aa";
                        break;
                    case 2:
                        mmsTypeValue = "Off";
                        mmsTypeText.setText(R.string.off);
                        command = "ltl11*0#aa";
                        break;
                }
                mmsTypeDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.MMStypeSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.MMStypeDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.MMStypePB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "MMStype", mmsTypeValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mmsTypeDialog.dismiss();
            }
        });
        mmsTypeDialog.show();
    }

    /**
     * The picker's range is set on every open, but its value is not preset from mmsLimitValue, so
     * it shows whatever value it last held.
     */
    public void setmmslimit(View sender) {
        Button sendButton = (Button) mmsLimitDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) mmsLimitDialog.findViewById(R.id.btnModeCancel);
        mmsLimitPicker = (NumberPicker) mmsLimitDialog.findViewById(R.id.numberPicker2);
        mmsLimitPicker.setMaxValue(99);
        mmsLimitPicker.setMinValue(0);
        mmsLimitPicker.setWrapSelectorWheel(false);
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 is stored as "0", shown as "no limit" and sent as "ltl17*0#aa"; 15 is sent as
                // "ltl17*15#aa".
                mmsLimitValue = String.valueOf(mmsLimitPicker.getValue());
                if (mmsLimitValue.equals("0")) {
                    mmsLimitText.setText(R.string.nolimit);
                } else {
                    mmsLimitText.setText(mmsLimitValue);
                }
                command = "ltl17*" + mmsLimitValue + "#aa";
                mmsLimitDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.MMSlimitSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.MMSlimitDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.MMSlimitPB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "MMSlimit", mmsLimitValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmsLimitDialog.dismiss();
            }
        });
        mmsLimitDialog.show();
    }

    /**
     * The switch is set from timerValue, but the pickers are not reloaded here; they keep the
     * values from onCreate or from the last time the dialog closed.
     */
    public void settimer(View sender) {
        Button sendButton = (Button) timerDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) timerDialog.findViewById(R.id.btnModeCancel);
        if (timerValue.equals("On")) {
            timerSwitch.setChecked(true);
        } else {
            timerSwitch.setChecked(false);
        }
        // Enables the four timer pickers only while the switch is on.
        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timerOnHourPicker.setEnabled(true);
                    timerOnMinPicker.setEnabled(true);
                    timerOffHourPicker.setEnabled(true);
                    timerOffMinPicker.setEnabled(true);
                } else {
                    timerOnHourPicker.setEnabled(false);
                    timerOnMinPicker.setEnabled(false);
                    timerOffHourPicker.setEnabled(false);
                    timerOffMinPicker.setEnabled(false);
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timerSwitch.isChecked()) {
                    timerValue = "On";
                    // zero-padded copies are used only for the command text
                    timerOnHour = String.valueOf(timerOnHourPicker.getValue());
                    String onHour = timerOnHour.length() == 1 ? "0" + timerOnHour : timerOnHour;
                    timerOnMin = String.valueOf(timerOnMinPicker.getValue());
                    String onMin = timerOnMin.length() == 1 ? "0" + timerOnMin : timerOnMin;
                    timerOffHour = String.valueOf(timerOffHourPicker.getValue());
                    String offHour = timerOffHour.length() == 1 ? "0" + timerOffHour : timerOffHour;
                    timerOffMin = String.valueOf(timerOffMinPicker.getValue());
                    String offMin = timerOffMin.length() == 1 ? "0" + timerOffMin : timerOffMin;
                    timerText.setText("ON: " + timerOnHour + "h:" + timerOnMin + "m\nOFF: " + timerOffHour + "h:" + timerOffMin + "m");
                    // On 6:05 and off 18:30 give "ltl19*106051830#aa": a "1", then the four padded
                    // parts. The label above keeps them unpadded.
                    command = "ltl19*1" + onHour + onMin + offHour + offMin + "#aa";
                } else {
                    // When the timer is off, the four time fields keep their earlier values, and
                    // the update below still writes them.
                    timerValue = "Off";
                    timerText.setText(R.string.off);
                    command = "ltl19*0#aa";
                }
                timerDialog.dismiss();
                // Writes the four time columns through the shared pendingValues; the on or off
                // state goes to sendSmsCommand only, as its value argument.
                database = dbHelper.getWritableDatabase();
                String[] args = new String[]{phone};
                pendingValues.put("timeronHH", timerOnHour);
                pendingValues.put("timeronMin", timerOnMin);
                pendingValues.put("timeroffHH", timerOffHour);
                pendingValues.put("timeroffMin", timerOffMin);
                database.update("acorn3g", pendingValues, "pphone=?", args);
                database.close();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.timerSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.timerDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.timerPB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "timer", timerValue);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDialog.dismiss();
            }
        });
        timerDialog.show();
    }

    /**
     * Same flow as settimer, for the second timer, using the timer2 fields and the "ltl20*"
     * prefix.
     */
    public void settimer2(View sender) {
        Button sendButton = (Button) timer2Dialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) timer2Dialog.findViewById(R.id.btnModeCancel);
        if (timer2Value.equals("On")) {
            timer2Switch.setChecked(true);
        } else {
            timer2Switch.setChecked(false);
        }
        timer2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    timer2OnHourPicker.setEnabled(true);
                    timer2OnMinPicker.setEnabled(true);
                    timer2OffHourPicker.setEnabled(true);
                    timer2OffMinPicker.setEnabled(true);
                } else {
                    timer2OnHourPicker.setEnabled(false);
                    timer2OnMinPicker.setEnabled(false);
                    timer2OffHourPicker.setEnabled(false);
                    timer2OffMinPicker.setEnabled(false);
                }
            }
        });
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (timer2Switch.isChecked()) {
                    timer2Value = "On";
                    timer2OnHour = String.valueOf(timer2OnHourPicker.getValue());
                    timer2OnMin = String.valueOf(timer2OnMinPicker.getValue());
                    timer2OffHour = String.valueOf(timer2OffHourPicker.getValue());
                    timer2OffMin = String.valueOf(timer2OffMinPicker.getValue());
                    // zero-padded copies are used only for the command text
                    String onHour = timer2OnHour.length() == 1 ? "0" + timer2OnHour : timer2OnHour;
                    String onMin = timer2OnMin.length() == 1 ? "0" + timer2OnMin : timer2OnMin;
                    String offHour = timer2OffHour.length() == 1 ? "0" + timer2OffHour : timer2OffHour;
                    String offMin = timer2OffMin.length() == 1 ? "0" + timer2OffMin : timer2OffMin;
                    timer2Text.setText("ON:" + timer2OnHour + "h:" + timer2OnMin + "m\nOFF:" + timer2OffHour + "h:" + timer2OffMin + "m");
                    // On 22:00 and off 5:45 give "ltl20*122000545#aa". The label above has no
                    // space after "ON:" or "OFF:".
                    command = "ltl20*1" + onHour + onMin + offHour + offMin + "#aa";
                } else {
                    timer2Value = "Off";
                    timer2Text.setText(R.string.off);
                    command = "ltl20*0#aa";
                }
                // Writes the four timer2 columns; when the timer is off they keep their earlier
                // values.
                timer2Dialog.dismiss();
                database = dbHelper.getWritableDatabase();
                String[] args = new String[]{phone};
                pendingValues.put("timer2onHH", timer2OnHour);
                pendingValues.put("timer2onMin", timer2OnMin);
                pendingValues.put("timer2offHH", timer2OffHour);
                pendingValues.put("timer2offMin", timer2OffMin);
                database.update("acorn3g", pendingValues, "pphone=?", args);
                database.close();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.timer2Sent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.timer2Deliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.timer2PB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "timer2", timer2Value);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer2Dialog.dismiss();
            }
        });
        timer2Dialog.show();
    }

    /**
     * Opens the SMS control dialog. Turning it on sends the interval at once; turning it off first
     * asks for confirmation in smsOffDialog.
     */
    public void setSMSinterval(View sender) {
        Button sendButton = (Button) smsIntervalDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        Button cancelButton = (Button) smsIntervalDialog.findViewById(R.id.btnModeCancel);
        // The lowercase "off" is the value the warning dialog's handler stores.
        if (smsControl.equals("off")) {
            smsSwitch.setChecked(false);
        } else {
            smsSwitch.setChecked(true);
        }
        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    smsIntervalPicker.setEnabled(true);
                } else {
                    smsIntervalPicker.setEnabled(false);
                }
            }
        });
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker value is sent as it is: 6 gives "ltl21*6#aa" and 0 gives
                // "ltl21*0#aa".
                if (smsSwitch.isChecked()) {
                    smsControl = String.valueOf(smsIntervalPicker.getValue());
                    smsControlText.setText(smsControl);
                    command = "ltl21*" + smsControl + "#aa";
                    ImageView statusImage;
                    statusImage = (ImageView) findViewById(R.id.SMScontrolSent);
                    statusImage.setVisibility(View.INVISIBLE);
                    statusImage = (ImageView) findViewById(R.id.SMScontrolDeliv);
                    statusImage.setVisibility(View.INVISIBLE);
                    if (!receiverRegistered) {
                        registerSmsReceiver();
                    }
                    findViewById(R.id.SMScontrolPB).setVisibility(View.VISIBLE);
                    sendSmsCommand(phone, command, "SMScontrol", smsControl);
                } else {
                    // These locals shadow the outer buttons and refer to the warning dialog's own
                    // Send and Cancel.
                    Button sendButton = (Button) smsOffDialog.findViewById(R.id.btnSendMode);
                    sendButton.setText(R.string.sendsms);
                    Button cancelButton = (Button) smsOffDialog.findViewById(R.id.btnModeCancel);
                    // Listener for Send button
                    sendButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Confirming the warning sends this fixed command, stores "off", and
                            // writes the row itself before sending.
                            command = "ltl21*25#aa";
                            smsControlText.setText(R.string.off);
                            smsControl = "off";
                            database = dbHelper.getWritableDatabase();
                            pendingValues.put("SMScontrol", smsControl);
                            database.update("acorn3g", pendingValues, "pphone=?", new String[]{phone});
                            database.close();
                            ImageView statusImage;
                            statusImage = (ImageView) findViewById(R.id.SMScontrolSent);
                            statusImage.setVisibility(View.INVISIBLE);
                            statusImage = (ImageView) findViewById(R.id.SMScontrolDeliv);
                            statusImage.setVisibility(View.INVISIBLE);
                            if (!receiverRegistered) {
                                registerSmsReceiver();
                            }
                            findViewById(R.id.SMScontrolPB).setVisibility(View.VISIBLE);
                            sendSmsCommand(phone, command, "SMScontrol", smsControl);
                            // The warning is dismissed after the send has been started.
                            smsOffDialog.dismiss();
                        }
                    });
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            smsOffDialog.dismiss();
                        }
                    });
                    smsOffDialog.show();
                }
                // This write runs for both branches as soon as Send is clicked. In the off branch
                // the warning has not been answered yet, so it writes the value smsControl held
                // before; "off" is written later by the warning's own handler.
                database = dbHelper.getWritableDatabase();
                String[] args = new String[]{phone};
                pendingValues.put("SMScontrol", smsControl);
                database.update("acorn3g", pendingValues, "pphone=?", args);
                database.close();
                // Closing the interval dialog leaves the warning dialog, when shown, on screen.
                smsIntervalDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsIntervalDialog.dismiss();
            }
        });
        smsIntervalDialog.show();
    }

    /**
     * Opens the first extra phone dialog. The edit field is not prefilled, so the text typed here
     * replaces the stored number.
     */
    public void setphone1(View sender) {
        final Button sendButton = (Button) phone1Dialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        final Button cancelButton = (Button) phone1Dialog.findViewById(R.id.btnModeCancel);
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(sendButton);
                phone1 = phone1Edit.getText().toString();
                // The typed text goes between the prefix and suffix unchanged. An empty field
                // still sends "ltl12*#aa", while the label shows "not set".
                command = "ltl12*" + phone1 + "#aa";
                if (phone1.equals("")) {
                    phone1Text.setText(R.string.notset);
                } else {
                    phone1Text.setText(phone1);
                }
                phone1Dialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.phone1Sent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.phone1Deliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.phone1PB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "phone1", phone1);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(cancelButton);
                phone1Dialog.dismiss();
            }
        });
        phone1Dialog.show();
    }

    /**
     * Same flow as setphone1, for the second number, with the prefix "ltl13*" and status ids
     * phone2Sent, phone2Deliv and phone2PB.
     */
    public void setphone2(View sender) {
        final Button sendButton = (Button) phone2Dialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        final Button cancelButton = (Button) phone2Dialog.findViewById(R.id.btnModeCancel);
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(sendButton);
                phone2 = phone2Edit.getText().toString();
                command = "ltl13*" + phone2 + "#aa";
                if (phone2.equals("")) {
                    phone2Text.setText(R.string.notset);
                } else {
                    phone2Text.setText(phone2);
                }
                phone2Dialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.phone2Sent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.phone2Deliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.phone2PB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "phone2", phone2);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(cancelButton);
                phone2Dialog.dismiss();
            }
        });
        phone2Dialog.show();
    }

    /**
     * Same flow as setphone1, for the first e-mail address, with the prefix "ltl14*". The status
     * ids start with "Email1", capitalized as in textValue.
     */
    public void setmail1(View sender) {
        final Button sendButton = (Button) mail1Dialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        final Button cancelButton = (Button) mail1Dialog.findViewById(R.id.btnModeCancel);
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(sendButton);
                email1 = mail1Edit.getText().toString();
                command = "ltl14*" + email1 + "#aa";
                if (email1.equals("")) {
                    mail1Text.setText(R.string.notset);
                } else {
                    mail1Text.setText(email1);
                }
                mail1Dialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.Email1Sent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.Email1Deliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.Email1PB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "Email1", email1);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(cancelButton);
                mail1Dialog.dismiss();
            }
        });
        mail1Dialog.show();
    }

    /**
     * Same flow as setmail1, for the second address, with the prefix "ltl15*" and id prefix
     * "Email2".
     */
    public void setmail2(View sender) {
        final Button sendButton = (Button) mail2Dialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        final Button cancelButton = (Button) mail2Dialog.findViewById(R.id.btnModeCancel);
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(sendButton);
                email2 = mail2Edit.getText().toString();
                command = "ltl15*" + email2 + "#aa";
                if (email2.equals("")) {
                    mail2Text.setText(R.string.notset);
                } else {
                    mail2Text.setText(email2);
                }
                mail2Dialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.Email2Sent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.Email2Deliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.Email2PB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "Email2", email2);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(cancelButton);
                mail2Dialog.dismiss();
            }
        });
        mail2Dialog.show();
    }

    /**
     * Same flow as setmail1, for the full-size address, with the prefix "ltl16*" and id prefix
     * "FullSizeEmail".
     */
    public void setmailf(View sender) {
        final Button sendButton = (Button) mailFullDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        final Button cancelButton = (Button) mailFullDialog.findViewById(R.id.btnModeCancel);
        // Listener for Send button
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(sendButton);
                fullSizeEmail = mailFullEdit.getText().toString();
                command = "ltl16*" + fullSizeEmail + "#aa";
                if (fullSizeEmail.equals("")) {
                    mailFullText.setText(R.string.notset);
                } else {
                    mailFullText.setText(fullSizeEmail);
                }
                mailFullDialog.dismiss();
                ImageView statusImage;
                statusImage = (ImageView) findViewById(R.id.FullSizeEmailSent);
                statusImage.setVisibility(View.INVISIBLE);
                statusImage = (ImageView) findViewById(R.id.FullSizeEmailDeliv);
                statusImage.setVisibility(View.INVISIBLE);
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                findViewById(R.id.FullSizeEmailPB).setVisibility(View.VISIBLE);
                sendSmsCommand(phone, command, "FullSizeEmail", fullSizeEmail);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(cancelButton);
                mailFullDialog.dismiss();
            }
        });
        mailFullDialog.show();
    }

    /**
     * Shows when the last command for one setting was sent and whether it was received. The
     * clicked view's id name is the setting key.
     */
    public void smsinfo(View v) {
        String viewLabel = getResources().getResourceEntryName(v.getId());
        // The same pairs as textValue in onCreate, reversed. The clicked view's id name must be
        // one of these keys; for a view named "sense" the lookup is "ltl08*".
        ContentValues commandNames = new ContentValues();
        commandNames.put("mode", "ltl01*");
        commandNames.put("fotosize", "ltl02*");
        commandNames.put("videosize", "ltl03*");
        commandNames.put("fotonumber", "ltl04*");
        commandNames.put("videolength", "ltl05*");
        commandNames.put("delayMin", "ltl06*");
        commandNames.put("serial", "ltl07*");
        commandNames.put("sense", "ltl08*");
        commandNames.put("timestamp", "ltl09*");
        commandNames.put("sidePIR", "ltl10*");
        commandNames.put("MMStype", "ltl11*");
        commandNames.put("phone1", "ltl12*");
        commandNames.put("phone2", "ltl13*");
        commandNames.put("Email1", "ltl14*");
        commandNames.put("Email2", "ltl15*");
        commandNames.put("FullSizeEmail", "ltl16*");
        commandNames.put("MMSlimit", "ltl17*");
        commandNames.put("lapse", "ltl18*");
        commandNames.put("timer", "ltl19*");
        commandNames.put("timer2", "ltl20*");
        commandNames.put("SMScontrol", "ltl21*");
        // Unlike the query in onCreate, this one is not wrapped in a try.
        Cursor mCur = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phone}, null);
        if (mCur.moveToFirst()) {
            do {
                // The first row whose body contains the prefix is reported, and the break ends the
                // scan. If no row matches, no dialog is shown.
                if (mCur.getString(mCur.getColumnIndex("body")) != null && mCur.getString(mCur.getColumnIndex("body")).contains(commandNames.getAsString(viewLabel))) {
                    String message = getString(R.string.comsent) + " ";
                    DateFormat objDateFormater;
                    // For the "ru" language code the date uses the fixed pattern "HH:mm
                    // dd-MM-yyyy"; other locales use the default date-and-time format.
                    if (Locale.getDefault().getLanguage().equals("ru")) {
                        objDateFormater = new SimpleDateFormat("HH:mm   dd-MM-yyyy");
                    } else {
                        objDateFormater = DateFormat.getDateTimeInstance();
                    }
                    // The date column holds epoch milliseconds as text, which is parsed to a long
                    // for Date.
                    message += objDateFormater.format(new Date(Long.valueOf(mCur.getString(mCur.getColumnIndex("date")))));
                    // As in onCreate, a status of "0" is treated as received, and any other value
                    // as not received.
                    if (mCur.getString(mCur.getColumnIndex("status")).equals("0")) {
                        message += "\n" + getString(R.string.comrec) + " " + getString(R.string.yes);
                    } else {
                        message += "\n" + getString(R.string.comrec) + " " + getString(R.string.no);
                    }
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.comstatus))
                            .setMessage(message)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                }
                            })
                            .show();
                    // The message TextView exists only after show(), so it is styled afterwards:
                    // 16sp text with 10 extra pixels between lines.
                    TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
                    messageText.setTextSize(16);
                    messageText.setLineSpacing(10, 1);
                    break;
                }
            } while (mCur.moveToNext());
        }
        mCur.close();
    }

    /**
     * Passes the command to the SMSsender service as extras.
     */
    protected void sendSmsCommand(String phoneNumber, String smscommand, String param, String value) {
        Intent intent = new Intent(this, SMSsender.class);
        intent.putExtra("number", phoneNumber);
        intent.putExtra("text", smscommand);
        // camtype is the fixed string "acorn3g", the same name as this activity's database table.
        intent.putExtra("camtype", "acorn3g");
        // param must match the id prefix of the setting's PB, Sent and Deliv views, because the
        // receiver uses it to find them.
        intent.putExtra("param", param);
        intent.putExtra("value", value);
        startService(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the status receiver, so broadcasts that arrive after the activity is gone no
        // longer reach its views.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
    }

/* Menu creation */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.control_menu, menu);
        return true;
    }


    /**
     * "Edit" opens AddEditCamera in view mode with the camera name and number, and closes this
     * screen. "Delete" only opens a confirmation, so the activity stays until the user confirms.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle menu item selection
        boolean result;
        switch (item.getItemId()) {
            case R.id.editcamera:
                startActivity(new Intent(this, AddEditCamera.class).putExtra("who", "view").putExtra("name", cameraName).putExtra("pphone", phone));
                finish();
                result = true;
                break;
            case R.id.delcamera:
                deleteCamera();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Asks for confirmation, then removes the camera: its message table, its row in "acorn3g" and
     * its entry in the "observer" file. It then starts PhotogalleryView and finishes.
     */
    private void deleteCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delcamconf);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses PhotogalleryView's static dbHelper rather than this activity's field; the
                // handle is closed once the push check is done.
                SQLiteDatabase database = PhotogalleryView.dbHelper.getWritableDatabase();
                // tableName is "a" plus the phone number without its first character, built in
                // onCreate. IF EXISTS keeps a missing table from raising an error.
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
                // Removes the camera's settings row, matched on pphone as in the read in onCreate.
                database.delete("acorn3g", "pphone=?", new String[]{String.valueOf(phone)});
                // After this camera's row is deleted, rows with push enabled are counted across
                // all camera tables. When none is left, IMAP idling is stopped, "stop_job"
                // is broadcast and push is marked disabled in "smtp".
                Cursor acornCursor = database.query("acorn", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor sifarCursor = database.query("sifar", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor sifar3gCursor = database.query("sifar3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor otherCursor = database.query("other", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor acornbaleverCursor = database.query("balever", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor acorn3gCursor = database.query("acorn3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor spromiseCursor = database.query("spromise", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                if (acornCursor.getCount() + sifarCursor.getCount() + otherCursor.getCount() + sifar3gCursor.getCount() + acornbaleverCursor.getCount() + acorn3gCursor.getCount() + spromiseCursor.getCount() + CameraRepository.countPushEnabled(database, "acorn4g", "sifar35g", "sifar4g", "keepguard", "phototrap") == 0) {
                    startService(new Intent(Acorn3gControl.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(Acorn3gControl.this).sendBroadcast(new Intent("stop_job"));
                    ContentValues emailinfo = new ContentValues();
                    emailinfo.put("push", "disabled");
                    database.update("smtp", emailinfo, null, null);
                }
                // All seven cursors are closed after the count, and the database is closed before
                // the file work below.
                acornCursor.close();
                sifarCursor.close();
                otherCursor.close();
                sifar3gCursor.close();
                acornbaleverCursor.close();
                acorn3gCursor.close();
                spromiseCursor.close();
                database.close();

                //removing camera from observer list
                try {
                    // "observer" holds a serialized HashMap keyed by phone number. The whole map
                    // is read, this camera's key is removed, and the map is written back with
                    // MODE_PRIVATE, replacing the file. A missing or unreadable file is caught and
                    // ignored, so the deletion still goes on to the navigation below.
                    FileInputStream fis = openFileInput("observer");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    HashMap temphashMap = (HashMap) ois.readObject();
                    ois.close();
                    fis.close();
                    // An empty map is left as it is, and the file is not rewritten.
                    if (temphashMap.size() != 0) {
                        temphashMap.remove(phone);
                        if(temphashMap.size()==0){
                        }
                        try {
                            FileOutputStream fos = openFileOutput("observer", MODE_PRIVATE);
                            ObjectOutputStream os = new ObjectOutputStream(fos);
                            os.writeObject(temphashMap);
                            os.flush();
                            os.close();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }
                // CLEAR_TOP with SINGLE_TOP brings an existing PhotogalleryView to the top of the
                // stack and clears the activities above it. Because of SINGLE_TOP, that instance
                // receives the "delete" intent instead of being recreated.
                startActivity(new Intent(Acorn3gControl.this, PhotogalleryView.class).setAction("delete").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                Acorn3gControl.this.finish();

            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {}
        });
        builder.show();
    }
    /**
     * Hides the soft keyboard for the window that holds the given view; the callers pass their
     * dialog buttons before dismissing the dialog.
     */
    void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
