/*
 * Settings screen for the common gallery. It mirrors preference edits into the smtp table of
 * PhotogalleryView's database and drives the setup of push listening. onCreate loads the table
 * into string fields, builds two custom dialogs (push options and a downtime timer) with their
 * listeners, and fills preference summaries from the loaded values. onSharedPreferenceChanged
 * reacts to edits of the default preferences and copies each value either into the table or into
 * the private "common" preferences that updateShortcut reads. Turning push on leads through
 * showBatteryOptimizationDialog (API 23 and up) or the push dialog to showConnectionWarning, whose
 * Ok button writes the push settings and starts the background services.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Icon;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * onResume registers this activity on the default SharedPreferences, so the preferences defined in
 * pref_common report their changes to onSharedPreferenceChanged; the fields below cache table
 * values as strings between the dialogs.
 */
public class settings_common_gallery extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * String copies of smtp columns: poll holds a minute count such as "15" or the literal "off",
     * alwaysOn holds "on" or "off", and the four timer fields hold hour and minute numbers that
     * are parsed with Integer.valueOf.
     */
    String smtpToMail, pushSetting, smtpToPassword, timerOnHour, timerOnMinute, timerOffHour, timerOffMinute, alwaysOn, poll;
    /**
     * Accumulates column values across change events: once smtpToMail or smtpToPassword has been
     * put here, every later update with smtpValues writes it again.
     */
    ContentValues smtpValues;
    SQLiteDatabase database;
    EditTextPreference smtpToPref, pwdToPref;
    SwitchPreference pushPref;
    CheckBoxPreference shortcutPref, smtpRefreshPref, emailNotifPref;
    Boolean defaultFlag = false;
    /**
     * Edits the private "common" file, not the default preferences that the listener observes;
     * updateShortcut reads its shortcut flag from that file.
     */
    SharedPreferences.Editor prefsEditor;
    PhotogalleryView.DatabaseHelper dbHelper;
    SharedPreferences defaultPrefs, commonPrefs;
    Dialog autoDowntimerDialog, pushDialog;
    NumberPicker timerOnHourPicker, timerOnMinutePicker, timerOffHourPicker, timerOffMinutePicker;
    /**
     * Captured once in onCreate; showConnectionWarning uses this snapshot, not a fresh check, to
     * decide whether to start the services.
     */
    NetworkInfo activeNetworkInfo;

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
        // Each key is tested separately; by the time this runs the default preferences already
        // hold the new value, so getText and isChecked return it.
        if (key.equals("smtpTo"))
        {
            smtpValues.put("smtpToMail", smtpToPref.getText());
            // A null where clause updates every row of smtp, so all rows receive the same values.
            database.update("smtp", smtpValues, null, null);

            // A cleared or empty address shows the notset summary instead of a blank line.
            if(smtpToPref.getText()==null || smtpToPref.getText().equals(""))
            {
                smtpToPref.setSummary(R.string.notset);
            }
            else
            {
                smtpToPref.setSummary(smtpToPref.getText());
            }
        }

        if (key.equals("pwdTo"))
        {
            smtpValues.put("smtpToPassword", pwdToPref.getText());
            database.update("smtp", smtpValues, null, null);

            if(pwdToPref.getText()==null || pwdToPref.getText().equals(""))
            {
                pwdToPref.setSummary(R.string.notset);
            }
            else
            {
                // The summary only says whether a password is set; the text itself is never shown.
                pwdToPref.setSummary(R.string.pwdset);
            }
        }

        if (key.equals("push"))
        {
            if (pushPref.isChecked())
            {
                // This only records "enabled" in smtpValues; it reaches the table with the next
                // smtpValues update, or through showConnectionWarning, which writes push itself.
                smtpValues.put("push", "enabled");

                // API 23 and newer first asks about battery optimization, which then leads to
                // showConnectionWarning; older versions open the push options dialog.
                if (Build.VERSION.SDK_INT >= 23)
                {
                    showBatteryOptimizationDialog();
                }
                else
                {
                    pushDialog.show();
                }
            }
            else
            {
                // This branch is also reached when a dialog calls pushPref.setChecked(false) and
                // the switch changes, because that call persists false to the default preferences
                // and fires this listener again.
                prefsEditor.putBoolean("push", false).apply();
                // Removing the key keeps later smtpTo or pwdTo updates from writing "enabled" back
                // into the table.
                smtpValues.remove("push");

                database = dbHelper.getWritableDatabase();
                ContentValues cv = new ContentValues();
                cv.put("push", "disabled");
                database.update("smtp", cv, null, null);
                pushPref.setSummary(R.string.pushoffsumm);

                // By the time AlarmManagerService receives the stop action, the table already says
                // disabled.
                startService(new Intent(this,AlarmManagerService.class)
                .putExtra("action", "stop"));
            }
        }

        if (key.equals("shortcut"))
        {
            if (shortcutPref.isChecked())
            {
                // The flag is copied into the "common" file because updateShortcut reads it from
                // there, together with shortcutCreated and shortcutRecreate.
                prefsEditor.putBoolean("shortcut", true);
                shortcutPref.setSummary(getString(R.string.shortcutwillbecreated));
            }
            else
            {
                prefsEditor.putBoolean("shortcut", false);

                // API 23 and 24 get the removeshortcut text; from API 23 updateShortcut shows a
                // removal dialog instead of sending an uninstall broadcast.
                if(Build.VERSION.SDK_INT >= 23 && Build.VERSION.SDK_INT < 25)
                    shortcutPref.setSummary(getString(R.string.removeshortcut));
                else
                    shortcutPref.setSummary(getString(R.string.shortcutwillberemoved));
            }

            // apply has to run before updateShortcut, which reads the flag back from the same
            // file; apply updates the in-memory copy at once, so that read sees the new value.
            prefsEditor.apply();
            updateShortcut();
        }

        // smtp_refresh and email_notif are only copied into the "common" file; nothing else
        // happens for them here.
        if (key.equals("smtp_refresh"))
        {
            if(smtpRefreshPref.isChecked())
            {
                prefsEditor.putBoolean("smtp_refresh", true).apply();
            }
            else
            {
                prefsEditor.putBoolean("smtp_refresh", false).apply();
            }
        }

        if (key.equals("email_notif"))
        {
            if(emailNotifPref.isChecked())
            {
                prefsEditor.putBoolean("email_notif", true).apply();
            }
            else
            {
                prefsEditor.putBoolean("email_notif", false).apply();
            }
        }

    }

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

        addPreferencesFromResource(R.xml.pref_common);

        dbHelper = new PhotogalleryView.DatabaseHelper(getBaseContext());
        database = dbHelper.getWritableDatabase();

        // Reads every column; the loop leaves the fields holding the last row's values, and with
        // no rows they stay null.
        Cursor cursor = database.query("smtp", null, null, null, null, null, null);

        if (cursor.moveToFirst())
        {
            do
            {
                smtpToMail = cursor.getString(cursor.getColumnIndex("smtpToMail"));
                smtpToPassword = cursor.getString(cursor.getColumnIndex("smtpToPassword"));
                pushSetting = cursor.getString(cursor.getColumnIndex("push"));
                timerOnHour = cursor.getString(cursor.getColumnIndex("timerOnHH"));
                timerOnMinute = cursor.getString(cursor.getColumnIndex("timerOnMM"));
                timerOffHour = cursor.getString(cursor.getColumnIndex("timerOffHH"));
                timerOffMinute = cursor.getString(cursor.getColumnIndex("timerOffMM"));
                alwaysOn = cursor.getString(cursor.getColumnIndex("alwaysOn"));
                poll = cursor.getString(cursor.getColumnIndex("poll"));

            }
            while (cursor.moveToNext());
        }

        cursor.close();

        // Created empty after the load, so the first change event writes only the column it
        // concerns.
        smtpValues = new ContentValues();

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        // "common" is a private file separate from defaultPrefs: the timer flag lives in
        // defaultPrefs, while the shortcut flags live here.
        commonPrefs=getSharedPreferences("common",MODE_PRIVATE);
        prefsEditor=commonPrefs.edit();

        /*-------------------- PUSH dialog------------------------------------------------------------------------------------------------*/

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Push options dialog with always-on, timer and poll checkboxes; the downtime and poll
        // dialogs also write their status texts into its labels.
        pushDialog = new Dialog(this);
        pushDialog.setContentView(R.layout.dpush);
        // The window attributes are copied, set to wrap content and written back, so the dialog
        // sizes itself to its layout.
        lp.copyFrom(pushDialog.getWindow().getAttributes());
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        pushDialog.getWindow().setAttributes(lp);
        ((TextView)pushDialog.findViewById(android.R.id.title)).setSingleLine(false);
        pushDialog.setTitle(R.string.autointtitle);
        // Backing out of the dialog turns the push switch off, which runs the disable path in
        // onSharedPreferenceChanged.
        pushDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pushPref.setChecked(false);
            }
        });

        // Declared final so the listeners below can reach them; each box's listener changes the
        // others to keep the modes consistent.
        final CheckBox alwaysOnBox, timerBox, pollBox;

        alwaysOnBox = (CheckBox) pushDialog.findViewById(R.id.checkBox);
        timerBox = (CheckBox) pushDialog.findViewById(R.id.checkBox8);
        pollBox = (CheckBox) pushDialog.findViewById(R.id.checkBox9);

        // The initial state is set before the listener is attached below, so opening the screen
        // does not pop up the poll picker.
        if (!poll.equals("off"))
        {
            pollBox.setChecked(true);
            ((TextView) pushDialog.findViewById(R.id.textView107)).setText(getString(R.string.every) + " " + poll + " min ");
        }
        else
        {
            pollBox.setChecked(false);
            ((TextView) pushDialog.findViewById(R.id.textView107)).setText("");
        }

        pollBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    // A separate picker dialog opens each time the poll box becomes checked.
                    final Dialog dialog = new Dialog(settings_common_gallery.this);
                    dialog.setContentView(R.layout.poll);
                    dialog.setTitle(R.string.polltitle);
                    final NumberPicker picker;
                    picker = (NumberPicker) dialog.findViewById(R.id.numberPicker12);
                    // Picker indexes 0 to 11 display 5, 10, and so on up to 60 minutes: index i
                    // shows 5 + i * 5.
                    picker.setMaxValue(11);
                    picker.setMinValue(0);

                    String[] polls = new String[12];
                    for (int i = 0; i < 12; i++)
                    {
                        polls[i] = String.valueOf((5 + i * 5));
                    }

                    picker.setDisplayedValues(polls);

                    if (!poll.equals("off"))
                    {
                        // Maps the stored minutes back to an index. For example, poll "15" gives
                        // 15 / 5 - 1 = 2, which displays 15; a value that is not a multiple of 5
                        // rounds down through integer division.
                        picker.setValue((Integer.valueOf(poll) / 5) - 1);
                    }
                    else
                    {
                        // With polling off, the picker starts at index 1, which is 10 minutes.
                        picker.setValue(1);
                    }

                    Button btnSendMode = (Button) dialog.findViewById(R.id.btnSendMode);
                    btnSendMode.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Inverse of the mapping above: index 2 yields 15 minutes. poll is
                            // held only in memory until showConnectionWarning writes it to the
                            // table.
                            int i = 5 + picker.getValue() * 5;
                            poll = String.valueOf(i);
                            ((TextView) pushDialog.findViewById(R.id.textView107)).setText(getString(R.string.every) + " " + i + " min");

                            dialog.dismiss();
                        }
                    });

                    // Cancelling the picker turns polling back off.
                    Button btnCancel = (Button) dialog.findViewById(R.id.btnModeCancel);
                    btnCancel.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            ((TextView) pushDialog.findViewById(R.id.textView107)).setText("");
                            // Unchecking fires the poll box listener's else branch, which also
                            // clears the label.
                            pollBox.setChecked(false);
                            poll = "off";

                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
                else
                {
                    ((TextView) pushDialog.findViewById(R.id.textView107)).setText("");
                }
            }
        });

        if (alwaysOn.equals("on"))
        {
            alwaysOnBox.setChecked(true);
        }
        else
        {
            alwaysOnBox.setChecked(false);
            ((TextView) pushDialog.findViewById(R.id.textView105)).setText("");
        }

        // Always-on and the other two modes exclude each other: checking it clears and disables
        // the timer and poll boxes and dims their labels to 0.2 alpha.
        alwaysOnBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(!isChecked)
                {
                    alwaysOn = "off";

                    // Unchecking restores the other boxes and full label opacity; alwaysOn stays
                    // in memory until a confirm path writes it.
                    timerBox.setEnabled(true);
                    pollBox.setEnabled(true);
                    ((TextView) pushDialog.findViewById(R.id.textView103)).setAlpha(1);
                    ((TextView) pushDialog.findViewById(R.id.textView104)).setAlpha(1);
                    ((TextView) pushDialog.findViewById(R.id.textView106)).setAlpha(1);
                    ((TextView) pushDialog.findViewById(R.id.textView107)).setAlpha(1);
                    ((TextView) pushDialog.findViewById(R.id.textView105)).setText("");
                }
                else
                {
                    alwaysOn = "on";

                    // If the timer and poll boxes were checked, these calls fire their listeners'
                    // unchecked branches, which clear the matching status texts.
                    timerBox.setChecked(false);
                    timerBox.setEnabled(false);
                    pollBox.setChecked(false);
                    pollBox.setEnabled(false);
                    ((TextView) pushDialog.findViewById(R.id.textView103)).setAlpha(0.2f);
                    ((TextView) pushDialog.findViewById(R.id.textView104)).setAlpha(0.2f);
                    ((TextView) pushDialog.findViewById(R.id.textView106)).setAlpha(0.2f);
                    ((TextView) pushDialog.findViewById(R.id.textView107)).setAlpha(0.2f);
                    ((TextView) pushDialog.findViewById(R.id.textView105)).setText(getString(R.string.timersumm));
                }
            }
        });

        // The timer flag comes from the default preferences, while the times come from the table.
        if (defaultPrefs.getBoolean("timer", false))
        {
            timerBox.setChecked(true);

            // Equal on and off times show the sametime text instead of a from/to range.
            if (timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute))
            {
                ((TextView) pushDialog.findViewById(R.id.textView106)).setText(R.string.sametime);
            }
            else
            {
                ((TextView) pushDialog.findViewById(R.id.textView106)).setText(getString(R.string.from) + ": " + timerOnHour + "h" + ":" + timerOnMinute + "m " + getString(R.string.to) + ": " + timerOffHour + "h" + ":" + timerOffMinute + "m");
            }
        }
        else
        {
            ((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
            timerBox.setChecked(false);
        }

        // Checking the timer clears always-on, which fires that listener and sets alwaysOn to
        // "off", then opens the downtime dialog. autoDowntimerDialog is created further down in
        // onCreate, so it exists before any user click can reach this.
        timerBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    alwaysOnBox.setChecked(false);
                    alwaysOnBox.setEnabled(false);
                    ((TextView) pushDialog.findViewById(R.id.textView3)).setAlpha(0.2f);
                    ((TextView) pushDialog.findViewById(R.id.textView105)).setAlpha(0.2f);

                    autoDowntimerDialog.show();
                }
                else
                {
                    alwaysOnBox.setEnabled(true);
                    ((TextView) pushDialog.findViewById(R.id.textView3)).setAlpha(1);
                    ((TextView) pushDialog.findViewById(R.id.textView105)).setAlpha(1);
                    ((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
                }
            }
        });

        Button btnOk, btnCancel;

        btnOk = (Button) pushDialog.findViewById(R.id.btnSendMode);
        btnCancel = (Button) pushDialog.findViewById(R.id.btnModeCancel);

        btnOk.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // poll keeps the picked minutes only while its box is checked.
                if (!pollBox.isChecked())
                {
                    poll = "off";
                }

                if (timerBox.isChecked())
                {
                    // commit writes synchronously, so the flag is stored before
                    // showConnectionWarning reads it.
                    defaultPrefs.edit().putBoolean("timer", true).commit();
                }
                else
                {
                    defaultPrefs.edit().putBoolean("timer", false).commit();
                }

                // Any selected mode moves on to the connection warning, which writes the settings;
                // with none selected, push is turned off and the off state is written here.
                if (alwaysOnBox.isChecked() || timerBox.isChecked() || pollBox.isChecked())
                {
                    showConnectionWarning();
                }
                else
                {
                    // Unchecking also fires onSharedPreferenceChanged for push if the switch
                    // changes, which writes disabled and stops AlarmManagerService.
                    pushPref.setChecked(false);
                    pushPref.setSummary(R.string.pushoffsumm);

                    ContentValues values = new ContentValues();

                    values.put("push", "disabled");
                    values.put("alwaysOn", "off");
                    values.put("poll", "off");

                    // Reopens the handle if it has been closed, before writing.
                    if (!database.isOpen())
                    {
                        database = dbHelper.getWritableDatabase();
                    }

                    database.update("smtp", values, null, null);
                }

                pushDialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both branches clear the timer flag, so cancelling discards a timer chosen in
                // this dialog.
                if (!defaultPrefs.getBoolean("timer", false))
                {
                    defaultPrefs.edit().putBoolean("timer", false).commit();
                }
                else
                {
                    defaultPrefs.edit().putBoolean("timer", false).commit();
                }

                pushPref.setChecked(false);
                pushDialog.dismiss();
            }
        });

        if (!defaultPrefs.getBoolean("timer", false))
        {
            ((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
        }
        else
        {
            ((TextView) pushDialog.findViewById(R.id.textView106)).setText(getString(R.string.from) + ": " + timerOnHour + "h" + ":" + timerOnMinute + "m " + getString(R.string.to) + ": " + timerOffHour + "h" + ":" + timerOffMinute + "m");
        }

        /*-------------------- end PUSH dialog --------------------------------------------------------------------------------------*/


        /*-------------------- Downtimer dialog--------------------------------------------------------------------------------------*/

        WindowManager.LayoutParams lp2 = new WindowManager.LayoutParams();
        // Downtime dialog with four pickers for the on and off hour and minute; only the timer
        // checkbox opens it.
        autoDowntimerDialog = new Dialog(this);
        autoDowntimerDialog.setContentView(R.layout.autodowntimer);
        lp2.copyFrom(autoDowntimerDialog.getWindow().getAttributes());
        lp2.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        autoDowntimerDialog.getWindow().setAttributes(lp2);
        ((TextView)autoDowntimerDialog.findViewById(android.R.id.title)).setSingleLine(false);
        autoDowntimerDialog.setTitle(R.string.autointtitle);
        autoDowntimerDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                pushPref.setChecked(false);
            }
        });

        // Hours run 0 to 23 and minutes 0 to 59 without wrapping; NumberPicker clamps stored
        // values outside these ranges when setValue is called.
        timerOnHourPicker = (NumberPicker) autoDowntimerDialog.findViewById(R.id.numberPicker11);
        timerOnHourPicker.setMaxValue(23);
        timerOnHourPicker.setMinValue(0);
        timerOnHourPicker.setWrapSelectorWheel(false);

        timerOnMinutePicker= (NumberPicker) autoDowntimerDialog.findViewById(R.id.numberPicker12);
        timerOnMinutePicker.setMaxValue(59);
        timerOnMinutePicker.setMinValue(0);
        timerOnMinutePicker.setWrapSelectorWheel(false);

        timerOffHourPicker= (NumberPicker) autoDowntimerDialog.findViewById(R.id.numberPicker13);
        timerOffHourPicker.setMaxValue(23);
        timerOffHourPicker.setMinValue(0);
        timerOffHourPicker.setWrapSelectorWheel(false);

        timerOffMinutePicker= (NumberPicker) autoDowntimerDialog.findViewById(R.id.numberPicker14);
        timerOffMinutePicker.setMaxValue(59);
        timerOffMinutePicker.setMinValue(0);
        timerOffMinutePicker.setWrapSelectorWheel(false);

        String[] columns={"timerOnHH", "timerOnMM", "timerOffHH", "timerOffMM", "alwaysOn", "push"};

        // Re-reads the timer, alwaysOn and push columns so the pickers start from the stored
        // values; the loop again keeps the last row.
        cursor = database.query("smtp", columns, null, null, null, null, null);
        if (cursor.moveToFirst())
        {
            do
            {
                timerOnHour = cursor.getString(cursor.getColumnIndex("timerOnHH"));
                timerOnMinute = cursor.getString(cursor.getColumnIndex("timerOnMM"));
                timerOffHour = cursor.getString(cursor.getColumnIndex("timerOffHH"));
                timerOffMinute = cursor.getString(cursor.getColumnIndex("timerOffMM"));
                alwaysOn = cursor.getString(cursor.getColumnIndex("alwaysOn"));
                pushSetting = cursor.getString(cursor.getColumnIndex("push"));

            }
            while (cursor.moveToNext());
        }

        cursor.close();

        Button btnDowntimerSend, btnDowntimerCancel;

        btnDowntimerSend = (Button) autoDowntimerDialog.findViewById(R.id.btnSendMode);
        btnDowntimerCancel = (Button) autoDowntimerDialog.findViewById(R.id.btnModeCancel);

        // With always-on stored, the four pickers start disabled.
        if (alwaysOn.equals("on"))
        {
            timerOnHourPicker.setEnabled(false);
            timerOnMinutePicker.setEnabled(false);
            timerOffHourPicker.setEnabled(false);
            timerOffMinutePicker.setEnabled(false);
        }
        else
        {
            timerOnHourPicker.setEnabled(true);
            timerOnMinutePicker.setEnabled(true);
            timerOffHourPicker.setEnabled(true);
            timerOffMinutePicker.setEnabled(true);
        }

        // Integer.valueOf parses "07" and "7" alike to 7.
        timerOnHourPicker.setValue(Integer.valueOf(timerOnHour));
        timerOnMinutePicker.setValue(Integer.valueOf(timerOnMinute));
        timerOffHourPicker.setValue(Integer.valueOf(timerOffHour));
        timerOffMinutePicker.setValue(Integer.valueOf(timerOffMinute));

        btnDowntimerSend.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The values become unpadded strings, so 6 and 5 give "6" and "5" and display as
                // 6h:5m. They reach the table only through showConnectionWarning on API below 23.
                timerOnHour = String.valueOf(timerOnHourPicker.getValue());
                timerOnMinute = String.valueOf(timerOnMinutePicker.getValue());
                timerOffHour = String.valueOf(timerOffHourPicker.getValue());
                timerOffMinute = String.valueOf(timerOffMinutePicker.getValue());

                // Plain string equality is enough here because both sides come from String.valueOf
                // of picker ints.
                if (timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute))
                {
                    ((TextView) pushDialog.findViewById(R.id.textView106)).setText(R.string.sametime);
                }
                else
                {
                    ((TextView) pushDialog.findViewById(R.id.textView106)).setText(getString(R.string.from)+": "+timerOnHour + "h" + ":" + timerOnMinute + "m"+" "+getString(R.string.to)+": " + timerOffHour + "h" + ":" + timerOffMinute + "m");
                }

                // Confirming sets the timer flag at once, before the push dialog's Ok is pressed.
                defaultPrefs.edit().putBoolean("timer", true).commit();

                autoDowntimerDialog.dismiss();
            }
        });

        btnDowntimerCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Unchecking timerBox fires its listener, which re-enables the always-on box and
                // clears the range text.
                defaultPrefs.edit().putBoolean("timer", false).commit();
                ((TextView) pushDialog.findViewById(R.id.textView106)).setText("");
                timerBox.setChecked(false);

                autoDowntimerDialog.dismiss();
            }
        });

        /*------------------------ end Downtimer dialog -------------------------------------------------------------------------*/

        smtpToPref = (EditTextPreference) findPreference("smtpTo");

        // The summaries are built from the values just read from the table.
        if(smtpToMail==null || smtpToMail.equals(""))
        {
            smtpToPref.setSummary(R.string.notset);
        }
        else
        {
            smtpToPref.setSummary(smtpToMail);
        }

        pwdToPref = (EditTextPreference) findPreference("pwdTo");

        if(smtpToPassword==null || smtpToPassword.equals(""))
        {
            pwdToPref.setSummary(R.string.notset);
        }
        else
        {
            pwdToPref.setSummary(R.string.pwdset);
        }

        pushPref = (SwitchPreference) findPreference("push");

        // On API 23 and up, the summary only says whether the app is exempt from battery
        // optimization; below 23 it describes the chosen modes.
        if (pushSetting.equals("enabled"))
        {
            if (Build.VERSION.SDK_INT >= 23)
            {
                PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

                if (!pm.isIgnoringBatteryOptimizations(getPackageName()))
                {
                    pushPref.setSummary(R.string.enbattext);
                }
                else
                {
                    pushPref.setSummary(R.string.disbattext);
                }
            }
            else
            {
                // Builds the same text as the Ok path of showConnectionWarning: the always-on
                // text, a from/to range, the polling interval with the insleep text, or range and
                // interval together.
                if (alwaysOn.equals("on"))
                {
                    pushPref.setSummary(getString(R.string.alwaysconnected)+"\n"+getString(R.string.timersumm));
                }
                else
                {
                    ((TextView) pushDialog.findViewById(R.id.textView105)).setText("");

                    if (defaultPrefs.getBoolean("timer", false))
                    {
                        if (timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute))
                        {
                            if (poll.equals("off"))
                            {
                                pushPref.setSummary(R.string.sametime);
                            }
                            else
                            {
                                pushPref.setSummary(getString(R.string.every) + " " + poll + " min " + getString(R.string.insleep));
                            }
                        }
                        else
                        {
                            if (poll.equals("off"))
                            {
                                pushPref.setSummary(getString(R.string.from) + ": " + timerOnHour + "h:" + timerOnMinute + "m\n" + getString(R.string.to) + ": " + timerOffHour + "h:" + timerOffMinute + "m");
                            }
                            else
                            {
                                pushPref.setSummary(getString(R.string.from) + ": " + timerOnHour + "h:" + timerOnMinute + "m\n" + getString(R.string.to) + ": " + timerOffHour + "h:" + timerOffMinute + "m\n" + getString(R.string.every) + " " + poll + " min " + getString(R.string.insleep));
                            }
                        }
                    }
                    else
                    {
                        if (!poll.equals("off"))
                        {
                            pushPref.setSummary(getString(R.string.every) + " " + poll + " min " + getString(R.string.insleep));
                        }
                        else
                        {
                            // With no timer, poll or always-on chosen, the summary shows push as
                            // off.
                            pushPref.setSummary(R.string.pushoffsumm);
                            pushPref.setChecked(false);
                        }
                    }
                }
            }
        }
        else
        {
            pushPref.setSummary(R.string.pushoffsumm);
        }

        shortcutPref = (CheckBoxPreference) findPreference("shortcut");
        // API 25 neither sends the launcher broadcast nor pins a shortcut in updateShortcut, which
        // pins only above 25, so the option is disabled with an explanatory summary.
        if (Build.VERSION.SDK_INT == 25)
        {
            shortcutPref.setSummary(getString(R.string.shnotavail));
            shortcutPref.setEnabled(false);
        }

        smtpRefreshPref = (CheckBoxPreference) findPreference("smtp_refresh");
        emailNotifPref=(CheckBoxPreference) findPreference("email_notif");

        // Copies the table values into the preferences. This runs before onResume registers the
        // listener, so it does not trigger onSharedPreferenceChanged.
        smtpToPref.setText(smtpToMail);
        pwdToPref.setText(smtpToPassword);

        // The switch follows the stored push column; like setText above, this is persisted before
        // the listener is registered.
        if (pushSetting.equals("enabled"))
        {
            pushPref.setChecked(true);
        }
        else
        {
            pushPref.setChecked(false);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        //Set up a listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        //unregister the listener whenever a key changes
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
        // The database handle is closed only after the listener is removed, so no later change
        // event reaches the update calls.
        database.close();
    }

    /**
     * Creates or removes the home-screen shortcut that opens PhotogalleryView with the "common"
     * extras. Three flags in the "common" file drive it: shortcut (wanted), shortcutCreated and
     * shortcutRecreate.
     */
    void updateShortcut()
    {
        ShortcutManager shortcutManager = null;
        ShortcutInfo.Builder builder = null;
        SharedPreferences flagPrefs = getSharedPreferences("common", MODE_PRIVATE);
        Intent shortcutIntent = new Intent(getApplicationContext(), PhotogalleryView.class);
        shortcutIntent.setAction("cameraView");
        shortcutIntent.putExtra("tname", "common");
        shortcutIntent.putExtra("camtype", "common");
        shortcutIntent.putExtra("shortcut", true);
        Intent addIntent = new Intent();

        // Acts when wanted and created differ, or when a wanted shortcut is flagged for
        // recreation. For example, shortcut true and shortcutCreated true with shortcutRecreate
        // false does nothing.
        if (flagPrefs.getBoolean("shortcut", false) ^ flagPrefs.getBoolean("shortcutCreated", false) || flagPrefs.getBoolean("shortcut", false) && flagPrefs.getBoolean("shortcutRecreate", false))
        {
            // Below API 25 the launcher broadcast intent is prepared; from 25 a ShortcutInfo with
            // id "common" is built instead.
            if (Build.VERSION.SDK_INT < 25)
            {
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            }
            else
            {
                shortcutManager = getSystemService(ShortcutManager.class);
                builder = new ShortcutInfo.Builder(this, "common");
                builder.setShortLabel("common");
                builder.setLongLabel("common");
                builder.setIntent(shortcutIntent);
            }

            if (Build.VERSION.SDK_INT < 25)
            {
                addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.comgal60));
            }
            else
            {
                builder.setIcon(Icon.createWithResource(getApplicationContext(), R.drawable.comgal60));
            }

            // Create case: the shortcut is wanted but not yet created.
            if (flagPrefs.getBoolean("shortcut", false) && !flagPrefs.getBoolean("shortcutCreated", false))
            {
                if (Build.VERSION.SDK_INT < 25)
                {
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.commongallery));
                    addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

                    getApplicationContext().sendBroadcast(addIntent);
                }
                else
                {
                    ShortcutInfo pinShortcutInfo =  builder.build();

                    // Pinning is requested only above API 25; on 25 the info is built but not
                    // pinned, although the created flag below is still set.
                    if(Build.VERSION.SDK_INT > 25)
                    {
                        try
                        {
                            shortcutManager.requestPinShortcut(pinShortcutInfo, null);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

                // Setting created and clearing recreate makes the removal test below false for
                // this call while shortcut is true.
                flagPrefs.edit().putBoolean("shortcutCreated",true).commit();
                flagPrefs.edit().putBoolean("shortcutRecreate", false).commit();
            }

            // Remove case: the shortcut is unwanted but created, or wanted and flagged for
            // recreation. With all three flags true it is removed here; because shortcutCreated
            // then becomes false, the next call with shortcut true creates it again.
            if (!flagPrefs.getBoolean("shortcut", false) && flagPrefs.getBoolean("shortcutCreated", false) || flagPrefs.getBoolean("shortcut", false) && flagPrefs.getBoolean("shortcutRecreate", false))
            {
                // Only below API 23 is an uninstall broadcast sent; from 23 a dialog with the
                // removeshortcut text is shown instead.
                if (Build.VERSION.SDK_INT < 23)
                {
                    addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.commongallery));
                    addIntent.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

                    getApplicationContext().sendBroadcast(addIntent);
                }
                else
                {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                    builder1.setTitle(R.string.warningtitle);
                    builder1.setMessage(getString(R.string.removeshortcut));
                    builder1.setPositiveButton("Ok", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });
                    builder1.show();

                    if (!getSharedPreferences("common", MODE_PRIVATE).getBoolean("shortcutRecreate", false))
                    {

                    }

                    getSharedPreferences("common", MODE_PRIVATE).edit().putBoolean("shortcutCreated", false).commit();
                }

                // shortcutCreated is cleared whichever removal path ran.
                flagPrefs.edit().putBoolean("shortcutCreated",false).commit();
            }
        }
    }

    /**
     * Shown when push is switched on from API 23. It checks whether the app is exempt from battery
     * optimization, pre-selects the matching radio button and relabels the other one as the action
     * to take; both the radio and the OK button lead on to showConnectionWarning.
     */
    @TargetApi(Build.VERSION_CODES.M)
    protected void showBatteryOptimizationDialog()
    {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.d23);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.setTitle(R.string.warningtitle);

        final RadioButton rbEnableBatOpt, rbDisableBatOpt;
        Button okButton;

        rbEnableBatOpt = (RadioButton)dialog.findViewById(R.id.rbEnableOpt);
        rbDisableBatOpt = (RadioButton)dialog.findViewById(R.id.rbDisableOpt);

        if(Build.VERSION.SDK_INT >= 23)
        {
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

            if (!pm.isIgnoringBatteryOptimizations(getPackageName()))
            {
                rbDisableBatOpt.setChecked(true);
                rbEnableBatOpt.setText(R.string.disablebatopt);
            }
            else
            {
                rbEnableBatOpt.setChecked(true);
                rbDisableBatOpt.setText(R.string.enablebatopt);
            }

            // Cancelling leaves push off; the setChecked call fires the disable path in
            // onSharedPreferenceChanged when the switch changes.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    pushPref.setChecked(false);
                    pushPref.setSummary(R.string.pushoffsumm);
                }
            });
        }

        // Only rbEnableBatOpt has a listener, and both of its branches open the same system
        // battery optimization settings, then close this dialog and show the connection warning.
        rbEnableBatOpt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    Intent intent1=new Intent();

                    // startActivity throws if no activity handles the action; the exception is
                    // printed and the flow still continues to the warning.
                    try
                    {
                        intent1.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent1);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    Intent intent1=new Intent();

                    try
                    {
                        intent1.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent1);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                dialog.dismiss();
                showConnectionWarning();
            }
        });

        // The OK listener is attached after show, which works because setContentView has already
        // created the views.
        dialog.show();

        okButton = (Button) dialog.findViewById(R.id.btnOk);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showConnectionWarning();
                dialog.dismiss();
            }
        });
    }

    /**
     * Last confirmation before push listening starts. Ok is attached as the negative button and
     * writes the settings and starts services; the cancel text is on the positive button, and it
     * and backing out turn the push switch off.
     */
    protected void showConnectionWarning()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.warningtitle);
        builder.setMessage(R.string.internet);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Backing out also clears the timer flag.
                defaultPrefs.edit().putBoolean("timer", false).commit();
                pushPref.setChecked(false);
            }
        });

        builder.setNegativeButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                ContentValues values = new ContentValues();

               // From API 23 only the push column is written, and the summary reflects the battery
               // optimization state.
               if (Build.VERSION.SDK_INT >= 23)
                {
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);

                    if (!pm.isIgnoringBatteryOptimizations(settings_common_gallery.this.getPackageName()))
                    {
                        pushPref.setSummary(getString(R.string.awakelistening));
                    }
                    else
                    {
                        pushPref.setSummary(R.string.alwayslistening);
                    }

                    values.put("push", "enabled");

                    try
                    {
                        database.update("smtp", values, null, null);
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    // Below 23, the summary mirrors the onCreate logic, then all mode columns are
                    // written from the in-memory fields. For example, alwaysOn "off", a timer from
                    // 22:0 to 6:30 and poll "15" give a from/to summary with an every-15-min line
                    // and store "22", "0", "6", "30", "off" and "15".
                    if (!alwaysOn.equals("on"))
                    {
                        if (defaultPrefs.getBoolean("timer", false))
                        {
                            if (timerOnHour.equals(timerOffHour) && timerOnMinute.equals(timerOffMinute))
                            {
                                if (poll.equals("off"))
                                {
                                    pushPref.setSummary(getString(R.string.sametime));
                                }
                                else
                                {
                                    pushPref.setSummary(getString(R.string.every) + " " + poll + " min " + getString(R.string.insleep));
                                }
                            }
                            else
                            {
                                // The range-only text is set first and replaced when polling is
                                // on.
                                pushPref.setSummary(getString(R.string.from)+": "+timerOnHour + "h" + ":" + timerOnMinute + "m"+"\n"+getString(R.string.to)+": " + timerOffHour + "h" + ":" + timerOffMinute + "m");

                                if(!poll.equals("off"))
                                {
                                    pushPref.setSummary(getString(R.string.from)+": "+timerOnHour + "h" + ":" + timerOnMinute + "m"+"\n"+getString(R.string.to)+": " + timerOffHour + "h" + ":" + timerOffMinute + "m"+"\n"+getString(R.string.every)+" "+poll+" min "+getString(R.string.insleep));
                                }
                            }
                        }
                        else
                        {
                            if (!poll.equals("off"))
                            {
                                pushPref.setSummary(getString(R.string.every) + " " + poll + " min " + getString(R.string.insleep));
                            }
                        }
                    }
                    else
                    {
                        pushPref.setSummary(getString(R.string.alwaysconnected)+"\n"+getString(R.string.timersumm));
                    }

                    values.put("push", "enabled");
                    values.put("timerOnHH", timerOnHour);
                    values.put("timerOnMM", timerOnMinute);
                    values.put("timerOffHH", timerOffHour);
                    values.put("timerOffMM", timerOffMinute);
                    values.put("alwaysOn", alwaysOn);
                    values.put("poll", poll);

                    database.update("smtp", values, null, null);
                }

                dialog.dismiss();

                // Services start only if a network was connected when the screen was created:
                // AlarmManagerService gets networkUp and IMAPListener gets restart.
                if(activeNetworkInfo != null && activeNetworkInfo.isConnected())
                {
                    Intent intent1 = new Intent(settings_common_gallery.this, AlarmManagerService.class);
                    startService(intent1.putExtra("action","networkUp"));

                    // Restart IMAPListener
                    Intent intent = new Intent(settings_common_gallery.this, IMAPListener.class);
                    startService(intent.putExtra("action", "restart"));
                }
            }
        });

        builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                // The push flag is committed to the default preferences before the switch is
                // unchecked; the local pushPref is looked up again from the preference screen and
                // shadows the field.
                SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                prefsEditor.putBoolean("push", false);
                prefsEditor.commit();

                SwitchPreference pushPref = (SwitchPreference) getPreferenceScreen().findPreference("push");
                pushPref.setChecked(false);

                dialog.dismiss();
            }
        });

        builder.show();
    }
}
