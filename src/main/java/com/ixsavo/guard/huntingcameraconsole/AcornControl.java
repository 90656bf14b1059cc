/*
 * Lets the user view and change the settings of one remote camera, identified by its phone number,
 * by sending short text commands to it. onCreate reads the camera's stored row from the "acorn"
 * table and fills the labels. It marks each setting with a sent or delivered icon taken from the
 * phone's SMS history, and builds one reusable dialog per setting. Each set* method opens its
 * dialog, and the dialog's send button updates the label and the shared field, builds a command of
 * the form "ltlNN*<payload>#aa" and calls sendCommand, which starts the SMSsender service. A local
 * broadcast receiver, registered before the first send, swaps the setting's progress bar for a
 * sent or delivered icon, found by the same key string passed as "param". The options menu either
 * edits the camera or deletes it together with its stored data.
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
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
 * All state lives in instance fields that onCreate fills and the dialog listeners later read and
 * overwrite, so a listener always sees the value from the most recent send, not the one present
 * when its dialog was built.
 */
public class AcornControl extends Activity {
	/**
	 * Used to open the database in onCreate and again in every handler that writes locally; the
	 * database field is closed after each use, so each write reopens it through this helper.
	 */
	PhotogalleryView.DatabaseHelper dbHelper;
	/**
	 * Built in onCreate as "a" followed by the phone without its first character, e.g. "+123456"
	 * gives "a123456"; deleteCamera drops the table of this name.
	 */
	String tableName;
	/**
	 * Taken from the "phone" extra and used as the SMS address filter, as the pphone key of the
	 * "acorn" row, as the destination in sendCommand and as the key removed from the observer map
	 * on delete.
	 */
	String phone;
	String cameraName;
	SQLiteDatabase database;
	ContentValues updateValues;

	int initialLimit = 10;
	int initialZero = 0;
	int initialOne = 1;
	int initialIndex = 0;

	/**
	 * These strings start as the columns of the stored row; each send listener overwrites its
	 * field with the new choice before sending, so reopening a dialog presets it to the last value
	 * sent, whether or not the camera confirmed it.
	 */
	String mode;
	String fotoSize;
	String videoSize;
	String fotoNumber;
	String videoLength;
	String delayMin;
	String delaySec;
	String serial;
	String sense;
	String sidePir;
	String mmsType;
	String mmsLimit;
	String timer;
	String timerOnHh;
	String timerOnMin;
	String timerOffHh;
	String timerOffMin;
	String timer2;
	String timer2OnHh;
	String timer2OnMin;
	String timer2OffHh;
	String timer2OffMin;
	String lapse;
	String lapseHh;
	String lapseMm;
	String lapseSs;
	String smsControl;
	String phone2OrEmail;
	String phone3OrEmail;
	String email;

	TextView modeText;
	Dialog modeDialog;
	/**
	 * Shared by every radio-button dialog: each opener reassigns it to its own dialog's group, and
	 * the send listener reads the field when clicked, so it uses the group of the dialog opened
	 * last.
	 */
	RadioGroup radioGroup;

	TextView fotoSizeText;
	Dialog fotoSizeDialog;
	
	TextView videoSizeText;	
	Dialog videoSizeDialog;
	
	TextView fotoNumberText;
	Dialog fotoNumberDialog;
	
	TextView videoLengthText;
	Dialog videoLengthDialog;
	NumberPicker videoLengthPicker;
	
	TextView delayText;
	Dialog delayDialog;
	NumberPicker delayMinPicker;
	NumberPicker delaySecPicker;
	
	TextView serialText;
	EditText serialEdit;
	Dialog serialDialog;
	Switch serialSwitch;
	
	TextView senseText;
	Dialog senseDialog;
	
	TextView lapseText;
	Dialog intervalDialog;
	NumberPicker lapseHhPicker;
	NumberPicker lapseMmPicker;
	NumberPicker lapseSsPicker;
	Switch intervalSwitch;
	
	TextView sidePirText;
	Dialog sidePirDialog;
	
	TextView mmsTypeText;
	Dialog mmsTypeDialog;
	
	TextView mmsLimitText;
	Dialog mmsLimitDialog;
	NumberPicker mmsLimitPicker;
	
	TextView timerText;
	Dialog timerDialog;
	NumberPicker timerOnHhPicker;
	NumberPicker timerOnMinPicker;
	NumberPicker timerOffHhPicker;
	NumberPicker timerOffMinPicker;
	Switch timerSwitch;
	
	TextView timer2Text;
	Dialog timer2Dialog;
	NumberPicker timer2OnHhPicker;
	NumberPicker timer2OnMinPicker;
	NumberPicker timer2OffHhPicker;
	NumberPicker timer2OffMinPicker;
	Switch timer2Switch;
	
	TextView smsControlText;
	Dialog smsIntervalDialog;
	Dialog smsOffDialog;
	NumberPicker smsIntervalPicker;
	Switch smsIntervalSwitch;
	
	EditText phone2Edit;
	TextView phone2Text;
	Dialog phone2Dialog;
	
	EditText phone3Edit;
	TextView phone3Text;
	Dialog phone3Dialog;
	
	EditText emailEdit;
	TextView emailText;
	Dialog emailDialog;
	
	/**
	 * Holds the command text most recently built by a send listener; each listener sets it and
	 * passes it to sendCommand straight away.
	 */
	String command;

	BroadcastReceiver statusReceiver;
	/**
	 * Starts false in onCreate and becomes true in registerStatusReceiver, so every send listener
	 * registers the receiver at most once however many commands are sent.
	 */
	Boolean receiverRegistered;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acorn_control);

		Intent intent=getIntent();
		// The extra must be present and non-empty: substring(1) on a null phone throws before any
		// view is filled, and the result also forms tableName.
		phone=intent.getStringExtra("phone");
		tableName="a"+phone.substring(1);
		cameraName=intent.getStringExtra("tname");
		receiverRegistered=false;

		// Each prefix here must be a key of tVals, whose value is the stem of two icon ids, e.g.
		// "ltl05*" gives "videolengthSent" and "videolengthDeliv"; the same pairs appear reversed
		// in smsinfo and must be kept in step.
		String[] tails={"ltl01*","ltl02*","ltl03*","ltl04*","ltl05*","ltl06*","ltl07*","ltl08*","ltl09*","ltl10*","ltl11*","ltl12*","ltl13*","ltl14*","ltl15*","ltl16*","ltl17*","ltl18*","ltl19*"};
		ContentValues tVals=new ContentValues();
		tVals.put("ltl01*","mode");
		tVals.put("ltl02*","fotosize");
		tVals.put("ltl03*","videosize");
		tVals.put("ltl04*","fotonumber");
		tVals.put("ltl05*","videolength");
		tVals.put("ltl06*","delayMin");
		tVals.put("ltl07*","serial");
		tVals.put("ltl08*","sense");
		tVals.put("ltl09*","timeStamp");
		tVals.put("ltl10*","sidePIR");
		tVals.put("ltl11*","MMStype");
		tVals.put("ltl12*","phone2orEmail");
		tVals.put("ltl13*","phone3orEmail");
		tVals.put("ltl14*","Email");
		tVals.put("ltl15*","MMSlimit");
		tVals.put("ltl16*","lapse");
		tVals.put("ltl17*","timer");
		tVals.put("ltl18*","timer2");
		tVals.put("ltl19*","SMScontrol");

		try {
			ContentResolver contentResolver=getContentResolver();
			// Only messages whose address equals the stored phone string exactly are scanned, in
			// the provider's default order.
			Cursor smsCursor=contentResolver.query(Uri.parse("content://sms/"), new String[]{"address","date","body","status"}, "address=?", new String[]{phone}, null);

			// For each command prefix, mark the first matching message in the history as sent or delivered
			if(smsCursor.moveToFirst()) {
				for(String t:tails) {
					// The cursor is rewound for every prefix because the previous prefix's scan
					// left it on its match or past the last row.
					smsCursor.moveToFirst();
					while(true) {
						if((smsCursor.getString(smsCursor.getColumnIndex("body"))!=null)&&(smsCursor.getString(smsCursor.getColumnIndex("body")).contains(t))) {
							// A status of "0" is shown as delivered and any other status as sent
							// only, e.g. a message containing "ltl08*" with status "0" makes
							// "senseDeliv" visible.
							if(smsCursor.getString(smsCursor.getColumnIndex("status")).equals("0")) {
								// getIdentifier resolves the view id by name at run time, so the
								// layout ids must keep exactly the stem plus "Sent" or "Deliv";
								// renaming a view breaks the lookup without a compile error.
								int im=getResources().getIdentifier(tVals.getAsString(t)+"Deliv","id",getPackageName());
								ImageView iv=(ImageView)findViewById(im);
								iv.setVisibility(View.VISIBLE);
							}
							else {
								int im=getResources().getIdentifier(tVals.getAsString(t)+"Sent","id",getPackageName());
								ImageView iv=(ImageView)findViewById(im);
								iv.setVisibility(View.VISIBLE);
							}
							break;
						}
						else {
							if(!smsCursor.moveToNext()) {
								break;
							}
						}
					}
				}
			}
			smsCursor.close();
		} catch(Exception e) {
			e.printStackTrace();
			startActivity(new Intent(AcornControl.this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission","readsms"));
			finish();
			return;
		}
		// Created once and reused by every local write, so each later update also writes back the
		// columns put by earlier writes in this activity, with the values they had at that time.
		updateValues=new ContentValues();
		dbHelper=new PhotogalleryView.DatabaseHelper(this);
		database=dbHelper.getWritableDatabase();
		String[] selArgs={phone};
		// Only the first row whose pphone equals the camera's phone is read; all settings fields
		// are copied from it as strings.
		Cursor cur=database.query("acorn",null,"pphone=?",selArgs,null,null,null);
		if(cur.moveToFirst()) {
			mode=cur.getString(cur.getColumnIndex("mode"));
			fotoSize=cur.getString(cur.getColumnIndex("fotosize"));
			videoSize=cur.getString(cur.getColumnIndex("videosize"));
			fotoNumber=cur.getString(cur.getColumnIndex("fotonumber"));
			videoLength=cur.getString(cur.getColumnIndex("videolength"));
			delayMin=cur.getString(cur.getColumnIndex("delayMin"));
			delaySec=cur.getString(cur.getColumnIndex("delaySec"));
			serial=cur.getString(cur.getColumnIndex("serial"));
			sense=cur.getString(cur.getColumnIndex("sense"));
			lapse=cur.getString(cur.getColumnIndex("lapse"));
			lapseHh=cur.getString(cur.getColumnIndex("lapseHH"));
			lapseMm=cur.getString(cur.getColumnIndex("lapseMM"));
			lapseSs=cur.getString(cur.getColumnIndex("lapseSS"));
			sidePir=cur.getString(cur.getColumnIndex("sidePIR"));
			mmsType=cur.getString(cur.getColumnIndex("MMStype"));
			mmsLimit=cur.getString(cur.getColumnIndex("MMSlimit"));
			timer=cur.getString(cur.getColumnIndex("timer"));
			timerOnHh=cur.getString(cur.getColumnIndex("timeronHH"));
			timerOnMin=cur.getString(cur.getColumnIndex("timeronMin"));
			timerOffHh=cur.getString(cur.getColumnIndex("timeroffHH"));
			timerOffMin=cur.getString(cur.getColumnIndex("timeroffMin"));
			timer2=cur.getString(cur.getColumnIndex("timer2"));
			timer2OnHh=cur.getString(cur.getColumnIndex("timer2onHH"));
			timer2OnMin=cur.getString(cur.getColumnIndex("timer2onMin"));
			timer2OffHh=cur.getString(cur.getColumnIndex("timer2offHH"));
			timer2OffMin=cur.getString(cur.getColumnIndex("timer2offMin"));
			smsControl=cur.getString(cur.getColumnIndex("SMScontrol"));
			phone2OrEmail=cur.getString(cur.getColumnIndex("phone2orEmail"));
			phone3OrEmail=cur.getString(cur.getColumnIndex("phone3orEmail"));
			email=cur.getString(cur.getColumnIndex("Email"));
			// The cursor and database are closed as soon as the fields are copied; later writes
			// reopen the database through dbHelper.
			cur.close();
			database.close();

			TextView cn=(TextView)findViewById(R.id.textView13);
			cn.setText(cameraName+"\n"+phone);
			
			// Every dialog is built once here and shown again on each open, so picker and switch
			// states persist between opens unless an opener resets them; the one LayoutParams
			// object is refreshed from each new dialog's window and then set to wrap content.
			modeDialog=new Dialog(this,R.style.DialogWithTitle);
	        modeDialog.setContentView(R.layout.setmode);
	        WindowManager.LayoutParams modeWindowManager=new WindowManager.LayoutParams();
	        modeWindowManager.copyFrom(modeDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeDialog.getWindow().setAttributes(modeWindowManager);
	        modeDialog.setTitle(R.string.mode);
	        modeText=(TextView)findViewById(R.id.txtmode);
	        // A switch on a null String throws, so mode, videoSize, sense and sidePir must be
	        // stored; an unlisted value leaves the label as laid out, and both "Camera" and
	        // "camera" show the photo label.
	        switch(mode) {
	        	case "Camera":
	        		modeText.setText(R.string.photomode);
	        		break;
	        	case "camera":
	        		modeText.setText(R.string.photomode);
	        		break;
	        	case "Video":
	        		modeText.setText(R.string.videomode);
	        		break;
	        	case "Cam+Video":
	        		modeText.setText(R.string.photovideo);
	        		break;
	        }
				
			fotoSizeDialog=new Dialog(this,R.style.DialogWithTitle);
	        fotoSizeDialog.setContentView(R.layout.setfotosize);
	        modeWindowManager.copyFrom(fotoSizeDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        fotoSizeDialog.getWindow().setAttributes(modeWindowManager);
	        fotoSizeDialog.setTitle(R.string.photosize);
	        fotoSizeText=(TextView)findViewById(R.id.txtfotosize);
	        fotoSizeText.setText(fotoSize);
			
			videoSizeDialog=new Dialog(this,R.style.DialogWithTitle);
	        videoSizeDialog.setContentView(R.layout.setvideosize);
	        modeWindowManager.copyFrom(videoSizeDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        videoSizeDialog.getWindow().setAttributes(modeWindowManager);
	        videoSizeDialog.setTitle(R.string.videosize);
	        videoSizeText=(TextView)findViewById(R.id.txtvideosize);
	        // These code-to-resolution pairs are repeated in setvideosize, which sets the same
	        // labels after a send, e.g. "fullHD" shows "1440 x 1080".
	        switch(videoSize) {
	        	case "fullHD":
	        		videoSizeText.setText("1440 x 1080");
	        		break;
	        	case "halfHD":
	        		videoSizeText.setText("1280 x 720");
	        		break;
	        	case "VGA":
	        		videoSizeText.setText("640 x 480");
	        		break;
	        }
	        
	        fotoNumberDialog=new Dialog(this,R.style.DialogWithTitle);
	        fotoNumberDialog.setContentView(R.layout.setfotonumber);
	        modeWindowManager.copyFrom(fotoNumberDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        fotoNumberDialog.getWindow().setAttributes(modeWindowManager);
	        fotoNumberDialog.setTitle(R.string.photonumber);
	        fotoNumberText=(TextView)findViewById(R.id.txtfotonumber);
	        fotoNumberText.setText(fotoNumber);
	        
	        videoLengthText=(TextView)findViewById(R.id.textView23);
	        videoLengthText.setText(videoLength);
	        videoLengthDialog=new Dialog(this,R.style.DialogWithTitle);
	        videoLengthDialog.setContentView(R.layout.setvideolength);
	        modeWindowManager.copyFrom(videoLengthDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        videoLengthDialog.getWindow().setAttributes(modeWindowManager);
	        videoLengthDialog.setTitle(R.string.androidvideolength);
	        // The picker is looked up in the dialog's own view tree, not the activity's; its range
	        // is 1 to 60, and Integer.valueOf throws if the stored length is not a numeric string.
	        videoLengthPicker=(NumberPicker)videoLengthDialog.findViewById(R.id.numberPicker2);
	        videoLengthPicker.setMaxValue(60);
	        videoLengthPicker.setMinValue(1);
	        videoLengthPicker.setValue(Integer.valueOf(videoLength));
	        videoLengthPicker.setWrapSelectorWheel(false);
	        
	        delayText=(TextView)findViewById(R.id.textView25);
	        delayText.setText(delayMin+"m:"+delaySec+"s");
	        delayDialog=new Dialog(this,R.style.DialogWithTitle);
	        delayDialog.setContentView(R.layout.setdelay);
	        modeWindowManager.copyFrom(delayDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        delayDialog.getWindow().setAttributes(modeWindowManager);
	        delayDialog.setTitle(R.string.delay);
	        // Minutes and seconds both range 0 to 59; setdelay sets both pickers again from the
	        // fields each time the dialog opens.
	        delayMinPicker=(NumberPicker)delayDialog.findViewById(R.id.numberPicker1);
	        delayMinPicker.setMaxValue(59);
	        delayMinPicker.setMinValue(0);
	        delayMinPicker.setWrapSelectorWheel(false);
	        delayMinPicker.setValue(Integer.valueOf(delayMin));
	        delaySecPicker=(NumberPicker)delayDialog.findViewById(R.id.numberPicker2);
	        delaySecPicker.setMaxValue(59);
	        delaySecPicker.setMinValue(0);
	        delaySecPicker.setWrapSelectorWheel(false);
	        delaySecPicker.setValue(Integer.valueOf(delaySec));
	        
	        serialDialog=new Dialog(this,R.style.DialogWithTitle);
	        serialDialog.setContentView(R.layout.setserial);
	        modeWindowManager.copyFrom(serialDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        serialDialog.getWindow().setAttributes(modeWindowManager);
	        serialDialog.setTitle(R.string.serial);
	        serialText=(TextView)findViewById(R.id.textView29);
	        // When no serial is stored, the label keeps the text from the layout.
	        if(serial!=null&&!serial.equals("")) {
	        	serialText.setText(serial);
	        }
	        
	        senseDialog=new Dialog(this,R.style.DialogWithTitle);
	        senseDialog.setContentView(R.layout.setsense);
	        modeWindowManager.copyFrom(senseDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        senseDialog.getWindow().setAttributes(modeWindowManager);
	        senseDialog.setTitle(R.string.sense);
	        senseText=(TextView)findViewById(R.id.txtsense);
	        switch(sense) {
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
	        
	        lapseText=(TextView)findViewById(R.id.textView33);
	        // Any case of "Off" shows Off; otherwise the stored parts are shown unpadded, e.g.
	        // "1h: 5m: 30s: ".
	        if(lapse.equalsIgnoreCase("Off")) {
	        	lapseText.setText("Off");
	        }
	        else {
	        	lapseText.setText(lapseHh+"h: "+lapseMm+"m: "+lapseSs+"s: ");
	        }
	        intervalDialog=new Dialog(this,R.style.DialogWithTitle);
	        intervalDialog.setContentView(R.layout.setinterval);
	        modeWindowManager.copyFrom(intervalDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        intervalDialog.getWindow().setAttributes(modeWindowManager);
	        intervalDialog.setTitle(R.string.timelapse);
	        intervalSwitch=(Switch)intervalDialog.findViewById(R.id.switch2);
	        lapseHhPicker=(NumberPicker)intervalDialog.findViewById(R.id.numberPicker1);
	        lapseHhPicker.setMaxValue(23);
	        lapseHhPicker.setMinValue(0);
	        lapseHhPicker.setWrapSelectorWheel(false);
	        lapseMmPicker=(NumberPicker)intervalDialog.findViewById(R.id.numberPicker2);
	        lapseMmPicker.setMaxValue(59);
	        lapseMmPicker.setMinValue(0);
	        lapseMmPicker.setWrapSelectorWheel(false);
	        lapseSsPicker=(NumberPicker)intervalDialog.findViewById(R.id.numberPicker3);
	        lapseSsPicker.setMaxValue(59);
	        lapseSsPicker.setMinValue(0);
	        lapseSsPicker.setWrapSelectorWheel(false);
	        // The interval dialog starts with its switch off and pickers disabled; setInterval
	        // enables them only when lapse is exactly "ON", the value its own send listener
	        // writes.
	        intervalSwitch.setChecked(false);
            lapseHhPicker.setEnabled(false);
            lapseMmPicker.setEnabled(false);
            lapseSsPicker.setEnabled(false);
	        
	        sidePirDialog=new Dialog(this,R.style.DialogWithTitle);
	        sidePirDialog.setContentView(R.layout.setpir);
	        modeWindowManager.copyFrom(sidePirDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        sidePirDialog.getWindow().setAttributes(modeWindowManager);
	        sidePirDialog.setTitle(R.string.sidePIR);
	        sidePirText=(TextView)findViewById(R.id.txtpir);
	        switch(sidePir) {
	        	case "On":
	        		sidePirText.setText(R.string.on);
	        		break;
	        	case "Off":
	        		sidePirText.setText(R.string.off);
	        		break;
	        }
	        
	        mmsTypeDialog=new Dialog(this,R.style.DialogWithTitle);
	        mmsTypeDialog.setContentView(R.layout.setmmstype);
	        modeWindowManager.copyFrom(mmsTypeDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        mmsTypeDialog.getWindow().setAttributes(modeWindowManager);
	        mmsTypeDialog.setTitle(R.string.mmstype);
	        mmsTypeText=(TextView)findViewById(R.id.txtMMStype);
	        mmsTypeText.setText(mmsType);
	        
	        mmsLimitDialog=new Dialog(this,R.style.DialogWithTitle);
	        mmsLimitDialog.setContentView(R.layout.setlimitmms);
	        modeWindowManager.copyFrom(mmsLimitDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        mmsLimitDialog.getWindow().setAttributes(modeWindowManager);
	        mmsLimitDialog.setTitle(R.string.mmslimit);
	        mmsLimitText=(TextView)findViewById(R.id.tv38);
	        // A stored limit of "0" is shown as no limit; setmmslimit applies the same rule after
	        // a send.
	        if(mmsLimit.equals("0")) {
	        	mmsLimitText.setText(R.string.nolimit);
	        }
	        else {
	        	mmsLimitText.setText(mmsLimit);
	        }
	        
	        timerText=(TextView)findViewById(R.id.textView39);
	        // Both times are shown only when timer equals "On", unpadded and with localized words,
	        // e.g. "On: 7h:5m" above "Off: 19h:30m".
	        if(timer.equals("On")) {
	        	timerText.setText(getString(R.string.on)+": "+timerOnHh+"h:"+timerOnMin+"m\n"+getString(R.string.off)+": "+timerOffHh+"h:"+timerOffMin+"m");
	        }
	        else {
	        	timerText.setText(R.string.off);
	        }
	        timerDialog=new Dialog(this,R.style.DialogWithTitle);
	        timerDialog.setContentView(R.layout.settimer);
	        modeWindowManager.copyFrom(timerDialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        timerDialog.getWindow().setAttributes(modeWindowManager);
	        timerDialog.setTitle(R.string.timer);
	        timerSwitch=(Switch)timerDialog.findViewById(R.id.switch2);
	        timerOnHhPicker=(NumberPicker)timerDialog.findViewById(R.id.numberPicker11);
	        timerOnHhPicker.setMaxValue(23);
	        timerOnHhPicker.setMinValue(0);
	        timerOnHhPicker.setWrapSelectorWheel(false);
	        timerOnMinPicker=(NumberPicker)timerDialog.findViewById(R.id.numberPicker12);
	        timerOnMinPicker.setMaxValue(59);
	        timerOnMinPicker.setMinValue(0);
	        timerOnMinPicker.setWrapSelectorWheel(false);
	        timerOffHhPicker=(NumberPicker)timerDialog.findViewById(R.id.numberPicker13);
	        timerOffHhPicker.setMaxValue(23);
	        timerOffHhPicker.setMinValue(0);
	        timerOffHhPicker.setWrapSelectorWheel(false);
	        timerOffMinPicker=(NumberPicker)timerDialog.findViewById(R.id.numberPicker14);
	        timerOffMinPicker.setMaxValue(59);
	        timerOffMinPicker.setMinValue(0);
	        timerOffMinPicker.setWrapSelectorWheel(false);
	        // The stored times are loaded in both branches, so the dialog shows them even while
	        // the timer is off; when off the pickers are also disabled until the switch listener
	        // set in settimer enables them.
	        if(timer.equals("On")) {
	        	timerSwitch.setChecked(true);
	        	timerOnHhPicker.setValue(Integer.valueOf(timerOnHh));
	            timerOnMinPicker.setValue(Integer.valueOf(timerOnMin));
	            timerOffHhPicker.setValue(Integer.valueOf(timerOffHh));
	            timerOffMinPicker.setValue(Integer.valueOf(timerOffMin));
	        }
	        else {
	        	timerSwitch.setChecked(false);
	            timerOnHhPicker.setEnabled(false);
	            timerOnHhPicker.setValue(Integer.valueOf(timerOnHh));
	            timerOnMinPicker.setEnabled(false);
	            timerOnMinPicker.setValue(Integer.valueOf(timerOnMin));
	            timerOffHhPicker.setEnabled(false);
	            timerOffHhPicker.setValue(Integer.valueOf(timerOffHh));
	            timerOffMinPicker.setEnabled(false);
	            timerOffMinPicker.setValue(Integer.valueOf(timerOffMin));
	        }
	        
	        timer2Text=(TextView)findViewById(R.id.textView47);
	        if(timer2.equals("On")) {
	        	timer2Text.setText(getString(R.string.on)+": "+timer2OnHh+"h:"+timer2OnMin+"m\n"+getString(R.string.off)+": "+timer2OffHh+"h:"+timer2OffMin+"m");
	        }
	        else {
	        	timer2Text.setText(R.string.off);
	        }
	        timer2Dialog=new Dialog(this,R.style.DialogWithTitle);
	        // timer2 reuses the settimer layout, but every view is looked up in timer2Dialog, so
	        // the two timers have separate switches and pickers.
	        timer2Dialog.setContentView(R.layout.settimer);
	        modeWindowManager.copyFrom(timer2Dialog.getWindow().getAttributes());
	        modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
	        modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
	        timer2Dialog.getWindow().setAttributes(modeWindowManager);
	        timer2Dialog.setTitle(R.string.timer2);
	        timer2Switch=(Switch)timer2Dialog.findViewById(R.id.switch2);
	        timer2OnHhPicker=(NumberPicker)timer2Dialog.findViewById(R.id.numberPicker11);
	        timer2OnHhPicker.setMaxValue(23);
	        timer2OnHhPicker.setMinValue(0);
	        timer2OnHhPicker.setWrapSelectorWheel(false);
	        timer2OnMinPicker=(NumberPicker)timer2Dialog.findViewById(R.id.numberPicker12);
	        timer2OnMinPicker.setMaxValue(59);
	        timer2OnMinPicker.setMinValue(0);
	        timer2OnMinPicker.setWrapSelectorWheel(false);
	        timer2OffHhPicker=(NumberPicker)timer2Dialog.findViewById(R.id.numberPicker13);
	        timer2OffHhPicker.setMaxValue(23);
	        timer2OffHhPicker.setMinValue(0);
	        timer2OffHhPicker.setWrapSelectorWheel(false);
	        timer2OffMinPicker=(NumberPicker)timer2Dialog.findViewById(R.id.numberPicker14);
	        timer2OffMinPicker.setMaxValue(59);
	        timer2OffMinPicker.setMinValue(0);
	        timer2OffMinPicker.setWrapSelectorWheel(false);
	        if(timer2.equals("On")) {
	        	timer2Switch.setChecked(true);
	        	timer2OnHhPicker.setValue(Integer.valueOf(timer2OnHh));
	            timer2OnMinPicker.setValue(Integer.valueOf(timer2OnMin));
	            timer2OffHhPicker.setValue(Integer.valueOf(timer2OffHh));
	            timer2OffMinPicker.setValue(Integer.valueOf(timer2OffMin));
	        }
	        else {
	        	timer2Switch.setChecked(false);
	            timer2OnHhPicker.setEnabled(false);
	            timer2OnHhPicker.setValue(Integer.valueOf(timer2OnHh));
	            timer2OnMinPicker.setEnabled(false);
	            timer2OnMinPicker.setValue(Integer.valueOf(timer2OnMin));
	            timer2OffHhPicker.setEnabled(false);
	            timer2OffHhPicker.setValue(Integer.valueOf(timer2OffHh));
	            timer2OffMinPicker.setEnabled(false);
	            timer2OffMinPicker.setValue(Integer.valueOf(timer2OffMin));
	        }
	        
	        smsControlText=(TextView)findViewById(R.id.textView49);
	        // The lower-case string "off" marks SMS control as disabled; any other stored value is
	        // shown as it stands.
	        if(smsControl.equals("off")) {
	        	smsControlText.setText(R.string.off);
	        }
	        else {
	        	smsControlText.setText(smsControl);
	        }
	        
	        smsIntervalDialog=new Dialog(this,R.style.DialogWithTitle);
		    smsIntervalDialog.setContentView(R.layout.smsnterval);
		    modeWindowManager.copyFrom(smsIntervalDialog.getWindow().getAttributes());
		    modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
		    modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
		    smsIntervalDialog.getWindow().setAttributes(modeWindowManager);
	        smsIntervalDialog.setTitle(R.string.SMScntrl);
		    smsIntervalSwitch=(Switch)smsIntervalDialog.findViewById(R.id.switch3);
		    // The picker ranges 0 to 24 and starts at 0; it is not preset from smsControl here or
		    // when the dialog opens.
		    smsIntervalPicker=(NumberPicker)smsIntervalDialog.findViewById(R.id.numberPicker2);
		    smsIntervalPicker.setMaxValue(24);
		    smsIntervalPicker.setMinValue(0);
		    smsIntervalPicker.setWrapSelectorWheel(false);
		    smsIntervalPicker.setValue(0);
		    
		    // Confirmation dialog shown by setSMSinterval before the command that turns SMS
		    // control off is sent.
		    smsOffDialog=new Dialog(this,R.style.DialogWithTitle);
		    smsOffDialog.setContentView(R.layout.smsoff);
		    modeWindowManager.copyFrom(smsOffDialog.getWindow().getAttributes());
		    modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
		    modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
		    smsOffDialog.getWindow().setAttributes(modeWindowManager);
		    smsOffDialog.setTitle(R.string.warningtitle);
		    
		    phone2Dialog=new Dialog(this,R.style.DialogWithTitle);
		    phone2Dialog.setContentView(R.layout.setaddphone2oremail);
		    modeWindowManager.copyFrom(phone2Dialog.getWindow().getAttributes());
		    modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
		    modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
		    phone2Dialog.getWindow().setAttributes(modeWindowManager);
		    phone2Dialog.setTitle(R.string.phone2);
		    // Both phone layouts use editText4, but each lookup runs inside its own dialog, so
		    // phone2Edit and phone3Edit are different boxes.
		    phone2Edit=(EditText)phone2Dialog.findViewById(R.id.editText4);
		    phone2Text=(TextView)findViewById(R.id.txtviewphone2);
	        // phone2OrEmail, phone3OrEmail and email must be non-null, since equals is called on
	        // them; an empty string shows the placeholder text instead.
	        if(phone2OrEmail.equals("")) {
	        	phone2Text.setText(R.string.phone2);
	        }
	        else {
	        	phone2Text.setText(phone2OrEmail);
	        }
		    
	        phone3Dialog=new Dialog(this,R.style.DialogWithTitle);
		    phone3Dialog.setContentView(R.layout.setaddphone3oremail);
		    modeWindowManager.copyFrom(phone3Dialog.getWindow().getAttributes());
		    modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
		    modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
		    phone3Dialog.getWindow().setAttributes(modeWindowManager);
		    phone3Dialog.setTitle(R.string.phone3);
		    phone3Edit=(EditText)phone3Dialog.findViewById(R.id.editText4);
		    phone3Text=(TextView)findViewById(R.id.txtviewphone3);
	        if(phone3OrEmail.equals("")) {
	        	phone3Text.setText(R.string.phone3);
	        }
	        else {
	        	phone3Text.setText(phone3OrEmail);
	        }
	        
	        emailDialog=new Dialog(this,R.style.DialogWithTitle);
		    emailDialog.setContentView(R.layout.setmail2);
		    modeWindowManager.copyFrom(emailDialog.getWindow().getAttributes());
		    modeWindowManager.width=WindowManager.LayoutParams.WRAP_CONTENT;
		    modeWindowManager.height=WindowManager.LayoutParams.WRAP_CONTENT;
		    emailDialog.getWindow().setAttributes(modeWindowManager);
	        emailDialog.setTitle(R.string.setemail);
		    emailEdit=(EditText)emailDialog.findViewById(R.id.edtxtemail);
		    emailText=(TextView)findViewById(R.id.txtviewmail);
	        if(email.equals("")) {
	        	emailText.setText(R.string.email);
	        }
	        else {
	        	emailText.setText(email);
	        }
		}
		else {
			// No stored row: the database is closed, DbErrorDialog is opened and this activity
			// finishes without building any dialog, so no set* method can run usefully.
			cur.close();
			database.close();
			startActivity(new Intent(this,DbErrorDialog.class));
			finish();
		}
	}

	/**
	 * Creates one receiver for the actions "sms_sent", "sms_notsent" and "sms_delivered" and
	 * registers it with LocalBroadcastManager, so only local broadcasts from this process reach
	 * it; the send listeners call it just before their first sendCommand.
	 */
	public void registerStatusReceiver() {
		// Updates the progress bar and sent/delivered marks of the setting named in "param"
		statusReceiver=new BroadcastReceiver() {
			@Override
			public void onReceive(Context context,Intent intent) {
				String param=intent.getStringExtra("param");
				if(param!=null) {
					// The filter admits only the three actions below, so getAction always matches
					// a case; intents without a "param" extra are ignored.
					switch(intent.getAction()) {
						case "sms_sent":
							int pb;
							// View ids are built from the param text, e.g. param "timer" gives
							// "timerPB" and "timerSent".
							pb=context.getResources().getIdentifier(param+"PB","id",context.getPackageName());
							(findViewById(pb)).setVisibility(View.INVISIBLE);
							int im=context.getResources().getIdentifier(param+"Sent","id",context.getPackageName());
							(findViewById(im)).setVisibility(View.VISIBLE);
							break;
						case "sms_notsent":
							// Only the progress bar is hidden; the send listener already hid both
							// icons, so a failed send leaves the row with no mark.
							int pb2=context.getResources().getIdentifier(param+"PB","id",context.getPackageName());
							(findViewById(pb2)).setVisibility(View.INVISIBLE);
							break;
						case "sms_delivered":
							// Delivery swaps the sent icon for the delivered one, e.g. "senseSent"
							// hidden and "senseDeliv" shown.
							int im2=context.getResources().getIdentifier(param+"Sent","id",context.getPackageName());
							(findViewById(im2)).setVisibility(View.INVISIBLE);
							int im3=context.getResources().getIdentifier(param+"Deliv","id",context.getPackageName());
							(findViewById(im3)).setVisibility(View.VISIBLE);
							break;
					}
				}
			}
		};
		IntentFilter intentFilter=new IntentFilter("sms_sent");
		intentFilter.addAction("sms_notsent");
		intentFilter.addAction("sms_delivered");
		LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver,intentFilter);
		receiverRegistered=true;
	}

	/**
	 * Presets the radio group from mode, then on send maps child index 0, 1 or 2 to "Camera",
	 * "Video" or "Cam+Video" and to code 0, 1 or 2, e.g. index 1 sends "ltl01*1#aa".
	 */
	public void setmode(View view) {
		Button send=(Button)modeDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)modeDialog.findViewById(R.id.btnModeCancel);
		radioGroup=(RadioGroup)modeDialog.findViewById(R.id.radiogroup);
		switch(mode) {
			case "Camera":
				radioGroup.check(R.id.radioModeCamera);
				break;
			case "camera":
				radioGroup.check(R.id.radioModeCamera);
				break;
			case "Video":
				radioGroup.check(R.id.radioModeVideo);
				break;
			case "Cam+Video":
				radioGroup.check(R.id.radioModeCamVideo);
				break;
		}
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The case is chosen by the checked button's position in the group, not by its id,
				// so reordering the buttons in the layout changes the code sent.
				RadioButton radioButton=(RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
				switch(radioGroup.indexOfChild(radioButton)) {
					case 0:
						mode="Camera";
						command="ltl01*0#aa";
						modeText.setText(R.string.photomode);
						break;
					case 1:
						mode="Video";
						command="ltl01*1#aa";
						modeText.setText(R.string.videomode);
						break;
					case 2:
						mode="Cam+Video";
						command="ltl01*2#aa";
						modeText.setText(R.string.photovideo);
						break;
				}
				((ImageView)findViewById(R.id.modeSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.modeDeliv)).setVisibility(View.INVISIBLE);
				modeDialog.dismiss();
				// The receiver is registered before sendCommand so it already listens when the
				// status of this message is broadcast.
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.modePB)).setVisibility(View.VISIBLE);
				// The key "mode" must equal the stem of this row's view ids, because the receiver
				// turns the "param" it gets back into "modePB", "modeSent" and "modeDeliv".
				sendCommand(phone,command,"mode",mode);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				modeDialog.dismiss();
			}
		});
		modeDialog.show();
	}

	public void setfotosize(View view) {
		Button send=(Button)fotoSizeDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)fotoSizeDialog.findViewById(R.id.btnModeCancel);
		radioGroup=(RadioGroup)fotoSizeDialog.findViewById(R.id.radiogroup);
		switch(fotoSize) {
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
		// Listeners are set again on every open; setOnClickListener replaces the earlier one, so a
		// click never runs two handlers.
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioButton radioButton=(RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
				// Index 0, 1 or 2 maps to "12MP", "5MP" or "2MP" and codes 0, 1 or 2; the label
				// shows the size string itself.
				switch(radioGroup.indexOfChild(radioButton)) {
					case 0:
						fotoSize="12MP";
						command="ltl02*0#aa";
						break;
					case 1:
						fotoSize="5MP";
						command="ltl02*1#aa";
						break;
					case 2:
						fotoSize="2MP";
						command="ltl02*2#aa";
						break;
				}
				fotoSizeText.setText(fotoSize);
				fotoSizeDialog.dismiss();
				((ImageView)findViewById(R.id.fotosizeSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.fotosizeDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.fotosizePB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"fotosize",fotoSize);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				fotoSizeDialog.dismiss();
			}
		});
		fotoSizeDialog.show();
	}

	public void setvideosize(View view) {
		Button send=(Button)videoSizeDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)videoSizeDialog.findViewById(R.id.btnModeCancel);
		radioGroup=(RadioGroup)videoSizeDialog.findViewById(R.id.radiogroup);
		switch(videoSize) {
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
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioButton radioButton=(RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
				// These labels must stay identical to those onCreate shows for the same codes.
				switch(radioGroup.indexOfChild(radioButton)) {
					case 0:
						videoSize="fullHD";
						videoSizeText.setText("1440 x 1080");
						command="ltl03*0#aa";
						break;
					case 1:
						videoSize="halfHD";
						videoSizeText.setText("1280 x 720");
						command="ltl03*1#aa";
						break;
					case 2:
						videoSize="VGA";
						videoSizeText.setText("640 x 480");
						command="ltl03*2#aa";
						break;
				}
				videoSizeDialog.dismiss();
				((ImageView)findViewById(R.id.videosizeSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.videosizeDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.videosizePB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"videosize",videoSize);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				videoSizeDialog.dismiss();
			}
		});
		videoSizeDialog.show();
	}

	public void setfotonumber(View view) {
		Button send=(Button)fotoNumberDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)fotoNumberDialog.findViewById(R.id.btnModeCancel);
		radioGroup=(RadioGroup)fotoNumberDialog.findViewById(R.id.radiogroup);
		switch(fotoNumber) {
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
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioButton radioButton=(RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
				// The stored count is one more than the code sent, e.g. choosing "3" sends
				// "ltl04*2#aa".
				switch(radioGroup.indexOfChild(radioButton)) {
					case 0:
						fotoNumber="1";
						command="ltl04*0#aa";
						break;
					case 1:
						fotoNumber="2";
						command="ltl04*1#aa";
						break;
					case 2:
						fotoNumber="3";
						command="ltl04*2#aa";
						break;
				}
				fotoNumberText.setText(fotoNumber);
				fotoNumberDialog.dismiss();
				((ImageView)findViewById(R.id.fotonumberSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.fotonumberDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.fotonumberPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"fotonumber",fotoNumber);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				fotoNumberDialog.dismiss();
			}
		});
		fotoNumberDialog.show();
	}

	public void setvideolength(View view) {
		Button send=(Button)videoLengthDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)videoLengthDialog.findViewById(R.id.btnModeCancel);
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The length is sent unpadded, e.g. 5 gives "ltl05*5#aa" and 15 gives
				// "ltl05*15#aa".
				videoLength=String.valueOf(videoLengthPicker.getValue());
				videoLengthText.setText(videoLength);
				command="ltl05*"+videoLength+"#aa";
				videoLengthDialog.dismiss();
				((ImageView)findViewById(R.id.videolengthSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.videolengthDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.videolengthPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"videolength",videoLength);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				videoLengthDialog.dismiss();
			}
		});
		videoLengthDialog.show();
	}

	public void setdelay(View view) {
		Button send=(Button)delayDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)delayDialog.findViewById(R.id.btnModeCancel);
		// Resetting the pickers from the fields on each open discards values scrolled before a
		// Cancel.
		delayMinPicker.setValue(Integer.valueOf(delayMin));
		delaySecPicker.setValue(Integer.valueOf(delaySec));
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				delayMin=String.valueOf(delayMinPicker.getValue());
				delaySec=String.valueOf(delaySecPicker.getValue());
				// The four tests pad each part to two digits; since both pickers give 0 to 59,
				// exactly one matches, e.g. 5 minutes and 30 seconds give "ltl06*m05s30#aa".
				if(delayMin.length()==1&&delaySec.length()==1) {
					command="ltl06*m0"+delayMin+"s0"+delaySec+"#aa";
				}
				if(delayMin.length()==2&&delaySec.length()==1) {
					command="ltl06*m"+delayMin+"s0"+delaySec+"#aa";
				}
				if(delayMin.length()==1&&delaySec.length()==2) {
					command="ltl06*m0"+delayMin+"s"+delaySec+"#aa";
				}
				if(delayMin.length()==2&&delaySec.length()==2) {
					command="ltl06*m"+delayMin+"s"+delaySec+"#aa";
				}
				// The label keeps the unpadded values, e.g. "5m: 30s".
				delayText.setText(delayMin+"m: "+delaySec+"s");
				delayDialog.dismiss();
				// Only delaySec is written locally; the minutes travel to sendCommand as the value
				// of key "delayMin".
				database=dbHelper.getWritableDatabase();
				String[] sarg={phone};
				updateValues.put("delaySec",delaySec);
				database.update("acorn",updateValues,"pphone=?",sarg);
				database.close();
				((ImageView)findViewById(R.id.delayMinSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.delayMinDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.delayMinPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"delayMin",delayMin);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				delayDialog.dismiss();
			}
		});
		delayDialog.show();
	}

	public void setSerial2(View view) {
		Button send=(Button)serialDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)serialDialog.findViewById(R.id.btnModeCancel);
		serialSwitch=(Switch)serialDialog.findViewById(R.id.switch1);
		serialEdit=(EditText)serialDialog.findViewById(R.id.editText55);
		// A null or empty serial counts as off: the switch is unchecked and the edit box disabled;
		// otherwise the box is enabled and filled.
		if(serial==null||serial.equals("")) {
			serialEdit.setEnabled(false);
			serialSwitch.setChecked(false);
		}
		else {
			serialEdit.setEnabled(true);
			serialEdit.setText(serial);
			serialSwitch.setChecked(true);
		}
		// The switch only enables or disables the box; what is sent is decided by the switch state
		// at click time.
		serialSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
					serialEdit.setEnabled(true);
				}
				else {
					serialEdit.setEnabled(false);
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// When on, the typed text follows "ltl07*1" as typed, e.g. "CAM1" gives
				// "ltl07*1CAM1#aa"; when off the serial is cleared and "ltl07*0#aa" is sent.
				if(serialSwitch.isChecked()) {
					serial=serialEdit.getText().toString();
					serialText.setText(serial);
					command="ltl07*1"+serial+"#aa";
				}
				else {
					serial="";
					serialText.setText(R.string.notset);
					command="ltl07*0#aa";
				}
				serialDialog.dismiss();
				((ImageView)findViewById(R.id.serialSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.serialDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.serialPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"serial",serial);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				serialDialog.dismiss();
			}
		});
		serialDialog.show();
	}

	public void setsense(View view) {
		Button send=(Button)senseDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)senseDialog.findViewById(R.id.btnModeCancel);
		senseText=(TextView)findViewById(R.id.txtsense);
		radioGroup=(RadioGroup)senseDialog.findViewById(R.id.radiogroup);
		switch(sense) {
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
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioButton radioButton=(RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
				// The buttons run High, Normal, Low, Off but their codes are 2, 1, 0, 3, e.g.
				// Normal sends "ltl08*1#aa"; onCreate shows the same four labels.
				switch(radioGroup.indexOfChild(radioButton)) {
					case 0:
						sense="High";
						command="ltl08*2#aa";
						senseText.setText(R.string.high);
						break;
					case 1:
						sense="Normal";
						command="ltl08*1#aa";
						senseText.setText(R.string.normal);
						break;
					case 2:
						sense="Low";
						command="ltl08*0#aa";
						senseText.setText(R.string.low);
						break;
					case 3:
						sense="Off";
						command="ltl08*3#aa";
						senseText.setText(R.string.off);
						break;
				}
				senseDialog.dismiss();
				((ImageView)findViewById(R.id.senseSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.senseDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.sensePB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"sense",sense);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				senseDialog.dismiss();
			}
		});
		senseDialog.show();
	}

	public void setsidepir(View view) {
		Button send=(Button)sidePirDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)sidePirDialog.findViewById(R.id.btnModeCancel);
		radioGroup=(RadioGroup)sidePirDialog.findViewById(R.id.radiogroup);
		switch(sidePir) {
			case "On":
				radioGroup.check(R.id.radioPIRon);
				break;
			case "Off":
				radioGroup.check(R.id.radioPIRoff);
				break;
		}
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioButton radioButton=(RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
				// Index 0 is On with code 1 and index 1 is Off with code 0, so the code is not the
				// index.
				switch(radioGroup.indexOfChild(radioButton)) {
					case 0:
						sidePir="On";
						command="ltl10*1#aa";
						sidePirText.setText(R.string.on);
						break;
					case 1:
						sidePir="Off";
						command="ltl10*0#aa";
						sidePirText.setText(R.string.off);
						break;
				}
				sidePirDialog.dismiss();
				((ImageView)findViewById(R.id.sidePIRSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.sidePIRDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.sidePIRPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"sidePIR",sidePir);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				sidePirDialog.dismiss();
			}
		});
		sidePirDialog.show();
	}

	public void setInterval(View view) {
		Button send=(Button)intervalDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)intervalDialog.findViewById(R.id.btnModeCancel);
		// Only the exact string "ON" opens the dialog enabled; any other value leaves the switch
		// off, and the pickers keep whatever enabled state they had.
		if(lapse.equals("ON")) {
			intervalSwitch.setChecked(true);
			lapseHhPicker.setEnabled(true);
			lapseMmPicker.setEnabled(true);
			lapseSsPicker.setEnabled(true);
		}
		else {
			intervalSwitch.setChecked(false);
		}
        // The pickers are reset from the stored parts on every open; Integer.valueOf requires
        // numeric strings.
        lapseHhPicker.setValue(Integer.valueOf(lapseHh));
        lapseMmPicker.setValue(Integer.valueOf(lapseMm));
        lapseSsPicker.setValue(Integer.valueOf(lapseSs));
        intervalSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
		            lapseHhPicker.setEnabled(true);
		            lapseMmPicker.setEnabled(true);
		            lapseSsPicker.setEnabled(true);
				}
				else {
		            lapseHhPicker.setEnabled(false);
		            lapseMmPicker.setEnabled(false);
		            lapseSsPicker.setEnabled(false);
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The command is "ltl16*1" followed by hours, minutes and seconds, each padded to
				// two digits; the eight tests cover every mix of one and two digits and exactly
				// one matches, e.g. 1h 5m 30s gives "ltl16*1010530#aa".
				if(intervalSwitch.isChecked()) {
					lapse="ON";
					lapseHh=String.valueOf(lapseHhPicker.getValue());
					lapseMm=String.valueOf(lapseMmPicker.getValue());
					lapseSs=String.valueOf(lapseSsPicker.getValue());
					if(lapseHh.length()==1&&lapseMm.length()==1&&lapseSs.length()==1) {
						command="ltl16*10"+lapseHh+"0"+lapseMm+"0"+lapseSs+"#aa";
					}
					if(lapseHh.length()==1&&lapseMm.length()==1&&lapseSs.length()==2) {
						command="ltl16*10"+lapseHh+"0"+lapseMm+lapseSs+"#aa";
					}
					if(lapseHh.length()==1&&lapseMm.length()==2&&lapseSs.length()==1) {
						command="ltl16*10"+lapseHh+lapseMm+"0"+lapseSs+"#aa";
					}
					if(lapseHh.length()==1&&lapseMm.length()==2&&lapseSs.length()==2) {
						command="ltl16*10"+lapseHh+lapseMm+lapseSs+"#aa";
					}
					if(lapseHh.length()==2&&lapseMm.length()==1&&lapseSs.length()==1) {
						command="ltl16*1"+lapseHh+"0"+lapseMm+"0"+lapseSs+"#aa";
					}
					if(lapseHh.length()==2&&lapseMm.length()==1&&lapseSs.length()==2) {
						command="ltl16*1"+lapseHh+"0"+lapseMm+lapseSs+"#aa";
					}
					if(lapseHh.length()==2&&lapseMm.length()==2&&lapseSs.length()==1) {
						command="ltl16*1"+lapseHh+lapseMm+"0"+lapseSs+"#aa";
					}
					if(lapseHh.length()==2&&lapseMm.length()==2&&lapseSs.length()==2) {
						command="ltl16*1"+lapseHh+lapseMm+lapseSs+"#aa";
					}
					// The label uses the unpadded parts, e.g. "1h:5m:30s".
					lapseText.setText(lapseHh+"h:"+lapseMm+"m:"+lapseSs+"s");
				}
				else {
					// When off, the hour, minute and second fields keep their earlier values and
					// are written back unchanged below.
					lapse="OFF";
					lapseText.setText(R.string.off);
					command="ltl16*0#aa";
				}
				intervalDialog.dismiss();
				// Only the three time columns are written here; the on/off state goes to
				// sendCommand as key "lapse" with "ON" or "OFF".
				database=dbHelper.getWritableDatabase();
				String[] sarg={phone};
				updateValues.put("lapseHH",lapseHh);
				updateValues.put("lapseMM",lapseMm);
				updateValues.put("lapseSS",lapseSs);
				database.update("acorn",updateValues,"pphone=?",sarg);
				database.close();
				((ImageView)findViewById(R.id.lapseSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.lapseDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.lapsePB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"lapse",lapse);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				intervalDialog.dismiss();
			}
		});
		intervalDialog.show();
	}

	public void setmmstype(View view) {
		Button send=(Button)mmsTypeDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)mmsTypeDialog.findViewById(R.id.btnModeCancel);
		radioGroup=(RadioGroup)mmsTypeDialog.findViewById(R.id.radiogroup);
		switch(mmsType) {
			case "VGA":
				radioGroup.check(R.id.radioMMSVGA);
				break;
			case "SMS":
				radioGroup.check(R.id.radioMMSSMS);
				break;
			case "Off":
				radioGroup.check(R.id.radioMMSoff);
				break;
		}
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				RadioButton radioButton=(RadioButton)radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
				// Index 0, 1 or 2 maps to "VGA", "SMS" or "Off" with codes 1, 2 and 0; the label
				// shows the type string.
				switch(radioGroup.indexOfChild(radioButton)) {
					case 0:
						mmsType="VGA";
						command="ltl11*1#aa";
						break;
					case 1:
						mmsType="SMS";
						command="ltl11*2#aa";
						break;
					case 2:
						mmsType="Off";
						command="ltl11*0#aa";
						break;
				}
				mmsTypeText.setText(mmsType);
				mmsTypeDialog.dismiss();
				((ImageView)findViewById(R.id.MMStypeSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.MMStypeDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.MMStypePB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"MMStype",mmsType);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mmsTypeDialog.dismiss();
			}
		});
		mmsTypeDialog.show();
	}

	public void setmmslimit(View view) {
		Button send=(Button)mmsLimitDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)mmsLimitDialog.findViewById(R.id.btnModeCancel);
		// The picker is looked up and ranged 0 to 99 on each open but never preset, so it shows
		// the last value scrolled in this dialog; the change listener does nothing.
		mmsLimitPicker=(NumberPicker)mmsLimitDialog.findViewById(R.id.numberPicker2);
        mmsLimitPicker.setMaxValue(99);
        mmsLimitPicker.setMinValue(0);
        mmsLimitPicker.setWrapSelectorWheel(false);
        mmsLimitPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker,int oldVal,int newVal) {
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Zero shows as no limit on the label but is still sent as "ltl15*0#aa"; e.g. 12
				// sends "ltl15*12#aa".
				mmsLimit=String.valueOf(mmsLimitPicker.getValue());
				if(mmsLimit.equals("0")) {
					mmsLimitText.setText(R.string.nolimit);
				}
				else {
					mmsLimitText.setText(mmsLimit);
				}
				command="ltl15*"+mmsLimit+"#aa";
				mmsLimitDialog.dismiss();
				((ImageView)findViewById(R.id.MMSlimitSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.MMSlimitDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.MMSlimitPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"MMSlimit",mmsLimit);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				mmsLimitDialog.dismiss();
			}
		});
		mmsLimitDialog.show();
	}

	public void settimer(View view) {
		Button send=(Button)timerDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)timerDialog.findViewById(R.id.btnModeCancel);
		// The switch listener is attached on each open, replacing the previous one; the pickers
		// are not reset here, so they keep the last scrolled values even after Cancel.
		timerSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
		            timerOnHhPicker.setEnabled(true);
		            timerOnMinPicker.setEnabled(true);
		            timerOffHhPicker.setEnabled(true);
		            timerOffMinPicker.setEnabled(true);
				}
				else {
			        timerOnHhPicker.setEnabled(false);
			        timerOnMinPicker.setEnabled(false);
			        timerOffHhPicker.setEnabled(false);
			        timerOffMinPicker.setEnabled(false);
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Example: on at 7:05 and off at 19:30 gives "ltl17*107051930#aa", while the
				// fields and label keep "7", "5", "19", "30".
				if(timerSwitch.isChecked()) {
					timer="On";
					// Two-digit values are used only in the command text
					timerOnHh=String.valueOf(timerOnHhPicker.getValue());
					String onHh=timerOnHh.length()==1?"0"+timerOnHh:timerOnHh;
					timerOnMin=String.valueOf(timerOnMinPicker.getValue());
					String onMin=timerOnMin.length()==1?"0"+timerOnMin:timerOnMin;
					timerOffHh=String.valueOf(timerOffHhPicker.getValue());
					String offHh=timerOffHh.length()==1?"0"+timerOffHh:timerOffHh;
					timerOffMin=String.valueOf(timerOffMinPicker.getValue());
					String offMin=timerOffMin.length()==1?"0"+timerOffMin:timerOffMin;
					timerText.setText(getString(R.string.on)+": "+timerOnHh+"h:"+timerOnMin+"m\n"+getString(R.string.off)+": "+timerOffHh+"h:"+timerOffMin+"m");
					command="ltl17*1"+onHh+onMin+offHh+offMin+"#aa";
				}
				else {
					// When off, the four time fields keep their earlier values, which the update
					// below writes back.
					timer="Off";
					timerText.setText(R.string.off);
					command="ltl17*0#aa";
				}
				timerDialog.dismiss();
				// Only the four time columns are written locally; the on/off state goes to
				// sendCommand as key "timer".
				database=dbHelper.getWritableDatabase();
				String[] sarg={phone};
				updateValues.put("timeronHH",timerOnHh);
				updateValues.put("timeronMin",timerOnMin);
				updateValues.put("timeroffHH",timerOffHh);
				updateValues.put("timeroffMin",timerOffMin);
				database.update("acorn",updateValues,"pphone=?",sarg);
				database.close();
				((ImageView)findViewById(R.id.timerSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.timerDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.timerPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"timer",timer);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				timerDialog.dismiss();
			}
		});
		timerDialog.show();
	}

	public void settimer2(View view) {
		Button send=(Button)timer2Dialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		Button cancel=(Button)timer2Dialog.findViewById(R.id.btnModeCancel);
		timer2Switch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
		            timer2OnHhPicker.setEnabled(true);
		            timer2OnMinPicker.setEnabled(true);
		            timer2OffHhPicker.setEnabled(true);
		            timer2OffMinPicker.setEnabled(true);
				}
				else {
					timer2OnHhPicker.setEnabled(false);
					timer2OnMinPicker.setEnabled(false);
					timer2OffHhPicker.setEnabled(false);
					timer2OffMinPicker.setEnabled(false);
				}
			}
		});
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Builds the same payload as settimer under the prefix "ltl18*", e.g. 22:00 to
				// 6:15 gives "ltl18*122000615#aa".
				if(timer2Switch.isChecked()) {
					timer2="On";
					timer2OnHh=String.valueOf(timer2OnHhPicker.getValue());
					timer2OnMin=String.valueOf(timer2OnMinPicker.getValue());
					timer2OffHh=String.valueOf(timer2OffHhPicker.getValue());
					timer2OffMin=String.valueOf(timer2OffMinPicker.getValue());
					// Two-digit values are used only in the command text
					String onHh=timer2OnHh.length()==1?"0"+timer2OnHh:timer2OnHh;
					String onMin=timer2OnMin.length()==1?"0"+timer2OnMin:timer2OnMin;
					String offHh=timer2OffHh.length()==1?"0"+timer2OffHh:timer2OffHh;
					String offMin=timer2OffMin.length()==1?"0"+timer2OffMin:timer2OffMin;
					timer2Text.setText(getString(R.string.on)+": "+timer2OnHh+"h:"+timer2OnMin+"m\n"+getString(R.string.off)+": "+timer2OffHh+"h:"+timer2OffMin+"m");
					command="ltl18*1"+onHh+onMin+offHh+offMin+"#aa";
				}
				else {
					timer2="Off";
					timer2Text.setText(R.string.off);
					command="ltl18*0#aa";
				}
				timer2Dialog.dismiss();
				// Only the four timer2 time columns are written here; "On" or "Off" goes to
				// sendCommand as key "timer2".
				database=dbHelper.getWritableDatabase();
				String[] sarg={phone};
				updateValues.put("timer2onHH",timer2OnHh);
				updateValues.put("timer2onMin",timer2OnMin);
				updateValues.put("timer2offHH",timer2OffHh);
				updateValues.put("timer2offMin",timer2OffMin);
				database.update("acorn",updateValues,"pphone=?",sarg);
				database.close();
				((ImageView)findViewById(R.id.timer2Sent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.timer2Deliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.timer2PB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"timer2",timer2);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				timer2Dialog.dismiss();
			}
		});
		timer2Dialog.show();
	}

	public void setSMSinterval(View view) {
		final Button sendButton=(Button)smsIntervalDialog.findViewById(R.id.btnSendMode);
		sendButton.setText(R.string.sendsms);
		Button cancelButton=(Button)smsIntervalDialog.findViewById(R.id.btnModeCancel);
		// The switch is preset from smsControl, with "off" giving unchecked; the picker itself is
		// not preset.
		if(smsControl.equals("off")) {
			smsIntervalSwitch.setChecked(false);
		}
		else {
			smsIntervalSwitch.setChecked(true);
		}
		smsIntervalSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				if(isChecked) {
		            smsIntervalPicker.setEnabled(true);
				}
				else {
					smsIntervalPicker.setEnabled(false);
				}
			}
		});
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if(smsIntervalSwitch.isChecked()) {
					// The picker value is sent as is, e.g. 6 gives "ltl19*6#aa"; 0 is a valid
					// choice giving "ltl19*0#aa".
					smsControl=String.valueOf(smsIntervalPicker.getValue());
					smsControlText.setText(smsControl);
					command="ltl19*"+smsControl+"#aa";
					((ImageView)findViewById(R.id.SMScontrolSent)).setVisibility(View.INVISIBLE);
					((ImageView)findViewById(R.id.SMScontrolDeliv)).setVisibility(View.INVISIBLE);
					if(!receiverRegistered) {
						registerStatusReceiver();
					}
					(findViewById(R.id.SMScontrolPB)).setVisibility(View.VISIBLE);
					sendCommand(phone,command,"SMScontrol",smsControl);
				}
				else {
					// Turning SMS control off needs a confirmation first
					Button sendButton=(Button)smsOffDialog.findViewById(R.id.btnSendMode);
					sendButton.setText(R.string.sendsms);
					Button cancelButton=(Button)smsOffDialog.findViewById(R.id.btnModeCancel);
					sendButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							// Off is sent as 25, one above the picker's maximum of 24, so no
							// picked value can produce this command.
							command="ltl19*25#aa";
							smsControlText.setText(R.string.off);
							smsControl="off";
							smsOffDialog.dismiss();
							((ImageView)findViewById(R.id.SMScontrolSent)).setVisibility(View.INVISIBLE);
							((ImageView)findViewById(R.id.SMScontrolDeliv)).setVisibility(View.INVISIBLE);
							if(!receiverRegistered) {
								registerStatusReceiver();
							}
							(findViewById(R.id.SMScontrolPB)).setVisibility(View.VISIBLE);
							sendCommand(phone,command,"SMScontrol",smsControl);
						}
					});
					cancelButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View view) {
							smsOffDialog.dismiss();
						}
					});
					smsOffDialog.show();
				}
				// The interval dialog closes in both branches; when the confirmation was shown it
				// stays open on its own, and cancelling it leaves smsControl unchanged.
				smsIntervalDialog.dismiss();
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				smsIntervalDialog.dismiss();
			}
		});
		smsIntervalDialog.show();
	}

	public void setphone2(View view) {
		final Button sendButton=(Button)phone2Dialog.findViewById(R.id.btnSendMode);
		sendButton.setText(R.string.sendsms);
		final Button cancelButton=(Button)phone2Dialog.findViewById(R.id.btnModeCancel);
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The keyboard is hidden while the button's window is still shown, before the
				// dialog is dismissed.
				hideKeyboard(sendButton);
				phone2OrEmail=phone2Edit.getText().toString();
				command="ltl12*"+phone2OrEmail+"#aa";
				if(phone2OrEmail.equals("")) {
					phone2Text.setText(R.string.phone2);
				}
				else {
					phone2Text.setText(phone2OrEmail);
				}
				phone2Dialog.dismiss();
				((ImageView)findViewById(R.id.phone2orEmailSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.phone2orEmailDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.phone2orEmailPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"phone2orEmail",phone2OrEmail);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(cancelButton);
				phone2Dialog.dismiss();
			}
		});
		phone2Dialog.show();
	}

	public void setphone3(View view) {
		final Button sendButton=(Button)phone3Dialog.findViewById(R.id.btnSendMode);
		sendButton.setText(R.string.sendsms);
		final Button cancelButton=(Button)phone3Dialog.findViewById(R.id.btnModeCancel);
		// Same flow as setphone2 with the prefix "ltl13*" and key "phone3orEmail".
		sendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(sendButton);
				phone3OrEmail=phone3Edit.getText().toString();
				command="ltl13*"+phone3OrEmail+"#aa";
				if(phone3OrEmail.equals("")) {
					phone3Text.setText(R.string.phone3);
				}
				else {
					phone3Text.setText(phone3OrEmail);
				}
				phone3Dialog.dismiss();
				((ImageView)findViewById(R.id.phone3orEmailSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.phone3orEmailDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.phone3orEmailPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"phone3orEmail",phone3OrEmail);
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(cancelButton);
				phone3Dialog.dismiss();
			}
		});
		phone3Dialog.show();
	}

	public void setmail(View view) {
		final Button send=(Button)emailDialog.findViewById(R.id.btnSendMode);
		send.setText(R.string.sendsms);
		final Button cancel=(Button)emailDialog.findViewById(R.id.btnModeCancel);
		// Same flow as the phone dialogs with the prefix "ltl14*" and key "Email"; an empty
		// address shows the placeholder.
		send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(send);
				email=emailEdit.getText().toString();
				command="ltl14*"+email+"#aa";
				if(email.equals("")) {
					emailText.setText(R.string.email);
				}
				else {
					emailText.setText(email);
				}
				emailDialog.dismiss();
				((ImageView)findViewById(R.id.EmailSent)).setVisibility(View.INVISIBLE);
				((ImageView)findViewById(R.id.EmailDeliv)).setVisibility(View.INVISIBLE);
				if(!receiverRegistered) {
					registerStatusReceiver();
				}
				(findViewById(R.id.EmailPB)).setVisibility(View.VISIBLE);
				sendCommand(phone,command,"Email",email);
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(cancel);
				emailDialog.dismiss();
			}
		});
		emailDialog.show();
	}

	/**
	 * Shows when the latest command for one setting was sent and whether it was delivered; the
	 * clicked view's resource name picks the prefix, so those views must be named exactly as the
	 * keys below, e.g. a view named "timer" looks for "ltl17*".
	 */
	public void smsinfo(View view) {
		try {
			String imageId=getResources().getResourceEntryName(view.getId());
			ContentValues tailsValues=new ContentValues();
			tailsValues.put("mode","ltl01*");
			tailsValues.put("fotosize","ltl02*");
			tailsValues.put("videosize","ltl03*");
			tailsValues.put("fotonumber","ltl04*");
			tailsValues.put("videolength","ltl05*");
			tailsValues.put("delayMin","ltl06*");
			tailsValues.put("serial","ltl07*");
			tailsValues.put("sense","ltl08*");
			tailsValues.put("timeStamp","ltl09*");
			tailsValues.put("sidePIR","ltl10*");
			tailsValues.put("MMStype","ltl11*");
			tailsValues.put("phone2orEmail","ltl12*");
			tailsValues.put("phone3orEmail","ltl13*");
			tailsValues.put("Email","ltl14*");
			tailsValues.put("MMSlimit","ltl15*");
			tailsValues.put("lapse","ltl16*");
			tailsValues.put("timer","ltl17*");
			tailsValues.put("timer2","ltl18*");
			tailsValues.put("SMScontrol","ltl19*");
			String smsTail=tailsValues.getAsString(imageId);
			ContentResolver contentResolver=getContentResolver();
			Cursor smsCursor=contentResolver.query(Uri.parse("content://sms/"),new String[]{"address","date","body","status"},"address=?",new String[]{phone},null);
			// Uses the first message in the provider's order whose body contains the prefix; if
			// none matches, nothing is shown.
			if(smsCursor.moveToFirst()) {
				do {
					if(smsCursor.getString(smsCursor.getColumnIndex("body"))!=null&&smsCursor.getString(smsCursor.getColumnIndex("body")).contains(smsTail)) {
						// The "date" column is read as epoch milliseconds; a Russian locale gets
						// the fixed pattern "HH:mm   dd-MM-yyyy", other locales their default
						// date-time format, and status "0" is reported as received.
						AlertDialog alertDialog=new AlertDialog.Builder(AcornControl.this).setTitle(getString(R.string.comstatus)).setMessage(getString(R.string.comsent)+" "+((Locale.getDefault().getLanguage().equals("ru"))?new SimpleDateFormat("HH:mm   dd-MM-yyyy"):DateFormat.getDateTimeInstance()).format(new Date(Long.valueOf(smsCursor.getString(smsCursor.getColumnIndex("date")))))+"\n"+getString(R.string.comrec)+" "+((smsCursor.getString(smsCursor.getColumnIndex("status")).equals("0"))?getString(R.string.yes):getString(R.string.no))).setPositiveButton("Ok",new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
							}
						}).show();
						((TextView)alertDialog.findViewById(android.R.id.message)).setTextSize(16);
						((TextView)alertDialog.findViewById(android.R.id.message)).setLineSpacing(10f,1f);
						break;
					}
				} while(smsCursor.moveToNext());
			}
			smsCursor.close();
		} catch(Exception e) {
			e.printStackTrace();
			Toast.makeText(this,getString(R.string.nosmspermission),Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Starts SMSsender with the destination, command text, camera type "acorn", and the setting's
	 * key and value as extras, e.g. sendCommand(phone,"ltl04*2#aa","fotonumber","3"); the key is
	 * the same string the status receiver turns back into view ids.
	 */
	protected void sendCommand(String ph,String msg,String key,String value) {
		Intent gateway=new Intent(this,SMSsender.class);
		gateway.putExtra("number",ph);
		gateway.putExtra("text",msg);
		gateway.putExtra("camtype","acorn");
		gateway.putExtra("param",key);
		gateway.putExtra("value",value);
		startService(gateway);
	}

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the receiver set up by registerStatusReceiver when the activity ends.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.control_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Edit opens AddEditCamera with who "view", the camera name and phone, and finishes this
		// screen; delete only asks for confirmation, and other items go to the default handling.
		switch(item.getItemId()) {
			case R.id.editcamera:
				startActivity(new Intent(AcornControl.this,AddEditCamera.class).putExtra("who","view").putExtra("name",cameraName).putExtra("pphone",phone));
				finish();
				result=true;
				break;
			case R.id.delcamera:
				deleteCamera();
				result=true;
				break;
			default:
				result=super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * On Ok, removes everything stored for this camera and returns to the gallery; Cancel does
	 * nothing. It uses the static PhotogalleryView.dbHelper rather than this activity's dbHelper
	 * field.
	 */
	private void deleteCamera() {
		AlertDialog.Builder adb=new AlertDialog.Builder(this);
		adb.setTitle(R.string.delcamconf);
		adb.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0,int arg1) {
				SQLiteDatabase db=PhotogalleryView.dbHelper.getWritableDatabase();
				// Drops the camera's own table, named from tableName, if it exists, then deletes
				// its settings row.
				db.execSQL("DROP TABLE IF EXISTS "+tableName);
				db.delete("acorn","pphone=?",new String[]{String.valueOf(phone)});
				// Counts the rows of every camera table that still have push enabled, after this
				// camera's row is gone.
				Cursor cursor=db.query("acorn",new String[]{"push"},"push=?",new String[]{"enabled"},null,null,null);
				// No camera uses push any more: stop the IMAP listener
				if(cursor.getCount()+CameraRepository.countPushEnabled(db,"acorn3g","acorn4g","sifar","sifar3g","sifar35g","sifar4g","balever","spromise","keepguard","other","phototrap")==0) {
					// When the total is zero, the listener is told to stop idling, a "stop_job"
					// local broadcast is sent and push is set to "disabled" in every row of
					// "smtp".
					startService(new Intent(AcornControl.this,IMAPListener.class).putExtra("action","stopidle"));
					LocalBroadcastManager.getInstance(AcornControl.this).sendBroadcast(new Intent("stop_job"));
					ContentValues cv=new ContentValues();
					cv.put("push","disabled");
					db.update("smtp",cv,null,null);
				}
				cursor.close();
				db.close();
				try {
					// The observer file holds a serialized HashMap keyed by phone; this camera's
					// entry is removed and the map written back. A missing or unreadable file is
					// ignored and deletion still completes.
					FileInputStream fis=openFileInput("observer");
					ObjectInputStream objectStream=new ObjectInputStream(fis);
					HashMap map=(HashMap)objectStream.readObject();
					objectStream.close();
					fis.close();
					// An empty map is left as it is and the file is not rewritten.
					if(map.size()!=0) {
						map.remove(phone);
						if(map.size()==0) {
						}
						try {
							FileOutputStream fos=openFileOutput("observer",MODE_PRIVATE);
							ObjectOutputStream outStream=new ObjectOutputStream(fos);
							outStream.writeObject(map);
							outStream.flush();
							outStream.close();
							fos.close();
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}
				} catch(Exception ex) {
				}
				// CLEAR_TOP with SINGLE_TOP brings an existing gallery instance to the front with
				// action "delete" and closes the activities above it.
				startActivity(new Intent(AcornControl.this, PhotogalleryView.class).setAction("delete").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				finish();
			}
		});
		adb.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,int which) {
			}
		});
		adb.show();
	}

	/**
	 * Hides the soft keyboard using the window token of the given view, so the view must still be
	 * attached to a shown window.
	 */
	void hideKeyboard(View v) {
		InputMethodManager imm=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(),0);  
	}
}
