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
import android.support.v7.app.AppCompatActivity;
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

/**
 * Control screen for one photo trap, identified by the phone number passed in the intent. It loads
 * that camera's settings from the local database and receives cloud status through ConfigListener.
 */
public class PhotoTrapRemoteControl extends AppCompatActivity implements ConfigListener {
 static FirebaseAuth firebaseAuth;
 int cameraType;
 MainActivity.DatabaseHelper dbHelper;
 String cameraName, phoneNumber, lastCommand;
 Boolean firstFocus;
 TextView modeText, photoResText, intervalText, delayLabel, flashLabel, sendPreviewText, sendPictureText, videoResText;
 TextView radioText, videoFlashText, videoModeText, videoLengthText, sendVideoText, emailText, controlText;
 EditText ctrlPhoneField;
 TextView timelapseText;
// Receiver and Broadcasts
 BroadcastReceiver networkReceiver;
 BroadcastReceiver localReceiver;
 Boolean connected;
 boolean cloudMode;
 String deviceKey;
 Menu menu;
 RadioGroup modeRadioGroup;
 Dialog modeDialog;
 Dialog delayDialog;
 NumberPicker delayPicker;
 Dialog photoFlashDialog;
 Dialog photoResDialog;
 Dialog sendPreviewDialog;
 Dialog videoResDialog;
 Dialog videoFlashDialog;
 Dialog videoModeDialog;
 Dialog videoLengthDialog;
 NumberPicker lengthPicker;
 Dialog cameraModesDialog;
 Dialog cameraActionDialog;
 TextView motionStatusText;
 Switch outdoorSwitch;
 ImageView motionImage;
 FrameLayout motionFrame;
 GridView motionGrid;
 int gridRows, columnCount;
 boolean motionEditing;
 boolean gridEnabled;
 String mask8, mask16;
 Boolean dialogShown;
 LinearLayout controlLayout;
 Dialog sensorDialog;
 TextView sensorText;
 Dialog alarmSoundDialog;
 TextView alarmSoundText;
 Dialog cloudDialog;
 TextView cloudText;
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
 Dialog emailDialog;
 Switch emailSwitch;
 EditText emailToField, emailFromField, emailPasswordField, emailSmtpField;
 Dialog sendDialog;
 String mode, photoResSetting, delaySetting, photoFlash, sendPreview, sendPicture, videoRes, videoFlash, videoMode,
        videoLength, captureMode, frameDelayValue, lapseSetting, lapseHours, lapseMinutes, lapseSeconds;
 // SMS Settings
 String sendSms;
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
 String controlSms, controlNumber, confSmsEnabled, hidden, hiddenFlash, wifiSetting, radioMode, motionEnabled,
        senseSetting, deviceMode, motionMode, alarmSoundState, externalSensor, sendEmailVia, disableWifi,
        accountUser, userPassword, autoAuth, testEmail, cloudSetting;
 Boolean photoRequested, videoRequested, deliveryRequested, controlRequested;
 WindowManager.LayoutParams dialogLayoutParams;
 private FirebaseHelper cloudClient;
 private String[] baseCommands, firstCommands, secondCommands, emailItems, controlItems;
 private String cloudEnabled, ctrlPhoneMode;
 private boolean permissionGranted;
 private AlertDialog alertDialog;
// control button
 private Button actionButton;

 @Override
 public void onStatus(String str, Object data) {
  switch (str) {
   case "isAuthenticated":
    deviceKey = (String) data;
    // An empty key means sign-in failed. cloudMode turns true only once listening to messages
    // actually returns a reference.
    if (!deviceKey.equals("")) {
     FirebaseHelper.messagesRef = cloudClient.listenToMessages(deviceKey);
     if (FirebaseHelper.messagesRef != null) {
      // The options menu may not exist yet when this callback arrives, so the icon is updated only
      // when it does.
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
    // Only texts starting with "Received:" are treated as camera status; any other text is checked
    // for the unpaid-remote marker and otherwise ignored.
    if (((String) data).startsWith("Received:")) {
     updateStatusFromText(((String) data));
    } else if (((String) data).contains("RemoteControlNotPaid")) {
     Toast toast = Toast.makeText(this, R.string.remotenotpaid, Toast.LENGTH_LONG);
     TextView tv = (TextView) toast.getView().findViewById(android.R.id.message);
     tv.setTextColor(Color.RED);
     toast.show();
    }
    break;
  }
 }

 @Override
 protected void onCreate(Bundle savedInstanceState) {
  super.onCreate(savedInstanceState);
  setContentView(R.layout.phototrap_control);
  cameraType = this.getResources().getConfiguration().orientation;
  connected = false;
  firstFocus = true;
  motionEditing = false;
  photoRequested = false;
  videoRequested = false;
  deliveryRequested = false;
  controlRequested = false;
  cloudMode = false;
  // Default until the database row is read; it is overwritten once the row is loaded.
  autoAuth = "off";
  Intent intent;

  // Signs in to the cloud again once the network comes back
  networkReceiver = new BroadcastReceiver() {
   @Override
   public void onReceive(Context context, Intent intent) {
    Bundle extras = intent.getExtras();
    if (extras != null) {
     ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
     NetworkInfo netInfo = connectivity.getActiveNetworkInfo();
     if (netInfo != null && netInfo.isConnectedOrConnecting()) {
      // A sign-in is attempted only when not already in cloud mode, so repeated connectivity
      // broadcasts do not start duplicate sign-ins.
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
  cameraName = intent.getStringExtra("camname");
  phoneNumber = intent.getStringExtra("pphone");
  dbHelper = new MainActivity.DatabaseHelper(this);
  SQLiteDatabase db = dbHelper.getWritableDatabase();
  // Camera settings are keyed by the camera phone number; only the first matching row is read.
  Cursor directoryCursor = db.query("phototrap", null, "pphone=?", new String[]{phoneNumber}, null, null, null);
  if (directoryCursor.moveToFirst()) {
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
   confSmsEnabled = directoryCursor.getString(directoryCursor.getColumnIndex("confsms"));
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
   // All values are now held in fields, so the cursor and database are closed before the status
   // scan and sign-in.
   directoryCursor.close();
   db.close();
   baseCommands = new String[]{"Mode*photo", "Mode*video", "Camera", "Motion", "External", "Sound", "Interval", "Radio"};
   firstCommands = new String[]{"Picture", "Delay", "Photoflash", "Sendpreview", "Sendpicture"};
   secondCommands = new String[]{"Video", "Videoflash", "Record", "Length", "Send"};
   emailItems = new String[]{"Email", "Smsphone", "Mmsphone"};
   controlItems = new String[]{"Ctrlphone", "Remotecloud", "ConfSms"};
   // Without automatic cloud sign-in the status is read from the camera's SMS replies
   if ((permissionGranted || !cloudSetting.equals("on") || autoAuth.equals("off") || accountUser.equals("") || userPassword.equals("")) && phoneNumber.length() >= 4) {
    // From Android 6 on, READ_SMS is granted at run time; without it the scan is skipped here
    // rather than requested, so the labels keep the stored values.
    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
     if (checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
      scanSmsStatus(baseCommands);
     }
    } else {
     scanSmsStatus(baseCommands);
    }
   }
   if (cloudSetting.equals("on") && !accountUser.equals("") && !userPassword.equals("") && autoAuth.equals("on")) {
    // messagesRef is static, so a cloud session opened earlier outlives this activity. When it
    // exists, the saved user id is reused and only the listener is moved to this instance instead
    // of signing in again.
    if (FirebaseHelper.messagesRef == null) {
     if (menu != null) {
      menu.findItem(R.id.signin).setTitle(R.string.signing);
     }
     // The listener is set before signIn so the "isAuthenticated" callback reaches this activity.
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
   // Stored camera names use underscores in place of spaces; they are shown with spaces in the
   // title.
   getSupportActionBar().setTitle(cameraName.replace("_", " "));
   dialogLayoutParams = new WindowManager.LayoutParams();
   refreshLabels();
  } else {
   directoryCursor.close();
   db.close();
   startActivity(new Intent(this, DbErrorDialog.class));
   finish();
  }
 }

 /**
  * Sets the motion, external sensor, alarm sound, interval, time-lapse and radio labels from the
  * current field values. Views are looked up again on each call.
  */
 void refreshLabels() {
  motionStatusText = (TextView) findViewById(R.id.andtvmotion);
  // Any value other than "off" counts as enabled, and any mode other than "outdoor" is shown as
  // indoor.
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
  // frameDelayValue holds whole seconds, split into minutes and remainder, e.g. "125" shows as
  // "2M:5S". A value that is not an integer makes Integer.valueOf throw.
  intervalText.setText(Integer.valueOf(frameDelayValue) / 60 + "M:" + Integer.valueOf(frameDelayValue) % 60 + "S");
  timelapseText = (TextView) findViewById(R.id.andtvtimelapse);
  if (lapseSetting.equals("off")) {
   timelapseText.setText(R.string.off);
  } else {
   timelapseText.setText(lapseHours + "h: " + lapseMinutes + "m: " + lapseSeconds + "s");
  }
  radioText = (TextView) findViewById(R.id.andtvradio);
  // There is no default branch, so an unrecognised radio value leaves the label with its layout
  // text.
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

 @Override
 protected void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
  String tempState;
  // This runs after onCreate, so restored motion values replace those just loaded from the
  // database; keys that are absent keep the database values.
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
   // Reopens the motion grid editor that was open before recreation. motionEnabled is forced "on"
   // because the editor was showing an enabled grid.
   if (tempState.equals("motiongrid")) {
    motionEnabled = "on";
    setSense(null);
   }
  }
 }

 @Override
 protected void onSaveInstanceState(Bundle outState) {
  // Motion grid fields are saved only while the grid is being edited, so unsaved mask edits
  // survive a rotation.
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

 @Override
 public void onWindowFocusChanged(boolean hasFocus) {
  super.onWindowFocusChanged(hasFocus);
  // Scrolls to the top only on the first focus gain; later focus changes keep the user's scroll
  // position.
  if (firstFocus) {
   // Any failure to find or scroll the view is logged and ignored so that a focus change never
   // crashes the screen.
   try {
    ScrollView scroll = (ScrollView) findViewById(R.id.scrollView2);
    scroll.fullScroll(ScrollView.FOCUS_UP);
   } catch (Exception exception) {
    exception.printStackTrace();
   }
   firstFocus = false;
  }
 }

}
