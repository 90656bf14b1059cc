/*
 * Lets the user view and change the settings of one camera that is controlled by SMS; the camera
 * is picked by the phone number passed in the starting intent. onCreate loads that camera's
 * settings row into string fields and fills the summary views. It also builds one reusable dialog
 * per setting and restores the sent or delivered icons from earlier command messages in the SMS
 * provider. On send, each set handler updates its field and summary, builds a command string,
 * sometimes writes the database, and passes the command to the SMSsender service through
 * sendCommand. A local receiver, registered on first use, then switches the progress, sent and
 * delivered views, whose ids it builds from the param name.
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
 * Activity for one camera. The shared fields below carry state between onCreate, the dialog
 * handlers and the SMS status receiver, so a handler reads whatever the last writer left there.
 */
public class Acorn4gControl extends Activity {

    /**
     * Current setting values as plain strings, first read from the settings row in onCreate and
     * overwritten by the send handlers. The code compares them with literals such as "On", "Off",
     * "high" or "0", so a stored value outside those literals leaves its summary text unchanged.
     */
    String mode, fotosize, videosize, fotonumber, videolength, delayMin, delaySec, serial, sense, timestamp, lapseEnabled,lapseHH, lapseMM, lapseSS, sidePIR,
            mmsType , mmsLimit, timerEnabled, timerOnHH, timerOnMin, timerOffHH, timerOffMin, timer2Enabled, timer2OnHH, timer2OnMin, timer2OffHH, timer2OffMin,
            smsControl, sendSize, phone1, phone2, email1, email2, fullSizeEmail;

    /**
     * phone is the camera's number from the intent: the SMS address, the pphone key of the
     * settings row, and the source of tableName. command holds the last built command text, and
     * every send handler passes it on to sendCommand.
     */
    String phone, tableName, cameraName, command;
    /**
     * Summary views on the main layout, one per setting; the handlers rewrite them right after the
     * user presses send, before the SMS is actually out.
     */
    TextView modeText, fotosizeText, videosizeText, fotonumberText, timestampText, serialText, senseText, sidePirText, mmsTypeText, videolengthText, delayText, lapseText,
            mmsLimitText, timerText, timer2Text, smsIntervalText, sendSizeText, phone1Text, phone2Text, email1Text, email2Text, fullSizeEmailText;

    /**
     * emailEditText is shared by the three email dialogs, so each email handler points it at its
     * own dialog's field before it sets the send listener.
     */
    EditText serialEditText, phone1EditText, phone2EditText, emailEditText;

    /**
     * Created once in onCreate and reused on every open, so typed text and picker positions
     * survive between opens unless a handler resets them.
     */
    Dialog modeDialog, fotosizeDialog, videosizeDialog, fotonumberDialog, videolengthDialog, delayDialog, timerDialog, timer2Dialog, lapseDialog, serialDialog,
            senseDialog, timestampDialog, sidePirDialog, mmsTypeDialog, mmsLimitDialog, smsIntervalDialog, smsOffDialog, sendSizeDialog, phone1Dialog, phone2Dialog,
            email1Dialog, email2Dialog, fullSizeEmailDialog;

    /**
     * Shared by all radio dialogs. Send listeners read this field when clicked, so the group last
     * assigned to it decides which checked button is read.
     */
    RadioGroup radioGroup;
    /**
     * Ranges are set in onCreate or, for mmsLimitPicker, each time its dialog opens; hours run 0
     * to 23 and minutes and seconds 0 to 59.
     */
    NumberPicker videolengthPicker, delayMinPicker, delaySecPicker, lapseHourPicker, lapseMinutePicker, lapseSecondPicker, timerOnHourPicker, timerOnMinutePicker,
            timerOffHourPicker, timerOffMinutePicker, timer2OnHourPicker, timer2OnMinutePicker, timer2OffHourPicker, timer2OffMinutePicker, smsIntervalPicker, mmsLimitPicker;

    /**
     * Each switch turns its dialog's pickers or text field on or off, and its checked state
     * decides which command the send handler builds.
     */
    Switch serialSwitch, timerSwitch, timer2Switch, lapseSwitch, smsIntervalSwitch;

    /**
     * Opened in onCreate for the read, then closed; each handler that writes reopens it through
     * dbHelper and closes it again after the update.
     */
    SQLiteDatabase database;
    PhotogalleryView.DatabaseHelper dbHelper;
    /**
     * Never cleared, so every update also rewrites each column put earlier during this activity's
     * life with the latest value it held.
     */
    ContentValues updateValues;

    int retryLimit = 10, zeroValue = 0, oneValue = 1,zeroFlag=0;

    /**
     * Created and registered lazily by registerSmsReceiver on the first send, then unregistered in
     * onDestroy.
     */
    BroadcastReceiver smsReceiver;
    /**
     * Set to false in onCreate and true after registration, so the send handlers register the
     * receiver at most once.
     */
    Boolean receiverRegistered;



    /**
     * Reads the camera identity from the intent and marks commands already found in the SMS
     * provider as sent or delivered. It then loads the settings row, fills every summary view and
     * builds the dialogs. If SMS reading fails or the row is missing, it opens an error screen and
     * finishes instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acorn4g_control);
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        // Drops the first character of the number and prefixes "a"; for example, phone "+10000000"
        // gives the table name "a10000000", which deleteCamera later drops.
        tableName = "a" + phone.substring(1);
        cameraName = intent.getStringExtra("tname");

        // Must start false so the first send handler to run registers the SMS status receiver.
        receiverRegistered = false;

        // Command prefixes searched for in old messages; each one is a key of the content map
        // built below.
        final String[] list = {"ltl01*", "ltl02*", "ltl03*", "ltl04*", "ltl05*", "ltl06*", "ltl07*", "ltl08*", "ltl09*", "ltl10*", "ltl11*", "ltl12*", "ltl13*", "ltl14*", "ltl15*",
                "ltl16*", "ltl17*", "ltl18*", "ltl19*", "ltl20*", "ltl21*", "ltl23*"};
        // Maps each command prefix to the name shared by its status views. For example, "ltl06*"
        // maps to "delayMin", and the code then looks up delayMinSent and delayMinDeliv by that
        // name.
        final ContentValues content = new ContentValues();
        content.put("ltl01*", "mode");
        content.put("ltl02*", "fotosize");
        content.put("ltl03*", "videosize");
        content.put("ltl04*", "fotonumber");
        content.put("ltl05*", "videolength");
        content.put("ltl06*", "delayMin");
        content.put("ltl07*", "serial");
        content.put("ltl08*", "sense");
        content.put("ltl09*", "timestamp");
        content.put("ltl10*", "sidePIR");
        content.put("ltl11*", "MMStype");
        content.put("ltl12*", "phone1");
        content.put("ltl13*", "phone2");
        content.put("ltl14*", "Email1");
        content.put("ltl15*", "Email2");
        content.put("ltl16*", "FullSizeEmail");
        content.put("ltl17*", "MMSlimit");
        content.put("ltl18*", "lapse");
        content.put("ltl19*", "timer");
        content.put("ltl20*", "timer2");
        content.put("ltl21*", "SMScontrol");
        content.put("ltl23*", "sendsize");

        // Any exception in this block, not only a missing SMS permission, sends the user to the
        // permission screen and ends the activity.
        try {
            // Reads only messages whose address equals the camera number exactly; a number stored
            // in another format in the provider will not match.
            Cursor smsInbox = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=?", new
                    String[]{phone}, null);

            // With no messages at all, no icon is shown and the scan is skipped.
            if (smsInbox.moveToFirst()) {
                // The loop variable shadows the command field, so the field is not touched here.
                // The cursor is rewound for each prefix, so every prefix is checked against the
                // whole message list.
                for (String command : list) {
                    smsInbox.moveToFirst();
                    do {
                        // The first message in cursor order whose body contains the prefix wins.
                        // With no sort order given, the provider's default order decides which
                        // message that is.
                        if (smsInbox.getString(smsInbox.getColumnIndex("body")) != null && smsInbox.getString(smsInbox.getColumnIndex("body")).contains(command)) {
                            // A status of "0" is taken as delivered and shows the Deliv icon; any
                            // other status shows only the Sent icon.
                            if (smsInbox.getString(smsInbox.getColumnIndex("status")).equals("0")) {
                                ((ImageView) findViewById(getResources().getIdentifier(content.getAsString(command) + "Deliv", "id", getPackageName()))).setVisibility(View
                                        .VISIBLE);
                            } else {
                                ((ImageView) findViewById(getResources().getIdentifier(content.getAsString(command) + "Sent", "id", getPackageName()))).setVisibility(View
                                        .VISIBLE);
                            }
                            // Stops at the first match so a single icon is shown per prefix.
                            break;
                        }
                    } while (smsInbox.moveToNext());
                }
            }
            smsInbox.close();
        } catch (Exception e) {
            // The stack trace is only printed; the user sees the permission screen started below.
            e.printStackTrace();
            // NEW_TASK is added to the intent that opens the permission screen, and the extra
            // names the SMS read permission.
            Intent dialogIntent = new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "readsms");
            startActivity(dialogIntent);
            this.finish();
            // Returns before the database is opened, so none of the setting fields or dialogs
            // exist after this path.
            return;
        }
        // Shared ContentValues for every later partial update of the settings row.
        updateValues = new ContentValues();
        dbHelper = new PhotogalleryView.DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        // Column names in the settings table. Several differ in case from the fields, for example
        // MMStype for mmsType and timeronHH for timerOnHH.
        String[] data = {"pphone", "name", "mode", "fotosize", "videosize", "fotonumber", "videolength", "delayMin", "delaySec", "serial", "sense", "timestamp", "lapse",
                "lapseHH", "lapseMM", "lapseSS", "sidePIR", "MMStype", "MMSlimit", "timer", "timeronHH", "timeronMin", "timeroffHH", "timeroffMin", "timer2", "timer2onHH",
                "timer2onMin", "timer2offHH", "timer2offMin", "SMScontrol", "sendsize", "phone1", "phone2", "Email1", "Email2", "FullSizeEmail"};
        String selection = "pphone=?";
        String[] keyArgs = {phone};
        // Looks up the single settings row whose pphone equals the camera number; only the first
        // row returned is used.
        Cursor c = database.query("acorn4g", data, selection, keyArgs, null, null, null);
        // Every branch below needs a row. Without one, the else branch shows a database error
        // screen instead of the controls.
        if (c.moveToFirst()) {
            mode = c.getString(c.getColumnIndex("mode"));
            fotosize = c.getString(c.getColumnIndex("fotosize"));
            videosize = c.getString(c.getColumnIndex("videosize"));
            fotonumber = c.getString(c.getColumnIndex("fotonumber"));
            videolength = c.getString(c.getColumnIndex("videolength"));
            delayMin = c.getString(c.getColumnIndex("delayMin"));
            delaySec = c.getString(c.getColumnIndex("delaySec"));
            serial = c.getString(c.getColumnIndex("serial"));
            sense = c.getString(c.getColumnIndex("sense"));
            timestamp = c.getString(c.getColumnIndex("timestamp"));
            lapseEnabled = c.getString(c.getColumnIndex("lapse"));
            lapseHH = c.getString(c.getColumnIndex("lapseHH"));
            lapseMM = c.getString(c.getColumnIndex("lapseMM"));
            lapseSS = c.getString(c.getColumnIndex("lapseSS"));
            sidePIR = c.getString(c.getColumnIndex("sidePIR"));
            mmsType = c.getString(c.getColumnIndex("MMStype"));
            mmsLimit = c.getString(c.getColumnIndex("MMSlimit"));
            timerEnabled = c.getString(c.getColumnIndex("timer"));
            timerOnHH = c.getString(c.getColumnIndex("timeronHH"));
            timerOnMin = c.getString(c.getColumnIndex("timeronMin"));
            timerOffHH = c.getString(c.getColumnIndex("timeroffHH"));
            timerOffMin = c.getString(c.getColumnIndex("timeroffMin"));
            timer2Enabled = c.getString(c.getColumnIndex("timer2"));
            timer2OnHH = c.getString(c.getColumnIndex("timer2onHH"));
            timer2OnMin = c.getString(c.getColumnIndex("timer2onMin"));
            timer2OffHH = c.getString(c.getColumnIndex("timer2offHH"));
            timer2OffMin = c.getString(c.getColumnIndex("timer2offMin"));
            smsControl = c.getString(c.getColumnIndex("SMScontrol"));
            sendSize = c.getString(c.getColumnIndex("sendsize"));
            phone1 = c.getString(c.getColumnIndex("phone1"));
            phone2 = c.getString(c.getColumnIndex("phone2"));
            email1 = c.getString(c.getColumnIndex("Email1"));
            email2 = c.getString(c.getColumnIndex("Email2"));
            fullSizeEmail = c.getString(c.getColumnIndex("FullSizeEmail"));

            c.close();

            // Closed right after the read; the handlers that write reopen it themselves.
            database.close();

            ((TextView) findViewById(R.id.textView13)).setText(cameraName + "\n" + phone);

            //init all dialogs and add apearance parameters

            modeDialog = new Dialog(this, R.style.DialogWithTitle);
            modeDialog.setContentView(R.layout.setmode);
            // One LayoutParams object is reused for every dialog. It is refilled from each
            // dialog's window attributes and then forced to wrap content before it is applied.
            WindowManager.LayoutParams wmlp = new WindowManager.LayoutParams();
            wmlp.copyFrom(modeDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            modeDialog.getWindow().setAttributes(wmlp);
            modeDialog.setTitle(R.string.mode);

            modeText = (TextView) findViewById(R.id.txtmode);
            radioGroup = (RadioGroup) modeDialog.findViewById(R.id.radiogroup);
            // Both "camera" and "Camera" show the camera mode text; any other stored value leaves
            // the layout's default text in place.
            switch (mode) {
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
            wmlp.copyFrom(fotosizeDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            fotosizeDialog.getWindow().setAttributes(wmlp);
            fotosizeDialog.setTitle(R.string.photosize);
            fotosizeText = (TextView) findViewById(R.id.txtfotosize);
            fotosizeText.setText(fotosize);

            videosizeDialog = new Dialog(this, R.style.DialogWithTitle);
            videosizeDialog.setContentView(R.layout.setvideosize);
            wmlp.copyFrom(videosizeDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            videosizeDialog.getWindow().setAttributes(wmlp);
            videosizeDialog.setTitle(R.string.videosize);
            videosizeText = (TextView) findViewById(R.id.txtvideosize);
            // Stored size names are shown as resolutions, for example halfHD as "1280 x 720".
            // setvideosize uses the same mapping.
            switch (videosize) {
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
            wmlp.copyFrom(fotonumberDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            fotonumberDialog.getWindow().setAttributes(wmlp);
            fotonumberDialog.setTitle(R.string.photonumber);
            fotonumberText = (TextView) findViewById(R.id.txtfotonumber);
            fotonumberText.setText(fotonumber);

            // Video length is shown as the raw stored number, without units.
            videolengthText=(TextView) findViewById(R.id.textView23);
            videolengthText.setText(videolength);
            videolengthDialog = new Dialog(this, R.style.DialogWithTitle);
            videolengthDialog.setContentView(R.layout.setvideolength);
            wmlp.copyFrom(videolengthDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            videolengthDialog.getWindow().setAttributes(wmlp);
            videolengthDialog.setTitle(R.string.videolength);
            videolengthPicker = (NumberPicker) videolengthDialog.findViewById(R.id.numberPicker2);
            videolengthPicker.setMaxValue(60);
            videolengthPicker.setMinValue(1);
            // Integer.valueOf throws NumberFormatException if the stored text is not a plain
            // integer, and there is no handler for that here.
            videolengthPicker.setValue(Integer.valueOf(videolength));
            // With wrapping off, the wheel stops at 1 and 60 instead of cycling from 60 back to 1.
            videolengthPicker.setWrapSelectorWheel(false);

            delayText=(TextView) findViewById(R.id.textView25);
            // Shows the stored delay unpadded, for example "5m:7s", even though the SMS command
            // pads both parts.
            delayText.setText(delayMin + "m:" + delaySec + "s");
            delayDialog = new Dialog(this, R.style.DialogWithTitle);
            delayDialog.setContentView(R.layout.setdelay);
            wmlp.copyFrom(delayDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            delayDialog.getWindow().setAttributes(wmlp);
            delayDialog.setTitle(R.string.delay);
            // Minute and second pickers run from 0 to 59 and start at the stored values; setdelay
            // sets them again on every open.
            delayMinPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker1);
            delayMinPicker.setMaxValue(59);
            delayMinPicker.setMinValue(0);
            delayMinPicker.setWrapSelectorWheel(false);
            delayMinPicker.setValue(Integer.valueOf(delayMin));
            delaySecPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker2);
            delaySecPicker.setMaxValue(59);
            delaySecPicker.setMinValue(0);
            delaySecPicker.setWrapSelectorWheel(false);
            delaySecPicker.setValue(Integer.valueOf(delaySec));

            serialDialog = new Dialog(this, R.style.DialogWithTitle);
            serialDialog.setContentView(R.layout.setserial);
            wmlp.copyFrom(serialDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            serialDialog.getWindow().setAttributes(wmlp);
            serialDialog.setTitle(R.string.cameraname);
            serialText = (TextView) findViewById(R.id.textView29);
            // A null or empty serial is shown as the not-set text, and the same test is used again
            // when the serial dialog opens.
            if(serial==null||serial.equals("")){
                serialText.setText(R.string.notset);
            }else {
                serialText.setText(serial);
            }

            senseDialog = new Dialog(this, R.style.DialogWithTitle);
            senseDialog.setContentView(R.layout.setsense);
            wmlp.copyFrom(senseDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            senseDialog.getWindow().setAttributes(wmlp);
            senseDialog.setTitle(R.string.sense);
            senseText = (TextView) findViewById(R.id.txtsense);
            switch (sense) {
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
            // Any case of "Off" shows the off text; any other value shows the stored hours,
            // minutes and seconds.
            if(lapseEnabled.equalsIgnoreCase("Off")){
                lapseText.setText(R.string.off);
            }else{
                lapseText.setText(lapseHH + "h: " + lapseMM + "m: " + lapseSS + "s: ");
            }
            lapseDialog = new Dialog(this, R.style.DialogWithTitle);
            lapseDialog.setContentView(R.layout.setinterval);
            wmlp.copyFrom(lapseDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lapseDialog.getWindow().setAttributes(wmlp);
            lapseDialog.setTitle(R.string.timelapse);
            lapseSwitch=(Switch)lapseDialog.findViewById(R.id.switch2);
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
            // The lapse dialog starts with its switch off and all three pickers disabled;
            // setInterval enables them only for the exact value "ON".
            lapseSwitch.setChecked(false);
            lapseHourPicker.setEnabled(false);
            lapseMinutePicker.setEnabled(false);
            lapseSecondPicker.setEnabled(false);

            timestampDialog = new Dialog(this, R.style.DialogWithTitle);
            timestampDialog.setContentView(R.layout.settimestamp);
            wmlp.copyFrom(timestampDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timestampDialog.getWindow().setAttributes(wmlp);
            timestampDialog.setTitle(R.string.timestamp);
            timestampText = (TextView) findViewById(R.id.txtstamp);
            // Only "On" and "Off" set a text; other values leave the layout default.
            switch (timestamp) {
                case "On":
                    timestampText.setText(R.string.on);
                    break;
                case "Off":
                    timestampText.setText(R.string.off);
                    break;
            }

            sidePirDialog = new Dialog(this, R.style.DialogWithTitle);
            sidePirDialog.setContentView(R.layout.setpir);
            wmlp.copyFrom(sidePirDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            sidePirDialog.getWindow().setAttributes(wmlp);
            sidePirDialog.setTitle(R.string.sidePIR);
            sidePirText = (TextView) findViewById(R.id.txtpir);
            switch (sidePIR) {
                case "On":
                    sidePirText.setText(R.string.on);
                    break;
                case "Off":
                    sidePirText.setText(R.string.off);
                    break;
            }

            mmsTypeDialog = new Dialog(this, R.style.DialogWithTitle);
            mmsTypeDialog.setContentView(R.layout.setsendtype);
            wmlp.copyFrom(mmsTypeDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mmsTypeDialog.getWindow().setAttributes(wmlp);
            mmsTypeDialog.setTitle(R.string.mmstype);
            mmsTypeText = (TextView) findViewById(R.id.txtMMStype);
            // A stored "VGA" is shown as MMS, the same as "MMS", and setmmstype preselects the MMS
            // button for both values.
            switch (mmsType) {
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
            wmlp.copyFrom(mmsLimitDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            mmsLimitDialog.getWindow().setAttributes(wmlp);
            mmsLimitDialog.setTitle(R.string.mmslimit);
            mmsLimitText = (TextView) findViewById(R.id.tv38);
            // A limit of "0" is shown as the no-limit text and any other number as itself, the
            // same rule setmmslimit applies after a send.
            if(mmsLimit.equals("0")){
                mmsLimitText.setText(R.string.nolimit);
            }else {
                mmsLimitText.setText(mmsLimit);
            }

            timerText = (TextView) findViewById(R.id.textView39);
            // When the timer is on, the summary lists on and off times unpadded, for example "ON:
            // 6h:5m" and "OFF: 18h:30m" on two lines.
            if(timerEnabled.equals("On")){
                timerText.setText("ON: " + timerOnHH + "h:" + timerOnMin + "m\nOFF: " + timerOffHH + "h:" + timerOffMin + "m");
            }else {
                timerText.setText(R.string.off);
            }
            timerDialog = new Dialog(this, R.style.DialogWithTitle);
            timerDialog.setContentView(R.layout.settimer);
            wmlp.copyFrom(timerDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timerDialog.getWindow().setAttributes(wmlp);
            timerDialog.setTitle(R.string.timer);
            timerSwitch=(Switch)timerDialog.findViewById(R.id.switch2);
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
            // When the timer is off, the pickers are disabled but still set to the stored times,
            // so switching the timer on starts from the previous values.
            if(timerEnabled.equals("On")){
                timerSwitch.setChecked(true);
                timerOnHourPicker.setValue(Integer.valueOf(timerOnHH));
                timerOnMinutePicker.setValue(Integer.valueOf(timerOnMin));
                timerOffHourPicker.setValue(Integer.valueOf(timerOffHH));
                timerOffMinutePicker.setValue(Integer.valueOf(timerOffMin));
            }else{
                timerSwitch.setChecked(false);
                timerOnHourPicker.setEnabled(false);
                timerOnHourPicker.setValue(Integer.valueOf(timerOnHH));
                timerOnMinutePicker.setEnabled(false);
                timerOnMinutePicker.setValue(Integer.valueOf(timerOnMin));
                timerOffHourPicker.setEnabled(false);
                timerOffHourPicker.setValue(Integer.valueOf(timerOffHH));
                timerOffMinutePicker.setEnabled(false);
                timerOffMinutePicker.setValue(Integer.valueOf(timerOffMin));
            }


            timer2Text = (TextView) findViewById(R.id.textView47);
            if(timer2Enabled.equals("On")){
                timer2Text.setText("ON: " + timer2OnHH + "h:" + timer2OnMin + "m\nOFF: " + timer2OffHH + "h:" + timer2OffMin + "m");
            }else {
                timer2Text.setText(R.string.off);
            }
            timer2Dialog = new Dialog(this, R.style.DialogWithTitle);
            // Uses the same layout as the first timer. Its views are looked up inside
            // timer2Dialog, so ids such as numberPicker11 resolve separately for each dialog.
            timer2Dialog.setContentView(R.layout.settimer);
            wmlp.copyFrom(timer2Dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            timer2Dialog.getWindow().setAttributes(wmlp);
            timer2Dialog.setTitle(R.string.timer2);
            timer2Switch=(Switch)timer2Dialog.findViewById(R.id.switch2);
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
            if(timer2Enabled.equals("On")){
                timer2Switch.setChecked(true);
                timer2OnHourPicker.setValue(Integer.valueOf(timer2OnHH));
                timer2OnMinutePicker.setValue(Integer.valueOf(timer2OnMin));
                timer2OffHourPicker.setValue(Integer.valueOf(timer2OffHH));
                timer2OffMinutePicker.setValue(Integer.valueOf(timer2OffMin));
            }else {
                timer2Switch.setChecked(false);
                timer2OnHourPicker.setEnabled(false);
                timer2OnHourPicker.setValue(Integer.valueOf(timer2OnHH));
                timer2OnMinutePicker.setEnabled(false);
                timer2OnMinutePicker.setValue(Integer.valueOf(timer2OnMin));
                timer2OffHourPicker.setEnabled(false);
                timer2OffHourPicker.setValue(Integer.valueOf(timer2OffHH));
                timer2OffMinutePicker.setEnabled(false);
                timer2OffMinutePicker.setValue(Integer.valueOf(timer2OffMin));
            }


            smsIntervalText=(TextView) findViewById(R.id.textView49);
            // Shows the raw stored value, which is "off" or an interval number.
            smsIntervalText.setText(smsControl);
            smsIntervalDialog = new Dialog(this, R.style.DialogWithTitle);
            smsIntervalDialog.setContentView(R.layout.smsnterval);
            wmlp.copyFrom(smsIntervalDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            smsIntervalDialog.getWindow().setAttributes(wmlp);
            smsIntervalDialog.setTitle(R.string.SMScntrl);
            smsIntervalSwitch=(Switch)smsIntervalDialog.findViewById(R.id.switch3);
            smsIntervalPicker=(NumberPicker)smsIntervalDialog.findViewById(R.id.numberPicker2);
            smsIntervalPicker.setMaxValue(24);
            smsIntervalPicker.setMinValue(0);
            smsIntervalPicker.setWrapSelectorWheel(false);
            // The switch starts checked and the picker starts at 0 here; setSMSinterval sets the
            // switch from smsControl on each open, but it does not move the picker.
            smsIntervalSwitch.setChecked(true);
            smsIntervalPicker.setValue(0);
            // Confirmation dialog shown by setSMSinterval before SMS control is turned off; its
            // buttons get their listeners there.
            smsOffDialog = new Dialog(this, R.style.DialogWithTitle);
            smsOffDialog.setContentView(R.layout.smsoff);
            wmlp.copyFrom(smsOffDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            smsOffDialog.getWindow().setAttributes(wmlp);
            smsOffDialog.setTitle(R.string.warningtitle);

            sendSizeDialog = new Dialog(this, R.style.DialogWithTitle);
            sendSizeDialog.setContentView(R.layout.setsendsize);
            wmlp.copyFrom(sendSizeDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            sendSizeDialog.getWindow().setAttributes(wmlp);
            sendSizeDialog.setTitle(R.string.sendsize);
            sendSizeText = (TextView) findViewById(R.id.txtsendsize);
            // Only "high" and "low" set a text; another stored value leaves the layout default.
            if(sendSize.equals("high")) {
                sendSizeText.setText(R.string.fullsize);
            }
            if(sendSize.equals("low")) {
                sendSizeText.setText(R.string.sendlowsize);
            }
            phone1Dialog = new Dialog(this, R.style.DialogWithTitle);
            // Both phone dialogs inflate setaddphone3g. Each EditText is looked up in its own
            // dialog, so phone1EditText and phone2EditText are different views.
            phone1Dialog.setContentView(R.layout.setaddphone3g);
            wmlp.copyFrom(phone1Dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            phone1Dialog.getWindow().setAttributes(wmlp);
            phone1Dialog.setTitle(R.string.phone11);
            phone1EditText = (EditText) phone1Dialog.findViewById(R.id.editText4);
            phone1Text = (TextView) findViewById(R.id.txtviewphone2);
            if(phone1==null||phone1.equals("")){
                phone1Text.setText(R.string.notset);
            }else{
                phone1Text.setText(phone1);
            }

            phone2Dialog = new Dialog(this, R.style.DialogWithTitle);
            phone2Dialog.setContentView(R.layout.setaddphone3g);
            wmlp.copyFrom(phone2Dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            phone2Dialog.getWindow().setAttributes(wmlp);
            phone2Dialog.setTitle(R.string.phone22);
            phone2EditText = (EditText) phone2Dialog.findViewById(R.id.editText4);
            phone2Text = (TextView) findViewById(R.id.txtviewphone3);
            if(phone2==null||phone2.equals("")){
                phone2Text.setText(R.string.notset);
            }else{
                phone2Text.setText(phone2);
            }

            email1Dialog = new Dialog(this, R.style.DialogWithTitle);
            email1Dialog.setContentView(R.layout.setmail2);
            wmlp.copyFrom(email1Dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            email1Dialog.getWindow().setAttributes(wmlp);
            email1Dialog.setTitle(R.string.email1);
            // emailEditText is reassigned for each of the three email dialogs and ends up on the
            // full size email dialog; the email handlers reassign it when their dialog opens.
            emailEditText = (EditText) email1Dialog.findViewById(R.id.edtxtemail);
            email1Text = (TextView) findViewById(R.id.txtviewmail1);
            if(email1==null||email1.equals("")){
                email1Text.setText(R.string.notset);
            }else{
                email1Text.setText(email1);
            }
            email2Dialog = new Dialog(this, R.style.DialogWithTitle);
            email2Dialog.setContentView(R.layout.setmail2);
            wmlp.copyFrom(email2Dialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            email2Dialog.getWindow().setAttributes(wmlp);
            email2Dialog.setTitle(R.string.email2);
            emailEditText = (EditText) email2Dialog.findViewById(R.id.edtxtemail);
            email2Text = (TextView) findViewById(R.id.txtviewmail2);
            if(email2==null||email2.equals("")){
                email2Text.setText(R.string.notset);
            }else{
                email2Text.setText(email2);
            }

            fullSizeEmailDialog = new Dialog(this, R.style.DialogWithTitle);
            fullSizeEmailDialog.setContentView(R.layout.setmailf);
            wmlp.copyFrom(fullSizeEmailDialog.getWindow().getAttributes());
            wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            fullSizeEmailDialog.getWindow().setAttributes(wmlp);
            fullSizeEmailDialog.setTitle(R.string.fullsizemail);
            emailEditText = (EditText) fullSizeEmailDialog.findViewById(R.id.edtxtemail);
            fullSizeEmailText = (TextView) findViewById(R.id.txtviewmailf);
            if(fullSizeEmail==null||fullSizeEmail.equals("")){
                fullSizeEmailText.setText(R.string.notset);
            }else {
                fullSizeEmailText.setText(fullSizeEmail);
            }

        } else {
            // No settings row for this phone: the database is closed, the error screen is shown
            // and the activity finishes.
            c.close();
            database.close();
            Intent intent1 = new Intent(this, DbErrorDialog.class);
            startActivity(intent1);
            this.finish();
        }
    }

    /**
     * Creates and registers the receiver that turns SMS send results into status icons. The
     * "param" extra must be the same name used for the view ids, so that "mode" finds modePB,
     * modeSent and modeDeliv.
     */
    public void registerSmsReceiver() {

        // define new sms receiver to listen sms sending events
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // A broadcast without a param cannot be tied to a setting row, so it is ignored.
                String how=intent.getStringExtra("param");
                if(how==null){
                    return;
                }

                switch (intent.getAction()){
                    // Sent: hides the progress bar and shows the sent icon.
                    case "sms_sent":
                        ((ProgressBar)findViewById(context.getResources().getIdentifier(how+"PB", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                        ((ImageView)findViewById(context.getResources().getIdentifier(how+"Sent", "id", context.getPackageName()))).setVisibility(View.VISIBLE);
                        break;
                    // Not sent: only the progress bar is hidden, so the row shows neither a sent
                    // nor a delivered icon.
                    case "sms_notsent":
                        ((ProgressBar)findViewById(context.getResources().getIdentifier(how+"PB", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                        break;
                    // Delivered: the sent icon is swapped for the delivered icon.
                    case "sms_delivered":
                        ((ImageView)findViewById(context.getResources().getIdentifier(how+"Sent", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                        ((ImageView)findViewById(context.getResources().getIdentifier(how+"Deliv", "id", context.getPackageName()))).setVisibility(View.VISIBLE);
                        break;
                }

            }
        };
        // register local broadcast to catch above actions
        IntentFilter smsfilter = new IntentFilter("sms_sent");
        // Three actions are listened for, matching the three cases of the switch above.
        smsfilter.addAction("sms_notsent");
        smsfilter.addAction("sms_delivered");
        // Registered with LocalBroadcastManager, so only broadcasts sent inside this app's process
        // through the same manager arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, smsfilter);

        // Prevents later send handlers from registering a second receiver for the same events.
        receiverRegistered = true;

    }

    /**
     * Opens the mode dialog with the current mode preselected. On send, the chosen button's
     * position sets mode, the summary and the command, and the command is sent with param "mode".
     * The mode is not written to the database here; only the mode value goes on to sendCommand.
     */
    public void setmode(View view) {

        //how to interact with sms control dialog

        Button send = (Button) modeDialog.findViewById(R.id.btnSendMode);
        // The send and cancel listeners are set again on each open; setOnClickListener replaces
        // the earlier one, so one press sends one command.
        send.setText(R.string.sendsms);
        Button cancel = (Button) modeDialog.findViewById(R.id.btnModeCancel);

        //set present condition
        switch (mode) {
            // Lowercase "camera" and "Camera" both preselect the camera button.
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

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //gets user answer
                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                // The command digit follows the button's position in the group: 0 gives
                // "ltl01*0#aa" for Camera, 1 gives "ltl01*1#aa" for Video, and 2 gives
                // "ltl01*2#aa" for Cam+Video. Reordering the buttons in the layout changes what is
                // sent.
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0:
                        mode = "Camera";
                        modeText.setText(R.string.photomode);
                        command = "ltl01*0#aa";
                        break;
                    case 1:
                        mode = "Video";
                        modeText.setText(R.string.videomode);
                        command = "ltl01*1#aa";
                        break;
                    case 2:
                        mode = "Cam+Video";
                        modeText.setText(R.string.photovideo);
                        command = "ltl01*2#aa";
                        break;
                }

                modeDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.modeSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.modeDeliv)).setVisibility(View.INVISIBLE);

                //sendcommand
                modeDialog.dismiss();
                //check if smsbroadcast receiver is already registered
                if (!receiverRegistered) {
                    // Registered before the progress bar is shown and the command is sent, so the
                    // receiver is listening before any send result can be broadcast.
                    registerSmsReceiver();
                }

                //show SMSsending progress bar
                ((ProgressBar) findViewById(R.id.modePB)).setVisibility(View.VISIBLE);

                // "mode" is both the param name for the status views and, in the onCreate map, the
                // name behind prefix "ltl01*".
                sendCommand(phone, command, "mode", mode);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modeDialog.dismiss();
            }
        });
        modeDialog.show();

    }

    /**
     * Same pattern as setmode for photo size. It points the shared radioGroup at this dialog's
     * group before preselecting and before the send listener reads it.
     */
    public void setfotosize(View view) {

        Button send = (Button) fotosizeDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) fotosizeDialog.findViewById(R.id.btnModeCancel);

        // The send listener below reads this shared field when clicked, so the group assigned here
        // is the one read.
        radioGroup = (RadioGroup) fotosizeDialog.findViewById(R.id.radiogroup);
        switch (fotosize) {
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


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                // Position 0 sends 12MP as "ltl02*0#aa", position 1 sends 5MP as "ltl02*1#aa", and
                // position 2 sends 2MP as "ltl02*2#aa". The summary shows the size name itself.
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0:
                        fotosize = "12MP";
                        command = "ltl02*0#aa";
                        break;
                    case 1:
                        fotosize = "5MP";
                        command = "ltl02*1#aa";
                        break;
                    case 2:
                        fotosize = "2MP";
                        command = "ltl02*2#aa";
                        break;
                }

                fotosizeText.setText(fotosize);

                fotosizeDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.fotosizeSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.fotosizeDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand

                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.fotosizePB)).setVisibility(View.VISIBLE);

                // Only the new size goes on to sendCommand; this handler does not update the
                // database.
                sendCommand(phone, command, "fotosize", fotosize);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fotosizeDialog.dismiss();
            }
        });
        fotosizeDialog.show();

    }

    /**
     * Opens the video size dialog with the stored size preselected. On send, it stores the size
     * name, shows its resolution and sends "ltl03*" with the button's position.
     */
    public void setvideosize(View view) {

        Button send = (Button) videosizeDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) videosizeDialog.findViewById(R.id.btnModeCancel);

        radioGroup = (RadioGroup) videosizeDialog.findViewById(R.id.radiogroup);
        switch (videosize) {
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


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                // Position 0 is fullHD ("1440 x 1080", digit 0), position 1 is halfHD ("1280 x
                // 720", digit 1) and position 2 is VGA ("640 x 480", digit 2).
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0:
                        videosize = "fullHD";
                        videosizeText.setText("1440 x 1080");
                        command = "ltl03*0#aa";
                        break;
                    case 1:
                        videosize = "halfHD";
                        videosizeText.setText("1280 x 720");
                        command = "ltl03*1#aa";
                        break;
                    case 2:
                        videosize = "VGA";
                        videosizeText.setText("640 x 480");
                        command = "ltl03*2#aa";
                        break;
                }

                videosizeDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.videosizeSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.videosizeDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand

                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.videosizePB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "videosize", videosize);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videosizeDialog.dismiss();
            }
        });
        videosizeDialog.show();

    }

    /**
     * Opens the photo count dialog. The stored count of 1 to 3 is sent as that count minus one, so
     * choosing 2 sends "ltl04*1#aa".
     */
    public void setfotonumber(View view) {

        Button send = (Button) fotonumberDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) fotonumberDialog.findViewById(R.id.btnModeCancel);

        radioGroup = (RadioGroup) fotonumberDialog.findViewById(R.id.radiogroup);
        switch (fotonumber) {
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


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                // The count is kept as text ("1" to "3") both in the field and in the summary.
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0:
                        fotonumber = "1";
                        command = "ltl04*0#aa";
                        break;
                    case 1:
                        fotonumber = "2";
                        command = "ltl04*1#aa";
                        break;
                    case 2:
                        fotonumber = "3";
                        command = "ltl04*2#aa";
                        break;
                }

                fotonumberText.setText(fotonumber);
                fotonumberDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.fotonumberSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.fotonumberDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.fotonumberPB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "fotonumber", fotonumber);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fotonumberDialog.dismiss();
            }
        });
        fotonumberDialog.show();

    }

    /**
     * Opens the video length dialog and sends the picked length in the range 1 to 60. The picker
     * keeps its last position between opens because the dialog is reused.
     */
    public void setvideolength(View view) {

        Button send = (Button) videolengthDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) videolengthDialog.findViewById(R.id.btnModeCancel);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                videolength = String.valueOf(videolengthPicker.getValue());
                videolengthText.setText(videolength);
                // The length is sent unpadded, so 5 gives "ltl05*5#aa" and 45 gives "ltl05*45#aa".
                command = "ltl05*" + videolength + "#aa";
                videolengthDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.videolengthSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.videolengthDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.videolengthPB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "videolength", videolength);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videolengthDialog.dismiss();
            }
        });
        videolengthDialog.show();

    }

    /**
     * Opens the delay dialog with both pickers reset to the stored delay, so cancelling discards
     * any wheel changes. On send, it builds a zero-padded command, stores the seconds and sends
     * with param "delayMin", which names the status views.
     */
    public void setdelay(View view) {

        Button send = (Button) delayDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) delayDialog.findViewById(R.id.btnModeCancel);
        // Values are reloaded on each open because the dialog is reused and may hold values from a
        // cancelled edit.
        delayMinPicker.setValue(Integer.valueOf(delayMin));
        delaySecPicker.setValue(Integer.valueOf(delaySec));

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                delayMin = String.valueOf(delayMinPicker.getValue());
                delaySec = String.valueOf(delaySecPicker.getValue());
                // Both pickers run 0 to 59, so each string has one or two digits and exactly one
                // of these four branches matches. For example, 5 min 7 s gives "ltl06*m05s07#aa",
                // and 12 min 30 s gives "ltl06*m12s30#aa".
                if (delayMin.length() == 1 && delaySec.length() == 1) {
                    command = "ltl06*m0" + delayMin + "s0" + delaySec + "#aa";
                }
                if (delayMin.length() == 2 && delaySec.length() == 1) {
                    command = "ltl06*m" + delayMin + "s0" + delaySec + "#aa";
                }
                if (delayMin.length() == 1 && delaySec.length() == 2) {
                    command = "ltl06*m0" + delayMin + "s" + delaySec + "#aa";
                }
                if (delayMin.length() == 2 && delaySec.length() == 2) {
                    command = "ltl06*m" + delayMin + "s" + delaySec + "#aa";
                }

                // The summary shows unpadded values, for example "5m: 7s".
                delayText.setText(delayMin + "m: " + delaySec + "s");
                delayDialog.dismiss();

                // The database was closed at the end of onCreate, so it is reopened for this write
                // and closed again afterwards.
                database = dbHelper.getWritableDatabase();
                String where = "pphone=?";
                String[] args = {phone};
                // Only delaySec is put here. delayMin goes to sendCommand as the value for param
                // delayMin.
                updateValues.put("delaySec", delaySec);
                database.update("acorn4g", updateValues, where, args);
                database.close();

                //clean previous status
                ((ImageView) findViewById(R.id.delayMinSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.delayMinDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.delayMinPB)).setVisibility(View.VISIBLE);

                // "delayMin" names the status views (delayMinPB, delayMinSent, delayMinDeliv) for
                // the whole delay setting.
                sendCommand(phone, command, "delayMin", delayMin);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayDialog.dismiss();
            }
        });
        delayDialog.show();

    }

    /**
     * Opens the serial dialog. The switch and text field start from the stored serial, and sending
     * either sets a serial or clears it. The dialog's switch and field are fetched again on each
     * open, along with the buttons.
     */
    public void setSerial2(View view) {

        Button send = (Button) serialDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        final Button cancel = (Button) serialDialog.findViewById(R.id.btnModeCancel);
        serialSwitch =(Switch)serialDialog.findViewById(R.id.switch1);
        serialEditText=(EditText)serialDialog.findViewById(R.id.editText55);
        // No stored serial means the switch is off and the field is disabled; otherwise the field
        // is enabled and filled with the serial.
        if(serial==null||serial.equals("")){
            serialEditText.setEnabled(false);
            serialSwitch.setChecked(false);
        }else{
            serialEditText.setEnabled(true);
            serialEditText.setText(serial);
            serialSwitch.setChecked(true);
        }
        // Keeps the text field usable only while the switch is on.
        serialSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    serialEditText.setEnabled(true);
                }else {
                    serialEditText.setEnabled(false);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(serialSwitch.isChecked()){
                    serial = serialEditText.getText().toString();
                    serialText.setText(serial);
                    // With the switch on, the typed text is used as is, even when empty, after a
                    // leading 1. For example, "CAM2" gives "ltl07*1CAM2#aa".
                    command = "ltl07*1" + serial + "#aa";
                }else {
                    serial = "";
                    serialText.setText(R.string.notset);
                    // With the switch off, the serial is cleared and "ltl07*0#aa" is sent.
                    command = "ltl07*0#aa";
                }
                serialDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.serialSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.serialDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.serialPB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "serial", serial);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden through the cancel button's window token before the
                // dialog closes.
                hideKeyboard(cancel);
                serialDialog.dismiss();
            }
        });
        serialDialog.show();
    }

    /**
     * Opens the motion sensitivity dialog with the stored level preselected and sends the chosen
     * level's code.
     */
    public void setsense(View view) {

        Button send = (Button) senseDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) senseDialog.findViewById(R.id.btnModeCancel);

        radioGroup = (RadioGroup) senseDialog.findViewById(R.id.radiogroup);
        switch (sense) {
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


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                // The code digit is not the button position: High sends 2, Normal 1, Low 0, and
                // Off 3. For example, choosing Normal sends "ltl08*1#aa".
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0:
                        sense = "High";
                        senseText.setText(R.string.high);
                        command = "ltl08*2#aa";
                        break;
                    case 1:
                        sense = "Normal";
                        senseText.setText(R.string.normal);
                        command = "ltl08*1#aa";
                        break;
                    case 2:
                        sense = "Low";
                        senseText.setText(R.string.low);
                        command = "ltl08*0#aa";
                        break;
                    case 3:
                        sense = "Off";
                        senseText.setText(R.string.off);
                        command = "ltl08*3#aa";
                        break;
                }

                senseDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.senseSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.senseDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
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
     * Opens the timestamp dialog. Its layout reuses the ids radioPIRon and radioPIRoff, which are
     * looked up only inside timestampDialog.
     */
    public void settimestamp(View view) {

        Button send = (Button) timestampDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) timestampDialog.findViewById(R.id.btnModeCancel);

        radioGroup = (RadioGroup) timestampDialog.findViewById(R.id.radiogroup);
        switch (timestamp) {
            case "On":
                radioGroup.check(R.id.radioPIRon);
                break;
            case "Off":
                radioGroup.check(R.id.radioPIRoff);
                break;
        }


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                // Position 0 is On and sends "ltl09*1#aa"; position 1 is Off and sends
                // "ltl09*0#aa".
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0:
                        timestamp = "On";
                        timestampText.setText(R.string.on);
                        command = "ltl09*1#aa";
                        break;
                    case 1:
                        timestamp = "Off";
                        timestampText.setText(R.string.off);
                        command = "ltl09*0#aa";
                        break;
                }

                timestampDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.timestampSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.timestampDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.timestampPB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "timestamp", timestamp);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timestampDialog.dismiss();
            }
        });
        timestampDialog.show();

    }

    /**
     * Opens the side sensor dialog with the same on/off ids, scoped to sidePirDialog. On sends
     * "ltl10*1#aa" and Off sends "ltl10*0#aa".
     */
    public void setsidepir(View view) {

        Button send = (Button) sidePirDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) sidePirDialog.findViewById(R.id.btnModeCancel);

        radioGroup = (RadioGroup) sidePirDialog.findViewById(R.id.radiogroup);
        switch (sidePIR) {
            case "On":
                radioGroup.check(R.id.radioPIRon);
                break;
            case "Off":
                radioGroup.check(R.id.radioPIRoff);
                break;
        }


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0:
                        sidePIR = "On";
                        sidePirText.setText(R.string.on);
                        command = "ltl10*1#aa";
                        break;
                    case 1:
                        sidePIR = "Off";
                        sidePirText.setText(R.string.off);
                        command = "ltl10*0#aa";
                        break;
                }
                sidePirDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.sidePIRSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.sidePIRDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.sidePIRPB)).setVisibility(View.VISIBLE);

                // Like most handlers here, this one writes nothing to the database; the new value
                // goes only to sendCommand.
                sendCommand(phone, command, "sidePIR", sidePIR);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sidePirDialog.dismiss();
            }
        });
        sidePirDialog.show();

    }

    /**
     * Opens the time lapse dialog. On send, it either builds an interval command from the three
     * pickers or turns the lapse off, stores the interval fields and sends with param "lapse".
     */
    public void setInterval(View view) {

        Button send = (Button) lapseDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) lapseDialog.findViewById(R.id.btnModeCancel);

        // The dialog treats the lapse as on only for the exact value "ON", the same text the send
        // handler stores.
        if(lapseEnabled.equals("ON")){
            lapseSwitch.setChecked(true);
            lapseHourPicker.setEnabled(true);
            lapseMinutePicker.setEnabled(true);
            lapseSecondPicker.setEnabled(true);
        }else {
            lapseSwitch.setChecked(false);
        }
        // Pickers are reset from the stored interval on each open, so a cancelled edit does not
        // carry over.
        lapseHourPicker.setValue(Integer.valueOf(lapseHH));
        lapseMinutePicker.setValue(Integer.valueOf(lapseMM));
        lapseSecondPicker.setValue(Integer.valueOf(lapseSS));
        // Enables the three pickers only while the switch is on.
        lapseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    lapseHourPicker.setEnabled(true);
                    lapseMinutePicker.setEnabled(true);
                    lapseSecondPicker.setEnabled(true);
                }else {
                    lapseHourPicker.setEnabled(false);
                    lapseMinutePicker.setEnabled(false);
                    lapseSecondPicker.setEnabled(false);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(lapseSwitch.isChecked()) {
                    lapseEnabled = "ON";
                    lapseHH = String.valueOf(lapseHourPicker.getValue());
                    lapseMM = String.valueOf(lapseMinutePicker.getValue());
                    lapseSS = String.valueOf(lapseSecondPicker.getValue());
                    // Each part has one or two digits because hour is 0 to 23 and minute and
                    // second are 0 to 59, so one of the eight branches always applies. Each part
                    // is padded to two digits after a leading 1. For example, 1 h 5 m 30 s gives
                    // "ltl18*1010530#aa".
                    if (lapseHH.length() == 1 && lapseMM.length() == 1 && lapseSS.length() == 1) {
                        command = "ltl18*10" + lapseHH + "0" + lapseMM + "0" + lapseSS + "#aa";
                    }
                    if (lapseHH.length() == 1 && lapseMM.length() == 1 && lapseSS.length() == 2) {
                        command = "ltl18*10" + lapseHH + "0" + lapseMM + lapseSS + "#aa";
                    }
                    if (lapseHH.length() == 1 && lapseMM.length() == 2 && lapseSS.length() == 1) {
                        command = "ltl18*10" + lapseHH + lapseMM + "0" + lapseSS + "#aa";
                    }
                    if (lapseHH.length() == 1 && lapseMM.length() == 2 && lapseSS.length() == 2) {
                        command = "ltl18*10" + lapseHH + lapseMM + lapseSS + "#aa";
                    }
                    if (lapseHH.length() == 2 && lapseMM.length() == 1 && lapseSS.length() == 1) {
                        command = "ltl18*1" + lapseHH + "0" + lapseMM + "0" + lapseSS + "#aa";
                    }
                    if (lapseHH.length() == 2 && lapseMM.length() == 1 && lapseSS.length() == 2) {
                        command = "ltl18*1" + lapseHH + "0" + lapseMM + lapseSS + "#aa";
                    }
                    if (lapseHH.length() == 2 && lapseMM.length() == 2 && lapseSS.length() == 1) {
                        command = "ltl18*1" + lapseHH + lapseMM + "0" + lapseSS + "#aa";
                    }
                    if (lapseHH.length() == 2 && lapseMM.length() == 2 && lapseSS.length() == 2) {
                        command = "ltl18*1" + lapseHH + lapseMM + lapseSS + "#aa";
                    }
                    // The summary shows unpadded values, for example "1h:5m:30s".
                    lapseText.setText(lapseHH + "h:" + lapseMM + "m:" + lapseSS + "s");
                }else {
                    // Off sends "ltl18*0#aa". The interval fields keep their last values, and the
                    // update below writes them again.
                    lapseEnabled = "OFF";
                    lapseText.setText(R.string.off);
                    command = "ltl18*0#aa";
                }
                lapseDialog.dismiss();


                // Stores the three interval fields in both branches; lapseEnabled itself is passed
                // on only as the value given to sendCommand.
                database = dbHelper.getWritableDatabase();
                String where = "pphone=?";
                String[] args = {phone};
                updateValues.put("lapseHH", lapseHH);
                updateValues.put("lapseMM", lapseMM);
                updateValues.put("lapseSS", lapseSS);
                database.update("acorn4g", updateValues, where, args);
                database.close();

                //clean previous status

                ((ImageView) findViewById(R.id.lapseSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.lapseDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand

                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.lapsePB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "lapse", lapseEnabled);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lapseDialog.dismiss();
            }
        });
        lapseDialog.show();

    }

    /**
     * Opens the picture sending type dialog with the stored type preselected. The chosen type
     * replaces the field and the summary.
     */
    public void setmmstype(View view) {

        Button send = (Button) mmsTypeDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) mmsTypeDialog.findViewById(R.id.btnModeCancel);

        radioGroup = (RadioGroup) mmsTypeDialog.findViewById(R.id.radiogroup);
        // A stored "VGA" and "MMS" both preselect the first button.
        switch (mmsType) {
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


        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                // Position 0 is MMS (code 1), position 1 is Email (code 2) and position 2 is Off
                // (code 0). After a send, a stored "VGA" becomes "MMS".
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0:
                        mmsType = "MMS";
                        mmsTypeText.setText("MMS");
                        command = "ltl11*1#aa";
                        break;
                    case 1:
                        mmsType = "Email";
                        mmsTypeText.setText("Email");
                        command = "ltl11*2#aa";
                        break;
                    case 2:
                        mmsType = "Off";
                        mmsTypeText.setText(R.string.off);
                        command = "ltl11*0#aa";
                        break;
                }

                mmsTypeDialog.dismiss();
                //clean previous status
                ((ImageView) findViewById(R.id.MMStypeSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.MMStypeDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.MMStypePB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "MMStype", mmsType);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mmsTypeDialog.dismiss();
            }
        });
        mmsTypeDialog.show();

    }

    /**
     * Opens the sending limit dialog. The picker range of 0 to 99 is set on each open, but its
     * value is not loaded from mmsLimit, so it shows its previous position.
     */
    public void setmmslimit(View view) {

        Button send = (Button) mmsLimitDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) mmsLimitDialog.findViewById(R.id.btnModeCancel);
        mmsLimitPicker = (NumberPicker) mmsLimitDialog.findViewById(R.id.numberPicker2);
        mmsLimitPicker.setMaxValue(99);
        mmsLimitPicker.setMinValue(0);
        mmsLimitPicker.setWrapSelectorWheel(false);

        send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The limit is sent unpadded, so 15 gives "ltl17*15#aa". Zero is sent as
                    // "ltl17*0#aa" and shown as the no-limit text.
                    mmsLimit = String.valueOf(mmsLimitPicker.getValue());
                    if(mmsLimit.equals("0")) {
                        mmsLimitText.setText(R.string.nolimit);
                    }else{
                        mmsLimitText.setText(mmsLimit);
                    }
                    command = "ltl17*" + mmsLimit + "#aa";
                    mmsLimitDialog.dismiss();
                    //clean previous status
                    ((ImageView) findViewById(R.id.MMSlimitSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.MMSlimitDeliv)).setVisibility(View.INVISIBLE);
                    //sendcommand
                    if (!receiverRegistered) {
                        registerSmsReceiver();
                    }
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
     * Opens the first timer dialog with the switch set from the stored state. On send, it builds
     * the on/off time command or turns the timer off, stores the four times and sends with param
     * "timer".
     */
    public void settimer(View view) {

        Button send = (Button) timerDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) timerDialog.findViewById(R.id.btnModeCancel);
        // The picker values were loaded in onCreate and are not reloaded here, so they keep what
        // was last picked or stored.
        if(timerEnabled.equals("On")){
            timerSwitch.setChecked(true);
        }else {
            timerSwitch.setChecked(false);
        }
        // Enables the four time pickers only while the switch is on.
        timerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    timerOnHourPicker.setEnabled(true);
                    timerOnMinutePicker.setEnabled(true);
                    timerOffHourPicker.setEnabled(true);
                    timerOffMinutePicker.setEnabled(true);
                }else {
                    timerOnHourPicker.setEnabled(false);
                    timerOnMinutePicker.setEnabled(false);
                    timerOffHourPicker.setEnabled(false);
                    timerOffMinutePicker.setEnabled(false);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(timerSwitch.isChecked()){
                    timerEnabled = "On";
                    // the command needs two-digit values, the stored ones stay unpadded
                    timerOnHH = String.valueOf(timerOnHourPicker.getValue());
                    // Unpadded text goes to the fields and the database, and the padded copies go
                    // into the command.
                    String onHour = timerOnHH.length() == 1 ? "0" + timerOnHH : timerOnHH;
                    timerOnMin = String.valueOf(timerOnMinutePicker.getValue());
                    String onMinute = timerOnMin.length() == 1 ? "0" + timerOnMin : timerOnMin;
                    timerOffHH = String.valueOf(timerOffHourPicker.getValue());
                    String offHour = timerOffHH.length() == 1 ? "0" + timerOffHH : timerOffHH;
                    timerOffMin = String.valueOf(timerOffMinutePicker.getValue());
                    String offMinute = timerOffMin.length() == 1 ? "0" + timerOffMin : timerOffMin;
                    timerText.setText("ON: " + timerOnHH + "h:" + timerOnMin + "m\nOFF: " + timerOffHH + "h:" + timerOffMin + "m");
                    // Layout is a leading 1, then on hour, on minute, off hour and off minute as
                    // two digits each. For example, on 6:05 and off 18:30 gives
                    // "ltl19*106051830#aa".
                    command = "ltl19*1" + onHour + onMinute + offHour + offMinute + "#aa";
                }else {
                    timerEnabled = "Off";
                    timerText.setText(R.string.off);
                    // Off sends "ltl19*0#aa". The stored times stay as they were and are written
                    // back unchanged below.
                    command = "ltl19*0#aa";
                }
                timerDialog.dismiss();

                // Writes the four times in both branches. timerEnabled is not put here; it travels
                // only as the sendCommand value.
                database = dbHelper.getWritableDatabase();
                String where = "pphone=?";
                String[] args = {phone};
                updateValues.put("timeronHH", timerOnHH);
                updateValues.put("timeronMin", timerOnMin);
                updateValues.put("timeroffHH", timerOffHH);
                updateValues.put("timeroffMin", timerOffMin);
                database.update("acorn4g", updateValues, where, args);
                database.close();

                //clean previous status
                ((ImageView) findViewById(R.id.timerSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.timerDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.timerPB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "timer", timerEnabled);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timerDialog.dismiss();
            }
        });
        timerDialog.show();

    }

    /**
     * Same as settimer for the second timer, with prefix ltl20 and param "timer2".
     */
    public void settimer2(View view) {

        Button send = (Button) timer2Dialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) timer2Dialog.findViewById(R.id.btnModeCancel);
        if(timer2Enabled.equals("On")){
            timer2Switch.setChecked(true);
        }else {
            timer2Switch.setChecked(false);
        }

        timer2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    timer2OnHourPicker.setEnabled(true);
                    timer2OnMinutePicker.setEnabled(true);
                    timer2OffHourPicker.setEnabled(true);
                    timer2OffMinutePicker.setEnabled(true);
                }else {
                    timer2OnHourPicker.setEnabled(false);
                    timer2OnMinutePicker.setEnabled(false);
                    timer2OffHourPicker.setEnabled(false);
                    timer2OffMinutePicker.setEnabled(false);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(timer2Switch.isChecked()){
                    timer2Enabled = "On";
                    timer2OnHH = String.valueOf(timer2OnHourPicker.getValue());
                    timer2OnMin = String.valueOf(timer2OnMinutePicker.getValue());
                    timer2OffHH = String.valueOf(timer2OffHourPicker.getValue());
                    timer2OffMin = String.valueOf(timer2OffMinutePicker.getValue());

                    // the command needs two-digit values, the stored ones stay unpadded
                    String onHour = timer2OnHH.length() == 1 ? "0" + timer2OnHH : timer2OnHH;
                    String onMinute = timer2OnMin.length() == 1 ? "0" + timer2OnMin : timer2OnMin;
                    String offHour = timer2OffHH.length() == 1 ? "0" + timer2OffHH : timer2OffHH;
                    String offMinute = timer2OffMin.length() == 1 ? "0" + timer2OffMin : timer2OffMin;

                    timer2Text.setText("ON:" + timer2OnHH + "h:" + timer2OnMin + "m\nOFF:" + timer2OffHH + "h:" + timer2OffMin + "m");

                    // For example, on 7:00 and off 9:45 gives "ltl20*107000945#aa".
                    command = "ltl20*1" + onHour + onMinute + offHour + offMinute + "#aa";
                }else {
                    timer2Enabled = "Off";
                    timer2Text.setText(R.string.off);
                    // Off sends "ltl20*0#aa" and keeps the stored times, which the update below
                    // writes back.
                    command = "ltl20*0#aa";
                }
                timer2Dialog.dismiss();

                database = dbHelper.getWritableDatabase();
                String where = "pphone=?";
                String[] args = {phone};
                updateValues.put("timer2onHH", timer2OnHH);
                updateValues.put("timer2onMin", timer2OnMin);
                updateValues.put("timer2offHH", timer2OffHH);
                updateValues.put("timer2offMin", timer2OffMin);
                database.update("acorn4g", updateValues, where, args);
                database.close();

                //clean previous status
                ((ImageView) findViewById(R.id.timer2Sent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.timer2Deliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.timer2PB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "timer2", timer2Enabled);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer2Dialog.dismiss();
            }
        });
        timer2Dialog.show();

    }

    /**
     * Opens the SMS control dialog. When the switch is on, it sends the picked interval of 0 to 24
     * and stores it. When the switch is off, a confirmation dialog must be accepted before the off
     * command is sent and "off" is stored.
     */
    public void setSMSinterval(View view) {

        Button send = (Button) smsIntervalDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) smsIntervalDialog.findViewById(R.id.btnModeCancel);

        // Only the exact stored value "off" clears the switch; any number leaves it checked.
        if(smsControl.equals("off")){
            smsIntervalSwitch.setChecked(false);
        }else {
            smsIntervalSwitch.setChecked(true);
        }
        // Enables the interval picker only while the switch is on.
        smsIntervalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    smsIntervalPicker.setEnabled(true);
                }else {
                    smsIntervalPicker.setEnabled(false);
                }
            }
        });
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(smsIntervalSwitch.isChecked()){
                    smsControl = String.valueOf(smsIntervalPicker.getValue());
                    smsIntervalText.setText(smsControl);
                    // The interval is sent unpadded, for example 6 gives "ltl21*6#aa". The
                    // database write happens further down in this listener.
                    command = "ltl21*" + smsControl + "#aa";

                    //clean previous status
                    ((ImageView) findViewById(R.id.SMScontrolSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.SMScontrolDeliv)).setVisibility(View.INVISIBLE);
                    //sendcommand
                    if (!receiverRegistered) {
                        registerSmsReceiver();
                    }
                    ((ProgressBar) findViewById(R.id.SMScontrolPB)).setVisibility(View.VISIBLE);

                    sendCommand(phone, command, "SMScontrol", smsControl);

                }else{
                // The confirmation buttons get fresh listeners on each send, replacing any set by
                // an earlier attempt.
                Button smsOff = (Button) smsOffDialog.findViewById(R.id.btnSendMode);
                smsOff.setText(R.string.sendsms);
                Button smsCancel = (Button) smsOffDialog.findViewById(R.id.btnModeCancel);
                smsOff.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The off command uses 25, one past the picker's top value of 24, so it
                        // cannot equal a picked interval.
                        command = "ltl21*25#aa";
                        smsIntervalText.setText(R.string.off);
                        smsControl = "off";
                        database = dbHelper.getWritableDatabase();
                        updateValues.put("SMScontrol", smsControl);
                        database.update("acorn4g", updateValues, "pphone=?", new String[]{phone});
                        database.close();
                        //clean previous status
                        ((ImageView) findViewById(R.id.SMScontrolSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.SMScontrolDeliv)).setVisibility(View.INVISIBLE);
                        //sendcommand
                        if (!receiverRegistered) {
                            registerSmsReceiver();
                        }
                        ((ProgressBar) findViewById(R.id.SMScontrolPB)).setVisibility(View.VISIBLE);

                        // The confirmation is closed only after the command has been handed to
                        // sendCommand.
                        sendCommand(phone, command, "SMScontrol", smsControl);
                        smsOffDialog.dismiss();
                    }
                });
                smsCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        smsOffDialog.dismiss();
                    }
                });
                smsOffDialog.show();
                }

                // This update runs only in the on branch. In the off branch the value "off" is
                // written when the confirm button is pressed.
                if (smsIntervalSwitch.isChecked()) {
                // Reached only with the switch on, so smsControl holds the newly picked number
                // here.
                database = dbHelper.getWritableDatabase();
                String where = "pphone=?";
                String[] args = {phone};
                updateValues.put("SMScontrol", smsControl);
                database.update("acorn4g", updateValues, where, args);
                database.close();
                }
                // Closes the interval dialog in both branches; in the off branch the confirmation
                // dialog stays open on its own.
                smsIntervalDialog.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smsIntervalDialog.dismiss();
            }
        });
        smsIntervalDialog.show();
    }



    /**
     * Opens the send size dialog. Its layout also uses the radioPIRon and radioPIRoff ids, looked
     * up inside sendSizeDialog. high sends "ltl23*0#aa" and low sends "ltl23*1#aa".
     */
    public void setsendsize(View view) {

        Button send = (Button) sendSizeDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        Button cancel = (Button) sendSizeDialog.findViewById(R.id.btnModeCancel);

        radioGroup = (RadioGroup) sendSizeDialog.findViewById(R.id.radiogroup);
        // Only "high" and "low" preselect a button; another value leaves the group's current
        // check.
        switch (sendSize) {
            case "high":
                radioGroup.check(R.id.radioPIRon);
                break;
            case "low":
                radioGroup.check(R.id.radioPIRoff);
                break;
        }

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
                // Position 0 is high (code 0) and position 1 is low (code 1). The field keeps the
                // lowercase names that onCreate compares against.
                switch (radioGroup.indexOfChild(radioButton)) {
                    case 0:
                        sendSize = "high";
                        sendSizeText.setText(R.string.sendhighsize);
                        command = "ltl23*0#aa";
                        break;
                    case 1:
                        sendSize = "low";
                        sendSizeText.setText(R.string.sendlowsize);
                        command = "ltl23*1#aa";
                        break;
                }
                sendSizeDialog.dismiss();

                //clean previous status
                ((ImageView) findViewById(R.id.sendsizeSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.sendsizeDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.sendsizePB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "sendsize", sendSize);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendSizeDialog.dismiss();
            }
        });
        sendSizeDialog.show();

    }

    /**
     * Opens the first phone number dialog. Sending passes the typed number to the camera and shows
     * it, or shows the not-set text when the field is empty. The field is not prefilled from
     * phone1, so it keeps whatever was last typed.
     */
    public void setphone1(View view) {

        final Button send = (Button) phone1Dialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        final Button cancel = (Button) phone1Dialog.findViewById(R.id.btnModeCancel);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(send);

                // The text is taken as typed, with no format check; for example "+10000000" gives
                // "ltl12*+10000000#aa".
                phone1 = phone1EditText.getText().toString();

                // An empty field still sends "ltl12*#aa"; the summary then shows not set.
                command = "ltl12*" + phone1 + "#aa";
                if(phone1.equals("")){
                    phone1Text.setText(R.string.notset);
                }else {
                    phone1Text.setText(phone1);
                }
                phone1Dialog.dismiss();

                //clean previous status
                ((ImageView) findViewById(R.id.phone1Sent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.phone1Deliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.phone1PB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "phone1", phone1);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(cancel);
                phone1Dialog.dismiss();
            }
        });
        phone1Dialog.show();

    }

    /**
     * Same as setphone1 for the second number, with prefix ltl13 and param "phone2".
     */
    public void setphone2(View view) {

        final Button send = (Button) phone2Dialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        final Button cancel = (Button) phone2Dialog.findViewById(R.id.btnModeCancel);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(send);
                // Dismissing first does not matter for the read below, because the EditText keeps
                // its text after the dialog closes.
                phone2Dialog.dismiss();
                phone2 = phone2EditText.getText().toString();
                command = "ltl13*" + phone2 + "#aa";
                if(phone2.equals("")){
                    phone2Text.setText(R.string.notset);
                }else {
                    phone2Text.setText(phone2);
                }
                //clean previous status
                ((ImageView) findViewById(R.id.phone2Sent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.phone2Deliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.phone2PB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "phone2", phone2);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(cancel);
                phone2Dialog.dismiss();
            }
        });
        phone2Dialog.show();

    }

    /**
     * Opens the first email dialog and sends the typed address with prefix ltl14. An empty field
     * sends "ltl14*#aa" and shows not set.
     */
    public void setmail1(View view) {

        final Button send = (Button) email1Dialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        final Button cancel = (Button) email1Dialog.findViewById(R.id.btnModeCancel);
        // Points the shared field at this dialog's EditText; onCreate left it on the full size
        // email dialog.
        emailEditText = (EditText) email1Dialog.findViewById(R.id.edtxtemail);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(send);

                email1 = emailEditText.getText().toString();
                command = "ltl14*" + email1 + "#aa";
                if(email1.equals("")){
                    email1Text.setText(R.string.notset);
                }else{
                    email1Text.setText(email1);
                }
                email1Dialog.dismiss();

                //clean previous status
                ((ImageView) findViewById(R.id.Email1Sent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.Email1Deliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.Email1PB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "Email1", email1);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(cancel);
                email1Dialog.dismiss();
            }
        });

        email1Dialog.show();

    }

    /**
     * Same as setmail1 for the second address, with prefix ltl15 and param "Email2". It also
     * points emailEditText at this dialog's field first.
     */
    public void setmail2(View view) {

        final Button send = (Button) email2Dialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        final Button cancel = (Button) email2Dialog.findViewById(R.id.btnModeCancel);
        emailEditText = (EditText) email2Dialog.findViewById(R.id.edtxtemail);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(send);

                email2 = emailEditText.getText().toString();
                command = "ltl15*" + email2 + "#aa";
                if(email2.equals("")){
                    email2Text.setText(R.string.notset);
                }else{
                    email2Text.setText(email2);
                }
                email2Dialog.dismiss();

                //clean previous status
                ((ImageView) findViewById(R.id.Email2Sent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.Email2Deliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.Email2PB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "Email2", email2);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(cancel);
                email2Dialog.dismiss();
            }
        });

        email2Dialog.show();

    }

    /**
     * Same as setmail1 for the full size address, with prefix ltl16 and param "FullSizeEmail". It
     * reassigns emailEditText, since another email dialog may have taken it since onCreate.
     */
    public void setmailf(View view) {

        final Button send = (Button) fullSizeEmailDialog.findViewById(R.id.btnSendMode);
        send.setText(R.string.sendsms);
        final Button cancel = (Button) fullSizeEmailDialog.findViewById(R.id.btnModeCancel);
        emailEditText = (EditText) fullSizeEmailDialog.findViewById(R.id.edtxtemail);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(send);

                fullSizeEmail = emailEditText.getText().toString();
                command = "ltl16*" + fullSizeEmail + "#aa";
                if(fullSizeEmail.equals("")){
                    fullSizeEmailText.setText(R.string.notset);
                }else {
                    fullSizeEmailText.setText(fullSizeEmail);
                }
                fullSizeEmailDialog.dismiss();

                //clean previous status
                ((ImageView) findViewById(R.id.FullSizeEmailSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.FullSizeEmailDeliv)).setVisibility(View.INVISIBLE);
                //sendcommand
                if (!receiverRegistered) {
                    registerSmsReceiver();
                }
                ((ProgressBar) findViewById(R.id.FullSizeEmailPB)).setVisibility(View.VISIBLE);

                sendCommand(phone, command, "FullSizeEmail", fullSizeEmail);

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard(cancel);
                fullSizeEmailDialog.dismiss();
            }
        });

        fullSizeEmailDialog.show();

    }

    /**
     * Shows when the last command for one setting was sent and whether it was delivered. The
     * tapped view's resource name picks the command prefix to search for in the SMS provider.
     */
    public void smsinfo(View view) {

        // The view's id name must be one of the map keys below, such as "timer" or "MMSlimit",
        // which are also the param names used for the status views.
        String id = getResources().getResourceEntryName(view.getId());

        // The inverse of the map in onCreate: status view name to command prefix.
        final ContentValues content = new ContentValues();
        content.put("mode", "ltl01*");
        content.put("fotosize", "ltl02*");
        content.put("videosize", "ltl03*");
        content.put("fotonumber", "ltl04*");
        content.put("videolength", "ltl05*");
        content.put("delayMin", "ltl06*");
        content.put("serial", "ltl07*");
        content.put("sense", "ltl08*");
        content.put("timestamp", "ltl09*");
        content.put("sidePIR", "ltl10*");
        content.put("MMStype", "ltl11*");
        content.put("phone1", "ltl12*");
        content.put("phone2", "ltl13*");
        content.put("Email1", "ltl14*");
        content.put("Email2", "ltl15*");
        content.put("FullSizeEmail", "ltl16*");
        content.put("MMSlimit", "ltl17*");
        content.put("lapse", "ltl18*");
        content.put("timer", "ltl19*");
        content.put("timer2", "ltl20*");
        content.put("SMScontrol", "ltl21*");
        content.put("sendsize", "ltl23*");
        Cursor sms;

        // Same query as in onCreate, but without the exception handler; it relies on onCreate
        // having already passed the permission check.
        sms = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=?", new
                String[]{phone}, null);


        // With no messages to this number, no dialog is shown.
        if (sms.moveToFirst()) {

            do {

                // Stops at the first message in cursor order whose body contains the prefix; if
                // none matches, nothing is shown.
                if (sms.getString(sms.getColumnIndex("body")) != null && sms.getString(sms.getColumnIndex("body")).contains(content.getAsString(id))) {
                    // The message shows the send time from the date column, read as milliseconds.
                    // A Russian locale gets a fixed hour:minute then day-month-year pattern, and
                    // other locales get the default date-time format. Delivered is yes only for
                    // status "0", matching the icon rule in onCreate.
                    AlertDialog alert = new AlertDialog.Builder(this).setTitle(getString(R.string.comstatus)).setMessage(getString(R.string.comsent) + " " + (Locale.getDefault().getLanguage().equals("ru") ? new SimpleDateFormat("HH:mm   dd-MM-yyyy") : DateFormat.getDateTimeInstance()).format(new
                            Date(Long.valueOf(sms.getString(sms.getColumnIndex("date"))))) + "\n" + getString(R.string.comrec) + " " + ((sms.getString(sms.getColumnIndex("status"))
                            .equals(("0")) ? getString(R.string.yes) : getString(R.string.no)))).setPositiveButton("Ok", new DialogInterface
                            .OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    }).show();
                    ((TextView) alert.findViewById(android.R.id.message)).setTextSize(16);
                    ((TextView) alert.findViewById(android.R.id.message)).setLineSpacing(10, 1);
                    // One dialog per tap, for the first matching message only.
                    break;
                }

            } while (sms.moveToNext());

        }

        // Closed only after the search, including when a dialog was shown.
        sms.close();

    }

    /**
     * Starts the SMSsender service with the number, the command text, a fixed "acorn4g" camera
     * type and the param/value pair. The param must be the status view prefix, because the
     * receiver builds the view ids from it.
     */
    protected void sendCommand(String phone, String commands, String param, String value) {

        Intent intent = new Intent(this, SMSsender.class);
        intent.putExtra("number", phone);
        intent.putExtra("text", commands);
        intent.putExtra("camtype","acorn4g");
        intent.putExtra("param",param);
        intent.putExtra("value",value);
        this.startService(intent);

    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered by registerSmsReceiver from the local broadcast manager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);

    }

    /**
     * Inflates the edit and delete camera menu; returning true makes it show.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.control_menu, menu);
        return true;
    }

    /**
     * Edit opens the camera form and ends this screen. Delete asks for confirmation first. Any
     * other item is left to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {

            case R.id.editcamera:

                // The editor gets "view" as the who extra, plus this camera's name and phone.
                Intent intent = new Intent(this, AddEditCamera.class).putExtra("who", "view").putExtra("name", cameraName).putExtra("pphone", phone);

                startActivity(intent);
                finish();

                result = true;
                break;

            case R.id.delcamera:
                deleteCamera();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);

        }

        return result;

    }

    /**
     * Asks for confirmation, then deletes the camera's data. OK drops its per-camera table and
     * settings row, may switch off push when no camera still has it, removes the phone from the
     * observer file and returns to the gallery.
     */
    private void deleteCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.delcamconf);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Uses the static helper on PhotogalleryView, not the activity's dbHelper field.
                SQLiteDatabase database = PhotogalleryView.dbHelper.getWritableDatabase();
                // Table name built in onCreate as "a" plus the phone without its first character.
                database.execSQL("DROP TABLE IF EXISTS " + tableName);
                // Removes this camera's settings row, keyed by pphone.
                database.delete("acorn4g", "pphone=?", new String[]{String.valueOf(phone)});

                // Each cursor returns only rows whose push column is "enabled", so getCount below
                // is the number of such rows per table.
                Cursor push1 = database.query("acorn", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor push2 = database.query("sifar", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor push2b = database.query("sifar3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor push3 = database.query("other", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor push4 = database.query("balever", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor push5 = database.query("acorn4g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor push6 = database.query("spromise", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);

                // Push stops only when all camera tables together have no row with push enabled. In
                // that case the IMAP idle is stopped, stop_job is broadcast and every smtp row is
                // set to disabled.
                if (push1.getCount() + push2.getCount() + push3.getCount() + push2b.getCount() + push4.getCount() + push5.getCount() + push6.getCount() + CameraRepository.countPushEnabled(database, "acorn3g", "sifar35g", "sifar4g", "keepguard", "phototrap") == 0) {
                    startService(new Intent(Acorn4gControl.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(Acorn4gControl.this).sendBroadcast(new Intent("stop_job"));
                    ContentValues up = new ContentValues();
                    up.put("push", "disabled");
                    database.update("smtp", up, null, null);
                }
                // Cursors are closed after the check, whether or not push was switched off.
                push1.close();
                push2.close();
                push3.close();
                push2b.close();
                push4.close();
                push5.close();
                push6.close();

                database.close();


                // Any failure while reading the observer file, for example when it does not exist,
                // is ignored, and the activity still goes back to the gallery.
                try {
                    FileInputStream in = openFileInput("observer");
                    ObjectInputStream objectInStream = new ObjectInputStream(in);
                    // The file holds one serialized HashMap of String to String, keyed by camera
                    // phone number.
                    HashMap<String, String> list = (HashMap<String, String>) objectInStream.readObject();
                    objectInStream.close();
                    in.close();
                    // An empty map is not written back; otherwise the phone is removed and the
                    // whole map is rewritten.
                    if (list.size() != 0) {
                        list.remove(phone);
                        if (list.size() == 0) {
                        }
                        try {
                            // Mode 0 is private mode and replaces the old file contents with the
                            // updated map.
                            FileOutputStream out = openFileOutput("observer", 0);
                            ObjectOutputStream objectOutStream = new ObjectOutputStream(out);
                            objectOutStream.writeObject(list);
                            objectOutStream.flush();
                            objectOutStream.close();
                            out.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ignored) {
                }


                // PhotogalleryView is started explicitly, because this screen finishes and its camera
                // no longer exists.
                startActivity(new Intent(Acorn4gControl.this, PhotogalleryView.class).setAction("delete").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                Acorn4gControl.this.finish();

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();

    }

    /**
     * Hides the soft keyboard through the window token of the given view; callers pass a dialog
     * button so the dialog's own window is used.
     */
    void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
