/*
 * Edits the settings of one remote camera that is driven by text-message commands, identified by
 * the phone number passed in the starting intent. onCreate shows whether the last "$01*" command
 * to that number was delivered, copies the camera's sifar4g row into string fields and calls
 * setupDialogs. setupDialogs wires one dialog per setting and derives each command code field from
 * those strings. setSendParams, setPhones and setEmails swap in other layouts and set flag, so
 * that back returns to the main layout and rebuilds its dialogs from the same fields. Every send
 * button goes through showConfirmDialog, which joins the code fields into a '#'-separated command,
 * saves the stored strings back to the row and passes the command to sendSms; a local broadcast
 * receiver then updates the status icons.
 */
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TableRow;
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
 * Keeps every setting twice: once as the string saved in the camera's row, such as mode "Video" or
 * cycle "on", and once as a code field in the form the command needs, such as modeCode "2" or
 * cycleCode "1". Dialog OK handlers change both copies in memory only. The row is written and the
 * command sent only from the confirm button in showConfirmDialog. The dialog fields are replaced
 * each time setupDialogs or one of the sub-screen methods runs.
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
    /**
     * Opened in onCreate only to read the row and closed right after it; every save in
     * showConfirmDialog opens its own local database from dbHelper and does not use this field.
     */
    SQLiteDatabase database;
    /**
     * Timer 1 as stored in the row: timer is "on" or some other value meaning off. The OK handler
     * writes the four hour and minute strings unpadded, for example "6" and "0", and keeps them
     * while the timer is off so the pickers can be refilled from them.
     */
    String timer;
    String timerOnHour;
    String timerOnMinute;
    String timerOffHour;
    String timerOffMinute;
    /**
     * Timer 2 mirrors the timer 1 fields and is saved under its own columns, timer2 and timer2onHH
     * through timer2offMin.
     */
    String timer2Enabled;
    String timer2OnHour;
    String timer2OnMinute;
    String timer2OffHour;
    String timer2OffMinute;
    /**
     * Read as "upontrigger" or "alltime". The camera-switch OK button lets the switch be turned
     * off only while this is "alltime", and choosing "upontrigger" on the send screen turns the
     * camera switch back on.
     */
    String smsControl;
    String phone1;
    String phone2;
    String email1;
    String email2;
    /**
     * Stored as "on" or "off"; cycleCode carries it into the control command as "1" or "0".
     */
    String cycle;
    String nightMode;
    String ftp;
    String mms;
    String smtp;
    String report;
    String reportHour;
    String reportMinute;
    String sendPhotoFlag;
    Dialog phonesDialog;
    Dialog emailsDialog;
    Dialog nightModeDialog;
    Dialog camSwitchDialog;
    TextView camSwitchValue;
    WindowManager.LayoutParams layoutParams;
    /**
     * Stored mode name. "Camera", "camera", "Cam+Video" and "Video" are recognised when loading;
     * the mode OK button writes back only the three capitalised forms.
     */
    String mode;
    /**
     * In Cam+Video mode, photoState and sendVideo hold "on" or "off" for sending photos and
     * videos. They are saved as the sendphoto and sendvideo columns and turned into sendPhotoFlag
     * and sendVideoFlag for the command.
     */
    String photoState;
    String sendVideo;
    String photoSize;
    String videoSize;
    String fotoNumber;
    String videoLength;
    /**
     * Stored "on" or "off"; camSwitchFlag carries it inverted, "0" for on and "1" for off.
     */
    String camSwitch;
    /**
     * delay is "on" or "off". The three part strings are kept unpadded, and delayCode holds their
     * padded HH:MM:SS form or "OFF".
     */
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
    /**
     * "0" means no limit; any other value comes from a 1 to 99 picker and goes into the send
     * command as it is.
     */
    String mmsLimit;
    ContentValues contentValues;
    private String email1Copy;
    private String email2Copy;
    private Dialog flashDialog;
    private String sendSize;
    private String flashPower;
    private String flashPowerCode;
    private String sendPictures;
    String sendVideoFlag;
    /**
     * Copied from sendSize when the send screen opens, and set to the same string as sendSize by
     * that screen's OK button.
     */
    String sendSizeCode;
    String smsCommand;
    String settingsText;
    private boolean settingsChanged;
    private String phone3;
    private String phone4;
    private String email3;
    private String email4;
    /**
     * Opens the app database; it is used for the first read in onCreate and again for every save
     * in showConfirmDialog.
     */
    PhotogalleryView.DatabaseHelper dbHelper;
    /**
     * The camera's number from the starting intent. It is the key of the sifar4g row (column
     * pphone), the address matched in the SMS provider and the destination of every command.
     */
    String phone;
    /**
     * Built in onCreate from phone; deleteCamera drops the table that has this name.
     */
    String sessionKey;
    String cameraName;
    /**
     * Last command built by showConfirmDialog, handed straight to sendSms.
     */
    String command;
    TextView modeValue;
    TextView delayValue;
    TextView lapseValue;
    TextView timerValue;
    TextView timer2Value;
    TextView reportValue;
    /**
     * Registered in onCreate only after the row was found, and unregistered in onDestroy.
     */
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
    /**
     * Code fields: each one holds a stored setting in the form it takes inside a command. These
     * initial values are what a command carries whenever the loading code leaves the field
     * unchanged, as it does for an unrecognised night mode or sense.
     */
    String camSwitchFlag = "1";
    String modeCode = "0";
    String photoSizeCode = "1";
    String videoSizeCode = "2";
    String valueTen = "10";
    String valueOneAlt = "1";
    String senseCode = "0";
    /**
     * Either "OFF" or a padded HH:MM:SS string; lapseCode, timerCode and timer2Code follow the
     * same "OFF" convention.
     */
    String delayCode = "OFF";
    String lapseCode = "OFF";
    String timerCode = "OFF";
    String timer2Code = "OFF";
    String reportTime = "OFF";
    String cycleCode = "0";
    /**
     * The three upload flags start as "OFF" here, but setSendParams replaces each with "1" or "0"
     * through an if/else before its send button can be pressed.
     */
    String mmsFlag = "OFF";
    String smtpFlag = "OFF";
    String ftpFlag = "OFF";
    /**
     * Night mode code: "1" for max-dist, "2" for balanced and "3" for blur; "1" stays if the
     * stored value is none of these.
     */
    String nightCode = "1";
    String markO = "O";
    /**
     * Replaced by setSendParams with "0" for upontrigger and "1" for any other stored value.
     */
    String smsControlCode = "1";

    /**
     * Reads the camera's number and name from the intent, shows the status of the last matching
     * command found in the SMS provider, then loads the camera's row and builds the settings
     * screen. Two paths finish early: a failed SMS query opens PermissionDialog and a missing row
     * opens DbErrorDialog. The receiver is registered in neither of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The main layout has to be set before any findViewById below, and setupDialogs later
        // looks up its rows in this same layout.
        setContentView(R.layout.activity_sifar4g_control);

        ((ImageView) findViewById(R.id.imageView3)).setImageResource(R.drawable.willfine4gshortcut);

        Intent intent = getIntent();

        phone = intent.getStringExtra("phone");
        // Drops the first character of the number and puts "a" in front of the rest; for example
        // "+123" gives "a123". deleteCamera uses this as a table name.
        sessionKey = "a" + phone.substring(1);

        // tname is the camera's display name. It is shown with the number in the header and passed
        // on when the camera is edited.
        cameraName = intent.getStringExtra("tname");

        ((TextView) findViewById(R.id.textView6)).setText(cameraName + "\n" + phone);

        // Any exception in the SMS query, for example a refused read permission, sends the user to
        // PermissionDialog with "readsms" and ends this activity. The return keeps the database
        // code below from running.
        try {
            ContentResolver cr;
            cr = getContentResolver();
            Cursor c;
            Uri uri = Uri.parse("content://sms/");
            // Selects every message whose address equals the camera number; the order of the rows
            // is left to the provider.
            c = cr.query(uri, new String[]{"address", "date", "body", "status"}, "address=?",
                    new String[]{phone}, null);

            // Walks the rows until the first body that starts with "$01*", the prefix of the
            // control command, and is longer than 10 characters. It shows the status frame for
            // that message and stops, so later matching rows are never looked at.
            if (c.moveToFirst()) {
                do {
                    String aCommand = c.getString(c.getColumnIndex("body"));
                    if (aCommand != null && aCommand.length() > 10 && aCommand.startsWith("$01*")) {
                        ((FrameLayout) findViewById(R.id.status)).setVisibility(View.VISIBLE);
                        // A status of "0" shows the delivered icon; any other status shows the
                        // sent icon.
                        if (c.getString(c.getColumnIndex("status")).equals("0")) {
                            ((ImageView) findViewById(R.id.statusDeliv)).setVisibility(View.VISIBLE);
                        } else {
                            ((ImageView) findViewById(R.id.statusSent)).setVisibility(View.VISIBLE);
                        }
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
        // The helper is kept in dbHelper so showConfirmDialog can open the database again for each
        // save.
        dbHelper = new PhotogalleryView.DatabaseHelper(this);
        database = dbHelper.getWritableDatabase();

        String[] selectionArg = {phone};
        // Looks up the row whose pphone equals the camera number; if several rows match, only the
        // first is read.
        Cursor cursor = database.query("sifar4g", null, "pphone=?", selectionArg, null, null, null);

        if (cursor.moveToFirst()) {
            // Each column is copied into its field as a string. Later steps call equals and
            // Integer.valueOf on many of these fields, so the row has to have them filled, and the
            // numeric columns have to parse as integers.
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

            // The read is finished, so the cursor and database are closed before any dialog work;
            // later saves open the database again.
            cursor.close();
            database.close();

            // Runs only after the fields above are filled, because it derives every code field and
            // preselects the dialogs from them.
            setupDialogs();

            // Updates the status icons from the sending service's broadcasts.
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // sms_sent and sms_notsent both hide the progress bar. sms_delivered only
                    // replaces the sent icon with the delivered one and leaves the progress bar as
                    // it is.
                    switch (intent.getAction()) {
                        case "sms_sent":
                            ((ProgressBar) findViewById(R.id.statusPB)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.statusSent)).setVisibility(View.VISIBLE);
                            break;
                        case "sms_notsent":
                            ((ProgressBar) findViewById(R.id.statusPB)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.statusNotSent2)).setVisibility(View.VISIBLE);
                            break;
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
            // Registered through LocalBroadcastManager, so the receiver hears only broadcasts sent
            // with that manager inside this app process.
            LocalBroadcastManager.getInstance(Sifar4Gcontrol.this)
                    .registerReceiver(receiver, filter);
        } else {
            cursor.close();
            database.close();
            // No stored row for this number: the database error screen opens and this activity
            // finishes. The cursor and database are closed first in this branch as well.
            Intent i = new Intent(Sifar4Gcontrol.this, DbErrorDialog.class);
            startActivity(i);
            finish();
        }
    }

    /**
     * Takes the tapped view and runs the same SMS query as onCreate. For the first "$01*" message
     * longer than 10 characters it shows when the message was sent and whether it was received.
     * With no such message nothing is shown.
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
                    // With a Russian default locale the time uses the fixed pattern HH:mm
                    // dd-MM-yyyy; every other locale gets the platform's default date and time
                    // format. After show() the message view exists, so it is then looked up to
                    // enlarge its text and add line spacing.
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
                    break;
                }
            } while (c.moveToNext());
        }
        c.close();
    }

    /**
     * Resets the status area to its in-progress state, with only the progress bar visible, and
     * then starts SMSsender with the number and the text. The receiver registered in onCreate
     * reacts to the sms_sent, sms_notsent and sms_delivered broadcasts that follow.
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
        startService(intent);
    }

    // Builds the HH:MM-HH:MM timer field from the stored strings, or "OFF" when the timer is off.
    private String buildTimerCode(String state, String onH, String onM, String offH, String offM) {
        // Any state other than exactly "on", null included, gives "OFF" and the time strings are
        // not read.
        if (!"on".equals(state)) return "OFF";
        // Only a one-character part gets a leading zero; for example "7", "5", "19" and "0" give
        // "07:05-19:00".
        return (onH.length() == 1 ? "0" + onH : onH) + ":" + (onM.length() == 1 ? "0" + onM : onM) + "-"
                + (offH.length() == 1 ? "0" + offH : offH) + ":" + (offM.length() == 1 ? "0" + offM : offM);
    }

	/**
	 * Kept as fields because click handlers created below update them after setupDialogs has
	 * returned.
	 */
	TextView videoLengthValueLabel, cycleValueLabel, lapseValueLabel, nightModeValueLabel, timerValueLabel, modeValueLabel;
	Dialog photoNumberDialog, reportDialog, cycleDialog;
	NumberPicker videoLengthPicker, multiShotPicker;
 	RadioGroup pirGroup;
 	Switch switchFour;

	/**
	 * Builds the main screen's dialogs and click handlers and derives each code field from the
	 * stored strings. It finds its rows in the current content view, so it runs only after the
	 * main layout is set: from onCreate and again from onBackPressed. Each run creates new dialogs
	 * and replaces the old handlers. Most settings follow one pattern: a tap resets the dialog
	 * from the stored string, OK writes the string, its code and its label, and Cancel only
	 * dismisses.
	 */
	public void setupDialogs() {
				
		// One LayoutParams object is shared by every dialog. Each dialog first copies its own
		// window attributes into it and then sets wrap-content width and height before applying
		// it.
		layoutParams = new WindowManager.LayoutParams();		
		
				
		modeDialog = new Dialog(this, R.style.DialogWithTitle);
		modeDialog.setContentView(R.layout.sif4g_setmode);
		layoutParams.copyFrom(modeDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		modeDialog.getWindow().setAttributes(layoutParams);
		modeDialog.setTitle(R.string.mode);
		
		final TextView modeText = (TextView) findViewById(R.id.tv4mode);
		modeValueLabel = (TextView) findViewById(R.id.tv4modevalue);
		
		final CheckBox photoCheck = (CheckBox) modeDialog.findViewById(R.id.chPhoto);
		final CheckBox videoCheck = (CheckBox) modeDialog.findViewById(R.id.chVideo);
		final RadioGroup modeGroup = (RadioGroup) modeDialog.findViewById(R.id.sif_radiogroup);
		
		// Keeps the two checkboxes in step with the chosen radio. Photo only and video only fix
		// both boxes and disable them, while Cam+Video enables them and adds listeners that stop
		// both boxes from ending up unchecked.
		modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rGp, int id) {	

			
		    	switch (id) {
		    	    case R.id.rbmodecamera:
		    	    	// The keep-one-checked listeners are removed first because they also react
		    	    	// to setChecked. If they stayed, moving to video would clear photo while
		    	    	// video was still unchecked, and the photo listener would check photo
		    	    	// again.
		    	    	photoCheck.setOnCheckedChangeListener(null);
		    	    	videoCheck.setOnCheckedChangeListener(null);
		    	    	
		    	    	photoCheck.setChecked(true);
		    	    	photoCheck.setEnabled(false);
		    	    	videoCheck.setChecked(false);
		    	    	videoCheck.setEnabled(false);
		    	    	break;

		    	    case R.id.rbtnvideo:
		    	    	photoCheck.setOnCheckedChangeListener(null);
		    	    	videoCheck.setOnCheckedChangeListener(null);
		    	    	
		    	    	photoCheck.setChecked(false);
		    	    	photoCheck.setEnabled(false);
		    	    	videoCheck.setChecked(true);
		    	    	videoCheck.setEnabled(false);
		    	    	break;

		    	    case R.id.rbtncamvideo:		    	    	
		    	    	photoCheck.setEnabled(true);
		    	    	videoCheck.setEnabled(true);	
		    	    	// Here the boxes are preset from photoState only: "on" gives photo checked
		    	    	// and video unchecked, and any other value gives the reverse. sendVideo is
		    	    	// not read at this point.
		    	    	if (photoState.equals("on")){
		    	    		photoCheck.setChecked(true);
		    				videoCheck.setChecked(false);
		    	    		} 
		    			else {
		    				photoCheck.setChecked(false);
		    			    videoCheck.setChecked(true);
		    	    		}		    	    				    			
		    			
		    			// If photo is unchecked while video is also unchecked, photo is checked
		    			// again, so at least one of the two boxes stays on; the video listener
		    			// below does the same for video.
		    			photoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton cb, boolean flag) {
								if (flag==false && videoCheck.isChecked()==false) {										
									photoCheck.setChecked(true);									
					        	}								
							}
		    			});
		    			videoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton cb, boolean flag) {
								if (flag==false && photoCheck.isChecked()==false) {
									videoCheck.setChecked(true);									
				        		}								
							}
		    			});
		    			break;	    	    
		    	}
			}
			
		});
		// The radio children are ordered Camera, Cam+Video, Video, and their modeCode values are
		// "1", "3", "2". Both "Camera" and "camera" mean photo mode. Any other mode leaves
		// modeCode at "0" and leaves sendPhotoFlag and sendVideoFlag as they were.
		if (mode.equals("Camera") || mode.equals("camera")){
    		modeGroup.check(modeGroup.getChildAt(0).getId());
    		modeValueLabel.setText(R.string.photomode);
    		modeCode = "1";
    		sendPhotoFlag = "1";
    		sendVideoFlag =  "0";    		     		        		    	
    	}
		
		else if (mode.equals("Cam+Video")){
    		modeGroup.check(modeGroup.getChildAt(1).getId());
    		modeValueLabel.setText(R.string.photovideo);
    		modeCode = "3";
    		// In Cam+Video, sendPhotoFlag mirrors photoState and sendVideoFlag mirrors sendVideo;
    		// "on" gives "1" in both cases.
    		if (photoState.equals("on")) sendPhotoFlag = "1";
    		else sendPhotoFlag = "0";
    		if(sendVideo.equals("on"))  sendVideoFlag = "1";
    		else sendVideoFlag = "0";    		
    	}
		else if (mode.equals("Video")) {
    		modeGroup.check(modeGroup.getChildAt(2).getId());
    		modeValueLabel.setText(R.string.videomode);
    		modeCode = "2";
    		sendPhotoFlag = "0";
    		sendVideoFlag = "1";      		    	
    	}
		
		// Tapping the mode name resets the dialog to the stored mode before showing it, so an edit
		// that was cancelled does not show up again. modeGroup.check can fire the group listener
		// above, which sets the boxes its own way; the lines after each check then set the final
		// state.
		modeText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// A mode other than the four listed leaves the dialog as it was last left, and it
				// is still shown.
				switch(mode) {      
			    case "Camera":
			    	modeGroup.check(modeGroup.getChildAt(0).getId());
		    		modeCode = "1";
		    		photoCheck.setChecked(true);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(false);
	    	    	videoCheck.setEnabled(false);
			        break;
			    case "Video":
			    	modeGroup.check(modeGroup.getChildAt(2).getId());
			    	modeCode = "2";
			    	photoCheck.setChecked(false);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(true);
	    	    	videoCheck.setEnabled(false);
			        break;	
			    case "camera":
			    	modeGroup.check(modeGroup.getChildAt(0).getId());
		    		modeCode = "1";
		    		photoCheck.setChecked(true);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(false);
	    	    	videoCheck.setEnabled(false);
			        break;    	    
			    case "Cam+Video":
			    	modeGroup.check(modeGroup.getChildAt(1).getId());
		    		modeCode = "3";    		
			        photoCheck.setEnabled(true);
	    	    	videoCheck.setEnabled(true);	    	    	
	    			// The boxes are preselected from the stored photoState and sendVideo.
	    			// sendPhotoFlag follows photoState and sendVideoFlag ends up following
	    			// sendVideo.
	    			if (photoState.equals("on")){
	    				sendPhotoFlag = "1";
	    				photoCheck.setChecked(true);
	    				if(sendVideo.equals("on")) {
	    					sendVideoFlag = "1";
	    					videoCheck.setChecked(true);
	    				} else {
	    					sendVideoFlag = "0";
	    					videoCheck.setChecked(false);
	    				}
	    	    		} 
	    			else {
	    				sendPhotoFlag = "0";
	    				sendVideoFlag =  "1";
	    				photoCheck.setChecked(false);
	    				if(sendVideo.equals("on")) {
	    					sendVideoFlag = "1";
	    					videoCheck.setChecked(true);
	    				} else {
	    					sendVideoFlag = "0";
	    					videoCheck.setChecked(false);
	    				}
	    		     }
	    			photoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton cb, boolean flag) {
							if (flag==false && videoCheck.isChecked()==false) {										
								photoCheck.setChecked(true);									
				        	}								
						}
	    			});
	    			videoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton cb, boolean flag) {
							if (flag==false && photoCheck.isChecked()==false) {
								videoCheck.setChecked(true);									
			        		}								
						}
	    			}); 		        	    	    
			        break;
			    default: break;
			    }
				modeDialog.show();
			}		
		});
		
		// Does the same reset as the mode name's handler, so tapping either the name or the value
		// opens the dialog in the same state.
		modeValueLabel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				switch(mode) {      
			    case "Camera":
			    	modeGroup.check(modeGroup.getChildAt(0).getId());
		    		modeCode = "1";
		    		photoCheck.setChecked(true);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(false);
	    	    	videoCheck.setEnabled(false);
			        break;
			    case "Video":
			    	modeGroup.check(modeGroup.getChildAt(2).getId());
			    	modeCode = "2";
			    	photoCheck.setChecked(false);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(true);
	    	    	videoCheck.setEnabled(false);
			        break;	
			    case "camera":
			    	modeGroup.check(modeGroup.getChildAt(0).getId());
		    		modeCode = "1";
		    		photoCheck.setChecked(true);
	    	    	photoCheck.setEnabled(false);
	    	    	videoCheck.setChecked(false);
	    	    	videoCheck.setEnabled(false);
			        break;    	    
			    case "Cam+Video":
			    	modeGroup.check(modeGroup.getChildAt(1).getId());
		    		modeCode = "3";    		
			        photoCheck.setEnabled(true);
	    	    	videoCheck.setEnabled(true);	    	    	
	    			if (photoState.equals("on")){
	    				sendPhotoFlag = "1";
	    				sendVideoFlag =  "0";
	    				photoCheck.setChecked(true);
	    				if(sendVideo.equals("on")) {
	    					sendVideoFlag = "1";
	    					videoCheck.setChecked(true);
	    				} else {
	    					sendVideoFlag = "0";
	    					videoCheck.setChecked(false);
	    				}	    	    		
	    		     }
	    			else {
	    				sendPhotoFlag = "0";
	    				sendVideoFlag =  "1";
	    				photoCheck.setChecked(false);
	    				if(sendVideo.equals("on")) {
	    					sendVideoFlag = "1";
	    					videoCheck.setChecked(true);
	    				} else {
	    					sendVideoFlag = "0";
	    					videoCheck.setChecked(false);
	    				}
	    		    }
	    			photoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton cb, boolean flag) {
							if (flag==false && videoCheck.isChecked()==false) {										
								photoCheck.setChecked(true);									
				        	}								
						}
	    			});
	    			videoCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton cb, boolean flag) {
							if (flag==false && photoCheck.isChecked()==false) {
								videoCheck.setChecked(true);									
			        		}								
						}
	    			});
			        break;
			    default: break;
			    }
				modeDialog.show();
			}
			
		});
		
		// The OK text is set in code and replaces whatever text the layout gives this button.
		Button btnSend = (Button) modeDialog.findViewById(R.id.btnSendMode);
		Button btnCancel = (Button) modeDialog.findViewById(R.id.btnModeCancel);		
		btnSend.setText("OK");
		btnSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The checked radio is turned into its position, and the position, not the id,
				// picks the mode. With no radio checked the lookup gives null, indexOfChild
				// returns -1, the default branch keeps every field, and the dialog still closes.
				// OK changes fields in memory only; the command goes out from the main send
				// button.
				RadioButton rb = (RadioButton) modeGroup.findViewById(modeGroup.getCheckedRadioButtonId());
				switch (modeGroup.indexOfChild(rb)) {
				    case 0: mode = "Camera";
				    		modeValueLabel.setText(R.string.photomode);		
				    		modeCode = "1";
				    		sendPhotoFlag = "1";
				    		sendVideoFlag =  "0";
				         	break;
				    case 1: mode = "Cam+Video";
				    		modeValueLabel.setText(R.string.photovideo);		
				    		modeCode = "3";
				    		// photoState and sendVideo are saved from the boxes. sendPhotoFlag is
				    		// "1" exactly when photo is checked, and sendVideoFlag is "1" exactly
				    		// when video is checked.
				    		if (photoCheck.isChecked()) {
				    			sendPhotoFlag = "1";
				    			photoState = "on";
				    			if (videoCheck.isChecked()) {
				    				sendVideoFlag = "1";
				    				sendVideo = "on";
				    			} else {
				    				sendVideoFlag = "0";
				    				sendVideo = "off";
				    			}
				    		} else	 {
				    			sendPhotoFlag = "0";
				    			photoState = "off";
				    			if (videoCheck.isChecked()) {
				    				sendVideoFlag = "1";
				    				sendVideo = "on";
				    			} else {
				    				sendVideoFlag = "0";
				    				sendVideo = "off";
				    			}
				    		}			    		
				         	break;	
				    case 2: mode = "Video";
	    					modeValueLabel.setText(R.string.videomode);		
	    					modeCode = "2";
	    					sendPhotoFlag = "0";
	    					sendVideoFlag =  "1";
				    		break;
				    default: break;
					}			
				modeDialog.dismiss();			
			}
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				modeDialog.dismiss();				
			}
		}); 		
		
		// The photo size dialog keeps the stored name in photoSize, for example "8MP", and the
		// command code in photoSizeCode.
		photoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
		photoSizeDialog.setContentView(R.layout.sif_photosize);
		layoutParams.copyFrom(photoSizeDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		photoSizeDialog.getWindow().setAttributes(layoutParams);
		photoSizeDialog.setTitle(R.string.fotosize);
		
		final TextView photoSizeLabel = (TextView) findViewById(R.id.tv4fotosize);
		final TextView photoSizeValueLabel = (TextView) findViewById(R.id.tv4fotosizevalue);
		
		final RadioGroup fs = (RadioGroup) photoSizeDialog.findViewById(R.id.radiogroup);
		photoSizeValueLabel.setText(photoSize);
		// "8MP" gives "2", "5MP" gives "3", and any other value, "12MP" included, gives "1"; the
		// label shows the stored name as it is.
		photoSizeCode = photoSize.equals("8MP") ? "2" : photoSize.equals("5MP") ? "3" : "1";

		photoSizeLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Presets the radio and the code from the stored size. An unknown size leaves both
				// as they were, and the dialog is still shown.
				switch (photoSize) {
			    case "12MP":
			    	fs.check(fs.getChildAt(0).getId());
					photoSizeCode = "1";
					break;
				case "8MP":
					fs.check(fs.getChildAt(1).getId());
					photoSizeCode = "2";
					break;
				case "5MP":
					fs.check(fs.getChildAt(2).getId());
					photoSizeCode = "3";
					break;
				 default: break;
				}					
				photoSizeDialog.show();
			}
		});
		photoSizeValueLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (photoSize) {
			    case "12MP":
			    	fs.check(fs.getChildAt(0).getId());
					photoSizeCode = "1";
					break;
				case "8MP":
					fs.check(fs.getChildAt(1).getId());
					photoSizeCode = "2";
					break;
				case "5MP":
					fs.check(fs.getChildAt(2).getId());
					photoSizeCode = "3";
					break;
				 default: break;
				}					
				photoSizeDialog.show();
			}
		});
		
		Button btnSend2 = (Button) photoSizeDialog.findViewById(R.id.btnSendMode);
		Button btnCancel2 = (Button) photoSizeDialog.findViewById(R.id.btnModeCancel);
		btnSend2.setText("OK");
		btnSend2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// Positions 0, 1 and 2 stand for 12MP, 8MP and 5MP with codes "1", "2" and "3".
				// With no selection photoSize stays as it was, and the label is refreshed from it
				// either way.
				RadioButton rb2 = (RadioButton) fs.findViewById(fs.getCheckedRadioButtonId());
				switch (fs.indexOfChild(rb2)) {
				    case 0: photoSize = "12MP";
				    		photoSizeCode = "1";
				         	break;
				    case 1: photoSize = "8MP";
				    		photoSizeCode = "2";				    		
				         	break;							
				    case 2: photoSize = "5MP";
				    		photoSizeCode = "3";				    		
				         	break;
				    default: break;
				}
				photoSizeValueLabel.setText(photoSize);
				photoSizeDialog.dismiss();			
			}
		});
		
		btnCancel2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photoSizeDialog.dismiss();				
			}
		}); 
		
		videoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
		videoSizeDialog.setContentView(R.layout.setvideosize_sifar);
	    layoutParams.copyFrom(videoSizeDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		videoSizeDialog.getWindow().setAttributes(layoutParams);
	    videoSizeDialog.setTitle(R.string.videosize);
	    
	    final TextView videoSizeLabel = (TextView) findViewById(R.id.tv4videosize);
		final TextView videoSizeValueLabel = (TextView) findViewById(R.id.tv4videosizevalue);		
		
	    final RadioGroup fs2 = (RadioGroup) videoSizeDialog.findViewById(R.id.radiogroup);
	    videoSizeValueLabel.setText(videoSize);
	    // "HD1080p" gives "1", "VGA" gives "3", and any other value, "HD720p" included, gives "2".
	    videoSizeCode = videoSize.equals("HD1080p") ? "1" : videoSize.equals("VGA") ? "3" : "2";
		
		 videoSizeLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Same reset as for photo size, with children 0, 1 and 2 standing for HD1080p,
					// HD720p and VGA.
					switch (videoSize) {
				    case "HD1080p":
				    	fs2.check(fs2.getChildAt(0).getId());
						videoSizeCode = "1";
						break;
					case "HD720p":
						fs2.check(fs2.getChildAt(1).getId());
						videoSizeCode = "2";
						break;
					case "VGA":
						fs2.check(fs2.getChildAt(2).getId());
						videoSizeCode = "3";
						break;
					 default: break;
					}					
					videoSizeDialog.show();
				}
			});
			videoSizeValueLabel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					switch (videoSize) {
					 case "HD1080p":
					    	fs2.check(fs2.getChildAt(0).getId());
							videoSizeCode = "1";
							break;
						case "HD720p":
							fs2.check(fs2.getChildAt(1).getId());
							videoSizeCode = "2";
							break;
						case "VGA":
							fs2.check(fs2.getChildAt(2).getId());
							videoSizeCode = "3";
							break;
						 default: break;
					}					
					videoSizeDialog.show();
				}
			});
			
			Button btnSend22 = (Button) videoSizeDialog.findViewById(R.id.btnSendMode);
			Button btnCancel22 = (Button) videoSizeDialog.findViewById(R.id.btnModeCancel);
			btnSend22.setText("OK");
			btnSend22.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					RadioButton rb22 = (RadioButton) fs2.findViewById(fs2.getCheckedRadioButtonId());
					// Writes the name and the code together. With no checked radio videoSize stays
					// unchanged, and the label is refreshed from it either way.
					switch (fs2.indexOfChild(rb22)) {
					    case 0: videoSize = "HD1080p";
					    		videoSizeCode = "1";
					         	break;
					    case 1: videoSize = "HD720p";
					    		videoSizeCode = "2";
					         	break;							
					    case 2: videoSize = "VGA";
					    		videoSizeCode = "3";
					         	break;
					    default: break;
					    }
					videoSizeValueLabel.setText(videoSize);
					videoSizeDialog.dismiss();			
				}
			});
			
			btnCancel22.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					videoSizeDialog.dismiss();				
				}
			});
			
			// Photo count dialog: a 1 to 5 picker for fotoNumber plus five checkboxes that edit
			// the sendPictures bit mask.
			photoNumberDialog = new Dialog(this, R.style.DialogWithTitle);
			photoNumberDialog.setContentView(R.layout.sif4g_setphotonumber);
			
			 multiShotPicker = (NumberPicker) photoNumberDialog.findViewById(R.id.numberPicker2);			
				multiShotPicker.setMaxValue(5);
				multiShotPicker.setMinValue(1); 
				// Integer.valueOf needs fotoNumber to hold a plain integer string; otherwise it
				// throws NumberFormatException and setup stops here.
				multiShotPicker.setValue(Integer.valueOf(fotoNumber));
				multiShotPicker.setWrapSelectorWheel(false);
			
			final CheckBox box16 = (CheckBox) photoNumberDialog.findViewById(R.id.checkBox33);
			final CheckBox box8 = (CheckBox) photoNumberDialog.findViewById(R.id.checkBox32);
			final CheckBox box4 = (CheckBox) photoNumberDialog.findViewById(R.id.checkBox31);
			final CheckBox box2 = (CheckBox) photoNumberDialog.findViewById(R.id.checkBox30);
			final CheckBox box1 = (CheckBox) photoNumberDialog.findViewById(R.id.checkBox29);
			
			// Each checkbox stands for one bit of the send-pictures mask
			int sp = Integer.valueOf(sendPictures);
			// For example sendPictures "5" is binary 101, so box1 and box4 are checked and the
			// other three are cleared.
			if ((sp & 0x01) > 0) box1.setChecked(true);
			else box1.setChecked(false);
			if ((sp & 0x02) > 0) box2.setChecked(true);
			else box2.setChecked(false);
			if ((sp & 0x04) > 0) box4.setChecked(true);
			else box4.setChecked(false);
			if ((sp & 0x08) > 0) box8.setChecked(true);
			else box8.setChecked(false);
			if ((sp & 0x10) > 0) box16.setChecked(true);
			else box16.setChecked(false);
						
			// The count then decides which boxes can be used. Count n enables the first n of box1,
			// box2, box4, box8 and box16 and clears and disables the rest; count 1 also locks box1
			// as checked. For example count "3" with mask "21" clears box16, keeps box4 and box1
			// checked and leaves box2 clear. A count outside 1 to 5 matches no case and leaves the
			// boxes as the mask set them.
			int pc = Integer.valueOf(fotoNumber);
			switch (pc) {
			case 1: box16.setChecked(false);
				    box16.setEnabled(false);
				    box8.setChecked(false);
				    box8.setEnabled(false);
				    box4.setChecked(false);
				    box4.setEnabled(false);
				    box2.setChecked(false);
				    box2.setEnabled(false);
				    box1.setChecked(true);
				    box1.setEnabled(false);
				    break;
			case 2: box16.setChecked(false);
				    box16.setEnabled(false);
				    box8.setChecked(false);
				    box8.setEnabled(false);
				    box4.setChecked(false);
				    box4.setEnabled(false);
				    box2.setEnabled(true);
				    box1.setEnabled(true);
				    break;
			case 3: box16.setChecked(false);
				    box16.setEnabled(false);
				    box8.setChecked(false);
				    box8.setEnabled(false);
				    box4.setEnabled(true);
				    box2.setEnabled(true);
				    box1.setEnabled(true);
				    break;
			case 4: box16.setChecked(false);
			        box16.setEnabled(false);
				    box8.setEnabled(true);
				    box4.setEnabled(true);
				    box2.setEnabled(true);
				    box1.setEnabled(true);
				    break;
			case 5: box16.setEnabled(true);
				    box8.setEnabled(true);
				    box4.setEnabled(true);
				    box2.setEnabled(true);
				    box1.setEnabled(true);
				    break;
			}
			multiShotPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
		        @Override
		        public void onValueChange(NumberPicker picker, int oldVal, int newVal){
		    		// A new count resets every box, not just the ones that change. box1 is
		    		// checked, the first newVal boxes are enabled and all the others are cleared,
		    		// so any earlier choice of boxes is dropped. For example moving to 3 leaves
		    		// box1 checked and box2 and box4 enabled but clear.
		    		switch (newVal) {
		    		case 1: box16.setChecked(false);
		    			    box16.setEnabled(false);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(false);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(false);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(false);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(false);
		    			    break;
		    		case 2: box16.setChecked(false);
		    			    box16.setEnabled(false);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(false);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(false);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(true);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(true);
		    			    break;
		    		case 3: box16.setChecked(false);
		    			    box16.setEnabled(false);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(false);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(true);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(true);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(true);
		    			    break;
		    		case 4: box16.setChecked(false);
		    		        box16.setEnabled(false);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(true);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(true);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(true);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(true);
		    			    break;
		    		case 5: box16.setChecked(false);
		    		        box16.setEnabled(true);
		    			    box8.setChecked(false);
		    			    box8.setEnabled(true);
		    			    box4.setChecked(false);
		    			    box4.setEnabled(true);
		    			    box2.setChecked(false);
		    			    box2.setEnabled(true);
		    			    box1.setChecked(true);
		    			    box1.setEnabled(true);
		    			    break;
		    		}		    		
		        }
		    });
			
		
		layoutParams.copyFrom(photoNumberDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		photoNumberDialog.getWindow().setAttributes(layoutParams);
		photoNumberDialog.setTitle(R.string.photonumber);
		
		final TextView multiShotLabel = (TextView) findViewById(R.id.tv4multishot);
		final TextView multiShotValue = (TextView) findViewById(R.id.tv4multishotvalue);		
		multiShotValue.setText(fotoNumber);
		
		// Opening does not reset the picker or the boxes, so they show whatever they held when the
		// dialog last closed, including after Cancel.
		multiShotLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoNumberDialog.show();				
			}
		});
		multiShotValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				photoNumberDialog.show();			
			}
		});
		
		Button btnSend3 = (Button) photoNumberDialog.findViewById(R.id.btnSendMode);
		Button btnCancel3 = (Button) photoNumberDialog.findViewById(R.id.btnModeCancel);		
		btnSend3.setText("OK");
		btnSend3.setOnClickListener(new View.OnClickListener() {
						
			public void onClick(View v) {
				// OK stores the picker value as the new count and rebuilds sendPictures from the
				// boxes.
				fotoNumber = String.valueOf(multiShotPicker.getValue());
				multiShotValue.setText(fotoNumber);	
				
				// The mask starts at zero. Each checked box ORs in its bit, and each else branch
				// clears a bit that is already zero, so the result is the sum of the checked bits.
				// For example box1 and box4 give 1 | 4 = 5, stored as "5".
				int spp = 0;
				if (box1.isChecked()) spp = spp | 0x0001;
				else if (!box1.isChecked()) spp = spp & 0xFFFE;
				if (box2.isChecked()) spp = spp | 0x0002;
				else if (!box2.isChecked()) spp = spp & 0xFFFD;
				if (box4.isChecked()) spp = spp | 0x0004;
				else if (!box4.isChecked()) spp = spp & 0xFFFB;
				if (box8.isChecked()) spp = spp | 0x0008;
				else if (!box8.isChecked()) spp = spp & 0xFFF7;
				if (box16.isChecked()) spp = spp | 0x0010;
				else if (!box16.isChecked()) spp = spp & 0xFFEF;
				sendPictures = String.valueOf(spp);
								
				photoNumberDialog.dismiss();			
			}
		});
		
		btnCancel3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				photoNumberDialog.dismiss();				
			}
		}); 
		
		// Sense dialog: sense holds "high", "mid" or "low", and senseCode carries it as "0", "1"
		// or "2".
		senseDialog = new Dialog(this, R.style.DialogWithTitle);
		senseDialog.setContentView(R.layout.sif_setsense);
		layoutParams.copyFrom(senseDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		senseDialog.getWindow().setAttributes(layoutParams);
		senseDialog.setTitle(R.string.pirsens);
		
		final TextView senseLabel = (TextView) findViewById(R.id.tv4pir);
		final TextView senseValueLabel = (TextView) findViewById(R.id.tv4pirvalue);		
		
		pirGroup = (RadioGroup) senseDialog.findViewById(R.id.rgroup_sense);	
		
		// Sense maps high, mid and low to children 0, 1 and 2 and to codes "0", "1" and "2". An
		// unknown value leaves the label as the layout set it and senseCode at its field
		// default of "0".
		switch (sense) {
		case "high": senseValueLabel.setText(R.string.high);
					 senseCode = "0";
					break;
		case "mid":  senseValueLabel.setText(R.string.middle);
					 senseCode = "1";
					break;
		case "low":  senseValueLabel.setText(R.string.low);
		             senseCode = "2";
					break;
		
		}
		
		senseLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch(sense) {
				// Presets the radio from sense and refreshes senseCode; an unknown sense leaves
				// both as they were.
				case "high": pirGroup.check(pirGroup.getChildAt(0).getId());
							 senseCode = "0";
							break;
				case "mid":  pirGroup.check(pirGroup.getChildAt(1).getId());
							 senseCode = "1";
							break;
				case "low":  pirGroup.check(pirGroup.getChildAt(2).getId());
		                     senseCode = "2";
							break;
				
				}
				senseDialog.show();				
			}
		});
		
		senseValueLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch(sense) {
				case "high": pirGroup.check(pirGroup.getChildAt(0).getId());
				             senseCode = "0";
							break;
				case "mid":  pirGroup.check(pirGroup.getChildAt(1).getId());
				             senseCode = "1";
							break;
				case "low":  pirGroup.check(pirGroup.getChildAt(2).getId());
				             senseCode = "2";
							break;
				
				}
				senseDialog.show();				
			}
		});
		
		Button btnSend4 = (Button) senseDialog.findViewById(R.id.btnSendMode);
		Button btnCancel4 = (Button) senseDialog.findViewById(R.id.btnModeCancel);		
		btnSend4.setText("OK");
		btnSend4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				RadioButton rb4 = (RadioButton) pirGroup.findViewById(pirGroup.getCheckedRadioButtonId());
				// Position 0, 1 or 2 sets sense to high, mid or low with codes "0", "1" and "2".
				// With nothing checked, indexOfChild gives -1 and nothing changes.
				switch (pirGroup.indexOfChild(rb4)) {
				    case 0: sense = "high";
				    	    senseValueLabel.setText(R.string.high);
				    		senseCode = "0";
				         	break;
				    case 1: sense = "mid";
					        senseValueLabel.setText(R.string.middle);
					        senseCode = "1";
					     	break;
				    case 2: sense = "low";
		    			    senseValueLabel.setText(R.string.low);
		    			    senseCode = "2";
		    				break;
				    default: break;
				    }
				 senseDialog.dismiss();			
			}
		});
		
		btnCancel4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				senseDialog.dismiss();				
			}
		});
		
		videoLengthValueLabel = (TextView) findViewById(R.id.tv4videolengthvalue);			
		// The label shows the stored length as it is; the picker below also needs it to parse as
		// an integer.
		videoLengthValueLabel.setText(videoLength);		
		
		videoLengthDialog = new Dialog(this, R.style.DialogWithTitle);
		videoLengthDialog.setContentView(R.layout.setvideolength);
		layoutParams.copyFrom(videoLengthDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		videoLengthDialog.getWindow().setAttributes(layoutParams);
		videoLengthDialog.setTitle(R.string.videolength);
		
		videoLengthValueLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Opening does not reset the picker, so it keeps the value it had when the dialog
				// last closed.
				videoLengthDialog.show();	
			}
		});
		
		TextView videoLengthLabel = (TextView) findViewById(R.id.tv4videolength);
		videoLengthLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				videoLengthDialog.show();	
			}
		});
		
		 videoLengthPicker = (NumberPicker) videoLengthDialog.findViewById(R.id.numberPicker2);
			// Lengths run from 5 to 60, and the wheel does not wrap past either end.
			videoLengthPicker.setMaxValue(60);
			videoLengthPicker.setMinValue(5); 
			videoLengthPicker.setValue(Integer.valueOf(videoLength));
			videoLengthPicker.setWrapSelectorWheel(false);
		
		Button btnSend20 = (Button) videoLengthDialog.findViewById(R.id.btnSendMode);
		Button btnCancel20 = (Button) videoLengthDialog.findViewById(R.id.btnModeCancel);
		btnSend20.setText("OK");
		btnSend20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only OK copies the picker into videoLength. The value goes into the command
				// unpadded, for example "10".
				videoLength = String.valueOf(videoLengthPicker.getValue());
				videoLengthValueLabel.setText(videoLength);
				videoLengthDialog.dismiss();			
			}
		});
		
		btnCancel20.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				videoLengthDialog.dismiss();				
			}
		});
		
		delayValue = (TextView) findViewById(R.id.tv4delayvalue);
				
		// Any value other than "off" counts as on here. delayCode is HH:MM:SS with each part
		// padded to two digits; for example, 1 h 5 min 30 s gives "01:05:30". The label shows the
		// parts unpadded.
		if (!delay.equals("off")) {
			// The eight branches cover every mix of one- and two-digit parts. A part longer than
			// two digits matches none of them and leaves delayCode unchanged.
			if(delayHours.length() == 1 && delayMinutes.length() == 1 && delaySeconds.length() == 1){
				delayCode = "0" + delayHours + ":0" + delayMinutes + ":0" + delaySeconds ;
			}
			if(delayHours.length() == 1 && delayMinutes.length() == 2 && delaySeconds.length() == 1){
				delayCode = "0" + delayHours + ":" + delayMinutes + ":0" + delaySeconds ;
			}
			if(delayHours.length() == 1 && delayMinutes.length() == 2 && delaySeconds.length() == 2){
				delayCode = "0" + delayHours + ":" + delayMinutes + ":" + delaySeconds ;
			}
			if(delayHours.length() == 1 && delayMinutes.length() == 1 && delaySeconds.length() == 2){
				delayCode = "0" + delayHours + ":0" + delayMinutes + ":" + delaySeconds ;
			}
			if(delayHours.length() == 2 && delayMinutes.length() == 1 && delaySeconds.length() == 1){
				delayCode = delayHours + ":0" + delayMinutes + ":0" + delaySeconds ;
			}
			if(delayHours.length() == 2 && delayMinutes.length() == 2 && delaySeconds.length() == 1){
				delayCode = delayHours + ":" + delayMinutes + ":0" + delaySeconds ;
			}
			if(delayHours.length() == 2 && delayMinutes.length() == 1 && delaySeconds.length() == 2){
				delayCode = delayHours + ":0" + delayMinutes + ":" + delaySeconds ;
			}
			if(delayHours.length() == 2 && delayMinutes.length() == 2 && delaySeconds.length() == 2){
				delayCode = delayHours + ":" + delayMinutes + ":" + delaySeconds ;
			}
			delayValue.setText(delayHours + "h: " + delayMinutes + "m:" + delaySeconds + "s");
		}
		else {
			delayValue.setText(R.string.off);
			delayCode = "OFF";
					
		}	
		
		delayDialog = new Dialog(this, R.style.DialogWithTitle);
		delayDialog.setContentView(R.layout.sif_setdelay);
		
		layoutParams.copyFrom(delayDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		delayDialog.getWindow().setAttributes(layoutParams);
		delayDialog.setTitle(R.string.delay);
		
		 // Hours run 0 to 23, and minutes and seconds 0 to 59. The stored parts are parsed here
		 // even when delay is off, so they have to hold integers in every case.
		 delayHourPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker1);
		 delayHourPicker.setMaxValue(23);
		 delayHourPicker.setMinValue(0); 
		 delayHourPicker.setWrapSelectorWheel(false);
		 delayHourPicker.setValue(Integer.valueOf(delayHours));
		 delayMinutePicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker2);
		 delayMinutePicker.setMaxValue(59);
		 delayMinutePicker.setMinValue(0); 
		 delayMinutePicker.setWrapSelectorWheel(false);
		 delayMinutePicker.setValue(Integer.valueOf(delayMinutes));
		 delaySecondPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker3);
		 delaySecondPicker.setMaxValue(59);
		 delaySecondPicker.setMinValue(0); 
		 delaySecondPicker.setWrapSelectorWheel(false);
		 delaySecondPicker.setValue(Integer.valueOf(delaySeconds));
		 
		 delaySwitch = (Switch) delayDialog.findViewById(R.id.switch2);
	    	// The switch enables or disables all three pickers at once, so an off switch also
	    	// greys out the values that OK will then ignore.
	    	delaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton cb, boolean isSwitch) {
					if (isSwitch) {
						delayHourPicker.setEnabled(true);
						delayMinutePicker.setEnabled(true);
						delaySecondPicker.setEnabled(true);
					}
					else  {
						delayHourPicker.setEnabled(false);
						delayMinutePicker.setEnabled(false);
						delaySecondPicker.setEnabled(false);
					}					
				}				
			});	
	    	// This test is for exactly "on", while the label code above treats every value except
	    	// "off" as on.
	    	if (delay.equals("on")) {
			    delaySwitch.setChecked(true);		    	
			    delayHourPicker.setEnabled(true);
			    delayMinutePicker.setEnabled(true);
			}
			else {
				delaySwitch.setChecked(false);
				delayHourPicker.setEnabled(false);
				delayMinutePicker.setEnabled(false);
			}
		
		delayValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Refills the dialog from the stored delay on each tap. When delay is "off" the
				// switch is cleared and the pickers are disabled without changing their values;
				// otherwise the switch is set and the pickers show the stored parts.
				if (delay.equals("off")) {
					delaySwitch.setChecked(false);
					delayHourPicker.setEnabled(false);
					delayMinutePicker.setEnabled(false);
					delaySecondPicker.setEnabled(false);
				}
				else {
					delaySwitch.setChecked(true);
					delayHourPicker.setEnabled(true);
					delayHourPicker.setValue(Integer.valueOf(delayHours));
					delayMinutePicker.setEnabled(true);
					delayMinutePicker.setValue(Integer.valueOf(delayMinutes));
					delaySecondPicker.setEnabled(true);
					delaySecondPicker.setValue(Integer.valueOf(delaySeconds));					
				}
				delayDialog.show();	
			}
		});
		
		TextView delayLabel = (TextView) findViewById(R.id.tv4delay);
		// Tapping the delay name does the same reset as tapping its value.
		delayLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (delay.equals("off")) {
					delaySwitch.setChecked(false);
					delayHourPicker.setEnabled(false);
					delayMinutePicker.setEnabled(false);
					delaySecondPicker.setEnabled(false);
				}
				else {
					delaySwitch.setChecked(true);
					delayHourPicker.setEnabled(true);
					delayHourPicker.setValue(Integer.valueOf(delayHours));
					delayMinutePicker.setEnabled(true);
					delayMinutePicker.setValue(Integer.valueOf(delayMinutes));
					delaySecondPicker.setEnabled(true);
					delaySecondPicker.setValue(Integer.valueOf(delaySeconds));					
				}
				delayDialog.show();						
			}		
		});	
		
		Button btnSend5 = (Button) delayDialog.findViewById(R.id.btnSendMode);
		Button btnCancel5 = (Button) delayDialog.findViewById(R.id.btnModeCancel);
		btnSend5.setText("OK");
		
		btnSend5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// With the switch on, the three picker values replace the stored parts and
				// delayCode is rebuilt. The pickers only give 0 to 59, so each part has one or two
				// digits and one of the eight branches always matches. For example 0 h 45 min 5 s
				// gives "00:45:05".
				if(delaySwitch.isChecked()){
					delay = "on";
					delayHours = String.valueOf(delayHourPicker.getValue());
					delayMinutes = String.valueOf(delayMinutePicker.getValue());
					delaySeconds = String.valueOf(delaySecondPicker.getValue());
					if(delayHours.length() == 1 && delayMinutes.length() == 1 && delaySeconds.length() == 1){
						delayCode = "0" + delayHours + ":0" + delayMinutes + ":0" + delaySeconds ;
					}
					if(delayHours.length() == 1 && delayMinutes.length() == 2 && delaySeconds.length() == 1){
						delayCode = "0" + delayHours + ":" + delayMinutes + ":0" + delaySeconds ;
					}
					if(delayHours.length() == 1 && delayMinutes.length() == 2 && delaySeconds.length() == 2){
						delayCode = "0" + delayHours + ":" + delayMinutes + ":" + delaySeconds ;
					}
					if(delayHours.length() == 1 && delayMinutes.length() == 1 && delaySeconds.length() == 2){
						delayCode = "0" + delayHours + ":0" + delayMinutes + ":" + delaySeconds ;
					}
					if(delayHours.length() == 2 && delayMinutes.length() == 1 && delaySeconds.length() == 1){
						delayCode = delayHours + ":0" + delayMinutes + ":0" + delaySeconds ;
					}
					if(delayHours.length() == 2 && delayMinutes.length() == 2 && delaySeconds.length() == 1){
						delayCode = delayHours + ":" + delayMinutes + ":0" + delaySeconds ;
					}
					if(delayHours.length() == 2 && delayMinutes.length() == 1 && delaySeconds.length() == 2){
						delayCode = delayHours + ":0" + delayMinutes + ":" + delaySeconds ;
					}
					if(delayHours.length() == 2 && delayMinutes.length() == 2 && delaySeconds.length() == 2){
						delayCode = delayHours + ":" + delayMinutes + ":" + delaySeconds ;
					}
					
					delayValue.setText(delayHours + "h: " + delayMinutes + "m: " + delaySeconds + "s");
				}
				else {
					// Turning the switch off keeps the last hours, minutes and seconds in their
					// fields, and they are still saved with the row.
					delay = "off";
					delayCode = "OFF";
					delayValue.setText(R.string.off);
				}
				delayDialog.dismiss();			
			}
		});
		
		btnCancel5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				delayDialog.dismiss();				
			}
		});
		
		
		// The cycle dialog uses the sif3g_setcycle layout; here child 0 of its group stands for
		// "on" and child 1 for "off".
		cycleDialog = new Dialog(this, R.style.DialogWithTitle); 
		cycleDialog.setContentView(R.layout.sif3g_setcycle);
		
		cycleValueLabel = (TextView) findViewById(R.id.tv4sdcyclevalue);   

		TextView cycleLabel = (TextView) findViewById(R.id.tv4sdcycle);
		final RadioGroup cycleGroup = (RadioGroup) cycleDialog.findViewById(R.id.rgroup_cycle);
		
		cycleLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Values other than "on" and "off" leave the radio and cycleCode as they were.
				switch (cycle) {
			    case "on":
			    	RadioButton fsbl2 = (RadioButton) cycleGroup.getChildAt(0);
					fsbl2.setChecked(true);	
					cycleCode = "1";
					break;
				case "off":
					RadioButton fsbl3 = (RadioButton) cycleGroup.getChildAt(1);
					fsbl3.setChecked(true);
					cycleCode = "0";
					break;
				}
				
				cycleDialog.show();				
			}
		});
		cycleValueLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (cycle) {
			    case "on":
			    	RadioButton fsbl2 = (RadioButton) cycleGroup.getChildAt(0);
					fsbl2.setChecked(true);
					cycleCode = "1";
					break;
				case "off":
					RadioButton fsbl3 = (RadioButton) cycleGroup.getChildAt(1);
					fsbl3.setChecked(true);
					cycleCode = "0";
					break;
				}
				
				cycleDialog.show();				
			}
		});
		
		// Any value other than "on" counts as off here, both for the code and for the label.
		cycleCode = cycle.equals("on") ? "1" : "0";
		if (cycle.equals("on")) {
    		cycleValueLabel.setText(R.string.on);
    	}
    	else {
    		cycleValueLabel.setText(R.string.off);
    	}		
		
		layoutParams.copyFrom(cycleDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		cycleDialog.getWindow().setAttributes(layoutParams);
		cycleDialog.setTitle(R.string.sdcycle);		
				
		Button btnSend6 = (Button) cycleDialog.findViewById(R.id.btnSendMode);
		Button btnCancel6 = (Button) cycleDialog.findViewById(R.id.btnModeCancel);
		
		btnSend6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// With no checked radio cycle stays unchanged, and the label is refreshed from
				// cycle either way. This OK button keeps the layout's own text, because its text
				// is not set here.
				RadioButton rb6 = (RadioButton) cycleGroup.findViewById(cycleGroup.getCheckedRadioButtonId());
				switch (cycleGroup.indexOfChild(rb6)) {
				    case 0: cycle = "on";
				    		cycleCode = "1";
				         	break;
				    case 1: cycle = "off";
				    		cycleCode = "0";
				    	    break;						    
				    }	
				
				if (cycle.equals("on")) {
		    		cycleValueLabel.setText(R.string.on);
		    	}
		    	else {
		    		cycleValueLabel.setText(R.string.off);
		    	}				
			    cycleDialog.dismiss();
			}
		});
		
		btnCancel6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cycleDialog.dismiss();				
			}
		});
		
		
		nightModeDialog = new Dialog(this, R.style.DialogWithTitle); 
		nightModeDialog.setContentView(R.layout.sif3g_setnightmode);
		
		nightModeValueLabel = (TextView) findViewById(R.id.tv4nightmodevalue);   

		TextView nightModeLabel = (TextView) findViewById(R.id.tv4nightmode);
		final RadioGroup nightGroup = (RadioGroup) nightModeDialog.findViewById(R.id.rgroup_nightmode);
		
		// An unknown value leaves the label as the layout set it, and nightCode keeps its field
		// default of "1".
		switch (nightMode) {  
		case "max-dist": nightModeValueLabel.setText(R.string.maxdist);
						nightCode = "1";
						break;
		case "balanced": nightModeValueLabel.setText(R.string.balanced);
						nightCode = "2";
						break;
		case "blur":  nightModeValueLabel.setText(R.string.minblur);
					  nightCode = "3";
					break;
		}
		
		nightModeValueLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The radio order differs from the codes: child 0 is max-dist, child 1 is blur and
				// child 2 is balanced. So blur is the second choice but has code "3".
				switch (nightMode) {
			    case "max-dist":
			    	RadioButton rb7 = (RadioButton) nightGroup.getChildAt(0);
			    	rb7.setChecked(true);
					nightCode = "1";
					break;
			    case "blur": 
			    	RadioButton rb8 = (RadioButton) nightGroup.getChildAt(1);
			    	rb8.setChecked(true);
					nightCode = "3";
					break;
			    case "balanced":
			    	RadioButton rb9 = (RadioButton) nightGroup.getChildAt(2);
			    	rb9.setChecked(true);
					nightCode = "2";
					break;
				}				
				nightModeDialog.show();				
			}
		});
		nightModeLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (nightMode) {
			    case "max-dist":
			    	RadioButton rb7 = (RadioButton) nightGroup.getChildAt(0);
			    	rb7.setChecked(true);
					nightCode = "1";
					break;
			    case "blur": 
			    	RadioButton rb8 = (RadioButton) nightGroup.getChildAt(1);
			    	rb8.setChecked(true);
					nightCode = "3";
					break;
			    case "balanced":
			    	RadioButton rb9 = (RadioButton) nightGroup.getChildAt(2);
			    	rb9.setChecked(true);
					nightCode = "2";
					break;
				}				
				nightModeDialog.show();				
			}
		});
			
		layoutParams.copyFrom(nightModeDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		nightModeDialog.getWindow().setAttributes(layoutParams);
		nightModeDialog.setTitle(R.string.nightmode);		
				
		Button btnSend7 = (Button) nightModeDialog.findViewById(R.id.btnSendMode);
		Button btnCancel7 = (Button) nightModeDialog.findViewById(R.id.btnModeCancel);
		
		btnSend7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				RadioButton rb6 = (RadioButton) nightGroup.findViewById(nightGroup.getCheckedRadioButtonId());
				// Maps the position back with the same order, 0 max-dist, 1 blur and 2 balanced;
				// with nothing checked no case matches.
				switch (nightGroup.indexOfChild(rb6)) {
				    case 0: nightMode = "max-dist";
				    	    nightCode = "1";
				            nightModeValueLabel.setText(R.string.maxdist);
				         	break;
				    case 1: nightMode = "blur";
	    	                nightCode = "3";
				            nightModeValueLabel.setText(R.string.minblur);
		                    break;
				    case 2: nightMode = "balanced";
				    	    nightCode = "2";
				            nightModeValueLabel.setText(R.string.balanced);
				    	    break;
				    }				
				nightModeDialog.dismiss();			
			}
		});
		
		btnCancel7.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				nightModeDialog.dismiss();				
			}
		});
		
		// Time-lapse works like the delay dialog, with lapse, lapseHours, lapseMinutes and
		// lapseSeconds as the stored strings and lapseCode in HH:MM:SS form.
		lapseDialog = new Dialog(this, R.style.DialogWithTitle); 
		lapseDialog.setContentView(R.layout.setinterval);
		
		layoutParams.copyFrom(lapseDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lapseDialog.getWindow().setAttributes(layoutParams);
		lapseDialog.setTitle(R.string.timelapse);	
		
		lapseSwitch = (Switch) lapseDialog.findViewById(R.id.switch2);
		// Unlike the delay pickers, these are not filled here; each tap on the lapse row fills
		// them from the stored parts.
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
				public void onCheckedChanged(CompoundButton cb, boolean isSwitch) {
					if (isSwitch) {						
						lapseHourPicker.setEnabled(true);
						lapseMinutePicker.setEnabled(true);
						lapseSecondPicker.setEnabled(true);
					}
					else  {						
						lapseHourPicker.setEnabled(false);
						lapseMinutePicker.setEnabled(false);
						lapseSecondPicker.setEnabled(false);
					}					
				}			
			});
		
		lapseValueLabel = (TextView) findViewById(R.id.tv4lapsevalue);
		
		// Only exactly "off" counts as off. Any other value builds lapseCode from the padded
		// parts, for example 0 h 10 min 0 s as "00:10:00". A part longer than two digits matches
		// no branch and leaves lapseCode unchanged.
		if (lapse.equals("off")) {
			lapseValueLabel.setText(R.string.off);
			lapseCode = "OFF";			
		} else {				
				if(lapseHours.length() == 1 && lapseMinutes.length() == 1 && lapseSeconds.length() == 1){
					lapseCode = "0" + lapseHours + ":0" + lapseMinutes + ":0" + lapseSeconds ;
				}
				if(lapseHours.length() == 1 && lapseMinutes.length() == 1 && lapseSeconds.length() == 2){
					lapseCode = "0" + lapseHours + ":0" + lapseMinutes + ":" + lapseSeconds ;
			    }
				if(lapseHours.length() == 1 && lapseMinutes.length() == 2 && lapseSeconds.length() == 1){
					lapseCode = "0" + lapseHours + ":" + lapseMinutes + ":0" + lapseSeconds ;
				}
				if(lapseHours.length() == 1 && lapseMinutes.length() == 2 && lapseSeconds.length() == 2){
					lapseCode = "0" + lapseHours + ":" + lapseMinutes + ":" + lapseSeconds ;
				}
				if(lapseHours.length() == 2 && lapseMinutes.length() == 1 && lapseSeconds.length() == 1){
					lapseCode = lapseHours + ":0" + lapseMinutes + ":0" + lapseSeconds ;
				}
				if(lapseHours.length() == 2 && lapseMinutes.length() == 1 && lapseSeconds.length() == 2){
					lapseCode = lapseHours + ":0" + lapseMinutes + ":" + lapseSeconds ;
				}
				if(lapseHours.length() == 2 && lapseMinutes.length() == 2 && lapseSeconds.length() == 1){
					lapseCode = lapseHours + ":" + lapseMinutes + ":0" + lapseSeconds ;
				}
				if(lapseHours.length() == 2 && lapseMinutes.length() == 2 && lapseSeconds.length() == 2){
					lapseCode = lapseHours + ":" + lapseMinutes + ":" + lapseSeconds ;
				}
				// The label shows the parts unpadded, for example "0h: 10m: 0s: ".
				lapseValueLabel.setText((lapseHours) + "h: " + (lapseMinutes) + "m: " + (lapseSeconds)  + "s: ");				
			}		
		
		lapseValueLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Both branches load the stored parts into the pickers, so they have to parse as
				// integers even while lapse is off; only the switch and the enabled state differ
				// between the branches.
				if (lapse.equals("off")) {
					lapseSwitch.setChecked(false);
					lapseHourPicker.setEnabled(false);
					lapseHourPicker.setValue(Integer.valueOf(lapseHours));
					lapseMinutePicker.setEnabled(false);
					lapseMinutePicker.setValue(Integer.valueOf(lapseMinutes));
					lapseSecondPicker.setEnabled(false);
					lapseSecondPicker.setValue(Integer.valueOf(lapseSeconds));
				}
				else {
					lapseSwitch.setChecked(true);
					lapseHourPicker.setEnabled(true);
					lapseHourPicker.setValue(Integer.valueOf(lapseHours));
					lapseMinutePicker.setEnabled(true);
					lapseMinutePicker.setValue(Integer.valueOf(lapseMinutes));
					lapseSecondPicker.setEnabled(true);
					lapseSecondPicker.setValue(Integer.valueOf(lapseSeconds));					
				}
				lapseDialog.show();	
			}
		});
		TextView lapseLabel = (TextView) findViewById(R.id.tv4lapse);
		// Tapping the lapse name does the same reset as tapping its value.
		lapseLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (lapse.equals("off")) {
					lapseSwitch.setChecked(false);
					lapseHourPicker.setEnabled(false);
					lapseHourPicker.setValue(Integer.valueOf(lapseHours));
					lapseMinutePicker.setEnabled(false);
					lapseMinutePicker.setValue(Integer.valueOf(lapseMinutes));
					lapseSecondPicker.setEnabled(false);
					lapseSecondPicker.setValue(Integer.valueOf(lapseSeconds));
				}
				else {
					lapseSwitch.setChecked(true);
					lapseHourPicker.setEnabled(true);
					lapseHourPicker.setValue(Integer.valueOf(lapseHours));
					lapseMinutePicker.setEnabled(true);
					lapseMinutePicker.setValue(Integer.valueOf(lapseMinutes));
					lapseSecondPicker.setEnabled(true);
					lapseSecondPicker.setValue(Integer.valueOf(lapseSeconds));					
				}
				lapseDialog.show();
			}
		});
		
		Button btnSend8 = (Button) lapseDialog.findViewById(R.id.btnSendMode);
		Button btnCancel8 = (Button) lapseDialog.findViewById(R.id.btnModeCancel);
		btnSend8.setText("OK");
		
		
		
		btnSend8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Same rebuild as at setup. The picker ranges keep each part to one or two digits,
				// so exactly one branch matches. For example 2 h 0 min 30 s gives "02:00:30".
				if(lapseSwitch.isChecked()){
					lapse = "on";
					lapseHours = String.valueOf(lapseHourPicker.getValue());
					lapseMinutes = String.valueOf(lapseMinutePicker.getValue());
					lapseSeconds = String.valueOf(lapseSecondPicker.getValue());
					
					if(lapseHours.length() == 1 && lapseMinutes.length() == 1 && lapseSeconds.length() == 1){
						lapseCode = "0" + lapseHours + ":0" + lapseMinutes + ":0" + lapseSeconds ;
					}
					if(lapseHours.length() == 1 && lapseMinutes.length() == 1 && lapseSeconds.length() == 2){
						lapseCode = "0" + lapseHours + ":0" + lapseMinutes + ":" + lapseSeconds ;
				    }
					if(lapseHours.length() == 1 && lapseMinutes.length() == 2 && lapseSeconds.length() == 1){
						lapseCode = "0" + lapseHours + ":" + lapseMinutes + ":0" + lapseSeconds ;
					}
					if(lapseHours.length() == 1 && lapseMinutes.length() == 2 && lapseSeconds.length() == 2){
						lapseCode = "0" + lapseHours + ":" + lapseMinutes + ":" + lapseSeconds ;
					}
					if(lapseHours.length() == 2 && lapseMinutes.length() == 1 && lapseSeconds.length() == 1){
						lapseCode = lapseHours + ":0" + lapseMinutes + ":0" + lapseSeconds ;
					}
					if(lapseHours.length() == 2 && lapseMinutes.length() == 1 && lapseSeconds.length() == 2){
						lapseCode = lapseHours + ":0" + lapseMinutes + ":" + lapseSeconds ;
					}
					if(lapseHours.length() == 2 && lapseMinutes.length() == 2 && lapseSeconds.length() == 1){
						lapseCode = lapseHours + ":" + lapseMinutes + ":0" + lapseSeconds ;
					}
					if(lapseHours.length() == 2 && lapseMinutes.length() == 2 && lapseSeconds.length() == 2){
						lapseCode = lapseHours + ":" + lapseMinutes + ":" + lapseSeconds ;
					}
					lapseValueLabel.setText((lapseHours) + "h:" + (lapseMinutes) + "m:" + (lapseSeconds)  + "s");									
				}
				else {
					// Off keeps the last parts, and they are still saved with the row.
					lapse = "off";
					lapseCode = "OFF";
					lapseValueLabel.setText(R.string.off);					
				}				
				lapseDialog.dismiss();			
			}
		});
		
		btnCancel8.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				lapseDialog.dismiss();				
			}
		});
		
		// Both timer codes are built once here from the stored strings; the timer rows build their
		// own dialogs on each tap.
		timerCode = buildTimerCode(timer, timerOnHour, timerOnMinute, timerOffHour, timerOffMinute);
		timer2Code = buildTimerCode(timer2Enabled, timer2OnHour, timer2OnMinute, timer2OffHour, timer2OffMinute);

		final TableRow timerRow = (TableRow) findViewById(R.id.tb4rowtimer);
		timerRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// timerValueLabel is reassigned on every tap, so the OK handler writes to whichever
				// timer row was tapped last.
				timerValueLabel = (TextView) findViewById(R.id.tv4timervalue);
				
				// timerCode is rebuilt from the stored strings on every tap, as HH:MM-HH:MM.
				// For example, on at 6:0 and off at 18:30 give "06:00-18:30". The timer 2 row does
				// not rebuild timer2Code on tap; setup and its OK button set it.
				if (timer.equals("on")){
					String fromHour, fromMin, toHour, toMin;
					if(timerOnHour.length() == 1) fromHour = "0" + timerOnHour;
					else  fromHour = timerOnHour;
					if(timerOnMinute.length() == 1) fromMin = "0" + timerOnMinute;
					else  fromMin = timerOnMinute;
					if(timerOffHour.length() == 1) toHour = "0" + timerOffHour;
					else  toHour = timerOffHour;
					if(timerOffMinute.length() == 1) toMin = "0" + timerOffMinute;
					else  toMin = timerOffMinute;
					
					timerCode = fromHour + ":" + fromMin + "-" + toHour + ":" + toMin;
					
					// The label shows the times unpadded, for example on at 6 and 0 and off at 18
					// and 30 as the on string with 6h:0m, a line break, then the off string with
					// 18h:30m.
					timerValueLabel.setText(getString(R.string.on) + ": " + timerOnHour + "h:" + timerOnMinute +"m" + "\n" + getString(R.string.off) +": " + timerOffHour + "h:" + timerOffMinute + "m" );
				}
				else {
					timerValueLabel.setText(R.string.off);
					timerCode = "OFF";
				}
				// Timer 1 and timer 2 share timerDialog, switchFour, the four pickers and
				// timerValueLabel. Each row tap builds a fresh dialog and points these fields at it, so
				// the OK handler below always reads the widgets of the dialog that is showing.
				// Because the dialog is new on every tap, the pickers always start from the stored
				// strings and never from an earlier cancelled edit.
				timerDialog = new Dialog(Sifar4Gcontrol.this, R.style.DialogWithTitle);
	      		timerDialog.setContentView(R.layout.settimer);
	      		
	      		layoutParams.copyFrom(timerDialog.getWindow().getAttributes());
	      		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	      		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	      		timerDialog.getWindow().setAttributes(layoutParams);
	      		timerDialog.setTitle(R.string.timer);
	      		
	      		// Hours run 0 to 23 and minutes 0 to 59, and the wheels do not wrap.
	      		switchFour = (Switch) timerDialog.findViewById(R.id.switch2);   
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
	      	    
	      	    // The switch enables or disables all four pickers together.
	      	    switchFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton cb, boolean isSwitch) {
						if (isSwitch) {						
							timerOnHourPicker.setEnabled(true);
							timerOnMinutePicker.setEnabled(true);
							timerOffHourPicker.setEnabled(true);
							timerOffMinutePicker.setEnabled(true);
						}
						else  {						
							timerOnHourPicker.setEnabled(false);
							timerOnMinutePicker.setEnabled(false);
							timerOffHourPicker.setEnabled(false);
							timerOffMinutePicker.setEnabled(false);
						}					
					}			
				});
	      	    
	      	    // The stored times are loaded in both branches, so they have to parse as integers
	      	    // even while the timer is off; the off branch also disables the pickers.
	      	    if (timer.equals("on")) {
  		    		switchFour.setChecked(true);
  		    		
  		    	    timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
  		    	    timerOnMinutePicker.setValue(Integer.valueOf(timerOnMinute));
  		    	    timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
  		    	    timerOffMinutePicker.setValue(Integer.valueOf(timerOffMinute));
  		    		    		
	      	    }
	  	    	else {
	  	    		
	  	    		switchFour.setChecked(false);
	  	    		
	  	    		timerOnHourPicker.setEnabled(false);
	      	    	timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
	      	    	timerOnMinutePicker.setEnabled(false);
	      	    	timerOnMinutePicker.setValue(Integer.valueOf(timerOnMinute));
	      	    	timerOffHourPicker.setEnabled(false);
	      	    	timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
	      	    	timerOffMinutePicker.setEnabled(false);
	      	    	timerOffMinutePicker.setValue(Integer.valueOf(timerOffMinute));	  	    		
	  	    	}	    
	      	     	    		    
	  	    	// The dialog is shown before its buttons are wired. This works because the
	  	    	// handlers are attached in the same click call, before any tap on the new dialog
	  	    	// can be handled.
	  	    	timerDialog.show();
	  	    	
				Button btnSend20 = (Button) timerDialog.findViewById(R.id.btnSendMode);
				Button btnCancel20 = (Button) timerDialog.findViewById(R.id.btnModeCancel);
				btnSend20.setText("OK");
				// OK with the switch on stores the four picker values unpadded and rebuilds
				// timerCode padded; for example 22:5 to 6:0 gives "22:05-06:00". With the switch
				// off, timer becomes "off" and the stored times are kept.
				btnSend20.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(switchFour.isChecked()){
							
							timer = "on";
							timerOnHour = String.valueOf(timerOnHourPicker.getValue());
							String fromHour, fromMin, toHour, toMin;
							if(timerOnHour.length() == 1) fromHour = "0" + timerOnHour;
							else  fromHour = timerOnHour;
							timerOnMinute = String.valueOf(timerOnMinutePicker.getValue());
							if(timerOnMinute.length() == 1) fromMin = "0" + timerOnMinute;
							else  fromMin = timerOnMinute;
							timerOffHour = String.valueOf(timerOffHourPicker.getValue());
							if(timerOffHour.length() == 1) toHour = "0" + timerOffHour;
							else  toHour = timerOffHour;
							timerOffMinute = String.valueOf(timerOffMinutePicker.getValue());
							if(timerOffMinute.length() == 1) toMin = "0" + timerOffMinute;
							else  toMin = timerOffMinute;
							
							timerCode = fromHour + ":" + fromMin + "-" + toHour + ":" + toMin;
							
							timerValueLabel.setText(getString(R.string.on) + ": " + timerOnHour + "h:" + timerOnMinute +"m" + "\n" + getString(R.string.off) +": " + timerOffHour + "h:" + timerOffMinute + "m" );
												
						}
						else {
							timer = "off";
							timerCode = "OFF";
							timerValueLabel.setText(R.string.off);
						}
						timerDialog.dismiss();			
					}
				});
				
				btnCancel20.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						timerDialog.dismiss();				
					}
				});				
			}
		});
		
		final TableRow timerRow2 = (TableRow) findViewById(R.id.tb4rowtimer2);
		// The timer 2 row repeats the timer 1 dialog with its own title and the timer2 fields, and
		// it writes to the tv4timer2value label. Unlike the timer 1 row, it does not refresh that
		// label from the stored strings on tap.
		timerRow2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				timerValueLabel = (TextView) findViewById(R.id.tv4timer2value);					
				
				timerDialog = new Dialog(Sifar4Gcontrol.this, R.style.DialogWithTitle);
	      		timerDialog.setContentView(R.layout.settimer);
	      		
	      		layoutParams.copyFrom(timerDialog.getWindow().getAttributes());
	      		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
	      		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
	      		timerDialog.getWindow().setAttributes(layoutParams);
	      		timerDialog.setTitle(R.string.timer2);
	      		
	      		switchFour = (Switch) timerDialog.findViewById(R.id.switch2);   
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
	      	    
	      	    switchFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton cb, boolean isSwitch) {
						if (isSwitch) {						
							timerOnHourPicker.setEnabled(true);
							timerOnMinutePicker.setEnabled(true);
							timerOffHourPicker.setEnabled(true);
							timerOffMinutePicker.setEnabled(true);
						}
						else  {						
							timerOnHourPicker.setEnabled(false);
							timerOnMinutePicker.setEnabled(false);
							timerOffHourPicker.setEnabled(false);
							timerOffMinutePicker.setEnabled(false);
						}					
					}			
				});
	      	    
	      	    // The stored timer 2 times are loaded in both branches, so they have to parse as
	      	    // integers even when timer 2 is off.
	      	    if (timer2Enabled.equals("on")) {
  		    		switchFour.setChecked(true);
  		    		
  		    	    timerOnHourPicker.setValue(Integer.valueOf(timer2OnHour));
  		    	    timerOnMinutePicker.setValue(Integer.valueOf(timer2OnMinute));
  		    	    timerOffHourPicker.setValue(Integer.valueOf(timer2OffHour));
  		    	    timerOffMinutePicker.setValue(Integer.valueOf(timer2OffMinute));
  		    		    		
	      	    }
	  	    	else {
	  	    		
	  	    		switchFour.setChecked(false);
	  	    		
	  	    		timerOnHourPicker.setEnabled(false);
	      	    	timerOnHourPicker.setValue(Integer.valueOf(timer2OnHour));
	      	    	timerOnMinutePicker.setEnabled(false);
	      	    	timerOnMinutePicker.setValue(Integer.valueOf(timer2OnMinute));
	      	    	timerOffHourPicker.setEnabled(false);
	      	    	timerOffHourPicker.setValue(Integer.valueOf(timer2OffHour));
	      	    	timerOffMinutePicker.setEnabled(false);
	      	    	timerOffMinutePicker.setValue(Integer.valueOf(timer2OffMinute));	  	    		
	  	    	}	    
	      	     	    		    
	  	    	timerDialog.show();
	  	    	
				Button btnSend20 = (Button) timerDialog.findViewById(R.id.btnSendMode);
				Button btnCancel20 = (Button) timerDialog.findViewById(R.id.btnModeCancel);
				btnSend20.setText("OK");
				btnSend20.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(switchFour.isChecked()){
							
							// Stores the picker values unpadded in the timer2 fields; the padded
							// parts below are used only for timer2Code.
							timer2Enabled = "on";
							timer2OnHour = String.valueOf(timerOnHourPicker.getValue());
							String fromHour, fromMin, toHour, toMin;
							if(timer2OnHour.length() == 1) fromHour = "0" + timer2OnHour;
							else  fromHour = timer2OnHour;
							timer2OnMinute = String.valueOf(timerOnMinutePicker.getValue());
							if(timer2OnMinute.length() == 1) fromMin = "0" + timer2OnMinute;
							else  fromMin = timer2OnMinute;
							timer2OffHour = String.valueOf(timerOffHourPicker.getValue());
							if(timer2OffHour.length() == 1) toHour = "0" + timer2OffHour;
							else  toHour = timer2OffHour;
							timer2OffMinute = String.valueOf(timerOffMinutePicker.getValue());
							if(timer2OffMinute.length() == 1) toMin = "0" + timer2OffMinute;
							else  toMin = timer2OffMinute;
							
							// Uses the same HH:MM-HH:MM format as timer 1, stored in
							// timer2Code, and "OFF" when the switch is off.
							timer2Code = fromHour + ":" + fromMin + "-" + toHour + ":" + toMin;
							
							timerValueLabel.setText(getString(R.string.on) + ": " + timer2OnHour + "h:" + timer2OnMinute +"m" + "\n" + getString(R.string.off) +": " + timer2OffHour + "h:" + timer2OffMinute + "m" );
												
						}
						else {
							timer2Enabled = "off";
							timer2Code = "OFF";
							timerValueLabel.setText(R.string.off);
						}
						timerDialog.dismiss();			
					}
				});
				
				btnCancel20.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						timerDialog.dismiss();				
					}
				});				
			}
		});	

		// The camera switch dialog reuses the cycle layout and its rgroup_cycle group, with child
		// 0 as on and child 1 as off.
		camSwitchDialog = new Dialog(this, R.style.DialogWithTitle); 
		camSwitchDialog.setContentView(R.layout.sif3g_setcycle);
		
		camSwitchValue = (TextView) findViewById(R.id.tv4camswitchvalue);   

		TextView camSwitchText = (TextView) findViewById(R.id.tv4camswitch);
		final RadioGroup camSwitchGroup = (RadioGroup) camSwitchDialog.findViewById(R.id.rgroup_cycle);
		
		camSwitchValue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Presets from camSwitch. Unlike cycle, an unknown value selects on with flag "0".
				// The flag is inverted against the name: "0" for on and "1" for off.
				switch (camSwitch) {
			    case "on":
			    	RadioButton fsbl5 = (RadioButton) camSwitchGroup.getChildAt(0);
			    	fsbl5.setChecked(true);	
			    	camSwitchFlag = "0";
					break;
				case "off":
					RadioButton fsbl6 = (RadioButton) camSwitchGroup.getChildAt(1);
					fsbl6.setChecked(true);
					camSwitchFlag = "1";
					break;				
				default: 
						RadioButton fsbl7 = (RadioButton) camSwitchGroup.getChildAt(0);
				    	fsbl7.setChecked(true);	
				    	camSwitchFlag = "0";
						break;						
				}					
				camSwitchDialog.show();				
			}
		});
		camSwitchText.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				switch (camSwitch) {
			    case "on":
			    	RadioButton fsbl5 = (RadioButton) camSwitchGroup.getChildAt(0);
			    	fsbl5.setChecked(true);	
			    	camSwitchFlag = "0";
					break;
				case "off":
					RadioButton fsbl6 = (RadioButton) camSwitchGroup.getChildAt(1);
					fsbl6.setChecked(true);
					camSwitchFlag = "1";
					break;				
				default: 
						RadioButton fsbl7 = (RadioButton) camSwitchGroup.getChildAt(0);
				    	fsbl7.setChecked(true);	
				    	camSwitchFlag = "0";
						break;						
				}					
				camSwitchDialog.show();							
			}
		});
		
		// Only "off" counts as off. If camSwitch is null, equals throws inside the try, the
		// exception is printed, and the label and flag keep their previous values.
		try{
		if (camSwitch.equals("off")) {
    		camSwitchValue.setText(R.string.off);
    		camSwitchFlag = "1";
    	}
    	else {
    		camSwitchValue.setText(R.string.on);
    		camSwitchFlag = "0";
    	}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		
		layoutParams.copyFrom(camSwitchDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		camSwitchDialog.getWindow().setAttributes(layoutParams);
		camSwitchDialog.setTitle(R.string.pirswitch);		
				
		Button camSwitchSend = (Button) camSwitchDialog.findViewById(R.id.btnSendMode);
		Button camSwitchCancel = (Button) camSwitchDialog.findViewById(R.id.btnModeCancel);
		
		camSwitchSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Choosing on always succeeds. Choosing off succeeds only while smsControl is
				// "alltime"; otherwise a toast explains why and camSwitch stays as it was. For
				// example with smsControl "upontrigger" and camSwitch "on", picking off leaves the
				// label at on.
				RadioButton rb6 = (RadioButton) camSwitchGroup.findViewById(camSwitchGroup.getCheckedRadioButtonId());
				switch (camSwitchGroup.indexOfChild(rb6)) {
				    case 0: camSwitch = "on";
				    		camSwitchFlag = "0";
				         	break;
				    case 1:
				    	if (smsControl.equals("alltime")){
				    		camSwitch = "off";
				    		camSwitchFlag = "1";
				    	} else {
				    		Toast.makeText(Sifar4Gcontrol.this, getString(R.string.camswitchsmscontrol), Toast.LENGTH_LONG).show();				    		
				    	}
				    	break;	    
				    }	
				
				if (camSwitch.equals("on")) {
		    		camSwitchValue.setText(R.string.on);
		    	}
		    	else {
		    		camSwitchValue.setText(R.string.off);
		    	}				
			    camSwitchDialog.dismiss();
			}
		});
		
		camSwitchCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				camSwitchDialog.dismiss();				
			}
		});
		
		// Any flashPower other than "full" is shown as half: "full" gives flashPowerCode "0" and
		// "half" gives "1", here and in the OK button below.
		if(flashPower.equals("full")){
			((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.full);
			flashPowerCode = "0";
 		}  else {
 			((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.half);
 			flashPowerCode = "1";
 		}
		
		// The flash dialog is created afresh on each tap and preselected from flashPower: "full"
		// checks rbfull and any other value checks rbhalf.
		TableRow flashRow = (TableRow) findViewById(R.id.tb4rowflashpower);
		flashRow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				final Dialog dialog = new Dialog(Sifar4Gcontrol.this, R.style.DialogWithTitle);
		 		dialog.setContentView(R.layout.sif4g_power);
		 		dialog.setTitle(R.string.flashpower);
		 		
		 		if(flashPower.equals("full")){
		 			RadioButton rbn =(RadioButton) dialog.findViewById(R.id.rbfull);
		 			rbn.setChecked(true);
		 		}else{
		 			RadioButton rbn =(RadioButton) dialog.findViewById(R.id.rbhalf);
		 			rbn.setChecked(true);
		 		}
		 		
		 		Button btnSend = (Button)dialog.findViewById(R.id.btnSendMode);
		 		btnSend.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						
						// Reads the checked id of the rgpower group; an id other than rbfull or
						// rbhalf changes nothing.
						int radioId = ((RadioGroup) dialog.findViewById(R.id.rgpower)).getCheckedRadioButtonId();
						
						switch(radioId){
						case R.id.rbfull:
							flashPower = "full";
							flashPowerCode = "0";
							((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.full);
							break;
						case R.id.rbhalf:
							flashPower = "half";
							flashPowerCode = "1";
							((TextView) findViewById(R.id.tv4flashpowervalue)).setText(R.string.half);
							break;
						}						
						dialog.dismiss();
					}
				});
		 		Button btnCancel = (Button) dialog.findViewById(R.id.btnModeCancel);
		 		btnCancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						dialog.dismiss();						
					}
				});		 		
		 		dialog.show();
				
			}
		});
		
		TextView btnCtrl = (TextView) findViewById(R.id.btnsend);
		btnCtrl.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				// The main send button only asks for confirmation; the control command is built
				// when the confirm button is pressed.
				showConfirmDialog("control");
					
			}
		});
		
		btnCtrl.setOnTouchListener(new View.OnTouchListener() {
	   		 
		// Gives the text button pressed feedback: a press paints a solid colour and a release
		// restores the haki5 background. Returning false leaves the event unconsumed, so the click
		// listener above still runs.
		public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
		((TextView) findViewById(R.id.btnsend)).setBackgroundColor(0xFFFF8B00);
		break;
		}
		case MotionEvent.ACTION_UP: {
			((TextView) findViewById(R.id.btnsend)).setBackgroundResource(R.drawable.haki5);
		break;
		}
		}
		return false;
		}
		 });
		
		TextView btnStop = (TextView) findViewById(R.id.btncancel);
		btnStop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// On the main screen flag is false, so onBackPressed falls through to the default
				// handling and finishes the activity.
				onBackPressed();					
			}
		});
		
		btnStop.setOnTouchListener(new View.OnTouchListener() {
	   		 
		public boolean onTouch(View view, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
		((TextView) findViewById(R.id.btncancel)).setBackgroundColor(0xFFFF8B00);
		break;
		}
		case MotionEvent.ACTION_UP: {
			((TextView) findViewById(R.id.btncancel)).setBackgroundResource(R.drawable.haki5);
		break;
		}
		}
		return false;
		}
		 });
		
	}	
	

    NumberPicker reportHourPicker;
    NumberPicker reportMinutePicker;
    TextView tvweekdyval;
    NumberPicker numberPicker;
    Dialog smsControlDialog;
    Dialog mmsDialog;
    Dialog smtpDialog;
    Dialog ftpDialog;
    private Dialog sendSizeDialog;
    /**
     * True while setSendParams, setPhones or setEmails has replaced the main layout; onBackPressed
     * uses it to return to the main screen instead of closing.
     */
    private boolean flag;
    TextView tvmmslimitvalue;
    TextView tvsmscntrlvalue;
    Dialog dialog;

    /**
     * Replaces the main screen with the send settings screen and wires its dialogs for send size,
     * daily report, MMS limit, SMS control and the MMS, SMTP and FTP switches. Each part first
     * sets its label and code from the stored string, and its OK button then updates the string,
     * the code and the label together. The screen's send button confirms with "send".
     */
    public void setSendParams(View view) {

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.rlmain);
        rl.removeAllViews();
        setContentView(R.layout.activity_sifar4g_control_send);

        // Set so that onBackPressed restores the main layout and rebuilds its dialogs instead of
        // finishing.
        flag = true;
//-----------------------------------------------Send size----------------------------------------------------------------
        sendSizeCode = sendSize;
        // sendSize codes: "0" is 640x480, "1" is 1920x1440, and every other value, "2" included,
        // shows full size. sendSizeCode mirrors sendSize, and the two are always updated together.
        if (sendSize.equals("0")) {
            ((TextView) findViewById(R.id.tv4sendsizevalue)).setText("640x480");
        } else if (sendSize.equals("1")) {
            ((TextView) findViewById(R.id.tv4sendsizevalue)).setText("1920x1440");
        } else {
            ((TextView) findViewById(R.id.tv4sendsizevalue)).setText(R.string.fullsize);
        }

        TableRow t1 = (TableRow) findViewById(R.id.tb4rowsendsize);
        // The send size dialog is built anew on each tap. It reuses the mode dialog's ids:
        // rbmodecamera stands for "0", rbtncamvideo for "1" and rbtnvideo for every other value.
        t1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sendSizeDialog = new Dialog(Sifar4Gcontrol.this, R.style.DialogWithTitle);
                sendSizeDialog.setContentView(R.layout.sif4_sendsize);
                sendSizeDialog.setTitle(R.string.sendsize);

                if (sendSize.equals("0")) {
                    RadioButton rbcamera = (RadioButton) sendSizeDialog.findViewById(R.id.rbmodecamera);
                    rbcamera.setChecked(true);

                } else if (sendSize.equals("1")) {
                    RadioButton rbcamvideo = (RadioButton) sendSizeDialog.findViewById(R.id.rbtncamvideo);
                    rbcamvideo.setChecked(true);


                } else {
                    RadioButton rbvideo = (RadioButton) sendSizeDialog.findViewById(R.id.rbtnvideo);
                    rbvideo.setChecked(true);

                }

                Button btnOk = (Button) sendSizeDialog.findViewById(R.id.btnSendMode);
                btnOk.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        RadioGroup radioGroup = (RadioGroup) sendSizeDialog.findViewById(R.id.sif_radiogroup);


                        // The checked id picks the new value. Every branch sets sendSize and
                        // sendSizeCode to the same string; with no checked id neither changes.
                        switch (radioGroup.getCheckedRadioButtonId()) {

                            case R.id.rbmodecamera:
                                sendSizeCode = "0";
                                sendSize = "0";
                                ((TextView) findViewById(R.id.tv4sendsizevalue)).setText("640x480");
                                break;

                            case R.id.rbtncamvideo:
                                sendSizeCode = "1";
                                sendSize = "1";
                                ((TextView) findViewById(R.id.tv4sendsizevalue)).setText("1920x1440");
                                break;

                            case R.id.rbtnvideo:
                                sendSizeCode = "2";
                                sendSize = "2";
                                ((TextView) findViewById(R.id.tv4sendsizevalue)).setText(R.string.fullsize);
                                break;

                        }
                        sendSizeDialog.dismiss();
                    }


                });


                Button closepopup = (Button) sendSizeDialog.findViewById(R.id.btnModeCancel);
                closepopup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        sendSizeDialog.dismiss();
                    }
                });

                sendSizeDialog.show();


            }
        });
        //----------------------------------------------------------------------------------------------------------------------------------------------------

//---------------------------------------------------------------Daily report-----------------------------------------------------------------------------------



        reportDialog = new Dialog(this, R.style.DialogWithTitle);
        reportDialog.setContentView(R.layout.sif3g_setreport);
        layoutParams.copyFrom(reportDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        reportDialog.getWindow().setAttributes(layoutParams);
        reportDialog.setTitle(R.string.dailyreport);
        tvweekdyval = (TextView) findViewById(R.id.tv4reportvalue);
        // Only "off" counts as off. Otherwise the label shows the raw parts and reportTime pads
        // each one-character part; for example 7 and 5 give the label "7 : 5" and the code
        // "07:05".
        if (report.equals("off")) {
            tvweekdyval.setText(R.string.off);
            reportTime = "OFF";
        } else {
            tvweekdyval.setText(reportHour + " : " + reportMinute);
            String h = "";
            String m;
            if (reportHour.length() == 1) {
                h = "0" + reportHour;
            } else {
                h = reportHour;
            }
            if (reportMinute.length() == 1) {
                m = "0" + reportMinute;
            } else {
                m = reportMinute;
            }
            reportTime = h + ":" + m;
        }
        // The listener reads reportHourPicker and reportMinutePicker when it fires, not when it is registered,
        // so assigning them further down still works. It first fires when a click handler calls
        // setChecked, after both pickers exist.
        final Switch switchreport = (Switch) reportDialog.findViewById(R.id.switchreport);
        switchreport.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    reportHourPicker.setEnabled(true);
                    reportMinutePicker.setEnabled(true);
                } else {
                    reportHourPicker.setEnabled(false);
                    reportMinutePicker.setEnabled(false);
                }
            }
        });

        reportHourPicker = (NumberPicker) reportDialog.findViewById(R.id.npreportHH);
        // Hours run 0 to 23 and minutes 0 to 59 without wrapping; the pickers are filled on each
        // tap, not here.
        reportHourPicker.setMaxValue(23);
        reportHourPicker.setMinValue(0);
        reportHourPicker.setWrapSelectorWheel(false);

        reportMinutePicker = (NumberPicker) reportDialog.findViewById(R.id.npreportMM);
        reportMinutePicker.setMaxValue(59);
        reportMinutePicker.setMinValue(0);
        reportMinutePicker.setWrapSelectorWheel(false);

        TextView q = (TextView) findViewById(R.id.tv4reportname);
        q.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Resets the dialog from the stored report on each tap. The stored hour and minute
                // are loaded in both branches, so they have to parse as integers even when the
                // report is off.
                if (report.equals("on")) {
                    switchreport.setChecked(true);
                    reportHourPicker.setEnabled(true);
                    reportMinutePicker.setEnabled(true);
                } else {
                    switchreport.setChecked(false);
                    reportHourPicker.setEnabled(false);
                    reportMinutePicker.setEnabled(false);
                }
                reportHourPicker.setValue(Integer.valueOf(reportHour));
                reportMinutePicker.setValue(Integer.valueOf(reportMinute));
                reportDialog.show();
            }
        });

        tvweekdyval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (report.equals("on")) {
                    switchreport.setChecked(true);
                    reportHourPicker.setEnabled(true);
                    reportMinutePicker.setEnabled(true);
                } else {
                    switchreport.setChecked(false);
                    reportHourPicker.setEnabled(false);
                    reportMinutePicker.setEnabled(false);
                }
                reportHourPicker.setValue(Integer.valueOf(reportHour));
                reportMinutePicker.setValue(Integer.valueOf(reportMinute));
                reportDialog.show();
            }
        });

        Button sendmodereport = (Button) reportDialog.findViewById(R.id.btnSendMode);
        Button cancelModereport = (Button) reportDialog.findViewById(R.id.btnModeCancel);

        sendmodereport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With the switch on, the picker values replace the stored time and reportTime is
                // padded; for example 20 and 0 give "20:00" and the label "20h:0m". Off keeps the
                // stored time and sets reportTime to "OFF".
                if (switchreport.isChecked() == true) {

                    report = "on";
                    reportHour = String.valueOf(reportHourPicker.getValue());
                    reportMinute = String.valueOf(reportMinutePicker.getValue());

                    String h = "";
                    String m;
                    if (reportHour.length() == 1) {
                        h = "0" + reportHour;
                    } else {
                        h = reportHour;
                    }
                    if (reportMinute.length() == 1) {
                        m = "0" + reportMinute;
                    } else {
                        m = reportMinute;
                    }
                    reportTime = h + ":" + m;

                    tvweekdyval.setText(reportHour + "h:" + reportMinute + "m");
                } else {
                    report = "off";
                    reportTime = "OFF";
                    tvweekdyval.setText(R.string.off);
                }

                reportDialog.dismiss();
            }
        });

        cancelModereport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportDialog.dismiss();
            }
        });

//--------------------------------------------------------------------MMS limit---------------------------------------------------------------------------

        mmsLimitDialog = new Dialog(this, R.style.DialogWithTitle);
        mmsLimitDialog.setContentView(R.layout.sif_setmmslimit);
        layoutParams.copyFrom(mmsLimitDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mmsLimitDialog.getWindow().setAttributes(layoutParams);
        mmsLimitDialog.setTitle(R.string.mmslimit);
        tvmmslimitvalue = (TextView) findViewById(R.id.tv4mmslimitvalue);
        // "0" is shown as no limit; any other stored value is shown as it is.
        if (mmsLimit.equals("0")) {
            tvmmslimitvalue.setText(R.string.nolimit);
        } else {
            tvmmslimitvalue.setText(mmsLimit);
        }
        mmsLimitPicker = (NumberPicker) mmsLimitDialog.findViewById(R.id.numberPicker2);
        // The picker runs from 1 to 99, so only the switch can produce the "0" that means no
        // limit.
        mmsLimitPicker.setMaxValue(99);
        mmsLimitPicker.setMinValue(1);
        mmsLimitPicker.setWrapSelectorWheel(false);

        mmsLimitSwitch = (Switch) mmsLimitDialog.findViewById(R.id.switch4);
        mmsLimitSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked==true){

                    mmsLimitPicker.setEnabled(true);
                }
                else
                {
                    mmsLimitPicker.setEnabled(false);
                }
            }
        });

        tvmmslimitvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets from mmsLimit on each tap. With no limit the picker is disabled but keeps
                // its last value.
                if (mmsLimit.equals("0")){
                    mmsLimitSwitch.setChecked(false);
                    mmsLimitPicker.setEnabled(false);
                }
                else {
                    mmsLimitSwitch.setChecked(true);
                    mmsLimitPicker.setEnabled(true);
                    mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));
                }
                mmsLimitDialog.show();
            }
        });

        TextView six = (TextView) findViewById(R.id.tv4mmslimit);
        six.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mmsLimit.equals("0")){
                    mmsLimitSwitch.setChecked(false);
                    mmsLimitPicker.setEnabled(false);
                }
                else {
                    mmsLimitSwitch.setChecked(true);
                    mmsLimitPicker.setEnabled(true);
                    mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));
                }
                mmsLimitDialog.show();
            }
        });

        final Button sendmodemmslimit = (Button) mmsLimitDialog.findViewById(R.id.btnSendMode);
        Button cancelModemmslimit = (Button) mmsLimitDialog.findViewById(R.id.btnModeCancel);

        sendmodemmslimit.setText("OK");
        sendmodemmslimit.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                // Switch on stores the picker value as a string, for example "25"; switch off
                // stores "0". mmsLimit goes into the send command unchanged, with no separate code
                // field.
                if (mmsLimitSwitch.isChecked()==true){
                    mmsLimit = String.valueOf(mmsLimitPicker.getValue());
                    tvmmslimitvalue.setText(mmsLimit);
                }
                else
                {
                    mmsLimit = "0";
                    tvmmslimitvalue.setText(R.string.nolimit);
                }

                mmsLimitDialog.dismiss();

            }

        });

        cancelModemmslimit.setOnClickListener(new View.OnClickListener()

                                              {
                                                  @Override
                                                  public void onClick(View v) {

                                                      mmsLimitDialog.dismiss();
                                                  }
                                              }

        );

//-----------------------------------------------------------------------------------SMS CON-----------------------------------------------------------------------------------

        smsControlDialog = new Dialog(this, R.style.DialogWithTitle);
        // The SMS control radios are preset here once, not on each tap, so a choice left behind by
        // Cancel is still selected the next time the dialog opens.
        smsControlDialog.setContentView(R.layout.sif_smscontrol);
        tvsmscntrlvalue = (TextView) findViewById(R.id.tv4smscntrlvalue);
        RadioGroup radiogroupSmsControl = (RadioGroup) smsControlDialog.findViewById(R.id.rgsmscontrol);
        // Only "upontrigger" counts as by trigger, with code "0" and child 0; every other value
        // shows always, with code "1" and child 1.
        if (smsControl.equals("upontrigger")) {
            tvsmscntrlvalue.setText(R.string.bytrigger);
            smsControlCode = "0";
            RadioButton rbcontrolon = (RadioButton) radiogroupSmsControl.getChildAt(0);
            rbcontrolon.setChecked(true);
        } else {
            tvsmscntrlvalue.setText(R.string.always);
            smsControlCode = "1";
            RadioButton rbcontrolon = (RadioButton) radiogroupSmsControl.getChildAt(1);
            rbcontrolon.setChecked(true);
        }

        layoutParams.copyFrom(smsControlDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        smsControlDialog.getWindow().setAttributes(layoutParams);
        smsControlDialog.setTitle(R.string.smscntrl);
        tvsmscntrlvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                smsControlDialog.show();
            }
        });

        TextView fourteenname = (TextView) findViewById(R.id.tv4smscntrl);
        fourteenname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                smsControlDialog.show();
            }

        });


        Button sendmodesmscntrl = (Button) smsControlDialog.findViewById(R.id.btnSendMode);
        Button cancelModesmscntrl = (Button) smsControlDialog.findViewById(R.id.btnModeCancel);
        sendmodesmscntrl.setText("OK");
        sendmodesmscntrl.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                RadioGroup radioGroup = (RadioGroup) smsControlDialog.findViewById(R.id.rgsmscontrol);

                // smscntrl1 sets upontrigger with code "0", and smscntrl2 sets alltime with code
                // "1"; any other checked id leaves everything unchanged.
                switch (radioGroup.getCheckedRadioButtonId()) {

                    case R.id.smscntrl1:
                        smsControl = "upontrigger";
                        tvsmscntrlvalue.setText(R.string.bytrigger);
                        smsControlCode = "0";
                        // SMS control by trigger also turns the camera switch on
                        if (camSwitch.equals("off")) {
                            // camSwitch and its flag change in memory here. They reach the row
                            // only through the main screen's control confirm, because the send
                            // confirm does not store camswitch.
                            camSwitch = "on";
                            camSwitchFlag = "0";
                            camSwitchValue.setText(R.string.on);
                            Toast.makeText(Sifar4Gcontrol.this, getString(R.string.camswitchtoast), Toast.LENGTH_LONG).show();
                        }
                        break;

                    case R.id.smscntrl2:
                        smsControl = "alltime";
                        smsControlCode = "1";
                        tvsmscntrlvalue.setText(R.string.always);
                        break;

                }
                smsControlDialog.dismiss();
            }
        });

        cancelModesmscntrl.setOnClickListener(new View.OnClickListener()

                                              {
                                                  @Override
                                                  public void onClick(View v) {

                                                      smsControlDialog.dismiss();
                                                  }
                                              }

        );

//--------------------------------------------------------------------MMS-----------------------------------------------------------------------------------------------------------------------------------------

        mmsDialog = new Dialog(this, R.style.DialogWithTitle);
        // MMS, SMTP and FTP each inflate their own copy of the sif3g_ftp layout, so the shared ids
        // rg_ftp, rbftpon and rbftpoff are found separately inside each dialog.
        mmsDialog.setContentView(R.layout.sif3g_ftp);
        final TextView tvmmsvalue = (TextView) findViewById(R.id.tv4mmsvalue);
        RadioGroup radiogroupfourteen = (RadioGroup) mmsDialog.findViewById(R.id.rg_ftp);
        // Only "on" counts as on, giving mmsFlag "1" and child 0; any other value gives "0" and
        // child 1.
        if (mms.equals("on")) {
            tvmmsvalue.setText(R.string.on);
            mmsFlag = "1";
            RadioButton rbfourteenone = (RadioButton) radiogroupfourteen.getChildAt(0);
            rbfourteenone.setChecked(true);
        } else {
            tvmmsvalue.setText(R.string.off);
            mmsFlag = "0";
            RadioButton rbfourteentwo = (RadioButton) radiogroupfourteen.getChildAt(1);
            rbfourteentwo.setChecked(true);
        }
        layoutParams.copyFrom(mmsDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mmsDialog.getWindow().setAttributes(layoutParams);
        mmsDialog.setTitle("MMS");
        tvmmsvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The radio is not reset on open, so it shows whatever was last selected, whether
                // OK was pressed or not.
                mmsDialog.show();
            }
        });


        TextView fifteenname = (TextView) findViewById(R.id.tv4mms);
        fifteenname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mmsDialog.show();
            }

        });

        Button sendmodefifteen = (Button) mmsDialog.findViewById(R.id.btnSendMode);
        Button cancelModefifteen = (Button) mmsDialog.findViewById(R.id.btnModeCancel);
        sendmodefifteen.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                RadioGroup radioGroup = (RadioGroup) mmsDialog.findViewById(R.id.rg_ftp);
                // rbftpon sets "on" and "1", and rbftpoff sets "off" and "0"; with no checked
                // radio nothing changes.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rbftpon:
                        mms = "on";
                        mmsFlag = "1";
                        tvmmsvalue.setText(R.string.on);
                        break;

                    case R.id.rbftpoff:
                        mms = "off";
                        mmsFlag = "0";
                        tvmmsvalue.setText(R.string.off);
                        break;
                }
                mmsDialog.dismiss();
            }
        });


        cancelModefifteen.setOnClickListener(new View.OnClickListener()

                                             {
                                                 @Override
                                                 public void onClick(View v) {

                                                     mmsDialog.dismiss();
                                                 }
                                             }

        );

//----------------------------------------------------------------SMTP--------------------------------------------------------------------------------------
        smtpDialog = new Dialog(this, R.style.DialogWithTitle);
        smtpDialog.setContentView(R.layout.sif3g_ftp);
        final TextView tvsmtpvalue = (TextView) findViewById(R.id.tv4smtpvalue);
        RadioGroup radiogroupthree = (RadioGroup) smtpDialog.findViewById(R.id.rg_ftp);
        // Only "on" counts as on. smtpFlag is the SMTP flag, set to "1" or "0" in step with
        // smtp.
        if (smtp.equals("on")) {
            tvsmtpvalue.setText(R.string.on);
            smtpFlag = "1";

            RadioButton rbthreeone = (RadioButton) radiogroupthree.getChildAt(0);
            rbthreeone.setChecked(true);
        } else {

            tvsmtpvalue.setText(R.string.off);
            smtpFlag = "0";
            RadioButton rbthreetwo = (RadioButton) radiogroupthree.getChildAt(1);
            rbthreetwo.setChecked(true);
        }
        layoutParams.copyFrom(smtpDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        smtpDialog.getWindow().setAttributes(layoutParams);
        smtpDialog.setTitle("SMTP");
        tvsmtpvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                smtpDialog.show();
            }
        });

        TextView eightname = (TextView) findViewById(R.id.tv4smtp);
        eightname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                smtpDialog.show();
            }
        });

        Button sendmodethree = (Button) smtpDialog.findViewById(R.id.btnSendMode);
        Button cancelModethree = (Button) smtpDialog.findViewById(R.id.btnModeCancel);
        sendmodethree.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                RadioGroup radioGroup = (RadioGroup) smtpDialog.findViewById(R.id.rg_ftp);
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rbftpon:
                        smtp = "on";
                        smtpFlag = "1";
                        tvsmtpvalue.setText(R.string.on);
                        break;

                    case R.id.rbftpoff:
                        smtp = "off";
                        smtpFlag = "0";
                        tvsmtpvalue.setText(R.string.off);
                        break;
                }
                smtpDialog.dismiss();
            }
        });


        cancelModethree.setOnClickListener(new View.OnClickListener()

                                           {
                                               @Override
                                               public void onClick(View v) {

                                                   smtpDialog.dismiss();
                                               }
                                           }

        );
//---------------------------------------------------------------FTP---------------------------------------------------------------------------------------------
        ftpDialog = new Dialog(this, R.style.DialogWithTitle);
        // FTP follows the same rules as MMS and SMTP, using ftp and ftpFlag.
        ftpDialog.setContentView(R.layout.sif3g_ftp);
        final TextView tvftpvalue = (TextView) findViewById(R.id.tv4ftpvalue);
        RadioGroup radiogroupseventeen = (RadioGroup) ftpDialog.findViewById(R.id.rg_ftp);
        if (ftp.equals("on")) {
            tvftpvalue.setText(R.string.on);
            ftpFlag = "1";
            RadioButton rbseventeenone = (RadioButton) radiogroupseventeen.getChildAt(0);

            rbseventeenone.setChecked(true);
        } else {

            tvftpvalue.setText(R.string.off);
            ftpFlag = "0";
            RadioButton rbseventeentwo = (RadioButton) radiogroupseventeen.getChildAt(1);
            rbseventeentwo.setChecked(true);
        }
        layoutParams.copyFrom(ftpDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        ftpDialog.getWindow().setAttributes(layoutParams);
        ftpDialog.setTitle("FTP");
        tvftpvalue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ftpDialog.show();
            }
        });

        TextView seventeenname = (TextView) findViewById(R.id.tv4ftp);
        seventeenname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ftpDialog.show();
            }
        });


        Button sendmodeseventeen = (Button) ftpDialog.findViewById(R.id.btnSendMode);
        Button cancelModeseventeen = (Button) ftpDialog.findViewById(R.id.btnModeCancel);
        sendmodeseventeen.setOnClickListener(new View.OnClickListener()

        {
            @Override
            public void onClick(View v) {

                RadioGroup radioGroup = (RadioGroup) ftpDialog.findViewById(R.id.rg_ftp);
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.rbftpon:
                        ftp = "on";
                        ftpFlag = "1";
                        tvftpvalue.setText(R.string.on);
                        break;

                    case R.id.rbftpoff:
                        ftp = "off";
                        ftpFlag = "0";
                        tvftpvalue.setText(R.string.off);
                        break;
                }
                ftpDialog.dismiss();
            }
        });


        cancelModeseventeen.setOnClickListener(new View.OnClickListener()

                                               {
                                                   @Override
                                                   public void onClick(View v) {

                                                       ftpDialog.dismiss();
                                                   }
                                               }

        );

//------------------------------------------------------Send Done-------------------------------------------------------------------------------------------------

        Button btnsend = (Button) findViewById(R.id.btnsend);
        // The send screen's button confirms with "send", which builds the send command from the
        // code fields set above.
        btnsend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialog("send");
            }
        });

        Button btnback = (Button) findViewById(R.id.btncancel);
        btnback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // flag is true on this screen, so back returns to the main screen.
                onBackPressed();

            }

        });//btns click listener
    }

    private String email3Copy, email4Copy;

    /**
     * Replaces the main screen with four phone fields prefilled from phone1 to phone4. The send
     * button copies the edited text into those fields and then asks for confirmation. The fields
     * change even if the confirm dialog is cancelled; only its confirm button saves and sends
     * them.
     */
    public void setPhones(View view) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rlmain);
        relativeLayout.removeAllViews();
        setContentView(R.layout.activity_sifar4g_control_phones);
        flag = true;

        EditText phone1Edt = (EditText) findViewById(R.id.edtxtphone1);
        phone1Edt.setText(phone1);

        EditText phone2Edt = (EditText) findViewById(R.id.edtxtphone2);
        phone2Edt.setText(phone2);

        EditText phone3Edt = (EditText) findViewById(R.id.edtxtphone3);
        phone3Edt.setText(phone3);

        EditText phone4Edt = (EditText) findViewById(R.id.edtxtphone4);
        phone4Edt.setText(phone4);

        Button sendBtn = (Button) findViewById(R.id.btnsend);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText phoneText1 = (EditText) findViewById(R.id.edtxtphone1);
                phone1 = phoneText1.getText().toString();

                EditText phoneText2 = (EditText) findViewById(R.id.edtxtphone2);
                phone2 = phoneText2.getText().toString();

                EditText phoneText3 = (EditText) findViewById(R.id.edtxtphone3);
                phone3 = phoneText3.getText().toString();

                EditText phoneText4 = (EditText) findViewById(R.id.edtxtphone4);
                phone4 = phoneText4.getText().toString();

                showConfirmDialog("phones");
            }
        });

        Button cancelBtn = (Button) findViewById(R.id.btncancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    /**
     * Same flow as setPhones, for email1 to email4, confirmed with "emails".
     */
    public void setEmails(View view) {
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rlmain);
        relativeLayout.removeAllViews();
        setContentView(R.layout.activity_sifar4g_control_emails);
        flag = true;

        EditText email1Edt = (EditText) findViewById(R.id.edtxtemail1);
        email1Edt.setText(email1);

        EditText email2Edt = (EditText) findViewById(R.id.edtxtemail2);
        email2Edt.setText(email2);

        EditText email3Edt = (EditText) findViewById(R.id.edtxtemail3);
        email3Edt.setText(email3);

        EditText email4Edt = (EditText) findViewById(R.id.edtxtemail4);
        email4Edt.setText(email4);

        Button sendBtn = (Button) findViewById(R.id.btnsend);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EditText email1Text = (EditText) findViewById(R.id.edtxtemail1);
                email1 = email1Text.getText().toString();
                if(email1 == null) email1Copy = "";
                else email1Copy = email1;

                EditText email2Text = (EditText) findViewById(R.id.edtxtemail2);
                email2 = email2Text.getText().toString();
                if(email2 == null) email2Copy = "";
                else email2Copy = email2;

                EditText email3Text = (EditText) findViewById(R.id.edtxtemail3);
                email3 = email3Text.getText().toString();
                if(email3 == null) email3Copy = "";
                else email3Copy = email3;

                EditText email4Text = (EditText) findViewById(R.id.edtxtemail4);
                email4 = email4Text.getText().toString();
                if(email4 == null) email4Copy = "";
                else email4Copy = email4;

                showConfirmDialog("emails");
            }
        });

        Button cancelBtn = (Button) findViewById(R.id.btncancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });
    }

    /**
     * Unregisters the receiver that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    /**
     * On a sub-screen, back restores the main layout and runs setupDialogs again, which rebuilds
     * every dialog from the current fields, so edits made earlier on the main screen show up
     * again. On the main screen back behaves as usual and closes the activity. For example phones
     * screen, back, back first returns to the main screen and then closes.
     */
    @Override
    public void onBackPressed() {

        if(flag) {
            RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rlmain);
            relativeLayout.removeAllViews();
            setContentView(R.layout.activity_sifar4g_control);
            setupDialogs();
            flag = false;
        }
        else super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.control_menu, menu);
        return true;
    }

    /**
     * editcamera opens AddEditCamera with who "view", the name and the number, and finishes this
     * screen; delcamera asks before deleting. Other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.editcamera:
                Intent intent = new Intent(this, AddEditCamera.class);
                intent.putExtra("who","view");
                intent.putExtra("name",cameraName);
                intent.putExtra("pphone", phone);
                startActivity(intent);
                finish();
                return true;
            case R.id.delcamera:
                deleteCamera();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    // Asks for confirmation, then builds the SMS command for the chosen settings group,
    // stores the values for this camera and sends the command to it
    private void showConfirmDialog(final String action) {
        // A new confirm dialog is built on each call. The action string picks the branch in the
        // confirm handler: "control", "send", "phones", and any other value is handled as e-mails.
        final Dialog dialog = new Dialog(this, R.style.DialogWithTitle);
        dialog.setContentView(R.layout.confdialog);
        layoutParams.copyFrom(dialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(layoutParams);
        dialog.setTitle(R.string.warningtitle);

        Button sendBtn = (Button) dialog.findViewById(R.id.btnSendMode);
        Button cancelBtn = (Button) dialog.findViewById(R.id.btnModeCancel);

        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each branch builds its command from the fields, writes the matching stored
                // strings to the camera's row and closes the database again; the command then goes
                // out through sendSms.
                SQLiteDatabase database;
                if(action.equals("control")) {
                    // For example mode Camera, 12MP, HD720p, length 10, one photo, max-dist, full
                    // flash, cycle off, high sense, switch on, delay, lapse and both timers off,
                    // and mask 1 give
                    // "$01*27#1#1#2#10#1#1#0#1#0#0#0#0#0#0#OFF#OFF#OFF#OFF#1#0#1#OFF#OFF#0#0#0#0$".
                    command = "$01*27#" + modeCode + "#" + photoSizeCode + "#" + videoSizeCode + "#" + videoLength + "#" + fotoNumber + "#"
                            + nightCode + "#" + flashPowerCode + "#" + "1#0#" + cycleCode + "#0#" + senseCode + "#" + camSwitchFlag + "#0#"
                            + delayCode + "#" + lapseCode + "#" + timerCode + "#" + timer2Code + "#" + sendPhotoFlag + "#" + sendVideoFlag + "#"
                            + sendPictures + "#" + "OFF#OFF#0#0#0#0$";

                    // The row keeps the stored strings, not the codes, so the next load derives
                    // the codes again in setupDialogs.
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("mode",mode);
                    contentValues.put("fotosize",photoSize);
                    contentValues.put("videosize",videoSize);
                    contentValues.put("fotonumber",fotoNumber);
                    contentValues.put("sendpictures",sendPictures);
                    contentValues.put("videolength",videoLength);
                    contentValues.put("delay",delay);
                    contentValues.put("delayH",delayHours);
                    contentValues.put("delayMin",delayMinutes);
                    contentValues.put("delaySec",delaySeconds);
                    contentValues.put("sense",sense);
                    contentValues.put("lapse",lapse);
                    contentValues.put("lapseHH",lapseHours);
                    contentValues.put("lapseMM",lapseMinutes);
                    contentValues.put("lapseSS",lapseSeconds);
                    contentValues.put("timer",timer);
                    contentValues.put("timeronHH", timerOnHour);
                    contentValues.put("timeronMin",timerOnMinute);
                    contentValues.put("timeroffHH",timerOffHour);
                    contentValues.put("timeroffMin",timerOffMinute);
                    contentValues.put("sendphoto",photoState);
                    contentValues.put("sendvideo",sendVideo);
                    contentValues.put("timer2",timer2Enabled);
                    contentValues.put("timer2onHH",timer2OnHour);
                    contentValues.put("timer2onMin",timer2OnMinute);
                    contentValues.put("timer2offHH",timer2OffHour);
                    contentValues.put("timer2offMin",timer2OffMinute);
                    contentValues.put("cycle",cycle);
                    contentValues.put("nightmode",nightMode);
                    contentValues.put("flashpower",flashPower);
                    contentValues.put("camswitch",camSwitch);

                    database = dbHelper.getWritableDatabase();
                    database.update("sifar4g",contentValues,"pphone=?",new String[]{phone});
                    database.close();
                }
                else if(action.equals("send")) {

                    // For example smsControlCode "1", sendSizeCode "2", no MMS limit, report off,
                    // MMS off, SMTP on and FTP off give "$10*13#1#2#0#OFF#0#0#0#1#0#0#0#0#0$".
                    command = "$10*13#" + smsControlCode + "#" + sendSizeCode + "#" + mmsLimit + "#" + reportTime +
                    "#0#0#" + mmsFlag + "#" + smtpFlag + "#" + ftpFlag + "#0#0#0#0$";

                    database = dbHelper.getWritableDatabase();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("sendsize",sendSize);
                    contentValues.put("MMSlimit",mmsLimit);
                    contentValues.put("SMScontrol", smsControl);
                    contentValues.put("SMScontrol",smsControl);
                    contentValues.put("mms_",mms);
                    contentValues.put("smtp_",smtp);
                    contentValues.put("ftp_",ftp);
                    contentValues.put("report",report);
                    contentValues.put("reportHH",reportHour);
                    contentValues.put("reportMM",reportMinute);

                    database.update("sifar4g",contentValues,"pphone=?",new String[]{phone});
                    database.close();
                }
                else if(action.equals("phones")) {

                    // An empty field leaves nothing between its separators; for example only
                    // phone1 "123" gives "$06*8#123####0#0#0#0$".
                    command = "$06*8#" + phone1 + "#" + phone2 + "#" +phone3+"#"+phone4+"#0#0#0#0$";

                    database = dbHelper.getWritableDatabase();

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("phone1",phone1);
                    contentValues.put("phone2",phone2);
                    contentValues.put("phone3",phone3);
                    contentValues.put("phone4",phone4);

                    database.update("sifar4g",contentValues,"pphone=?",new String[]{phone});
                    database.close();
                }
                else {

                    // Same shape as the phones command, with the prefix "$08*8#" and the four
                    // e-mail fields.
                    command = "$08*8#" + email1 + "#" + email2 + "#"+email3+"#"+email4+"#0#0#0#0$";

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("email1",email1);
                    contentValues.put("email2",email2);
                    contentValues.put("email3",email3);
                    contentValues.put("email4",email4);

                    database = dbHelper.getWritableDatabase();
                    database.update("sifar4g",contentValues,"pphone=?",new String[]{phone});
                    database.close();
                }
                // The row is written before the text is handed to sendSms, so the saved values
                // change even if sending later fails; sendSms first resets the status icons.
                sendSms(phone, command);
                dialog.dismiss();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks for confirmation, then removes what is kept for this camera: the table named by
     * sessionKey, its sifar4g row and its entry in the observer file. If no camera with push
     * enabled remains, push listening is stopped. Finally the gallery is brought back with the
     * delete action and this activity finishes.
     */
    private void deleteCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.delcamconf);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Uses the helper held statically by PhotogalleryView, not this activity's
                // dbHelper.
                SQLiteDatabase database = PhotogalleryView.dbHelper.getWritableDatabase();
                database.execSQL("DROP TABLE IF EXISTS " + sessionKey);
                database.delete("sifar4g", "pphone=?", new String[]{String.valueOf(phone)});
                // Each query counts the rows of one camera table whose push is "enabled"; the
                // total also adds CameraRepository.countPushEnabled for five more table names.
                Cursor cursor = database.query("acorn", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor1 = database.query("sifar", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor2 = database.query("sifar3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor3 = database.query("other", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor4 = database.query("balever", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor5 = database.query("acorn3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor6 = database.query("spromise", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                // No camera with push enabled is left: stop the push listener
                if (cursor.getCount() + cursor1.getCount() + cursor3.getCount() + cursor2.getCount()
                        + cursor4.getCount() + cursor5.getCount() + cursor6.getCount()
                        + CameraRepository.countPushEnabled(database, "acorn4g", "sifar35g", "sifar4g", "keepguard", "phototrap") == 0) {
                    startService(new Intent(Sifar4Gcontrol.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(Sifar4Gcontrol.this).sendBroadcast(new Intent("stop_job"));
                    // The smtp table's push column is set to "disabled" on every row, since the
                    // update has no where clause.
                    ContentValues cv = new ContentValues();
                    cv.put("push", "disabled");
                    database.update("smtp", cv, null, null);
                }
                // The cursors are closed after the count check, and the database is closed last.
                cursor.close();
                cursor1.close();
                cursor3.close();
                cursor2.close();
                cursor4.close();
                cursor5.close();
                cursor6.close();
                database.close();

                try {
                    // The observer file holds a serialised HashMap; this camera's number is
                    // removed as a key and the map is written back. A missing or unreadable file
                    // ends in the empty catch, and the deletion still goes on. An empty map is not
                    // rewritten.
                    FileInputStream fis = openFileInput("observer");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    HashMap map = (HashMap) ois.readObject();
                    ois.close();
                    fis.close();
                    if (map.size() != 0) {
                        map.remove(Sifar4Gcontrol.this.phone);

                        if (map.size() == 0) {
                        }
                        try {
                            FileOutputStream fos = openFileOutput("observer", MODE_PRIVATE);
                            ObjectOutputStream oos = new ObjectOutputStream(fos);
                            oos.writeObject(map);
                            oos.flush();
                            oos.close();
                            fos.close();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                }
                // CLEAR_TOP together with SINGLE_TOP returns to an existing gallery instance,
                // closes the activities above it and hands it this intent with action "delete".
                startActivity(new Intent(Sifar4Gcontrol.this, PhotogalleryView.class).setAction("delete").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });

        // Cancel does nothing beyond the dialog closing itself.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();
    }
}
