/*
 * Shows and edits the stored settings of one camera, identified by the "phone" intent extra, and
 * sends them to the camera as one SMS command. onCreate reads the camera's row from the sifar35g
 * table and builds one dialog per setting. Each setting is kept twice: a readable value that is
 * saved back to the row, and a code that goes into the SMS. Opening a dialog resets its controls
 * from the value. OK rewrites both value and code, while Cancel only closes the dialog. The send
 * button runs saveAndSend, which confirms, writes the row, and starts SMSsender; local broadcasts
 * then update the status icons.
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
import android.graphics.Color;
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
 * Listeners created in onCreate read and write the instance fields directly, so whatever one
 * dialog's OK handler stores is what the next dialog and saveAndSend see. All of this runs on the
 * UI thread, so the fields need no locking.
 */
public class Sifar35Gcontrol extends Activity {

	int maxCount = 10, minCount = 0, oneValue = 1, zeroCount = 0;
	/**
	 * Each dialog is built once in onCreate and reused. Showing it again does not rebuild it, so a
	 * dialog whose open handler does not reset its controls keeps the state from its previous use.
	 */
	Dialog photoSizeDialog, videoSizeDialog, photoNumberDialog, senseDialog,
			cycleDialog, durationDialog, delayDialog, nightModeDialog,
			lapseDialog, mmsLimitDialog;
	Dialog timerDialog, reportDialog;
	Dialog modeDialog;
	/**
	 * These four dialogs switch a single setting between on and off, and their OK handlers choose
	 * the branch by radio button id.
	 */
	Dialog mmsDialog, smtpDialog, ftpDialog, camSwitchDialog; // Dialogs for On/Off functions
	/**
	 * One LayoutParams object is shared by every dialog. Before each dialog gets its size,
	 * copyFrom loads that dialog's own window attributes and the width and height are then set to
	 * WRAP_CONTENT, so values from the previous dialog do not carry over. saveAndSend relies on it
	 * too, copying from smtpDialog.
	 */
	WindowManager.LayoutParams layoutParams;
	TextView reportValue;
	Switch lapseSwitch, timerSwitch, delaySwitch, mmsLimitSwitch;
	TextView mmsLimitValue, lapseValue;
	NumberPicker lapseHourPicker, lapseMinutePicker, lapseSecondPicker;
	NumberPicker timerOnHourPicker, timerOnMinutePicker, timerOffHourPicker,
			timerOffMinutePicker;
	NumberPicker reportHourPicker, reportMinutePicker;
	NumberPicker delayHourPicker, delayMinutePicker, delaySecondPicker;
	NumberPicker photoNumberPicker, videoLengthPicker, mmsLimitPicker;
	RadioGroup senseGroup;
	TextView durationValue, delayValue;
	TextView timerValue;
	TextView smsControlValue;
	Dialog smsControlDialog;
	TextView nightModeValue, cycleValue, modeValue, camSwitchValue;
	// Modes
	String mode, altern, fotoSize, videoSize, fotoNumber, videoLength, delay,
			delayHour, delayMinute, delaySecond, nightMode;
	/**
	 * These strings mirror columns of the sifar35g row: on/off flags, size labels, and hours,
	 * minutes or seconds as unpadded decimal text such as "7" or "30". They are loaded in
	 * onCreate, changed by dialog OK handlers, and written back by saveAndSend.
	 */
	String serial, cycle, sense, lapse, lapseHour, lapseMinute, lapseSec,
			mmsLimit;
	String timerEnabled, timerOnHour, timerOnMinute, timerOffHour,
			timerOffMinute;
	String report, reportHour, reportMinute;
	String smsControl, mms, smtp, ftp, camSwitch;
	// Settings
	String phone1, phone2, email1, email2;
	/**
	 * The code fields hold the form each setting takes inside the SMS command. onCreate overwrites
	 * them from the loaded row. Where a stored value matches none of the cases handled there, as
	 * with an unrecognised mode or night mode, the default given here is the one that gets sent.
	 */
	String mmsCode = "OFF", ftpCode = "OFF", smtpCode = "OFF",
			smsControlCode = "1", camSwitchCode = "1";
	String senseCode = "0", modeCode = "0", photoSizeCode = "1",
			videoSizeCode = "2", defaultMultishot = "10", defaultSize = "1";
	String delayCode = "OFF", lapseCode = "OFF", reportCode = "OFF",
			timerCode = "OFF", cycleCode = "OFF", nightCode = "1",
			defaultCode = "OFF";
	/**
	 * Opened for the initial read and reopened and closed around each later write, rather than
	 * held open for the activity's lifetime.
	 */
	SQLiteDatabase database;
	/**
	 * Created once and refilled by every confirmed send. Each send puts the same keys, so values
	 * from an earlier send are overwritten rather than left over.
	 */
	ContentValues contentValues;
	/**
	 * phone is the camera's number, the key of its sifar35g row and the SMS destination. The four
	 * *Value fields are the contact entries as sent, with an empty entry replaced by the literal
	 * text "null". smsText is the last command built.
	 */
	String phone, phone1Value, phone2Value, email1Value, email2Value, tableName,
			camName, smsText;
	/**
	 * Opens the application database; the row lookup, the altern toggle and saveAndSend each get a
	 * fresh writable handle from it.
	 */
	PhotogalleryView.DatabaseHelper dbHelper;
	/**
	 * Registered at the end of a successful onCreate and unregistered in onDestroy. It drives the
	 * sent, not-sent and delivered icons.
	 */
	BroadcastReceiver smsReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sifar3g_control);

		((ImageView) findViewById(R.id.imageView3))
				.setImageResource(R.drawable.willfine35shortcut);

		// The "phone" extra is required: without it the substring call below throws before
		// anything is shown.
		Intent intent = getIntent();
		phone = intent.getStringExtra("phone");
		// The per-camera table name is "a" followed by the phone number without its first
		// character; for example "+79001234567" gives "a79001234567". confirmDelete drops this
		// table.
		tableName = "a" + phone.substring(1);
		camName = intent.getStringExtra("tname");
		TextView tv = (TextView) findViewById(R.id.textView6); // Camera name and Phone number
		tv.setText(camName + "\n" + phone);

		// Show the status of the last settings SMS sent to this camera
		try {
			// Queries the device SMS provider for messages addressed to this camera. The "$01*"
			// prefix is the one saveAndSend puts on every settings command, so a match shows the
			// status of an earlier settings send.
			ContentResolver cr = getContentResolver();
			Cursor cur = cr.query(Uri.parse("content://sms/"), new String[] {
					"address", "date", "body", "status" },
					"address=?", new String[] { phone }, null);
			if (cur.moveToFirst()) {
				do {
					String text = cur
							.getString(cur.getColumnIndex("body"));
					// A body must be longer than ten characters before the prefix test is applied;
					// shorter or null bodies are skipped.
					if (text != null && text.length() > 10) {
						if (text.startsWith("$01*")) {
							FrameLayout sendStatus = (FrameLayout) findViewById(R.id.status);
							sendStatus.setVisibility(View.VISIBLE);
							// A status of "0" is shown as delivered; any other status is shown
							// only as sent. The status frame itself becomes visible in both cases.
							if (cur.getString(cur.getColumnIndex("status"))
									.equals("0")) {
								ImageView delivered = (ImageView) findViewById(R.id.statusDeliv);
								delivered.setVisibility(View.VISIBLE);
							} else {
								ImageView sent = (ImageView) findViewById(R.id.statusSent);
								sent.setVisibility(View.VISIBLE);
							}
							// Only the first matching row that the provider returns is considered;
							// later settings messages are ignored.
							break;
						}
					}
				} while (cur.moveToNext());
			}
			cur.close();
		} catch (Exception e) {
			e.printStackTrace();
			startActivity(new Intent(this, PermissionDialog.class)
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(
							"permission", "readsms"));
			finish();
			return;

		}

		contentValues = new ContentValues();
		// SQL
		dbHelper = new PhotogalleryView.DatabaseHelper(this);
		// Writes made by this screen go to the sifar35g row whose pphone column equals the camera
		// number; at most the first matching row is read here.
		database = dbHelper.getWritableDatabase();
		String selection = "pphone=?";
		String[] selectionArgs = { phone };
		Cursor query = database.query("sifar35g", null, selection,
				selectionArgs, null, null, null);

		// The whole editor is built only when the camera row exists; otherwise the else branch at
		// the end shows DbErrorDialog and finishes.
		if (query.moveToFirst()) {
			// Every column read here is later used with equals, and the time and count columns
			// with Integer.valueOf. The row must therefore hold non-null text, and its numeric
			// columns must hold plain decimal numbers.
			mode = query.getString(query.getColumnIndex("mode"));
			altern = query.getString(query.getColumnIndex("altern"));// alternative mode value
			fotoSize = query.getString(query.getColumnIndex("fotosize"));
			videoSize = query.getString(query.getColumnIndex("videosize"));
			fotoNumber = query.getString(query.getColumnIndex("fotonumber"));
			videoLength = query.getString(query.getColumnIndex("videolength"));
			delay = query.getString(query.getColumnIndex("delay"));
			delayHour = query.getString(query.getColumnIndex("delayH"));
			delayMinute = query.getString(query.getColumnIndex("delayMin"));
			delaySecond = query.getString(query.getColumnIndex("delaySec"));
			serial = query.getString(query.getColumnIndex("serial"));
			sense = query.getString(query.getColumnIndex("sense"));
			lapse = query.getString(query.getColumnIndex("lapse"));
			lapseHour = query.getString(query.getColumnIndex("lapseHH"));
			lapseMinute = query.getString(query.getColumnIndex("lapseMM"));
			lapseSec = query.getString(query.getColumnIndex("lapseSS"));
			mmsLimit = query.getString(query.getColumnIndex("MMSlimit"));
			timerEnabled = query.getString(query.getColumnIndex("timer"));
			timerOnHour = query.getString(query.getColumnIndex("timeronHH"));
			timerOnMinute = query.getString(query.getColumnIndex("timeronMin"));
			timerOffHour = query.getString(query.getColumnIndex("timeroffHH"));
			timerOffMinute = query
					.getString(query.getColumnIndex("timeroffMin"));
			smsControl = query.getString(query.getColumnIndex("SMScontrol"));
			phone1 = query.getString(query.getColumnIndex("phone1"));
			phone2 = query.getString(query.getColumnIndex("phone2"));
			email1 = query.getString(query.getColumnIndex("email1"));
			email2 = query.getString(query.getColumnIndex("email2"));
			cycle = query.getString(query.getColumnIndex("cycle"));
			nightMode = query.getString(query.getColumnIndex("nightmode"));
			mms = query.getString(query.getColumnIndex("mms_"));
			smtp = query.getString(query.getColumnIndex("smtp_"));
			ftp = query.getString(query.getColumnIndex("ftp_"));
			camSwitch = query.getString(query.getColumnIndex("camswitch"));
			report = query.getString(query.getColumnIndex("report"));
			reportHour = query.getString(query.getColumnIndex("reportHH"));
			reportMinute = query.getString(query.getColumnIndex("reportMM"));
			// The cursor and database are closed as soon as the row is copied into fields; later
			// writes reopen the database through dbHelper.
			query.close();
			database.close();

			layoutParams = new WindowManager.LayoutParams();

			// Sets up the shooting mode dialog. Its radio group lists photo, photo plus video and
			// video in child positions 0, 1 and 2.
			modeDialog = new Dialog(this, R.style.DialogWithTitle);
			modeDialog.setContentView(R.layout.sif35_setmode);
			layoutParams.copyFrom(modeDialog.getWindow()
					.getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			modeDialog.getWindow().setAttributes(
					layoutParams);
			modeDialog.setTitle(R.string.mode);
			final TextView modeView = (TextView) findViewById(R.id.tv4mode);
			modeValue = (TextView) findViewById(R.id.tv4modevalue);
			final RadioGroup modeGroup = (RadioGroup) modeDialog
					.findViewById(R.id.sif_radiogroup);
			
			// altern controls whether the extra video option and its label are shown. At start-up
			// the hidden state is INVISIBLE, which keeps its space, whereas the help checkbox
			// below uses GONE.
			if (altern.equals("on"))
			{
				((TextView) modeDialog.findViewById(R.id.textView133))
				.setVisibility(View.VISIBLE);
				((RadioButton) modeDialog.findViewById(R.id.rbtnvideo))
					.setVisibility(View.VISIBLE);
			}
			else
			{	
				((TextView) modeDialog.findViewById(R.id.textView133))
				.setVisibility(View.INVISIBLE);
				((RadioButton) modeDialog.findViewById(R.id.rbtnvideo))
				.setVisibility(View.INVISIBLE);
			}
			((ImageView) modeDialog.findViewById(R.id.imageView13))
				.setOnClickListener(new View.OnClickListener() {							
					// The help icon opens an alert whose checkbox toggles altern. The change is
					// stored in the database at once, independent of the send button.
					@Override
					public void onClick(View v) 
					{
						AlertDialog.Builder alternDialog = new AlertDialog.Builder(
								Sifar35Gcontrol.this,
								R.style.Theme_AppCompat_Light_Dialog_Alert);
						alternDialog.setTitle(R.string.help);
						RelativeLayout alternLayout =
								(RelativeLayout)getLayoutInflater().inflate(R.layout.sif35_altern, null);		
						alternDialog.setView(alternLayout);
						CheckBox cb = (CheckBox)alternLayout.findViewById(R.id.checkBox34);
						cb.setOnCheckedChangeListener(new CompoundButton.
								OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) 
							{
								// Both branches update the visibility of the option inside the
								// already built mode dialog, so the change shows the next time
								// that dialog opens.
								if (isChecked) 
								{
									// The toggle is enabled
									((TextView) modeDialog.findViewById(R.id.textView133))
										.setVisibility(View.VISIBLE);
									((RadioButton) modeDialog.findViewById(R.id.rbtnvideo))
										.setVisibility(View.VISIBLE);
									altern = "on";
								} 
								else 
								{
									// The toggle is disabled
									((TextView) modeDialog.findViewById(R.id.textView133))
										.setVisibility(View.GONE);
									((RadioButton) modeDialog.findViewById(R.id.rbtnvideo))
										.setVisibility(View.GONE);
									altern = "off";
								}
								// altern is saved on its own with a separate update of the same
								// pphone row; saveAndSend does not include it.
								SQLiteDatabase db = dbHelper.getWritableDatabase();
								ContentValues cv = new ContentValues();
								cv.put("altern", altern);
								String selection = "pphone=?";
								String[] selectionArgs = { phone };
								db.update("sifar35g", cv, selection, selectionArgs);
								db.close();							
							}
						});
						// The listener is attached before this call, so checking the box here
						// fires it. It reapplies the visibility and writes altern = "on" to the
						// database again.
						if (altern.equals("on")) cb.setChecked(true);
						
						// The button has an empty handler; pressing it just closes the alert,
						// because the checkbox has already stored its change.
						alternDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						});
					    alternDialog.show();						
					}
				});
			
			// Maps the stored mode to a radio choice, a label and a code. The cases are
			// case-sensitive, which is why both "Camera" and "camera" are listed. With altern
			// "off", Cam+Video sends code "3", the same code as Video; with altern on it sends
			// "2". An unmatched mode leaves modeCode at "0" and no radio checked.
			switch (mode) {
			case "Camera":
				modeGroup.check(modeGroup.getChildAt(0).getId());
				modeValue.setText(R.string.photomode);
				modeCode = "1";
				break;
			case "camera":
				modeGroup.check(modeGroup.getChildAt(0).getId());
				modeValue.setText(R.string.photomode);
				modeCode = "1";
				break;
			case "Video":
				modeGroup.check(modeGroup.getChildAt(2).getId());
				modeValue.setText(R.string.videomode);
				modeCode = "3";
				break;
			case "Cam+Video":
				modeGroup.check(modeGroup.getChildAt(1).getId());
				modeValue.setText(R.string.photovideo);
				if (altern.equals("off"))
					modeCode = "3";
				else
					modeCode = "2";
				break;
			}
			// On opening, the radio is reset from the saved mode, discarding any unconfirmed
			// choice. modeCode is also recomputed, so a Cam+Video selection picks up an altern
			// change made since the last OK.
			modeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					switch (mode) {

					case "Camera":
						modeGroup.check(modeGroup.getChildAt(0).getId());
						modeCode = "1";
						break;
					case "camera":
						modeGroup.check(modeGroup.getChildAt(0).getId());
						modeCode = "1";
						break;
					case "Video":
						modeGroup.check(modeGroup.getChildAt(2).getId());
						modeCode = "3";
						break;
					case "Cam+Video":
						modeGroup.check(modeGroup.getChildAt(1).getId());
						if (altern.equals("off"))
							modeCode = "3";
						else
							modeCode = "2";
						break;
					}
					modeDialog.show();

				}
			});

			modeValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					switch (mode) {

					case "Camera":
						modeGroup.check(modeGroup.getChildAt(0).getId());
						modeCode = "1";
						break;
					case "camera":
						modeGroup.check(modeGroup.getChildAt(0).getId());
						modeCode = "1";
						break;
					case "Video":
						modeGroup.check(modeGroup.getChildAt(2).getId());
						modeCode = "3";
						break;
					case "Cam+Video":
						modeGroup.check(modeGroup.getChildAt(1).getId());
						if (altern.equals("off"))
							modeCode = "3";
						else
							modeCode = "2";
						break;
					}
					modeDialog.show();
				}
			});

			Button btnOk4mode = (Button) modeDialog.findViewById(R.id.btnSendMode);
			Button btnCancel4mode = (Button) modeDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4mode.setText("OK");
			btnOk4mode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The checked button's position in the group picks the mode. If nothing is
					// checked the lookup yields null, the index is -1, and mode, label and code
					// stay unchanged.
					RadioButton rb4mode = (RadioButton) modeGroup
							.findViewById(modeGroup.getCheckedRadioButtonId());
					int index4mode = modeGroup.indexOfChild(rb4mode);
					switch (index4mode) {
					case 0:
						mode = "Camera";
						modeValue.setText(R.string.photomode);
						modeCode = "1";
						break;
					case 1:
						mode = "Cam+Video";
						modeValue.setText(R.string.photovideo);
						if (altern.equals("off"))
							modeCode = "3";
						else
							modeCode = "2";
						break;
					case 2:
						mode = "Video";
						modeValue.setText(R.string.videomode);
						modeCode = "3";
						break;
					}
					modeDialog.dismiss();
				}
			});
			btnCancel4mode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					modeDialog.dismiss();
				}
			});

			// Sets up the photo resolution dialog. Its radio children 0, 1 and 2 stand for 12MP,
			// 8MP and 5MP, with codes 1, 2 and 3.
			photoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
			photoSizeDialog.setContentView(R.layout.sif_photosize);
			layoutParams.copyFrom(photoSizeDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			photoSizeDialog.getWindow().setAttributes(
					layoutParams);
			photoSizeDialog.setTitle(R.string.fotosize);
			final TextView photoSizeView = (TextView) findViewById(R.id.tv4fotosize);
			final TextView photoSizeValue = (TextView) findViewById(R.id.tv4fotosizevalue);
			final RadioGroup photoSizeGroup = (RadioGroup) photoSizeDialog
					.findViewById(R.id.radiogroup);
			photoSizeValue.setText(fotoSize);
			// Only "8MP" and "5MP" are matched explicitly; any other stored size, including
			// "12MP", gets code "1".
			photoSizeCode = fotoSize.equals("8MP") ? "2" : fotoSize.equals("5MP") ? "3" : "1";
			photoSizeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resets the radio to the saved size each time the dialog opens. An unknown
					// size leaves the previous radio state and code.
					switch (fotoSize) {
					case "12MP":
						photoSizeGroup.check(photoSizeGroup.getChildAt(0)
								.getId());
						photoSizeCode = "1";
						break;
					case "8MP":
						photoSizeGroup.check(photoSizeGroup.getChildAt(1)
								.getId());
						photoSizeCode = "2";
						break;
					case "5MP":
						photoSizeGroup.check(photoSizeGroup.getChildAt(2)
								.getId());
						photoSizeCode = "3";
						break;
					}
					photoSizeDialog.show();
				}
			});

			photoSizeValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (fotoSize) {
					case "12MP":
						photoSizeGroup.check(photoSizeGroup.getChildAt(0)
								.getId());
						photoSizeCode = "1";
						break;
					case "8MP":
						photoSizeGroup.check(photoSizeGroup.getChildAt(1)
								.getId());
						photoSizeCode = "2";
						break;
					case "5MP":
						photoSizeGroup.check(photoSizeGroup.getChildAt(2)
								.getId());
						photoSizeCode = "3";
						break;
					}
					photoSizeDialog.show();
				}
			});
			Button btnOk4photoSize = (Button) photoSizeDialog
					.findViewById(R.id.btnSendMode);
			Button btnCancel4photoSize = (Button) photoSizeDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4photoSize.setText("OK");
			btnOk4photoSize.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only OK updates fotoSize and the label; Cancel leaves the saved size as it
					// was.
					RadioButton radioButton4 = (RadioButton) photoSizeGroup
							.findViewById(photoSizeGroup.getCheckedRadioButtonId());
					int index4 = photoSizeGroup.indexOfChild(radioButton4);

					switch (index4) {
					case 0:
						fotoSize = "12MP";
						photoSizeCode = "1";
						break;
					case 1:
						fotoSize = "8MP";
						photoSizeCode = "2";
						break;
					case 2:
						fotoSize = "5MP";
						photoSizeCode = "3";
						break;
					}
					photoSizeValue.setText(fotoSize);
					photoSizeDialog.dismiss();
				}
			});
			btnCancel4photoSize.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoSizeDialog.dismiss();
				}
			});

			// Sets up the video resolution dialog. Its radio children 0, 1 and 2 stand for
			// HD1080p, HD720p and VGA, with codes 1, 2 and 3.
			videoSizeDialog = new Dialog(this, R.style.DialogWithTitle);
			videoSizeDialog.setContentView(R.layout.setvideosize_sifar);
			layoutParams.copyFrom(videoSizeDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			videoSizeDialog.getWindow().setAttributes(
					layoutParams);
			videoSizeDialog.setTitle(R.string.videosize);
			final TextView videoSizeView = (TextView) findViewById(R.id.tv4videosize);
			final TextView videoSizeValue = (TextView) findViewById(R.id.tv4videosizevalue);

			final RadioGroup videoSizeGroup = (RadioGroup) videoSizeDialog
					.findViewById(R.id.radiogroup);
			videoSizeValue.setText(videoSize);
			// "HD1080p" gives "1" and "VGA" gives "3"; every other value, including "HD720p",
			// falls through to "2".
			videoSizeCode = videoSize.equals("HD1080p") ? "1" : videoSize.equals("VGA") ? "3" : "2";
			videoSizeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (videoSize) {
					case "HD1080p":
						videoSizeGroup.check(videoSizeGroup.getChildAt(0)
								.getId());
						videoSizeCode = "1";
						break;
					case "HD720p":
						videoSizeGroup.check(videoSizeGroup.getChildAt(1)
								.getId());
						videoSizeCode = "2";
						break;
					case "VGA":
						videoSizeGroup.check(videoSizeGroup.getChildAt(2)
								.getId());
						videoSizeCode = "3";
						break;
					}
					videoSizeDialog.show();
				}
			});

			videoSizeValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (videoSize) {
					case "HD1080p":
						videoSizeGroup.check(videoSizeGroup.getChildAt(0)
								.getId());
						videoSizeCode = "1";
						break;
					case "HD720p":
						videoSizeGroup.check(videoSizeGroup.getChildAt(1)
								.getId());
						videoSizeCode = "2";
						break;
					case "VGA":
						videoSizeGroup.check(videoSizeGroup.getChildAt(2)
								.getId());
						videoSizeCode = "3";
						break;
					}
					videoSizeDialog.show();
				}
			});
			Button btnOk4videoSize = (Button) videoSizeDialog
					.findViewById(R.id.btnSendMode);
			Button btnCancel4videoSize = (Button) videoSizeDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4videoSize.setText("OK");
			btnOk4videoSize.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same scheme as the photo size OK handler: the index of the checked child
					// chooses the label and code, and -1 changes nothing.
					RadioButton radioButton4 = (RadioButton) videoSizeGroup
							.findViewById(videoSizeGroup.getCheckedRadioButtonId());
					int index4 = videoSizeGroup.indexOfChild(radioButton4);

					switch (index4) {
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
					}
					videoSizeValue.setText(videoSize);
					videoSizeDialog.dismiss();
				}
			});
			btnCancel4videoSize.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					videoSizeDialog.dismiss();
				}
			});

			// Sets up the multishot count dialog. The picker range is 1 to 5, and the count is
			// sent as its plain decimal text.
			photoNumberDialog = new Dialog(this, R.style.DialogWithTitle);
			photoNumberDialog.setContentView(R.layout.sif_setphotonumber);
			photoNumberPicker = (NumberPicker) photoNumberDialog
					.findViewById(R.id.numberPicker2);
			photoNumberPicker.setMaxValue(5);
			photoNumberPicker.setMinValue(1);
			// The picker is seeded once from the stored count. Its open handlers below only show
			// the dialog, so the picker keeps whatever value it last held.
			photoNumberPicker.setValue(Integer.valueOf(fotoNumber));
			photoNumberPicker.setWrapSelectorWheel(false);
			layoutParams.copyFrom(photoNumberDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			photoNumberDialog.getWindow().setAttributes(
					layoutParams);
			photoNumberDialog.setTitle(R.string.photonumber);
			final TextView multishotValue, multishotView;
			multishotView = (TextView) findViewById(R.id.tv4multishot);
			multishotValue = (TextView) findViewById(R.id.tv4multishotvalue);
			multishotValue.setText(fotoNumber);
			multishotView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoNumberDialog.show();
				}
			});

			multishotValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoNumberDialog.show();
				}
			});
			Button btnOk4photoNumber = (Button) photoNumberDialog
					.findViewById(R.id.btnSendMode);
			Button btnCancel4photoNumber = (Button) photoNumberDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4photoNumber.setText("OK");
			btnOk4photoNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The count is stored as text because saveAndSend writes it to the row and
					// puts it straight into the SMS.
					fotoNumber = String.valueOf(photoNumberPicker.getValue());
					multishotValue.setText(fotoNumber);
					photoNumberDialog.dismiss();
				}
			});
			btnCancel4photoNumber.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					photoNumberDialog.dismiss();
				}
			});

			// Sets up the PIR sensitivity dialog. Radio children 0, 1 and 2 map to high, mid and
			// low, with codes 0, 1 and 2.
			senseDialog = new Dialog(this, R.style.DialogWithTitle);
			senseDialog.setContentView(R.layout.sif_setsense);
			layoutParams.copyFrom(senseDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			senseDialog.getWindow().setAttributes(
					layoutParams);
			senseDialog.setTitle(R.string.pirsens);
			TextView senseView = (TextView) findViewById(R.id.tv4pir);
			final TextView senseValue = (TextView) findViewById(R.id.tv4pirvalue);

			// "mid" gives "1" and "low" gives "2"; anything else, including "high", sends "0".
			// Only the three known values set a label.
			senseCode = sense.equals("mid") ? "1" : sense.equals("low") ? "2" : "0";
			switch (sense) {
			case "high":
				senseValue.setText(R.string.high);
				break;
			case "mid":
				senseValue.setText(R.string.middle);
				break;
			case "low":
				senseValue.setText(R.string.low);
				break;
			}

			senseGroup = (RadioGroup) senseDialog
					.findViewById(R.id.rgroup_sense);
			// Resets the radio from the saved sensitivity before showing, so an unconfirmed pick
			// from a cancelled visit is dropped.
			senseView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (sense) {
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
					}
					senseDialog.show();
				}
			});

			senseValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (sense) {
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
					}
					senseDialog.show();
				}
			});
			Button btnOk4sense = (Button) senseDialog
					.findViewById(R.id.btnSendMode);
			Button btnCancel4sense = (Button) senseDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4sense.setText("OK");
			btnOk4sense.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// OK stores the level name, its label and the code together, keeping the three
					// consistent for saveAndSend.
					RadioButton radioButton4sense = (RadioButton) senseGroup
							.findViewById(senseGroup.getCheckedRadioButtonId());
					int index4sense = senseGroup.indexOfChild(radioButton4sense);

					switch (index4sense) {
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
					}
					senseDialog.dismiss();
				}
			});
			btnCancel4sense.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					senseDialog.dismiss();
				}
			});

			// Sets up the daily report dialog. When enabled, the report is sent as a zero-padded
			// HH:MM time and shown as hours and minutes.
			reportDialog = new Dialog(this, R.style.DialogWithTitle);
			reportDialog.setContentView(R.layout.sif3g_setreport);
			layoutParams.copyFrom(reportDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			reportDialog.getWindow().setAttributes(
					layoutParams);
			reportDialog.setTitle(R.string.dailyreport);
			reportValue = (TextView) findViewById(R.id.tv4reportvalue);

			// Only the exact value "off" means disabled; any other stored value is treated as
			// enabled and needs numeric hour and minute columns.
			if (report.equals("off")) {
				reportValue.setText(R.string.off);
				reportCode = "OFF";
			} else {
				// The label shows the raw values, while the code pads each part to two digits:
				// hour "7" and minute "5" show as "7 : 5" but send "07:05".
				reportValue.setText(reportHour + " : " + reportMinute);
				String fHour, fMinute;
				if (reportHour.length() == 1)
					fHour = "0" + reportHour;
				else
					fHour = reportHour;
				if (reportMinute.length() == 1)
					fMinute = "0" + reportMinute;
				else
					fMinute = reportMinute;

				reportCode = fHour + ":" + fMinute;
			}

			final Switch reportSwitch = (Switch) reportDialog
					.findViewById(R.id.switchreport);

			// The switch only enables or disables the pickers; whether the report is on is decided
			// in the OK handler from the switch state.
			reportSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								reportHourPicker.setEnabled(true);
								reportMinutePicker.setEnabled(true);
							} else {
								reportHourPicker.setEnabled(false);
								reportMinutePicker.setEnabled(false);
							}
						}
					});
			// The picker ranges, hours 0–23 and minutes 0–59, keep the padded code within two
			// digits per field.
			reportHourPicker = (NumberPicker) reportDialog
					.findViewById(R.id.npreportHH);
			reportHourPicker.setMaxValue(23);
			reportHourPicker.setMinValue(0);
			reportHourPicker.setWrapSelectorWheel(false);
			reportMinutePicker = (NumberPicker) reportDialog
					.findViewById(R.id.npreportMM);
			reportMinutePicker.setMaxValue(59);
			reportMinutePicker.setMinValue(0);
			reportMinutePicker.setWrapSelectorWheel(false);

			TextView report4view = (TextView) findViewById(R.id.tv4reportname);
			report4view
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opening restores the switch, picker enablement and picker values
							// from the saved fields. The pickers are seeded from the stored hour
							// and minute even when the report is off.
							if (report.equals("on")) {
								reportSwitch.setChecked(true);
								reportHourPicker.setEnabled(true);
								reportMinutePicker.setEnabled(true);
							} else {
								reportSwitch.setChecked(false);
								reportHourPicker.setEnabled(false);
								reportMinutePicker.setEnabled(false);
							}
							reportHourPicker
									.setValue(Integer.valueOf(reportHour));
							reportMinutePicker.setValue(Integer
									.valueOf(reportMinute));

							reportDialog.show();
						}
					});

			reportValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (report.equals("on")) {
						reportSwitch.setChecked(true);
						reportHourPicker.setEnabled(true);
						reportMinutePicker.setEnabled(true);
					} else {
						reportSwitch.setChecked(false);
						reportHourPicker.setEnabled(false);
						reportMinutePicker.setEnabled(false);
					}
					reportHourPicker.setValue(Integer.valueOf(reportHour));
					reportMinutePicker.setValue(Integer.valueOf(reportMinute));
					reportDialog.show();

				}
			});
			Button btnOk4report = (Button) reportDialog
					.findViewById(R.id.btnSendMode);
			Button btnCancel4report = (Button) reportDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4report.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With the switch on, the picker values are stored and padded in the same way
					// as at start-up; with it off, the report becomes "off" and the code "OFF".
					if (reportSwitch.isChecked()) {
						report = "on";
						reportHour = String.valueOf(reportHourPicker.getValue());
						reportMinute = String
								.valueOf(reportMinutePicker.getValue());

						String fHour, fMinute;
						if (reportHour.length() == 1)
							fHour = "0" + reportHour;
						else
							fHour = reportHour;

						if (reportMinute.length() == 1)
							fMinute = "0" + reportMinute;
						else
							fMinute = reportMinute;
						reportCode = fHour + ":" + fMinute;
						// After OK the label reads like "7h:5m", a different format from the one
						// set in onCreate; the code is unaffected.
						reportValue.setText(reportHour + "h:" + reportMinute
								+ "m");
					} else {
						report = "off";
						reportCode = "OFF";
						reportValue.setText(R.string.off);
					}
					reportDialog.dismiss();
				}
			});
			btnCancel4report.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					reportDialog.dismiss();
				}
			});

			// Sets up the video length dialog. Its picker allows 5 to 60, and the length is sent
			// as plain decimal text.
			durationValue = (TextView) findViewById(R.id.tv4videolengthvalue);
			durationValue.setText(videoLength);
			durationDialog = new Dialog(this, R.style.DialogWithTitle);
			durationDialog.setContentView(R.layout.setvideolength);
			layoutParams.copyFrom(durationDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			durationDialog.getWindow().setAttributes(
					layoutParams);
			durationDialog.setTitle(R.string.videolength);
			durationValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					durationDialog.show();

				}
			});

			TextView duration4view = (TextView) findViewById(R.id.tv4videolength);
			duration4view
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							durationDialog.show();
						}
					});
			videoLengthPicker = (NumberPicker) durationDialog
					.findViewById(R.id.numberPicker2);
			videoLengthPicker.setMaxValue(60);
			videoLengthPicker.setMinValue(5);
			// As with the multishot picker, the value is seeded once here and is not reset when
			// the dialog reopens.
			videoLengthPicker.setValue(Integer.valueOf(videoLength));
			videoLengthPicker.setWrapSelectorWheel(false);

			Button btnOk4Duration = (Button) durationDialog
					.findViewById(R.id.btnSendMode);

			Button btnCancel4Duration = (Button) durationDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4Duration.setText("OK");
			btnOk4Duration.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					videoLength = String.valueOf(videoLengthPicker.getValue());
					durationValue.setText(videoLength);
					durationDialog.dismiss();
				}
			});
			btnCancel4Duration.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					durationDialog.dismiss();
				}
			});

			// Builds the trigger delay code as HH:MM:SS. The eight checks cover every mix of one-
			// and two-digit parts and pad each one-digit part with a leading zero; for example
			// hour "0", minute "30" and second "5" give "00:30:05". A part of any other length
			// matches no check, and the code keeps its previous value.
			delayValue = (TextView) findViewById(R.id.tv4delayvalue);
			if (!delay.equals("off")) {
				if (delayHour.length() == 1 && delayMinute.length() == 1
						&& delaySecond.length() == 1)
					delayCode = "0" + delayHour + ":0" + delayMinute + ":0"
							+ delaySecond;
				if (delayHour.length() == 1 && delayMinute.length() == 2
						&& delaySecond.length() == 1)
					delayCode = "0" + delayHour + ":" + delayMinute + ":0"
							+ delaySecond;
				if (delayHour.length() == 1 && delayMinute.length() == 2
						&& delaySecond.length() == 2)
					delayCode = "0" + delayHour + ":" + delayMinute + ":"
							+ delaySecond;
				if (delayHour.length() == 1 && delayMinute.length() == 1
						&& delaySecond.length() == 2)
					delayCode = "0" + delayHour + ":0" + delayMinute + ":"
							+ delaySecond;
				if (delayHour.length() == 2 && delayMinute.length() == 1
						&& delaySecond.length() == 1)
					delayCode = "" + delayHour + ":0" + delayMinute + ":0"
							+ delaySecond;
				if (delayHour.length() == 2 && delayMinute.length() == 2
						&& delaySecond.length() == 1)
					delayCode = "" + delayHour + ":" + delayMinute + ":0"
							+ delaySecond;
				if (delayHour.length() == 2 && delayMinute.length() == 1
						&& delaySecond.length() == 2)
					delayCode = "" + delayHour + ":0" + delayMinute + ":"
							+ delaySecond;
				if (delayHour.length() == 2 && delayMinute.length() == 2
						&& delaySecond.length() == 2)
					delayCode = "" + delayHour + ":" + delayMinute + ":"
							+ delaySecond;

				// The label shows the unpadded parts, such as "0h: 30m:5s", while the padded form
				// goes only into the code.
				delayValue.setText(delayHour + "h: " + delayMinute + "m:"
						+ delaySecond + "s");
			} else {
				delayValue.setText(R.string.off);
				delayCode = "OFF";
			}
			delayDialog = new Dialog(this, R.style.DialogWithTitle);
			delayDialog.setContentView(R.layout.sif_setdelay);
			layoutParams.copyFrom(delayDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			delayDialog.getWindow().setAttributes(
					layoutParams);
			delayDialog.setTitle(R.string.delay);

			// The delay pickers cover hours 0–23 and minutes and seconds 0–59, and are seeded from
			// the stored parts even when the delay is off.
			delayHourPicker = (NumberPicker) delayDialog
					.findViewById(R.id.numberPicker1);
			delayHourPicker.setMaxValue(23);
			delayHourPicker.setMinValue(0);
			delayHourPicker.setWrapSelectorWheel(false);
			delayHourPicker.setValue(Integer.valueOf(delayHour));

			delayMinutePicker = (NumberPicker) delayDialog
					.findViewById(R.id.numberPicker2);
			delayMinutePicker.setMaxValue(59);
			delayMinutePicker.setMinValue(0);
			delayMinutePicker.setWrapSelectorWheel(false);
			delayMinutePicker.setValue(Integer.valueOf(delayMinute));

			delaySecondPicker = (NumberPicker) delayDialog
					.findViewById(R.id.numberPicker3);
			delaySecondPicker.setMaxValue(59);
			delaySecondPicker.setMinValue(0);
			delaySecondPicker.setWrapSelectorWheel(false);
			delaySecondPicker.setValue(Integer.valueOf(delaySecond));

			// The switch listener toggles all three pickers together; the OK handler later reads
			// the switch itself to decide between on and off.
			delaySwitch = (Switch) delayDialog.findViewById(R.id.switch2);
			delaySwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								delayHourPicker.setEnabled(true);
								delayMinutePicker.setEnabled(true);
								delaySecondPicker.setEnabled(true);
							} else {
								delayHourPicker.setEnabled(false);
								delayMinutePicker.setEnabled(false);
								delaySecondPicker.setEnabled(false);
							}
						}
					});
			// Puts the switch in the stored state before the first opening; the open handlers
			// below repeat this each time the dialog is shown.
			if (delay.equals("on")) {
				delaySwitch.setChecked(true);
				delayHourPicker.setEnabled(true);
				delayMinutePicker.setEnabled(true);
			} else {
				delaySwitch.setChecked(false);
				delayHourPicker.setEnabled(false);
				delayMinutePicker.setEnabled(false);
			}

			delayValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the exact value "off" counts as disabled here; any other stored value
					// is shown as on, with the pickers set to the stored parts.
					if (delay.equals("off")) {
						delaySwitch.setChecked(false);
						delayHourPicker.setEnabled(false);
						delayMinutePicker.setEnabled(false);
						delaySecondPicker.setEnabled(false);
					} else {
						delaySwitch.setChecked(true);
						delayHourPicker.setEnabled(true);
						delayHourPicker.setValue(Integer.valueOf(delayHour));
						delayMinutePicker.setEnabled(true);
						delayMinutePicker
								.setValue(Integer.valueOf(delayMinute));
						delaySecondPicker.setEnabled(true);
						delaySecondPicker
								.setValue(Integer.valueOf(delaySecond));
					}
					delayDialog.show();
				}
			});

			TextView delay4view = (TextView) findViewById(R.id.tv4delay);
			delay4view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (delay.equals("off")) {
						delaySwitch.setChecked(false);
						delayHourPicker.setEnabled(false);
						delayMinutePicker.setEnabled(false);
						delaySecondPicker.setEnabled(false);
					} else {
						delaySwitch.setChecked(true);
						delayHourPicker.setEnabled(true);
						delayHourPicker.setValue(Integer.valueOf(delayHour));
						delayMinutePicker.setEnabled(true);
						delayMinutePicker
								.setValue(Integer.valueOf(delayMinute));
						delaySecondPicker.setEnabled(true);
						delaySecondPicker
								.setValue(Integer.valueOf(delaySecond));
					}
					delayDialog.show();
				}
			});
			Button btnOk4delay = (Button) delayDialog
					.findViewById(R.id.btnSendMode);

			Button btnCancel4delay = (Button) delayDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4delay.setText("OK");
			btnOk4delay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// On OK with the switch on, the three picker values are read back as unpadded
					// text and padded into delayCode by the same eight-way check used at start-up.
					if (delaySwitch.isChecked()) {
						delay = "on";
						delayHour = String.valueOf(delayHourPicker.getValue());
						delayMinute = String.valueOf(delayMinutePicker
								.getValue());
						delaySecond = String.valueOf(delaySecondPicker
								.getValue());
						if (delayHour.length() == 1
								&& delayMinute.length() == 1
								&& delaySecond.length() == 1)
							delayCode = "0" + delayHour + ":0" + delayMinute
									+ ":0" + delaySecond;
						if (delayHour.length() == 1
								&& delayMinute.length() == 2
								&& delaySecond.length() == 1)
							delayCode = "0" + delayHour + ":" + delayMinute
									+ ":0" + delaySecond;
						if (delayHour.length() == 1
								&& delayMinute.length() == 2
								&& delaySecond.length() == 2)
							delayCode = "0" + delayHour + ":" + delayMinute
									+ ":" + delaySecond;
						if (delayHour.length() == 1
								&& delayMinute.length() == 1
								&& delaySecond.length() == 2)
							delayCode = "0" + delayHour + ":0" + delayMinute
									+ ":" + delaySecond;
						if (delayHour.length() == 2
								&& delayMinute.length() == 1
								&& delaySecond.length() == 1)
							delayCode = "" + delayHour + ":0" + delayMinute
									+ ":0" + delaySecond;
						if (delayHour.length() == 2
								&& delayMinute.length() == 2
								&& delaySecond.length() == 1)
							delayCode = "" + delayHour + ":" + delayMinute
									+ ":0" + delaySecond;
						if (delayHour.length() == 2
								&& delayMinute.length() == 1
								&& delaySecond.length() == 2)
							delayCode = "" + delayHour + ":0" + delayMinute
									+ ":" + delaySecond;
						if (delayHour.length() == 2
								&& delayMinute.length() == 2
								&& delaySecond.length() == 2)
							delayCode = "" + delayHour + ":" + delayMinute
									+ ":" + delaySecond;

						delayValue.setText(delayHour + "h: " + delayMinute
								+ "m: " + delaySecond + "s");
					} else {
						delay = "off";
						delayCode = "OFF";
						delayValue.setText(R.string.off);
					}
					delayDialog.dismiss();
				}
			});
			btnCancel4delay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delayDialog.dismiss();
				}
			});

			// Sets up the SD card cycle dialog: radio child 0 is on and child 1 is off, sent as
			// "ON" or "OFF".
			cycleDialog = new Dialog(this, R.style.DialogWithTitle);
			cycleDialog.setContentView(R.layout.sif3g_setcycle);
			cycleValue = (TextView) findViewById(R.id.tv4sdcyclevalue);
			final TextView cycleView = (TextView) findViewById(R.id.tv4sdcycle);
			final RadioGroup cycleGroup = (RadioGroup) cycleDialog
					.findViewById(R.id.rgroup_cycle);

			cycleView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Resets the radio from the saved cycle value. A value other than "on" or
					// "off" leaves the radio as it was.
					switch (cycle) {
					case "on":
						((RadioButton) cycleGroup.getChildAt(0)).setChecked(true);
						cycleCode = "ON";
						break;
					case "off":
						((RadioButton) cycleGroup.getChildAt(1)).setChecked(true);
						cycleCode = "OFF";
						break;
					}
					cycleDialog.show();
				}
			});

			cycleValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					switch (cycle) {
					case "on":
						((RadioButton) cycleGroup.getChildAt(0)).setChecked(true);
						cycleCode = "ON";
						break;
					case "off":
						((RadioButton) cycleGroup.getChildAt(1)).setChecked(true);
						cycleCode = "OFF";
						break;
					}
					cycleDialog.show();
				}
			});
			// Any stored value other than "on" is shown and sent as off.
			cycleCode = cycle.equals("on") ? "ON" : "OFF";
			if (cycle.equals("on"))
				cycleValue.setText(R.string.on);
			else
				cycleValue.setText(R.string.off);
			layoutParams.copyFrom(cycleDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			cycleDialog.getWindow().setAttributes(
					layoutParams);
			cycleDialog.setTitle(R.string.sdcycle);
			Button btnOk4cycle = (Button) cycleDialog
					.findViewById(R.id.btnSendMode);

			Button btnCancel4cycle = (Button) cycleDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4cycle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The checked child's index sets cycle and its code; if nothing is checked
					// both stay unchanged, and the label is refreshed from cycle either way.
					RadioButton radioButton5 = (RadioButton) cycleGroup
							.findViewById(cycleGroup.getCheckedRadioButtonId());
					int index5 = cycleGroup.indexOfChild(radioButton5);
					switch (index5) {
					case 0:
						cycle = "on";
						cycleCode = "ON";
						break;
					case 1:
						cycle = "off";
						cycleCode = "OFF";
						break;

					}

					if (cycle.equals("on")) {
						cycleValue.setText(R.string.on);
					} else {
						cycleValue.setText(R.string.off);
					}
					cycleDialog.dismiss();
				}
			});

			btnCancel4cycle.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cycleDialog.dismiss();
				}
			});

			// Sets up the night mode dialog. Its radio order is not the code order: child 0 is
			// max-dist (code 1), child 1 is blur (code 3) and child 2 is balanced (code 2).
			nightModeDialog = new Dialog(this, R.style.DialogWithTitle);
			nightModeDialog.setContentView(R.layout.sif3g_setnightmode);
			nightModeValue = (TextView) findViewById(R.id.tv4nightmodevalue);
			layoutParams.copyFrom(nightModeDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			nightModeDialog.getWindow().setAttributes(
					layoutParams);
			nightModeDialog.setTitle(R.string.nightmode);

			final RadioGroup nightGroup = (RadioGroup) nightModeDialog
					.findViewById(R.id.rgroup_nightmode);

			// An unmatched stored value leaves the layout's default label and nightCode at its
			// default "1".
			switch (nightMode) {
			case "max-dist":
				nightModeValue.setText(R.string.maxdist);
				nightCode = "1";
				break;
			case "balanced":
				nightModeValue.setText(R.string.balanced);
				nightCode = "2";
				break;
			case "blur":
				nightModeValue.setText(R.string.minblur);
				nightCode = "3";
				break;
			}

			nightModeValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// balanced checks child 2 and blur checks child 1, following the radio order
					// of the layout rather than the code numbers.
					switch (nightMode) {
					case "max-dist":
						((RadioButton) nightGroup.getChildAt(0)).setChecked(true);
						nightCode = "1";
						break;
					case "balanced":
						((RadioButton) nightGroup.getChildAt(2)).setChecked(true);
						nightCode = "2";
						break;
					case "blur":
						((RadioButton) nightGroup.getChildAt(1)).setChecked(true);
						nightCode = "3";
						break;
					}
					nightModeDialog.show();
				}
			});

			TextView night4view = (TextView) findViewById(R.id.tv4nightmode);
			night4view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					switch (nightMode) {
					case "max-dist":
						((RadioButton) nightGroup.getChildAt(0))
								.setChecked(true);
						nightCode = "1";
						break;
					case "balanced":
						((RadioButton) nightGroup.getChildAt(2))
								.setChecked(true);
						nightCode = "2";
						break;
					case "blur":
						((RadioButton) nightGroup.getChildAt(1))
								.setChecked(true);
						nightCode = "3";
						break;
					}
					nightModeDialog.show();
				}
			});
			Button btnOk4night = (Button) nightModeDialog
					.findViewById(R.id.btnSendMode);

			Button btnCancel4night = (Button) nightModeDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4night.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					RadioButton radioButton5 = (RadioButton) nightGroup
							.findViewById(nightGroup.getCheckedRadioButtonId());
					int index5 = nightGroup.indexOfChild(radioButton5);
					// Index 1 maps to blur with code 3 and index 2 to balanced with code 2,
					// matching the open handlers above.
					switch (index5) {
					case 0:
						nightMode = "max-dist";
						nightCode = "1";
						nightModeValue.setText(R.string.maxdist);
						break;
					case 1:
						nightMode = "blur";
						nightCode = "3";
						nightModeValue.setText(R.string.minblur);
						break;
					case 2:
						nightMode = "balanced";
						nightCode = "2";
						nightModeValue.setText(R.string.balanced);
						break;
					}

					nightModeDialog.dismiss();
				}
			});
			btnCancel4night.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					nightModeDialog.dismiss();

				}
			});

			// Sets up the time-lapse interval dialog. Its pickers and switch follow the same
			// pattern as the delay dialog, and the interval is sent as HH:MM:SS or "OFF".
			lapseDialog = new Dialog(this, R.style.DialogWithTitle);
			lapseDialog.setContentView(R.layout.setinterval);
			layoutParams.copyFrom(lapseDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lapseDialog.getWindow().setAttributes(
					layoutParams);
			lapseDialog.setTitle(R.string.timelapse);

			lapseSwitch = (Switch) lapseDialog.findViewById(R.id.switch2);

			// These pickers are not seeded here; every opening sets them from the stored hour,
			// minute and second first.
			lapseHourPicker = (NumberPicker) lapseDialog
					.findViewById(R.id.numberPicker1);
			lapseHourPicker.setMaxValue(23);
			lapseHourPicker.setMinValue(0);
			lapseHourPicker.setWrapSelectorWheel(false);
			lapseMinutePicker = (NumberPicker) lapseDialog
					.findViewById(R.id.numberPicker2);
			lapseMinutePicker.setMaxValue(59);
			lapseMinutePicker.setMinValue(0);
			lapseMinutePicker.setWrapSelectorWheel(false);
			lapseSecondPicker = (NumberPicker) lapseDialog
					.findViewById(R.id.numberPicker3);
			lapseSecondPicker.setMaxValue(59);
			lapseSecondPicker.setMinValue(0);
			lapseSecondPicker.setWrapSelectorWheel(false);
			lapseSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								lapseHourPicker.setEnabled(true);
								lapseMinutePicker.setEnabled(true);
								lapseSecondPicker.setEnabled(true);
							} else {
								lapseHourPicker.setEnabled(false);
								lapseMinutePicker.setEnabled(false);
								lapseSecondPicker.setEnabled(false);
							}
						}
					});

			lapseValue = (TextView) findViewById(R.id.tv4lapsevalue);
			// Only the exact value "off" sends "OFF"; any other value builds the padded interval,
			// so hour "1", minute "0" and second "30" send "01:00:30".
			if (lapse.equals("off")) {
				lapseValue.setText(R.string.off);
				lapseCode = "OFF";
			} else {
				if (lapseHour.length() == 1 && lapseMinute.length() == 1
						&& lapseSec.length() == 1)
					lapseCode = "0" + lapseHour + ":0" + lapseMinute + ":0"
							+ lapseSec;
				if (lapseHour.length() == 1 && lapseMinute.length() == 1
						&& lapseSec.length() == 2)
					lapseCode = "0" + lapseHour + ":0" + lapseMinute + ":"
							+ lapseSec;
				if (lapseHour.length() == 1 && lapseMinute.length() == 2
						&& lapseSec.length() == 1)
					lapseCode = "0" + lapseHour + ":" + lapseMinute + ":0"
							+ lapseSec;
				if (lapseHour.length() == 1 && lapseMinute.length() == 2
						&& lapseSec.length() == 2)
					lapseCode = "0" + lapseHour + ":" + lapseMinute + ":"
							+ lapseSec;
				if (lapseHour.length() == 2 && lapseMinute.length() == 1
						&& lapseSec.length() == 1)
					lapseCode = "" + lapseHour + ":0" + lapseMinute + ":0"
							+ lapseSec;
				if (lapseHour.length() == 2 && lapseMinute.length() == 1
						&& lapseSec.length() == 2)
					lapseCode = "" + lapseHour + ":0" + lapseMinute + ":"
							+ lapseSec;
				if (lapseHour.length() == 2 && lapseMinute.length() == 2
						&& lapseSec.length() == 1)
					lapseCode = "" + lapseHour + ":" + lapseMinute + ":0"
							+ lapseSec;
				if (lapseHour.length() == 2 && lapseMinute.length() == 2
						&& lapseSec.length() == 2)
					lapseCode = "" + lapseHour + ":" + lapseMinute + ":"
							+ lapseSec;

				// The start-up label ends with a trailing "s: ", while the OK handler writes a
				// shorter "1h:0m:30s" form; only the label differs.
				lapseValue.setText(lapseHour + "h: " + lapseMinute + "m: "
						+ lapseSec + "s: ");
			}

			lapseValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unlike the delay dialog, the pickers are filled from the stored parts in
					// both branches, so turning the switch on shows the last saved interval.
					if (lapse.equals("off")) {
						lapseSwitch.setChecked(false);
						lapseHourPicker.setEnabled(false);
						lapseHourPicker.setValue(Integer.valueOf(lapseHour));
						lapseMinutePicker.setEnabled(false);
						lapseMinutePicker
								.setValue(Integer.valueOf(lapseMinute));
						lapseSecondPicker.setEnabled(false);
						lapseSecondPicker.setValue(Integer.valueOf(lapseSec));
					} else {
						lapseSwitch.setChecked(true);
						lapseHourPicker.setEnabled(true);
						lapseHourPicker.setValue(Integer.valueOf(lapseHour));
						lapseMinutePicker.setEnabled(true);
						lapseMinutePicker
								.setValue(Integer.valueOf(lapseMinute));
						lapseSecondPicker.setEnabled(true);
						lapseSecondPicker.setValue(Integer.valueOf(lapseSec));
					}
					lapseDialog.show();
				}
			});

			TextView lapse4view = (TextView) findViewById(R.id.tv4lapse);
			lapse4view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (lapse.equals("off")) {
						lapseSwitch.setChecked(false);
						lapseHourPicker.setEnabled(false);
						lapseHourPicker.setValue(Integer.valueOf(lapseHour));
						lapseMinutePicker.setEnabled(false);
						lapseMinutePicker
								.setValue(Integer.valueOf(lapseMinute));
						lapseSecondPicker.setEnabled(false);
						lapseSecondPicker.setValue(Integer.valueOf(lapseSec));
					} else {
						lapseSwitch.setChecked(true);
						lapseHourPicker.setEnabled(true);
						lapseHourPicker.setValue(Integer.valueOf(lapseHour));
						lapseMinutePicker.setEnabled(true);
						lapseMinutePicker
								.setValue(Integer.valueOf(lapseMinute));
						lapseSecondPicker.setEnabled(true);
						lapseSecondPicker.setValue(Integer.valueOf(lapseSec));
					}
					lapseDialog.show();
				}
			});
			Button btnOk4lapse = (Button) lapseDialog
					.findViewById(R.id.btnSendMode);

			Button btnCancel4lapse = (Button) lapseDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4lapse.setText("OK");
			btnOk4lapse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With the switch on, the picker values are padded into lapseCode by the same
					// combination checks; with it off, the interval is sent as "OFF".
					if (lapseSwitch.isChecked()) {
						lapse = "on";
						lapseHour = String.valueOf(lapseHourPicker.getValue());
						lapseMinute = String.valueOf(lapseMinutePicker
								.getValue());
						lapseSec = String.valueOf(lapseSecondPicker.getValue());
						if (lapseHour.length() == 1
								&& lapseMinute.length() == 1
								&& lapseSec.length() == 1)
							lapseCode = "0" + lapseHour + ":0" + lapseMinute
									+ ":0" + lapseSec;
						if (lapseHour.length() == 1
								&& lapseMinute.length() == 1
								&& lapseSec.length() == 2)
							lapseCode = "0" + lapseHour + ":0" + lapseMinute
									+ ":" + lapseSec;
						if (lapseHour.length() == 1
								&& lapseMinute.length() == 2
								&& lapseSec.length() == 1)
							lapseCode = "0" + lapseHour + ":" + lapseMinute
									+ ":0" + lapseSec;
						if (lapseHour.length() == 1
								&& lapseMinute.length() == 2
								&& lapseSec.length() == 2)
							lapseCode = "0" + lapseHour + ":" + lapseMinute
									+ ":" + lapseSec;
						if (lapseHour.length() == 2
								&& lapseMinute.length() == 1
								&& lapseSec.length() == 1)
							lapseCode = "" + lapseHour + ":0" + lapseMinute
									+ ":0" + lapseSec;
						if (lapseHour.length() == 2
								&& lapseMinute.length() == 2
								&& lapseSec.length() == 1)
							lapseCode = "" + lapseHour + ":" + lapseMinute
									+ ":0" + lapseSec;
						if (lapseHour.length() == 2
								&& lapseMinute.length() == 1
								&& lapseSec.length() == 2)
							lapseCode = "" + lapseHour + ":0" + lapseMinute
									+ ":" + lapseSec;
						if (lapseHour.length() == 2
								&& lapseMinute.length() == 2
								&& lapseSec.length() == 2)
							lapseCode = "" + lapseHour + ":" + lapseMinute
									+ ":" + lapseSec;

						lapseValue.setText(lapseHour + "h:" + lapseMinute
								+ "m:" + lapseSec + "s");
					} else {
						lapse = "off";
						lapseCode = "OFF";
						lapseValue.setText(R.string.off);
					}
					lapseDialog.dismiss();
				}
			});
			btnCancel4lapse.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					lapseDialog.dismiss();
				}
			});

			// Sets up the MMS limit dialog. A stored "0" means no limit, and any other value is
			// the limit sent as plain text.
			mmsLimitDialog = new Dialog(this, R.style.DialogWithTitle);
			mmsLimitDialog.setContentView(R.layout.sif_setmmslimit);
			layoutParams.copyFrom(mmsLimitDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mmsLimitDialog.getWindow().setAttributes(
					layoutParams);
			mmsLimitDialog.setTitle(R.string.mmslimit);
			mmsLimitValue = (TextView) findViewById(R.id.tv4mmslimitvalue);
			if (mmsLimit.equals("0"))
				mmsLimitValue.setText(R.string.nolimit);
			else
				mmsLimitValue.setText(mmsLimit);

			// The picker runs from 1 to 99, so "0" can only come from turning the switch off,
			// never from the picker.
			mmsLimitPicker = (NumberPicker) mmsLimitDialog.findViewById(R.id.numberPicker2);
			mmsLimitPicker.setMaxValue(99);
			mmsLimitPicker.setMinValue(1);
			mmsLimitPicker.setWrapSelectorWheel(false);
			mmsLimitSwitch = (Switch) mmsLimitDialog.findViewById(R.id.switch4);
			mmsLimitSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								mmsLimitPicker.setEnabled(true);
							} else {
								mmsLimitPicker.setEnabled(false);
							}
						}
					});
			
			mmsLimitValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The switch follows whether a limit is stored. The picker is seeded only when
					// a limit exists, so with no limit it keeps its last value.
					if (mmsLimit.equals("0")) {
						mmsLimitSwitch.setChecked(false);
						mmsLimitPicker.setEnabled(false);
					} else {
						mmsLimitSwitch.setChecked(true);
						mmsLimitPicker.setEnabled(true);
						mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));
					}
					mmsLimitDialog.show();
				}
			});

			TextView mmsLimit4view = (TextView) findViewById(R.id.tv4mmslimit);
			mmsLimit4view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mmsLimit.equals("0")) {
						mmsLimitSwitch.setChecked(false);
						mmsLimitPicker.setEnabled(false);
					} else {
						mmsLimitSwitch.setChecked(true);
						mmsLimitPicker.setEnabled(true);
						mmsLimitPicker.setValue(Integer.valueOf(mmsLimit));
					}
					mmsLimitDialog.show();
				}
			});

			Button btnOk4mmslimit = (Button) mmsLimitDialog.findViewById(R.id.btnSendMode);

			Button btnCancel4mmslimit = (Button) mmsLimitDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4mmslimit.setText("OK");
			btnOk4mmslimit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The limit has no separate code: mmsLimit itself, "0" or the picked number,
					// is placed straight into the SMS.
					if (mmsLimitSwitch.isChecked()) {
						mmsLimit = String.valueOf(mmsLimitPicker.getValue());
						mmsLimitValue.setText(mmsLimit);
					} else {
						mmsLimit = "0";
						mmsLimitValue.setText(R.string.nolimit);
					}
					mmsLimitDialog.dismiss();

				}
			});
			btnCancel4mmslimit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mmsLimitDialog.dismiss();

				}
			});

			// Sets up the on/off timer. When enabled it is sent as "HH:MM-HH:MM", on time first
			// and off time second, each part zero-padded.
			timerValue = (TextView) findViewById(R.id.tv4timervalue);
			if (timerEnabled.equals("on")) {
				String onHH, onMin, offHH, offMin;
				if (timerOnHour.length() == 1)
					onHH = "0" + timerOnHour;
				else
					onHH = timerOnHour;
				if (timerOnMinute.length() == 1)
					onMin = "0" + timerOnMinute;
				else
					onMin = timerOnMinute;
				if (timerOffHour.length() == 1)
					offHH = "0" + timerOffHour;
				else
					offHH = timerOffHour;
				if (timerOffMinute.length() == 1)
					offMin = "0" + timerOffMinute;
				else
					offMin = timerOffMinute;
				// For example, on at "6":"0" and off at "18":"30" send "06:00-18:30", while the
				// label shows the unpadded "6h:0m" and "18h:30m" on two lines.
				timerCode = onHH + ":" + onMin + "-" + offHH + ":" + offMin;
				timerValue.setText(getString(R.string.on) + ": " + timerOnHour
						+ "h:" + timerOnMinute + "m\n" + getString(R.string.off)
						+ ": " + timerOffHour + "h:" + timerOffMinute + "m");
			} else {
				timerValue.setText(R.string.off);
				timerCode = "OFF";
			}
			timerDialog = new Dialog(this, R.style.DialogWithTitle);
			timerDialog.setContentView(R.layout.settimer);
			layoutParams.copyFrom(timerDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			timerDialog.getWindow().setAttributes(
					layoutParams);
			timerDialog.setTitle(R.string.timer);

			timerSwitch = (Switch) timerDialog.findViewById(R.id.switch2);

			// Four pickers hold the on hour, on minute, off hour and off minute, with hours 0–23
			// and minutes 0–59.
			timerOnHourPicker = (NumberPicker) timerDialog
					.findViewById(R.id.numberPicker11);
			timerOnHourPicker.setMaxValue(23);
			timerOnHourPicker.setMinValue(0);
			timerOnHourPicker.setWrapSelectorWheel(false);
			timerOnMinutePicker = (NumberPicker) timerDialog
					.findViewById(R.id.numberPicker12);
			timerOnMinutePicker.setMaxValue(59);
			timerOnMinutePicker.setMinValue(0);
			timerOnMinutePicker.setWrapSelectorWheel(false);
			timerOffHourPicker = (NumberPicker) timerDialog
					.findViewById(R.id.numberPicker13);
			timerOffHourPicker.setMaxValue(23);
			timerOffHourPicker.setMinValue(0);
			timerOffHourPicker.setWrapSelectorWheel(false);
			timerOffMinutePicker = (NumberPicker) timerDialog
					.findViewById(R.id.numberPicker14);
			timerOffMinutePicker.setMaxValue(59);
			timerOffMinutePicker.setMinValue(0);
			timerOffMinutePicker.setWrapSelectorWheel(false);

			// Enabling follows the switch, so the four pickers are editable only while the timer
			// is switched on in the dialog.
			timerSwitch
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								timerOnHourPicker.setEnabled(true);
								timerOnMinutePicker.setEnabled(true);
								timerOffHourPicker.setEnabled(true);
								timerOffMinutePicker.setEnabled(true);
							} else {
								timerOnHourPicker.setEnabled(false);
								timerOnMinutePicker.setEnabled(false);
								timerOffHourPicker.setEnabled(false);
								timerOffMinutePicker.setEnabled(false);
							}
						}
					});

					timerValue.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opening loads all four pickers from the stored times in both
							// branches. Only the off branch sets the pickers disabled explicitly;
							// the on branch relies on the switch listener.
							if (timerEnabled.equals("on")) {
								timerSwitch.setChecked(true);
								timerOnHourPicker.setValue(Integer
										.valueOf(timerOnHour));
								timerOnMinutePicker.setValue(Integer
										.valueOf(timerOnMinute));
								timerOffHourPicker.setValue(Integer
										.valueOf(timerOffHour));
								timerOffMinutePicker.setValue(Integer
										.valueOf(timerOffMinute));
							} else {
								timerSwitch.setChecked(false);
								timerOnHourPicker.setEnabled(false);
								timerOnHourPicker.setValue(Integer
										.valueOf(timerOnHour));
								timerOnMinutePicker.setEnabled(false);
								timerOnMinutePicker.setValue(Integer
										.valueOf(timerOnMinute));
								timerOffHourPicker.setEnabled(false);
								timerOffHourPicker.setValue(Integer
										.valueOf(timerOffHour));
								timerOffMinutePicker.setEnabled(false);
								timerOffMinutePicker.setValue(Integer
										.valueOf(timerOffMinute));
							}
							timerDialog.show();
						}
					});

			TextView timer4view = (TextView) findViewById(R.id.tv4timer);
			timer4view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (timerEnabled.equals("on")) {
						timerSwitch.setChecked(true);
						timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
						timerOnMinutePicker.setValue(Integer
								.valueOf(timerOnMinute));
						timerOffHourPicker
								.setValue(Integer.valueOf(timerOffHour));
						timerOffMinutePicker.setValue(Integer
								.valueOf(timerOffMinute));
					} else {
						timerSwitch.setChecked(false);
						timerOnHourPicker.setEnabled(false);
						timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
						timerOnMinutePicker.setEnabled(false);
						timerOnMinutePicker.setValue(Integer
								.valueOf(timerOnMinute));
						timerOffHourPicker.setEnabled(false);
						timerOffHourPicker
								.setValue(Integer.valueOf(timerOffHour));
						timerOffMinutePicker.setEnabled(false);
						timerOffMinutePicker.setValue(Integer
								.valueOf(timerOffMinute));
					}

					timerDialog.show();
				}
			});

			Button btnOk4timer = (Button) timerDialog
					.findViewById(R.id.btnSendMode);

			Button btnCancel4timer = (Button) timerDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4timer.setText("OK");
			btnOk4timer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Each part is read back, padded to two digits on its own, and joined with ":"
					// inside each time and "-" between the two times.
					if (timerSwitch.isChecked()) {
						timerEnabled = "on";
						timerOnHour = String
								.valueOf(timerOnHourPicker.getValue());
						String fHH;
						if (timerOnHour.length() == 1)
							fHH = "0" + timerOnHour;
						else
							fHH = timerOnHour;
						timerOnMinute = String.valueOf(timerOnMinutePicker
								.getValue());
						String fMin;
						if (timerOnMinute.length() == 1)
							fMin = "0" + timerOnMinute;
						else
							fMin = timerOnMinute;
						timerOffHour = String.valueOf(timerOffHourPicker
								.getValue());
						String fHH2;
						if (timerOffHour.length() == 1)
							fHH2 = "0" + timerOffHour;
						else
							fHH2 = timerOffHour;
						timerOffMinute = String.valueOf(timerOffMinutePicker
								.getValue());
						String fMin2;
						if (timerOffMinute.length() == 1)
							fMin2 = "0" + timerOffMinute;
						else
							fMin2 = timerOffMinute;
						timerCode = fHH + ":" + fMin + "-" + fHH2 + ":" + fMin2;

						String onTimeString = getString(R.string.on) + ": "
								+ timerOnHour + "h:" + timerOnMinute + "m" + "\n";
										
						String offTimeString = getString(R.string.off) + ": "
								+ timerOffHour + "h:" + timerOffMinute + "m";

						timerValue.setText(onTimeString + offTimeString);
					} else {
						timerEnabled = "off";
						timerCode = "OFF";
						timerValue.setText(R.string.off);
					}
					timerDialog.dismiss();
				}
			});
			btnCancel4timer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					timerDialog.dismiss();
				}
			});

			// Sets up the SMS control dialog. "upontrigger" is sent as "0", and any other stored
			// value is treated as always, sent as "1".
			smsControlDialog = new Dialog(this, R.style.DialogWithTitle);
			smsControlDialog.setContentView(R.layout.sif_smscontrol);
			smsControlValue = (TextView) findViewById(R.id.tv4smscntrlvalue);
			final RadioGroup smsGroup = (RadioGroup) smsControlDialog
					.findViewById(R.id.rgsmscontrol);
			if (smsControl.equals("upontrigger")) {
				smsControlValue.setText(R.string.bytrigger);
				smsControlCode = "0";
				((RadioButton) smsGroup.getChildAt(0)).setChecked(true);
			} else {
				smsControlValue.setText(R.string.always);
				smsControlCode = "1";
				((RadioButton) smsGroup.getChildAt(1)).setChecked(true);
			}

			layoutParams.copyFrom(smsControlDialog
					.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			smsControlDialog.getWindow().setAttributes(
					layoutParams);
			smsControlDialog.setTitle(R.string.smscntrl);
			smsControlValue.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					smsControlDialog.show();

				}
			});

			TextView smscontrol4view = (TextView) findViewById(R.id.tv4smscntrl);
			smscontrol4view
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							smsControlDialog.show();
						}
					});
			Button btnOk4smsControlDialog = (Button) smsControlDialog
					.findViewById(R.id.btnSendMode);

			Button btnCancel4smsControlDialog = (Button) smsControlDialog
					.findViewById(R.id.btnModeCancel);
			btnOk4smsControlDialog.setText("OK");
			btnOk4smsControlDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The branch is chosen by radio id rather than by position. Choosing
					// by-trigger forces the camera switch on, and the camera switch dialog refuses
					// "off" unless control is always, so by-trigger and camera switch off never
					// end up chosen together through these dialogs.
					switch (smsGroup.getCheckedRadioButtonId()) {
					case R.id.smscntrl1:
						smsControl = "upontrigger";
						smsControlValue.setText(R.string.bytrigger);
						smsControlCode = "0";
						// camSwitchValue is assigned further down in onCreate. This handler can
						// only run after onCreate returns, so the view is set by then.
						if (camSwitch.equals("off")) {
							camSwitch = "on";
							camSwitchCode = "0";
							camSwitchValue.setText(R.string.on);
							Toast.makeText(Sifar35Gcontrol.this,
									getString(R.string.camswitchtoast),
									Toast.LENGTH_LONG).show();
						}
						break;
					// Choosing "alltime" leaves the camera switch as it is.
					case R.id.smscntrl2:
						smsControl = "alltime";
						smsControlCode = "1";
						smsControlValue.setText(R.string.always);
						break;
					}
					smsControlDialog.dismiss();
				}
			});
			btnCancel4smsControlDialog.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					smsControlDialog.dismiss();
				}
			});

			// -------------mms-on/of dialog-------
			mmsDialog = new Dialog(this, R.style.DialogWithTitle);
			// The MMS, SMTP and FTP dialogs each inflate their own copy of the same layout. That
			// is why all three OK handlers test the same rbftpon and rbftpoff ids.
			mmsDialog.setContentView(R.layout.sif3g_ftp);
			final TextView mmsView = (TextView) findViewById(R.id.tv4mmsvalue);
			final RadioGroup mmsGroup = (RadioGroup) mmsDialog.findViewById(R.id.rg_ftp);

			// Only the exact value "on" enables MMS; anything else is shown and sent as "OFF".
			if (mms.equals("on")) {
				mmsView.setText(R.string.on);
				mmsCode = "ON";
				((RadioButton) mmsGroup.getChildAt(0)).setChecked(true);
			} else {
				mmsView.setText(R.string.off);
				mmsCode = "OFF";
				((RadioButton) mmsGroup.getChildAt(1)).setChecked(true);
			}
			layoutParams.copyFrom(mmsDialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			mmsDialog.getWindow().setAttributes(layoutParams);
			mmsDialog.setTitle("MMS:");
			mmsView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mmsDialog.show();
				}
			});

			TextView mms4view = (TextView) findViewById(R.id.tv4mms);
			mms4view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mmsDialog.show();
				}
			});
			Button btnOk4mms = (Button) mmsDialog.findViewById(R.id.btnSendMode);

			Button btnCancel4mms = (Button) mmsDialog.findViewById(R.id.btnModeCancel);
			btnOk4mms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If neither radio is checked, neither case matches and the stored value and
					// code stay unchanged.
					switch (mmsGroup.getCheckedRadioButtonId()) {
					case R.id.rbftpon:
						mms = "on";
						mmsCode = "ON";
						mmsView.setText(R.string.on);
						break;
					case R.id.rbftpoff:
						mms = "off";
						mmsCode = "OFF";
						mmsView.setText(R.string.off);
						break;
					}
					mmsDialog.dismiss();
				}
			});
			btnCancel4mms.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mmsDialog.dismiss();
				}
			});

			/********* SMTP ***********/
			smtpDialog = new Dialog(this, R.style.DialogWithTitle);
			// SMTP uses the same on/off layout and logic as MMS, with its own fields and code.
			smtpDialog.setContentView(R.layout.sif3g_ftp);
			final TextView smtpView = (TextView) findViewById(R.id.tv4smtpvalue);

			final RadioGroup smtpGroup = (RadioGroup) smtpDialog.findViewById(R.id.rg_ftp);

			// Any value other than "on" leaves SMTP off, with code "OFF".
			if (smtp.equals("on")) {
				smtpView.setText(R.string.on);
				smtpCode = "ON";
				((RadioButton) smtpGroup.getChildAt(0)).setChecked(true);
			} else {
				smtpView.setText(R.string.off);
				smtpCode = "OFF";
				((RadioButton) smtpGroup.getChildAt(1)).setChecked(true);
			}
			
			layoutParams.copyFrom(smtpDialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			smtpDialog.getWindow().setAttributes(layoutParams);
			smtpDialog.setTitle("SMTP:");
			smtpView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					smtpDialog.show();

				}
			});

			TextView smtp4view = (TextView) findViewById(R.id.tv4smtp);
			smtp4view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					smtpDialog.show();
				}
			});
			Button btnOk4smtp = (Button) smtpDialog.findViewById(R.id.btnSendMode);

			Button btnCancel4smtp = (Button) smtpDialog.findViewById(R.id.btnModeCancel);
			btnOk4smtp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same id-based choice as the MMS handler; with no radio checked nothing
					// changes.
					switch (smtpGroup.getCheckedRadioButtonId()) {
					case R.id.rbftpon:
						smtp = "on";
						smtpCode = "ON";
						smtpView.setText(R.string.on);
						break;
					case R.id.rbftpoff:
						smtp = "off";
						smtpCode = "OFF";
						smtpView.setText(R.string.off);
						break;
					}
					smtpDialog.dismiss();
				}
			});
			btnCancel4smtp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					smtpDialog.dismiss();
				}
			});
			/********* FTP ***********/
			ftpDialog = new Dialog(this, R.style.DialogWithTitle);
			// FTP repeats the on/off pattern a third time with its own dialog instance, fields and
			// code.
			ftpDialog.setContentView(R.layout.sif3g_ftp);
			final TextView ftpView = (TextView) findViewById(R.id.tv4ftpvalue);

			final RadioGroup ftpGroup = (RadioGroup) ftpDialog.findViewById(R.id.rg_ftp);
			if (ftp.equals("on")) {
				ftpView.setText(R.string.on);
				ftpCode = "ON";
				((RadioButton) ftpGroup.getChildAt(0)).setChecked(true);
			} else {
				ftpView.setText(R.string.off);
				ftpCode = "OFF";
				((RadioButton) ftpGroup.getChildAt(1)).setChecked(true);
			}
			layoutParams.copyFrom(ftpDialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			ftpDialog.getWindow().setAttributes(layoutParams);
			ftpDialog.setTitle("FTP");
			ftpView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ftpDialog.show();
				}
			});

			TextView ftp4view = (TextView) findViewById(R.id.tv4ftp);
			ftp4view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ftpDialog.show();
				}
			});
			Button btnOk4ftp = (Button) ftpDialog.findViewById(R.id.btnSendMode);

			Button btnCancel4ftp = (Button) ftpDialog.findViewById(R.id.btnModeCancel);
			btnOk4ftp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same id-based choice again; with no radio checked the FTP value and code are
					// left as they were.
					switch (ftpGroup.getCheckedRadioButtonId()) {
					case R.id.rbftpon:
						ftp = "on";
						ftpCode = "ON";
						ftpView.setText(R.string.on);
						break;
					case R.id.rbftpoff:
						ftp = "off";
						ftpCode = "OFF";
						ftpView.setText(R.string.off);
						break;
					}
					ftpDialog.dismiss();
				}
			});
			btnCancel4ftp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ftpDialog.dismiss();
				}
			});
            // //////// Camera Switch////////
            camSwitchDialog = new Dialog(this, R.style.DialogWithTitle);
            // The camera switch reuses the cycle layout, so radio child 0 means on and child 1
            // means off. The code is inverted relative to the label: on sends "0" and off sends
            // "1".
            camSwitchDialog.setContentView(R.layout.sif3g_setcycle);
            camSwitchValue = (TextView) findViewById(R.id.tv4camswitchvalue);
            TextView camSwView = (TextView) findViewById(R.id.tv4camswitch);
            final RadioGroup camSwitchGroup = (RadioGroup) camSwitchDialog.findViewById(R.id.rgroup_cycle);

            camSwitchValue.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Any value other than "on" or "off" is treated as on, both for the radio and
                    // for the code.
                    switch (camSwitch) {
                        case "on":
                            ((RadioButton) camSwitchGroup.getChildAt(0)).setChecked(true);
                            camSwitchCode = "0";
                            break;
                        case "off":
                            ((RadioButton) camSwitchGroup.getChildAt(1)).setChecked(true);
                            camSwitchCode = "1";
                            break;
                        default:
                            ((RadioButton) camSwitchGroup.getChildAt(0)).setChecked(true);
                            camSwitchCode = "0";
                            break;
                    }
                    camSwitchDialog.show();
                }
            });

            camSwView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    switch (camSwitch) {
                        case "on":
                            ((RadioButton) camSwitchGroup.getChildAt(0)).setChecked(true);
                            camSwitchCode = "0";
                            break;
                        case "off":
                            ((RadioButton) camSwitchGroup.getChildAt(1)).setChecked(true);
                            camSwitchCode = "1";
                            break;
                        default:
                            ((RadioButton) camSwitchGroup.getChildAt(0)).setChecked(true);
                            camSwitchCode = "0";
                            break;
                    }
                    camSwitchDialog.show();
                }
            });

            // If the camswitch column is null, equals throws. The catch then leaves the label as
            // laid out and camSwitchCode at its field default "1".
            try {
                if (camSwitch.equals("off")) {
                    camSwitchValue.setText(R.string.off);
                    camSwitchCode = "1";
                }
                else {
                    camSwitchValue.setText(R.string.on);
                    camSwitchCode = "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            layoutParams.copyFrom(camSwitchDialog.getWindow().getAttributes());
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            camSwitchDialog.getWindow().setAttributes(layoutParams);
            camSwitchDialog.setTitle(R.string.camswitch);

            Button btnOk4camSwitch = (Button) camSwitchDialog.findViewById(R.id.btnSendMode);

            Button btnCancel4camSwitch = (Button) camSwitchDialog.findViewById(R.id.btnModeCancel);

            btnOk4camSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Choosing on is always accepted. Choosing off is accepted only while SMS
                    // control is "alltime"; otherwise a toast explains the refusal and camSwitch
                    // keeps its previous value.
                    RadioButton camDur = (RadioButton) camSwitchGroup
                            .findViewById(camSwitchGroup.getCheckedRadioButtonId());
                    int index4 = camSwitchGroup.indexOfChild(camDur);
                    switch (index4) {
                        case 0:
                            camSwitch = "on";
                            camSwitchCode = "0";
                            break;
                        case 1:
                            if (smsControl.equals("alltime")) {
                                camSwitch = "off";
                                camSwitchCode = "1";
                            }else
                                Toast.makeText(Sifar35Gcontrol.this, getString(R.string.camswitchsmscontrol),
                                        Toast.LENGTH_LONG).show();
                            break;
                    }
                    // The label is refreshed from camSwitch after the choice, so a refused "off"
                    // still shows the unchanged state.
                    if (camSwitch.equals("on")) {
                        camSwitchValue.setText(R.string.on);
                    } else {
                        camSwitchValue.setText(R.string.off);
                    }
                    camSwitchDialog.dismiss();
                }
            });

            btnCancel4camSwitch.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    camSwitchDialog.dismiss();

                }
            });

            // //////// END of Camera Switch////////
			// ---Settings---//
			((EditText) findViewById(R.id.edtxtphone1)).setText(phone1);
			((EditText) findViewById(R.id.edtxtphone2)).setText(phone2);
			((EditText) findViewById(R.id.edtxtemail1)).setText(email1);
			((EditText) findViewById(R.id.edtxtemail2)).setText(email2);

			// The send control is a TextView; its click goes through saveAndSend, which asks for
			// confirmation before anything is stored or sent.
			TextView btnsend = (TextView) findViewById(R.id.btnsend);
			btnsend.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					saveAndSend();
				}
			});
			// Pressing the control paints a solid colour, and releasing it restores the drawable
			// background. Returning false leaves the event unconsumed, so the click listener still
			// fires.
			btnsend.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((TextView) findViewById(R.id.btnsend))
								.setBackgroundColor(Color.rgb(0xff, 0x8B, 0x00));
						break;
					case MotionEvent.ACTION_UP:
						((TextView) findViewById(R.id.btnsend))
								.setBackgroundResource(R.drawable.haki5);
						break;
					}
					return false;
				}
			});
			// Cancel simply leaves the screen. Changes confirmed in the dialogs but not sent are
			// not stored, except altern, which its checkbox saved already.
			TextView btncancel = (TextView) findViewById(R.id.btncancel);
			btncancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					onBackPressed();
				}
			});
			btncancel.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						((TextView) findViewById(R.id.btncancel))
								.setBackgroundColor(Color.rgb(0xff, 0x8B, 0x00));
						break;
					case MotionEvent.ACTION_UP:
						((TextView) findViewById(R.id.btncancel))
								.setBackgroundResource(R.drawable.haki5);
						break;
					}
					return false;
				}
			});

			// Receiving sms status
			smsReceiver = new BroadcastReceiver() {
				// Each action updates the status frame that sendSmsCommand made visible. Sent or
				// not-sent replaces the progress bar with the matching icon, and delivered
				// replaces the sent icon with the delivered one.
				@Override
				public void onReceive(Context context, Intent intent) {

					switch (intent.getAction()) {
					case "sms_sent":

						((ProgressBar) findViewById(R.id.statusPB))
								.setVisibility(View.INVISIBLE);
						((ImageView) findViewById(R.id.statusSent))
								.setVisibility(View.VISIBLE);
						break;
					case "sms_notsent":

						((ProgressBar) findViewById(R.id.statusPB))
								.setVisibility(View.INVISIBLE);
						((ImageView) findViewById(R.id.statusNotSent2))
								.setVisibility(View.VISIBLE);
						break;
					case "sms_delivered":
						((ImageView) findViewById(R.id.statusSent))
								.setVisibility(View.INVISIBLE);
						((ImageView) findViewById(R.id.statusDeliv))
								.setVisibility(View.VISIBLE);
						break;

					}

				}
			};
			// Registration goes through LocalBroadcastManager, so only broadcasts sent through
			// that same in-process manager with these three actions reach the receiver.
			IntentFilter smsFilter = new IntentFilter("sms_sent");
			smsFilter.addAction("sms_notsent");
			smsFilter.addAction("sms_delivered");
			LocalBroadcastManager.getInstance(this).registerReceiver(
					smsReceiver, smsFilter);

		} else {
			// No sifar35g row matches this phone, so the editor is never built and the user is
			// shown DbErrorDialog instead.
			query.close();
			database.close();
			startActivity(new Intent(this, DbErrorDialog.class));
			finish();
		}
	}

	/**
	 * The View parameter gives this method the signature Android uses for onClick handlers
	 * declared in layouts. It finds the first settings message sent to this camera and shows when
	 * it was sent and whether it was delivered.
	 */
	public void smsinfo(View view) {
		String titlevar = getResources().getResourceEntryName(view.getId())
				.substring(1);
		String v = titlevar + "*";
		ContentResolver cr = getContentResolver();

		String where = "address=?";
		String[] van = { phone };
		Cursor cur = cr.query(Uri.parse("content://sms/"), new String[] {
				"address", "date", "body", "status" }, where, van, null);
		if (cur.moveToFirst()) {
			do {
				String text = cur.getString(cur.getColumnIndex("body"));
				// The same rule as in onCreate selects a settings message: a non-null body
				// starting with "$01*" and longer than ten characters.
				if (text != null && text.startsWith("$01*") && text.length()> 10) {
					AlertDialog.Builder info = new AlertDialog.Builder(
							Sifar35Gcontrol.this,
							R.style.Theme_AppCompat_Light_Dialog_Alert);
					// The date column is read as epoch milliseconds. A Russian locale formats it
					// with a fixed day-month-year pattern, and other locales use the default
					// date-time format; a status of "0" is reported as received.
					info.setTitle(getResources().getString(R.string.comstatus))
							.setMessage(
									getResources().getString(R.string.comsent)
											+ " "
											+ (Locale.getDefault().getLanguage().equals("ru") ? new SimpleDateFormat("HH:mm   dd-MM-yyyy")
													: DateFormat.getDateTimeInstance()).format(new Date(
													Long.valueOf(cur.getString(cur.getColumnIndex("date")))))
											+ "\n"
											+ getString(R.string.comrec)
											+ " "
											+ (cur.getString(
													cur.getColumnIndex("status"))
													.equals("0") ? getString(R.string.yes)
													: getString(R.string.no)))
							.setPositiveButton("Ok",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									});
					// The message TextView exists only after the dialog is shown, so its size and
					// line spacing are adjusted after show.
					AlertDialog confirm = info.show();
					((TextView) confirm.findViewById(android.R.id.message))
							.setTextSize(16);
					((TextView) confirm.findViewById(android.R.id.message))
							.setLineSpacing(10f, 1f);
					// Only the first matching message is shown; the cursor is closed after the
					// loop in every case.
					break;
				}

			} while (cur.moveToNext());
		}
		cur.close();
	}

	/**
	 * Resets the status frame to a visible progress bar with all three result icons hidden, then
	 * hands the number and text to the SMSsender service. The result icons change later, when the
	 * local broadcasts arrive at smsReceiver.
	 */
	protected void sendSmsCommand(String phone, String text) 
	{

		((FrameLayout) findViewById(R.id.status)).setVisibility(View.VISIBLE);
		((ProgressBar) findViewById(R.id.statusPB))
				.setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.statusSent)).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.statusNotSent2)).setVisibility(View.INVISIBLE);
		((ImageView) findViewById(R.id.statusDeliv)).setVisibility(View.INVISIBLE);
		Intent sendIntent = new Intent(this, SMSsender.class);
		sendIntent.putExtra("number", phone);
		sendIntent.putExtra("text", text);
		startService(sendIntent);

	}

	/**
	 * Pairs with the registration at the end of onCreate, so the receiver no longer touches this
	 * activity's views after it is destroyed.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
	}

	/**
	 * Behaves like the default back action; the cancel control calls it to close the screen.
	 */
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.control_menu, menu);
		return true;
	}

	/**
	 * Edit opens AddEditCamera in "view" mode with the camera name and phone, and closes this
	 * screen. Delete asks for confirmation first. Any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		boolean result=true;
		switch (item.getItemId()) 
		{
		case R.id.editcamera:
			startActivity(new Intent(this, AddEditCamera.class).putExtra("who",
					"view").putExtra("name", camName).putExtra("pphone", phone));
			finish();
			break;
		case R.id.delcamera:
			confirmDelete();
			break;
		default:
			result= super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	/**
	 * Nothing is stored or sent until the confirmation dialog's OK. Its handler collects the
	 * contact fields, builds the command, updates the row, and starts the send.
	 */
	private void saveAndSend() {

		final Dialog confDialog = new Dialog(this, R.style.DialogWithTitle);
		confDialog.setContentView(R.layout.confdialog);
		// Takes its window attributes from smtpDialog, which onCreate creates only after the
		// camera row has loaded; the send control that calls this is wired in that same branch.
		layoutParams.copyFrom(smtpDialog.getWindow().getAttributes());
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		confDialog.getWindow().setAttributes(layoutParams);
		confDialog.setTitle(R.string.warningtitle);
		Button btnOk4confirm = (Button) confDialog.findViewById(R.id.btnSendMode);

		Button btnCancel4cionfirm = (Button) confDialog
				.findViewById(R.id.btnModeCancel);
		btnOk4confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Empty contact fields go into the SMS as the literal text "null", while the
				// database receives the raw text, which may be empty.
				phone1 = ((EditText) findViewById(R.id.edtxtphone1)).getText().toString();
				if (phone1.equals("") || phone1 == null)
					phone1Value = "null";
				else
					phone1Value = phone1;
				phone2 = ((EditText) findViewById(R.id.edtxtphone2)).getText().toString();
				if (phone2.equals("") || phone2 == null)
					phone2Value = "null";
				else
					phone2Value = phone2;
				email1 = ((EditText) findViewById(R.id.edtxtemail1)).getText()
						.toString();
				if (email1.equals("") || email1 == null)
					email1Value = "null";
				else
					email1Value = email1;
				email2 = ((EditText) findViewById(R.id.edtxtemail2)).getText().toString();
				if (email2.equals("") || email2 == null)
					email2Value = "null";
				else
					email2Value = email2;

				// Fields are joined with "#" between "$01*" and "$", in a fixed order of 22
				// values. For example, photo mode with 12MP, HD720p, 10 s video, 3 shots, night
				// code 1, no contacts and everything else off or default gives
				// "$01*1#1#2#10#3#1#null#null#null#null#OFF#OFF#OFF#OFF#OFF#0#OFF#OFF#OFF#1#0#0$".
				smsText = "$01*" + modeCode + "#" + photoSizeCode + "#"
						+ videoSizeCode + "#" + videoLength + "#" + fotoNumber
						+ "#" + nightCode + "#" + phone1Value + "#"
						+ phone2Value + "#" + email1Value + "#" + email2Value
						+ "#" + delayCode + "#" + lapseCode + "#" + timerCode
						+ "#" + reportCode + "#" + cycleCode + "#" + mmsLimit
						+ "#" + mmsCode + "#" + smtpCode + "#" + ftpCode + "#"
						+ smsControlCode + "#" + senseCode + "#" + camSwitchCode + "$";

				// The readable values, not the codes, are saved, so onCreate can rebuild both
				// labels and codes next time. altern is absent because its checkbox saves it on
				// its own.
				contentValues.put("mode", mode);
				contentValues.put("fotosize", fotoSize);
				contentValues.put("videosize", videoSize);
				contentValues.put("fotonumber", fotoNumber);
				contentValues.put("videolength", videoLength);
				contentValues.put("delay", delay);
				contentValues.put("delayH", delayHour);
				contentValues.put("delayMin", delayMinute);
				contentValues.put("delaySec", delaySecond);
				contentValues.put("sense", sense);
				contentValues.put("lapse", lapse);
				contentValues.put("lapseHH", lapseHour);
				contentValues.put("lapseMM", lapseMinute);
				contentValues.put("lapseSS", lapseSec);
				contentValues.put("MMSlimit", mmsLimit);

				contentValues.put("timer", timerEnabled);
				contentValues.put("timeronHH", timerOnHour);
				contentValues.put("timeronMin", timerOnMinute);
				contentValues.put("timeroffHH", timerOffHour);
				contentValues.put("timeroffMin", timerOffMinute);

				contentValues.put("SMScontrol", smsControl);
				contentValues.put("phone1", phone1);
				contentValues.put("phone2", phone2);
				contentValues.put("email1", email1);
				contentValues.put("email2", email2);
				contentValues.put("cycle", cycle);
				contentValues.put("nightmode", nightMode);
				contentValues.put("mms_", mms);
				contentValues.put("smtp_", smtp);
				contentValues.put("ftp_", ftp);

				contentValues.put("report", report);
				contentValues.put("reportHH", reportHour);
				contentValues.put("reportMM", reportMinute);
                contentValues.put("camswitch", camSwitch);

				// The row is updated before the SMS is handed off, so the stored settings change
				// even if sending later fails.
				database = dbHelper.getWritableDatabase();
				database.update("sifar35g", contentValues, "pphone=?",
						new String[] { phone });
				database.close();

				sendSmsCommand(phone, smsText);
				confDialog.dismiss();

			}
		});
		btnCancel4cionfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				confDialog.dismiss();

			}
		});
		confDialog.show();
	}

	/**
	 * Deletion runs only from the dialog's OK button. It drops the camera's photo table and row,
	 * shuts down push when no camera still uses it, removes the camera from the observer map, and
	 * returns to the gallery.
	 */
	private void confirmDelete() {
		AlertDialog.Builder confdel = new AlertDialog.Builder(this,
				R.style.Theme_AppCompat_Light_Dialog_Alert);
		confdel.setTitle(R.string.delcamconf);
		confdel.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Uses the helper held statically by PhotogalleryView rather than this activity's
				// dbHelper field, and closes the database after the push check.
				SQLiteDatabase db = PhotogalleryView.dbHelper.getWritableDatabase();
				// Drops the per-camera table named from the phone number in onCreate; IF EXISTS
				// makes a missing table harmless.
				db.execSQL("DROP TABLE IF EXISTS " + tableName);
				String where = "pphone=?";
				String[] args = new String[] { String.valueOf(phone) };
				db.delete("sifar35g", where, args);
				// Counting cameras that still have push enabled
				Cursor cursor4acorn = db.query("acorn", new String[] { "push" },
						"push=?", new String[] { "enabled" }, null, null, null);
				// Each query selects only rows whose push column is "enabled" in one camera table;
				// only the row counts are used, and all cursors are closed after the check.
				Cursor cursor4sifar = db.query("sifar", new String[] { "push" },
						"push=?", new String[] { "enabled" }, null, null, null);
				Cursor cursor4sifar3g = db.query("sifar3g",
						new String[] { "push" }, "push=?",
						new String[] { "enabled" }, null, null, null);
				Cursor cursor4other = db.query("other", new String[] { "push" },
						"push=?", new String[] { "enabled" }, null, null, null);
				Cursor cursor4balever = db.query("balever",
						new String[] { "push" }, "push=?",
						new String[] { "enabled" }, null, null, null);
				Cursor cursor4acorn3G = db.query("acorn3g",
						new String[] { "push" }, "push=?",
						new String[] { "enabled" }, null, null, null);
				Cursor cursor4spromise = db.query("spromise",
						new String[] { "push" }, "push=?",
						new String[] { "enabled" }, null, null, null);
				// This sums the push-enabled rows across all camera tables. Only when the
				// sum is zero are the IMAP listener and the job stopped and push marked disabled
				// in the smtp table.
				if (cursor4acorn.getCount() + cursor4sifar.getCount()
						+ cursor4other.getCount() + cursor4sifar3g.getCount()
						+ cursor4balever.getCount()
						+ cursor4acorn3G.getCount()
						+ cursor4spromise.getCount()
						+ CameraRepository.countPushEnabled(db, "acorn4g", "sifar35g", "sifar4g", "keepguard", "phototrap") == 0) {
					// no camera uses push anymore: stop the push service
					startService(new Intent(Sifar35Gcontrol.this,
							IMAPListener.class).putExtra("action", "stopidle"));
					// Also broadcasts "stop_job" locally, so in-process listeners can stop
					// scheduled work.
					LocalBroadcastManager.getInstance(Sifar35Gcontrol.this)
							.sendBroadcast(new Intent("stop_job"));
					// The null where clause updates every row of the smtp table to push
					// "disabled".
					ContentValues cv = new ContentValues();
					cv.put("push", "disabled");
					db.update("smtp", cv, null, null);
				}
				cursor4acorn.close();
				cursor4sifar.close();
				cursor4other.close();
				cursor4sifar3g.close();
				cursor4balever.close();
				cursor4acorn3G.close();
				cursor4spromise.close();
				db.close();
				// Observer module: remove this camera from the observer map
				try {
					// The observer file holds a serialized map keyed by camera phone. Any failure
					// to open or read it is swallowed by the empty outer catch, and deletion
					// carries on to the gallery.
					FileInputStream fis = openFileInput("observer");
					ObjectInputStream ois = new ObjectInputStream(fis);
					HashMap<String, String> deserializedMap = (HashMap<String, String>) ois
							.readObject();

					ois.close();
					fis.close();
					// An empty map is left untouched. Otherwise this camera's entry is removed and
					// the map is written back over the file in private mode, even when removal
					// leaves it empty.
					if (deserializedMap.size() != 0) {
						deserializedMap.remove(phone);
						if (deserializedMap.size() == 0) {
						}
						try {
							FileOutputStream fos = openFileOutput("observer",
									MODE_PRIVATE);
							ObjectOutputStream oos = new ObjectOutputStream(
									fos);
							oos.writeObject(deserializedMap);
							oos.flush();
							oos.close();
							fos.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
				}
				// CLEAR_TOP with SINGLE_TOP brings back an existing gallery instance with the
				// "delete" action instead of stacking a new one, and this screen finishes.
				startActivity(new Intent(Sifar35Gcontrol.this, PhotogalleryView.class).setAction("delete").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
				finish();
			}
		});
		// Cancel has an empty handler, so nothing is deleted and the dialog just closes.
		confdel.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		confdel.show();
	}
}
