/*
 * Settings screen for the shared "common" gallery. onCreate reads the stored row of the "smtp"
 * table through PhotogalleryView.DatabaseHelper into fields, mirrors parts of it into the default
 * and "common" SharedPreferences, and builds the push, timer and recreate dialogs. Preference
 * changes arrive through onSharedPreferenceChanged and the download listener. They update the
 * fields, then pass through showBatteryDialog (API 23+) or pushDialog (older) to
 * showInternetDialog, which stores the push state. updateSummaries redraws the summaries from
 * those fields. onDestroy writes the states back and starts or stops background services. onCreate
 * must run first, because every other method uses the dialogs, preferences and helpers it creates.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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
import java.util.Set;

@SuppressLint("InlinedApi")
@SuppressWarnings("deprecation")
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Multi-select preference whose selected values are "push" and "smtprefresh". Code here also
     * writes it with "" placeholder entries, which the decoding loops ignore.
     */
    MultiSelectListPreference downloadPref;
    String smtpTo;
    String smtpToPassword;
    /**
     * Raw "foreground" column from the smtp row. It stays null when the table has no row, and
     * onCreate then falls back to the "foreground" default preference.
     */
    String foregroundSetting;
    private CheckBoxPreference foregroundPref;
    CheckBoxPreference smtpRecPref;
    CheckBoxPreference notifSettingsPref;
    CheckBoxPreference shortcutPref;
    CheckBoxPreference emailNotifPref;
    /**
     * Becomes true when the recipient dialog is confirmed with a changed address or password.
     * handleBack then shows the recreate dialog instead of finishing, and onDestroy restarts
     * IMAPListener instead of sending "networkUp". Only the recreate dialog's cancel listener
     * resets it.
     */
    private boolean recipientChanged;
    ContentValues values;
    /**
     * Timer bounds are kept as decimal strings such as "6" or "30", with "0" as the default. They
     * are parsed with Integer.valueOf into pickers limited to 0..23 hours and 0..59 minutes, so
     * stored values must stay in those ranges.
     */
    String timerOnHour;
    String timerOnMinute;
    String timerOffHour;
    String timerOffMinute;
    String pushSetting;
    boolean timerEnabled;
    /**
     * Either "enabled" or "disabled". onDestroy saves it to the "common" preferences under "push"
     * and also writes it to the smtp row when a recipient is valid.
     */
    String pushState;
    /**
     * Text twin of smtpRefreshEnabled. Every code path that changes it updates both together, and
     * onDestroy saves it under "smtprefresh".
     */
    String smtpRefreshState;
    boolean smtpRefreshEnabled;
    /**
     * Either "enabled" or "disabled". It is saved under "notif" in onDestroy and, together with
     * pushState, decides whether background listening is restarted or stopped.
     */
    String notifState;
    /**
     * Picks the wording in the battery and internet dialogs, and tells the cancel paths whether to
     * undo the email notification checkbox (true) or the push download selection (false).
     */
    boolean notifEnabled;
    boolean pushEnabled;
    SharedPreferences commonPrefs;
    PhotogalleryView.DatabaseHelper dbHelper;
    SharedPreferences defaultPrefs;
    Dialog timerDialog;
    NumberPicker startHourPicker;
    NumberPicker startMinutePicker;
    NumberPicker endHourPicker;
    NumberPicker endMinutePicker;
    Dialog pushDialog;
    /**
     * Either "on" or "off". "on" excludes the timer and the polling options in pushDialog.
     */
    String alwaysOn;
    /**
     * A single editor on the "common" preferences, created once in onCreate. Values put through it
     * are written only when a later apply or commit runs on this same editor.
     */
    SharedPreferences.Editor prefEditor;
    private AlertDialog.Builder recreateDialogBuilder;
    private String imapServer;
    private String imapPort;
    /**
     * Either "off" or a number of minutes from 5 to 60 in steps of 5, for example "15". The poll
     * picker converts it to an index as minutes/5 - 1.
     */
    String pollInterval;
    /**
     * Snapshot taken once in onCreate. onDestroy checks connectivity against this value, not
     * against the network state at exit.
     */
    NetworkInfo activeNetwork;
    Boolean dirtyFlag =false;



    /**
     * Handles four keys of the default preferences: "smtpRec", "download", "email_notif" and
     * "shortcut". It is registered in onResume and unregistered in onDestroy. It also fires when
     * code in this class calls setValues or setChecked on those preferences and the stored value
     * changes, so cancel paths that revert a preference land back here.
     */
    @Override
   public void onSharedPreferenceChanged(SharedPreferences prefs, String key)
    {
        // The recipient checkbox acts as a trigger: each change of its stored value opens the
        // recipient editor, whatever the new checked state is.
        if(key.equals("smtpRec")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            // The dialog fields start from the current fields. onCreate has already replaced a
            // null smtpTo with "", so the contains checks below cannot fail on null.
            final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.smtptodialog, null);
            builder.setView(dialogView);
            ((EditText) dialogView.findViewById(R.id.etSmtpTo)).setText(smtpTo);
            ((EditText) dialogView.findViewById(R.id.etSmtpToPwd)).setText(smtpToPassword);
            // Suggest a known IMAP server when none is stored yet
            if(this.imapServer == null || this.imapServer.equals(""))
            {
                // For example, an address ending in "@gmail.com" with no stored server fills the
                // server field with "imap.gmail.com". Any other domain leaves the field empty.
                if(smtpTo.contains("@gmail.com"))
                {
                    ((EditText) dialogView.findViewById(R.id.edtxtimapServer)).setText("imap.gmail.com");
                }
                else if(smtpTo.contains("@yandex.ru"))
                    ((EditText) dialogView.findViewById(R.id.edtxtimapServer)).setText("imap.yandex.ru");
            }
            else
                ((EditText) dialogView.findViewById(R.id.edtxtimapServer)).setText(imapServer);
            ((EditText) dialogView.findViewById(R.id.edtxtimapPort)).setText(imapPort);

            ((CheckBox) dialogView.findViewById(R.id.checkBox27)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                // checkBox27 shows the rl4 and rl5 rows while it is checked and hides them with
                // GONE otherwise. Its state is not saved.
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if(isChecked)
                    {((RelativeLayout)dialogView.findViewById(R.id.rl4)).setVisibility(View.VISIBLE);
                        ((RelativeLayout)dialogView.findViewById(R.id.rl5)).setVisibility(View.VISIBLE);
                    }
                    else
                    {((RelativeLayout)dialogView.findViewById(R.id.rl4)).setVisibility(View.GONE);
                        ((RelativeLayout)dialogView.findViewById(R.id.rl5)).setVisibility(View.GONE);
                    }

                }
            });
            // On OK, the new values are compared with the old ones first, so recipientChanged
            // reflects a real edit. Confirming unchanged text leaves the flag as it was.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {
                    if(!((EditText)dialogView.findViewById(R.id.etSmtpTo)).getText().toString().equals(smtpTo)||!((EditText)dialogView.findViewById(R.id.etSmtpToPwd)).getText().toString().equals(smtpToPassword))
                        recipientChanged =true;
                    smtpTo = ((EditText)dialogView.findViewById(R.id.etSmtpTo)).getText().toString();
                    smtpToPassword = ((EditText)dialogView.findViewById(R.id.etSmtpToPwd)).getText().toString();
                    imapServer = ((EditText)dialogView.findViewById(R.id.edtxtimapServer)).getText().toString();
                    imapPort = ((EditText)dialogView.findViewById(R.id.edtxtimapPort)).getText().toString();
                    // Upsert of the single settings row. The update has no where clause, so it
                    // rewrites every row, and an insert happens only when the table is empty.
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    ContentValues cv = new ContentValues();
                    cv.put("smtpToMail", smtpTo);
                    cv.put("smtpToPassword", smtpToPassword);
                    cv.put("imapServer", imapServer);
                    cv.put("imapPort", imapPort);
                    Cursor cursor = db.query("smtp", null, null, null, null, null, null);
                    if (cursor.moveToFirst()) db.update("smtp", cv, null, null);
                    else
                        db.insert("smtp", null, cv);
                    cursor.close();
                    db.close();
                    // Mirrors the address and password into the default preferences under "smtpTo"
                    // and "smtpToPwd". IMAP server and port go only to the database.
                    defaultPrefs.edit().putString("smtpTo", smtpTo).apply();
                    defaultPrefs.edit().putString("smtpToPwd", smtpToPassword).apply();
                    smtpRecPref.setSummary(smtpTo);
                }
            });
            // Cancel closes the dialog without touching the fields, the database or
            // recipientChanged.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int button) {}
            });
            builder.show();
        }

        // Rebuilds pushEnabled and smtpRefreshEnabled from the stored selection, keeping the old
        // push value. Their XOR detects a push switch. For example, old false with stored {"push"}
        // gives true ^ false, so the setup dialog chain opens. A set that still contains "push"
        // only refreshes the summaries.
        if(key.equals("download"))
        {
            Set<String> set = defaultPrefs.getStringSet("download",new HashSet<String>());
            String[] array = set.toArray(new String[0]);
            boolean pushEnabledFlag = pushEnabled;
            pushEnabled = false;
            smtpRefreshEnabled = false;
            smtpRefreshState = "disabled";
            for (String e : array) {
                if (e.equals("push")) pushEnabled = true;
                if (e.equals("smtprefresh")) {smtpRefreshEnabled = true; smtpRefreshState="enabled";}
            }
            if (pushEnabled^pushEnabledFlag) {
                if (pushEnabled) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        // notifEnabled is cleared before the dialogs open, so they use the push
                        // wording, and their cancel paths undo the download selection instead of
                        // the email checkbox.
                        notifEnabled = false;
                        showBatteryDialog();
                    } else {
                        notifEnabled=false;
                        pushDialog.setTitle(R.string.autointtitle);
                        ((TextView) pushDialog.findViewById(R.id.textView110)).setText(R.string.pushmode);
                        pushDialog.show();
                    }
                } else {
                    // When push is switched off, pushState is marked disabled only if email
                    // notification is not active. onDestroy uses the pair of states to decide
                    // whether to stop background listening.
                    if(!notifEnabled) pushState = "disabled";
                    updateSummaries();
                }
            } else
                updateSummaries();
        }

        // The checkbox value is read after storage, with true as the fallback. Switching it on
        // sets notifEnabled before the dialogs open, so they show the notification wording. Cancel
        // paths uncheck this preference, which returns here through the else branch.
        if(key.equals("email_notif"))
        {
            if(defaultPrefs.getBoolean("email_notif", true))
            {
                notifEnabled = true;
                if (Build.VERSION.SDK_INT >= 23) {
                    showBatteryDialog();
                } else {
                    pushDialog.setTitle(R.string.autonotiftitle);
                    ((TextView) pushDialog.findViewById(R.id.textView110)).setText(R.string.pushmodenotif);
                    pushDialog.show();
                }
            }
            else
            {
                notifEnabled = false;
                notifState = "disabled";
                emailNotifPref.setSummary(R.string.off);
            }

        }

        // Copies the checkbox into the "common" preferences so that updateShortcut can compare
        // "shortcut" with "shortcutCreated". apply runs before the call, so the in-memory value is
        // already current when updateShortcut reads it.
        if(key.equals("shortcut"))
        {
            if(shortcutPref.isChecked())
            {   prefEditor.putBoolean("shortcut",true);
                shortcutPref.setSummary(getString(R.string.shortcutwillbecreated));
            }
            else
            {
                prefEditor.putBoolean("shortcut",false);
                // On API 23 and above the shortcut is not removed by code: updateShortcut only
                // shows a dialog there. The summary therefore uses a different text than below 23,
                // where an uninstall broadcast is sent.
                if(Build.VERSION.SDK_INT>=23) shortcutPref.setSummary(getString(R.string.removeshortcut));
                else shortcutPref.setSummary(getString(R.string.shortcutwillberemoved));
            }
            prefEditor.apply();
            updateShortcut();
        }



    }
	/**
	 * Builds the whole screen once. It loads stored settings, fills in defaults, creates the three
	 * dialogs and wires their listeners, then restores every preference from the database and the
	 * "common" preferences. Listener registration is done later in onResume, so the setValues and
	 * setChecked calls here do not open any dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
        // The network snapshot is taken here and read again in onDestroy.
        activeNetwork = ((ConnectivityManager) (getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))).getActiveNetworkInfo();
        addPreferencesFromResource(R.xml.pref_common);
        dbHelper = new PhotogalleryView.DatabaseHelper(getActivity());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Every row is read, and each pass overwrites the fields, so with several rows the last
        // one returned wins. A missing "timer" value counts as off. Only the exact text "on"
        // enables the timer.
        Cursor cursor = db.query("smtp", null, null,null,null,null,null);
        if(cursor.moveToFirst())
            do {
                smtpTo = cursor.getString(cursor.getColumnIndex("smtpToMail"));
                smtpToPassword = cursor.getString(cursor.getColumnIndex("smtpToPassword"));
                imapServer = cursor.getString(cursor.getColumnIndex("imapServer"));
                imapPort = cursor.getString(cursor.getColumnIndex("imapPort"));
                foregroundSetting = cursor.getString(cursor.getColumnIndex("foreground"));
                pushSetting = cursor.getString(cursor.getColumnIndex("push"));
                timerOnHour = cursor.getString(cursor.getColumnIndex("timerOnHH"));
                timerOnMinute = cursor.getString(cursor.getColumnIndex("timerOnMM"));
                timerOffHour = cursor.getString(cursor.getColumnIndex("timerOffHH"));
                timerOffMinute = cursor.getString(cursor.getColumnIndex("timerOffMM"));
                alwaysOn = cursor.getString(cursor.getColumnIndex("alwaysOn"));
                pollInterval = cursor.getString(cursor.getColumnIndex("poll"));
                String timerSetting =cursor.getString(cursor.getColumnIndex("timer"));
                if(timerSetting!=null)
                    timerEnabled=timerSetting.equals("on");
                else timerEnabled=false;
            }while(cursor.moveToNext());
        cursor.close();
        db.close();
        // Defaults for a fresh install or empty columns: "off" for polling and always-on,
        // "disabled" for push, "0" for each timer bound. Later code calls equals and
        // Integer.valueOf on these fields without null checks.
        if(smtpTo==null) smtpTo="";
        if(smtpToPassword==null) smtpToPassword="";
        if(pushSetting==null) pushSetting="disabled";
        if(pollInterval==null) pollInterval="off";
        if(alwaysOn ==null) alwaysOn="off";
        if(timerOnHour ==null) timerOnHour="0";
        if(timerOnMinute ==null) timerOnMinute="0";
        if(timerOffHour ==null) timerOffHour="0";
        if(timerOffMinute ==null) timerOffMinute="0";
        recipientChanged =false;
        values = new ContentValues();
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        commonPrefs = getActivity().getSharedPreferences("common", Context.MODE_PRIVATE);
        prefEditor = commonPrefs.edit();
        // The "timer" boolean in the default preferences mirrors timerEnabled. The pushDialog
        // buttons write it, and the initial textView106 text and updateSummaries read it.
        defaultPrefs.edit().putBoolean("timer", timerEnabled).apply();
        Window window = null;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Shown by handleBack after a recipient change. Both buttons open updatedbWithSmtp for the
        // "common" table and finish the activity. "No" first writes the address and password to
        // the smtp row and passes camtype "common". "Yes" passes camtype "addcommon" without
        // writing.
        recreateDialogBuilder = new AlertDialog.Builder(getActivity());
        recreateDialogBuilder.setTitle(R.string.warningtitle);
        recreateDialogBuilder.setMessage(R.string.recreate2);
        recreateDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int button)
            {
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("smtpToMail", smtpTo);
                cv.put("smtpToPassword", smtpToPassword);
                db.update("smtp", cv, null, null);
                db.close();
                Intent intent = new Intent();
                intent.setClass(getActivity(), updatedbWithSmtp.class);
                intent.putExtra("tname", "common");
                intent.putExtra("phone", "common");
                intent.putExtra("camtype", "common");
                startActivity(intent);
                getActivity().finish();
            }
        });
        recreateDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int button)
            {
                Intent intent = new Intent();
                intent.setClass(getActivity(), updatedbWithSmtp.class);
                intent.putExtra("tname", "common");
                intent.putExtra("phone", "common");
                intent.putExtra("camtype", "addcommon");
                startActivity(intent);
                getActivity().finish();
            }});
        // Dismissing with back clears recipientChanged, so the next back press finishes directly.
        recreateDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                recipientChanged =false;
            }
        });


        // Mode dialog used below API 23. The window attributes are copied before width and height
        // are set to WRAP_CONTENT, which keeps the other attributes the window already had.
        pushDialog = new Dialog(getActivity());
        pushDialog.setContentView(R.layout.dpush);
        window = pushDialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        pushDialog.setTitle(R.string.autointtitle);
        // Cancelling undoes whatever started the dialog: the email checkbox when notification
        // started it, otherwise the download selection reduced to the refresh option. For example,
        // with refresh on the values become {"", "smtprefresh"}; with refresh off they become
        // {""}.
        pushDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
               if(notifEnabled) emailNotifPref.setChecked(false);
                else downloadPref.setValues(new HashSet<String>(Arrays.asList("",(smtpRefreshEnabled?"smtprefresh":""))));

            }
        });

        // cb is the always-on option, timerCB the active-hours timer and pollCB the sleep polling
        // option. Each one's initial state is set before its listener is attached, so restoring
        // state does not open the timer or poll pickers.
        final CheckBox cb = (CheckBox) pushDialog.findViewById(R.id.checkBox);
        final CheckBox timerCB = (CheckBox) pushDialog.findViewById(R.id.checkBox8);
        final CheckBox pollCB = (CheckBox) pushDialog.findViewById(R.id.checkBox9);
        // textView107 shows the polling interval, for example "every 15 min", and is empty while
        // polling is off.
        if(pollInterval.equals("off"))
        {
            pollCB.setChecked(false);
            ((TextView)pushDialog.findViewById(R.id.textView107)).setText("");
        }
        else
        {
            pollCB.setChecked(true);
            ((TextView)pushDialog.findViewById(R.id.textView107)).setText(getString(R.string.every) + " " + pollInterval + " min ");
        }
        pollCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking the box opens a picker with indexes 0..11 shown as 5, 10, ..., 60. A
                // stored "15" preselects index 15/5 - 1 = 2. With polling off, index 1 ("10") is
                // preselected. pollInterval must be "off" or a multiple of 5, or Integer.valueOf
                // or setValue rejects it.
                if(b) {
                    final Dialog dialog = new Dialog(getActivity());
                    dialog.setContentView(R.layout.poll);
                    dialog.setTitle(R.string.polltitle);
                    final NumberPicker pollPicker = (NumberPicker) dialog.findViewById(R.id.numberPicker12);
                    pollPicker.setMaxValue(11);
                    pollPicker.setMinValue(0);

                    // Poll intervals of 5..60 minutes in steps of 5
                    String[] minuteRange = new String[12];
                    for (int i = 0; i < minuteRange.length; i++)
                        minuteRange[i] = String.valueOf(5 + i * 5);

                    pollPicker.setDisplayedValues(minuteRange);
                if(!pollInterval.equals("off")) pollPicker.setValue(Integer.valueOf(pollInterval) / 5 - 1);
                    else pollPicker.setValue(1);
                Button send = (Button) dialog.findViewById(R.id.btnSendMode);
                Button cancel = (Button) dialog.findViewById(R.id.btnModeCancel);
                send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Converts back from the index. For example, index 2 gives 2*5 + 5 = 15
                        // minutes, stored as "15".
                        int val = pollPicker.getValue() * 5 + 5;
                        pollInterval = String.valueOf(val);
                        ((TextView) (pushDialog.findViewById(R.id.textView107))).setText(getString(R.string.every) + " " + val + " min");
                        dialog.dismiss();
                    }
                });
                // Cancel in the picker unchecks pollCB, which fires this same listener with false
                // and clears the label again, and resets pollInterval to "off".
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((TextView)pushDialog.findViewById(R.id.textView107)).setText("");
                        pollCB.setChecked(false);
                        pollInterval = "off";
                        dialog.dismiss();
                    }
                });

                dialog.show();
               }
                else
                {
                    ((TextView)pushDialog.findViewById(R.id.textView107)).setText("");

                }
            }

        });


        // When always-on is stored, the timer is shown unchecked. Otherwise the textView105 note
        // stays empty.
        if(alwaysOn.equals("on")) {cb.setChecked(true); timerCB.setChecked(false);}
            else {cb.setChecked(false); ((TextView)pushDialog.findViewById(R.id.textView105)).setText("");}
            // Always-on excludes the timer and polling. Checking it unchecks and disables both and
            // dims their labels. Unchecking a checked timerCB also runs the timer listener's else
            // branch, which clears timerEnabled. Unchecking cb restores full opacity and
            // re-enables both options.
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    if(!isChecked) { alwaysOn ="off";
                        timerCB.setEnabled(true);
                        pollCB.setEnabled(true);
                        ((TextView)pushDialog.findViewById(R.id.textView103)).setAlpha(1f);
                        ((TextView)pushDialog.findViewById(R.id.textView104)).setAlpha(1f);
                        ((TextView)pushDialog.findViewById(R.id.textView106)).setAlpha(1f);
                        ((TextView)pushDialog.findViewById(R.id.textView107)).setAlpha(1f);
                        ((TextView)pushDialog.findViewById(R.id.textView105)).setText("");
                    }
                    else { alwaysOn = "on";
                        timerCB.setChecked(false);
                        timerCB.setEnabled(false);
                        pollCB.setChecked(false);
                        pollCB.setEnabled(false);
                        ((TextView)pushDialog.findViewById(R.id.textView103)).setAlpha(0.2f);
                        ((TextView)pushDialog.findViewById(R.id.textView104)).setAlpha(0.2f);
                        ((TextView)pushDialog.findViewById(R.id.textView106)).setAlpha(0.2f);
                        ((TextView)pushDialog.findViewById(R.id.textView107)).setAlpha(0.2f);
                        ((TextView)pushDialog.findViewById(R.id.textView105)).setText(getString(R.string.timersumm));
                    }
                }
            });
            // The restored timer label shows the sametime text when start equals end. Otherwise it
            // shows the range, for example "from: 22h:0m to: 6h:30m", with minutes not
            // zero-padded.
            if(timerEnabled) {timerCB.setChecked(true);
                if (timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute)) {
                    ((TextView)pushDialog.findViewById(R.id.textView106)).setText(R.string.sametime);
                }
                else
                    ((TextView)pushDialog.findViewById(R.id.textView106)).setText(getString(R.string.from) + ": " + timerOnHour + "h:" + timerOnMinute + "m " + getString(R.string.to) + ": " + timerOffHour + "h:" + timerOffMinute + "m");
            }
            else {((TextView)pushDialog.findViewById(R.id.textView106)).setText("");

                timerCB.setChecked(false);}
            timerCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Checking the timer unchecks always-on first. That fires cb's listener, which
                    // sets alwaysOn to "off" and re-enables the options. The timer then disables
                    // cb and opens timerDialog, whose OK or cancel decides timerEnabled.
                    if(isChecked)
                    {
                        cb.setChecked(false);
                        cb.setEnabled(false);
                        ((TextView)pushDialog.findViewById(R.id.textView3)).setAlpha(0.2f);
                        ((TextView)pushDialog.findViewById(R.id.textView105)).setAlpha(0.2f);
                        timerDialog.show();

                    }
                    else
                    {
                        cb.setEnabled(true);
                        ((TextView)pushDialog.findViewById(R.id.textView3)).setAlpha(1f);
                        ((TextView)pushDialog.findViewById(R.id.textView105)).setAlpha(1f);
                        ((TextView)pushDialog.findViewById(R.id.textView106)).setText("");
                        timerEnabled = false;
                    }

                }
            });
            // OK in pushDialog copies the checkbox states into pollInterval and the "timer"
            // preference, hands over to showInternetDialog, which stores the mode, and then
            // redraws the summaries.
            Button send = (Button) pushDialog.findViewById(R.id.btnSendMode);
            Button cancel = (Button) pushDialog.findViewById(R.id.btnModeCancel);

            send.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if(!pollCB.isChecked()) pollInterval = "off";
                    if(!timerCB.isChecked()) defaultPrefs.edit().putBoolean("timer",false).apply();
                    else defaultPrefs.edit().putBoolean("timer",true).apply();

                    showInternetDialog();
                    pushDialog.dismiss();
                    updateSummaries();

                }
            });
            // Cancel clears both the "timer" and "push" booleans in the default preferences and
            // undoes the preference that opened the dialog, the same way the cancel listener above
            // does.
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    defaultPrefs.edit().putBoolean("timer", false).apply();
                    defaultPrefs.edit().putBoolean("push",false).apply();
                    if(notifEnabled)emailNotifPref.setChecked(false);
                    else downloadPref.setValues(new HashSet<String>(Arrays.asList("",(smtpRefreshEnabled?"smtprefresh":""))));
                    pushDialog.dismiss();
                    updateSummaries();
                }
            });

        // The label is set again from the stored "timer" preference, replacing the text chosen
        // from timerEnabled above. onCreate wrote that preference from timerEnabled, so both give
        // the same result.
        if(!defaultPrefs.getBoolean("timer",false))
            ((TextView)pushDialog.findViewById(R.id.textView106)).setText("");
        else
            ((TextView)pushDialog.findViewById(R.id.textView106)).setText
                    (getString(R.string.from)+ ": " + timerOnHour + "h:" + timerOnMinute + "m " + getString(R.string.to) + ": " + timerOffHour + "h:" + timerOffMinute + "m");

        // The timer dialog gets a fresh LayoutParams with the same wrap-content sizing, so it does
        // not take over the attributes copied from pushDialog.
        lp = new WindowManager.LayoutParams();
            timerDialog = new Dialog(getActivity());
            timerDialog.setContentView(R.layout.autodowntimer);
            window = timerDialog.getWindow();
            lp.copyFrom(window.getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
            timerDialog.setTitle(R.string.autointtitle);
        // Equal start and end times cannot form a window. timerCB's listener is attached by now,
        // so unchecking a checked box also runs its else branch and clears timerEnabled. For
        // example, 0:0 to 0:0 after a fresh install ends here.
        if(timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute))
        {((TextView)pushDialog.findViewById(R.id.textView106)).setText("");
            timerCB.setChecked(false);
        }
            // Cancelling the timer picker turns the timer fully off and also undoes the preference
            // that opened the mode dialog chain, like the pushDialog cancel path.
            timerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    defaultPrefs.edit().putBoolean("timer",false).apply();
                    ((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
                    timerCB.setChecked(false);
                    timerEnabled = false;
                    if(notifEnabled)emailNotifPref.setChecked(false);
                    else downloadPref.setValues(new HashSet<String>(Arrays.asList("",(smtpRefreshEnabled?"smtprefresh":""))));
                    updateSummaries();
                }
            });
            // Hours range from 0 to 23 and minutes from 0 to 59, without wrap-around, so scrolling
            // stops at the ends instead of jumping from 23 to 0.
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
            send = (Button) timerDialog.findViewById(R.id.btnSendMode);
            cancel = (Button) timerDialog.findViewById(R.id.btnModeCancel);
            if(alwaysOn.equals("on"))
            {
                startHourPicker.setEnabled(false);
                startMinutePicker.setEnabled(false);
                endHourPicker.setEnabled(false);
                endMinutePicker.setEnabled(false);
            }
            else {
                startHourPicker.setEnabled(true);
                startMinutePicker.setEnabled(true);
                endHourPicker.setEnabled(true);
                endMinutePicker.setEnabled(true);
            }

            // The pickers start at the stored bounds. Integer.valueOf needs plain decimal strings
            // within the picker ranges set above.
            startHourPicker.setValue(Integer.valueOf(timerOnHour));
            startMinutePicker.setValue(Integer.valueOf(timerOnMinute));
            endHourPicker.setValue(Integer.valueOf(timerOffHour));
            endMinutePicker.setValue(Integer.valueOf(timerOffMinute));
            send.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The chosen values are stored in the fields even when they are rejected just
                    // below. For example, 6:00 to 6:00 keeps "6" and "0" but unchecks the timer
                    // and shows the "same" toast. 22:00 to 6:30 is accepted and shown as "from:
                    // 22h:0m to: 6h:30m".
                    timerOnHour = String.valueOf(startHourPicker.getValue());
                    timerOnMinute = String.valueOf(startMinutePicker.getValue());
                    timerOffHour = String.valueOf(endHourPicker.getValue());
                    timerOffMinute = String.valueOf(endMinutePicker.getValue());
                    if(timerCB.isChecked() && timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute))
                    {
                        ((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
                        timerCB.setChecked(false);
                        Toast.makeText(getActivity(), getString(R.string.same), Toast.LENGTH_LONG).show();
                        timerEnabled=false;
                    }
                    else if(timerCB.isChecked()) {((TextView)pushDialog.findViewById(R.id.textView106)).setText(getString(R.string.from)+ ": " + timerOnHour + "h:" + timerOnMinute + "m " + getString(R.string.to) + ": " + timerOffHour + "h:" + timerOffMinute + "m");
                        timerEnabled=true;}
                    else {((TextView)pushDialog.findViewById(R.id.textView106)).setText("");
                        timerEnabled=false;}
                    timerDialog.dismiss();
                }
            });
            // Cancel turns the timer off in both the field and the "timer" preference, and
            // unchecks timerCB. This call fires its listener, which re-enables always-on.
            cancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {

                    defaultPrefs.edit().putBoolean("timer",false).apply();
                    timerEnabled=false;
                    ((TextView)pushDialog.findViewById(R.id.textView106)).setText("");
                    timerCB.setChecked(false);
                    timerDialog.dismiss();
                }
            });


        smtpRecPref=(CheckBoxPreference)findPreference("smtpRec");
        if(smtpTo!=null&&!smtpTo.equals("")) smtpRecPref.setSummary(smtpTo);
        else smtpRecPref.setSummary(R.string.notset);
        foregroundPref = (CheckBoxPreference)findPreference("foreground");
        // A stored database value wins: "on" checks the box, and any other text unchecks it. With
        // no value, the "foreground" preference is used, defaulting to checked on API 26 and
        // above.
        foregroundPref.setChecked(foregroundSetting != null ? foregroundSetting.equals("on") : defaultPrefs.getBoolean("foreground", android.os.Build.VERSION.SDK_INT >= 26));

        smtpRefreshState = commonPrefs.getString("smtprefresh", "enabled");
        smtpRefreshEnabled = smtpRefreshState.equals("enabled");

        // Older versions stored "push" as a boolean
        try{ pushState = commonPrefs.getString("push","enabled");}
        catch(Exception e){
            if(commonPrefs.getBoolean("push",false)) pushState = "enabled";
            else pushState = "disabled";
        }

        pushEnabled = pushState.equals("enabled");

        downloadPref = (MultiSelectListPreference)findPreference("download");
        // Restores the selection with "" placeholders for the unset options. For example, push on
        // and refresh off gives {"push", ""}.
        downloadPref.setValues(new HashSet<String>(Arrays.asList((pushEnabled?"push":""),(smtpRefreshEnabled?"smtprefresh":""))));

        // Runs the same decoding as onSharedPreferenceChanged, reading the selection from
        // defaultPrefs rather than from newValue. Here, unlike that method, turning push off marks
        // pushState disabled even while notification is active. Returning true lets the framework
        // store the new selection.
        downloadPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                Set<String> set = defaultPrefs.getStringSet("download",new HashSet<String>());
                String[] array = set.toArray(new String[0]);
                boolean pushEnabledFlag = pushEnabled;
                pushEnabled = false;
                smtpRefreshEnabled = false;
                smtpRefreshState = "disabled";
                for (String e : array) {
                    if (e.equals("push")) pushEnabled = true;
                    if (e.equals("smtprefresh")) {smtpRefreshEnabled = true; smtpRefreshState="enabled";}
                }
                if (pushEnabled^pushEnabledFlag) {
                    if (pushEnabled) {
                        if (Build.VERSION.SDK_INT >= 23) {
                            notifEnabled = false;
                            showBatteryDialog();
                        } else {
                            notifEnabled=false;
                            pushDialog.setTitle(R.string.autointtitle);
                            ((TextView) pushDialog.findViewById(R.id.textView110)).setText(R.string.pushmode);
                            pushDialog.show();
                        }
                    } else {
                        pushState = "disabled";
                        updateSummaries();
                    }
                } else
                    updateSummaries();
                return true;
            }
        });

        shortcutPref = (CheckBoxPreference)findPreference("shortcut");
        // On API 25 the shortcut option is shown as unavailable and disabled. There,
        // updateShortcut would only build a ShortcutInfo without requesting a pin.
        if(Build.VERSION.SDK_INT==25) {shortcutPref.setSummary(getString(R.string.shnotavail)); shortcutPref.setEnabled(false);}
        if(commonPrefs.getBoolean("shortcut",false)) shortcutPref.setChecked(true);
        else shortcutPref.setChecked(false);

        emailNotifPref = (CheckBoxPreference) getPreferenceScreen().findPreference("email_notif");
        // The notification state defaults to "enabled" and is mirrored into the "email_notif"
        // checkbox before the change listener is registered, so no dialog opens here.
        notifState = commonPrefs.getString("notif","enabled");
        if(notifState.equals("enabled")) {
            notifEnabled = true;
            defaultPrefs.edit().putBoolean("email_notif",true).apply();
        }
        else {
            notifEnabled = false;
            defaultPrefs.edit().putBoolean("email_notif",false).apply();
            emailNotifPref.setSummary(R.string.off);
        }

        notifSettingsPref = (CheckBoxPreference) getPreferenceScreen().findPreference("notif_settings");
        // The notification-settings entry is removed from the screen below API 22.
        if(Build.VERSION.SDK_INT<22) getPreferenceScreen().removePreference(notifSettingsPref);

        // With app notifications blocked, the checkbox value is forced off while notifState and
        // notifEnabled keep what was loaded above.
        if(!NotificationManagerCompat.from(getActivity()).areNotificationsEnabled())
        {
            defaultPrefs.edit().putBoolean("email_notif",false).apply();
        }
        updateSummaries();
	}

    /**
     * Explains battery optimisation on API 23 and above, with wording chosen by notifEnabled.
     * Choosing an option opens the system settings screen and then chains to showInternetDialog,
     * as does the OK button. Cancelling undoes the preference that opened it.
     */
    protected void showBatteryDialog()
    {
        final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
        dialog.setContentView(R.layout.d23);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(R.string.warningtitle);
        if(notifEnabled){
            ((TextView)dialog.findViewById(R.id.textView108)).setText(R.string.enbattextnotif);
            ((TextView)dialog.findViewById(R.id.textView109)).setText(R.string.disbattextnotif);
        }
        else{
            ((TextView)dialog.findViewById(R.id.textView108)).setText(R.string.enbattext);
            ((TextView)dialog.findViewById(R.id.textView109)).setText(R.string.disbattext);}
        final RadioButton enableCB = (RadioButton) dialog.findViewById(R.id.rbEnableOpt);
        final RadioButton disableCB = (RadioButton) dialog.findViewById(R.id.rbDisableOpt);
        // The radio buttons reflect the current state: while the app is still optimised, the
        // "disable" button is checked and the other is relabelled. When the app is already exempt,
        // the "enable" button is checked instead.
        if(Build.VERSION.SDK_INT>=23)
        {
            final PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
            if(!pm.isIgnoringBatteryOptimizations(getActivity().getPackageName()))
            {
                disableCB.setChecked(true);
                enableCB.setText(R.string.disablebatopt);
            }
            else
            {enableCB.setChecked(true);
                disableCB.setText(R.string.enablebatopt);
            }

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    pushEnabled = false;
                    downloadPref.setValues(new HashSet<String>(Arrays.asList("",(smtpRefreshEnabled?"smtprefresh":""))));
                }
            });
        }
        // Only enableCB has a listener. Both branches open the system battery optimisation list,
        // and an exception when no activity handles that intent is only logged. The dialog then
        // closes and the internet warning follows.
        enableCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if(isChecked)
                {
                    try
                    {
                        startActivity(new Intent().setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        startActivity(new Intent().setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                dialog.dismiss();
                showInternetDialog();
            }
        });
        // The cancel path: notification mode unchecks the email checkbox. Push mode stores
        // "disabled" under "push" in the "common" preferences and reduces the download selection
        // to the refresh option.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(notifEnabled) emailNotifPref.setChecked(false);
                else {prefEditor.putString("push", "disabled").apply();
                    pushEnabled = false;
                    downloadPref.setValues(new HashSet<String>(Arrays.asList("",(smtpRefreshEnabled?"smtprefresh":""))));
                }
                updateSummaries();
            }
        });

        // The OK button is found after show, once the content view is attached. Its click chains
        // to the internet warning before dismissing this dialog.
        dialog.show();

        Button okTV = (Button) dialog.findViewById(R.id.btnOk);
        okTV.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showInternetDialog();
                dialog.dismiss();

            }
        });
    }

    /**
     * Last step of enabling push or notification. The button labelled "Ok" is set as the negative
     * button and stores the enabled state. The positive button, labelled cancel, and the cancel
     * listener both undo the preference that started the chain.
     */
    protected void showInternetDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.warningtitle);
        if(notifEnabled)builder.setMessage(R.string.internetnotif);
        else builder.setMessage(R.string.internet);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(notifEnabled) emailNotifPref.setChecked(false);
                else {prefEditor.putString("push", "disabled").apply();
                    pushEnabled = false;
                    downloadPref.setValues(new HashSet<String>(Arrays.asList("",(smtpRefreshEnabled?"smtprefresh":""))));
                }
                updateSummaries();
            }
        });
        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int button)
            {
                SharedPreferences prefs = PreferenceManager
                        .getDefaultSharedPreferences(getActivity());
                updateSummaries();
                // pushState becomes "enabled" in both modes. notifState is set only when
                // notification mode started the chain.
                if(notifEnabled) notifState = "enabled";
                pushState = "enabled";
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                // On API 23 and above only push and the recipient are upserted. Below 23 the
                // timer, polling and always-on choices from pushDialog are also written, by update
                // only, and AlarmManagerService is sent "stop".
                if(Build.VERSION.SDK_INT>=23)
                {
                    ContentValues cv = new ContentValues();
                    cv.put("push", pushState);
                    cv.put("smtpToMail", smtpTo);
                    cv.put("smtpToPassword", smtpToPassword);
                    Cursor cursor = db.query("smtp", null, null, null, null, null, null);
                    if(cursor.moveToFirst()) db.update("smtp", cv, null, null);
                    else db.insert("smtp", null, cv);
                    cursor.close();
                    db.close();

                }
                else
                {
                        ContentValues cv = new ContentValues();
                        cv.put("smtpToMail", smtpTo);
                        cv.put("smtpToPassword", smtpToPassword);
                        cv.put("push", pushState);
                        cv.put("timerOnHH", timerOnHour);
                        cv.put("timerOnMM", timerOnMinute);
                        cv.put("timerOffHH", timerOffHour);
                        cv.put("timerOffMM", timerOffMinute);
                        cv.put("alwaysOn", alwaysOn);
                        cv.put("poll", pollInterval);
                        if(timerEnabled) cv.put("timer", "on");
                        else cv.put("timer", "off");

                        db.update("smtp", cv, null, null);
                        getActivity().startService(new Intent(getActivity(), AlarmManagerService.class).putExtra("action", "stop"));

                }
                db.close();
                // Passing null to putStringSet removes the "messages" key from the "Messages"
                // preferences. The local "stop_job" broadcast then goes to receivers in this app.
                getActivity().getSharedPreferences("Messages",Context.MODE_PRIVATE).edit().putStringSet("messages", null).apply();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("stop_job"));

            }});
        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int button) {
                if(notifEnabled) emailNotifPref.setChecked(false);
                else {prefEditor.putString("push", "disabled").apply();
                    pushEnabled = false;
                    downloadPref.setValues(new HashSet<String>(Arrays.asList("",(smtpRefreshEnabled?"smtprefresh":""))));
                    }
                updateSummaries();
            }});
        builder.show();
    }

    /**
     * Rebuilds the download and email summaries from the fields and the "email_notif" and "timer"
     * preferences. On API 23 and above the text depends only on battery optimisation. Below 23 it
     * depends on always-on, the timer window and the poll interval.
     */
    private void updateSummaries() {
        if(pushEnabled || defaultPrefs.getBoolean("email_notif",false)) {

            if(Build.VERSION.SDK_INT>=23)
            {
                final PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                // For example, push on while the app is still battery optimised shows
                // awakelistening. Push on while the app is exempt shows alwayslistening.
                if(!pm.isIgnoringBatteryOptimizations(getActivity().getPackageName())) {
                    downloadPref.setSummary(R.string.awakelistening);
                    if(defaultPrefs.getBoolean("email_notif",false))
                        emailNotifPref.setSummary(R.string.awakelisteningnotif);
                }
                else {downloadPref.setSummary(R.string.alwayslistening);
                    if(defaultPrefs.getBoolean("email_notif",false))
                        emailNotifPref.setSummary(R.string.alwayslisteningnotif);
                }
            }
            else {
                if (alwaysOn.equals("on")) {downloadPref.setSummary(R.string.alwayslistening);
                    if(defaultPrefs.getBoolean("email_notif",false))
                    emailNotifPref.setSummary(R.string.alwayslisteningnotif);}
                else {
                    ((TextView) pushDialog.findViewById(R.id.textView105)).setText("");
                    // Example below API 23: with the timer on, 22:00 to 6:30 and polling "15", the
                    // download summary holds the range and, on a second line, "every 15 min" plus
                    // the insleep text. With equal bounds the range is left out.
                    if (defaultPrefs.getBoolean("timer", false)) {

                        if (timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute)) {
                            if (pollInterval.equals("off")) {downloadPref.setSummary(R.string.awakelistening);
                                if(defaultPrefs.getBoolean("email_notif",false))
                                    emailNotifPref.setSummary(R.string.awakelisteningnotif);}
                            else {downloadPref.setSummary(getString(R.string.every) + " " + pollInterval + " min " + getString(R.string.insleep));
                                if(defaultPrefs.getBoolean("email_notif",false))
                                    emailNotifPref.setSummary(getString(R.string.every) + " " + pollInterval + " min " + getString(R.string.insleep));}
                        } else {
                            if (pollInterval.equals("off"))
                                {downloadPref.setSummary(getString(R.string.from) + ": " + timerOnHour + "h:" + timerOnMinute + "m" + getString(R.string.to) + ": " + timerOffHour + "h:" + timerOffMinute + "m");
                                    if(defaultPrefs.getBoolean("email_notif",false))
                                        emailNotifPref.setSummary(getString(R.string.fromnotif) + ": " + timerOnHour + "h:" + timerOnMinute + "m" + getString(R.string.to) + ": " + timerOffHour + "h:" + timerOffMinute + "m");}
                            else
                                {downloadPref.setSummary(getString(R.string.from) + ": " + timerOnHour + "h:" + timerOnMinute + "m" + getString(R.string.to) + ": " + timerOffHour + "h:" + timerOffMinute + "m\n" + getString(R.string.every) + " " + pollInterval + " min " + getString(R.string.insleep));
                                    if(defaultPrefs.getBoolean("email_notif",false))
                                    emailNotifPref.setSummary(getString(R.string.fromnotif) + ": " + timerOnHour + "h:" + timerOnMinute + "m" + getString(R.string.to) + ": " + timerOffHour + "h:" + timerOffMinute + "m\n" + getString(R.string.every) + " " + pollInterval + " min " + getString(R.string.insleep));}
                        }
                    }
                    else {
                        if(!pollInterval.equals("off"))
                            {downloadPref.setSummary(getString(R.string.every) + " " + pollInterval + " min " + getString(R.string.insleep));
                                if(defaultPrefs.getBoolean("email_notif",false))
                                    emailNotifPref.setSummary(getString(R.string.every) + " " + pollInterval + " min " + getString(R.string.insleep));}
                        else {downloadPref.setSummary(R.string.awakelistening);
                            if(defaultPrefs.getBoolean("email_notif",false))
                                emailNotifPref.setSummary(R.string.awakelisteningnotif);}
                    }
                }
            }
            // The refresh line is appended to the text built above only when push is on. When only
            // email notification is active, the download summary is replaced by the refresh line
            // or by "off".
            if(pushEnabled){
                if(smtpRefreshEnabled) downloadPref.setSummary(downloadPref.getSummary()+"\n"+getString(R.string.downloadatopening) + " " + getString(R.string.on));
                else downloadPref.setSummary(downloadPref.getSummary()+"\n"+getString(R.string.downloadatopening) + " " + getString(R.string.off));
            }else if(smtpRefreshEnabled) downloadPref.setSummary(getString(R.string.downloadatopening) + " " + getString(R.string.on));
            else downloadPref.setSummary(R.string.off);

        } else {
            if(smtpRefreshEnabled){ downloadPref.setSummary(getString(R.string.downloadatopening) + " " + getString(R.string.on));
                emailNotifPref.setSummary(R.string.off);}
            else {downloadPref.setSummary(R.string.off);
                emailNotifPref.setSummary(R.string.off);}}
        if(smtpTo!=null&&!smtpTo.equals("")) smtpRecPref.setSummary(smtpTo);
        // Blocked app notifications override the email summary and disable the checkbox. The
        // preference value is forced off in onCreate and onResume, not here.
        if(notifSettingsPref!=null) {
            if(NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                notifSettingsPref.setSummary("");
                emailNotifPref.setEnabled(true);
            }
            else {
                notifSettingsPref.setSummary(R.string.notificationsblocked);
                emailNotifPref.setSummary(getString(R.string.off)+"\n"+getString(R.string.enablenotiffirst));
                emailNotifPref.setEnabled(false);
            }
        }
    }


    /**
     * Registers the change listener on each resume. It also re-checks notification permission
     * after the user returns from system settings. When notifications are blocked, "email_notif"
     * is set to false. The listener is registered by then, so a change from true runs the
     * email_notif else branch and marks notifState disabled.
     */
    @Override
	public void onResume() 
	{
		super.onResume();
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
        if(notifSettingsPref!=null) {
            if(NotificationManagerCompat.from(getActivity()).areNotificationsEnabled()) {
                notifSettingsPref.setSummary("");
                emailNotifPref.setEnabled(true);
                updateSummaries();
            }
            else {
                notifSettingsPref.setSummary(R.string.notificationsblocked);
                emailNotifPref.setSummary(getString(R.string.off)+"\n"+getString(R.string.enablenotiffirst));
                emailNotifPref.setEnabled(false);
                defaultPrefs.edit().putBoolean("email_notif",false).apply();
            }
        }
	}

    /**
     * Called from outside this class on back navigation. After a recipient change the recreate
     * dialog decides how the activity ends. Otherwise the activity finishes at once.
     */
    public void handleBack() {
        if(recipientChanged) recreateDialogBuilder.show();
        else {
            getActivity().finish();
        }
    }



    /**
     * Saves everything on exit. It unregisters the listener, locks orientation, writes the states
     * to the "common" preferences, saves a valid recipient to the smtp row, then starts or stops
     * background work depending on pushState, notifState and every camera table.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Lock the current orientation, including the reverse variants
        switch(getResources().getConfiguration().orientation)
        {
            // Example: in portrait with rotation 90 or 180 the lock is reverse portrait. In
            // landscape, rotation 0 or 90 keeps normal landscape and any other rotation gives
            // reverse landscape.
            case Configuration.ORIENTATION_PORTRAIT:
                if (Build.VERSION.SDK_INT < 8) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
                int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_180) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (Build.VERSION.SDK_INT < 8) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                }
                int rotation1 = getActivity().getWindowManager().getDefaultDisplay().getRotation();
                if (rotation1 == Surface.ROTATION_0 || rotation1 == Surface.ROTATION_90) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                } else {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                break;
        }
        // States go to the "common" preferences before the recipient check, so they are saved even
        // when the database step below is skipped.
        prefEditor.putString("push",pushState);
        prefEditor.putString("notif",notifState);
        prefEditor.putString("smtprefresh",smtpRefreshState);
        prefEditor.apply();
        // A recipient counts as valid only with an "@" and a non-empty password. Otherwise only a
        // toast is shown, and no smtp row write, "common" flag or service start happens.
        if(smtpTo==null || !smtpTo.contains("@") || smtpToPassword.equals("")) Toast.makeText(getActivity(), getString(R.string.wrongrecemail), Toast.LENGTH_LONG).show();
        else {
            ContentValues cv = new ContentValues();
            cv.put("smtpToMail", smtpTo);
            cv.put("smtpToPassword", smtpToPassword);
            cv.put("push", pushState);
            // The foreground choice is taken from the checkbox's stored preference, with the same
            // API 26 default used in onCreate.
            if(!defaultPrefs.getBoolean("foreground",android.os.Build.VERSION.SDK_INT>=26)) cv.put("foreground", "off");
            else cv.put("foreground", "on");
            // The row is updated only when some row already holds a non-empty address. Otherwise a
            // new row is inserted.
            Cursor cursor = db.query("smtp",new String[]{"smtpToMail"},"smtpToMail!=?",new String[]{""},null,null,null);
            if(cursor.getCount()>0)
                db.update("smtp", cv, null, null);
            else db.insert("smtp", null, cv);
            cursor.close();
            getActivity().getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("common", "enabled").apply();
            // Needs an enabled state and a connection in the snapshot from onCreate. A changed
            // recipient restarts IMAPListener; otherwise AlarmManagerService is told "networkUp".
            if((pushState.equals("enabled")||notifState.equals("enabled"))&&activeNetwork!=null&&activeNetwork.isConnected())
            {
                if(recipientChanged) getActivity().startService(new Intent(getActivity(), IMAPListener.class).putExtra("action", "restart"));
                else getActivity().startService(new Intent(getActivity(), AlarmManagerService.class).putExtra("action", "networkUp"));
            }
        }
        // Stop background listening when no camera table still needs it
        if(pushState.equals("disabled") && notifState.equals("disabled"))
        {
            // Each of the twelve camera tables is searched for rows with smtp enabled and push or
            // notification enabled. The four columns requested are not read, because only the row
            // counts matter.
            Cursor cursor1 = db.query("acorn", new String[]{"smtp","notif","push","pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor2 = db.query("sifar", new String[]{"smtp","notif","push","pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor3 = db.query("sifar3g", new String[]{"smtp","notif","push","pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor4 = db.query("other", new String[]{"smtp","notif","push", "pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor5 = db.query("balever", new String[]{"smtp","notif","push", "pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor6 = db.query("acorn3g", new String[]{"smtp","notif","push", "pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor7 = db.query("acorn4g", new String[]{"smtp","notif","push", "pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor8 = db.query("spromise", new String[]{"smtp","notif","push", "pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor9 = db.query("phototrap", new String[]{"smtp","notif","push", "pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor10 = db.query("keepguard", new String[]{"smtp","notif","push", "pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor11 = db.query("sifar35g", new String[]{"smtp","notif","push", "pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);
            Cursor cursor12 = db.query("sifar4g", new String[]{"smtp","notif","push", "pphone"}, "smtp=? AND ( push=? OR notif=? )", new String[]{"enabled", "enabled", "enabled"}, null, null, null);

            // Only when all twelve counts add up to zero is background listening shut down. The
            // service gets "stop", saved messages are cleared, "stop_job" is broadcast and the
            // smtp row's push is set to "disabled".
            if(cursor1.getCount()+cursor2.getCount()+cursor4.getCount()+cursor3.getCount()+cursor5.getCount()+cursor6.getCount()+cursor8.getCount()+cursor9.getCount()+cursor10.getCount()+cursor7.getCount()+cursor11.getCount()+cursor12.getCount()==0) {
                getActivity().startService(new Intent(getActivity(), AlarmManagerService.class).putExtra("action", "stop"));
                getActivity().getSharedPreferences("Messages",Context.MODE_PRIVATE).edit().putStringSet("messages", null).apply();
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("stop_job"));
                ContentValues cv = new ContentValues();
                cv.put("push", "disabled");
                db.update("smtp", cv, null, null);
            }
            cursor1.close();
            cursor2.close();
            cursor4.close();
            cursor3.close();
            cursor5.close();
            cursor6.close();
            cursor8.close();
            cursor9.close();
            cursor10.close();
            cursor7.close();
            cursor11.close();
            cursor12.close();
        }
        // The database opened at the start of onDestroy is closed after both branches, including
        // the early toast path.
        db.close();
    }


    /**
     * Brings the launcher shortcut in line with three "common" flags. It acts when "shortcut"
     * differs from "shortcutCreated", or when both "shortcut" and "shortcutRecreate" are set. For
     * example, wanted and not created leads to creation. Created but no longer wanted leads to
     * removal. Wanted, created and flagged for recreation leads to removal, after which a later
     * call creates it again.
     */
    void updateShortcut() {
        if (commonPrefs.getBoolean("shortcut", false) ^ commonPrefs.getBoolean("shortcutCreated", false) || commonPrefs.getBoolean("shortcut", false) && commonPrefs.getBoolean("shortcutRecreate", false)) {
            ShortcutManager shortcutManager = null;
            ShortcutInfo.Builder builder = null;
            Intent shortcutIntent = new Intent(getActivity(), PhotogalleryView.class);
            shortcutIntent.setAction("cameraView");
            shortcutIntent.putExtra("tname", "common");
            shortcutIntent.putExtra("camtype", "common");
            shortcutIntent.putExtra("shortcut", true);
            Intent addIntent = new Intent();
            // Below API 25 the legacy launcher broadcast extras are used. From API 25 a
            // ShortcutInfo with id "common" is built around the same gallery intent.
            if (Build.VERSION.SDK_INT < 25)
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            else {
                shortcutManager = getActivity().getSystemService(ShortcutManager.class);
                builder = new ShortcutInfo.Builder(getActivity(), "common");
                builder.setShortLabel("common");
                builder.setLongLabel("common");
                builder.setIntent(shortcutIntent);

            }
            if (Build.VERSION.SDK_INT < 25)
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getActivity(), (R.drawable.comgal60)));
            else builder.setIcon(Icon.createWithResource(getActivity(),
                    (R.drawable.comgal60)));
            if (commonPrefs.getBoolean("shortcut", false) && !commonPrefs.getBoolean("shortcutCreated", false)) {
                if (Build.VERSION.SDK_INT < 25) {
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.commongallery));
                    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                    getActivity().sendBroadcast(addIntent);
                } else {
                    ShortcutInfo pinShortcutInfo = builder.build();
                    // A pin request is made only above API 25. On API 25 the ShortcutInfo is built
                    // but not submitted, and "shortcutCreated" is still marked true. Any exception
                    // from the request is only logged.
                    if (Build.VERSION.SDK_INT > 25) {
                        try {
                            shortcutManager.requestPinShortcut(pinShortcutInfo, null);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // commit writes the flags synchronously, so the removal condition below reads
                // "shortcutRecreate" as false after a creation.
                commonPrefs.edit().putBoolean("shortcutCreated", true).commit();
                commonPrefs.edit().putBoolean("shortcutRecreate", false).commit();
            }

            if (!commonPrefs.getBoolean("shortcut", false) && commonPrefs.getBoolean("shortcutCreated", false)
                    || commonPrefs.getBoolean("shortcut", false) && commonPrefs.getBoolean("shortcutRecreate", false)) {
                // On API 23 and above the shortcut itself is not removed here. A warning dialog
                // with the removeshortcut text is shown instead, and "shortcutCreated" is cleared
                // in either case.
                if (Build.VERSION.SDK_INT >= 23) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity(), android.R.style.Theme_DeviceDefault_Light_Dialog);
                    builder1.setTitle(R.string.warningtitle);
                    builder1.setMessage(getString(R.string.removeshortcut));
                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                    builder1.show();
                    if (!commonPrefs.getBoolean("shortcutRecreate", false))
                        prefEditor.putBoolean("shortcutCreated", false).commit();
                }
                else
                {
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.commongallery));
                    // Below API 23 the launcher is asked to remove the shortcut matching the same
                    // name and intent used for installing it.
                    addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
                    getActivity().sendBroadcast(addIntent);
                }
                commonPrefs.edit().putBoolean("shortcutCreated", false).commit();
            }


        }
    }

}
