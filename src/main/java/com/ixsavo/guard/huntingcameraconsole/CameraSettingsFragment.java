/*
 * Edits the settings of one camera, either a new one (mode "main") or a saved one (mode "view"),
 * and uses the default SharedPreferences as a staging area between the SQLite tables and the
 * preference widgets. onCreate reads the global "smtp" row and, in view mode, the camera's row
 * from the table named after its type, stages those values and fills the summaries.
 * onSharedPreferenceChanged then handles each edit and writes some of them (sms, mms) straight to
 * the database. Checking the e-mail option swaps the main screen for the e-mail screen through
 * setupPreferences, which sets prefsLoaded; saveCamera either swaps back or validates the phone
 * and finishes. Turning on auto download or notification starts a dialog chain that ends in
 * showInternetDialog, which saves the choice, and onDestroy reads the staged values back and
 * either hands them to addCameraAsync or updates the rows itself.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.Manifest;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashSet;

/**
 * The fragment is its own SharedPreferences listener. onResume registers it on every resume and
 * only onDestroy unregisters it. Writes made through prefsEditor from inside the fragment also
 * come back through onSharedPreferenceChanged.
 */
public class CameraSettingsFragment extends PreferenceFragment
		implements OnSharedPreferenceChangeListener  {


	/**
	 * Set whenever the "sms" key changes. Only onDestroy's failure path reads it, to decide
	 * whether the gallery is reopened.
	 */
	Boolean smsChanged;
	/**
	 * restartRequired is set when e-mail is turned on for a saved camera whose stored smtp mode
	 * was not "enabled", or when the receiving address or password changes. When set, saveCamera
	 * asks through recreateDialog and onDestroy restarts IMAPListener. smtpFromChanged is set when
	 * the sender filter is edited and, together with smtpRecreated, selects recreateSmtp "enabled"
	 * for an edit.
	 */
	Boolean restartRequired, smtpFromChanged, recreateSmtp;
	/**
	 * smtpRecreated is set by the Yes button of recreateDialog. prefsLoaded is true only while the
	 * e-mail screen is shown: setupPreferences sets it last and saveCamera clears it. The handlers
	 * that touch e-mail widgets check it first.
	 */
	boolean smtpRecreated, prefsLoaded;
	/**
	 * originalPhone keeps the phone the screen was opened with, so onDestroy can send it as the
	 * old key and leave this camera out when counting others. tableName is "a" followed by that
	 * phone minus its first character; it names both a table and a per-camera preferences file.
	 */
	String cameraType, cameraName, originalPhone = "", tableName, notifState;
	String smtpTo, smtpToPwd, imapServer, imapPort;
	/**
	 * mode comes from the intent extra "who": "main" adds a camera and "view" edits one. changed
	 * set to "enabled" makes onDestroy hand everything to addCameraAsync instead of updating rows
	 * directly. pushSetting is the camera's own push column, while pushStatus is the push column
	 * of the global "smtp" row.
	 */
	String phone, mode, changed = "", smtpMode, pushSetting, pushStatus;
	/**
	 * pollInterval holds "off" or a minute count from the poll picker (5, 10, ... 60). alwaysOn
	 * holds "on" or "off". The cloud fields are read and written only for the "phototrap" type.
	 */
	String smtpFrom, pollInterval, alwaysOn, cloudState, cloudUsername = "", cloudPassword = "", cloudAutoAuth = "off", smtpRefresh;
	Preference phonePref, namePref, cloudPref;
	PreferenceScreen mainScreen;
	/**
	 * The timer window is kept as decimal strings: hours 0 to 23 and minutes 0 to 59, as the
	 * pickers allow. Each defaults to "0" when the database has no value, so an untouched window
	 * starts and ends at the same minute.
	 */
	String timerOnHour, timerOnMinute, timerOffHour, timerOffMinute;
	CheckBoxPreference shortcutPref, smsPref, mmsPref, mmsRefreshPref, smtpRecPref, emailNotifPref, foregroundPref,
			smsNotifPref, mmsNotifPref, smtpPref, notifSettingsPref;
	/**
	 * A multi-select whose values "push" and "smtprefresh" are mirrored into pushEnabled and
	 * smtpRefreshEnabled. It exists only after setupPreferences has run.
	 */
	MultiSelectListPreference downloadPref;
	Preference smtpFromPref;
	/**
	 * Built in setupPreferences and shown by saveCamera when an edited camera needs a restart. Its
	 * Yes and No buttons both finish the activity.
	 */
	AlertDialog.Builder recreateDialog;
	/**
	 * pushEnabled and smtpRefreshEnabled mirror the download selection. notifOnly tells the
	 * battery, push and internet dialogs whether they were opened for e-mail notification (true)
	 * or auto download (false). That choice sets their texts and decides which preference a cancel
	 * reverts.
	 */
	boolean pushEnabled, smtpRefreshEnabled, timerEnabled, notifOnly;
	private String foregroundMode;
	/**
	 * dbHelper lives as long as the fragment. database is reopened and closed again and again by
	 * different methods, so its value only means something right after the call that opened it.
	 */
	PhotogalleryView.DatabaseHelper dbHelper;
	SQLiteDatabase database;
	/**
	 * prefs is the default SharedPreferences used as the staging area. prefsEditor is a single
	 * editor created once and reused everywhere, so any apply or commit also writes puts that were
	 * queued earlier without being applied.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;
	/**
	 * Both dialogs are created in setupPreferences and are null until the e-mail screen has been
	 * shown. The pre-API-23 branch of refreshSummaries reads pushDialog.
	 */
	Dialog pushDialog, timerDialog;
	NumberPicker startHourPicker, endHourPicker, startMinutePicker, endMinutePicker;
	Boolean initialized = false, pending = false;
	/**
	 * Taken once in onCreate. onDestroy decides whether to wake the listeners from this snapshot,
	 * not from the network state at that later moment.
	 */
	NetworkInfo networkInfo;
	boolean pendingFlag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		smsChanged = false;
		changed = "disabled";
		smtpFromChanged = false;
		smtpRecreated = false;
		restartRequired = false;
		recreateSmtp = false;
		// A snapshot of the active network. It may be null when no network is active, and
		// onDestroy checks for that.
		ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		prefsEditor = prefs.edit();

		Intent intent = getActivity().getIntent();
		// The extra must be present, because every later branch calls mode.equals without a null
		// check.
		mode = intent.getStringExtra("who");
		// bindPreferences must follow the inflation, since findPreference only returns widgets
		// that are on the screen. saveCamera repeats the same pair after it rebuilds the screen.
		addPreferencesFromResource(R.xml.preferences);
		prefsLoaded = false;
		bindPreferences();

		// Reads every row of the global "smtp" table. Each row overwrites the fields, so with
		// several rows the last one wins; with none, the null checks below supply the defaults.
		dbHelper = new PhotogalleryView.DatabaseHelper(getActivity());
		database = dbHelper.getReadableDatabase();
		Cursor c_smtp = database.query("smtp", null, null, null, null, null, null);
		if (c_smtp.moveToFirst()) {
			do {
				timerOnHour = c_smtp.getString(c_smtp.getColumnIndex("timerOnHH"));
				timerOnMinute = c_smtp.getString(c_smtp.getColumnIndex("timerOnMM"));
				timerOffHour = c_smtp.getString(c_smtp.getColumnIndex("timerOffHH"));
				timerOffMinute = c_smtp.getString(c_smtp.getColumnIndex("timerOffMM"));
				alwaysOn = c_smtp.getString(c_smtp.getColumnIndex("alwaysOn"));

            	smtpTo = c_smtp.getString(c_smtp.getColumnIndex("smtpToMail"));
            	smtpToPwd = c_smtp.getString(c_smtp.getColumnIndex("smtpToPassword"));
            	imapServer = c_smtp.getString(c_smtp.getColumnIndex("imapServer"));
            	imapPort = c_smtp.getString(c_smtp.getColumnIndex("imapPort"));
            	foregroundMode = c_smtp.getString(c_smtp.getColumnIndex("foreground"));
				pushStatus = c_smtp.getString(c_smtp.getColumnIndex("push"));

				pollInterval = c_smtp.getString(c_smtp.getColumnIndex("poll"));
				// The timer counts as enabled only for the exact text "on". Null or any other text
				// leaves it off.
				String timer_temp = c_smtp.getString(c_smtp.getColumnIndex("timer"));
				if (timer_temp != null) {
					timerEnabled = timer_temp.equals("on");
				} else {
					timerEnabled = false;
				}
			} while (c_smtp.moveToNext());
		}
		// The connection is closed here. View mode and setupPreferences reopen it when they need
		// it.
		c_smtp.close();
		database.close();
		// Defaults for a missing row or null columns: an empty account, push "disabled", polling
		// and always-on "off", and every timer field "0". This way the later equals and
		// Integer.valueOf calls always get text.
		if (smtpTo == null) {
			smtpTo = "";
		}
		if (smtpToPwd == null) {
			smtpToPwd = "";
		}
		if (pushStatus == null) {
			pushStatus = "disabled";
		}
		if (pollInterval == null) {
			pollInterval = "off";
		}
		if (alwaysOn == null) {
			alwaysOn = "off";
		}
		if (foregroundMode == null) {
			// With no stored choice, the foreground option defaults to "on" from API 26 and "off"
			// below it. saveCamera uses the same threshold as the default of the "foreground" key.
			foregroundMode = Build.VERSION.SDK_INT >= 26 ? "on" : "off";
		}
		if (timerOnHour == null) {
			timerOnHour = "0";
		}
		if (timerOnMinute == null) {
			timerOnMinute = "0";
		}
		if (timerOffHour == null) {
			timerOffHour = "0";
		}
		if (timerOffMinute == null) {
			timerOffMinute = "0";
		}

		String sms_state;
		String mms_state;
		// //////// Managing different modes /////////////////////
		if (mode.equals("main")) {
			// ///////main mode///////////
			cameraType = intent.getStringExtra("camtype");
			getActivity().setTitle(R.string.newcamera);
			// Reading each key with default false and writing the result back stores an explicit
			// value for both keys, even when they were absent.
			boolean favorite = prefs.getBoolean("favorite", false);
			boolean common = prefs.getBoolean("common", false);
			prefsEditor.putBoolean("favorite", favorite);
			prefsEditor.putBoolean("common", common);
			prefsEditor.apply();
			// A new camera starts with no phone and no sender filter, the placeholder table name
			// "a", and auto download, refresh at opening and notifications all enabled.
			smtpFrom = "";
			phone = "";
			originalPhone = "";
			tableName = "a";
			pushSetting = "enabled";
			pushEnabled = true;
			smtpRefreshEnabled = true;
			smtpRefresh = "enabled";
			notifState = "enabled";

			// Clears widgets and flags that may still hold values staged by an earlier run, since
			// the default preferences are shared between runs.
			shortcutPref.setChecked(false);
			smtpPref.setChecked(false);
			smsPref.setChecked(false);
			mmsPref.setChecked(false);
			smtpMode = "disabled";
			cloudState = "off";
			prefsEditor.putBoolean("cloud", false).apply();
			
			// The default name depends on the type. The name handler and updateSummaries fall back
			// to the same two defaults.
			if (cameraType.equals("phototrap")) {
				prefsEditor.putString("name", getString(R.string.phototrapnamedef)).apply();
			} else {
				prefsEditor.putString("name", "Camera").apply();
			}

			PreferenceScreen screenInit = getPreferenceScreen();

			// The cloud option is offered only for "phototrap", and the SMS option is hidden for
			// "balever". updateSummaries repeats these removals for view mode.
			if (!cameraType.equals("phototrap")) {
				screenInit.removePreference(cloudPref);
			}
			if (cameraType.equals("balever")) {
				// /////// Balever //////////
				screenInit.removePreference(smsPref);
			}
			// At exactly API level 25 the shortcut option is removed from the screen.
			if (Build.VERSION.SDK_INT == 25) {
				screenInit.removePreference(shortcutPref);
			}
			sms_state = "";
			mms_state = "";
		} else if (mode.equals("view")) {
			// ///////view mode//////////////////
			getActivity().setTitle(R.string.editcamera);
			
			// tableName drops the phone's first character, e.g. "+12345" becomes "a12345". An
			// absent or empty pphone extra throws here, before the try below.
			phone = intent.getStringExtra("pphone");
			originalPhone = phone;
			tableName = "a" + originalPhone.substring(1);
			cameraName = intent.getStringExtra("name");

			String[] columns = 
					new String[] { "camtype" };
			database = dbHelper.getReadableDatabase();
			sms_state = "";
			mms_state = "";
			String mms_refresh_state = "";
			try {
				// The per-camera table can hold several rows. The loop stops at the first non-null
				// camtype, and that value names the type table queried next, e.g. "sifar3g".
				Cursor camType = database.query(tableName, columns, null, null, null, null, null);
				if (camType.moveToFirst()) {
					do {
						cameraType = camType.getString(camType.getColumnIndex("camtype"));
					} while (cameraType == null && camType.moveToNext());
				}
				camType.close();
				// The camera's row is looked up by its phone in that type table. Only the first
				// matching row is read.
				Cursor fromDB = database.query(cameraType, null, "pphone=?", new String[] { phone }, null, null, null);
				if (fromDB.moveToFirst()) {
					smtpMode = fromDB.getString(fromDB.getColumnIndex("smtp"));
					mms_state = fromDB.getString(fromDB.getColumnIndex("mms"));
					sms_state = fromDB.getString(fromDB.getColumnIndex("sms"));

					smtpRefresh = fromDB.getString(fromDB.getColumnIndex("smtprefresh"));
					mms_refresh_state = fromDB.getString(fromDB.getColumnIndex("mmsrefresh"));
					notifState = fromDB.getString(fromDB.getColumnIndex("notif"));

					pushSetting = fromDB.getString(fromDB.getColumnIndex("push"));

					smtpFrom = fromDB.getString(fromDB.getColumnIndex("smtpFromMail"));
					// Cloud columns are read only from the "phototrap" table.
					if (cameraType.equals("phototrap")) {
						cloudState = fromDB.getString(fromDB.getColumnIndex("cloud"));
						cloudUsername = fromDB.getString(fromDB.getColumnIndex("username"));
						cloudPassword = fromDB.getString(fromDB.getColumnIndex("userpwd"));
						cloudAutoAuth = fromDB.getString(fromDB.getColumnIndex("autoauth"));
					}
				}
				else {
					fromDB.close();
					database.close();
					startActivity(new Intent(getActivity(), DbErrorDialog.class));
					getActivity().finish();
					return;
				}
				fromDB.close();
				database.close();
			}
			catch (Exception e) {
				// Any failure, such as a null camtype or a missing table, closes the database and
				// finishes the activity without an error screen.
				e.printStackTrace();
				database.close();
				getActivity().finish();
				return;
			}

			// Older rows may lack push or notif values, so both default to "enabled", and
			// pushEnabled follows pushSetting.
			if (pushSetting == null) { pushSetting = "enabled";}
			if (notifState == null) { notifState = "enabled";}
			pushEnabled = pushSetting.equals("enabled");

			// Staging: the values go into the default prefs so the preference widgets, which read
			// their keys from there, show this camera. The apply below flushes these puts.
			prefsEditor.putString("phone", phone);
			prefsEditor.putString("name", cameraName);
			prefsEditor.putString("smtpFrom", smtpFrom);
			prefsEditor.putString("smtpTo", smtpTo);
			prefsEditor.putString("smtpToPwd", smtpToPwd);
			
			// A null smtp column and any value other than "enabled" both stage false. The checkbox
			// is set directly as well as through the key.
			if (smtpMode !=null && smtpMode.equals("enabled")) {
				prefsEditor.putBoolean("smtp", true);
				smtpPref.setChecked(true);
			} else {
				prefsEditor.putBoolean("smtp", false);
				smtpPref.setChecked(false);
			}
			if (sms_state.equals("enabled")) {
				prefsEditor.putBoolean("sms", true);
			} else {
				prefsEditor.putBoolean("sms", false);
			}
			if (mms_state.equals("enabled")) {
				prefsEditor.putBoolean("mms", true);
				mmsPref.setChecked(true);
			} else {
				prefsEditor.putBoolean("mms", false);
				mmsPref.setChecked(false);
			}
			// A null refresh column is treated as disabled and replaced with "disabled", so later
			// equals calls on smtpRefresh always have text.
			if (smtpRefresh != null) {
				if (smtpRefresh.equals("enabled")) {
					smtpRefreshEnabled = true;
				} else {
					smtpRefreshEnabled = false;
				}
			}
			else {
				smtpRefresh = "disabled";
				smtpRefreshEnabled = false;
			}
			prefsEditor.putBoolean("smtp_refresh", smtpRefreshEnabled);
			if (notifState.equals("enabled")) {
				prefsEditor.putBoolean("email_notif", true);
			} else {
				prefsEditor.putBoolean("email_notif", false);
			}
			if (mms_refresh_state.equals("enabled")) {
				prefsEditor.putBoolean("mms_refresh", true);
				mmsRefreshPref.setChecked(true);
			}
			else {
				prefsEditor.putBoolean("mms_refresh", false);
				mmsRefreshPref.setChecked(false);
			}

			if (cameraType.equals("phototrap")) {
				prefsEditor.putString("username", cloudUsername);
				prefsEditor.putString("password", cloudPassword);
				prefsEditor.putString("autoauth", cloudAutoAuth);
				prefsEditor.putBoolean("cloud", cloudState.equals("on"));
			}
			// This single apply writes every put queued on the shared editor above.
			prefsEditor.apply();

			// The SMS and MMS notification flags live in the per-camera prefs file named like
			// tableName and default to true when never written. onDestroy writes them back from
			// the checkboxes.
			if (getActivity().getSharedPreferences("a"+phone.substring(1), Context.MODE_PRIVATE).
					getBoolean("sms_notif", true)) {
				smsNotifPref.setChecked(true);
			}
			else {
				smsNotifPref.setChecked(false);
			}
			if (getActivity().getSharedPreferences("a"+phone.substring(1), Context.MODE_PRIVATE).
					getBoolean("mms_notif", true)) {
				mmsNotifPref.setChecked(true);
			}
			else {
				mmsNotifPref.setChecked(false);
			}

			// When NotificationManagerCompat.from(getActivity()).areNotificationsEnabled() returns false, e-mail notification is forced off in the
			// staged preferences.
			if (!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()){
				prefsEditor.putBoolean("email_notif", false).apply();
			}
		} else {
			sms_state = "";
			mms_state = "";
		}
		// updateSummaries calls equals on cameraType and smtpMode. So in main mode the "camtype"
		// extra must be present, and in view mode the row must have supplied an smtp value.
		updateSummaries();

		// Sets the action-bar title. In main mode it is a fixed label for the type (the "other"
		// type sets none). In view mode it is the camera name, unless the name is empty or the
		// default "Camera", in which case the phone number is used.
		if (cameraType!=null) {
			if (cameraType.equals("acorn")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Ltl Acorn 2G");
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}

			if (cameraType.equals("acorn3g")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Ltl Acorn 3G");
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}

			if (cameraType.equals("acorn4g")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Ltl Acorn 4G");
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}
			
			if (cameraType.equals("sifar")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Willfine 2G");
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}
			
			if (cameraType.equals("sifar3g")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Willfine 3G");
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}
			
			if (cameraType.equals("sifar35g")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Willfine 3.5G");
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}

			if (cameraType.equals("sifar4g")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Willfine 4G");
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}
			
			if (cameraType.equals("other")) {
				if (mode.equals("view")) {
					if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
						((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
					}
					else {
						((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
					}
				}
			}
			
			if (cameraType.equals("balever")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Balever 4G");
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}

			if (cameraType.equals("spromise")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Spromise 358");
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}
			
			if (cameraType.equals("keepguard")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("KeepGuard");
				}
				else if (cameraName != null & !cameraName.equals("") && !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}
			
			if (cameraType.equals("phototrap")) {
				if (mode.equals("main")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.phototrap);
				}
				else if (cameraName != null & !cameraName.equals("") & !cameraName.equals("Camera")) {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(cameraName);
				}
				else {
					((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(phone);
				}
			}
			
		}

		// Without SEND_SMS, the SMS option is unchecked, disabled and its key committed as false.
		// With the permission, view mode restores the stored state and main mode keeps the
		// unchecked state set above.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED) {
			if (mode.equals("view")) {
				if (!sms_state.equals("enabled")) {
					smsPref.setChecked(false);
				}
				else {
					smsPref.setChecked(true);
				}
			}
		}
		else {
			smsPref.setChecked(false);
			smsPref.setSummary(R.string.nosmspermission);
			smsPref.setEnabled(false);
			prefsEditor.putBoolean("sms", false).commit();
		}

		// READ_SMS gates the MMS option in the same way.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
			if (mode.equals("view")) {
				if (!mms_state.equals("enabled")) {
					mmsPref.setChecked(false);
				}
				else {
					mmsPref.setChecked(true);
				}
			}
		}
		else {
			mmsPref.setChecked(false);
			mmsPref.setSummary(R.string.nosmspermission);
			mmsPref.setEnabled(false);
			prefsEditor.putBoolean("mms", false).commit();
		}
		// WRITE_EXTERNAL_STORAGE gates the e-mail option, whose summary then reuses the same
		// no-permission text.
		if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
			smtpPref.setEnabled(true);
		}
		else {
			smtpPref.setSummary(getString(R.string.nosmspermission));
			smtpPref.setEnabled(false);
			prefsEditor.putBoolean("smtp", false).commit();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Set up a listener whenever a key changes
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
		String ignoringText;

		// Runs only while the e-mail screen is shown, from API 23, with auto download on. The
		// summary states whether the app is exempt from battery optimization, then adds a line for
		// refresh at opening. Example: exempt with refresh on gives the always-listening text, a
		// newline, the download-at-opening text and the on text.
		if (prefsLoaded && Build.VERSION.SDK_INT >= 23 && pushEnabled) {
			PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			String packageName = getActivity().getPackageName();
			if (powerManager.isIgnoringBatteryOptimizations(packageName)) {
				ignoringText = getString(R.string.alwayslistening);

			} else {
				ignoringText = getString(R.string.awakelistening);

			}
			downloadPref.setSummary(ignoringText);
			if (smtpRefreshEnabled) {
				downloadPref.setSummary(downloadPref.getSummary() +
						"\n" + getString(R.string.downloadatopening) + " " + getString(R.string.on));
			} else {
				downloadPref.setSummary(downloadPref.getSummary() +
						"\n" + getString(R.string.downloadatopening) + " " + getString(R.string.off));
			}
		}
		// notifSettingsPref is set only by setupPreferences, so this block runs once the e-mail
		// screen has been shown. Coming back from the system settings re-checks whether
		// notifications are allowed.
		if (notifSettingsPref != null) {

			if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
				notifSettingsPref.setSummary("");
				emailNotifPref.setEnabled(true);
				refreshSummaries();
			}
			else {
				notifSettingsPref.setSummary(R.string.notificationsblocked);
				emailNotifPref.setSummary(getString(R.string.off) +
				"\n" + getString(R.string.enablenotiffirst));
				emailNotifPref.setEnabled(false);
				// Blocked notifications force the staged e-mail notification off, and onDestroy
				// then stores it as "disabled".
				prefsEditor.putBoolean("email_notif", false).apply();
			}

		}
	}

	/**
	 * Called after each change of a default-preferences key, including changes written by this
	 * fragment. Each key has its own block, and several e-mail blocks run only when prefsLoaded is
	 * true, because their widgets exist only on the e-mail screen.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// shPref and the sharedPreferences argument are the same default preferences, and the
		// blocks use them interchangeably.
		SharedPreferences shPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
		if (key.equals("phone")) {
			// Spaces and parentheses are stripped, e.g. "+1 (555) 0100" becomes "+15550100". The
			// normalized text is shown and written back.
			String newPhone = normalizePhone(sharedPreferences.getString("phone", ""));

			phonePref.setSummary(newPhone);
			changed = "enabled";
			// If this commit triggers the callback again, the value is already normalized, so the
			// nested pass writes the same text.
			prefsEditor.putString("phone", newPhone).commit();

			// Moves shortcut bookkeeping to the prefs file of the new phone. It records whether a
			// shortcut is wanted and the old table name under "oldphone", and copies
			// "shortcutCreated" from the file named by the old table name.
			try {
				SharedPreferences shortcutShPref;
				if (shPref.getBoolean("shortcut", false)) {
					shortcutShPref = getActivity().getSharedPreferences("a"+shPref.getString("phone", "").substring(1), 0);
					shortcutShPref.edit().putBoolean("shortcut", true).apply();
					shortcutShPref.edit().putBoolean("shortcutRecreate", true).apply();
					shortcutShPref.edit().putString("oldphone", tableName).apply();
				}
				else {
					shortcutShPref = getActivity().getSharedPreferences("a"+shPref.getString("phone", "").substring(1), 0);
					shortcutShPref.edit().putBoolean("shortcut", false).apply();
					shortcutShPref.edit().putString("oldphone", tableName).apply();
				}
				SharedPreferences fromTablePref = getActivity().getSharedPreferences(tableName, 0);
				shortcutShPref.edit().putBoolean("shortcutCreated", fromTablePref.getBoolean("shortcutCreated", false)).apply();
			}
			catch (Exception e) {
				// An empty phone makes substring(1) throw, which ends up here and skips the
				// bookkeeping.
				e.printStackTrace();
			}
		}

		// An emptied name is replaced by the type's default and applied, which fires this block
		// again with the default.
		if (key.equals("name")) {
			if (cameraType.equals("phototrap")) {
				cameraName = sharedPreferences.getString("name", getString(R.string.phototrapnamedef));
			} else {
				cameraName = sharedPreferences.getString("name", "Camera");
			}

			if (!cameraName.equals("")) {
				namePref.setSummary(cameraName);
			} else if (cameraType.equals("phototrap")) {
				namePref.setSummary(getString(R.string.phototrapnamedef));
				prefsEditor.putString("name", getString(R.string.phototrapnamedef)).apply();
			} else {
				namePref.setSummary("Camera");
				prefsEditor.putString("name", "Camera").apply();
			}

			// When a shortcut is wanted, the per-phone file asks for it to be recreated and
			// records the new name under "oldname".
			if (shPref.getBoolean("shortcut", false)) {
				try {
					SharedPreferences shortcutPref = getActivity().getSharedPreferences("a"+shPref.getString("phone", "").substring(1), 0);
					shortcutPref.edit().putBoolean("shortcutRecreate", true).apply();
					shortcutPref.edit().putString("oldname", cameraName).apply();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// Reads the checkbox rather than the key. Checked requests a new shortcut by setting
		// "shortcut" and clearing "shortcutCreated". Unchecked records "oldphone" so the old
		// shortcut can be found. API 23 and 24 get a different removal summary.
		if (key.equals("shortcut")) {
			try {
				SharedPreferences shortcutShPref =
						getActivity().getSharedPreferences("a"+shPref.getString("phone", "").substring(1), 0);
				if (shortcutPref.isChecked()) {
					shortcutShPref.edit().putBoolean("shortcut", true).commit();
					shortcutShPref.edit().putBoolean("shortcutCreated", false).commit();
					shortcutPref.setSummary(getString(R.string.shortcutwillbecreated));
				} else {
					shortcutShPref.edit().putBoolean("shortcut", false).commit();
					shortcutShPref.edit().putString("oldphone", tableName).commit();
					if (Build.VERSION.SDK_INT >= 23 & Build.VERSION.SDK_INT < 25) {
						shortcutPref.setSummary(getString(R.string.removeshortcut));
					}
					else {
						shortcutPref.setSummary(getString(R.string.shortcutwillberemoved));
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Turning cloud on without a username turns it back off: the password is cleared and
		// applied. The "cloud" false put stays queued on the shared editor until the next apply or
		// commit anywhere in the fragment.
		if (key.equals("cloud")) {
			if (shPref.getBoolean("cloud", false)) {
				cloudUsername = shPref.getString("username", "");
				cloudPassword = shPref.getString("password", "");
				cloudAutoAuth = shPref.getString("autoauth", "");
				if (cloudUsername.equals("")) {
					cloudPassword = "";
					prefsEditor.putString("password", cloudPassword).apply();
					prefsEditor.putBoolean("cloud", false);
					cloudState = "off";
					cloudPref.setSummary(R.string.off);
				} else {
					cloudPref.setSummary(cloudUsername);
					cloudState = "on";
				}
			} else {
				cloudState = "off";
				cloudPref.setSummary(R.string.off);
			}
		}

		// SMS changes are written to the camera's row at once, matched by the current phone. They
		// are also staged and written again in onDestroy.
		if (key.equals("sms")) {
			smsChanged = true;
			if (cameraType != null) {
				SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
				ContentValues cv = new ContentValues();
				if (shPref.getBoolean("sms", false)) {
					cv.put("sms", "enabled");
				}
				else {
					cv.put("sms", "disabled");
				}
				writableDb.update(cameraType, cv, "pphone=?", new String[] { phone });
				writableDb.close();
			}
		}

		// Opens the receiving-account dialog, but only on the e-mail screen. Its fields are filled
		// from the current address, password, IMAP server and port.
		if (key.equals("smtpRec") & prefsLoaded) {
			AlertDialog.Builder repeatDialog = new AlertDialog.Builder(getActivity());
			final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.smtptodialog, null);
			repeatDialog.setView(dialogView);
			((EditText) dialogView.findViewById(R.id.etSmtpTo)).setText(smtpTo);
			((EditText) dialogView.findViewById(R.id.etSmtpToPwd)).setText(smtpToPwd);
			// With no stored IMAP server, two mail domains get their server names prefilled. Other
			// addresses leave the field empty.
			if (imapServer == null || imapServer.equals("")) {
				if (smtpTo.contains("@gmail.com")) {
					((EditText) dialogView.findViewById(R.id.edtxtimapServer)).setText("imap.gmail.com");
				}
				else if (smtpTo.contains("@yandex.ru")) {
					((EditText) dialogView.findViewById(R.id.edtxtimapServer)).setText("imap.yandex.ru");
				}
			}
			else {
				((EditText) dialogView.findViewById(R.id.edtxtimapServer)).setText(imapServer);
			}
			((EditText) dialogView.findViewById(R.id.edtxtimapPort)).setText(imapPort);

			((CheckBox) dialogView.findViewById(R.id.checkBox27))
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						// The checkbox shows or hides the layouts rl4 and rl5.
						public void onCheckedChanged(CompoundButton buttonView,
													 boolean isChecked) {
							if (isChecked) {
								((RelativeLayout) dialogView.findViewById(R.id.rl4)).setVisibility(View.VISIBLE);
								((RelativeLayout) dialogView.findViewById(R.id.rl5)).setVisibility(View.VISIBLE);
							} else {

								((RelativeLayout) dialogView.findViewById(R.id.rl4)).setVisibility(View.GONE);
								((RelativeLayout) dialogView.findViewById(R.id.rl5)).setVisibility(View.GONE);

							}
						}
					});

			// OK marks the camera changed and needing a restart only if the address or the
			// password differs from what the dialog started with. Changing just the server or port
			// does not.
			repeatDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					if (!((EditText) dialogView.findViewById(R.id.etSmtpTo))
							.getText().toString().equals(smtpTo) |
							!((EditText) dialogView.findViewById(R.id.etSmtpToPwd))
									.getText().toString().equals(smtpToPwd)) {
						changed = "enabled";
						restartRequired = true;
					}
					smtpTo = ((EditText) dialogView.findViewById(R.id.etSmtpTo)).getText().toString();
					smtpToPwd = ((EditText) dialogView.findViewById(R.id.etSmtpToPwd)).getText().toString();
					imapServer = ((EditText) dialogView.findViewById(R.id.edtxtimapServer)).getText().toString();
					imapPort = ((EditText) dialogView.findViewById(R.id.edtxtimapPort)).getText().toString();

					SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("smtpToMail", smtpTo);
					cv.put("smtpToPassword", smtpToPwd);
					cv.put("imapServer", imapServer);
					cv.put("imapPort", imapPort);
					// Upserts the single global row: if any row exists every row is updated,
					// otherwise one is inserted.
					Cursor smtpCheck = writableDb.query("smtp", null, null, null, null, null, null);
					if (smtpCheck.moveToFirst()) {
						writableDb.update("smtp", cv, null, null);
					} else {
						writableDb.insert("smtp", null, cv);
					}
					writableDb.close();

					// These use fresh editors, separate from prefsEditor, so they do not write
					// anything queued there.
					prefs.edit().putString("smtpTo", smtpTo).apply();
					prefs.edit().putString("smtpToPwd", smtpToPwd).apply();
					smtpRecPref.setSummary(smtpTo);
				}
			});

			repeatDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
				}
			});

			repeatDialog.show();
		}

		// Checking e-mail in view mode needs a restart only if the stored mode was not already
		// "enabled". Without a phone the box is unchecked again, which fires this block with
		// false.
		if (key.equals("smtp")) {
			if (shPref.getBoolean("smtp", false)) {
				if (mode.equals("view")) {
					if (smtpMode.equals("enabled")) {
						restartRequired = false;
					} else {
						restartRequired = true;
					}
				}
				if (sharedPreferences.getString("phone", "").length()==0) {
					Toast.makeText(getActivity(), R.string.firstphone, Toast.LENGTH_LONG).show();
					smtpPref.setChecked(false);
				}
				else {
					smtpMode = "enabled";
					// The main screen is emptied and the e-mail screen added in its place.
					// setupPreferences must run before refreshSummaries, because it binds the
					// widgets that refreshSummaries writes to.
					mainScreen.removeAll();

					addPreferencesFromResource(R.xml.emailpreferences);
					setupPreferences();
					refreshSummaries();
				}
			} else {
				// Unchecking resets smtpMode only for a new camera. In view mode the stored mode
				// stays, so the restart check above can use it.
				if (mode.equals("main")) {
					smtpMode = "disabled";
				}
				restartRequired = false;
				smtpPref.setSummary("");
			}
		}

		if (key.equals("mms")) {
			// The same immediate row update as for SMS. Turning MMS on also marks the camera
			// changed; turning it off does not.
			if (shPref.getBoolean("mms", true)) {
				changed = "enabled";
				if (cameraType != null) {
					SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("mms", "enabled");
					writableDb.update(cameraType, cv, "pphone=?", new String[]{phone});
					writableDb.close();
				}
			} else {
				if (cameraType != null) {
					SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
					ContentValues cv = new ContentValues();
					cv.put("mms", "disabled");
					writableDb.update(cameraType, cv, "pphone=?", new String[]{phone});
					writableDb.close();
				}
			}
		}

		// An empty sender filter shows the any-sender text. Editing the filter marks the camera
		// changed and sets smtpFromChanged, which makes onDestroy ask for the e-mail setup to be
		// recreated.
		if (key.equals("smtpFrom") & prefsLoaded) {

			smtpFrom = sharedPreferences.getString("smtpFrom", "");
			if (smtpFrom.equals("")) {
				smtpFromPref.setSummary(getString(R.string.anymail));
			} else {
				smtpFromPref.setSummary(smtpFrom);
			}
			changed = "enabled";
			smtpFromChanged = true;
			recreateSmtp = true;
		}

		if (key.equals("download") & prefsLoaded) {
			// The stored set is re-read and both flags are rebuilt from it. The flags are cleared
			// first, so an option missing from the set turns off.
			String[] value = prefs.getStringSet("download", new HashSet<String>()).toArray(new String[0]);

			boolean pushEnabled_temp = pushEnabled;
			pushEnabled = false;
			smtpRefreshEnabled = false;
			smtpRefresh = "disabled";
			for (String aValue : value) {
				if (aValue.equals("push")) {
					pushEnabled = true;
				}
				if (aValue.equals("smtprefresh")) {
					smtpRefreshEnabled = true;
					smtpRefresh = "enabled";
				}

			}
			// The XOR is true only when auto download flipped. Example: push was on and the set is
			// now {"smtprefresh"}, so false XOR true is true. A change to the refresh option alone
			// only refreshes the summaries.
			if (pushEnabled ^ pushEnabled_temp) {

				if (pushEnabled) {
					// From API 23 the battery dialog comes first; below it, the push dialog with
					// the timer and polling choices is shown. Both paths lead to
					// showInternetDialog, which saves the choice.
					if (Build.VERSION.SDK_INT >= 23) {
						notifOnly = false;
						showBatteryDialog();
					}
					else {
						notifOnly = false;
						pushDialog.setTitle(R.string.autointtitle);
						((TextView) pushDialog.findViewById(R.id.textView110)).setText(R.string.pushmode);
						pushDialog.show();
					}
				} else {
					// Turning auto download off only changes pushSetting here. onDestroy stores it
					// and may stop the listeners.
					pushSetting = "disabled";
					refreshSummaries();
				}
			}
			else {
				refreshSummaries();
			}


		}

		// Turning e-mail notification on runs the same dialog chain with notifOnly true, so a
		// cancel unchecks this option instead of changing the download selection.
		if (key.equals("email_notif") & prefsLoaded) {
			if (prefs.getBoolean("email_notif", false)) {
				notifOnly = true;

				if (Build.VERSION.SDK_INT >= 23) {
					showBatteryDialog();
				}
				else {
					pushDialog.setTitle(R.string.autonotiftitle);
					((TextView) pushDialog.findViewById(R.id.textView110)).setText(R.string.pushmodenotif);
					pushDialog.show();
				}
			}
				else {
					notifOnly = false;
					emailNotifPref.setSummary(R.string.off);
				}
		}
		initialized = true;
	}
	
	/**
	 * Binds the widgets of the e-mail screen and builds the push, poll and timer dialogs. It must
	 * run after R.xml.emailpreferences has been added, and it ends by setting prefsLoaded so the
	 * handlers that need these widgets start to act.
	 */
	protected void setupPreferences() {
		smtpRecPref = (CheckBoxPreference) findPreference("smtpRec");
		smtpFromPref = getPreferenceScreen().findPreference("smtpFrom");
		
		foregroundPref = (CheckBoxPreference) findPreference("foreground");
		foregroundPref.setChecked(foregroundMode.equals("on"));
		downloadPref = (MultiSelectListPreference) findPreference("download");
		// The value set holds "" for an option that is off, e.g. push off and refresh on gives
		// {"", "smtprefresh"}. The handlers' parsing ignores the empty entry.
		downloadPref.setValues(new HashSet<>(Arrays.asList(pushEnabled ? "push" : "",
				smtpRefreshEnabled ? "smtprefresh" : "")));
		// Repeats the parsing done by the "download" block of onSharedPreferenceChanged, reading
		// the set from prefs. Returning true lets the new value be stored.
		downloadPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object value) {
				String[] values = prefs.getStringSet("download", new HashSet<String>()).toArray(new String[0]);


				boolean pushEnabled_temp = pushEnabled;
				pushEnabled = false;
				smtpRefreshEnabled = false;
				smtpRefresh = "disabled";
				for (String aValue : values) {

					if (aValue.equals("push")) {
						pushEnabled = true;
					}
					if (aValue.equals("smtprefresh")) {
						smtpRefreshEnabled = true;
						smtpRefresh = "enabled";
					}
				}
				if (pushEnabled ^ pushEnabled_temp) {

					if (pushEnabled) {
						if (Build.VERSION.SDK_INT >= 23) {
							notifOnly = false;
							showBatteryDialog();
						}
						else {
							pushDialog.setTitle(R.string.autointtitle);
							((TextView) pushDialog.findViewById(R.id.textView110)).setText(R.string.pushmode);
							notifOnly = false;
							pushDialog.show();
						}
					} else {
						pushSetting = "disabled";
						refreshSummaries();
					}
				}
				else {
					refreshSummaries();
					
				}
				return true;
				
			}

		});
		
		emailNotifPref = (CheckBoxPreference) getPreferenceScreen().findPreference("email_notif");
		// For a saved camera, notifOnly follows the stored notif column. A new camera gets e-mail
		// notification staged on with its summary set; prefsLoaded is still false, so the handler
		// ignores that write.
		if (mode.equals("view")) {
			if (notifState.equals("enabled")) {
				notifOnly = true;
			} else {
				notifOnly = false;
				emailNotifPref.setSummary(R.string.off);
			}
		} else {
			notifOnly = true;
			prefsEditor.putBoolean("email_notif", true).apply();
			emailNotifPref.setSummary(R.string.awakelisteningnotif);
		}
		// The receiving account is staged only when known, so an empty value does not overwrite
		// one staged earlier.
		if (smtpTo != null) {
			if (!smtpTo.equals("")) {
				prefsEditor.putString("smtpTo", smtpTo).apply();
			}
		}
		if (smtpToPwd != null) {
			if (!smtpToPwd.equals("")) {
				prefsEditor.putString("smtpToPwd", smtpToPwd).apply();
			}
		}
		// ////////// SMTP refresh check ////////////////
		if (mode.equals("view")) {
			// Re-reads the refresh flag and sender filter from the camera's row so the e-mail
			// screen shows the stored values. With several matching rows, the last one wins.
			database = dbHelper.getReadableDatabase();
			Cursor c = database.query(cameraType, null, "pphone=?", new String[] { phone }, null, null, null);
			if (c.moveToFirst()) {
				do {
					smtpRefresh = c.getString(c.getColumnIndex("smtprefresh"));
					smtpFrom = c.getString(c.getColumnIndex("smtpFromMail"));
				} while (c.moveToNext());
			}
			c.close();
			database.close();
		}

		recreateDialog = new AlertDialog.Builder(getActivity());
		recreateDialog.setTitle(R.string.warningtitle);
		recreateDialog.setMessage(R.string.recreate);
		// No skips the restart. The staged account and sender are written straight to the "smtp"
		// row and to the camera's row with smtp enabled. changed is reset so onDestroy takes the
		// direct-update path, and the activity finishes.
		recreateDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changed = "disabled";
				smtpRecreated = false;
				recreateSmtp = false;
				SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
				ContentValues smtpCV = new ContentValues();
				smtpCV.put("smtpToMail", prefs.getString("smtpTo", ""));
				smtpCV.put("smtpToPassword", prefs.getString("smtpToPwd", ""));
				writableDb.update("smtp", smtpCV, null, null);
				smtpCV.clear();
				smtpCV.put("smtpFromMail", prefs.getString("smtpFrom", ""));
				smtpCV.put("smtp", "enabled");
				writableDb.update(cameraType, smtpCV, "pphone=?", new String[]{phone});
				writableDb.close();
				getActivity().finish();
			}
		});

		// Yes sets changed and smtpRecreated, which make onDestroy start addCameraAsync with
		// recreateSmtp "enabled".
		recreateDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				changed = "enabled";
				smtpRecreated = true;
				recreateSmtp = false;
				getActivity().finish();
			}
		});

		// Cancelling clears the flags but stays on the screen.
		recreateDialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				changed = "disabled";
				smtpRecreated = false;
				recreateSmtp = false;
			}
		});

		// Opens a writable connection that stays in database until another method reassigns or
		// closes it. If opening fails, the activity finishes.
		try {
			database = dbHelper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
			getActivity().finish();
		}

		android.view.WindowManager.LayoutParams lp = new android.view.WindowManager.LayoutParams();

		// The push dialog is sized to its content by copying the window attributes and changing
		// only width and height.
		pushDialog = new Dialog(getActivity());
		pushDialog.setContentView(R.layout.dpush);
		lp.copyFrom(pushDialog.getWindow().getAttributes());
		lp.width = LayoutParams.WRAP_CONTENT;
		lp.height = LayoutParams.WRAP_CONTENT;
		pushDialog.getWindow().setAttributes(lp);
		pushDialog.setTitle(R.string.autointtitle);

		// Cancelling reverts the option that opened the dialog: either the e-mail notification
		// box, or the download selection with push removed and refresh kept.
		pushDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (notifOnly) {
					emailNotifPref.setChecked(false);
				}
				else {
					downloadPref.setValues(new HashSet<>(
							Arrays.asList("", smtpRefreshEnabled ? "smtprefresh" : "")));
				}
			} 
		});

		final CheckBox alwaysOnCheck = (CheckBox) pushDialog.findViewById(R.id.checkBox);
		final CheckBox timerCheck = (CheckBox) pushDialog.findViewById(R.id.checkBox8);
		final CheckBox pollCheck = (CheckBox) pushDialog.findViewById(R.id.checkBox9);

		// In view mode the stored poll interval is shown. This runs before the poll listener is
		// attached, so no picker opens.
		if (mode.equals("view")) {
			if (pollInterval.equals("off")) {
				pollCheck.setChecked(false);
				((TextView) pushDialog.findViewById(R.id.textView107)).setText("");
			}
			else {
				pollCheck.setChecked(true);
				((TextView) pushDialog.findViewById(R.id.textView107)).setText(getString(R.string.every)
						+ " " + pollInterval + " min ");
			}
		}

		// Checking polling opens a picker with twelve steps, index 0 to 11, shown as 5 to 60
		// minutes.
		pollCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					final Dialog pollDialog = new Dialog(getActivity());
					pollDialog.setContentView(R.layout.poll);
					pollDialog.setTitle(R.string.polltitle);
					
					final NumberPicker picker = (NumberPicker) pollDialog.findViewById(R.id.numberPicker12);
					picker.setMaxValue(11);
					picker.setMinValue(0);
					
					String[] nums = new String[12];
					for (int i = 0; i < nums.length; i++) {
						nums[i] = String.valueOf(i * 5 + 5);
					}
					picker.setDisplayedValues(nums);
					
					// Index from minutes: "20" gives 20 / 5 - 1 = 3. With polling off, the picker
					// starts at index 1, which shows 10.
					if (!pollInterval.equals("off")) {
						picker.setValue((Integer.valueOf(pollInterval) / 5) - 1);
					} else {
						picker.setValue(1);
					}
					
					((Button) pollDialog.findViewById(R.id.btnSendMode)).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Minutes from index: index 3 gives 3 * 5 + 5 = 20.
							int num = picker.getValue() * 5 + 5;
							pollInterval = String.valueOf(num);
							((TextView) pushDialog.findViewById(R.id.textView107)).setText((getString(R.string.every)
									+ " " + num + " min"));
							pollDialog.dismiss();
						}
					});
					
					((Button) pollDialog.findViewById(R.id.btnModeCancel)).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							((TextView) pushDialog.findViewById(R.id.textView107)).setText("");
							// Cancelling the picker unchecks polling, which fires this listener
							// again with false and clears the text a second time.
							pollCheck.setChecked(false);
							pollInterval = "off";
							pollDialog.dismiss();
						}
					});

					pollDialog.show();
				} else {
					((TextView) pushDialog.findViewById(R.id.textView107)).setText("");
				}
			}
		});
		// Restores the always-on state. The poll listener is already attached, so unchecking
		// polling here fires it if polling was checked. The timer listener is attached later and
		// does not fire.
		if (mode.equals("view")) {
			if (alwaysOn.equals("on")) {
				alwaysOnCheck.setChecked(true);
				timerCheck.setChecked(false);
				pollCheck.setChecked(false);
			} else {
				alwaysOnCheck.setChecked(false);
				((TextView) pushDialog.findViewById(R.id.textView105)).setText("");
			}
		}
		// Always-on excludes the other two modes. Checking it clears and disables timer and
		// polling and dims their labels; unchecking re-enables them.
		alwaysOnCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (!isChecked) {
					alwaysOn = "off";
					timerCheck.setEnabled(true);
					pollCheck.setEnabled(true);
					((TextView) pushDialog.findViewById(R.id.textView103)).setAlpha((float) 1.0);
					((TextView) pushDialog.findViewById(R.id.textView104)).setAlpha((float) 1.0);
					((TextView) pushDialog.findViewById(R.id.textView106)).setAlpha((float) 1.0);
					((TextView) pushDialog.findViewById(R.id.textView107)).setAlpha((float) 1.0);
					((TextView) pushDialog.findViewById(R.id.textView105)).setText("");
					
				} else {
					alwaysOn = "on";
					timerCheck.setChecked(false);
					timerCheck.setEnabled(false);
					pollCheck.setChecked(false);
					pollCheck.setEnabled(false);
					((TextView) pushDialog.findViewById(R.id.textView103)).setAlpha((float) 0.2);
					((TextView) pushDialog.findViewById(R.id.textView104)).setAlpha((float) 0.2);
					((TextView) pushDialog.findViewById(R.id.textView106)).setAlpha((float) 0.2);
					((TextView) pushDialog.findViewById(R.id.textView107)).setAlpha((float) 0.2);
					((TextView) pushDialog.findViewById(R.id.textView105)).setText(getString(R.string.timersumm));
				}
			}
		});

		// Restores the timer box before its listener is attached, so the timer dialog does not
		// open here.
		if (!timerEnabled) {
			((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
			timerCheck.setChecked(false);
		} else {
			((TextView) pushDialog.findViewById(R.id.textView106)).setText(getString(R.string.from) + ": "
					+ timerOnHour + "h:" + timerOnMinute + "m " + getString(R.string.to) + ": " + timerOffHour
					+ "h:" + timerOffMinute + "m");
			timerCheck.setChecked(true);
		}

		// Checking the timer disables always-on and opens the timer dialog. Unchecking re-enables
		// always-on and turns the timer off.
		timerCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
										 boolean isChecked) {
				if (isChecked) {
					alwaysOnCheck.setChecked(false);
					alwaysOnCheck.setEnabled(false);
					((TextView) pushDialog.findViewById(R.id.textView3)).setAlpha((float) 0.2);
					((TextView) pushDialog.findViewById(R.id.textView105)).setAlpha((float) 0.2);
					timerDialog.show();
				} else {
					alwaysOnCheck.setEnabled(true);
					((TextView) pushDialog.findViewById(R.id.textView3)).setAlpha((float) 1.0);
					((TextView) pushDialog.findViewById(R.id.textView105)).setAlpha((float) 1.0);
					((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
					timerEnabled = false;

				}
			}
		});

		Button sendDialog_push = (Button) pushDialog.findViewById(R.id.btnSendMode);
		Button cancelDialog_push = (Button) pushDialog.findViewById(R.id.btnModeCancel);

		sendDialog_push.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm resets the interval if the poll box is unchecked and commits the timer
				// flag. showInternetDialog then writes these values to the database.
				if (!pollCheck.isChecked()) {
					pollInterval = "off";
				}

				if (!timerCheck.isChecked()) {
					prefsEditor.putBoolean("timer", false).commit();
				}
				else {
					prefsEditor.putBoolean("timer", true).commit();
				}

				showInternetDialog();
				pushDialog.dismiss();

			}
		});

		cancelDialog_push.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel queues both flags and commits them together, then reverts the opening
				// option in the same way as the cancel listener above.
				prefsEditor.putBoolean("timer", false);
				prefsEditor.putBoolean("push", false);
				prefsEditor.commit();
				if (notifOnly) {
					emailNotifPref.setChecked(false);
				}
				else {

					downloadPref.setValues(new HashSet<>(
							Arrays.asList("", smtpRefreshEnabled ? "smtprefresh" : "")));
				}
				pushDialog.dismiss();
				refreshSummaries();
			}
		});
		
		
		android.view.WindowManager.LayoutParams lpr = new android.view.WindowManager.LayoutParams();

		timerDialog = new Dialog(getActivity());
		timerDialog.setContentView(R.layout.autodowntimer);
		lpr.copyFrom(timerDialog.getWindow().getAttributes());
		lpr.width = LayoutParams.WRAP_CONTENT;
		lpr.height = LayoutParams.WRAP_CONTENT;
		timerDialog.getWindow().setAttributes(lpr);
		timerDialog.setTitle(R.string.autointtitle);

		// A window that starts and ends at the same minute counts as no timer. The timer listener
		// is attached by now, so unchecking fires it and sets timerEnabled to false.
		if (timerOnHour!=null && timerOffHour!=null && timerOnMinute!=null && timerOffMinute!=null) {
			if (timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute)) {
				((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
				timerCheck.setChecked(false);
			}
		}

		// Cancelling the timer dialog turns the timer off and applies it. It also resets the
		// download summary before refreshSummaries rewrites it.
		timerDialog.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				prefsEditor.putBoolean("timer", false).apply();
				((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
				timerCheck.setChecked(false);
				timerEnabled = false;

				if (smtpRefreshEnabled) {
					downloadPref.setSummary(R.string.downloadatopening);
				} else {
					downloadPref.setSummary(R.string.off);
				}
				refreshSummaries();
			}
		});
		
		// Hour pickers span 0 to 23 and minute pickers 0 to 59, without wrapping.
		startHourPicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker11);
		startHourPicker.setMaxValue(23);
		startHourPicker.setMinValue(0);
		startHourPicker.setWrapSelectorWheel(false);

		startMinutePicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker12);
		startMinutePicker.setMaxValue(59);
		startMinutePicker.setMinValue(0);
		startMinutePicker.setWrapSelectorWheel(false);

		endHourPicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker13);
		endHourPicker.setMaxValue(23);
		endHourPicker.setMinValue(0);
		endHourPicker.setWrapSelectorWheel(false);

		endMinutePicker = (NumberPicker) timerDialog.findViewById(R.id.numberPicker14);
		endMinutePicker.setMaxValue(59);
		endMinutePicker.setMinValue(0);
		endMinutePicker.setWrapSelectorWheel(false);
		
		Button sendTimerDialog_Push = (Button) timerDialog.findViewById(R.id.btnSendMode);
		Button cancelTimerDialog_Push = (Button) timerDialog.findViewById(R.id.btnModeCancel);

		// Restores the saved window. Integer.valueOf needs numeric text, which the "0" defaults in
		// onCreate provide when the row is empty.
		if (mode.equals("view")) {
			startHourPicker.setValue(Integer.valueOf(timerOnHour));
			startMinutePicker.setValue(Integer.valueOf(timerOnMinute));
			endHourPicker.setValue(Integer.valueOf(timerOffHour));
			endMinutePicker.setValue(Integer.valueOf(timerOffMinute));
		}
		
		sendTimerDialog_Push.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timerOnHour = String.valueOf(startHourPicker.getValue());
				timerOnMinute = String.valueOf(startMinutePicker.getValue());
				timerOffHour = String.valueOf(endHourPicker.getValue());
				timerOffMinute = String.valueOf(endMinutePicker.getValue());

				// A window whose start equals its end is rejected with a message and the timer is
				// unchecked. A valid window is shown as from/to text and enables the timer, e.g.
				// 22:0 to 6:30 shows 22h:0m and 6h:30m.
				if (timerCheck.isChecked() && timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute)) {
					((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
					timerCheck.setChecked(false);
					Toast.makeText(getActivity(), getString(R.string.same), Toast.LENGTH_LONG).show();
					timerEnabled = false;
				} else if (timerCheck.isChecked()) {
					((TextView) pushDialog.findViewById(R.id.textView106)).setText(getString(R.string.from) + ": "
							+ timerOnHour + "h:" + timerOnMinute + "m " + getString(R.string.to) + ": "
							+ timerOffHour + "h:" + timerOffMinute + "m");
					timerEnabled = true;
				} else {
					((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
					timerEnabled = false;
				}
				timerDialog.dismiss();
			}
		});
		
		cancelTimerDialog_Push.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel turns the timer off, commits that and unchecks the box.
				prefsEditor.putBoolean("timer", false);
				prefsEditor.commit();
				((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
				timerCheck.setChecked(false);
				timerEnabled = false;
				timerDialog.dismiss();
			}
		});

		// The timer text in the push dialog follows the staged "timer" flag.
		if (!prefs.getBoolean("timer", false)) {
			((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
		}
		else {
			((TextView) pushDialog.findViewById(R.id.textView106))
			.setText(getString(R.string.from) + ": "
					+ timerOnHour + "h:" + timerOnMinute + "m " + getString(R.string.to) + ": " + timerOffHour
					+ "h:" + timerOffMinute + "m");
		}
		
		// The download and notification options are enabled only when the receiving account has a
		// password and an address containing "@". Otherwise they keep the state the e-mail screen
		// defines.
		if (smtpTo!=null && smtpToPwd!=null) {
			boolean smtpToEmailCheck = smtpTo.contains("@");
			if ((smtpToPwd.length() > 0) & (smtpToEmailCheck)) {
				downloadPref.setEnabled(true);
				emailNotifPref.setEnabled(true);
			}
		}
		notifSettingsPref = (CheckBoxPreference) getPreferenceScreen().findPreference("notif_settings");

		// Below API level 22 the notification-settings entry is removed from its category.
		// notifSettingsPref still holds the removed object, so onResume and refreshSummaries keep
		// updating it.
		if (Build.VERSION.SDK_INT < 22) {
			PreferenceCategory emailSet = (PreferenceCategory) findPreference("emailset");
			emailSet.removePreference(notifSettingsPref);
		}

		// Set last, so that change events fired while the screen was being filled are skipped by
		// the handlers that check prefsLoaded.
		prefsLoaded = true;
		// A new camera gets its e-mail summaries from the refreshSummaries call that follows this
		// method in the smtp handler.
		if (mode.equals("view")) { refreshSummaries(); }
	}
	
	/**
	 * Looks up the main screen's widgets by key. Adding R.xml.preferences again creates new widget
	 * objects, so this method must be called again each time to point the fields at them.
	 */
	protected void bindPreferences() {
		mainScreen = (PreferenceScreen) findPreference("mainscreen");
		phonePref = getPreferenceScreen().findPreference("phone");
		namePref = getPreferenceScreen().findPreference("name");
		shortcutPref = (CheckBoxPreference) getPreferenceScreen().findPreference("shortcut");
		cloudPref = getPreferenceScreen().findPreference("cloud");
		smsPref = (CheckBoxPreference) getPreferenceScreen().findPreference("sms");
		mmsPref = (CheckBoxPreference) getPreferenceScreen().findPreference("mms");
		smsNotifPref = (CheckBoxPreference) getPreferenceScreen().findPreference("sms_notif");
		mmsNotifPref = (CheckBoxPreference) getPreferenceScreen().findPreference("mms_notif");
		mmsRefreshPref = (CheckBoxPreference) getPreferenceScreen().findPreference("mms_refresh");
		smtpPref = (CheckBoxPreference) findPreference("smtp");
	}

	/**
	 * Fills the main screen's summaries and texts from the fields and staged prefs, and removes
	 * options that do not apply to the camera type. It needs non-null cameraType, mode, phone and
	 * smtpMode.
	 */
	protected void updateSummaries() {
		// //////removing prefs://////////////
		PreferenceScreen screen = getPreferenceScreen();
		if (!cameraType.equals("phototrap")) {
			screen.removePreference(cloudPref);
		}
		if (cameraType.equals("balever")) {
			// /////// Balever //////////
			screen.removePreference(smsPref);
			screen.removePreference(smsNotifPref);
		}
		if (mode.equals("main")) {
			// ////// Restore current phone number from preferences in main mode
			phone = prefs.getString("phone", "");
		}

		// An empty phone shows the not-set text. The edit field always gets the raw value.
		if (phone.length() == 0) {
			phonePref.setSummary(R.string.notset);
		} else {
			phonePref.setSummary(phone);
		}
		((EditTextPreference) phonePref).setText(phone);

		if (cameraType.equals("phototrap")) {
			cameraName = prefs.getString("name", getString(R.string.phototrapnamedef));
		} else {
			cameraName = prefs.getString("name", "Camera");
		}

		// An empty name shows the type's default and applies it, which fires the name handler.
		if (!cameraName.equals("")) {
			((EditTextPreference) namePref).setText(cameraName);
			namePref.setSummary(cameraName);
		} else if (cameraType.equals("phototrap")) {
			namePref.setSummary(R.string.phototrapnamedef);
			prefsEditor.putString("name", getString(R.string.phototrapnamedef)).apply();
		} else {
			namePref.setSummary("Camera");
			prefsEditor.putString("name", "Camera").apply();
		}

		if (mode.equals("view")) {
			// For a saved camera, the shortcut box follows the "shortcut" flag in the prefs file
			// named tableName.
			if (getActivity().getSharedPreferences(tableName, Context.MODE_PRIVATE).getBoolean("shortcut", false)) {
				shortcutPref.setChecked(true);
				shortcutPref.setSummary(getString(R.string.shortcutadded));
			}
			else {
				shortcutPref.setChecked(false);
				shortcutPref.setSummary(getString(R.string.shortcutadd));
			}
		}

		if (cameraType.equals("phototrap")) {
			if (cloudState.equals("on")) {
				cloudPref.setSummary(cloudUsername);
			} else {
				cloudPref.setSummary(R.string.off);
			}
		}

		// With e-mail on, the summary has five lines: receiving address, sender filter or any,
		// notification state (always off when no phone is set), auto download from pushSetting,
		// and refresh at opening. smtpFrom, pushSetting and smtpRefresh must be non-null here.
		if (smtpMode.equals("enabled")) {
			smtpPref.setSummary(smtpTo + "\n" + getString(R.string.sendingemail) + " "
					+ (smtpFrom.equals("") ? getString(R.string.any) : smtpFrom) 
					+ "\n" + getString(R.string.emailnotify) + " " 
					+ (phone.length() == 0 ? getString(R.string.off) : 
								prefs.getBoolean("email_notif", false) ? getString(R.string.on) : getString(R.string.off))
					+ "\n" + getString(R.string.autodownload) + " "
					+ (pushSetting.equals("enabled") ? getString(R.string.on) : getString(R.string.off)) + "\n"
					+ getString(R.string.refreshemail) + " "
					+ (smtpRefresh.equals("enabled") ? getString(R.string.on) : getString(R.string.off)));
		} else {
			smtpPref.setSummary("");
		}
	}

	/**
	 * Rewrites the e-mail screen's summaries from pushEnabled, smtpRefreshEnabled, the staged
	 * notification flag and the listening mode. It needs the widgets bound by setupPreferences.
	 */
	private void refreshSummaries() {
		String ignoringText_local;
		// When neither auto download nor notification is on, only the refresh-at-opening state is
		// shown and notification shows off.
		if (!pushEnabled & !prefs.getBoolean("email_notif", false)) {
			if (smtpRefreshEnabled) {
				downloadPref.setSummary(getString(R.string.downloadatopening) + " " + getString(R.string.on));
				emailNotifPref.setSummary(R.string.off);
			} else {
				downloadPref.setSummary(R.string.off);
				emailNotifPref.setSummary(R.string.off);
			}
		}
		else {
			// From API 23, the listening text depends only on whether the app is exempt from
			// battery optimization.
			if (Build.VERSION.SDK_INT >= 23) {
				PowerManager pw = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
				if (!(pw.isIgnoringBatteryOptimizations(getActivity().getPackageName()))) {
					ignoringText_local = getString(R.string.awakelistening);
					downloadPref.setSummary(ignoringText_local);
					if (prefs.getBoolean("email_notif", false)) {
						emailNotifPref.setSummary(R.string.awakelisteningnotif);
					}
					else {
						emailNotifPref.setSummary(R.string.off);
					}

				} else {
					ignoringText_local = getString(R.string.alwayslistening);
					downloadPref.setSummary(ignoringText_local);
					if (prefs.getBoolean("email_notif", false)) {
						emailNotifPref.setSummary(R.string.alwayslisteningnotif);
					}
					else {
						emailNotifPref.setSummary(R.string.off);
					}

				}
			}
			else {
				// Below API 23, the text follows the chosen mode in this order: always-on, then a
				// timer window, then polling, and otherwise the awake-listening text.
				if (alwaysOn.equals("on")) {
					downloadPref.setSummary(R.string.alwayslistening);
					if (prefs.getBoolean("email_notif", false)) {
						emailNotifPref.setSummary(R.string.alwayslisteningnotif);
					}
					else {
						emailNotifPref.setSummary(R.string.off);
					}
				} else {
					((TextView) pushDialog.findViewById(R.id.textView105)).setText("");
					if (timerEnabled) {
						// A timer whose start equals its end is treated like no timer.
						if (timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute)) {
							if (pollInterval.equals("off")) {
								downloadPref.setSummary(R.string.awakelistening);
								if (prefs.getBoolean("email_notif", false)) {
									emailNotifPref.setSummary(R.string.awakelisteningnotif);
								}
								else {
									emailNotifPref.setSummary(R.string.off);
								}
							} else {
								downloadPref.setSummary(getString(R.string.every) + " "
										+ pollInterval + " min "
										+ getString(R.string.insleep));
								if (prefs.getBoolean("email_notif", false)) {
									emailNotifPref.setSummary(getString(R.string.every) + " "
											+ pollInterval + " min "
											+ getString(R.string.insleep));
								}
								else {
									emailNotifPref.setSummary(R.string.off);
								}
							}
						} else {
							// Example with timer 22:0 to 6:30 and poll 15: the first line is the
							// from text, "22h:0m", the to text and "6h:30m"; the second line is
							// the every text, "15 min" and the sleep text.
							if (pollInterval.equals("off")) {
								downloadPref.setSummary(getString(R.string.from) + ": "
										+ timerOnHour + "h:" + timerOnMinute + "m"
										+ getString(R.string.to) + ": "
										+ timerOffHour + "h:" + timerOffMinute + "m");
								if (prefs.getBoolean("email_notif", false)) {
									emailNotifPref.setSummary(getString(R.string.fromnotif) + ": "
										+ timerOnHour + "h:" + timerOnMinute + "m"
										+ getString(R.string.to) + ": "
										+ timerOffHour + "h:" + timerOffMinute + "m");
								}
								else {
									emailNotifPref.setSummary(R.string.off);
								}
							} else {
								downloadPref.setSummary(getString(R.string.from) + ": "
										+ timerOnHour + "h:" + timerOnMinute + "m"
										+ getString(R.string.to) + ": "
										+ timerOffHour + "h:" + timerOffMinute + "m" + "\n"
										+ getString(R.string.every) + " " + pollInterval + " min "
										+ getString(R.string.insleep));
								if (prefs.getBoolean("email_notif", false)) {
									emailNotifPref.setSummary(getString(R.string.fromnotif) + ": "
										+ timerOnHour + "h:" + timerOnMinute + "m"
										+ getString(R.string.to) + ": "
										+ timerOffHour + "h:" + timerOffMinute + "m" + "\n"
										+ getString(R.string.every) + " " + pollInterval + " min "
										+ getString(R.string.insleep));
								}
								else {
									emailNotifPref.setSummary(R.string.off);
								}
							}
						}
					}
					else {
						if (!pollInterval.equals("off")) {
							downloadPref.setSummary(getString(R.string.every) + " " + pollInterval + " min "
									+ getString(R.string.insleep));
							if (prefs.getBoolean("email_notif", false)) {
								emailNotifPref.setSummary(getString(R.string.every) + " " + pollInterval + " min "
									+ getString(R.string.insleep));
							}
							else {
								emailNotifPref.setSummary(R.string.off);
							}
						} else {
							downloadPref.setSummary(R.string.awakelistening);
							if (prefs.getBoolean("email_notif", false)) {
								emailNotifPref.setSummary(R.string.awakelisteningnotif);
							}
							else {
								emailNotifPref.setSummary(R.string.off);
							}
						}
					}
				}
			}
			// With auto download on, a line for refresh at opening is appended. With only
			// notification on, the download summary is replaced by the refresh state alone.
			if (pushEnabled) {
				if (smtpRefreshEnabled) {
					downloadPref.setSummary(downloadPref.getSummary() +
							"\n" + getString(R.string.downloadatopening) + " " + getString(R.string.on));
				} else {
					downloadPref.setSummary(downloadPref.getSummary() +
							"\n" + getString(R.string.downloadatopening) + " " + getString(R.string.off));
				}
			}
			else {
				if (smtpRefreshEnabled) {
					downloadPref.setSummary(getString(R.string.downloadatopening) + " " + getString(R.string.on));
				}
				else {
					downloadPref.setSummary(R.string.off);
				}
			}
		}

		// An empty receiving address leaves the summary defined by the XML.
		if (smtpTo!=null) {
			if (!smtpTo.equals("")) {
				smtpRecPref.setSummary(this.smtpTo);
			}
		}


		if (smtpFrom.equals("")) {
			smtpFromPref.setSummary(getString(R.string.anymail));
		} else {
			smtpFromPref.setSummary(smtpFrom);
		}
		((EditTextPreference) smtpFromPref).setText(smtpFrom);
		// Blocked notifications override the notification summary and disable the option.
		if (notifSettingsPref != null) {
			if (NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
				notifSettingsPref.setSummary("");
				emailNotifPref.setEnabled(true);
			} else {
				notifSettingsPref.setSummary(R.string.notificationsblocked);
				emailNotifPref.setSummary(getString(R.string.off) +
						"\n" + getString(R.string.enablenotiffirst));
				emailNotifPref.setEnabled(false);
			}
		}
	}


	/**
	 * Warns about a missing camera type for the key "notype" and about the phone for any other
	 * key. Exit finishes the activity; the other button only closes the dialog.
	 */
	protected void showErrorDialog(String key) {
		AlertDialog.Builder alertPrefs = new AlertDialog.Builder(getActivity());
		alertPrefs.setTitle(R.string.warningtitle);
		if (key.equals("notype")) {
			alertPrefs.setMessage(R.string.camtypeerror);
		} else {
			alertPrefs.setMessage(R.string.phoneerror);
		}

		alertPrefs.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				getActivity().finish();
			}
		});
		alertPrefs.setPositiveButton(R.string.cancelexit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		alertPrefs.show();
	}
	
	/**
	 * Has two roles, chosen by prefsLoaded. On the e-mail screen it returns to the main screen and
	 * stores the receiving account. On the main screen it checks the type and phone, then
	 * finishes, going through recreateDialog when an edited camera needs a restart.
	 */
	public void saveCamera() {
		if (prefsLoaded) {
			// leaving the e-mail screen: restore the main preferences
			mainScreen.removeAll();

			addPreferencesFromResource(R.xml.preferences);
			// The main screen is rebuilt, so the widget fields are rebound to the new objects
			// before they are used.
			bindPreferences();

			// The account is kept, together with the foreground choice, only when the address
			// contains "@" and the password is not empty. Otherwise e-mail is unchecked, which
			// fires the smtp handler with false, and a message is shown.
			if ((smtpTo != null) && smtpTo.contains("@") && (!smtpToPwd.equals(""))) {
				ContentValues cv = new ContentValues();
				cv.put("smtpToMail", smtpTo);
				cv.put("smtpToPassword", smtpToPwd);
				cv.put("foreground", prefs.getBoolean("foreground", Build.VERSION.SDK_INT>=26) ? "on" : "off");

				SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
				// Whether any row has a non-empty address decides between updating every row and
				// inserting a new one. A table holding only rows with an empty address gets an
				// extra row.
				final Cursor smtpServCheck = writableDb.query("smtp",  new String[] { "smtpToMail" }, "smtpToMail!=?", new String[] { "" }, null, null, null);

				if (smtpServCheck.getCount() > 0) {
					writableDb.update("smtp", cv, null, null);
				} else {
					writableDb.insert("smtp", null, cv);
				}

				smtpServCheck.close();
				writableDb.close();
			} else {
				smtpPref.setChecked(false);
				Toast.makeText(getActivity(), getString(R.string.wrongrecemail), Toast.LENGTH_LONG).show();
			}

			// The rebuilt main screen's summaries are refreshed, then prefsLoaded is cleared so
			// the e-mail handlers stop acting.
			updateSummaries();
			prefsLoaded = false;
		} else {
			if (cameraType == null) {
				showErrorDialog("notype");

			} else {
				phone = prefs.getString("phone", "");
				// The phone must be non-empty, differ from the not-set text and have at least five
				// characters; e.g. "1234" is rejected with the phone error.
				if ((!phone.equals("")) & (!phone.equals(getText(R.string.notset))) & (phone.length() >= 5)) {

					// Cloud settings are written to the "phototrap" row now. onDestroy writes them
					// again only through addCameraAsync.
					if (cameraType.equals("phototrap")) {
						SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
						ContentValues cv = new ContentValues();
						cv.put("cloud", cloudState);
						cv.put("username", cloudUsername);
						cv.put("userpwd", cloudPassword);
						cv.put("autoauth", cloudAutoAuth);
						writableDb.update("phototrap", cv, "pphone=?", new String[] { phone });
						writableDb.close();
					}
					// An edited camera that needs a restart asks first, and both answers of
					// recreateDialog finish the activity.
					if (restartRequired & mode.equals("view")) {
						recreateDialog.show();
					} else {
						// lock the current orientation before finishing
						int orientation = getResources().getConfiguration().orientation;
						// In portrait, rotation 90 or 180 selects reverse portrait. In landscape,
						// rotation 0 or 90 selects normal landscape and any other rotation selects
						// reverse landscape.
						switch (orientation) {
							case Configuration.ORIENTATION_PORTRAIT:
								if (Build.VERSION.SDK_INT < 8) {
									getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								} else {
									Display display = getActivity().getWindowManager().getDefaultDisplay();
									int rotation = display.getRotation();

									if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180)
										getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
									else
										getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								}
								break;
							case Configuration.ORIENTATION_LANDSCAPE:
								if (Build.VERSION.SDK_INT < 8) {
									getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
								} else {
									Display display = getActivity().getWindowManager().getDefaultDisplay();
									int rotation = display.getRotation();

									if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
										getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
									else
										getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								}
								break;
						}


						getActivity().finish();
					}
				} else {
					showErrorDialog("nophone");
				}
			}
		}
	}

	/**
	 * Unregisters the listener, then reads the staged values back. It saves them only when the
	 * type is known and the phone passes the same checks as in saveCamera, and afterwards starts
	 * or stops the background listeners.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);

		phone = prefs.getString("phone", "");

		if (cameraType!=null) {
			if ((!phone.equals("")) & (!phone.equals(getText(R.string.notset))) & (phone.length() >= 5)) {
				// The staged prefs are the source here rather than the fields, except for the
				// download choices, which come from pushEnabled and smtpRefresh.
				this.cameraName = prefs.getString("name", "Camera");

				smtpFrom = prefs.getString("smtpFrom", "");

				this.smtpTo = prefs.getString("smtpTo", "");
				this.smtpToPwd = prefs.getString("smtpToPwd", "");
				Boolean smtpMode_local = prefs.getBoolean("smtp", false);
				String smtpMode_local_string;

				smtpMode_local_string = smtpMode_local ? "enabled" : "disabled";

				Boolean sms = prefs.getBoolean("sms", false);
				String sms_enabled = (sms) ? "enabled" : "disabled";
				// pushSetting_local keeps the staged "push" flag for the stop check further down,
				// while pushSetting itself ends up following pushEnabled.
				Boolean pushSetting_local = prefs.getBoolean("push", false);
				if (pushSetting_local) {
					pushSetting = "enabled";
				} else {
					pushSetting = "disabled";
				}

				if (pushEnabled) {
					pushSetting = "enabled";
				} else {
					pushSetting = "disabled";
				}

				String mms = (prefs.getBoolean("mms", false)) ? "enabled" : "disabled";
				String mmsRefresh_state = (prefs.getBoolean("mms_refresh", true)) ? "enabled" : "disabled";
				// The SMS and MMS notification boxes are saved to the per-phone prefs file named
				// from the current phone.
				if (smsNotifPref.isChecked()) {
					getActivity().getSharedPreferences("a"+phone.substring(1), Context.MODE_PRIVATE).edit().putBoolean("sms_notif", true).commit();
				}
				else {
					getActivity().getSharedPreferences("a"+phone.substring(1), Context.MODE_PRIVATE).edit().putBoolean("sms_notif", false).commit();
				}
				if (mmsNotifPref.isChecked()) {
					getActivity().getSharedPreferences("a"+phone.substring(1), Context.MODE_PRIVATE).edit().putBoolean("mms_notif", true).commit();
				}
				else {
					getActivity().getSharedPreferences("a"+phone.substring(1), Context.MODE_PRIVATE).edit().putBoolean("mms_notif", false).commit();
				}

				// A changed or new camera is handed to addCameraAsync with every staged value. For
				// an edit, "pphoneold" lets it find the row under the old phone.
				if (changed.equals("enabled") | mode.equals("main")) {
					Intent startAsync = new Intent(getActivity(), addCameraAsync.class);
					if (mode.equals("view")) {
						// ///////view mode ///////////////////////
						startAsync.putExtra("action", "edit");
						startAsync.putExtra("pphoneold", originalPhone);
						
						// For an edit, the e-mail setup is recreated only when the sender filter
						// changed or Yes was chosen in recreateDialog. A new camera always asks
						// for it.
						if ((smtpFromChanged) || (smtpRecreated)) {
							startAsync.putExtra("recreateSmtp", "enabled");
						} else {
							startAsync.putExtra("recreateSmtp", "disabled");
						}
					}
					if (mode.equals("main")) {
						// ////////////// main mode ///////////////////
						startAsync.putExtra("action", "add");
						startAsync.putExtra("recreateSmtp", "enabled");
					}

					startAsync.putExtra("phone", phone);
					startAsync.putExtra("type", cameraType);
					startAsync.putExtra("tname", this.cameraName);
					startAsync.putExtra("smtp", smtpMode_local_string);
					startAsync.putExtra("mms", mms);
					startAsync.putExtra("sms", sms_enabled);
					startAsync.putExtra("mmsrefresh", mmsRefresh_state);
					startAsync.putExtra("smtpToMail", this.smtpTo);
					startAsync.putExtra("smtpToPwd", this.smtpToPwd);
					startAsync.putExtra("smtpFromMail", smtpFrom);
					startAsync.putExtra("push", pushSetting);
					startAsync.putExtra("smtprefresh", smtpRefresh).putExtra("notif", prefs.getBoolean("email_notif", false) ? "enabled" : "disabled");
					if (cameraType.equals("phototrap")) {
						startAsync.putExtra("cloud", cloudState);
						startAsync.putExtra("username", cloudUsername);
						startAsync.putExtra("userpwd", cloudPassword);
						startAsync.putExtra("autoauth", cloudAutoAuth);
					}
					startActivity(startAsync);
				} else {
					// ///////////// no changes /////////////
					database = dbHelper.getWritableDatabase();
					// When nothing needs addCameraAsync, the rows are updated directly.
					ContentValues cv = new ContentValues();
					
					cv.put("name", cameraName);
					if (smtpMode_local) {
						cv.put("smtp", "enabled");
					} else {
						cv.put("smtp", "disabled");
						// With e-mail off for this camera, each of the twelve type tables is
						// queried for other cameras with e-mail on, leaving out the original
						// phone. The counts are summed below and also checked against the shared
						// "common" setting.
						Cursor openedCameras = database.query("acorn", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor sifarCameras = database.query("sifar", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor sifar3gCameras = database.query("sifar3g", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor othercams = database.query("other", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor balevercams = database.query("balever", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor acorn3gcams = database.query("acorn3g", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor acorn4gcams = database.query("acorn4g", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor spromisecams = database.query("spromise", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor phototrapcams = database.query("phototrap", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor keepguardcams = database.query("keepguard", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor sifar35gCameras = database.query("sifar35g", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);
						Cursor sifar4gCameras = database.query("sifar4g", new String[] { "smtp", "pphone" }, "smtp=? AND pphone!=?",
								new String[] { "enabled",originalPhone }, null, null, null);

						// no other camera uses e-mail: stop the background service
						if (openedCameras.getCount() + 
								sifarCameras.getCount() + othercams.getCount() +
								sifar3gCameras.getCount() +
								balevercams.getCount() + acorn3gcams.getCount() +
								spromisecams.getCount() + phototrapcams.getCount() +
								keepguardcams.getCount() + acorn4gcams.getCount() +
								sifar35gCameras.getCount() + sifar4gCameras.getCount()
								== 0 && getActivity().getSharedPreferences(
									"common", Context.MODE_PRIVATE).getString("common", "disabled").equals("disabled")) {
							ContentValues cameraDel = new ContentValues();
							cameraDel.put("push", "disabled");
							database.update("smtp", cameraDel, null, null);
							database.update(cameraType, cameraDel, "pphone =?", new String[] { phone });
							getActivity().startService(new Intent(getActivity(), AlarmManagerService.class).putExtra("action", "stop"));
						}
						// Clears the stored message set whenever this camera has e-mail off,
						// whether or not the service was stopped.
						getActivity().getSharedPreferences("Messages", Context.MODE_PRIVATE).
								edit().putStringSet("messages", null).apply();
						openedCameras.close();
						sifarCameras.close();
						othercams.close();
						sifar3gCameras.close();
						balevercams.close();
						acorn3gcams.close();
						spromisecams.close();
						acorn4gcams.close();
						phototrapcams.close();
						keepguardcams.close();
						sifar35gCameras.close();
						sifar4gCameras.close();

					}
					if (sms) {
						cv.put("sms", "enabled");
					} else {
						cv.put("sms", "disabled");
					}
					cv.put("push", pushSetting);
					cv.put("mms", mms);
					cv.put("smtprefresh", smtpRefresh);
					if (mmsRefresh_state.equals("enabled")) {
						cv.put("mmsrefresh", "enabled");
					} else {
						cv.put("mmsrefresh", "disabled");
					}

					cv.put("smtpFromMail", prefs.getString("smtpFrom", ""));
					cv.put("notif", prefs.getBoolean("email_notif", false) ? "enabled" : "disabled");

					// The name is also written to the per-camera table and to the matching row of
					// "favorite".
					ContentValues cv2 = new ContentValues();
					cv2.put("name", this.cameraName);
					try {
						database.update(cameraType, cv, "pphone=?", new String[] { phone });
						database.update("a" + phone.substring(1), cv2, null, null);
						database.update("favorite", cv2, "pphone=?", new String[] { phone });
					}
					catch (Exception e) {
						// On a failure the connection is dropped and, if SMS was toggled, the
						// gallery for this camera is started in a new task.
						e.printStackTrace();
						database.close();
						database = null;
						if (smsChanged) {
							smsChanged = false;
							startActivity(new Intent(getActivity(), PhotogalleryView.class)
											.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
											.putExtra("tname", cameraName)
											.putExtra("phone", phone));
						}
					}
					// A new name or the shortcut box alone is saved here, so the shortcut is made
					// here too.
					addCameraAsync.updateShortcut(getActivity(), phone, cameraName, cameraType);

				}

				// Applies when e-mail is on and either auto download or notification is wanted. If
				// the network snapshot was connected and either nothing changed for a saved camera
				// or global push was not yet enabled, the IMAP listener is restarted when
				// required; otherwise the alarm service is told the network is up. Global push is
				// then marked enabled.
				if (smtpMode_local && (pushSetting.equals("enabled") || prefs.getBoolean("email_notif", false))) {
					if ((networkInfo != null) && (networkInfo.isConnected())
							&& ((!changed.equals("enabled") & !mode.equals("main")) || !pushStatus.equals("enabled"))) {
						if (restartRequired) {
							getActivity().startService(new Intent(getActivity(), IMAPListener.class).putExtra("action", "restart"));
						} else {
							getActivity().startService(new Intent(getActivity(), AlarmManagerService.class).putExtra("action", "networkUp"));
						}
					}

					SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
					ContentValues smtpCV = new ContentValues();
					smtpCV.put("push", "enabled");
					writableDb.update("smtp", smtpCV, null, null);
					writableDb.close();

				} else if (!pushSetting_local || !getActivity().getSharedPreferences("a" + phone.substring(1), Context.MODE_PRIVATE)
						.getBoolean("email_notif", false)) {
					// Applies when the staged push flag or this phone's own notification flag is
					// off. Each type table is queried for other cameras with notification or push
					// on; with none found and both shared settings disabled, the alarm service is
					// stopped and global push disabled.
					database = dbHelper.getWritableDatabase();
					Cursor acornPush = database.query("acorn", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor sifarPush = database.query("sifar", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor sifar3gPush = database.query("sifar3g", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor otherPush = database.query("other", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor baleverPush = database.query("balever", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor acorn3gPush = database.query("acorn3g", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor acorn4gPush = database.query("acorn4g", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor spromisePush = database.query("spromise", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor phototrapPush = database.query("phototrap", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor keepguardPush = database.query("keepguard", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor sifar35gPush = database.query("sifar35g", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);
					Cursor sifar4gPush = database.query("sifar4g", new String[] { "notif", "push", "pphone" },
							"(notif=? OR push=?) AND pphone!=?", new String[] { "enabled", "enabled", originalPhone }, null, null, null);

					// no camera needs notifications or auto download any more: stop listening
					if (acornPush.getCount() + sifarPush.getCount() + otherPush.getCount() + sifar3gPush.getCount()
							+ baleverPush.getCount() + acorn3gPush.getCount() + spromisePush.getCount()
							+ phototrapPush.getCount() + keepguardPush.getCount() + acorn4gPush.getCount()
							+ sifar35gPush.getCount() + sifar4gPush.getCount() == 0
							&& getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("notif", "disabled")
									.equals("disabled")
							&& getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).getString("push", "disabled")
									.equals("disabled")) {
						// Sends the "stop_job" intent through the LocalBroadcastManager.
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("stop_job"));
						getActivity().startService(new Intent(getActivity(), AlarmManagerService.class).putExtra("action", "stop"));
						SQLiteDatabase writableDb = dbHelper.getWritableDatabase();
						ContentValues smtpCV = new ContentValues();
						smtpCV.put("push", "disabled");
						writableDb.update("smtp", smtpCV, null, null);
						writableDb.close();
					}
					acornPush.close();
					sifarPush.close();
					otherPush.close();
					sifar3gPush.close();
					baleverPush.close();
					acorn3gPush.close();
					spromisePush.close();
					acorn4gPush.close();
					phototrapPush.close();
					keepguardPush.close();
					sifar35gPush.close();
					sifar4gPush.close();
				}
			}
		}
	}

	/**
	 * Removes every space and parenthesis, e.g. "(0) 555 12" becomes "055512". Other separators
	 * such as dashes stay.
	 */
	String normalizePhone(String phone) {
		return phone.replaceAll(" ","").replaceAll("[()]","");
	}

	/**
	 * Explains battery optimization, for auto download or, with notifOnly, for notification. The
	 * radio buttons show whether the app is currently exempt; picking either one opens the system
	 * battery-optimization settings and moves on to showInternetDialog.
	 */
	protected void showBatteryDialog() {
		Dialog dbattery = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
		dbattery.setContentView(R.layout.d23);
		dbattery.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dbattery.setTitle(R.string.warningtitle);
		if (notifOnly) {
			((TextView) dbattery.findViewById(R.id.textView108)).setText(R.string.enbattextnotif);
			((TextView) dbattery.findViewById(R.id.textView109)).setText(R.string.disbattextnotif);
		} else {
			((TextView) dbattery.findViewById(R.id.textView108)).setText(R.string.enbattext);
			((TextView) dbattery.findViewById(R.id.textView109)).setText(R.string.disbattext);
		}
		final RadioButton enable = (RadioButton) dbattery.findViewById(R.id.rbEnableOpt);
		RadioButton disable = (RadioButton) dbattery.findViewById(R.id.rbDisableOpt);
		if (Build.VERSION.SDK_INT >= 23) {

			if (!(((PowerManager) getActivity().getSystemService(Context.POWER_SERVICE))
					.isIgnoringBatteryOptimizations(getActivity().getPackageName()))) {

				// When not exempt, the disable option is preselected and the other button offers
				// to disable optimization. When exempt, it is the reverse.
				disable.setChecked(true);

				enable.setText(R.string.disablebatopt);
			}
			else {
				enable.setChecked(true);
				disable.setText(R.string.enablebatopt);
			}


			dbattery.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					pushEnabled = false;
					downloadPref.setValues(new HashSet<>(Arrays.asList("", smtpRefreshEnabled ? "smtprefresh" : "")));
				}
			});
		}

		// Both branches open the same settings screen, then the dialog closes and the internet
		// warning is shown. A failure to open the settings is only logged.
		enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {

					try {
						startActivity(new Intent().setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				else {
					try {
						startActivity(new Intent().setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dbattery.dismiss();
				showInternetDialog();
			}
		});
		// Cancelling reverts the option that opened the chain. For auto download, the "push" flag
		// is also applied as false.
		dbattery.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (notifOnly) {
					emailNotifPref.setChecked(false);
				}
				else {
					prefsEditor.putBoolean("push", false).apply();
					pushEnabled = false;
					downloadPref.setValues(new HashSet<>(Arrays.asList("", smtpRefreshEnabled ? "smtprefresh" : "")));
				}
				refreshSummaries();
			}
		});
		// OK skips the settings and goes straight to the internet warning.
		dbattery.show();
		((Button) dbattery.findViewById(R.id.btnOk)).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showInternetDialog();
				dbattery.dismiss();
			}
		});
	}

	/**
	 * The last step of the enabling chain: it warns that a connection is needed, and only its Ok
	 * button saves the choice to the database. The Ok label sits on the negative button and the
	 * cancel label on the positive one.
	 */
	protected void showInternetDialog() {
		Builder dialog = new Builder(getActivity());
		dialog.setTitle(R.string.warningtitle);
		if (notifOnly) {
			dialog.setMessage(R.string.internetnotif);
		} else {
			dialog.setMessage(R.string.internet);
		}
		// Cancelling reverts the opening option in the same way as the battery dialog's cancel
		// listener.
		dialog.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface arg0) {
				if (notifOnly) {
					emailNotifPref.setChecked(false);
				}
				else {
					prefsEditor.putBoolean("push", false).apply();
					pushEnabled = false;
					downloadPref.setValues(new HashSet<>(Arrays.asList("", smtpRefreshEnabled ? "smtprefresh" : "")));
				}
				refreshSummaries();
			}

		});
		dialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				PreferenceManager.getDefaultSharedPreferences(getActivity());
				refreshSummaries();
				// For notification, the per-phone prefs file records that e-mail notification is
				// on.
				if (notifOnly) {
					getActivity().getSharedPreferences("a"+prefs.getString("phone", "")
							.substring(1), Context.MODE_PRIVATE).edit().putBoolean("email_notif", true).apply();
				}
				pushSetting = "enabled";

					database = dbHelper.getWritableDatabase();
					// From API 23, only push and the account are written. Below it, the timer
					// window, always-on, poll interval and timer flag from the push dialog are
					// written too, e.g. timer "on" with 22, 0, 6 and 30.
					if (Build.VERSION.SDK_INT >= 23) {
						ContentValues smtpCV = new ContentValues();
						smtpCV.put("push", "enabled");
						smtpCV.put("smtpToMail", smtpTo);
						smtpCV.put("smtpToPassword", smtpToPwd);
						Cursor smtpCursor = database.query("smtp", null, null, null, null, null, null);
						if (smtpCursor.moveToFirst()) {
							database.update("smtp", smtpCV, null, null);
						} else database.insert("smtp", null, smtpCV);
						smtpCursor.close();
						database.close();
					} else
						{

							ContentValues smtpCV = new ContentValues();
							smtpCV.put("smtpToMail", smtpTo);
							smtpCV.put("smtpToPassword", smtpToPwd);
							smtpCV.put("push", "enabled");
							smtpCV.put("timerOnHH", timerOnHour);
							smtpCV.put("timerOnMM", timerOnMinute);
							smtpCV.put("timerOffHH", timerOffHour);
							smtpCV.put("timerOffMM", timerOffMinute);
							smtpCV.put("alwaysOn", alwaysOn);
							smtpCV.put("poll", pollInterval);
							if (timerEnabled) {
								smtpCV.put("timer", "on");
							}
							else {
								smtpCV.put("timer", "off");
							}

							Cursor smtpCursor = database.query("smtp", null, null, null, null, null, null);
							if (smtpCursor.moveToFirst()) {
								database.update("smtp", smtpCV, null, null);
							} else
								database.insert("smtp", null, smtpCV);
							smtpCursor.close();
							database.close();

				}

			}
		});

		// The cancel button reverts the opening option, just like cancelling the dialog.
		dialog.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				if (notifOnly) {
					emailNotifPref.setChecked(false);
				}
				else {
					prefsEditor.putBoolean("push", false).apply();
					pushEnabled = false;
					downloadPref.setValues(new HashSet<>(Arrays.asList("", smtpRefreshEnabled ? "smtprefresh" : "")));
				}
				refreshSummaries();
			}
		});

		dialog.show();
	}
}
