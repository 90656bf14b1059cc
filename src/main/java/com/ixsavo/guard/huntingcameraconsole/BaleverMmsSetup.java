/*
 * Lets the user view and change a camera's MMS, data-upload and periodic-SMS settings. The
 * settings live in one local SQLite row keyed by the camera's phone number and are sent to the
 * camera as a single SMS command string. onCreate loads that row, fills the screen and three edit
 * dialogs, and prebuilds one command fragment per setting. The dialog methods setmmstype,
 * setdatatype and setSMSinterval each rewrite a fragment, update the row and tick the matching
 * checkbox. The send button joins the ticked fragments after the word "menu" and hands the text to
 * the SMSsender service. Sent and delivered state is read back from the system SMS store, on start
 * and whenever a local broadcast reports progress, and shown as icons next to each setting.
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
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Activity state is shared between onCreate, the dialog handlers and the broadcast receiver
 * through these fields. The three fragment fields hold what the next send will use for each
 * setting, and each is rebuilt whenever its setting is saved.
 */
public class BaleverMmsSetup extends Activity {
    /**
     * Created by registerStatusReceiver and unregistered in onDestroy.
     */
    BroadcastReceiver statusReceiver;
    PhotogalleryView.DatabaseHelper dbHelper;
    /**
     * Opened and closed within onCreate; each save handler opens its own database from dbHelper
     * and closes it after one update.
     */
    SQLiteDatabase database;
    ContentValues values;
    /**
     * phone is the camera's number from the launching intent; it is both the key of the "balever"
     * row (column "pphone") and the address used to find SMS messages.
     */
    String phone, targetName;
    /**
     * mmsMode is matched against "vga", "qvga" and "off", and dataMode against "smtp", "ftp" and
     * "off", by the switches in onCreate and the dialogs.
     */
    String mmsMode, dataMode;
    /**
     * Each fragment starts with a comma so it can be appended straight after "menu"; command is
     * the full text built by the send button.
     */
    String mmsCommand, dataCommand, smsCommand, command;
    String phone1, phone2, phone3, email1, email2, email3;
    String ftpServer, ftpPort, ftpAccount, ftpPassword, smsInterval, phoneKey;
    /**
     * Summary views on the main layout, rewritten whenever the matching dialog saves.
     */
    TextView mmsTypeView, dataTypeView, smsIntervalView;
    Dialog mmsTypeDialog, dataTypeDialog, smsIntervalDialog, offWarningDialog;
    Switch intervalSwitch;
    /**
     * Pickers of the interval dialog; they are initialised only in onCreate, so their values
     * persist across openings of that dialog.
     */
    NumberPicker hourPicker, minutePicker;

    /**
     * Builds the screen in a fixed order: SMS read check, database load, the three dialogs, the
     * send and cancel buttons, then the status receiver and icons. Both early exits (no SMS
     * access, no stored row) finish the activity and return before any view is set up, so later
     * code can rely on phone, the row fields and the dialogs being set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.balever_mms_setup);

        Intent varIntent = getIntent();
        phone = varIntent.getStringExtra("phone");
        // phone must be non-null and at least one character long, since substring(1) throws on an
        // empty string; for example "+1555" gives phoneKey "a1555".
        phoneKey = "a" + phone.substring(1);
        targetName = varIntent.getStringExtra("tname");

        // Codes looked for in message bodies by the scan below.
        String[] statusMesCodes = {"SI", "MS", "GS"};

        Uri smsSettingsRequestUri = Uri.parse("content://sms/");
        String[] from = {"address", "date", "body", "status"};
        String filter = "address=?";
        String[] selParams = {phone};

        // Reading the SMS store here doubles as a permission check: any failure opens the permission dialog
        try {
            // Matches messages of any type whose address equals phone exactly, so a number stored
            // in a different format in the SMS store will not match.
            Cursor statusMessages = getContentResolver().query(smsSettingsRequestUri, from, filter, selParams, null);
            if (statusMessages.moveToFirst()) {
                // For each code the cursor is rewound and scanned until the first body containing
                // the code or the end of the cursor; a null body is skipped rather than tested.
                for (String statMes : statusMesCodes) {
                    statusMessages.moveToFirst();
                    while (true) {
                        if (statusMessages.getString(statusMessages.getColumnIndex("body")) != null &&
                                statusMessages.getString(statusMessages.getColumnIndex("body")).contains(statMes)) {
                            if (statusMessages.getString(statusMessages.getColumnIndex("status")).equals("0")) {
                            }
                            break;
                        } else if (!statusMessages.moveToNext()) {
                            break;
                        }
                    }
                }
            }
            statusMessages.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            // FLAG_ACTIVITY_NEW_TASK starts the permission screen with "readsms" under the
            // "permission" extra; this activity then finishes and returns so none of the setup
            // below runs.
            startActivity(new Intent(BaleverMmsSetup.this, PermissionDialog.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "readsms"));
            finish();
            return;
        }

        values = new ContentValues();
        // Kept in a field so the save handlers can reopen the database later.
        dbHelper = new PhotogalleryView.DatabaseHelper(BaleverMmsSetup.this);
        database = dbHelper.getWritableDatabase();
        String selection = "pphone=?";
        String[] valueToSearch = {phone};
        // Reads every column of the rows whose pphone equals the camera number, and only the first
        // row is used. No row means no stored settings, so the database error screen is shown and
        // this screen closes.
        Cursor cursor = database.query("balever", null, selection, valueToSearch, null, null, null);
        if (cursor.moveToFirst()) {
            mmsMode = cursor.getString(cursor.getColumnIndex("sendmms"));
            phone1 = cursor.getString(cursor.getColumnIndex("phone1"));
            phone2 = cursor.getString(cursor.getColumnIndex("phone2"));
            phone3 = cursor.getString(cursor.getColumnIndex("phone3"));
            dataMode = cursor.getString(cursor.getColumnIndex("senddata"));
            email1 = cursor.getString(cursor.getColumnIndex("email1"));
            email2 = cursor.getString(cursor.getColumnIndex("email2"));
            email3 = cursor.getString(cursor.getColumnIndex("email3"));
            ftpServer = cursor.getString(cursor.getColumnIndex("ftpserver"));
            ftpPort = cursor.getString(cursor.getColumnIndex("ftpport"));
            ftpAccount = cursor.getString(cursor.getColumnIndex("ftpaccount"));
            ftpPassword = cursor.getString(cursor.getColumnIndex("ftppwd"));
            // Holds "off" or an interval text such as "2:5" as written by setSMSinterval.
            smsInterval = cursor.getString(cursor.getColumnIndex("SMSinterval"));

            // Values are already copied into fields, so the cursor and database can be closed
            // right away.
            cursor.close();
            database.close();
        } else {
            cursor.close();
            database.close();
            startActivity(new Intent(this, DbErrorDialog.class));
            finish();
            return;
        }

        TextView headerPhone = (TextView) findViewById(R.id.textView13);
        headerPhone.setText(targetName + "\n" + phone);

        // One params object is reused for all four dialogs. copyFrom reloads each dialog's own
        // window attributes before width and height are overridden, so attributes from one dialog
        // do not carry into the next.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        mmsTypeDialog = new Dialog(this, R.style.DialogWithTitle);
        mmsTypeDialog.setContentView(R.layout.baleversetmmstype);
        params.copyFrom(mmsTypeDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mmsTypeDialog.getWindow().setAttributes(params);
        mmsTypeDialog.setTitle(R.string.baleversendmmstitle);
        mmsTypeView = (TextView) findViewById(R.id.txtMMStype);
        final RadioGroup group = (RadioGroup) mmsTypeDialog.findViewById(R.id.radioGroup2);
        // Registered before the check() calls below because RadioGroup.check fires this listener,
        // which makes the number fields' initial visibility follow the stored mode. Any button
        // other than radioButton7 shows the three number fields and their labels; radioButton7
        // hides them.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i != R.id.radioButton7) {
                    ((EditText) mmsTypeDialog.findViewById(R.id.editText2)).setVisibility(View.VISIBLE);
                    ((EditText) mmsTypeDialog.findViewById(R.id.editText3)).setVisibility(View.VISIBLE);
                    ((EditText) mmsTypeDialog.findViewById(R.id.editText5)).setVisibility(View.VISIBLE);
                    ((TextView) mmsTypeDialog.findViewById(R.id.textView121)).setVisibility(View.VISIBLE);
                    ((TextView) mmsTypeDialog.findViewById(R.id.textView122)).setVisibility(View.VISIBLE);
                    ((TextView) mmsTypeDialog.findViewById(R.id.textView123)).setVisibility(View.VISIBLE);
                } else {
                    ((EditText) mmsTypeDialog.findViewById(R.id.editText2)).setVisibility(View.GONE);
                    ((EditText) mmsTypeDialog.findViewById(R.id.editText3)).setVisibility(View.GONE);
                    ((EditText) mmsTypeDialog.findViewById(R.id.editText5)).setVisibility(View.GONE);
                    ((TextView) mmsTypeDialog.findViewById(R.id.textView121)).setVisibility(View.GONE);
                    ((TextView) mmsTypeDialog.findViewById(R.id.textView122)).setVisibility(View.GONE);
                    ((TextView) mmsTypeDialog.findViewById(R.id.textView123)).setVisibility(View.GONE);
                }
            }
        });
        // Picks the radio button, header, summary and initial fragment from the stored mode.
        // Switching on a null String throws NullPointerException, and a value outside the three
        // cases leaves mmsCommand unset.
        switch (mmsMode) {
            case "vga":
                group.check(R.id.radioButton5);

                TextView mmsOnHeader = (TextView) findViewById(R.id.textView36);
                mmsOnHeader.setText(getString(R.string.sendmms) + "\n" + "640 x 480");

                // Non-empty numbers are joined with line breaks and empty ones skipped, so phone1
                // "", phone2 "555", phone3 "777" gives "555\n777".
                String mmsTexts = "";
                if (!phone1.equals("")) mmsTexts = phone1;
                if (!phone2.equals("")) {
                    mmsTexts = mmsTexts + (mmsTexts.equals("") ? phone2 : ("\n" + phone2));
                }
                if (!phone3.equals("")) {
                    mmsTexts = mmsTexts + (mmsTexts.equals("") ? phone3 : ("\n" + phone3));
                }
                mmsTypeView.setText(mmsTexts);

                EditText editPhone1 = (EditText) mmsTypeDialog.findViewById(R.id.editText2);
                editPhone1.setText(phone1);

                EditText editPhone2 = (EditText) mmsTypeDialog.findViewById(R.id.editText3);
                editPhone2.setText(phone2);

                EditText editPhone3 = (EditText) mmsTypeDialog.findViewById(R.id.editText5);
                editPhone3.setText(phone3);

                // Empty slots are left out but the rest keep their slot number; phone1 "555",
                // phone2 "" and phone3 "777" give ",MS0,MP1;555,MP3;777".
                mmsCommand = ",MS0";
                if (!phone1.equals("")) mmsCommand = mmsCommand.concat(",MP1;" + phone1);
                if (!phone2.equals("")) mmsCommand = mmsCommand.concat(",MP2;" + phone2);
                if (!phone3.equals("")) mmsCommand = mmsCommand.concat(",MP3;" + phone3);

                break;
            // Same as "vga" except for the header resolution and the fragment start ",MS1".
            case "qvga":

                group.check(R.id.radioButton6);

                TextView mmsOnHeader01 = (TextView) findViewById(R.id.textView36);
                mmsOnHeader01.setText(getString(R.string.sendmms) + "\n" + "320 x 240");

                String mmsTexts01 = "";
                if (!phone1.equals("")) mmsTexts01 = phone1;
                if (!phone2.equals("")) {
                    mmsTexts01 = mmsTexts01 + (mmsTexts01.equals("") ? phone2 : ("\n" + phone2));
                }
                if (!phone3.equals("")) {
                    mmsTexts01 = mmsTexts01 + (mmsTexts01.equals("") ? phone3 : ("\n" + phone3));
                }
                mmsTypeView.setText(mmsTexts01);

                EditText editPhone01 = (EditText) mmsTypeDialog.findViewById(R.id.editText2);
                editPhone01.setText(phone1);

                EditText editPhone02 = (EditText) mmsTypeDialog.findViewById(R.id.editText3);
                editPhone02.setText(phone2);

                EditText editPhone03 = (EditText) mmsTypeDialog.findViewById(R.id.editText5);
                editPhone03.setText(phone3);

                mmsCommand = ",MS1";
                if (!phone1.equals("")) mmsCommand = mmsCommand.concat(",MP1;" + phone1);
                if (!phone2.equals("")) mmsCommand = mmsCommand.concat(",MP2;" + phone2);
                if (!phone3.equals("")) mmsCommand = mmsCommand.concat(",MP3;" + phone3);

                break;
            case "off":
                // Off shows the off text and sends ",MS2" alone; the dialog's number fields are
                // not filled even if the row still holds numbers.
                group.check(R.id.radioButton7);

                mmsTypeView.setText(R.string.off);
                mmsCommand = ",MS2";
                break;
        }

        dataTypeDialog = new Dialog(this, R.style.DialogWithTitle);
        dataTypeDialog.setContentView(R.layout.baleversetdatatype);
        params.copyFrom(dataTypeDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dataTypeDialog.getWindow().setAttributes(params);
        dataTypeDialog.setTitle(R.string.baleversenddatatitle);
        dataTypeView = (TextView) findViewById(R.id.txtDatatype);
        final RadioGroup group1 = (RadioGroup) dataTypeDialog.findViewById(R.id.radioGroup);
        // Same ordering reason as the MMS group: radioButton2 shows only the three email fields,
        // radioButton3 only the four FTP fields, and radioButton4 hides both sets.
        group1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                switch (i) {
                    case R.id.radioButton2:
                        ((TextView) dataTypeDialog.findViewById(R.id.textView114)).setVisibility(View.VISIBLE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView115)).setVisibility(View.VISIBLE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView116)).setVisibility(View.VISIBLE);
                        ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail1)).setVisibility(View.VISIBLE);
                        ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail2)).setVisibility(View.VISIBLE);
                        ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail3)).setVisibility(View.VISIBLE);

                        ((TextView) dataTypeDialog.findViewById(R.id.textView117)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView118)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView119)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView120)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText6)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText7)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText8)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText9)).setVisibility(View.GONE);
                        break;
                    case R.id.radioButton3:
                        ((TextView) dataTypeDialog.findViewById(R.id.textView114)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView115)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView116)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail1)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail2)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail3)).setVisibility(View.GONE);

                        ((TextView) dataTypeDialog.findViewById(R.id.textView117)).setVisibility(View.VISIBLE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView118)).setVisibility(View.VISIBLE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView119)).setVisibility(View.VISIBLE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView120)).setVisibility(View.VISIBLE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText6)).setVisibility(View.VISIBLE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText7)).setVisibility(View.VISIBLE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText8)).setVisibility(View.VISIBLE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText9)).setVisibility(View.VISIBLE);
                        break;
                    case R.id.radioButton4:
                        ((TextView) dataTypeDialog.findViewById(R.id.textView114)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView115)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView116)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail1)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail2)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail3)).setVisibility(View.GONE);

                        ((TextView) dataTypeDialog.findViewById(R.id.textView117)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView118)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView119)).setVisibility(View.GONE);
                        ((TextView) dataTypeDialog.findViewById(R.id.textView120)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText6)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText7)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText8)).setVisibility(View.GONE);
                        ((EditText) dataTypeDialog.findViewById(R.id.editText9)).setVisibility(View.GONE);
                        break;
                }
            }
        });
        // As with the MMS switch, a null dataMode throws and an unknown one leaves dataCommand
        // unset.
        switch (dataMode) {
            case "smtp":
                group1.check(R.id.radioButton2);

                if (!email1.equals("")) dataCommand = dataCommand + ",GP1;" + email1;
                // The summary starts with email1, and email2 and email3 are each appended after a
                // line break once the text is non-empty; with all three set it shows three lines.
                String email_text = email1;
                if (!email2.equals("")) dataCommand = dataCommand + ",GP2;" + email2;
                email_text = email_text + (email_text.equals("") ? email2 : ("\n" + email2));
                if (!email3.equals("")) dataCommand = dataCommand + ",GP3;" + email3;
                email_text = email_text + (email_text.equals("") ? email3 : ("\n" + email3));

                TextView dataOnHeader = (TextView) findViewById(R.id.textView366);
                dataOnHeader.setText(getString(R.string.baleversenddata) + "\n" + "Email");

                dataTypeView.setText(email_text);

                EditText e1 = (EditText) dataTypeDialog.findViewById(R.id.edtxtEmail1);
                e1.setText(email1);

                EditText e2 = (EditText) dataTypeDialog.findViewById(R.id.edtxtEmail2);
                e2.setText(email2);

                EditText e3 = (EditText) dataTypeDialog.findViewById(R.id.edtxtEmail3);
                e3.setText(email3);

                // dataCommand is reset here and rebuilt only from non-empty addresses, replacing
                // whatever the appends above produced; email1 "a" and email3 "c" give
                // ",GS0,GP1;a,GP3;c".
                dataCommand = ",GS0";
                if (!email1.equals("")) dataCommand = dataCommand.concat(",GP1;" + email1);
                if (!email2.equals("")) dataCommand = dataCommand.concat(",GP2;" + email2);
                if (!email3.equals("")) dataCommand = dataCommand.concat(",GP3;" + email3);
                break;
            case "ftp":
                group1.check(R.id.radioButton3);

                TextView dataOnHeader01 = (TextView) findViewById(R.id.textView366);
                dataOnHeader01.setText(getString(R.string.baleversenddata) + "\n" + "FTP");

                // Only the account appears in the FTP summary; server, port and password go into
                // the dialog fields.
                dataTypeView.setText(ftpAccount);

                EditText e4 = (EditText) dataTypeDialog.findViewById(R.id.editText6);
                e4.setText(ftpServer);

                EditText e5 = (EditText) dataTypeDialog.findViewById(R.id.editText7);
                e5.setText(ftpPort);

                EditText e6 = (EditText) dataTypeDialog.findViewById(R.id.editText8);
                e6.setText(ftpAccount);

                EditText e7 = (EditText) dataTypeDialog.findViewById(R.id.editText9);
                e7.setText(ftpPassword);

                // Each non-empty FTP field adds its own tag, in the order server, port, account,
                // password; server "srv" and port "21" with the rest empty give
                // ",GS1,FS;srv,FT;21".
                dataCommand = ",GS1";
                if (!ftpServer.equals("")) {
                    dataCommand = dataCommand.concat(",FS;" + ftpServer);
                }
                if (!ftpPort.equals("")) {
                    dataCommand = dataCommand.concat(",FT;" + ftpPort);
                }
                if (!ftpAccount.equals("")) {
                    dataCommand = dataCommand.concat(",FA;" + ftpAccount);
                }
                if (!ftpPassword.equals("")) {
                    dataCommand = dataCommand.concat(",FP;" + ftpPassword);
                }
                break;
            case "off":
                // Off sends ",GS2" alone and leaves the email and FTP fields unfilled.
                group1.check(R.id.radioButton4);
                dataTypeView.setText(R.string.off);
                dataCommand = ",GS2";
                break;
        }

        smsIntervalView = (TextView) findViewById(R.id.textView49);
        // A stored interval is shown as raw text here, without the "each" prefix that a save in
        // setSMSinterval adds.
        if (smsInterval.equals("off")) {
            smsIntervalView.setText(R.string.off);
        } else {
            smsIntervalView.setText(smsInterval);
        }

        smsIntervalDialog = new Dialog(this, R.style.DialogWithTitle);
        smsIntervalDialog.setContentView(R.layout.baleversmsinterval);
        params.copyFrom(smsIntervalDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        smsIntervalDialog.getWindow().setAttributes(params);
        smsIntervalDialog.setTitle(R.string.SMScntrl);
        intervalSwitch = (Switch) smsIntervalDialog.findViewById(R.id.switch9);
        hourPicker = (NumberPicker) smsIntervalDialog.findViewById(R.id.numberPicker1);
        // Hours run 0 to 23 and minutes 0 to 59 with wrapping off, so the wheels stop at their
        // ends. Both start at 23:59 whatever interval is stored.
        hourPicker.setMaxValue(23);
        hourPicker.setMinValue(0);
        hourPicker.setWrapSelectorWheel(false);
        hourPicker.setValue(23);
        minutePicker = (NumberPicker) smsIntervalDialog.findViewById(R.id.numberPicker2);
        minutePicker.setMaxValue(59);
        minutePicker.setMinValue(0);
        minutePicker.setWrapSelectorWheel(false);
        minutePicker.setValue(59);
        // Switch and picker visibility follow the stored state. The fragment is ",SI0;" plus the
        // stored text, e.g. ",SI0;2:5", or ",SI1" when off.
        if (!smsInterval.equals("off")) {
            intervalSwitch.setChecked(true);
            ((TextView) smsIntervalDialog.findViewById(R.id.textView124)).setVisibility(View.VISIBLE);
            ((TextView) smsIntervalDialog.findViewById(R.id.textView112)).setVisibility(View.VISIBLE);
            ((TextView) smsIntervalDialog.findViewById(R.id.textView113)).setVisibility(View.VISIBLE);
            hourPicker.setVisibility(View.VISIBLE);
            minutePicker.setVisibility(View.VISIBLE);
            smsCommand = ",SI0;" + smsInterval;
        } else {
            intervalSwitch.setChecked(false);
            ((TextView) smsIntervalDialog.findViewById(R.id.textView124)).setVisibility(View.GONE);
            ((TextView) smsIntervalDialog.findViewById(R.id.textView112)).setVisibility(View.GONE);
            ((TextView) smsIntervalDialog.findViewById(R.id.textView113)).setVisibility(View.GONE);
            hourPicker.setVisibility(View.GONE);
            minutePicker.setVisibility(View.GONE);
            smsCommand = ",SI1";
        }

        // Only layout and title are set here; its Yes and No buttons get their listeners in
        // setSMSinterval.
        offWarningDialog = new Dialog(this, R.style.DialogWithTitle);
        offWarningDialog.setContentView(R.layout.smsoff);
        params.copyFrom(offWarningDialog.getWindow().getAttributes());
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        offWarningDialog.getWindow().setAttributes(params);
        offWarningDialog.setTitle(R.string.warningtitle);

        Button sendSms = (Button) findViewById(R.id.btnSendSms);
        sendSms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The command begins with "menu" and gets the ticked fragments in the fixed order
                // MMS, data, interval. For each ticked row the progress bar is shown and both
                // status icons hidden until the receiver reports back. With the MMS and interval
                // boxes ticked, ",MS1,MP1;555" and ",SI0;2:5" give "menu,MS1,MP1;555,SI0;2:5".
                command = "menu";
                if (((CheckBox) findViewById(R.id.checkBoxmms)).isChecked()) {
                    command = command.concat(mmsCommand);
                    findViewById(R.id.mmsTypePB).setVisibility(View.VISIBLE);
                    findViewById(R.id.mmsTypeDeliv).setVisibility(View.INVISIBLE);
                    findViewById(R.id.mmsTypeSent).setVisibility(View.INVISIBLE);
                }
                if (((CheckBox) findViewById(R.id.checkBoxdata)).isChecked()) {
                    command = command.concat(dataCommand);
                    findViewById(R.id.dataTypePB).setVisibility(View.VISIBLE);
                    findViewById(R.id.dataTypeDeliv).setVisibility(View.INVISIBLE);
                    findViewById(R.id.dataTypeSent).setVisibility(View.INVISIBLE);
                }
                if (((CheckBox) findViewById(R.id.checkBoxSms)).isChecked()) {
                    command = command.concat(smsCommand);
                    findViewById(R.id.smsIntervalPB).setVisibility(View.VISIBLE);
                    findViewById(R.id.smsIntervalDeliv).setVisibility(View.INVISIBLE);
                    findViewById(R.id.smsIntervalSent).setVisibility(View.INVISIBLE);
                }

                // Nothing ticked leaves the text at "menu", so a warning with an empty Ok handler
                // is shown and nothing is sent; otherwise the text goes to startSmsService with
                // the camera number.
                if (command.equals("menu")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(BaleverMmsSetup.this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                    builder.setTitle(R.string.warningtitle);
                    builder.setMessage(R.string.balevermessage);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.show();
                } else startSmsService(phone, command);
            }
        });

        Button cancel = (Button) findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The receiver is registered before the first icon refresh so broadcasts sent from then on
        // reach this screen; the refresh draws icons from messages already in the SMS store.
        registerStatusReceiver();
        refreshStatusIcons();
    }

    /**
     * Listens for the local actions "sms_sent", "sms_notsent" and "sms_delivered". Sent hides all
     * three progress bars and redraws the icons, not-sent only hides the bars, and delivered only
     * redraws. LocalBroadcastManager delivers only broadcasts sent within this app's process, and
     * the receiver stays registered until onDestroy.
     */
    public void registerStatusReceiver() {
        statusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                switch (intent.getAction()) {
                    case "sms_sent":
                        // All three bars are hidden together because one SMS carries every ticked
                        // fragment at once.
                        findViewById(R.id.mmsTypePB).setVisibility(View.INVISIBLE);
                        findViewById(R.id.dataTypePB).setVisibility(View.INVISIBLE);
                        findViewById(R.id.smsIntervalPB).setVisibility(View.INVISIBLE);
                        refreshStatusIcons();
                        break;
                    case "sms_notsent":
                        findViewById(R.id.mmsTypePB).setVisibility(View.INVISIBLE);
                        findViewById(R.id.dataTypePB).setVisibility(View.INVISIBLE);
                        findViewById(R.id.smsIntervalPB).setVisibility(View.INVISIBLE);
                        break;
                    case "sms_delivered":
                        refreshStatusIcons();
                        break;

                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("sms_sent");
        intentFilter.addAction("sms_notsent");
        intentFilter.addAction("sms_delivered");
        LocalBroadcastManager.getInstance(this).registerReceiver(statusReceiver, intentFilter);
    }

    /**
     * Scans every sent message to the camera number. For each of the three fragment prefixes found
     * in a body, it makes the matching status icon visible: the "Deliv" icon when the message
     * status is "0", the "Sent" icon otherwise. Icons are only made visible here, never hidden, so
     * one message with several prefixes lights several rows, and older and newer messages can both
     * light icons on the same row. Icons are hidden only by the send button.
     */
    public void refreshStatusIcons() {
        // The leading commas make the codes match fragment starts such as ",MS0" rather than any
        // "MS" in the text.
        String[] statusMesCodes = {",MS", ",GS", ",SI"};
        // ContentValues serves as a small string map from code to view-name prefix, e.g. ",GS" to
        // "dataType".
        ContentValues status = new ContentValues();
        status.put(",MS", "mmsType");
        status.put(",GS", "dataType");
        status.put(",SI", "smsInterval");

        Uri smsSettingsRequestUri = Uri.parse("content://sms/");
        String[] from = {"address", "date", "body", "status"};
        String filter = "address=? AND type=?";
        // In the Android SMS provider, type 2 marks sent messages, so replies from the camera are
        // not counted.
        String[] selParams = {phone, "2"};
        try {
            Cursor statusMessages = getContentResolver().query(smsSettingsRequestUri, from, filter, selParams, null);
            // A failed query ends in the catch block, which shows the no-permission toast and
            // closes the screen.
            if (statusMessages.moveToFirst()) {
                do {
                    for (String statMes : statusMesCodes) {
                        if (statusMessages.getString(statusMessages.getColumnIndex("body")) != null && statusMessages.getString(statusMessages.getColumnIndex("body")).contains(statMes)) {
                            // Icon views are named "<prefix>Deliv" / "<prefix>Sent"
                            if (statusMessages.getString(statusMessages.getColumnIndex("status")).equals("0")) {
                                // Status "0" is the provider's complete delivery status; for ",SI"
                                // this resolves the id of "smsIntervalDeliv" by name at run time.
                                int id = getResources().getIdentifier(status.getAsString(statMes) + "Deliv", "id", getPackageName());
                                ImageView annotate = (ImageView) findViewById(id);
                                annotate.setVisibility(View.VISIBLE);
                            } else {
                                int id = getResources().getIdentifier(status.getAsString(statMes) + "Sent", "id", getPackageName());
                                ImageView annotate = (ImageView) findViewById(id);
                                annotate.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                while (statusMessages.moveToNext());
            }
            statusMessages.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(BaleverMmsSetup.this, getString(R.string.nosmspermission), Toast.LENGTH_LONG).show();
            // Reaching here closes the screen after the toast, also when the refresh was started
            // by the receiver.
            finish();
        }
    }

    /**
     * Takes a View so it can act as a click handler. Each call sets fresh listeners on the dialog
     * buttons, replacing those from earlier calls, then shows the dialog. The radio group keeps
     * whatever was checked last, including a choice left from a cancelled opening.
     */
    public void setmmstype(View view) {
        Button setMode = (Button) mmsTypeDialog.findViewById(R.id.btnSendMode);
        Button cancelSet = (Button) mmsTypeDialog.findViewById(R.id.btnModeCancel);
        final RadioGroup group = (RadioGroup) mmsTypeDialog.findViewById(R.id.radioGroup2);
        setMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is read by child position, not by id: 0 is VGA, 1 QVGA, 2 off, so
                // reordering the radio buttons in the layout changes which mode is saved. With
                // nothing checked the id is -1, indexOfChild gives -1 and no case runs.
                RadioButton rb = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                switch (group.indexOfChild(rb)) {
                    case 0:
                        mmsMode = "vga";
                        mmsCommand = ",MS0";

                        // Numbers are taken from the dialog fields as typed, with no trimming or
                        // checking, and replace the previous values.
                        phone1 = ((EditText) mmsTypeDialog.findViewById(R.id.editText2)).getText().toString();
                        phone2 = ((EditText) mmsTypeDialog.findViewById(R.id.editText3)).getText().toString();
                        phone3 = ((EditText) mmsTypeDialog.findViewById(R.id.editText5)).getText().toString();

                        if (!phone1.equals("")) mmsCommand = mmsCommand.concat(",MP1;" + phone1);
                        if (!phone2.equals("")) mmsCommand = mmsCommand.concat(",MP2;" + phone2);
                        if (!phone3.equals("")) mmsCommand = mmsCommand.concat(",MP3;" + phone3);

                        TextView mmsOnHeader = (TextView) findViewById(R.id.textView36);
                        mmsOnHeader.setText(getString(R.string.sendmms) + "\n" + "640 x 480");

                        String mmsTexts = "";
                        if (!phone1.equals("")) mmsTexts = phone1;
                        if (!phone2.equals("")) {
                            mmsTexts = mmsTexts + (mmsTexts.equals("") ? phone2 : ("\n" + phone2));
                        }
                        if (!phone3.equals("")) {
                            mmsTexts = mmsTexts + (mmsTexts.equals("") ? phone3 : ("\n" + phone3));
                        }
                        mmsTypeView.setText(mmsTexts);

                        // Only the mode and the three numbers are written, to the row whose pphone
                        // is the camera number; other columns keep their values.
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("sendmms", "vga");
                        values.put("phone1", phone1);
                        values.put("phone2", phone2);
                        values.put("phone3", phone3);

                        String selection = "pphone=?";
                        String[] selectionArgs = {phone};
                        db.update("balever", values, selection, selectionArgs);

                        db.close();
                        break;
                    // Same as case 0 apart from the stored mode "qvga", the ",MS1" fragment and
                    // the header resolution.
                    case 1:
                        mmsMode = "qvga";
                        mmsCommand = ",MS1";

                        phone1 = ((EditText) mmsTypeDialog.findViewById(R.id.editText2)).getText().toString();
                        phone2 = ((EditText) mmsTypeDialog.findViewById(R.id.editText3)).getText().toString();
                        phone3 = ((EditText) mmsTypeDialog.findViewById(R.id.editText5)).getText().toString();

                        if (!phone1.equals("")) mmsCommand = mmsCommand.concat(",MP1;" + phone1);
                        if (!phone2.equals("")) mmsCommand = mmsCommand.concat(",MP2;" + phone2);
                        if (!phone3.equals("")) mmsCommand = mmsCommand.concat(",MP3;" + phone3);

                        TextView mmsOnHeader01 = (TextView) findViewById(R.id.textView36);
                        mmsOnHeader01.setText(getString(R.string.sendmms) + "\n" + "320 x 240");

                        String mmsTexts01 = "";
                        if (!phone1.equals("")) mmsTexts01 = phone1;
                        if (!phone2.equals("")) {
                            mmsTexts01 = mmsTexts01 + (mmsTexts01.equals("") ? phone2 : ("\n" + phone2));
                        }
                        if (!phone3.equals("")) {
                            mmsTexts01 = mmsTexts01 + (mmsTexts01.equals("") ? phone3 : ("\n" + phone3));
                        }
                        mmsTypeView.setText(mmsTexts01);

                        SQLiteDatabase db01 = dbHelper.getWritableDatabase();
                        ContentValues values01 = new ContentValues();
                        values01.put("sendmms", "qvga");
                        values01.put("phone1", phone1);
                        values01.put("phone2", phone2);
                        values01.put("phone3", phone3);

                        String selection01 = "pphone=?";
                        String[] selectionArgs01 = {phone};
                        db01.update("balever", values01, selection01, selectionArgs01);

                        db01.close();
                        break;
                    // Off writes only sendmms, so the stored numbers remain in the row and in the
                    // dialog fields.
                    case 2:
                        mmsMode = "off";

                        TextView mmsOnHeader02 = (TextView) findViewById(R.id.textView36);
                        mmsOnHeader02.setText(getString(R.string.sendmms));

                        mmsTypeView.setText(R.string.off);
                        mmsCommand = ",MS2";

                        SQLiteDatabase db02 = dbHelper.getWritableDatabase();
                        ContentValues values02 = new ContentValues();
                        values02.put("sendmms", "off");
                        String selection02 = "pphone=?";
                        String[] selectionArgs02 = {phone};
                        db02.update("balever", values02, selection02, selectionArgs02);
                        db02.close();
                        break;
                }
                ((CheckBox) findViewById(R.id.checkBoxmms)).setChecked(true);
                // The MMS checkbox is ticked before dismissing so the saved change is included in
                // the next send.
                mmsTypeDialog.dismiss();
            }
        });
        cancelSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mmsTypeDialog.dismiss();
            }
        });
        mmsTypeDialog.show();
    }

    /**
     * Unlike setmmstype, this re-checks the radio button from dataMode on every opening, which
     * also resets field visibility through onCreate's listener. Field texts are not reset, so text
     * typed in a cancelled opening stays.
     */
    public void setdatatype(View view) {
        Button setType = (Button) dataTypeDialog.findViewById(R.id.btnSendMode);
        Button cancelSet = (Button) dataTypeDialog.findViewById(R.id.btnModeCancel);
        final RadioGroup group = (RadioGroup) dataTypeDialog.findViewById(R.id.radioGroup);
        switch (dataMode) {
            case "smtp":
                group.check(R.id.radioButton2);

                break;
            case "ftp":
                group.check(R.id.radioButton3);

                break;
            case "off":
                group.check(R.id.radioButton4);

                break;
        }
        setType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RadioButton rb = (RadioButton) group.findViewById(group.getCheckedRadioButtonId());
                // Child positions 0, 1 and 2 stand for email, FTP and off. If no button is checked
                // the result is -1 and nothing is saved, though the checkbox is still ticked
                // below.
                switch (group.indexOfChild(rb)) {
                    case 0:
                        dataMode = "smtp";

                        email1 = ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail1)).getText().toString();
                        email2 = ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail2)).getText().toString();
                        email3 = ((EditText) dataTypeDialog.findViewById(R.id.edtxtEmail3)).getText().toString();

                        // Only non-empty addresses add a tag; email1 "a", email2 "", email3 "c"
                        // give ",GS0,GP1;a,GP3;c".
                        dataCommand = ",GS0";
                        if (!email1.equals("")) dataCommand = dataCommand.concat(",GP1;" + email1);
                        String email_text = email1;
                        if (!email2.equals("")) dataCommand = dataCommand.concat(",GP2;" + email2);
                        email_text = email_text + (email_text.equals("") ? email2 : ("\n" + email2));
                        if (!email3.equals("")) dataCommand = dataCommand.concat(",GP3;" + email3);
                        email_text = email_text + (email_text.equals("") ? email3 : ("\n" + email3));

                        TextView dataOnHeader = (TextView) findViewById(R.id.textView366);
                        dataOnHeader.setText(getString(R.string.baleversenddata) + "\n" + "Email");

                        dataTypeView.setText(email_text);

                        // Writes the mode and the three addresses; the FTP columns are untouched,
                        // so they survive a switch between email and FTP.
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues values = new ContentValues();
                        values.put("senddata", "smtp");
                        values.put("email1", email1);
                        values.put("email2", email2);
                        values.put("email3", email3);
                        String selection = "pphone=?";
                        String[] selectionArgs = {phone};
                        db.update("balever", values, selection, selectionArgs);
                        db.close();
                        break;
                    case 1:
                        dataMode = "ftp";
                        ftpServer = ((EditText) dataTypeDialog.findViewById(R.id.editText6)).getText().toString();
                        ftpPort = ((EditText) dataTypeDialog.findViewById(R.id.editText7)).getText().toString();
                        ftpAccount = ((EditText) dataTypeDialog.findViewById(R.id.editText8)).getText().toString();
                        ftpPassword = ((EditText) dataTypeDialog.findViewById(R.id.editText9)).getText().toString();

                        // Same tag order as in onCreate: server, port, account, password, each
                        // only when non-empty.
                        dataCommand = ",GS1";
                        if (!ftpServer.equals("")) {
                            dataCommand = dataCommand.concat(",FS;" + ftpServer);
                        }
                        if (!ftpPort.equals("")) {
                            dataCommand = dataCommand.concat(",FT;" + ftpPort);
                        }
                        if (!ftpAccount.equals("")) {
                            dataCommand = dataCommand.concat(",FA;" + ftpAccount);
                        }
                        if (!ftpPassword.equals("")) {
                            dataCommand = dataCommand.concat(",FP;" + ftpPassword);
                        }

                        TextView dataOnHeader01 = (TextView) findViewById(R.id.textView366);
                        dataOnHeader01.setText(getString(R.string.baleversenddata) + "\n" + "FTP");

                        dataTypeView.setText(ftpAccount);

                        // Writes the mode and the four FTP columns; the email columns are left
                        // untouched.
                        SQLiteDatabase db01 = dbHelper.getWritableDatabase();
                        ContentValues values01 = new ContentValues();
                        values01.put("senddata", "ftp");
                        values01.put("ftpserver", ftpServer);
                        values01.put("ftpport", ftpPort);
                        values01.put("ftpaccount", ftpAccount);
                        values01.put("ftppwd", ftpPassword);
                        String selection01 = "pphone=?";
                        String[] selectionArgs01 = {phone};
                        db01.update("balever", values01, selection01, selectionArgs01);
                        db01.close();
                        break;
                    case 2:
                        // Off writes only senddata; addresses and FTP details stay in the row.
                        dataMode = "off";
                        dataCommand = ",GS2";

                        TextView dataOnHeader02 = (TextView) findViewById(R.id.textView366);
                        dataOnHeader02.setText(getString(R.string.baleversenddata));

                        dataTypeView.setText(R.string.off);
                        SQLiteDatabase db02 = dbHelper.getWritableDatabase();
                        ContentValues values02 = new ContentValues();
                        values02.put("senddata", "off");
                        String selection02 = "pphone=?";
                        String[] selectionArgs02 = {phone};
                        db02.update("balever", values02, selection02, selectionArgs02);
                        db02.close();
                        break;
                }
                ((CheckBox) findViewById(R.id.checkBoxdata)).setChecked(true);
                // The data checkbox is ticked before dismissing so the new fragment is included in
                // the next send.
                dataTypeDialog.dismiss();
            }
        });
        cancelSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dataTypeDialog.dismiss();
            }
        });
        dataTypeDialog.show();
    }

    /**
     * Resets the switch to the stored state, wires the picker, switch and button listeners, then
     * shows the dialog. Listeners stay on the shared views between openings. From the second
     * opening on, the switch listener is already attached, so the setChecked calls just below also
     * reset field visibility; on the first opening visibility comes from onCreate.
     */
    public void setSMSinterval(View view) {
        Button setInterval = (Button) smsIntervalDialog.findViewById(R.id.btnSendMode);
        Button cancelSet = (Button) smsIntervalDialog.findViewById(R.id.btnModeCancel);

        if (smsInterval.equals("off")) {
            intervalSwitch.setChecked(false);
        } else
            intervalSwitch.setChecked(true);

        // Registered anew on each opening; only the minute floor changes, and the minute maximum
        // stays 59.
        hourPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // The new hour is newVal. At hour 0 the minute floor rises to 10, so the interval can
                // never go below 0:10. NumberPicker moves a current value below the new minimum up
                // to it, so 0:05 becomes 0:10.
                if (newVal == 0) {
                    minutePicker.setMinValue(10);
                }
                else minutePicker.setMinValue(0);
            }
        });

        // Shows the three labels and both pickers when the switch is on and hides them when it is
        // off; smsInterval is unchanged until the set button is pressed.
        intervalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    ((TextView) smsIntervalDialog.findViewById(R.id.textView124)).setVisibility(View.VISIBLE);
                    ((TextView) smsIntervalDialog.findViewById(R.id.textView112)).setVisibility(View.VISIBLE);
                    ((TextView) smsIntervalDialog.findViewById(R.id.textView113)).setVisibility(View.VISIBLE);
                    hourPicker.setVisibility(View.VISIBLE);
                    minutePicker.setVisibility(View.VISIBLE);
                }
                else {
                    ((TextView) smsIntervalDialog.findViewById(R.id.textView124)).setVisibility(View.GONE);
                    ((TextView) smsIntervalDialog.findViewById(R.id.textView112)).setVisibility(View.GONE);
                    ((TextView) smsIntervalDialog.findViewById(R.id.textView113)).setVisibility(View.GONE);
                    hourPicker.setVisibility(View.GONE);
                    minutePicker.setVisibility(View.GONE);
                }
            }
        });

        setInterval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (intervalSwitch.isChecked()) {
                    // The interval is hour and minute without zero padding: hour 2 and minute 5
                    // give "2:5", shown as the "each" text plus "2:5", and the fragment
                    // ",SI0;2:5".
                    smsInterval = String.valueOf(hourPicker.getValue()) + ":" + String.valueOf(minutePicker.getValue());
                    smsIntervalView.setText(getString(R.string.each) + " " + smsInterval);
                    smsCommand = ",SI0;" + smsInterval;
                }
                else {
                    // The ids are looked up inside the warning dialog, so these are its own
                    // buttons even though the interval dialog uses the same ids. Their listeners
                    // are set again on every save made with the switch off.
                    final Button btnYes = (Button) offWarningDialog.findViewById(R.id.btnSendMode);
                    Button btnNo = (Button) offWarningDialog.findViewById(R.id.btnModeCancel);
                    btnYes.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only confirming turns the interval off: the fragment becomes ",SI1",
                            // the summary shows the off text and the row is updated right away.
                            smsCommand = ",SI1";
                            smsIntervalView.setText(R.string.off);
                            smsInterval = "off";
                            SQLiteDatabase offDb = dbHelper.getWritableDatabase();
                            ContentValues offValues = new ContentValues();
                            offValues.put("SMSInterval", smsInterval);
                            offDb.update("balever", offValues, "pphone=?", new String[]{phone});
                            offDb.close();
                            offWarningDialog.dismiss();
                        }
                    });
                    btnNo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            offWarningDialog.dismiss();
                        }
                    });
                    // show() does not wait for an answer, so the code below runs first and writes
                    // the current smsInterval. In this branch that is still the previous value
                    // until Yes is pressed.
                    offWarningDialog.show();
                }
                // Runs in both branches; with the switch on it stores the new hour:minute text in
                // the SMSInterval column of the camera's row.
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("SMSInterval", smsInterval);
                String selection = "pphone=?";
                String[] selectionArgs = {phone};
                db.update("balever", values, selection, selectionArgs);
                db.close();
                ((CheckBox) findViewById(R.id.checkBoxSms)).setChecked(true);
                // The interval checkbox is ticked and the dialog closed even while the off warning
                // is still waiting for Yes or No.
                smsIntervalDialog.dismiss();
            }
        });
        cancelSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                smsIntervalDialog.dismiss();
            }
        });
        smsIntervalDialog.show();
    }

    /**
     * The clicked view's resource entry name (e.g. "dataType") selects the prefix to look for
     * (",GS"); only views named "mmsType", "dataType" or "smsInterval" have one. The first sent
     * message to the camera whose body contains that prefix, in the order the query returns, is
     * shown in a dialog with its send time and whether its status is "0". No match shows nothing.
     */
    public void smsinfo(View view) {
        String idStr = getResources().getResourceEntryName(view.getId());
        ContentValues status = new ContentValues();
        status.put("mmsType", ",MS");
        status.put("dataType", ",GS");
        status.put("smsInterval", ",SI");

        Uri smsSettingsRequestUri = Uri.parse("content://sms/");
        String[] from = {"address", "date", "body", "status"};
        String filter = "address=? AND type=?";
        String[] selParams = {phone, "2"};
        try {
            Cursor statusMessages = getContentResolver().query(smsSettingsRequestUri, from, filter, selParams, null);
            if (statusMessages.moveToFirst()) {
                do {
                    // The loop breaks at the first match, so one click shows at most one dialog.
                    if (statusMessages.getString(statusMessages.getColumnIndex("body")) != null && statusMessages.getString(statusMessages.getColumnIndex("body")).contains(status.getAsString(idStr))) {
                        // Russian-language devices get the fixed pattern "HH:mm   dd-MM-yyyy",
                        // other locales the default date-time format. The "date" column holds
                        // milliseconds since the epoch, parsed with Long.valueOf.
                        AlertDialog info = new AlertDialog.Builder(BaleverMmsSetup.this, R.style.Theme_AppCompat_Light_Dialog_Alert)
                                .setTitle(getString(R.string.comstatus))
                                .setMessage(getString(R.string.comsent) + " " +
                                        (("ru").equals(Locale.getDefault().getLanguage()) ?
                                                new SimpleDateFormat("HH:mm   dd-MM-yyyy") : DateFormat.getDateTimeInstance()).format(
                                                new Date(Long.valueOf(statusMessages.getString(statusMessages.getColumnIndex("date")))))
                                                + "\n" + getString(R.string.comrec) + " " +
                                                (statusMessages.getString(statusMessages.getColumnIndex("status")).equals("0") ?
                                                        getString(R.string.yes) : getString(R.string.no)))
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                }).show();
                        // The message view exists only after show(), so the text size (16 scaled
                        // pixels) and extra line spacing (10 pixels, multiplier 1) are applied
                        // afterwards.
                        TextView mes = (TextView) info.findViewById(android.R.id.message);
                        mes.setTextSize(16);
                        mes.setLineSpacing(10, 1);
                        break;
                    }
                }
                while (statusMessages.moveToNext());
            }
            statusMessages.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(BaleverMmsSetup.this, getString(R.string.nosmspermission), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Passes the camera number as "number" and the full command as "text" to the SMSsender
     * service; the parameters shadow the fields of the same name.
     */
    protected void startSmsService(String phone, String command) {
        Intent intent = new Intent(BaleverMmsSetup.this, SMSsender.class);
        intent.putExtra("number", phone);
        intent.putExtra("text", command);
        startService(intent);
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

    /**
     * Pairs with registerStatusReceiver in onCreate, so the receiver stops getting updates once
     * the activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(statusReceiver);
    }
}
