/*
 * Runs the control screen for one camera trap, chosen by the phone number in the launching intent,
 * and mirrors every setting in that camera's row of the local phototrap table. Most setter methods
 * open a dialog, build a command text beginning with "$*", and then either hand it to the
 * SMSsender service or write it to the device's messages node in the cloud database, depending on
 * cloudMode. Each command row has Sent and Deliv icons and a progress bar; SMS status broadcasts,
 * cloud write callbacks, scans of the phone's SMS store and cloud replies arriving through
 * onStatus all switch them. The main layout and four sub-pages (photo, video, sending, remote
 * control) replace one another through setContentView, and boolean page flags tell onBackPressed
 * where to go. The fields loaded by onCreate feed every dialog, so nothing else works unless
 * onCreate found the row.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.app.AppCompatActivity;
import android.view.Menu;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import com.google.firebase.auth.FirebaseAuth;
import android.content.IntentFilter;
import android.net.Uri;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ProgressBar;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.widget.RadioButton;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.text.TextUtils;
import ui.toast.styled.StyledToast;

/**
 * Control screen for one photo trap, identified by the phone number passed in the intent. It loads
 * that camera's settings from the local database and receives cloud status through StatusListener.
 */
public class PhotoTrapRemoteControl extends AppCompatActivity implements StatusListener {
 static FirebaseAuth firebaseAuth;
 /**
  * Screen orientation taken in onCreate from the platform Configuration, where 1 is portrait and 2
  * is landscape; setSense and loadPhotoGrid compare it with these values to decide whether the
  * outdoor motion grid is edited inside the dialog or on a full-screen layout.
  */
 int cameraType;
 /**
  * Source of the database that holds the phototrap table; the writes in this class open a
  * connection from it, update the row whose pphone equals phoneNumber, and close it again.
  */
 PhotogalleryView.DatabaseHelper dbHelper;
 /**
  * cameraName sets the action-bar title, names the photo folder in loadPhotoGrid and names a
  * SharedPreferences file in setemail; phoneNumber is both the row key in the pphone column and
  * the address that SMS commands go to and that SMS scans filter on.
  */
 String cameraName, phoneNumber, lastCommand;
 /**
  * True until the window first gets focus; onWindowFocusChanged then scrolls the main page to the
  * top once and clears it.
  */
 Boolean firstFocus;
 TextView modeText, photoResText, intervalText, delayLabel, flashLabel, sendPreviewText, sendPictureText, videoResText;
 TextView radioText, videoFlashText, videoModeText, videoLengthText, sendVideoText, emailText, controlText;
 /**
  * Number field of whichever of the SMS, MMS or control-phone dialogs opened most recently;
  * setsms, setmms and setctrlsms reassign it, and their switch listeners and send handlers read
  * this field when they run.
  */
 EditText ctrlPhoneField;
 TextView timelapseText;
// Receiver and Broadcasts
 BroadcastReceiver networkReceiver;
 /**
  * Built and registered once by registerSmsReceiver through LocalBroadcastManager for the
  * sms_sent, sms_notsent and sms_delivered actions; onDestroy unregisters it.
  */
 BroadcastReceiver localReceiver;
 /**
  * Set true by registerSmsReceiver; the dialogs test it before an SMS send so that the local
  * receiver is created and registered only once.
  */
 Boolean connected;
 /**
  * True while a cloud session is usable; each dialog reads it to label its send button and to pick
  * between the SMS path and the cloud write, and onStatus and the sign-out handler switch it.
  */
 boolean cloudMode;
 /**
  * Key of this user's node under FirebaseHelper.messagesRef, the place cloud commands are written;
  * onStatus sets it from the authentication result, or onCreate and the sign-in dialog copy it
  * from FirebaseHelper.userId when a session already exists.
  */
 String deviceKey;
 /**
  * Options menu saved by onCreateOptionsMenu; it is null until the action bar builds it, so code
  * that can run earlier checks it before changing the sign-in item.
  */
 Menu menu;
 /**
  * Radio group of the dialog opened last; each setter assigns it before wiring its send handler,
  * and that handler reads the checked button from it at click time.
  */
 RadioGroup modeRadioGroup;
 Dialog modeDialog;
 /**
  * Built by setphotopar together with delayPicker; setdelay only rewires and shows it, so the
  * photo page has to be opened first.
  */
 Dialog delayDialog;
 /**
  * Delay picker inside delayDialog, limited to 0 through 20 without wrapping by setphotopar.
  */
 NumberPicker delayPicker;
 Dialog flashDialog;
 /**
  * Photo dialogs are built once per visit to the photo page by setphotopar; setphotores,
  * setphotoflash and setSendpreview reuse them.
  */
 Dialog photoResDialog;
 Dialog sendPreviewDialog;
 /**
  * Video dialogs are built by setvideopar; setvideores, setvideoflash, setvideomode and
  * setvideolength reuse them, so the video page must be opened first.
  */
 Dialog videoResDialog;
 Dialog videoFlashDialog;
 Dialog videoModeDialog;
 Dialog videoLengthDialog;
 /**
  * Length picker in videoLengthDialog, limited to 1 through 60 by setvideopar.
  */
 NumberPicker lengthPicker;
 Dialog cameraModesDialog;
 Dialog cameraActionDialog;
 /**
  * Motion summary label on the main layout; refreshLabels binds and fills it, and the motion
  * dialog's send and refresh buttons overwrite its text.
  */
 TextView motionStatusText;
 /**
  * Indoor/outdoor switch of the motion dialog; its listener and the send handler read isChecked to
  * set motionMode.
  */
 Switch outdoorSwitch;
 /**
  * motionImage shows the reference photo, motionFrame holds photo and grid, and motionGrid is the
  * tappable cell grid; they are taken from the dialog and taken again from the full-screen outdoor
  * layout when that layout replaces the content view.
  */
 ImageView motionImage;
 FrameLayout motionFrame;
 GridView motionGrid;
 /**
  * Grid size computed by loadPhotoGrid from deviceMode and the photo's shape; columnCount also
  * turns a grid position into the x,y pair kept in the mask.
  */
 int gridRows, columnCount;
 /**
  * True while the motion editor is open; onSaveInstanceState stores the motion state only then, so
  * a recreated activity reopens setSense with the unsaved mask.
  */
 boolean motionEditing;
 /**
  * True when the newest photo is taller than wide; the send handler then uses the "v" prefixes in
  * the outdoor motion command, otherwise the "h" prefixes.
  */
 boolean gridEnabled;
 /**
  * Detection masks for the coarse "8" and fine "16" scales, as ";"-separated "x,y" cell entries;
  * painting skips the part before the first ";", and taps append or remove whole entries.
  */
 String mask8, mask16;
 Boolean dialogShown;
 LinearLayout controlLayout;
 /**
  * sensorDialog and alarmSoundDialog are rebuilt on every open by setExt and setAlarmSound, unlike
  * the page dialogs.
  */
 Dialog sensorDialog;
 TextView sensorText;
 Dialog alarmSoundDialog;
 TextView alarmSoundText;
 Dialog cloudDialog;
 TextView cloudText;
 /**
  * Grid adapter created in loadPhotoGrid's delayed task; the tap listener calls
  * notifyDataSetChanged on it, so a tap before that task has run finds it null.
  */
 ImageAdapter photoAdapter;
 Dialog lapseDialog;
 NumberPicker lapseHourPicker, lapseMinutePicker, lapseSecondPicker;
 Switch lapseSwitch;
 Dialog intervalDialog;
 NumberPicker minutePicker;
 NumberPicker secondPicker;
 Dialog hiddenDialog;
 Switch hiddenSwitch;
 Dialog wifiDialog;
 Switch wifiSwitch;
 Dialog smsDialog;
 Switch smsSwitch;
 TextView smsPhoneText;
 Dialog mmsDialog;
 TextView mmsPhoneText;
 /**
  * emailDialog, like smsDialog and mmsDialog, is built by setsendpar and reused by setemail,
  * setsms and setmms.
  */
 Dialog emailDialog;
 Switch emailSwitch;
 EditText emailToField, emailFromField, emailPasswordField, emailSmtpField;
 Dialog sendDialog;
 /**
  * Current setting values as text, loaded from the row in onCreate and changed by the dialogs;
  * frameDelayValue holds the interval column as total seconds, and lapseHours, lapseMinutes and
  * lapseSeconds hold the lapse parts separately.
  */
 String mode, photoResSetting, delaySetting, photoFlash, sendPreview, sendPicture, videoRes, videoFlash, videoMode,
        videoLength, captureMode, frameDelayValue, lapseSetting, lapseHours, lapseMinutes, lapseSeconds;
 // SMS Settings
 String sendSms;
 /**
  * Numbers and switches for SMS and MMS delivery; setsendpar shows them and setsms and setmms edit
  * them.
  */
 String smsNumber;
 // MMS settings
 String mmsEnabled;
 String mmsNumber;
 // Email Settings
 String emailEnabled;
 String emailTo;
 String emailFrom;
 String emailFromPassword;
 String emailSmtp;
 /**
  * Remaining row values: controlNumber is the control phone, deviceMode the grid scale "8" or "16"
  * from the scale column, accountUser and userPassword the saved cloud credentials, cloudSetting
  * and autoAuth the "on"/"off" flags that decide whether onCreate signs in automatically.
  */
 String controlSms, controlNumber, conf_sms_enabled, hidden, hiddenFlash, wifiSetting, radioMode, motionEnabled,
        senseSetting, deviceMode, motionMode, alarmSoundState, externalSensor, sendEmailVia, disableWifi,
        accountUser, userPassword, autoAuth, testEmail, cloudSetting;
 Boolean photoRequested, videoRequested, deliveryRequested, controlRequested;
 /**
  * Window parameters created in onCreate and shared by setExt, setAlarmSound, setSense,
  * setInterval, setLapse and setradio; each copies its dialog's window attributes into it before
  * adjusting width and height.
  */
 WindowManager.LayoutParams dialogLayoutParams;
 /**
  * Cloud client created when this activity signs in; signInWithSavedCredentials reuses it, and
  * sign-out goes through it when present, otherwise through a fresh FirebaseHelper.
  */
 private FirebaseHelper cloudClient;
 /**
  * Command heads scanned in the SMS store for each page: baseCommands for the main page,
  * firstCommands for photo, secondCommands for video, emailItems for sending and controlItems for
  * remote control.
  */
 private String[] baseCommands, firstCommands, secondCommands, emailItems, controlItems;
 /**
  * cloudEnabled mirrors the remotecloud column and ctrlPhoneMode the remotesms column, both "on"
  * or "off".
  */
 private String cloudEnabled, ctrlPhoneMode;
 /**
  * False until the user signs out through the menu; after that the SMS status scans run even when
  * automatic cloud sign-in is configured.
  */
 private boolean permissionGranted;
 /**
  * Sign-in dialog currently shown; its buttons and the sign-up link dismiss it through this field.
  */
 private AlertDialog alertDialog;
// control button
 private Button actionButton;

 /**
  * Callback from FirebaseHelper, which calls its static listener. "isAuthenticated" carries the
  * user id: a non-empty id starts listening to that user's messages and turns cloudMode on only if
  * a reference comes back, an empty one shows a failure toast and resets the menu item.
  * "dataChanged" carries the message text: replies beginning with "Received:" mark a row
  * delivered, and a text containing the not-paid marker shows the red toast. Other status names
  * are ignored.
  */
 @Override
 public void onStatus(String str, Object data) {
  switch (str) {
   case "isAuthenticated":
    deviceKey = (String) data;
    if (!deviceKey.equals("")) {
     // The reference is stored in FirebaseHelper's static field, which is what a later onCreate
     // tests to reuse the session instead of signing in again.
     FirebaseHelper.messagesRef = cloudClient.listenToMessages(deviceKey);
     if (FirebaseHelper.messagesRef != null) {
      // The menu may not exist yet when sign-in finishes during start-up; onCreateOptionsMenu then
      // sets the cloud icon itself from cloudMode.
      if (menu != null) {
       menu.findItem(R.id.signin).setIcon(R.drawable.baseline_cloud_white_18dp);
      }
      cloudMode = true;
     }
    } else {
     Toast.makeText(PhotoTrapRemoteControl.this, R.string.authfailed, Toast.LENGTH_LONG).show();
     if (menu != null) {
      menu.findItem(R.id.signin).setIcon(null);
      menu.findItem(R.id.signin).setTitle(R.string.signintitle);
     }
     cloudMode = false;
    }
    break;
   case "dataChanged":
    // Only replies with this prefix carry a command name for updateStatusFromText; other texts
    // fall through to the not-paid check.
    if (((String) data).startsWith("Received:")) {
     updateStatusFromText(((String) data));
    } else if (((String) data).contains("RemoteControlNotPaid")) {
     // A text toast has no view to colour from API 30 on, so the red toast is the styled one.
     Toast toast = StyledToast.error(this, getString(R.string.remotenotpaid), Toast.LENGTH_LONG);
     toast.show();
    }
    break;
  }
 }

 /**
  * Reads the camera name and number from the intent, loads every setting column of the matching
  * row, then either scans the SMS store for command status or starts a cloud sign-in, registers
  * the network receiver and fills the main labels. With no matching row it opens DbErrorDialog and
  * finishes, so the setting fields stay null.
  */
 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.phototrap_control);
  // Orientation is sampled once; rotation recreates the activity, so the value is refreshed
  // through onCreate.
  cameraType = this.getResources().getConfiguration().orientation;
  connected = false;
  firstFocus = true;
  motionEditing = false;
  photoRequested = false;
  videoRequested = false;
  deliveryRequested = false;
  controlRequested = false;
  // The page flags are boxed Booleans and onBackPressed unboxes them, so they need a value before
  // the first back press.
  pageOneOpen = pageTwoOpen = pageThreeOpen = pageFourOpen = false;
  cloudMode = false;
  // Default for the auto sign-in flag; the row's autoauth column replaces it below.
  autoAuth = "off";
  Intent intent;

  // Signs in to the cloud again once the network comes back
  networkReceiver = new BroadcastReceiver() {
   @Override
   public void onReceive(Context context, Intent intent) {
    // Connectivity broadcasts carry extras; a broadcast without any is ignored.
    Bundle extras = intent.getExtras();
    if (extras != null) {
     ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
     NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
     if (netInfo != null && netInfo.isConnectedOrConnecting()) {
      // A second sign-in is skipped while a cloud session is active; the saved-credential sign-in
      // needs cloud on, auto sign-in on and both credentials non-empty, and these fields are
      // loaded before the receiver is registered.
      if (!cloudMode) {
       if (cloudSetting.equals("on") && autoAuth.equals("on") && !accountUser.equals("") && !userPassword.equals("")) {
        signInWithSavedCredentials();
       }
      }
     }
    }
   }
  };
  intent = getIntent();
  // camname and pphone select the camera; a third extra, consoleDir, is read later by
  // loadPhotoGrid.
  cameraName = intent.getStringExtra("camname");
  phoneNumber = intent.getStringExtra("pphone");
  dbHelper = new PhotogalleryView.DatabaseHelper(this);
  SQLiteDatabase db = dbHelper.getWritableDatabase();
  // Query for the single row of this camera, keyed by its phone number.
  Cursor directoryCursor = db.query("phototrap", null, "pphone=?", new String[]{phoneNumber}, null, null, null);
  if (directoryCursor.moveToFirst()) {
   // Each column named below must exist in the table: getColumnIndex returns -1 for an unknown
   // name and getString then throws.
   mode = directoryCursor.getString(directoryCursor.getColumnIndex("mode"));
   photoResSetting = directoryCursor.getString(directoryCursor.getColumnIndex("photores"));
   delaySetting = directoryCursor.getString(directoryCursor.getColumnIndex("delay"));
   frameDelayValue = directoryCursor.getString(directoryCursor.getColumnIndex("interval"));
   photoFlash = directoryCursor.getString(directoryCursor.getColumnIndex("photoflash"));
   sendPreview = directoryCursor.getString(directoryCursor.getColumnIndex("sendpreview"));
   sendPicture = directoryCursor.getString(directoryCursor.getColumnIndex("sendpicture"));
   videoRes = directoryCursor.getString(directoryCursor.getColumnIndex("videores"));
   videoFlash = directoryCursor.getString(directoryCursor.getColumnIndex("videoflash"));
   videoMode = directoryCursor.getString(directoryCursor.getColumnIndex("videomode"));
   videoLength = directoryCursor.getString(directoryCursor.getColumnIndex("videolength"));
   captureMode = directoryCursor.getString(directoryCursor.getColumnIndex("sendvideomode"));
   lapseSetting = directoryCursor.getString(directoryCursor.getColumnIndex("lapse"));
   lapseHours = directoryCursor.getString(directoryCursor.getColumnIndex("lapseHH"));
   lapseMinutes = directoryCursor.getString(directoryCursor.getColumnIndex("lapseMM"));
   lapseSeconds = directoryCursor.getString(directoryCursor.getColumnIndex("lapseSS"));
   sendSms = directoryCursor.getString(directoryCursor.getColumnIndex("sendsms"));
   mmsEnabled = directoryCursor.getString(directoryCursor.getColumnIndex("sendmms"));
   smsNumber = directoryCursor.getString(directoryCursor.getColumnIndex("smsphone"));
   mmsNumber = directoryCursor.getString(directoryCursor.getColumnIndex("mmsphone"));
   emailEnabled = directoryCursor.getString(directoryCursor.getColumnIndex("sendemail"));
   emailTo = directoryCursor.getString(directoryCursor.getColumnIndex("emailto"));
   emailFrom = directoryCursor.getString(directoryCursor.getColumnIndex("emailfrom"));
   emailFromPassword = directoryCursor.getString(directoryCursor.getColumnIndex("emailfrompwd"));
   emailSmtp = directoryCursor.getString(directoryCursor.getColumnIndex("emailsmtp"));
   sendEmailVia = directoryCursor.getString(directoryCursor.getColumnIndex("sendemailvia"));
   disableWifi = directoryCursor.getString(directoryCursor.getColumnIndex("disablewifi"));
   controlSms = directoryCursor.getString(directoryCursor.getColumnIndex("ctrlsms"));
   controlNumber = directoryCursor.getString(directoryCursor.getColumnIndex("ctrlnumber"));
   conf_sms_enabled = directoryCursor.getString(directoryCursor.getColumnIndex("confsms"));
   hidden = directoryCursor.getString(directoryCursor.getColumnIndex("hidden"));
   hiddenFlash = directoryCursor.getString(directoryCursor.getColumnIndex("hiddenflash"));
   wifiSetting = directoryCursor.getString(directoryCursor.getColumnIndex("wifi"));
   radioMode = directoryCursor.getString(directoryCursor.getColumnIndex("radio"));
   motionEnabled = directoryCursor.getString(directoryCursor.getColumnIndex("motion"));
   senseSetting = directoryCursor.getString(directoryCursor.getColumnIndex("sense"));
   deviceMode = directoryCursor.getString(directoryCursor.getColumnIndex("scale"));
   motionMode = directoryCursor.getString(directoryCursor.getColumnIndex("motionmode"));
   mask8 = directoryCursor.getString(directoryCursor.getColumnIndex("mask8"));
   mask16 = directoryCursor.getString(directoryCursor.getColumnIndex("mask16"));
   alarmSoundState = directoryCursor.getString(directoryCursor.getColumnIndex("alertsound"));
   externalSensor = directoryCursor.getString(directoryCursor.getColumnIndex("sensor"));
   accountUser = directoryCursor.getString(directoryCursor.getColumnIndex("username"));
   userPassword = directoryCursor.getString(directoryCursor.getColumnIndex("userpwd"));
   cloudSetting = directoryCursor.getString(directoryCursor.getColumnIndex("cloud"));
   autoAuth = directoryCursor.getString(directoryCursor.getColumnIndex("autoauth"));
   cloudEnabled = directoryCursor.getString(directoryCursor.getColumnIndex("remotecloud"));
   ctrlPhoneMode = directoryCursor.getString(directoryCursor.getColumnIndex("remotesms"));
   testEmail = directoryCursor.getString(directoryCursor.getColumnIndex("testemail"));
   // Cursor and connection are closed before the rest of start-up, which opens its own connections
   // when it writes.
   directoryCursor.close();
   db.close();
   // Heads that scanSmsStatus looks for inside SMS bodies; the order only sets the order of the
   // lookups.
   baseCommands = new String[]{"Mode*photo", "Mode*video", "Camera", "Motion", "External", "Sound", "Interval", "Radio"};
   firstCommands = new String[]{"Picture", "Delay", "Photoflash", "Sendpreview", "Sendpicture"};
   secondCommands = new String[]{"Video", "Videoflash", "Record", "Length", "Send"};
   emailItems = new String[]{"Email", "Smsphone", "Mmsphone"};
   controlItems = new String[]{"Ctrlphone", "Remotecloud", "ConfSms"};
   // Without automatic cloud sign-in the status is read from the camera's SMS replies
   if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length() >= 4) {
    // READ_SMS is a runtime permission from Android M on; earlier versions grant it at install, so
    // the scan runs directly.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
     if (checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
      scanSmsStatus(baseCommands);
     }
    } else {
     scanSmsStatus(baseCommands);
    }
   }
   // Automatic sign-in needs cloud on, auto sign-in on and both saved credentials; otherwise the
   // activity stays in SMS mode until the user signs in from the menu.
   if (cloudSetting.equals("on") && !accountUser.equals("") && !userPassword.equals("") && autoAuth.equals("on")) {
    // A null messages reference means no session from an earlier screen; the listener is set
    // before signIn so the isAuthenticated callback reaches this activity.
    if (FirebaseHelper.messagesRef == null) {
     if (menu != null) {
      menu.findItem(R.id.signin).setTitle(R.string.signing);
     }
     FirebaseHelper.listener = this;
     cloudClient = new FirebaseHelper(this);
     cloudClient.signIn(accountUser, userPassword);
    } else {
     if (menu != null) {
      menu.findItem(R.id.signin).setIcon(R.drawable.baseline_cloud_white_18dp);
     }
     cloudMode = true;
     deviceKey = FirebaseHelper.userId;
     FirebaseHelper.listener = this;
    }
   }
   registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
   // Underscores in the stored name are shown as spaces, so "North_gate" is titled "North gate".
   getSupportActionBar().setTitle(cameraName.replace("_", " "));
   // Must exist before setExt, setAlarmSound, setSense, setInterval, setLapse or setradio run,
   // since they copy into it.
   dialogLayoutParams = new WindowManager.LayoutParams();
   // Labels are filled only after every field above has been loaded.
   refreshLabels();
  } else {
   directoryCursor.close();
   db.close();
   // The row is missing, so the error screen is opened and this activity ends without registering
   // any receiver.
   startActivity(new Intent(this, DbErrorDialog.class));
   finish();
  }
 }

 /**
  * Binds the main-layout labels and writes the current values into them. onCreate calls it once,
  * and onBackPressed calls it after setting the main layout again, because setContentView creates
  * new views and the old references would point at detached ones.
  */
 void refreshLabels() {
  motionStatusText = (TextView) findViewById(R.id.andtvmotion);
  // Any value other than "off" counts as enabled, and the label shows the place and the
  // sensitivity, such as "Outdoor : 5".
  if (!motionEnabled.equals("off")) {
   if (motionMode.equals("outdoor")) {
    motionStatusText.setText(getString(R.string.Outdoor) + " : " + senseSetting);
   } else {
    motionStatusText.setText(getString(R.string.Indoor) + " : " + senseSetting);
   }
  } else {
   motionStatusText.setText(R.string.off);
  }
  sensorText = (TextView) findViewById(R.id.andtvext);
  if (externalSensor.equals("on")) {
   sensorText.setText(R.string.on);
  } else {
   sensorText.setText(R.string.off);
  }
  alarmSoundText = (TextView) findViewById(R.id.andtvalarmsound);
  if (alarmSoundState.equals("on")) {
   alarmSoundText.setText(R.string.on);
  } else {
   alarmSoundText.setText(R.string.off);
  }
  intervalText = (TextView) findViewById(R.id.andtvinterval);
  // Total seconds are split into minutes and seconds: "125" shows as "2M:5S". A value that is not
  // a number makes Integer.valueOf throw here.
  intervalText.setText(Integer.valueOf(frameDelayValue) / 60 + "M:" + Integer.valueOf(frameDelayValue) % 60 + "S");
  timelapseText = (TextView) findViewById(R.id.andtvtimelapse);
  if (lapseSetting.equals("off")) {
   timelapseText.setText(R.string.off);
  } else {
   timelapseText.setText(lapseHours + "h: " + lapseMinutes + "m: " + lapseSeconds + "s");
  }
  radioText = (TextView) findViewById(R.id.andtvradio);
  // A radio value other than these three leaves the label as the layout defines it.
  switch (radioMode) {
   case "always":
    radioText.setText(R.string.androidalways);
    break;
   case "bytrigger":
    radioText.setText(R.string.bytrigger);
    break;
   case "off":
    radioText.setText(R.string.off);
    break;
  }
 }

 /**
  * Reopens the motion editor after the activity was recreated while it was open. Masks, scale and
  * place are restored only when onSaveInstanceState wrote them, then setSense runs with motion
  * forced on so the user continues where editing stopped; it runs after onCreate, so the other
  * fields are already loaded.
  */
 @Override
 protected void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
  String tempState;
  // The "mode" key holds the motion place (indoor or outdoor), not the camera's capture mode.
  if (savedInstanceState.getString("mode") != null) {
   motionMode = savedInstanceState.getString("mode");
  }
  if (savedInstanceState.getString("scale") != null) {
   deviceMode = savedInstanceState.getString("scale");
  }
  if (savedInstanceState.getString("mask8") != null) {
   mask8 = savedInstanceState.getString("mask8");
  }
  if (savedInstanceState.getString("mask16") != null) {
   mask16 = savedInstanceState.getString("mask16");
  }
  tempState = savedInstanceState.getString("state");
  if (tempState != null) {
   if (tempState.equals("motiongrid")) {
    motionEnabled = "on";
    // setSense does not read its view argument, so null is enough here.
    setSense(null);
   }
  }
 }

 /**
  * Saves the motion editor state only while editing is in progress, plus the cloud flag and user
  * key in every case; the motion keys are the ones onRestoreInstanceState reads back.
  */
 @Override
 protected void onSaveInstanceState(Bundle outState) {
  if (motionEditing) {
   outState.putString("state","motiongrid");
   outState.putString("mode", motionMode);
   outState.putString("mask8", mask8);
   outState.putString("mask16", mask16);
   outState.putString("scale",deviceMode);
  }
  outState.putBoolean("auth", cloudMode);
  outState.putString("userId", deviceKey);
  super.onSaveInstanceState(outState);
 }

 /**
  * On the first focus only, scrolls the page to its top; a layout without that scroll view makes
  * the cast or call fail, and the exception is printed instead.
  */
 @Override
 public void onWindowFocusChanged(boolean hasFocus) {
  super.onWindowFocusChanged(hasFocus);
  if (firstFocus) {
   try {
    ScrollView scroll = (ScrollView) findViewById(R.id.scrollView2);
    scroll.fullScroll(ScrollView.FOCUS_UP);
   } catch (Exception exception) {
    exception.printStackTrace();
   }
   firstFocus = false;
  }
 }


    TextView textView;

    /**
     * Marks one command row as delivered from a cloud reply: the first keyword found in the body
     * hides that row's Sent icon and shows its Deliv icon, then the messages node is overwritten
     * with "noop". Any failure, including an absent view or a null cloud reference, is printed and
     * ignored.
     */
    public void updateStatusFromText(String body) {
        try
        {
            // Order matters because later keywords are substrings of earlier ones: "Received:
            // $*Sendpreview*on" matches Sendpreview before the plain Send test is reached, and
            // "Video*" needs its star so that "Videoflash*auto" is not taken as a resolution
            // reply.
            if (body.contains("Mode*photo")) {
                ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Mode*video")) {
                ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Camera*stop")) {
                ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Picture")) {
                ((ImageView) findViewById(R.id.PictureSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.PictureDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Delay")) {
                ((ImageView) findViewById(R.id.DelaySent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.DelayDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Photoflash")) {
                ((ImageView) findViewById(R.id.PhotoflashSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.PhotoflashDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Sendpreview")) {
                ((ImageView) findViewById(R.id.SendpreviewSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SendpreviewDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Sendpicture")) {
                ((ImageView) findViewById(R.id.SendpictureSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SendpictureDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Video*")) {
                ((ImageView) findViewById(R.id.VideoSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.VideoDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Videoflash") ) {
                ((ImageView) findViewById(R.id.VideoflashSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.VideoflashDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Record")) {
                ((ImageView) findViewById(R.id.RecordSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.RecordDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Length")) {
                ((ImageView) findViewById(R.id.LengthSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.LengthDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Send")) {
                ((ImageView) findViewById(R.id.SendSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SendDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Motion")) {
                ((ImageView) findViewById(R.id.MotionSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.MotionDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("External")) {
                ((ImageView) findViewById(R.id.SensorSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SensorDeliv)).setVisibility(View.VISIBLE);
            } else if(body.contains("Sound")) {
                ((ImageView) findViewById(R.id.AlertsoundSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.AlertsoundDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Interval")) {
                ((ImageView) findViewById(R.id.IntervalSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.IntervalDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Lapse")) {
                ((ImageView) findViewById(R.id.LapseSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.LapseDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Smsphone")) {
                ((ImageView) findViewById(R.id.SmsphoneSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.SmsphoneDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Mmsphone")) {
                ((ImageView) findViewById(R.id.MmsphoneSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.MmsphoneDeliv)).setVisibility(View.VISIBLE);
            }else if (body.contains("Email")) {
                ((ImageView) findViewById(R.id.EmailSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.EmailDeliv)).setVisibility(View.VISIBLE);
            }else  if (body.contains("Remotecloud*")) {
                ((ImageView) findViewById(R.id.CloudSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.CloudDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Ctrlphone")) {
                ((ImageView) findViewById(R.id.CtrlphoneSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.CtrlphoneDeliv)).setVisibility(View.VISIBLE);
            }  else if (body.contains("ConfSms") ) {
                ((ImageView) findViewById(R.id.ConfSmsSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.ConfSmsDeliv)).setVisibility(View.VISIBLE);
            } else if (body.contains("Radio") ) {
                ((ImageView) findViewById(R.id.RadioSent)).setVisibility(View.INVISIBLE);
                ((ImageView) findViewById(R.id.RadioDeliv)).setVisibility(View.VISIBLE);
            }

            // Runs after any match and also when no keyword matched.
            FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue("noop");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the phone's SMS store for messages to or from the camera number and, for each command
     * head, finds the first message whose body contains it and shows that row's Deliv icon when
     * the status is "0", otherwise its Sent icon. Without READ_SMS it does nothing; if the query
     * or a view lookup throws, it opens PermissionDialog and finishes the activity.
     */
    public void scanSmsStatus(String[] statusChecks) {
        // && binds tighter than ||, so this reads as "before M and the compat check passes, or
        // from M on and the platform check passes".
        boolean readSmsPermited = Build.VERSION.SDK_INT < Build.VERSION_CODES.M &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED;
        if (readSmsPermited) {
            try {
                Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"),
                        new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phoneNumber}, null);
                if (cursor.moveToFirst()) {
                    for (String checkFor : statusChecks) {
                        // Each head searches from the first row again, so heads are matched
                        // independently of one another.
                        cursor.moveToFirst();
                        while (true) {
                            if (cursor.getString(cursor.getColumnIndex("body")) != null)
                                if (cursor.getString(cursor.getColumnIndex("body")).contains(checkFor)) {
                                    // Heads whose row has another name are renamed to that row's
                                    // view-id stem: a body containing "External" lights SensorSent
                                    // or SensorDeliv.
                                    if (checkFor.equals("External"))
                                        checkFor = "Sensor";
                                    else if (checkFor.equals("Sound"))
                                        checkFor = "Alertsound";
                                    else if (checkFor.equals("Mode*photo"))
                                        checkFor = "ModePhoto";
                                    else if (checkFor.equals("Mode*video"))
                                        checkFor = "ModeVideo";
                                    else if (checkFor.equals("Camera"))
                                        checkFor = "ModeStop";
                                    else if (checkFor.equals("Remotecloud"))
                                        checkFor = "Cloud";

                                    if (cursor.getString(cursor.getColumnIndex("status")).equals("0"))    // status 0: delivered
                                        ((ImageView) findViewById(getResources().getIdentifier(checkFor + "Deliv", "id", getPackageName()))).setVisibility(View.VISIBLE);
                                    else
                                        ((ImageView) findViewById(getResources().getIdentifier(checkFor + "Sent", "id", getPackageName()))).setVisibility(View.VISIBLE);

                                    // Only the first matching message decides the icon for a head.
                                    break;
                                }
                            if (!cursor.moveToNext())
                                break;
                        }
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
                startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("permission", "readsms"));
                finish();
            }
        }
    }

    /**
     * Creates the receiver that turns SMSsender's status broadcasts into icon changes and marks
     * connected. The "param" extra, capitalised and renamed to a view-id stem, selects the row
     * whose PB, Sent and Deliv views change.
     */
    public void registerSmsReceiver() {
        // Handling the sms sent status report
        localReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // Capitalises the parameter name: "photores" becomes "Photores", which the
                    // switch turns into "Picture"; names without a case, such as "delay", stay as
                    // "Delay". A broadcast without "param" throws here and the catch drops it.
                    String smsButton=intent.getStringExtra("param").substring(0, 1).toUpperCase()+intent.getStringExtra("param").substring(1);
                    if (smsButton != null) {
                        switch (smsButton) {
                            case "Modephoto":
                                smsButton = "ModePhoto";
                                break;
                            case "Modevideo":
                                smsButton = "ModeVideo";
                                break;
                            case "Modestop":
                                smsButton = "ModeStop";
                                break;
                            case "Photores":
                                smsButton = "Picture";
                                break;
                            case "Videomode":
                                smsButton = "Record";
                                break;
                            case "Videolength":
                                smsButton = "Length";
                                break;
                            case "Videores":
                                smsButton = "Video";
                                break;
                            case "Sendvideomode":
                                smsButton = "Send";
                                break;
                            case "Remotesms":
                                smsButton = "Ctrlphone";
                                break;
                            case "Sendsms":
                                smsButton = "Smsphone";
                                break;
                            case "Sendmms":
                                smsButton = "Mmsphone";
                                break;
                            case "Sendemail":
                                smsButton = "Email";
                                break;
                            case "Confsms":
                                smsButton = "ConfSms";
                                break;
                            case "Hiddenflash":
                                smsButton = "HiddenFlash";
                                break;
                            case "External":
                                smsButton = "Sensor";
                                break;
                            case "Remotecloud":
                                smsButton = "Cloud";
                                break;
                        }

                        // sms_sent replaces the progress bar with the Sent icon, sms_delivered
                        // replaces Sent with Deliv, and sms_notsent only hides the progress bar so
                        // neither icon shows.
                        switch (intent.getAction()) {
                            case "sms_sent":
                                ((ProgressBar) findViewById(context.getResources().getIdentifier(smsButton + "PB", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                                ((ImageView) findViewById(context.getResources().getIdentifier(smsButton + "Sent", "id", context.getPackageName()))).setVisibility(View.VISIBLE);
                                break;
                            case "sms_delivered":
                                ((ImageView) findViewById(context.getResources().getIdentifier(smsButton + "Sent", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                                ((ImageView) findViewById(context.getResources().getIdentifier(smsButton + "Deliv", "id", context.getPackageName()))).setVisibility(View.VISIBLE);
                                break;
                            case "sms_notsent":
                                ((ProgressBar) findViewById(context.getResources().getIdentifier(smsButton + "PB", "id", context.getPackageName()))).setVisibility(View.INVISIBLE);
                                break;
                        }
                    }
                } catch (Exception e) {
                }
            }
        };

        // Register the receiver
        IntentFilter intentFilter = new IntentFilter("sms_sent");
        intentFilter.addAction("sms_notsent");
        intentFilter.addAction("sms_delivered");
        // Local broadcasts stay inside this app, and the receiver stays registered until
        // onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(localReceiver, intentFilter);
        connected=true;
    }


   /*
        Activity that provides the user the possibility of remotely controlling the devices
   */

    Dialog dialog;
    /**
     * Text of the command being sent, shared by every dialog; each send handler sets it just
     * before passing it to SMSsender or the cloud.
     */
    String command;

    /**
     * Confirms a photo, video or stop mode change for the pressed button and then sends it. The
     * SMS path clears all six mode icons and starts the chosen row's progress bar; the cloud path
     * shows the chosen row's Sent icon and stores mode in the row only after the write succeeds.
     */
    public void setMode(View view) {

        // Listen Mode Click, show popup in according to the message that have to be send

        AlertDialog.Builder alert_builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog);

        // The AlertDialog closes itself on any button, so Cancel needs no code.
        alert_builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        switch (view.getId()) {

            case R.id.button_photo:
                mode = "photo";
                // Photo and video switch modes with "Mode*", while stop uses the "Camera*" head,
                // which is why the scans map "Camera" to the ModeStop row.
                command = "$*Mode*photo";
                alert_builder.setMessage(R.string.modephoto);
                break;

            case R.id.button_video:
                mode = "video";
                command = "$*Mode*video";
                alert_builder.setMessage(R.string.modevideo);
                break;

            case R.id.button_stop:
                mode = "stop";
                command = "$*Camera*stop";
                alert_builder.setMessage(R.string.modestop);
                break;
        }

        if (!cloudMode) {
            alert_builder.setPositiveButton(R.string.sendsms, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (mode) {

                        case "photo":
                            ((ProgressBar)findViewById(R.id.ModePhotoPB)).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                            break;
                        case "video":
                            ((ProgressBar)findViewById(R.id.ModeVideoPB)).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                            break;
                        case "stop":
                            ((ProgressBar)findViewById(R.id.ModeStopPB)).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                            ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                            break;
                    }

                    // The receiver is registered before the send so the first sent broadcast
                    // cannot be missed.
                    if (!connected) {
                        registerSmsReceiver();
                    }

                    // The parameter becomes "modephoto", "modevideo" or "modestop"; the receiver
                    // capitalises it and maps it to the ModePhoto, ModeVideo or ModeStop row.
                    sendSmsCommand(phoneNumber, command,"mode"+mode, mode);
                }
            });
        } else {
            alert_builder.setPositiveButton(R.string.btncloud, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cloud path: the command replaces the value of the messages node of this
                    // user, and the callback runs once the database accepts or rejects the write.
                    FirebaseHelper.messagesRef
                            .child(deviceKey)
                            .child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null) {
                                        switch (mode) {

                                            case "photo":
                                                ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.VISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                                                break;
                                            case "video":
                                                ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.VISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                                                break;
                                            case "stop":
                                                ((ImageView) findViewById(R.id.ModeStopSent)).setVisibility(View.VISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoSent)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModePhotoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeVideoDeliv)).setVisibility(View.INVISIBLE);
                                                ((ImageView) findViewById(R.id.ModeStopDeliv)).setVisibility(View.INVISIBLE);
                                                break;
                                        }
                                        // The row is changed only after a successful cloud write;
                                        // on the SMS path the parameter and value go to SMSsender
                                        // instead.
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String whereClause = "pphone=?";
                                        String[] whereArgs = new String[]{phoneNumber};

                                        ContentValues values = new ContentValues();
                                        values.put("mode", mode);
                                        db.update("phototrap", values, whereClause, whereArgs);
                                        db.close();
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this,
                                                getString(R.string.commandnotsent),
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });
                }
            });
        }
        alert_builder.show();
    }

    /**
     * Opens a new on/off dialog for the external sensor each time; the first radio means on and
     * the second off, and sending updates the label at once and then either sends an SMS or writes
     * to the cloud, storing the sensor column only after a successful cloud write.
     */
    public void setExt(View view) {

        // Listen Sensor Click, show popup in according to the command that the user intend send

        sensorDialog = new Dialog(PhotoTrapRemoteControl.this, R.style.DialogWithTitle);
        sensorDialog.setContentView(R.layout.setpir);
        // dialogLayoutParams is shared by both dialogs and must exist before this runs. copyFrom overwrites it
        // from this window each time, so values left by the other dialog do not carry over.
        dialogLayoutParams.copyFrom(sensorDialog.getWindow().getAttributes());
        dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        sensorDialog.getWindow().setAttributes(dialogLayoutParams);
        sensorDialog.setTitle(R.string.sensor);

        Button sendButton = (Button) sensorDialog.findViewById(R.id.btnSendMode);
        Button cancelButton = (Button) sensorDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) {
            sendButton.setText(R.string.btncloud);
        } else {
            sendButton.setText(R.string.sendsms);
        }

        final RadioGroup group = (RadioGroup) sensorDialog.findViewById(R.id.radiogroup);

        // One radio is always preset from the stored value, so the checked index read on send is 0
        // or 1.
        if (externalSensor.equals("on")) {
            RadioButton radiou = (RadioButton) sensorDialog.findViewById(R.id.radioPIRon);
            radiou.setChecked(true);
        } else {
            RadioButton radiou = (RadioButton) sensorDialog.findViewById(R.id.radioPIRoff);
            radiou.setChecked(true);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton checkedRadioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                int mod = group.indexOfChild(checkedRadioButton);

                switch (mod) {

                    case 0:
                        externalSensor = "on";
                        command = "$*External*on";
                        // The label changes before the send result is known.
                        sensorText.setText(getString(R.string.on));
                        break;
                    case 1:
                        externalSensor = "off";
                        command = "$*External*off";
                        sensorText.setText(getString(R.string.off));
                        break;
                }
                if (!cloudMode) {

                    ((ImageView) findViewById(R.id.SensorSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.SensorDeliv)).setVisibility(View.INVISIBLE);

                    if (!connected) {
                        registerSmsReceiver();
                    }

                    ((ProgressBar)findViewById(R.id.SensorPB)).setVisibility(View.VISIBLE);

                    // Parameter "sensor" capitalises to the Sensor row used by the receiver.
                    sendSmsCommand(phoneNumber, command,"sensor", externalSensor);
                } else {

                    FirebaseHelper.messagesRef
                            .child(deviceKey)
                            .child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null) {

                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String whereClause = "pphone=?";
                                        String[] whereArgs = new String[]{phoneNumber};

                                        ContentValues values = new ContentValues();
                                        values.put("sensor", externalSensor);
                                        db.update("phototrap", values, whereClause, whereArgs);
                                        db.close();

                                        // The activity may show another layout when the callback
                                        // returns, in which case the lookups fail and the catch
                                        // skips the icon update.
                                        try{
                                        ((ImageView) findViewById(R.id.SensorSent)).setVisibility(View.VISIBLE);
                                        ((ImageView) findViewById(R.id.SensorDeliv)).setVisibility(View.INVISIBLE);
                                        ((ProgressBar)findViewById(R.id.SensorPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception e) {
                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this,
                                                getString(R.string.commandnotsent),
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });

                }
                // The dialog closes right away, without waiting for the cloud callback.
                sensorDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sensorDialog.dismiss();
            }
        });

        sensorDialog.show();
    }

    /**
     * Same on/off dialog as setExt, but for the alarm sound: sends "$*Sound*on" or "$*Sound*off"
     * and stores the alertsound column.
     */
    public void setAlarmSound(View view) {

        // Listen Alarm Sound Click, show popup in according to the status of Alarm Sound

        alarmSoundDialog = new Dialog(PhotoTrapRemoteControl.this, R.style.DialogWithTitle);
        alarmSoundDialog.setContentView(R.layout.setpir);
        dialogLayoutParams.copyFrom(alarmSoundDialog.getWindow().getAttributes());
        dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        alarmSoundDialog.getWindow().setAttributes(dialogLayoutParams);
        alarmSoundDialog.setTitle(R.string.androidalarmsound);

        Button sendButton = (Button) alarmSoundDialog.findViewById(R.id.btnSendMode);
        Button cancelButton = (Button) alarmSoundDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) {
            sendButton.setText(R.string.btncloud);
        } else {
            sendButton.setText(R.string.sendsms);
        }

        final RadioGroup group = (RadioGroup) alarmSoundDialog.findViewById(R.id.radiogroup);

        if (alarmSoundState.equals("on")) {
            RadioButton radiou = (RadioButton) alarmSoundDialog.findViewById(R.id.radioPIRon);
            radiou.setChecked(true);
        } else {
            RadioButton radiou = (RadioButton) alarmSoundDialog.findViewById(R.id.radioPIRoff);
            radiou.setChecked(true);
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RadioButton checkedRadioButton = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                int mod = group.indexOfChild(checkedRadioButton);

                switch (mod) {

                    case 0:
                        alarmSoundState = "on";
                        command = "$*Sound*on";
                        alarmSoundText.setText(getString(R.string.on));
                        break;
                    case 1:
                        alarmSoundState = "off";
                        command = "$*Sound*off";
                        alarmSoundText.setText(getString(R.string.off));
                        break;
                }
                if (!cloudMode) {

                    ((ImageView) findViewById(R.id.AlertsoundSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.AlertsoundDeliv)).setVisibility(View.INVISIBLE);

                    if (!connected) {
                        registerSmsReceiver();
                    }

                    ((ProgressBar)findViewById(R.id.AlertsoundPB)).setVisibility(View.VISIBLE);

                    // Parameter "alertsound" capitalises to the Alertsound row, matching the view
                    // ids.
                    sendSmsCommand(phoneNumber, command,"alertsound",alarmSoundState);
                } else {

                    FirebaseHelper.messagesRef
                            .child(deviceKey)
                            .child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if (databaseError == null) {

                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String whereClause = "pphone=?";
                                        String[] whereArgs = new String[]{phoneNumber};

                                        ContentValues values = new ContentValues();
                                        values.put("alertsound", alarmSoundState);
                                        db.update("phototrap", values, whereClause, whereArgs);
                                        db.close();

                                        try{
                                        ((ImageView) findViewById(R.id.AlertsoundSent)).setVisibility(View.VISIBLE);
                                        ((ImageView) findViewById(R.id.AlertsoundDeliv)).setVisibility(View.INVISIBLE);
                                        ((ProgressBar)findViewById(R.id.AlertsoundPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception e) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this,
                                                getString(R.string.commandnotsent),
                                                Toast.LENGTH_LONG)
                                                .show();
                                    }
                                }
                            });

                }
                alarmSoundDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alarmSoundDialog.dismiss();
            }
        });

        alarmSoundDialog.show();
    }


//> ЧАСТЬ 1> НАСТРОЙКИ ФОТОЛОВУШКИ
    /**
     * [Настройки фотоловушки] Кнопка Настройки фотосъемки...
     */
    TextView statusView;
    Dialog sendPictureDialog;
    Dialog ctrlSmsDialog,dialogAc,confSmsDialog;
    /**
     * Switches to the photo settings page, scans SMS status for its commands, and builds its five
     * dialogs with their current labels. setphotores, setdelay, setphotoflash, setSendpreview and
     * setSendpicture reuse these dialogs, so this page must have been opened before them.
     */
    public void setphotopar(View view) {
        setContentView(R.layout.phototrap_setphotopar);
        // Без облачной авторизации параметры запрашиваются у фотоловушки через SMS
        if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length()>=4
                && (Build.VERSION.SDK_INT<23 || checkSelfPermission(Manifest.permission.READ_SMS)== PackageManager.PERMISSION_GRANTED))
            scanSmsStatus(firstCommands);
        // Tells onBackPressed to return to the main layout instead of finishing.
        pageOneOpen = true;

        // One parameter object serves all five dialogs; copyFrom refills it from each window
        // before width and height are set.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        photoResDialog = new Dialog(this,R.style.DialogWithTitle);
        photoResDialog.setContentView(R.layout.setandfotores);
        lp.copyFrom(photoResDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;photoResDialog.getWindow().setAttributes(lp);
        photoResDialog.setTitle(R.string.photoquality);
        statusView = (TextView) findViewById(R.id.andphotores);
        // A stored value other than the three known ones leaves the label as the layout has it.
        switch (photoResSetting) {
            case "maximum":  statusView.setText(R.string.photoresmax); break;
            case "middle":   statusView.setText(R.string.photoresmiddle); break;
            case "low":      statusView.setText(R.string.photoreslow); break;    }

        delayDialog = new Dialog(this,R.style.DialogWithTitle);
        delayDialog.setContentView(R.layout.setanddelay);
        lp.copyFrom(delayDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;delayDialog.getWindow().setAttributes(lp);
        delayDialog.setTitle(R.string.framedelay);
        delayPicker = (NumberPicker) delayDialog.findViewById(R.id.numberPicker1);
        delayPicker.setMaxValue(20);delayPicker.setMinValue(0);delayPicker.setWrapSelectorWheel(false);
        // NumberPicker clamps values outside its range when wrapping is off, so an interval above
        // 20 shows as 20; setdelay sets the picker from delaySetting before showing it.
        delayPicker.setValue(Integer.valueOf(frameDelayValue));
        delayLabel = (TextView) findViewById(R.id.andtvdelay);
        // A stored delay of "0" is shown as off.
        if (delaySetting.equals("0")) delayLabel.setText(R.string.off); else delayLabel.setText(delaySetting);

        flashDialog = new Dialog(this,R.style.DialogWithTitle);
        flashDialog.setContentView(R.layout.setflash);
        lp.copyFrom(flashDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;flashDialog.getWindow().setAttributes(lp);
        flashDialog.setTitle(R.string.photoflash);
        flashLabel = (TextView) findViewById(R.id.andtvphflash);
        // "auto" and "on" both show the automatic-flash text; any other value shows off.
        if (photoFlash.equals("forced")) flashLabel.setText(R.string.flashforced);
        else if (photoFlash.equals("auto")||photoFlash.equals("on")) flashLabel.setText(R.string.flashauto); else flashLabel.setText(R.string.off);

        sendPreviewDialog = new Dialog(this,R.style.DialogWithTitle);
        sendPreviewDialog.setContentView(R.layout.setpir);
        lp.copyFrom(sendPreviewDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;sendPreviewDialog.getWindow().setAttributes(lp);
        sendPreviewDialog.setTitle(R.string.androidsendpreview);
        sendPreviewText = (TextView) findViewById(R.id.andtvsendpreview);
        if(sendPreview.equals("on")) sendPreviewText.setText(R.string.on); else sendPreviewText.setText(R.string.off);

        sendPictureDialog = new Dialog(this,R.style.DialogWithTitle);
        sendPictureDialog.setContentView(R.layout.setpir);
        lp.copyFrom(sendPreviewDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;sendPictureDialog.getWindow().setAttributes(lp);
        sendPictureDialog.setTitle(R.string.androidsendpicture);
        sendPictureText = (TextView) findViewById(R.id.andtvsendpicture);
        if(sendPicture.equals("on")) sendPictureText.setText(R.string.on); else sendPictureText.setText(R.string.off);
    }

    /**
     * [Настройки фотоловушки] Кнопка Настройки видеосъемки...
     */
    TextView flashText,externalText,infoText;
    /**
     * Switches to the video settings page, scans SMS status for its commands, and builds the
     * resolution, flash, recording-mode, length and send-mode dialogs with their labels; the
     * matching setters only reuse these dialogs.
     */
    public void setvideopar(View view) {
        setContentView(R.layout.phototrap_setvideopar);
        if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length()>=4
                && (Build.VERSION.SDK_INT<23 || checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED))
            scanSmsStatus(secondCommands);
        pageTwoOpen = true;

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        videoResDialog = new Dialog(this,R.style.DialogWithTitle);
        videoResDialog.setContentView(R.layout.setandvideores);
        lp.copyFrom(videoResDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;videoResDialog.getWindow().setAttributes(lp);
        videoResDialog.setTitle(R.string.videores);
        videoResText = (TextView) findViewById(R.id.andtvvideores);
        switch (videoRes) {
            case "maximum":  videoResText.setText(R.string.photoresmax); break;
            case "middle":   videoResText.setText(R.string.photoresmiddle); break;
            case "low":      videoResText.setText(R.string.photoreslow); break;    }

        videoFlashDialog = new Dialog(this,R.style.DialogWithTitle);
        videoFlashDialog.setContentView(R.layout.setflash);
        lp.copyFrom(videoFlashDialog.getWindow().getAttributes());lp.width = WindowManager.LayoutParams.WRAP_CONTENT;lp.height = WindowManager.LayoutParams.WRAP_CONTENT;videoFlashDialog.getWindow().setAttributes(lp);
        videoFlashDialog.setTitle(R.string.videoflash);
        flashText = (TextView) findViewById(R.id.andtvvideoflash);
        if (videoFlash.equals("forced")) flashText.setText(R.string.flashforced);
        else if (videoFlash.equals("auto")||videoFlash.equals("on")) flashText.setText(R.string.flashauto); else flashText.setText(R.string.off);

        videoModeDialog = new Dialog(this,R.style.DialogWithTitle);
        videoModeDialog.setContentView(R.layout.setandvideomode);
        lp.copyFrom(videoModeDialog.getWindow().getAttributes()); lp.width = WindowManager.LayoutParams.WRAP_CONTENT; lp.height = WindowManager.LayoutParams.WRAP_CONTENT; videoModeDialog.getWindow().setAttributes(lp);
        videoModeDialog.setTitle(R.string.recordvideo);
        modeText = (TextView) findViewById(R.id.andvideomode);
        // Any value other than "definedlength" is labelled as recording while motion lasts.
        if (videoMode.equals("definedlength")) modeText.setText(R.string.definedlength); else modeText.setText(R.string.whilemotion);

        externalText = (TextView) findViewById(R.id.andtvvideolength);
        // externalText is the video-length label here; setvideolength updates it through this
        // name.
        externalText.setText(videoLength);
        videoLengthDialog = new Dialog(this,R.style.DialogWithTitle);
        videoLengthDialog.setContentView(R.layout.setandvideolength);
        lp.copyFrom(videoLengthDialog.getWindow().getAttributes()); lp.width = WindowManager.LayoutParams.WRAP_CONTENT; lp.height = WindowManager.LayoutParams.WRAP_CONTENT; videoLengthDialog.getWindow().setAttributes(lp);
        videoLengthDialog.setTitle(R.string.videolength);
        lengthPicker = (NumberPicker) videoLengthDialog.findViewById(R.id.npSense);
        // Length runs from 1 to 60; the stored value is clamped into that range when set.
        lengthPicker.setMaxValue(60); lengthPicker.setMinValue(1); lengthPicker.setValue(Integer.valueOf(videoLength)); lengthPicker.setWrapSelectorWheel(false);

        dialogAc = new Dialog(this,R.style.DialogWithTitle);
        dialogAc.setContentView(R.layout.setandvideosend);
        lp.copyFrom(dialogAc.getWindow().getAttributes()); lp.width = WindowManager.LayoutParams.WRAP_CONTENT; lp.height = WindowManager.LayoutParams.WRAP_CONTENT; dialogAc.getWindow().setAttributes(lp);
        dialogAc.setTitle(R.string.sendvideomode);
        infoText = (TextView) findViewById(R.id.andtvsendvideo);
        // Any value other than "video" is labelled as sending a frame.
        if (captureMode.equals("video")) infoText.setText(R.string.wholevideo); else infoText.setText(R.string.frame);
    }

    /**
     * [Настройки фотоловушки] Кнопка Настройки способа трансляции фото/видео на телефон (смартфон)
     */
    public void setsendpar(View view) {
        setContentView(R.layout.phototrap_setsendingpar);
        pageThreeOpen = true;
        if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length()>=4
                && (Build.VERSION.SDK_INT<23 || checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED))
            scanSmsStatus(emailItems);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();

        smsDialog = new Dialog(this,R.style.DialogWithTitle);
        smsDialog.setContentView(R.layout.setandsms);
        layoutParams.copyFrom(smsDialog.getWindow().getAttributes()); layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; smsDialog.getWindow().setAttributes(layoutParams);
        smsDialog.setTitle(R.string.smsnumber);
        emailText = (TextView) findViewById(R.id.andtvsendsms);
        if (sendSms.equals("on")) emailText.setText(smsNumber); else emailText.setText(R.string.off);

        mmsDialog = new Dialog(this,R.style.DialogWithTitle);
        mmsDialog.setContentView(R.layout.setandsms);
        layoutParams.copyFrom(mmsDialog.getWindow().getAttributes()); layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; mmsDialog.getWindow().setAttributes(layoutParams);
        mmsDialog.setTitle(R.string.mmsnumber);
        cloudText = (TextView) findViewById(R.id.andtvsendmms);
        if (mmsEnabled.equals("on")) cloudText.setText(mmsNumber); else cloudText.setText(R.string.off);

        emailDialog = new Dialog(this,R.style.DialogWithTitle);
        emailDialog.setContentView(R.layout.setandmail);
        layoutParams.copyFrom(emailDialog.getWindow().getAttributes()); layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT; layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT; emailDialog.getWindow().setAttributes(layoutParams);
        emailDialog.setTitle(R.string.setemailand);
        controlText = (TextView) findViewById(R.id.andtvsendemail);
        if (emailEnabled.equals("on")) controlText.setText(emailTo); else controlText.setText(R.string.off);
    }


    /**
     * Which sub-page is showing; they are set by the page methods, read by onBackPressed and by
     * the menu's sign-out handler to pick what to rescan.
     */
    Boolean pageOneOpen, pageTwoOpen, pageThreeOpen, pageFourOpen;

    /**
     * [Настройки фотоловушки] Кнопка Настройки удаленного управления...
     */
    public void setremotepar(View view) {
        setContentView(R.layout.phototrap_setremotepar);
        if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length()>=4)
            scanSmsStatus(controlItems);
        pageFourOpen = true;
        WindowManager.LayoutParams layoutParamsBS = new WindowManager.LayoutParams();

        cloudDialog = new Dialog(this, R.style.DialogWithTitle); // [Настройка]> [Облако] Функция 1/3
        cloudDialog.setContentView(R.layout.setpir3);
        layoutParamsBS.copyFrom(cloudDialog.getWindow().getAttributes());layoutParamsBS.width = WindowManager.LayoutParams.WRAP_CONTENT;layoutParamsBS.height = WindowManager.LayoutParams.WRAP_CONTENT; cloudDialog.getWindow().setAttributes(layoutParamsBS);
        cloudDialog.setTitle(R.string.cloudremote);
        cloudText2 = (TextView) findViewById(R.id.andtvcloud);
        if (cloudEnabled.equals("on")) cloudText2.setText(R.string.on); else cloudText2.setText(R.string.off);

        ctrlSmsDialog = new Dialog(this,R.style.DialogWithTitle);   // [Настройка]> [#КОД] Функция 2/3
        ctrlSmsDialog.setContentView(R.layout.setandsms);
        layoutParamsBS.copyFrom(ctrlSmsDialog.getWindow().getAttributes());layoutParamsBS.width = WindowManager.LayoutParams.WRAP_CONTENT;layoutParamsBS.height = WindowManager.LayoutParams.WRAP_CONTENT;ctrlSmsDialog.getWindow().setAttributes(layoutParamsBS);
        ctrlSmsDialog.setTitle(R.string.ctrlnumber);
        ctrlPhoneLabel = (TextView) findViewById(R.id.andtvctrlsms);
        // With control by phone on, an empty number is shown as "any phone".
        if (ctrlPhoneMode.equals("on")) { if (controlNumber.equals("")) ctrlPhoneLabel.setText(getString(R.string.anyphone)); else ctrlPhoneLabel.setText(controlNumber); }
        else { ctrlPhoneLabel.setText(R.string.off); }

        confSmsDialog = new Dialog(this,R.style.DialogWithTitle);    // [Настройка]> [#КОД] Функция 3/3
        confSmsDialog.setContentView(R.layout.setpir);
        layoutParamsBS.copyFrom(confSmsDialog.getWindow().getAttributes()); layoutParamsBS.width = WindowManager.LayoutParams.WRAP_CONTENT; layoutParamsBS.height = WindowManager.LayoutParams.WRAP_CONTENT; confSmsDialog.getWindow().setAttributes(layoutParamsBS);
        confSmsDialog.setTitle(R.string.confsms);
        confSmsText = (TextView) findViewById(R.id.andtvconfirmsms);
        if (conf_sms_enabled.equals("on")) confSmsText.setText(R.string.on); else confSmsText.setText(R.string.off);
    }
    TextView cloudText2, confSmsText, ctrlPhoneLabel;

    /**
     * Reuses photoResDialog from setphotopar: presets the radio from the stored value and on send
     * maps index 0, 1 or 2 to maximum, middle or low. The command uses a shorter word than the
     * stored value, so choosing index 0 sends "$*Picture*max" while "maximum" is stored.
     */
    public void setphotores(View view) {

        // Buttons are fetched on every open; setOnClickListener replaces the previous handler, so
        // listeners do not pile up.
        Button btnOK = (Button) photoResDialog.findViewById(R.id.btnSendMode);
        Button btnCancel = (Button) photoResDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) btnOK.setText(R.string.btncloud); else btnOK.setText(R.string.sendsms);

        modeRadioGroup = (RadioGroup) photoResDialog.findViewById(R.id.radiogroup);
        switch (photoResSetting) {
            case "maximum": modeRadioGroup.check(R.id.radiomax); break;
            case "middle":  modeRadioGroup.check(R.id.radiomiddle); break;
            case "low":     modeRadioGroup.check(R.id.radiolow); break; }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radioButton = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                int index = modeRadioGroup.indexOfChild(radioButton);
                switch (index) {
                    case 0:  photoResSetting = "maximum"; command = "$*Picture*max"; statusView.setText(R.string.photoresmax); break;
                    case 1:  photoResSetting = "middle";  command = "$*Picture*middle";  statusView.setText(R.string.photoresmiddle); break;
                    case 2:  photoResSetting = "low";     command = "$*Picture*low";  statusView.setText(R.string.photoreslow); break;
                    default: break;
                }

                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.PictureSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.PictureDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.PicturePB)).setVisibility(View.VISIBLE);
                    if (!connected) registerSmsReceiver();
                    // Parameter "photores" is turned into the Picture row by the receiver's rename
                    // table.
                    sendSmsCommand(phoneNumber,command,"photores",photoResSetting); }
                else { FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                    @Override public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            String selection = "pphone=?";
                            String[] selectionArgs = new String[]{phoneNumber};
                            ContentValues cv = new ContentValues();
                            cv.put("photores", photoResSetting);
                            db.update("phototrap", cv, selection, selectionArgs);
                            db.close();
                            try { ((ImageView) findViewById(R.id.PictureSent)).setVisibility(View.VISIBLE);
                            ((ImageView) findViewById(R.id.PictureDeliv)).setVisibility(View.INVISIBLE);
                            ((ProgressBar) findViewById(R.id.PicturePB)).setVisibility(View.INVISIBLE); } catch (Exception e) {}
                        } else { Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show(); } }
                }); }
                photoResDialog.dismiss(); }

        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { photoResDialog.dismiss(); }
        });
        photoResDialog.show();
    }


    Dialog settingsDialog;

    /**
     * Reuses delayDialog from setphotopar: the picker starts at the stored delay, and send takes
     * its value, shows it and sends "$*Delay*" with it, so a picker at 5 sends "$*Delay*5".
     */
    public void setdelay(View view) {
        Button btnSendMode = (Button) delayDialog.findViewById(R.id.btnSendMode);
        Button btnModeCancel = (Button) delayDialog.findViewById(R.id.btnModeCancel);
        // delaySetting must be a number here, or Integer.valueOf throws.
        delayPicker.setValue(Integer.valueOf(delaySetting));

        if (cloudMode) {
            btnSendMode.setText(R.string.btncloud);
        } else {
            btnSendMode.setText(R.string.sendsms);
        }

        btnSendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delaySetting = String.valueOf(delayPicker.getValue());
                delayLabel.setText(delaySetting);
                command = "$*Delay*" + delaySetting;
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.DelaySent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.DelayDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.DelayPB)).setVisibility(View.VISIBLE);
                    if (!connected) {
                        registerSmsReceiver();
                    }
                    // The column name and value are handed on, so SMSsender updates the local
                    // table once the SMS is sent.
                    sendSmsCommand(phoneNumber, command, "delay", delaySetting); //call method to send SMS
                } else {
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("delay", delaySetting);
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                try {
                                    ((ImageView) findViewById(R.id.DelaySent)).setVisibility(View.VISIBLE);
                                    ((ImageView) findViewById(R.id.DelayDeliv)).setVisibility(View.INVISIBLE);
                                    ((ProgressBar) findViewById(R.id.DelayPB)).setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                delayDialog.dismiss();
            }
        });

        btnModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delayDialog.dismiss();
            }
        });

        delayDialog.show();
    }

    /**
     * Reuses flashDialog from setphotopar. The first radio means forced, the second automatic and
     * the third off; a stored "on" presets the automatic radio, so confirming it sends
     * "$*Photoflash*auto".
     */
    public void setphotoflash(View view) {
        Button btnSendMode = (Button) flashDialog.findViewById(R.id.btnSendMode);
        Button btnModeCancel = (Button) flashDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {
            btnSendMode.setText(R.string.btncloud);
        } else {
            btnSendMode.setText(R.string.sendsms);
        }

        modeRadioGroup = (RadioGroup) flashDialog.findViewById(R.id.radiogroup);

        switch (photoFlash) {
            case "forced":
                modeRadioGroup.check(R.id.radioFlashOn);
                break;
            // The "auto" case has no break and falls into "on", which checks the same radio.
            case "auto":
                modeRadioGroup.check(R.id.radioFlashAuto);
            case "on":
                modeRadioGroup.check(R.id.radioFlashAuto);
                break;
            case "off":
                modeRadioGroup.check(R.id.radioPIRoff);
                break;
            default:
                break;
        }

        btnSendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                switch (modeRadioGroup.indexOfChild(rb)) {
                    case 0:
                        photoFlash = "forced";
                        command = "$*Photoflash*forced";
                        flashLabel.setText(R.string.flashforced);
                        break;
                    case 1:
                        photoFlash = "auto";
                        command = "$*Photoflash*auto";
                        flashLabel.setText(R.string.flashauto);
                        break;
                    case 2:
                        photoFlash = "off";
                        command = "$*Photoflash*off";
                        flashLabel.setText(R.string.off);
                        break;
                    default:
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.PhotoflashSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.PhotoflashDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.PhotoflashPB)).setVisibility(View.VISIBLE);
                    if (!connected) {
                        registerSmsReceiver();
                    }
                    sendSmsCommand(phoneNumber, command, "photoflash", photoFlash); //call method to send SMS
                } else {
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("photoflash", photoFlash);
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                try {
                                    ((ImageView) findViewById(R.id.PhotoflashSent)).setVisibility(View.VISIBLE);
                                    ((ImageView) findViewById(R.id.PhotoflashDeliv)).setVisibility(View.INVISIBLE);
                                    ((ProgressBar) findViewById(R.id.PhotoflashPB)).setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                flashDialog.dismiss();
            }
        });

        btnModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashDialog.dismiss();
            }
        });

        flashDialog.show();
    }

    /**
     * Reuses sendPreviewDialog from setphotopar as an on/off choice and sends "$*Sendpreview*on"
     * or "...*off", storing sendpreview after a successful cloud write.
     */
    public void setSendpreview(View view) {
        Button btnSendMode = (Button) sendPreviewDialog.findViewById(R.id.btnSendMode);
        Button btnModeCancel = (Button) sendPreviewDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {
            btnSendMode.setText(R.string.btncloud);
        } else {
            btnSendMode.setText(R.string.sendsms);
        }

        modeRadioGroup = (RadioGroup) sendPreviewDialog.findViewById(R.id.radiogroup);

        switch (sendPreview) {
            case "on":
                modeRadioGroup.check(R.id.radioPIRon);
                break;
            case "off":
                modeRadioGroup.check(R.id.radioPIRoff);
                break;
            default:
                break;
        }


        btnSendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                switch (modeRadioGroup.indexOfChild(rb)) {
                    case 0:
                        sendPreview = "on";
                        command = "$*Sendpreview*on";
                        sendPreviewText.setText(R.string.on);
                        break;
                    case 1:
                        sendPreview = "off";
                        command = "$*Sendpreview*off";
                        sendPreviewText.setText(R.string.off);
                        break;
                    default:
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.SendpreviewSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.SendpreviewDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.SendpreviewPB)).setVisibility(View.VISIBLE);
                    if (!connected) {
                        registerSmsReceiver();
                    }
                    sendSmsCommand(phoneNumber, command, "sendpreview", sendPreview); //call method to send SMS
                } else {
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("sendpreview", sendPreview);
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                try {
                                    ((ImageView) findViewById(R.id.SendpreviewSent)).setVisibility(View.VISIBLE);
                                    ((ImageView) findViewById(R.id.SendpreviewDeliv)).setVisibility(View.INVISIBLE);
                                    ((ProgressBar) findViewById(R.id.SendpreviewPB)).setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                sendPreviewDialog.dismiss();
            }
        });

        btnModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPreviewDialog.dismiss();
            }
        });

        sendPreviewDialog.show();
    }

    /**
     * Reuses sendPictureDialog from setphotopar in the same on/off way as setSendpreview, with the
     * Sendpicture command and column.
     */
    public void setSendpicture(View view) {
        Button btnSendMode = (Button) sendPictureDialog.findViewById(R.id.btnSendMode);
        Button btnModeCancel = (Button) sendPictureDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {
            btnSendMode.setText(R.string.btncloud);
        } else {
            btnSendMode.setText(R.string.sendsms);
        }

        modeRadioGroup = (RadioGroup) sendPictureDialog.findViewById(R.id.radiogroup);

        switch (sendPicture) {
            case "on":
                modeRadioGroup.check(R.id.radioPIRon);
                break;
            case "off":
                modeRadioGroup.check(R.id.radioPIRoff);
                break;
            default:
                break;
        }

        btnSendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton rb = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                switch (modeRadioGroup.indexOfChild(rb)) {
                    case 0:
                        sendPicture = "on";
                        command = "$*Sendpicture*on";
                        sendPictureText.setText(R.string.on);
                        break;
                    case 1:
                        sendPicture = "off";
                        command = "$*Sendpicture*off";
                        sendPictureText.setText(R.string.off);
                        break;
                    default:
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.SendpictureSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.SendpictureDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.SendpicturePB)).setVisibility(View.VISIBLE);
                    if (!connected) {
                        registerSmsReceiver();
                    }
                    sendSmsCommand(phoneNumber, command, "sendpicture", sendPicture); //call method to send SMS
                } else {
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("sendpicture", sendPicture);
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                try {
                                    ((ImageView) findViewById(R.id.SendpictureSent)).setVisibility(View.VISIBLE);
                                    ((ImageView) findViewById(R.id.SendpictureDeliv)).setVisibility(View.INVISIBLE);
                                    ((ProgressBar) findViewById(R.id.SendpicturePB)).setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                sendPictureDialog.dismiss();
            }
        });

        btnModeCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendPictureDialog.dismiss();
            }
        });

        sendPictureDialog.show();
    }


    // =========================================================================
    // Video command dialogs
    // =========================================================================

    public void setvideores(View view) {
        // Reuses videoResDialog from setvideopar: index 0, 1 or 2 becomes maximum, middle or low,
        // and the command uses the short form, so index 0 sends "$*Video*max".
        final Button sendButton = (Button) videoResDialog.findViewById(R.id.btnSendMode);
        final Button cancelButton = (Button) videoResDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) sendButton.setText(R.string.btncloud);
        else sendButton.setText(R.string.sendsms);

        modeRadioGroup = (RadioGroup) videoResDialog.findViewById(R.id.radiogroup);
        switch (videoRes){
            case "maximum": modeRadioGroup.check(R.id.radiovideomax); break;
            case "middle": modeRadioGroup.check(R.id.radiovideomiddle); break;
            case "low": modeRadioGroup.check(R.id.radiovideolow); break;
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton1 = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                int index = modeRadioGroup.indexOfChild(radioButton1);
                switch (index) {
                    case 0:
                        videoRes = "maximum";
                        command = "$*Video*max";
                        videoResText.setText(R.string.photoresmax);
                        break;
                    case 1:
                        videoRes = "middle";
                        command = "$*Video*middle";
                        videoResText.setText(R.string.photoresmiddle);
                        break;
                    case 2:
                        videoRes = "low";
                        command = "$*Video*low";
                        videoResText.setText(R.string.photoreslow);
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.VideoSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.VideoDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.VideoPB)).setVisibility(View.VISIBLE);
                    if (!connected) registerSmsReceiver();
                    // Parameter "videores" is renamed to the Video row by the receiver.
                    sendSmsCommand(phoneNumber, command, "videores", videoRes);
                } else {
                    // Cloud mode: the command goes to the device's messages node; the setting is stored once written
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    if (firebaseError == null) {
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String selection = "pphone=?";
                                        String[] selectionArgs = {phoneNumber};
                                        ContentValues value = new ContentValues();
                                        value.put("videores", videoRes);
                                        db.update("phototrap", value, selection, selectionArgs);
                                        db.close();
                                        try {
                                            ((ImageView) findViewById(R.id.VideoSent)).setVisibility(View.VISIBLE);
                                            ((ImageView) findViewById(R.id.VideoDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) findViewById(R.id.VideoPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception ex) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
                videoResDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoResDialog.dismiss();
            }
        });
        videoResDialog.show();
    }

    /**
     * Reuses videoFlashDialog from setvideopar with the same three choices as the photo flash; a
     * stored "on" falls through to the automatic radio and is sent as "auto" on confirm.
     */
    public void setvideoflash(View view) {
        final Button sendButton = (Button) videoFlashDialog.findViewById(R.id.btnSendMode);
        final Button cancelButton = (Button) videoFlashDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) sendButton.setText(R.string.btncloud);
        else sendButton.setText(R.string.sendsms);

        modeRadioGroup = (RadioGroup) videoFlashDialog.findViewById(R.id.radiogroup);
        switch (videoFlash){
            case "forced": modeRadioGroup.check(R.id.radioFlashOn); break;
            case "on": modeRadioGroup.check(R.id.radioFlashAuto);
            case "auto": modeRadioGroup.check(R.id.radioFlashAuto); break;
            case "off": modeRadioGroup.check(R.id.radioPIRoff); break;
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton1 = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                int index = modeRadioGroup.indexOfChild(radioButton1);

                switch (index) {
                    case 0:
                        videoFlash = "forced";
                        command = "$*Videoflash*forced";
                        flashText.setText(R.string.flashforced);
                        break;
                    case 1:
                        videoFlash = "auto";
                        command = "$*Videoflash*auto";
                        flashText.setText(R.string.flashauto);
                        break;
                    case 2:
                        videoFlash = "off";
                        command = "$*Videoflash*off";
                        flashText.setText(R.string.off);
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.VideoflashSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.VideoflashDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.VideoflashPB)).setVisibility(View.VISIBLE);
                    if (!connected) registerSmsReceiver();
                    sendSmsCommand(phoneNumber, command, "videoflash", videoFlash);
                } else {
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    if (firebaseError == null) {
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String selection = "pphone=?";
                                        String[] selectionArgs = {phoneNumber};
                                        ContentValues value = new ContentValues();
                                        value.put("videoflash", videoFlash);
                                        db.update("phototrap", value, selection, selectionArgs);
                                        db.close();
                                        try {
                                            ((ImageView) findViewById(R.id.VideoflashSent)).setVisibility(View.VISIBLE);
                                            ((ImageView) findViewById(R.id.VideoflashDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) findViewById(R.id.VideoflashPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception ex) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();

                                    }
                                }
                            });
                }
                videoFlashDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoFlashDialog.dismiss();
            }
        });
        videoFlashDialog.show();
    }

    /**
     * Reuses videoModeDialog from setvideopar: the first radio records while motion lasts and the
     * second records a fixed length, sending "$*Record*whilemotion" or "$*Record*definedlength".
     */
    public void setvideomode(View view) {
        final Button sendButton = (Button) videoModeDialog.findViewById(R.id.btnSendMode);
        final Button cancelButton = (Button) videoModeDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) sendButton.setText(R.string.btncloud);
        else sendButton.setText(R.string.sendsms);

        modeRadioGroup = (RadioGroup) videoModeDialog.findViewById(R.id.radiogroup);
        switch (videoMode){
            case "whilemotion": modeRadioGroup.check(R.id.radio1); break;
            case "definedlength": modeRadioGroup.check(R.id.radio2); break;
        }

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton radioButton1 = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                int index = modeRadioGroup.indexOfChild(radioButton1);

                switch (index) {
                    case 0:
                        videoMode = "whilemotion";
                        command = "$*Record*whilemotion";
                        modeText.setText(R.string.whilemotion);
                        break;
                    case 1:
                        videoMode = "definedlength";
                        command = "$*Record*definedlength";
                        modeText.setText(R.string.definedlength);
                        break;
                }
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.RecordSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.RecordDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.RecordPB)).setVisibility(View.VISIBLE);
                    if (!connected) registerSmsReceiver();
                    // Parameter "videomode" is renamed to the Record row by the receiver.
                    sendSmsCommand(phoneNumber, command, "videomode", videoMode);
                } else {
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    if (firebaseError == null) {
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String selection = "pphone=?";
                                        String[] selectionArgs = {phoneNumber};
                                        ContentValues value = new ContentValues();
                                        value.put("videomode", videoMode);
                                        db.update("phototrap", value, selection, selectionArgs);
                                        db.close();
                                        try {
                                            ((ImageView) findViewById(R.id.RecordSent)).setVisibility(View.VISIBLE);
                                            ((ImageView) findViewById(R.id.RecordDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) findViewById(R.id.RecordPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception ex) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                }
                videoModeDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoModeDialog.dismiss();
            }
        });
        videoModeDialog.show();
    }

    /**
     * Reuses videoLengthDialog from setvideopar: the picker starts at the stored length and send
     * takes its value, so 30 sends "$*Length*30" and stores "30".
     */
    public void setvideolength(View view) {
        final Button sendButton = (Button) videoLengthDialog.findViewById(R.id.btnSendMode);
        final Button cancelButton = (Button) videoLengthDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode) sendButton.setText(R.string.btncloud);
        else sendButton.setText(R.string.sendsms);

        lengthPicker.setValue(Integer.valueOf(videoLength));
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLength = String.valueOf(lengthPicker.getValue());
                externalText.setText(videoLength);
                command = "$*Length*" + videoLength;
                if (!cloudMode) {
                    ((ImageView) findViewById(R.id.LengthSent)).setVisibility(View.INVISIBLE);
                    ((ImageView) findViewById(R.id.LengthDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar) findViewById(R.id.LengthPB)).setVisibility(View.VISIBLE);
                    if (!connected) registerSmsReceiver();
                    sendSmsCommand(phoneNumber,  command, "videolength", videoLength);
                } else {
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {
                                    if (firebaseError == null) {
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String selection = "pphone=?";
                                        String[] selectionArgs = {phoneNumber};
                                        ContentValues value = new ContentValues();
                                        value.put("videolength", videoLength);
                                        db.update("phototrap", value, selection, selectionArgs);
                                        db.close();
                                        try {
                                            ((ImageView) findViewById(R.id.LengthSent)).setVisibility(View.VISIBLE);
                                            ((ImageView) findViewById(R.id.LengthDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar) findViewById(R.id.LengthPB)).setVisibility(View.INVISIBLE);
                                        } catch (Exception ex) {

                                        }
                                    } else {
                                        Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();

                                    }
                                }
                            });
                }
                videoLengthDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoLengthDialog.dismiss();
            }
        });
        videoLengthDialog.show();
    }


        /**
         * Reuses dialogAc from setvideopar to choose between sending the whole video (first radio)
         * and a frame (second), sending "$*Send*video" or "$*Send*frame".
         */
        public void setsendvideomode (View view) {

            Button sendButton = (Button) dialogAc.findViewById(R.id.btnSendMode);
            Button cancelButton = (Button) dialogAc.findViewById(R.id.btnModeCancel);

            if(cloudMode) sendButton.setText(R.string.btncloud);
            else sendButton.setText(R.string.sendsms);

            modeRadioGroup = (RadioGroup) dialogAc.findViewById(R.id.radiogroup);

            switch (captureMode) {

                case "video":
                    modeRadioGroup.check(R.id.radio1);
                    break;

                case "frame":
                    modeRadioGroup.check(R.id.radio2);
                    break;
            }

            sendButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    RadioButton radioButton = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                    int index = modeRadioGroup.indexOfChild(radioButton);

                    switch (index) {
                        // Whole video
                        case 0:

                            captureMode = "video";
                            command = "$*Send*video";
                            infoText.setText(R.string.wholevideo);
                            break;

                        // Frame
                        case 1:

                            captureMode = "frame";
                            command = "$*Send*frame";
                            infoText.setText(R.string.frame);
                            break;

                        default:
                            break;
                    }

                    if (!cloudMode) {

                        ((ImageView) findViewById(R.id.SendSent)).setVisibility(View.INVISIBLE);
                        ((ImageView) findViewById(R.id.SendDeliv)).setVisibility(View.INVISIBLE);
                        ((ProgressBar) findViewById(R.id.SendPB)).setVisibility(View.VISIBLE);

                        if (!connected) registerSmsReceiver();

                        // Parameter "sendvideomode" is renamed to the Send row by the receiver.
                        sendSmsCommand(phoneNumber, command, "sendvideomode", captureMode);

                    } else {

                        FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {

                            @Override
                            public void onComplete(DatabaseError firebaseError, DatabaseReference firebase) {

                                if (firebaseError == null) {
                                    // Data has been saved
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();

                                    String[] whereArgs = new String[]{phoneNumber};

                                    ContentValues values = new ContentValues();
                                    values.put("sendvideomode", captureMode);

                                    db.update("phototrap", values, "pphone=?", whereArgs);

                                    db.close();

                                    try {
                                        ImageView sent = (ImageView) findViewById(R.id.SendSent);
                                        sent.setVisibility(View.VISIBLE);
                                        ImageView deliv = (ImageView) findViewById(R.id.SendDeliv);
                                        deliv.setVisibility(View.INVISIBLE);
                                        ProgressBar pb = (ProgressBar) findViewById(R.id.SendPB);
                                        pb.setVisibility(View.INVISIBLE);
                                    } catch (Exception ex) { }

                                } else {
                                    // Data has NOT been saved
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    dialogAc.dismiss();
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialogAc.dismiss();
                }
            });

            dialogAc.show();
        }


    /**
     * Read by the outdoor branches to decide whether the send button or the control layout shows;
     * the shown code resets it to false when the editor opens and when switches turn off.
     */
    Boolean booleanAp;
    Dialog dialogAd;

    /**
     * Opens the motion-detector editor. In landscape with outdoor mode stored, it replaces the
     * whole screen with the outdoor grid layout and shows no dialog; otherwise the dialog offers
     * detection on/off, coarse or fine scale, indoor or outdoor, a sensitivity bar and, outdoors,
     * a tappable grid over the newest photo. Send stores sense, place, scale and the active mask
     * at once, then sends the Motion command.
     */
    public void setSense (View view) {
        dialogAd = new Dialog(this, R.style.DialogWithTitle);
        dialogLayoutParams.copyFrom(dialogAd.getWindow().getAttributes());
        dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogAd.getWindow().setAttributes(dialogLayoutParams);
        // requestWindowFeature has to be called before setContentView, so the title is removed
        // before the layout is set.
        dialogAd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogAd.setContentView(R.layout.setmotion);
        outdoorSwitch = (android.widget.Switch) dialogAd.findViewById(R.id.switch5);

        motionImage = (ImageView) dialogAd.findViewById(R.id.imageView8);
        motionFrame = (FrameLayout) dialogAd.findViewById(R.id.FL);
        motionGrid = (GridView) dialogAd.findViewById(R.id.grid);
        booleanAp = false;
        motionEditing = true;

        // Landscape with outdoor mode stored: the grid is edited on a full-screen layout, so the
        // motion views are taken again from that layout.
        if (cameraType == 2 && motionMode.equals("outdoor")) {
            setContentView(R.layout.setmotionoutdoor);
            motionImage = (ImageView) findViewById(R.id.imageView8);
            motionFrame = (FrameLayout) findViewById(R.id.FL);
            motionGrid = (GridView) findViewById(R.id.grid);

            loadPhotoGrid();

            motionEditing = true;
        }
        else
        {
            Button sendButton = (Button) dialogAd.findViewById(R.id.btnSendMode);
            Button cancelButton = (Button) dialogAd.findViewById(R.id.btnModeCancel);
            // Refresh button: asks the camera for a new photo and only shows while motion is on in
            // outdoor mode.
            Button refreshButton = (Button) dialogAd.findViewById(R.id.setmailbutton3);
            if (cloudMode)
            {
                sendButton.setText(R.string.btncloud);
            }
            else
            {
                sendButton.setText(R.string.sendsms);
            }
            final LinearLayout motionControls = (LinearLayout) dialogAd.findViewById(R.id.LL1);
            Switch motionSwitch = (Switch) dialogAd.findViewById(R.id.switch6);

            if (motionEnabled.equals("on"))
            {
                motionSwitch.setChecked(true);
                motionControls.setVisibility(View.VISIBLE);
            }
            else
            {
                motionSwitch.setChecked(false);
                motionControls.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
            }

            motionSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        motionEnabled = "on";
                        motionControls.setVisibility(View.VISIBLE);
                        // Turning detection on in outdoor mode also shows the refresh button and
                        // reloads the photo grid.
                        if (motionMode.equals("outdoor")) {refreshButton.setVisibility(View.VISIBLE); loadPhotoGrid();}
                    }
                    else
                    {
                        motionEnabled = "off";
                        motionControls.setVisibility(View.GONE);
                        booleanAp = false;
                        refreshButton.setVisibility(View.GONE);
                        sendButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            Switch modeSwitch = (Switch)dialogAd.findViewById(R.id.switch8);
            controlLayout = (LinearLayout) dialogAd.findViewById(R.id.LL4);

            // Scale "8" is the coarse grid; any other value is treated as the fine one.
            if (deviceMode.equals("8")) {
                modeSwitch.setChecked(false);
                TextView scaleText = (TextView) dialogAd.findViewById(R.id.textView129);
                scaleText.setText(R.string.coarse);
            }
            else {
                modeSwitch.setChecked(true);
                TextView scaleText = (TextView) dialogAd.findViewById(R.id.textView129);
                scaleText.setText(R.string.fine);

            }

            modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if(isChecked)
                    {
                        deviceMode = "16";
                        TextView scaleText = (TextView) dialogAd.findViewById(R.id.textView129);
                        scaleText.setText(R.string.fine);
                    }
                    else
                    {
                        deviceMode = "8";
                        TextView scaleText = (TextView) dialogAd.findViewById(R.id.textView129);
                        scaleText.setText(R.string.coarse);
                    }
                    // The grid is rebuilt because the cell count and the mask in use both follow
                    // deviceMode.
                    loadPhotoGrid();
                }
            });

            if (motionMode.equals("outdoor")) {
                outdoorSwitch.setChecked(true);
                TextView placeText = (TextView) dialogAd.findViewById(R.id.textView127);
                placeText.setText(R.string.outdoor);
                // The outdoor grid is loaded as soon as the dialog opens with outdoor stored.
                loadPhotoGrid();
                motionFrame.setVisibility(View.VISIBLE);
                if(motionEnabled.equals("on")) refreshButton.setVisibility(View.VISIBLE);
                if (!booleanAp)
                {
                    controlLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    controlLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                outdoorSwitch.setChecked(false);
                TextView placeText = (TextView) dialogAd.findViewById(R.id.textView127);
                placeText.setText(R.string.indoor);
                motionFrame.setVisibility(View.GONE);
                refreshButton.setVisibility(View.GONE);
                sendButton.setVisibility(View.VISIBLE);
                controlLayout.setVisibility(View.GONE);
            }

            final TextView senseText = (TextView) dialogAd.findViewById(R.id.txtsense);
            // Sensitivity is 1-based while the bar is 0-based: a stored "5" puts the bar at 4, and
            // releasing the bar at 9 stores "10".
            senseText.setText(String.format(getResources().getString(R.string.sensitivity), senseSetting));
            SeekBar senseBar = (SeekBar) dialogAd.findViewById(R.id.seekBar);
            senseBar.setProgress(Integer.valueOf(senseSetting) - 1);

            //seekbar click
            senseBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                public void onStopTrackingTouch(SeekBar seekBar) {
                    senseSetting = String.valueOf(seekBar.getProgress() + 1);
                    senseText.setText(String.format(getResources().getString(R.string.sensitivity), senseSetting));
                }
            });
            //end seekbar

            outdoorSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Reads the switch rather than the argument; both hold the same state inside
                    // this listener.
                    if(outdoorSwitch.isChecked()) {
                        motionMode = "outdoor";
                        // In portrait the grid is shown inside the dialog; in any other
                        // orientation the full-screen outdoor layout replaces the content and the
                        // dialog closes.
                        if (cameraType == 1)
                        {
                            TextView placeText = (TextView) dialogAd.findViewById(R.id.textView127);
                            placeText.setText(R.string.outdoor);
                            loadPhotoGrid();
                            motionEditing = true;
                            motionFrame.setVisibility(View.VISIBLE);
                            refreshButton.setVisibility(View.VISIBLE);
                            if (!booleanAp) {
                                sendButton.setVisibility(View.VISIBLE);
                                controlLayout.setVisibility(View.VISIBLE);
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.clickgrid), Toast.LENGTH_LONG).show();
                            } else {
                                sendButton.setVisibility(View.GONE);
                            }
                        }
                        else
                        {
                            setContentView(R.layout.setmotionoutdoor);
                            motionImage = (ImageView) findViewById(R.id.imageView8);
                            motionFrame = (FrameLayout) findViewById(R.id.FL);
                            motionGrid = (GridView) findViewById(R.id.grid);

                            loadPhotoGrid();

                            motionEditing = true;
                            dialogAd.dismiss();
                        }
                    }
                    else
                    {
                        // Indoor mode hides the grid and ends mask editing, so onSaveInstanceState
                        // stops storing the mask.
                        motionMode = "indoor";
                        TextView placeText = (TextView) dialogAd.findViewById(R.id.textView127);
                        placeText.setText(R.string.indoor);
                        motionFrame.setVisibility(View.GONE);
                        refreshButton.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.GONE);
                        booleanAp = false;
                        sendButton.setVisibility(View.VISIBLE);
                        motionEditing = false;
                    }
                }
            });

            //sendmotion
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch state decides the place sent, whatever the listener last set.
                    if(outdoorSwitch.isChecked()) {motionMode = "outdoor";}
                    else {motionMode = "indoor";}
                    // Sense, place, scale and mask are stored here before any send, so they
                    // persist even if the SMS or cloud send fails; only the mask of the active
                    // scale is written.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    String selection = "pphone=?";
                    String[] selectionArgs = { phoneNumber };
                    ContentValues values = new ContentValues();
                    values.put("sense", senseSetting);
                    values.put("motionmode", motionMode);
                    values.put("scale", deviceMode);
                    if (deviceMode.equals("8")) {values.put("mask8", mask8);}
                    else {values.put("mask16", mask16);}

                    db.update(
                            "phototrap",
                            values,
                            selection,
                            selectionArgs);
                    db.close();

                    if (motionEnabled.equals("on"))
                    {
                        if (motionMode.equals("outdoor"))
                        {
                            motionStatusText.setText(getString(R.string.Outdoor) + " : " + senseSetting);
                        }
                        else
                        {
                            motionStatusText.setText(getString(R.string.Indoor) + " : " + senseSetting);
                        }

                        // outdoor commands carry the detection mask of the chosen scale
                        if (motionMode.equals("outdoor"))
                        {
                            // Example: portrait photo, scale "8", sense "5" and mask8 ";2,3" give
                            // "$*Motion*5;vc;2,3"; a wide photo would use "hc" instead.
                            if (gridEnabled)
                            {
                                if (deviceMode.equals("8")) {command = "$*Motion*" + senseSetting + ";vc" + mask8;} else {command = "$*Motion*" + senseSetting + ";vf" + mask16;}
                            }
                            else
                            {
                                if (deviceMode.equals("8")) {command = "$*Motion*" + senseSetting + ";hc" + mask8;} else {command = "$*Motion*" + senseSetting + ";hf" + mask16;}
                            }
                        }
                        else
                        {
                            // Indoor detection sends the sensitivity with the ";aoff" suffix and
                            // no mask.
                            command = "$*Motion*" + senseSetting + ";aoff";
                        }
                    }
                    else
                    {
                        command = "$*Motion*off";
                        motionStatusText.setText(getString(R.string.off));
                    }
                    if (!cloudMode) {
                        //send message//
                        ImageView img3 = (ImageView)findViewById(R.id.MotionSent);
                        img3.setVisibility(View.INVISIBLE);
                        ImageView img4 = (ImageView)findViewById(R.id.MotionDeliv);
                        img4.setVisibility(View.INVISIBLE);
                        ProgressBar pb = (ProgressBar) findViewById(R.id.MotionPB);
                        pb.setVisibility(View.VISIBLE);
                        if (!connected) {
                            registerSmsReceiver();
                        }
                        // The motion flag travels as the value; the receiver maps parameter
                        // "motion" to the Motion row.
                        sendSmsCommand(phoneNumber, command, "motion", motionEnabled);
                    }
                    else
                    {
                        FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                if (error == null) {
                                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                                    String selection = "pphone=?";
                                    String[] selectionArgs = { phoneNumber };
                                    ContentValues values = new ContentValues();
                                    // Only the on/off flag is stored after the cloud write; the
                                    // other motion columns were written above.
                                    values.put("motion", motionEnabled);

                                    db.update(
                                            "phototrap",
                                            values,
                                            selection,
                                            selectionArgs);
                                    db.close();
                                    try {
                                        ImageView img3 = (ImageView)findViewById(R.id.MotionSent);
                                        img3.setVisibility(View.VISIBLE);
                                        ImageView img4 = (ImageView)findViewById(R.id.MotionDeliv);
                                        img4.setVisibility(View.INVISIBLE);
                                        ProgressBar pb = (ProgressBar) findViewById(R.id.MotionPB);
                                        pb.setVisibility(View.INVISIBLE);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    dialogAd.dismiss();
                    // Editing ends here, so a later rotation does not reopen the editor.
                    motionEditing = false;
                }
            });
            //end sendmotion

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialogAd.dismiss();
                    motionEditing = false;
                }
            });

            // The dialog is shown before the refresh listener is set; the listener still applies
            // because it is set on the same button object.
            dialogAd.show();

            //refresh button
            refreshButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Requests a new photo; with null parameter and value the SMS path has no row
                    // to mark, so the motion label shows the request instead.
                    command = "$*Refresh*photo";
                    //send message//
                    if (!cloudMode) {
                        sendSmsCommand(phoneNumber, command, null, null);
                    } else {
                        FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError error, DatabaseReference ref) {
                                if (error == null) {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandsent), Toast.LENGTH_LONG).show();
                                } else {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                    motionStatusText.setText(getString(R.string.photorequested));
                    dialogAd.dismiss();
                    motionEditing = false;
                }
            });
            //end refresh button
        }
    }

    /**
     * Returns the path of the most recently modified file in the array by a linear scan; on equal
     * times the earlier index is kept. The array must not be empty, since the first element seeds
     * the search, so the caller checks the length first.
     */
    String getNewestFilePath(File[] files) {
        List<File> filesL = new ArrayList<File>(Arrays.asList(files));
        long date = filesL.get(0).lastModified();
        int ind = 0;
        for(int i = 0; i < files.length; i++){
            if(filesL.get(i).lastModified() > date){
                date = filesL.get(i).lastModified();
                ind = i;
            }
        }
        return filesL.get(ind).getAbsolutePath();
    }

    Boolean noPhoto;

   /**
    * Loads the newest photo, or the first frame of the newest video, from the camera's folder
    * under the consoleDir extra, scales it to 192 dp high and lays a columnCount by gridRows grid
    * over it, painting the cells listed in the active mask. Tapping a cell toggles it and adds or
    * removes its "x,y" entry in the mask.
    */
   private void loadPhotoGrid(){
        final String photoPath;

        photoPath = getIntent().getStringExtra("consoleDir");
        File outDir = new File(photoPath + "/", cameraName);
        // The folder is created when missing, so an empty folder, not a missing one, reaches the
        // length check.
        outDir.mkdir();
        File[] file = outDir.listFiles();
        // No files: a placeholder image and a hint are shown and no grid is built, but the tap
        // listener below is still attached.
        if(file.length==0) {

           motionImage.setImageResource(R.drawable.field);
            noPhoto=true;
            Toast.makeText(this,getString(R.string.firstget),Toast.LENGTH_LONG).show();

        }else{

            Bitmap newMap;
            try {
                Bitmap frame;
                String filePath = getNewestFilePath(file);
                // Files ending in mp4 or avi, in any letter case, are read as video; the single |
                // evaluates both tests.
                if(filePath.substring(filePath.lastIndexOf(".")+1).equalsIgnoreCase("mp4")|filePath.substring(filePath.lastIndexOf(".")+1).equalsIgnoreCase("avi")){
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(filePath);
                    // Takes the sync frame nearest the start of the video.
                    frame= retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                }else {
                    frame = BitmapFactory.decodeFile(filePath);

                }
                int npHeight= dpToPx(192);
                // Height is fixed and width keeps the aspect ratio: a 1920x1080 frame with 192 dp
                // equal to 384 px becomes 1920*384/1080 = 682 px wide after integer division.
                newMap= Bitmap.createScaledBitmap(frame, frame.getWidth() * npHeight / frame.getHeight(),npHeight, false);

                motionImage.setImageBitmap(newMap);

            }catch (Exception e){
                e.printStackTrace();


                motionImage.setImageResource(R.drawable.nofoto);
                noPhoto=true;
                Toast.makeText(this,getString(R.string.firstget),Toast.LENGTH_LONG).show();
                return;
            }

            double bitmapHeight= newMap.getHeight();
            double bitmapWidth= newMap.getWidth();

            // A taller-than-wide photo gets scale rows and rows/1.33 columns, a wide one the
            // reverse: scale "16" on a wide photo gives 16 columns and (int)(16/1.33) = 12 rows,
            // scale "8" gives 8 and 6.
            if(bitmapHeight>bitmapWidth){gridEnabled=true;
                gridRows=Integer.valueOf(deviceMode);
                columnCount = (int)(gridRows/1.33);
            }
            else{
                gridEnabled=false;
                columnCount =Integer.valueOf(deviceMode);
                gridRows =(int)(columnCount/1.33);
            }

            // Cell size in bitmap pixels: a 682x384 bitmap with 16 columns and 12 rows gives
            // 42x32.
            final int cellWidth = (int)(bitmapWidth/columnCount);
            final int cellHeight = (int)(bitmapHeight/gridRows);


            final Handler handler = new Handler();


            // Wait for the image view to be laid out before sizing the grid over it
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {

                    // Converts bitmap pixels into view pixels: a view 576 px high over a 384 px
                    // bitmap gives 1.5, so a 42 px cell becomes 63 px on screen.
                    double mdcoefficient = motionImage.getHeight()/bitmapHeight;

                    photoAdapter = new ImageAdapter(PhotoTrapRemoteControl.this, R.drawable.motionitem, columnCount*gridRows, (int) (mdcoefficient*cellWidth), (int) (mdcoefficient*cellHeight));
                    motionGrid.setAdapter(photoAdapter);

                    motionGrid.setNumColumns(columnCount);
                    ViewGroup.LayoutParams params =  motionGrid.getLayoutParams();
                    params.width=(int) (cellWidth*mdcoefficient*columnCount);
                    // Only a tall photo on a portrait screen stretches the grid to the image
                    // height; the single & evaluates both sides.
                    if(gridEnabled==true&cameraType==1) {
                        params.height = motionImage.getHeight();
                    }

                    motionGrid.setLayoutParams(params);


                    final Handler handler = new Handler();
                    int delay = 200;

                    // The second delay gives the grid time to create its cell views; painting
                    // before that finds no child and the lookup throws.
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {


                            String s[];
                            if(deviceMode.equals("8")) {  s= mask8.split(";");} else { s= mask16.split(";");}

                            // Starts at 1 because the part before the first ";" is not a cell
                            // entry.
                            for (int i = 1; i < s.length; i++) {


                                try {
                                    int rgx=Integer.valueOf(s[i].substring(0,s[i].indexOf(",")));
                                    int rgy=Integer.valueOf(s[i].substring(s[i].indexOf(",")+1));
                                    // An entry "3,2" with 16 columns names position 3 + 16*2 = 35;
                                    // a missing child or a malformed entry is printed and skipped.
                                    int pregridNum= rgx+(columnCount*rgy);
                                 motionGrid.getChildAt(pregridNum).setAlpha(1.0f);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }
                    }, delay);
                }
            }, 500);

        }
        motionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Full opacity marks a selected cell: tapping it dims it to 0.1 and removes its
                // entry, any other cell is brightened and appended.
                if(v.getAlpha()==1.0f){v.setAlpha(0.1f);
                       photoAdapter.notifyDataSetChanged();
                    int x_coor;
                    int y_coor;

                    // Position 35 with 16 columns gives x = 35 % 16 = 3 and y = 35 / 16 = 2, the
                    // entry "3,2".
                    x_coor=(position)%columnCount;

                    y_coor = (position)/columnCount;

                    String s[];
                    if(deviceMode.equals("8")) {  s= mask8.split(";");} else { s= mask16.split(";");}
                    ArrayList<String> arrlist=new ArrayList<String>();

                    // Every entry equal to the tapped cell is dropped; the others, including the
                    // leading part, are kept in order.
                    for(int i=0;i<s.length;i++){
                        if(!(s[i].equals(String.valueOf(x_coor)+","+String.valueOf(y_coor)))){
                            arrlist.add(s[i]);
                        }
                    }

                    if(deviceMode.equals("8")) {  mask8=  TextUtils.join(";",arrlist);
                    } else mask16= TextUtils.join(";",arrlist);

                }else{

                    v.setAlpha(1.0f);

                        photoAdapter.notifyDataSetChanged();
                    int x_coor;
                    int y_coor;
                    x_coor=(position)%columnCount;
                    y_coor = (position)/columnCount;

                        // Appends ";x,y", so the mask keeps its ";"-separated form.
                        if(deviceMode.equals("8")) {  mask8= mask8+";"+String.valueOf(x_coor)+","+String.valueOf(y_coor);
                        } else mask16= mask16+";"+String.valueOf(x_coor)+","+String.valueOf(y_coor);
                    }


            }


        });

    }

    /**
     * Converts density-independent pixels to device pixels and truncates: 192 dp at density 2.0
     * gives 384 px.
     */
    int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dp,displayMetrics);
        return px;
    }

    /**
     * Edits the interval between shots as minutes and seconds; it is stored and sent as total
     * seconds in frameDelayValue and the label shows the picker values.
     */
    public void setInterval(View view){

        intervalDialog = new Dialog(PhotoTrapRemoteControl.this, R.style.DialogWithTitle);
        intervalDialog.setContentView(R.layout.setandinterval);
        dialogLayoutParams.copyFrom(intervalDialog.getWindow().getAttributes());
        dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height= WindowManager.LayoutParams.WRAP_CONTENT;
        intervalDialog.getWindow().setAttributes(dialogLayoutParams);
        intervalDialog.setTitle(R.string.androidinterval);
        minutePicker = (NumberPicker) intervalDialog.findViewById(R.id.npM);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setWrapSelectorWheel(false);
        secondPicker= (NumberPicker) intervalDialog.findViewById(R.id.npS);
        secondPicker.setMaxValue(59);
        secondPicker.setMinValue(0);
        secondPicker.setWrapSelectorWheel(false);
        minutePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {
                // Minutes at 0 raise the seconds minimum to 5. These listeners react only to user
                // scrolls, not to the setValue calls below, so a stored value under the minimum is
                // still shown.
                if(newVal>0){secondPicker.setMinValue(0);}else{secondPicker.setMinValue(5);}
            }
        });
        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker spinner, int oldVal, int newVal) {

                // Seconds at 0 raise the minutes minimum to 1, so the interval cannot be set to
                // zero by scrolling.
                if(newVal>0){minutePicker.setMinValue(0);}else{minutePicker.setMinValue(1);}
            }
        });
        // A stored "125" sets the pickers to 2 minutes and 5 seconds.
        minutePicker.setValue(Integer.valueOf(frameDelayValue) / 60);
        secondPicker.setValue(Integer.valueOf(frameDelayValue) % 60);

        Button sendMode= (Button) intervalDialog.findViewById(R.id.btnSendMode);
        Button cancelMode= (Button) intervalDialog.findViewById(R.id.btnModeCancel);

        if(cloudMode==true){
            sendMode.setText(R.string.btncloud);
        }else{sendMode.setText(R.string.sendsms);}

        sendMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 2 minutes and 5 seconds give "125" and the command "$*Interval*125".
                frameDelayValue= String.valueOf(minutePicker.getValue() * 60 + secondPicker.getValue());
                command = "$*Interval*"+ frameDelayValue;
                if(cloudMode==true){

                    FirebaseHelper.messagesRef.child(deviceKey)
                            .child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                                @Override
                                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                    if(databaseError==null){
                                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                                        String where = "pphone=?";
                                        String[] whereArgs = new String[]{phoneNumber};
                                        String table = "phototrap";
                                        ContentValues cv = new ContentValues();
                                        cv.put("interval", frameDelayValue);
                                        db.update(table, cv, where, whereArgs);
                                        db.close();
                                        try{
                                            ((ImageView)findViewById(R.id.IntervalSent)).setVisibility(View.VISIBLE);
                                            ((ImageView)findViewById(R.id.IntervalDeliv)).setVisibility(View.INVISIBLE);
                                            ((ProgressBar)findViewById(R.id.IntervalPB)).setVisibility(View.INVISIBLE);
                                        }catch (Exception e){}

                                    }else{ Toast.makeText(PhotoTrapRemoteControl.this,getString(R.string.commandnotsent),Toast.LENGTH_LONG).show();}

                                }
                            });
                } else {
                    ((ImageView)findViewById(R.id.IntervalSent)).setVisibility(View.INVISIBLE);
                    ((ImageView)findViewById(R.id.IntervalDeliv)).setVisibility(View.INVISIBLE);
                    ((ProgressBar)findViewById(R.id.IntervalPB)).setVisibility(View.VISIBLE);
                    if(connected==false) {
                        registerSmsReceiver();
                    }
                    sendSmsCommand(phoneNumber,command,"interval",frameDelayValue);

                }
                intervalText.setText(String.valueOf(minutePicker.getValue())+"M:"+String.valueOf(secondPicker.getValue())+"S");
                intervalDialog.dismiss();
            }
        });
        cancelMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intervalDialog.dismiss();
            }
        });
        intervalDialog.show();

    }


	TextView settingText;
	NumberPicker lapseHoursPicker, lapseMinutesPicker, lapseSecondsPicker;
	Switch mmsSwitch;
	Dialog settingDialog;


	/**
	 * Edits the time-lapse period as hours, minutes and seconds behind an on/off switch; on sends
	 * the total in seconds, off sends "$*Lapse*off". The parts are written to the row on every
	 * send, and the lapse flag after a successful cloud write or by SMSsender.
	 */
	public void setLapse(View view) {
		//Set dialog TIME LAPSE
		lapseDialog = new Dialog(PhotoTrapRemoteControl.this, R.style.DialogWithTitle);
		lapseDialog.setContentView(R.layout.setandlapse);
		dialogLayoutParams.copyFrom(lapseDialog.getWindow().getAttributes());
		dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lapseDialog.getWindow().setAttributes(dialogLayoutParams);
		lapseDialog.setTitle(R.string.timelapse);
		lapseSwitch = (Switch) lapseDialog.findViewById(R.id.switch2);
		lapseHoursPicker = (NumberPicker) lapseDialog.findViewById(R.id.numberPicker1);
		lapseHoursPicker.setMaxValue(23);
		lapseHoursPicker.setMinValue(0);
		lapseHoursPicker.setWrapSelectorWheel(false);

		lapseMinutesPicker = (NumberPicker) lapseDialog.findViewById(R.id.numberPicker2);
		lapseMinutesPicker.setMaxValue(59);
		lapseMinutesPicker.setMinValue(0);
		lapseMinutesPicker.setWrapSelectorWheel(false);

		lapseSecondsPicker = (NumberPicker) lapseDialog.findViewById(R.id.numberPicker4);
		lapseSecondsPicker.setMaxValue(59);
		lapseSecondsPicker.setMinValue(0);
		lapseSecondsPicker.setWrapSelectorWheel(false);

		// A lapse of 0h 0m needs at least one second
		lapseHoursPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (newVal > 0) {//Lapse H
					lapseMinutesPicker.setMinValue(0);
					lapseSecondsPicker.setMinValue(0);
				} else {
					if (lapseMinutesPicker.getValue() == 0)//Lapse M
						lapseSecondsPicker.setMinValue(1);//Lapse S
					else
						lapseSecondsPicker.setMinValue(0);
				}
			}
		});

		lapseMinutesPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				if (newVal > 0)//Lapse M
					lapseSecondsPicker.setMinValue(0);
				else {
					if (lapseHoursPicker.getValue() == 0)//Lapse H
						lapseSecondsPicker.setMinValue(1);//Lapse S
					else
						lapseSecondsPicker.setMinValue(0);
				}
			}
		});


		// The pickers start disabled; the switch listener is attached later, so the setChecked
		// below enables them when lapse is stored as on.
		lapseSwitch.setChecked(false);
		lapseHoursPicker.setEnabled(false);
		lapseMinutesPicker.setEnabled(false);
		lapseSecondsPicker.setEnabled(false);

		Button btnSendMode = (Button) lapseDialog.findViewById(R.id.btnSendMode);
		Button btnModeCancel = (Button) lapseDialog.findViewById(R.id.btnModeCancel);

		if (cloudMode)
			btnSendMode.setText(R.string.btncloud);
		else
			btnSendMode.setText(R.string.sendsms);

		// Minimums are set before each value so the value is clamped to them: a stored 0h 0m 0s
		// shows as 0h 0m 1s.
		lapseHoursPicker.setValue(Integer.valueOf(lapseHours));
		if (lapseHours.equals("0"))
			if (lapseMinutes.equals("0"))
				lapseSecondsPicker.setMinValue(1);
			else
				lapseSecondsPicker.setMinValue(0);

		lapseMinutesPicker.setValue(Integer.valueOf(lapseMinutes));
		// The single & evaluates both comparisons.
		if (lapseMinutes.equals("0") & lapseHours.equals("0")) {
			lapseSecondsPicker.setMinValue(1);
		}
		lapseSecondsPicker.setValue(Integer.valueOf(lapseSeconds));

		lapseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				lapseHoursPicker.setEnabled(isChecked);
				lapseMinutesPicker.setEnabled(isChecked);
				lapseSecondsPicker.setEnabled(isChecked);
			}
		});

		if (lapseSetting.equals("on"))
			lapseSwitch.setChecked(true);
		else
			lapseSwitch.setChecked(false);

		btnSendMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (lapseSwitch.isChecked()) {
					lapseSetting = "on";
					lapseHours = String.valueOf(lapseHoursPicker.getValue());
					lapseMinutes = String.valueOf(lapseMinutesPicker.getValue());
					lapseSeconds = String.valueOf(lapseSecondsPicker.getValue());
					// 1 h 2 min 3 s gives 3600 + 120 + 3 = 3723 and the command "$*Lapse*3723".
					command = "$*Lapse*" + String.valueOf(lapseHoursPicker.getValue() * 60 * 60 + lapseMinutesPicker.getValue() * 60 + lapseSecondsPicker.getValue());
					timelapseText.setText(lapseHours + "h:" + lapseMinutes + "m: " + lapseSeconds + "s");
				} else {
					lapseSetting = "off";
					timelapseText.setText(R.string.off);
					command = "$*Lapse*off";
				}

				if (!cloudMode) {
					ImageView smsSent = (ImageView) findViewById(R.id.LapseSent);
					smsSent.setVisibility(View.INVISIBLE);
					ImageView smsDeliv = (ImageView) findViewById(R.id.LapseDeliv);
					smsDeliv.setVisibility(View.INVISIBLE);
					ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.LapsePB);
					pbDeliv.setVisibility(View.VISIBLE);
					if (!connected)
						registerSmsReceiver();
					sendSmsCommand(phoneNumber, command, "lapse", lapseSetting);
				} else {
					FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
						@Override//Lapse
						public void onComplete(DatabaseError error, DatabaseReference r) {
							if (error == null) {
								SQLiteDatabase db2 = dbHelper.getWritableDatabase();
								String[] args2 = {phoneNumber};
								ContentValues values2 = new ContentValues();
								values2.put("lapse", lapseSetting);
								db2.update("phototrap", values2, "pphone=?", args2);
								db2.close();
								try {
									ImageView smsSent = (ImageView) findViewById(R.id.LapseSent);
									smsSent.setVisibility(View.VISIBLE);
									ImageView smsDeliv = (ImageView) findViewById(R.id.LapseDeliv);
									smsDeliv.setVisibility(View.INVISIBLE);
									ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.LapsePB);
									pbDeliv.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									// An icon lookup failure ends the callback; the row was
									// already written.
									return;
								}
							} else {
								Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
							}
						}
					});
				}
				lapseDialog.dismiss();
				// The parts are stored whatever the path or its outcome; with lapse off the
				// previous parts are written again unchanged.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String[] args = {phoneNumber};
				ContentValues values = new ContentValues();
				values.put("lapseHH", lapseHours);
				values.put("lapseMM", lapseMinutes);
				values.put("lapseSS", lapseSeconds);
				db.update("phototrap", values, "pphone=?", args);
				db.close();
			}
		});

		btnModeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				lapseDialog.dismiss();
			}
		});

		lapseDialog.show();
	}

	public void setsms(View view) {
		//Set dialog COMMAND SMS
		final Button btnSendMode = (Button) smsDialog.findViewById(R.id.btnSendMode);
		final Button btnModeCancel = (Button) smsDialog.findViewById(R.id.btnModeCancel);

		if (cloudMode)
			btnSendMode.setText(R.string.btncloud);
		else
			btnSendMode.setText(R.string.sendsms);

		// Uses smsDialog from setsendpar; with the switch on, the typed number is sent as
		// "$*Smsphone*" followed by that number, with it off "$*Smsphone*off".
		smsSwitch = (Switch) smsDialog.findViewById(R.id.switch1);
		ctrlPhoneField = (EditText) smsDialog.findViewById(R.id.editText55);
		ctrlPhoneField.setText(smsNumber);

		if (sendSms.equals("on")) {
			smsSwitch.setChecked(true);
			ctrlPhoneField.setEnabled(true);
		} else {
			smsSwitch.setChecked(false);
			ctrlPhoneField.setEnabled(false);
		}
		smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked)
					ctrlPhoneField.setEnabled(true);
				else
					ctrlPhoneField.setEnabled(false);
			}
		});
		btnSendMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (smsSwitch.isChecked()) {
					sendSms = "on";
					smsNumber = ctrlPhoneField.getText().toString();
					emailText.setText(smsNumber);
					command = "$*Smsphone*" + smsNumber;
				} else {
					sendSms = "off";
					emailText.setText(R.string.off);
					command = "$*Smsphone*off";
				}

				if (!cloudMode) {
					ImageView smsSent = (ImageView) findViewById(R.id.SmsphoneSent);
					smsSent.setVisibility(View.INVISIBLE);
					ImageView smsDeliv = (ImageView) findViewById(R.id.SmsphoneDeliv);
					smsDeliv.setVisibility(View.INVISIBLE);
					ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.SmsphonePB);
					pbDeliv.setVisibility(View.VISIBLE);

					if (!connected)
						registerSmsReceiver();
					sendSmsCommand(phoneNumber, command, "sendsms", sendSms);
				} else
					FirebaseHelper.messagesRef.child(FirebaseHelper.userId).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
						// This cloud write addresses the node by FirebaseHelper.userId, which
						// onCreate and the sign-in dialog also copy into deviceKey when a session
						// exists.
						@Override//SMS Phone
						public void onComplete(DatabaseError error, DatabaseReference r) {
							if (error == null) {
								SQLiteDatabase db2 = dbHelper.getWritableDatabase();
								String[] args2 = {phoneNumber};
								ContentValues values2 = new ContentValues();
								values2.put("sendsms", sendSms);
								db2.update("phototrap", values2, "pphone=?", args2);
								db2.close();
								try {
									ImageView smsSent = (ImageView) findViewById(R.id.SmsphoneSent);
									smsSent.setVisibility(View.VISIBLE);
									ImageView smsDeliv = (ImageView) findViewById(R.id.SmsphoneDeliv);
									smsDeliv.setVisibility(View.INVISIBLE);
									ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.SmsphonePB);
									pbDeliv.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									return;
								}
							} else
								Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
						}
					});
				smsDialog.dismiss();
				// The number is stored after every send whatever the outcome; with the switch off
				// the previous number is written again.
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String[] args = {phoneNumber};
				ContentValues values = new ContentValues();
				values.put("smsphone", smsNumber);
				db.update("phototrap", values, "pphone=?", args);
				db.close();
			}
		});
		btnModeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The number field may have opened the soft keyboard, which would stay up after
				// the dialog closes.
				hideKeyboard(btnModeCancel);
				smsDialog.dismiss();
			}
		});
		smsDialog.show();
	}

	/**
	 * Same on/off number dialog as setsms, reusing mmsDialog and its own hint, for the MMS number:
	 * sends "$*Mmsphone*" with the number or "off" and stores mmsphone on every send.
	 */
	public void setmms(View view) {
		//Set dialog COMMAND MMS
		final Button btnSendMode = (Button) mmsDialog.findViewById(R.id.btnSendMode);
		final Button btnModeCancel = (Button) mmsDialog.findViewById(R.id.btnModeCancel);

		if (cloudMode)
			btnSendMode.setText(R.string.btncloud);
		else
			btnSendMode.setText(R.string.sendsms);

		mmsSwitch = (Switch) mmsDialog.findViewById(R.id.switch1);
		ctrlPhoneField = (EditText) mmsDialog.findViewById(R.id.editText55);
		ctrlPhoneField.setHint(R.string.mmshint);

		ctrlPhoneField.setText(mmsNumber);
		if (mmsEnabled.equals("on")) {
			mmsSwitch.setChecked(true);
			ctrlPhoneField.setEnabled(true);
		} else {
			mmsSwitch.setChecked(false);
			ctrlPhoneField.setEnabled(false);
		}
		mmsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				if (isChecked)
					ctrlPhoneField.setEnabled(true);
				else
					ctrlPhoneField.setEnabled(false);
			}
		});
		btnSendMode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mmsSwitch.isChecked()) {
					mmsEnabled = "on";
					mmsNumber = ctrlPhoneField.getText().toString();
					cloudText.setText(mmsNumber);
					command = "$*Mmsphone*" + mmsNumber;
				} else {
					mmsEnabled = "off";
					cloudText.setText(R.string.off);
					command = "$*Mmsphone*off";
				}

				if (!cloudMode) {
					ImageView smsSent = (ImageView) findViewById(R.id.MmsphoneSent);
					smsSent.setVisibility(View.INVISIBLE);
					ImageView smsDeliv = (ImageView) findViewById(R.id.MmsphoneDeliv);
					smsDeliv.setVisibility(View.INVISIBLE);
					ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.MmsphonePB);
					pbDeliv.setVisibility(View.VISIBLE);

					if (!connected)
						registerSmsReceiver();
					sendSmsCommand(phoneNumber, command, "sendmms", mmsEnabled);
				} else
					FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
						@Override//MMS Phone
						public void onComplete(DatabaseError error, DatabaseReference r) {
							if (error == null) {
								SQLiteDatabase db2 = dbHelper.getWritableDatabase();
								String[] args2 = {phoneNumber};
								ContentValues values2 = new ContentValues();
								values2.put("sendmms", mmsEnabled);
								db2.update("phototrap", values2, "pphone=?", args2);
								db2.close();
								try {
									ImageView smsSent = (ImageView) findViewById(R.id.MmsphoneSent);
									smsSent.setVisibility(View.VISIBLE);
									ImageView smsDeliv = (ImageView) findViewById(R.id.MmsphoneDeliv);
									smsDeliv.setVisibility(View.INVISIBLE);
									ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.MmsphonePB);
									pbDeliv.setVisibility(View.INVISIBLE);
								} catch (Exception e) {
									return;
								}
							} else {
								Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
							}
						}
					});
				mmsDialog.dismiss();
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				String[] args = {phoneNumber};
				ContentValues values = new ContentValues();
				values.put("mmsphone", mmsNumber);
				db.update("phototrap", values, "pphone=?", args);
				db.close();
			}
		});
		btnModeCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hideKeyboard(btnModeCancel);
				mmsDialog.dismiss();
			}
		});
		mmsDialog.show();
	}


    EditText emailToInput, emailFromInput, emailPasswordInput, smtpInput;

    /**
     * Reuses emailDialog from setsendpar to edit mail delivery. Fields are filled from saved
     * preferences when present, else from the row; send is enabled only when both addresses
     * contain "@" or the switch is off. The command joins recipient, sender, password, host, link
     * type and the Wi-Fi checkbox with "*", and all mail columns are stored on every send.
     */
    public void setemail(View v) {

        final Button button = (Button) emailDialog.findViewById(R.id.btnSendMode);
        final Button buttonx = (Button) emailDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {

            button.setText(R.string.btncloud);

        } else {

            button.setText(R.string.sendsms);
        }

        emailSwitch = (Switch) emailDialog.findViewById(R.id.switch1);

        emailToInput = (EditText) emailDialog.findViewById(R.id.mailto);
        emailToInput.setInputType(32);
        emailFromInput = (EditText) emailDialog.findViewById(R.id.mailfrom);
        emailFromInput.setInputType(32);
        emailPasswordInput = (EditText) emailDialog.findViewById(R.id.mailpwd);
        smtpInput = (EditText) emailDialog.findViewById(R.id.smtp);

        // A recipient saved in the "receivingEmail" preferences takes precedence over the row
        // value.
        SharedPreferences myid = PhotoTrapRemoteControl.this.getSharedPreferences("receivingEmail",
                Context.MODE_PRIVATE);
        String e_mail = myid.getString("smtpToMail", "");

        if (!e_mail.equals("")) {

            emailToInput.setText(e_mail);

        } else {

            emailToInput.setText(emailTo);
        }

        // The sender is read from preferences named after the camera, falling back to the row.
        SharedPreferences mySendingEmailId = PhotoTrapRemoteControl.this.getSharedPreferences(cameraName,
                Context.MODE_PRIVATE);
        String sendingEmail = mySendingEmailId.getString("sendingemail", "");

        if (!sendingEmail.equals("")) {

            emailFromInput.setText(sendingEmail);
        } else {

            emailFromInput.setText(emailFrom);
        }

        emailPasswordInput.setText(emailFromPassword);

        // Only a sender taken from preferences chooses a preset host here; otherwise the stored
        // host is used.
        if (sendingEmail.contains("@gmail.com")) {

            smtpInput.setText("smtp.gmail.com");

        } else if (sendingEmail.contains("@yandex.ru")) {

            smtpInput.setText("smtp.yandex.ru");
        } else {

            smtpInput.setText(emailSmtp);
        }

        // Watchers are attached after the fields are filled, so the prefill does not fire them;
        // the send button keeps its current state until the first edit.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Both addresses need an "@"; the single & evaluates both tests.
                if (emailFromInput.getText().toString().contains("@") & emailToInput.getText().toString().contains("@") ) {

                    button.setEnabled(true);
                } else {

                    button.setEnabled(false);
                }

                // Typing a sender of one of two known mail domains fills in that domain's outgoing
                // host, overwriting the host field.
                if (emailFromInput.getText().toString().contains("gmail.com") ) {

                    smtpInput.setText("smtp.gmail.com");
                } else if (emailFromInput.getText().toString().contains("yandex.ru") ) {

                    smtpInput.setText("smtp.yandex.ru");
                }
            }
        };

        emailFromInput.addTextChangedListener(textWatcher);

        TextWatcher textWatcher2 = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (emailToInput.getText().toString().contains("@") & emailFromInput.getText().toString().contains("@") ) {

                    button.setEnabled(true);
                } else {

                    button.setEnabled(false);
                }
            }
        };

        emailToInput.addTextChangedListener(textWatcher2);

        // The first radio means sending over mobile data and the second over Wi-Fi; the checkbox
        // is offered only with Wi-Fi.
        final RadioGroup rg = (RadioGroup) emailDialog.findViewById(R.id.rg);

        if (sendEmailVia.equals("mobile")) {

            rg.check(R.id.radioButton8);

            CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            mailcb.setEnabled(false);

        } else {

            rg.check(R.id.radioButton9);

            CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            mailcb.setEnabled(true);
        }

        if (disableWifi.equals("off")) {

            CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            mailcb.setChecked(false);

        } else {

            CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            mailcb.setChecked(true);
        }

        final RadioButton radioMobile = (RadioButton) emailDialog.findViewById(R.id.radioButton8);

        // A radio button reports both checking and unchecking, so choosing Wi-Fi unchecks mobile
        // and enables the checkbox here.
        radioMobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                    mailcb.setEnabled(false);
                } else {

                    CheckBox mailcb = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                    mailcb.setEnabled(true);
                }
            }
        });

        if (emailEnabled.equals("on")) {

            emailSwitch.setChecked(true);
            emailToInput.setEnabled(true);
            emailFromInput.setEnabled(true);
            emailPasswordInput.setEnabled(true);
            smtpInput.setEnabled(true);

        } else {

            emailSwitch.setChecked(false);
            emailToInput.setEnabled(false);
            emailFromInput.setEnabled(false);
            emailPasswordInput.setEnabled(false);
            smtpInput.setEnabled(false);

            RadioButton radioButtonMobile = (RadioButton) emailDialog.findViewById(R.id.radioButton8);
            radioButtonMobile.setEnabled(false);
            RadioButton radioButtonWiFi = (RadioButton) emailDialog.findViewById(R.id.radioButton9);
            radioButtonWiFi.setEnabled(false);
            CheckBox radioButtonWiFi2 = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
            radioButtonWiFi2.setEnabled(false);
        }

        emailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                if (isChecked) {

                    emailToInput.setEnabled(true);
                    emailFromInput.setEnabled(true);
                    emailPasswordInput.setEnabled(true);
                    smtpInput.setEnabled(true);

                    if (emailToInput.getText().toString().contains("@") & emailFromInput.getText().toString().contains("@")) {

                        button.setEnabled(true);

                    } else {

                        button.setEnabled(false);
                    }


                    RadioButton radioButtonMobile = (RadioButton) emailDialog.findViewById(R.id.radioButton8);
                    radioButtonMobile.setEnabled(true);
                    RadioButton radioButtonWiFi = (RadioButton) emailDialog.findViewById(R.id.radioButton9);
                    radioButtonWiFi.setEnabled(true);
                    if (radioButtonWiFi.isChecked()) {
                        CheckBox radioButtonWiFi2 = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                        radioButtonWiFi2.setEnabled(true);
                    }

                } else {

                    emailToInput.setEnabled(false);
                    emailFromInput.setEnabled(false);
                    emailPasswordInput.setEnabled(false);
                    smtpInput.setEnabled(false);

                    // With mail off, the send button is enabled since "$*Email*off" needs no
                    // addresses.
                    button.setEnabled(true);

                    RadioButton radioButtonMobile = (RadioButton) emailDialog.findViewById(R.id.radioButton8);
                    radioButtonMobile.setEnabled(false);
                    RadioButton radioButtonWiFi = (RadioButton) emailDialog.findViewById(R.id.radioButton9);
                    radioButtonWiFi.setEnabled(false);
                    CheckBox radioButtonWiFi2 = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                    radioButtonWiFi2.setEnabled(false);
                }
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (emailSwitch.isChecked()) {

                    emailEnabled = "on";
                    emailTo = emailToInput.getText().toString();
                    emailFrom = emailFromInput.getText().toString();
                    emailFromPassword = emailPasswordInput.getText().toString();
                    emailSmtp = smtpInput.getText().toString();

                    // Any choice other than the mobile radio counts as Wi-Fi.
                    int selectedId = rg.getCheckedRadioButtonId();

                    if (selectedId == R.id.radioButton8) {

                        sendEmailVia = "mobile";

                    } else {

                        sendEmailVia = "wifi";
                    }

                    CheckBox mailcb2 = (CheckBox) emailDialog.findViewById(R.id.checkBox10);
                    if (mailcb2.isChecked()) {

                        disableWifi = "on";

                    } else {

                        disableWifi = "off";
                    }

                    controlText.setText(emailTo);

                    // email to, email from, email pass,
                    // SMTP, mobile/wifi, disable wifi on/off
                    command = "$*Email*" + emailTo + "*" + emailFrom + "*" + emailFromPassword + "*" + emailSmtp + "*"
                            + sendEmailVia + "*" + disableWifi;

                } else {

                    emailEnabled = "off";
                    controlText.setText(R.string.off);

                    command = "$*Email*off";
                }

                if (!cloudMode) {

                    ImageView imgv = (ImageView) findViewById(R.id.EmailSent);
                    imgv.setVisibility(View.INVISIBLE);

                    imgv = (ImageView) findViewById(R.id.EmailDeliv);
                    imgv.setVisibility(View.INVISIBLE);

                    ProgressBar pb = (ProgressBar) findViewById(R.id.EmailPB);
                    pb.setVisibility(View.VISIBLE);

                    if (!connected) {

                        registerSmsReceiver();
                    }

                    // Parameter "sendemail" is renamed to the Email row by the receiver.
                    sendSmsCommand(phoneNumber, command, "sendemail", emailEnabled);

                } else {

                    DatabaseReference ref = FirebaseHelper.messagesRef.child(deviceKey);
                    ref.child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                            if (databaseError == null) {

                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = new String[]{phoneNumber};
                                ContentValues values = new ContentValues();

                                values.put("sendemail", emailEnabled);

                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();

                                try {

                                    ImageView imgv = (ImageView) findViewById(R.id.EmailSent);
                                    imgv.setVisibility(View.VISIBLE);
                                    imgv = (ImageView) findViewById(R.id.EmailDeliv);
                                    imgv.setVisibility(View.INVISIBLE);

                                    ProgressBar pb = (ProgressBar) findViewById(R.id.EmailPB);
                                    pb.setVisibility(View.INVISIBLE);

                                } catch (Exception e) {
                                }

                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent),
                                        Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }

                emailDialog.dismiss();

                // Address, password, host and link settings are stored whatever the outcome;
                // testEmail is written back with the value loaded in onCreate.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String[] whereArgs = new String[]{phoneNumber};
                ContentValues values = new ContentValues();

                values.put("emailto", emailTo);
                values.put("emailfrom", emailFrom);
                values.put("emailfrompwd", emailFromPassword);
                values.put("emailsmtp", emailSmtp);
                values.put("testemail", testEmail);
                values.put("sendemailvia", sendEmailVia);
                values.put("disablewifi", disableWifi);

                db.update("phototrap", values, "pphone=?", whereArgs);
                db.close();
            }
        });

        buttonx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideKeyboard(buttonx);
                emailDialog.dismiss();
            }
        });

        emailDialog.show();
    }


    TextView statusLabel, summaryLabel;
    Switch ctrlPhoneSwitch;

    /**
     * SMS control for Control Phone
     *
     * @param view Control Phone option
     */
    public void setctrlsms(View view) {
        // Reuses ctrlSmsDialog from setremotepar. With the switch on, the typed number becomes the
        // control phone and an empty field means any phone, sending "$*Ctrlphone*" with nothing
        // after it; off sends "$*Ctrlphone*off".
        Button sendButton = (Button) ctrlSmsDialog.findViewById(R.id.btnSendMode);
        Button cancelButton = (Button) ctrlSmsDialog.findViewById(R.id.btnModeCancel);

        if (cloudMode) {
            sendButton.setText(R.string.btncloud);
        } else {
            sendButton.setText(R.string.sendsms);
        }

        ctrlPhoneSwitch = (Switch) ctrlSmsDialog.findViewById(R.id.switch1);
        ctrlPhoneField = (EditText) ctrlSmsDialog.findViewById(R.id.editText55);
        ctrlPhoneField.setHint(R.string.anyphone);
        ctrlPhoneField.setText(controlNumber);

        if (ctrlPhoneMode.equals("on")) {
            ctrlPhoneSwitch.setChecked(true);
            ctrlPhoneField.setEnabled(true);
        } else {
            ctrlPhoneSwitch.setChecked(false);
            ctrlPhoneField.setEnabled(false);
        }

        ctrlPhoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    ctrlPhoneField.setEnabled(true);
                } else {
                    ctrlPhoneField.setEnabled(false);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ctrlPhoneSwitch.isChecked()) {
                    ctrlPhoneMode = "on";
                    controlNumber = ctrlPhoneField.getText().toString();
                    if (controlNumber.equals("")) {
                        ctrlPhoneLabel.setText(getString(R.string.anyphone));
                    } else
                        ctrlPhoneLabel.setText(controlNumber);
                    command = "$*Ctrlphone*" + controlNumber;
                } else {
                    ctrlPhoneMode = "off";
                    ctrlPhoneLabel.setText(R.string.off);
                    command = "$*Ctrlphone*off";
                }

                if (!cloudMode) {
                    findViewById(R.id.CtrlphoneSent).setVisibility(View.INVISIBLE);
                    findViewById(R.id.CtrlphoneDeliv).setVisibility(View.INVISIBLE);
                    findViewById(R.id.CtrlphonePB).setVisibility(View.VISIBLE);
                    if (!connected) {
                        registerSmsReceiver();
                    }

                    // Parameter "remotesms" is renamed to the Ctrlphone row by the receiver.
                    sendSmsCommand(phoneNumber, command, "remotesms", ctrlPhoneMode);

                } else {
                    FirebaseHelper.messagesRef.child(deviceKey).child("messages")
                            .setValue(command, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError == null) {
                                SQLiteDatabase db = dbHelper.getWritableDatabase();
                                String[] whereArgs = {phoneNumber};
                                ContentValues values = new ContentValues();
                                values.put("remotesms", ctrlPhoneMode);
                                db.update("phototrap", values, "pphone=?", whereArgs);
                                db.close();
                                try {
                                    findViewById(R.id.CtrlphoneSent).setVisibility(View.VISIBLE);
                                    findViewById(R.id.CtrlphoneDeliv).setVisibility(View.INVISIBLE);
                                    findViewById(R.id.CtrlphonePB).setVisibility(View.INVISIBLE);
                                } catch (Exception ex) {
                                }
                            } else {
                                Toast.makeText(PhotoTrapRemoteControl.this, getString(R
                                        .string.commandnotsent), Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
                ctrlSmsDialog.dismiss();

                // Save changes in database
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String[] whereArgs = {phoneNumber};
                ContentValues values = new ContentValues();
                values.put("ctrlnumber", controlNumber);
                db.update("phototrap", values, "pphone=?", whereArgs);
                db.close();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard(cancelButton);
                ctrlSmsDialog.dismiss();
            }
        });

        ctrlSmsDialog.show();
    }


    /**
     * Sign in into Firebase
     *
     * @param signin up sign up into Firebase
     */
    public void showSignInDialog(final String signin) {
        // Credentials and flags are kept in default shared preferences as well as in the camera's
        // row.
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences
                (this);
        final SharedPreferences.Editor editor = prefs.edit(); // Save changes

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        final View dialogView = inflater.inflate(R.layout.signin, null);
        builder.setView(dialogView);
        // "up" builds the sign-up form without the link; any other value builds the sign-in form,
        // whose link reopens this dialog in sign-up mode.
        if (signin.equals("up")) {
            builder.setTitle(R.string.signuptitle);
            ((TextView) dialogView.findViewById(R.id.textView20)).setVisibility(View.GONE);
        } else {
            builder.setTitle(R.string.signintitle);
            ((TextView) dialogView.findViewById(R.id.textView20)).setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.textView20)).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field still points at the sign-in dialog here; the reopened dialog
                    // replaces it.
                    alertDialog.dismiss();
                    showSignInDialog("up");  // Sign up into Firebase
                }
            });
        }

        final EditText text = (EditText) dialogView.findViewById(R.id.editText);
        final EditText password = (EditText) dialogView.findViewById(R.id.etPassword);

        text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The button is enabled for a name of at least six characters containing "@" and
                // "." together with a password of at least eight; the password watcher below
                // applies the same rule.
                if ((editable.length() >= 6) && (editable.toString().contains("@")) && editable
                        .toString().contains(".") && (password.length() >= 8)) {
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setEnabled(false);
                }
            }
        });

        password.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if ((editable.length() >= 8) && (text.getText().length() >= 6) && (text
                        .getText().toString().contains("@")) && text.getText().toString()
                        .contains(".")) {
                    actionButton.setEnabled(true);
                } else {
                    actionButton.setEnabled(false);
                }
            }
        });

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sign in with new credentials
                final String username = text.getText().toString();
                final String password1 = password.getText().toString();
                editor.putString("username", username);
                editor.putString("password", password1);
                // The checkbox sets whether onCreate and the network receiver sign in
                // automatically next time.
                String auth = "off";
                if
                        (((CheckBox)
                                dialogView.findViewById(R.id.checkBox26))
                        .isChecked())
                    auth = "on";
                editor.putString("autoauth", auth);
                editor.putBoolean("cloud", true);
                editor.putBoolean("remotecloud", true);
                editor.apply();

                // The camera row gets the credentials with cloud on, so onCreate can use them.
                SQLiteDatabase db = dbHelper.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put("username", username);
                values.put("userpwd", password1);
                values.put("cloud", "on");
                values.put("autoauth", auth);
                String[] whereargs = {phoneNumber};
                db.update("phototrap", values, "pphone=?", whereargs);

                db.close();

                alertDialog.dismiss();

                if (signin.equals("up")) { // Sign up into Firebase with new username and password
                    // Sign out the current user first
                    if ((FirebaseHelper.userId != null) && !FirebaseHelper.userId.equals("")) {
                        try {
                            new FirebaseHelper(PhotoTrapRemoteControl.this).signOut();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }

                    FirebaseAuth mAuth;
                    mAuth = FirebaseAuth.getInstance();
                    // Registering the listener with this activity ties the callback to its
                    // lifecycle, so it is dropped once the activity stops.
                    mAuth.createUserWithEmailAndPassword(username, password1)
                            .addOnCompleteListener(PhotoTrapRemoteControl.this, new
                                    OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(Task<AuthResult> task) {
                                            if (task.isSuccessful()) {
                                                // Show the id of the created user
                                                Toast.makeText(PhotoTrapRemoteControl.this,
                                                        getString(R.string.usercreated) + " " +
                                                                task.getResult().
                                                                        getUser().getUid(), Toast
                                                                .LENGTH_LONG).show();
                                            } else {
                                                // If user creation fails, display a message to the user.
                                                Toast.makeText(PhotoTrapRemoteControl.this,
                                                        getString(R.string.usercreationfailed)
                                                                + " " + task.getException()
                                                                .getMessage(), Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                } else { // Sign in into Firebase
                    if (menu != null)
                        menu.findItem(R.id.signin).setTitle(R.string.signing);
                    // As in onCreate: no messages reference means a fresh sign-in, otherwise the
                    // existing session is reused and cloud mode starts at once.
                    if (FirebaseHelper.messagesRef == null) {
                        if (menu != null)
                            menu.findItem(R.id.signin).setTitle(R.string.signing);
                        FirebaseHelper.listener = PhotoTrapRemoteControl.this;
                        cloudClient = new FirebaseHelper(PhotoTrapRemoteControl.this);
                        cloudClient.signIn(username, password1);
                    } else {
                        if (menu != null)
                            menu.findItem(R.id.signin).setIcon(R.drawable
                                    .baseline_cloud_white_18dp);
                        cloudMode = true;
                        deviceKey = FirebaseHelper.userId;
                        FirebaseHelper.listener = PhotoTrapRemoteControl.this;
                    }
                }
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling or backing out turns the cloud flags off in preferences; the camera
                // row is left unchanged.
                editor.putBoolean("cloud", false).apply();
                editor.putBoolean("remotecloud", false).apply();
                alertDialog.dismiss();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                editor.putBoolean("cloud", false).apply();
                editor.putBoolean("remotecloud", false).apply();
                alertDialog.dismiss();
            }
        });

        alertDialog = builder.create();
        alertDialog.show();
        // Fetched after show because the dialog creates its buttons only then, and the watchers
        // need it before the fields are filled below.
        actionButton = alertDialog.getButton(Dialog.BUTTON_POSITIVE);

        // Fill in the saved credentials
        String mUsername = prefs.getString("username", "");
        String mPassword = prefs.getString("password", "");
        String autoauth = prefs.getString("autoauth", "off");
        if (autoauth.equals("on"))     // Autoauthorization enable?
            ((CheckBox) dialogView.findViewById(R.id.checkBox26)).setChecked(true);
        else
            ((CheckBox) dialogView.findViewById(R.id.checkBox26)).setChecked(false);
        // A looser first check; the watchers fired by the setText calls below then apply the full
        // rule.
        if ((mUsername.length() >= 6) && (mPassword.length() >= 8)) {
            actionButton.setEnabled(true);
        }
        // The password is filled first so that the name watcher, fired by the next call, already
        // sees the saved password's length.
        password.setText(mPassword);
        text.setText(mUsername);
    }

    /**
     * Sign in into Firebase with saved credentials
     */
    void signInWithSavedCredentials() {
        if (cloudClient == null) {
            cloudClient = new FirebaseHelper(this);
        }
        cloudClient.signIn(accountUser, userPassword);
    }


    /**
     * Switch on Remote control mode via Cloud Messaging
     *
     * @param view Remote control via Cloud Messaging option
     */
    public void setremoteviacloud(View view) {
        // The first button always sends by SMS and is labelled so; the second writes to the cloud
        // and is disabled without a session, since the cloud path needs the messages reference.
        final Button sendButton = (Button) cloudDialog.findViewById(R.id.btnSendMode);
        sendButton.setText(R.string.sendsms);
        final Button cancelButton = (Button) cloudDialog.findViewById(R.id.btnModeCancel);
        final Button sendButton2 = (Button) cloudDialog.findViewById(R.id.btnSendMode2);
        if (!cloudMode) {
            // If application is not signed in Firebase, then disable button
            sendButton2.setEnabled(false);
        }
        final RadioGroup radioGroup = (RadioGroup) cloudDialog.findViewById(R.id.radiogroup);

        if (cloudEnabled.equals("on")) // Remote control via cloud enabled?
            ((RadioButton)cloudDialog.findViewById(R.id.radioPIRon)).setChecked(true);
        else ((RadioButton)cloudDialog.findViewById(R.id.radioPIRoff)).setChecked(true);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                RadioButton radioButton = (RadioButton) radioGroup.findViewById
                        (radioGroup.getCheckedRadioButtonId());
                int index = radioGroup.indexOfChild(radioButton);

                switch (index) {
                    case 0: // On
                        cloudEnabled = "on";
                        command = "$*Remotecloud*on";
                        cloudText2.setText(getString(R.string.on));
                        break;
                    case 1: // Off
                        cloudEnabled = "off";
                        command = "$*Remotecloud*off";
                        cloudText2.setText(getString(R.string.off));
                        break;
                }
                findViewById(R.id.CloudSent).setVisibility(View.INVISIBLE);
                findViewById(R.id.CloudDeliv).setVisibility(View.INVISIBLE);
                if (!connected) {
                    registerSmsReceiver();
                }
                (findViewById(R.id.CloudPB)).setVisibility(View.VISIBLE);
                // Parameter "remotecloud" is renamed to the Cloud row by the receiver; this path
                // needs no cloud session.
                sendSmsCommand(phoneNumber, command, "remotecloud", cloudEnabled);
                cloudDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cloudDialog.dismiss();
            }
        });

        sendButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton radioButton = (RadioButton) radioGroup.findViewById
                        (radioGroup.getCheckedRadioButtonId());
                int index = radioGroup.indexOfChild(radioButton);
                switch (index) {
                    case 0: // On
                        cloudEnabled = "on";
                        command = "$*Remotecloud*on";
                        cloudText2.setText(getString(R.string.on));
                        break;
                    case 1: // Off
                        cloudEnabled = "off";
                        command = "$*Remotecloud*off";
                        cloudText2.setText(getString(R.string.off));
                        break;
                }

                FirebaseHelper.messagesRef.child(deviceKey).child("messages")
                        .setValue(command, new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference
                            databaseReference) {
                        // The remotecloud column is stored only after a successful cloud write; on
                        // the SMS button's path SMSsender gets it.
                        if (databaseError == null) {
                            SQLiteDatabase db = dbHelper.getWritableDatabase();
                            String[] whereArgs = {phoneNumber};
                            ContentValues values = new ContentValues();
                            values.put("remotecloud", cloudEnabled);
                            db.update("phototrap", values, "pphone=?", whereArgs);
                            db.close();
                            try {
                                findViewById(R.id.CloudSent).setVisibility(View.VISIBLE);
                                findViewById(R.id.CloudDeliv).setVisibility(View.INVISIBLE);
                                findViewById(R.id.CloudPB).setVisibility(View.INVISIBLE);
                            } catch (Exception ex) {
                            }
                        } else {
                            Toast.makeText(PhotoTrapRemoteControl.this, getString(R
                                    .string.commandnotsent), Toast.LENGTH_LONG).show();
                        }
                    }
                });
                cloudDialog.dismiss();
            }
        });
        cloudDialog.show();
    }


    Dialog extraDialog;
    Dialog radioDialog;

    /**
     * Reuses confSmsDialog from setremotepar as an on/off choice for confirmation messages,
     * sending "$*ConfSms*on" or "...*off".
     */
    public void setconfirmsms(View view){
        Button confirm = (Button) confSmsDialog.findViewById(R.id.btnSendMode);
        Button cancel = (Button) confSmsDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode){
            confirm.setText(R.string.btncloud);
        }else confirm.setText(R.string.sendsms);
        modeRadioGroup = (RadioGroup) confSmsDialog.findViewById(R.id.radiogroup);
        switch (conf_sms_enabled){
            case "on":
                modeRadioGroup.check(R.id.radioPIRon);
                break;
            case "off":
                modeRadioGroup.check(R.id.radioPIRoff);
                break;
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton modeRadioButton = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                switch (modeRadioGroup.indexOfChild(modeRadioButton)){
                    case 0:
                        conf_sms_enabled = "on";
                        command = "$*ConfSms*on";
                        confSmsText.setText(R.string.on);
                           break;
                    case 1:
                        conf_sms_enabled = "off";
                        command = "$*ConfSms*off";
                        confSmsText.setText(R.string.off);
                        break;
                }


                if (!cloudMode) {
                        ImageView imgSent = (ImageView) findViewById(R.id.ConfSmsSent);
                        imgSent.setVisibility(ImageView.INVISIBLE);
                        ImageView imgDeliv = (ImageView) findViewById(R.id.ConfSmsDeliv);
                        imgDeliv.setVisibility(ImageView.INVISIBLE);
                        ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.ConfSmsPB);
                        pbDeliv.setVisibility(ProgressBar.VISIBLE);
                        if (!connected){
                            registerSmsReceiver();
                        }
                        // Parameter "confsms" capitalises to "Confsms", which the receiver renames
                        // to the ConfSms row.
                        sendSmsCommand(phoneNumber,command,"confsms",conf_sms_enabled);

                } else {
                        // Send the command through the cloud
                        FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {

                                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                                    String phoneItem = phoneNumber;
                                    String[] whereArgs = new String[]{phoneItem};
                                    String ret = "confsms";
                                    ContentValues userValues = new ContentValues();
                                    userValues.put(ret, conf_sms_enabled);
                                    database.update("phototrap", userValues, "pphone=?", whereArgs);
                                    database.close();
                                    try {
                                        ImageView imgSent = (ImageView) findViewById(R.id.ConfSmsSent);
                                        imgSent.setVisibility(ImageView.VISIBLE);
                                        ImageView imgDeliv = (ImageView) findViewById(R.id.ConfSmsDeliv);
                                        imgDeliv.setVisibility(ImageView.INVISIBLE);
                                        ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.ConfSmsPB);
                                        pbDeliv.setVisibility(ProgressBar.INVISIBLE);
                                    } catch (Exception er) {

                                    }
                                } else {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                }
                confSmsDialog.dismiss();
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confSmsDialog.dismiss();
            }
        });
        confSmsDialog.show();
    }

    /**
     * Builds the radio dialog anew on each open with three choices, always, by trigger or off,
     * sends "$*Radio*" with the choice and stores the radio column after a successful cloud write.
     */
    public void setradio(View view) {

        radioDialog = new Dialog(this, R.style.DialogWithTitle);
        radioDialog.setContentView(R.layout.setandradio);
        dialogLayoutParams.copyFrom(radioDialog.getWindow().getAttributes());
        dialogLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        radioDialog.getWindow().setAttributes(dialogLayoutParams);
        radioDialog.setTitle(R.string.setradio);
        Button confirm = (Button) radioDialog.findViewById(R.id.btnSendMode);
        Button cancel = (Button) radioDialog.findViewById(R.id.btnModeCancel);
        if (cloudMode){
            confirm.setText(R.string.btncloud);
        }else confirm.setText(R.string.sendsms);
        modeRadioGroup = (RadioGroup) radioDialog.findViewById(R.id.radiogroup);
        switch (radioMode){
            case "always":
                modeRadioGroup.check(R.id.radioon);
                break;
            case "bytrigger":
                modeRadioGroup.check(R.id.radiobytrigger);
                break;
            case "off":
                modeRadioGroup.check(R.id.radiooff);
                break;
        }
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton modeRadioButton = (RadioButton) modeRadioGroup.findViewById(modeRadioGroup.getCheckedRadioButtonId());
                switch (modeRadioGroup.indexOfChild(modeRadioButton)){
                    case 0:
                        radioMode = "always";
                        command = "$*Radio*always";
                        radioText.setText(R.string.androidalways);
                        break;
                    case 1:
                        radioMode = "bytrigger";
                        command = "$*Radio*bytrigger";
                        radioText.setText(R.string.bytrigger);
                        break;
                    case 2:
                        radioMode = "off";
                        command = "$*Radio*off";
                        radioText.setText(R.string.off);
                        break;
                }


                if (!cloudMode) {
                        ImageView imgSent = (ImageView) findViewById(R.id.RadioSent);
                        imgSent.setVisibility(ImageView.INVISIBLE);
                        ImageView imgDeliv = (ImageView) findViewById(R.id.RadioDeliv);
                        imgDeliv.setVisibility(ImageView.INVISIBLE);
                        ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.RadioPB);
                        pbDeliv.setVisibility(ProgressBar.VISIBLE);
                        if (!connected){
                            registerSmsReceiver();
                        }
                        sendSmsCommand(phoneNumber,command,"radio",radioMode);

                } else {
                        // Send the command through the cloud
                        FirebaseHelper.messagesRef.child(deviceKey).child("messages").setValue(command, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                                if (databaseError == null) {

                                    SQLiteDatabase database = dbHelper.getWritableDatabase();
                                    String phoneItem = phoneNumber;
                                    String[] whereArgs = new String[]{phoneItem};
                                    String ret = "radio";
                                    ContentValues userValues = new ContentValues();
                                    userValues.put(ret, radioMode);
                                    database.update("phototrap", userValues, "pphone=?", whereArgs);
                                    database.close();
                                    try {
                                        ImageView imgSent = (ImageView) findViewById(R.id.RadioSent);
                                        imgSent.setVisibility(ImageView.VISIBLE);
                                        ImageView imgDeliv = (ImageView) findViewById(R.id.RadioDeliv);
                                        imgDeliv.setVisibility(ImageView.INVISIBLE);
                                        ProgressBar pbDeliv = (ProgressBar) findViewById(R.id.RadioPB);
                                        pbDeliv.setVisibility(ProgressBar.INVISIBLE);
                                    } catch (Exception er) {

                                    }
                                } else {
                                    Toast.makeText(PhotoTrapRemoteControl.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                }
                radioDialog.dismiss();
            }

        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioDialog.dismiss();
            }
        });
        radioDialog.show();
    }

    /**
     * Shows when the latest command for the tapped status icon was sent and whether it was
     * delivered.
     */
    public void smsinfo(View view){
        // The icon id less its Sent/Deliv ending names the row. Rows named otherwise than their
        // command map to that command's head; the other rows are named as their command.
        String row = getResources().getResourceEntryName(view.getId()).replaceFirst("(Sent|Deliv)$", "");
        ContentValues commandHeads = new ContentValues();
        commandHeads.put("ModePhoto", "$*Mode*photo");
        commandHeads.put("ModeVideo", "$*Mode*video");
        commandHeads.put("ModeStop", "$*Camera*");
        commandHeads.put("Sensor", "$*External*");
        commandHeads.put("Alertsound", "$*Sound*");
        commandHeads.put("Cloud", "$*Remotecloud*");
        String commandHead = commandHeads.containsKey(row) ? commandHeads.getAsString(row) : "$*" + row + "*";
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"),
                new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phoneNumber}, null);
        if (cursor.moveToFirst()) {
            do {
                // The store lists the newest message first, so only the latest send of the
                // command is reported. Status "0" is shown as delivered.
                if (cursor.getString(cursor.getColumnIndex("body")) != null && cursor.getString(cursor.getColumnIndex("body")).startsWith(commandHead)) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.comstatus))
                            .setMessage(getString(R.string.comsent) + " " + (Locale.getDefault().getLanguage().equals("ru") ? new SimpleDateFormat("HH:mm   dd-MM-yyyy") : DateFormat.getDateTimeInstance()).format(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex("date"))))) + "\n"
                                    + getString(R.string.comrec) + " " + (cursor.getString(cursor.getColumnIndex("status")).equals("0") ? getString(R.string.yes) : getString(R.string.no)))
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
        // With no matching message, no dialog appears.
        cursor.close();
    }
    /**
     * Shows a help text picked by the tapped info icon; the radio and mail help use one text below
     * API 21 and another from it on, and the mail help is a clickable-link text view instead of a
     * plain message.
     */
    public void info(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.hint);
        builder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // User clicked OK button
                    }
                });
        switch (v.getId()) {
            case R.id.imageView9: {
                builder.setMessage(R.string.videodetectorhelp);
                break;
            }
            case R.id.imageView10: {
                builder.setMessage(R.string.externalhelp);
                break;
            }
            case R.id.imageView11: {
                builder.setMessage(R.string.alarmhelp);
                break;
            }
            case R.id.imageView12: {
                builder.setMessage(R.string.intervalhelp);
                break;
            }
            case R.id.imageView13: {
                builder.setMessage(R.string.lapsehelp);
                break;
            }
            case R.id.imageView14: {
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    builder.setMessage(R.string.radiohelp1);
                } else builder.setMessage(R.string.radiohelp2);
                break;
            }
            case R.id.imageView15: {
                builder.setMessage(R.string.photoreshelp);
                break;
            }
            case R.id.imageView16: {
                builder.setMessage(R.string.delayhelp);
                break;
            }
            case R.id.imageView17: {
                builder.setMessage(R.string.autoflashhelp);
                break;
            }
            case R.id.imageView18: {
                builder.setMessage(R.string.sendpreviewhelp);
                break;
            }
            case R.id.imageView19: {
                builder.setMessage(R.string.sendpicturehelp);
                break;
            }
            case R.id.imageView20: {
                builder.setMessage(R.string.videoreshelp);
                break;
            }
            case R.id.imageView21: {
                builder.setMessage(R.string.autoflashhelp);
                break;
            }
            case R.id.imageView22: {
                builder.setMessage(R.string.videomodehelp);
                break;
            }
            case R.id.imageView23: {
                builder.setMessage(R.string.videolengthhelp);
                break;
            }
            case R.id.imageView24: {
                builder.setMessage(R.string.videosendhelp);
                break;
            }
            case R.id.imageView25: {
                TextView textView = new TextView(this);
                textView.setPadding(32, 16, 32, 16);
                textView.setTextSize(16);
                textView.setTextColor(Color.BLACK);
                if (android.os.Build.VERSION.SDK_INT < 21) {
                    textView.setText(R.string.setemailhelp1);
                } else textView.setText(R.string.setemailhelp2);
                textView.setMovementMethod(LinkMovementMethod.getInstance());
                builder.setView(textView);
                break;
            }
            case R.id.imageView26: {
                builder.setMessage(R.string.setsmshelp2);
                break;
            }
            case R.id.imageView27: {
                builder.setMessage(R.string.setmmshelp2);
                break;
            }
            case R.id.imageView28: {
                builder.setMessage(R.string.viasmshelp);
                break;
            }

            case R.id.imageView29: {
                builder.setMessage(R.string.confsmshelp);
                break;
            }
            case R.id.imageView3: {
                builder.setMessage(R.string.viacloudhelp);
                break;
            }

        }
        builder.show();
    }

    /**
     * Hands the command to the SMSsender service. param and value travel with it as extras named
     * "param" and "value", next to the number, text and camtype, which SMSsender needs to store the
     * value in the camera's row.
     */
    protected void sendSmsCommand(String phone, String command, String param, String value) {
        // The service gets the camera type "phototrap" and the parameter and value; the refresh
        // request passes null for both.
        Intent smsIntent = new Intent(this, SMSsender.class);
        smsIntent.putExtra("number", phone);
        smsIntent.putExtra("text", command);
        smsIntent.putExtra("camtype", "phototrap");
        smsIntent.putExtra("param", param);
        smsIntent.putExtra("value", value);
        startService(smsIntent);
    }

    /**
     * On a sub-page, sets the main layout again, rescans the base commands when the cloud
     * conditions allow, clears the page flags and rebinds the labels; on the main page, finishes.
     */
    @Override
    public void onBackPressed() {
        // Override back-button
        if (!pageOneOpen && !pageTwoOpen && !pageThreeOpen && !pageFourOpen) {
            finish();
        } else {
            setContentView(R.layout.phototrap_control);

                // The negated form of onCreate's test: the scan is skipped exactly when automatic
                // cloud sign-in is configured and the user has not signed out through the menu.
                if (!permissionGranted && cloudSetting.equals("on") && !autoAuth.equals("off")
                        && !accountUser.equals("") && !userPassword.equals("")){}
                else {
                    if (phoneNumber.length() >= 4) {
                        if (android.os.Build.VERSION.SDK_INT >= 23) {
                            if (checkSelfPermission(Manifest.permission.READ_SMS)
                                    == PackageManager.PERMISSION_GRANTED) {
                                scanSmsStatus(baseCommands);
                            }
                        } else {
                            scanSmsStatus(baseCommands);
                        }
                    }
                }
                pageOneOpen = false;
                pageTwoOpen = false;
                pageThreeOpen = false;
                pageFourOpen = false;
                    // setContentView made new views, so the main labels must be found and filled
                    // again.
                    refreshLabels();
        }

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
     * Unregisters both receivers, clears FirebaseHelper's static references so the next screen
     * signs in afresh, and signs out through the existing client or a new one.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(localReceiver);
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FirebaseHelper.messagesRef = null;
        FirebaseHelper.connectedRef = null;
        if (cloudClient != null){
            cloudClient.signOut();
        } else{
            FirebaseHelper signOut = new FirebaseHelper(this);
            signOut.signOut();
        }


    }
    /**
     * Saves the menu and sets the sign-in item from state decided in onCreate, which ran before
     * the menu existed: the cloud icon in cloud mode, and the signing title when automatic sign-in
     * is configured.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.phototrap_control, menu);
        this.menu = menu;
        if (cloudMode){
            MenuItem item = menu.findItem(R.id.signin);
            item.setIcon(R.drawable.baseline_cloud_white_18dp);
        }
        if (cloudSetting.equals("on") && autoAuth.equals("on") && !accountUser.equals("") && !userPassword.equals("")) {
            MenuItem item = menu.findItem(R.id.signin);
            item.setTitle(R.string.signing);
        }
        return true;
    }


    /**
     * The sign-in item asks to sign out when a session is active and otherwise opens the sign-in
     * dialog; Ok sits on the negative button and Cancel on the positive one.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.signin: {
                if (cloudMode){
                    AlertDialog.Builder updateDialog = new AlertDialog.Builder(this);
                    updateDialog.setTitle(R.string.warningtitle);
                    try {
                        // Without a current user the lookup throws and the message is shown
                        // without an address.
                        updateDialog.setMessage(getString(R.string.signoutmessage) + "\n" +FirebaseHelper.auth.getCurrentUser().getEmail());
                    } catch (Exception e) {
                        e.printStackTrace();
                        updateDialog.setMessage(R.string.signoutmessage);
                    }
                    updateDialog.setPositiveButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                    updateDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (cloudClient != null){
                                cloudClient.signOut();
                            } else{
                                FirebaseHelper signOut = new FirebaseHelper(PhotoTrapRemoteControl.this);
                                signOut.signOut();
                            }
                            menu.findItem(R.id.signin).setIcon(null);
                            menu.findItem(R.id.signin).setTitle(R.string.signintitle);
                            // After sign-out the SMS scans are allowed again, and the current
                            // page's commands are rescanned straight away.
                            permissionGranted = true;

                            if (pageOneOpen) {
                                scanSmsStatus(firstCommands);
                            } else if (pageTwoOpen) {
                                scanSmsStatus(secondCommands);
                            }  else if (pageThreeOpen) {
                                scanSmsStatus(emailItems);
                            }  else if (pageFourOpen) {
                                scanSmsStatus(controlItems);
                            }  else {
                                scanSmsStatus(baseCommands);
                            }
                            cloudMode = false;
                        }
                    });
                    updateDialog.show();
                }else  showSignInDialog("in");
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Hides the soft keyboard tied to the window of the given view; the dialogs' cancel buttons
     * pass themselves.
     */
    void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }
}
