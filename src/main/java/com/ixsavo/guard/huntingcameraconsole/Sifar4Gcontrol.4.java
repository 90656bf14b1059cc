package com.ixsavo.guard.huntingcameraconsole;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

/**
 * Control screen for a single camera, identified by its phone number. The phone and email groups
 * swap in their own layout, and the flag field records when one of them is on screen.
 */
public class Sifar4Gcontrol extends Activity {

    NumberPicker delayMinutePicker;
    NumberPicker delaySecondPicker;
    SQLiteDatabase database;
    String timer, timerOnHour, timerOnMinute, timerOffHour, timerOffMinute, smsControl, phone1, phone2, email1, email2,
            cycle, nightMode, ftp, mms, smtp, report, reportHour, reportMinute, lapseOption;
    WindowManager.LayoutParams layoutParams;
    String mode, photoSize, videoSize, fotoNumber, videoLength, camSwitch, delay, delayHours, delayMinutes, delaySeconds,
            sense, lapse, lapseHours, lapseMinutes, lapseSeconds, mmsLimit;
    ContentValues contentValues;
    private String email3Copy, email4Copy, sendSize, flashPower, flashPowerCode, sendPictures;
    String controlOption, sendOption, email1Copy, email2Copy;
    /**
     * True while the phone or email layout replaces the main one. onBackPressed reads it to return
     * to the main layout instead of leaving the activity.
     */
    private boolean flag;
    private String phone3;
    private String phone4;
    private String email3;
    private String email4;
    MainActivity.DatabaseHelper dbHelper;
    String phone, sessionKey, cameraName, command;
    BroadcastReceiver receiver;
    /**
     * Defaults for the positional fields of the control and send commands. Each value is placed
     * verbatim between '#' separators.
     */
    String camSwitchFlag = "1", modeCode = "0", controlOption1 = "1", controlOption2 = "2", controlOption3 = "0",
            controlOption4 = "OFF", controlOption5 = "OFF", controlOption6 = "OFF", controlOption7 = "OFF",
            reportTime = "OFF", controlParam = "0", mmsFlag = "OFF", sendOption3 = "OFF",
            ftpFlag = "OFF", controlOption8 = "1", sendOption5 = "1";

    /**
     * Replaces the whole content view with the phone editor and prefills it from the fields. The
     * fields take the edited text on Send, before confirmation, so they keep the new values even
     * if the dialog is cancelled.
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

                // Looked up again by id because the view in use is the one from the layout set
                // above.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {

        // A second back press after returning from a sub-screen leaves the activity. setupDialogs
        // runs after setContentView because the views of the earlier main layout were discarded.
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
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.editcamera:
                // finish() drops this screen, so returning from the editor does not come back to
                // it.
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
        final Dialog dialog = new Dialog(this, R.style.DialogWithTitle);
        dialog.setContentView(R.layout.confdialog);
        // The shared layoutParams is first copied from the dialog's own attributes, so only width
        // and height differ from the dialog defaults.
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

                SQLiteDatabase database;
                // "control", "send" and "phones" each pick a command. Any other action falls
                // through to the email command.
                if(action.equals("control")) {
                    // The fields are positional and separated by '#'. Their order must not change,
                    // and each value is concatenated as is, so a null field becomes the text
                    // "null".
                    command = "$01*27#" + modeCode + "#" + controlOption1 + "#" + controlOption2 + "#" + videoLength + "#" + fotoNumber + "#"
                            + controlOption8 + "#" + flashPowerCode + "#" + "1#0#" + controlParam + "#0#" + controlOption3 + "#" + camSwitchFlag + "#0#"
                            + controlOption4 + "#" + controlOption5 + "#" + controlOption6 + "#" + controlOption7 + "#" + lapseOption + "#" + controlOption + "#"
                            + sendPictures + "#" + "OFF#OFF#0#0#0#0$";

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
                    contentValues.put("cycle",cycle);
                    contentValues.put("nightmode",nightMode);
                    contentValues.put("flashpower",flashPower);
                    contentValues.put("camswitch",camSwitch);

                    // Only the row whose pphone equals this camera's phone is changed. With no
                    // such row, nothing is stored.
                    database = dbHelper.getWritableDatabase();
                    database.update("sifar4g",contentValues,"pphone=?",new String[]{phone});
                    database.close();
                }
                else if(action.equals("send")) {

                    command = "$10*13#" + sendOption5 + "#" + sendOption + "#" + mmsLimit + "#" + reportTime +
                    "#0#0#" + mmsFlag + "#" + sendOption3 + "#" + ftpFlag + "#0#0#0#0$";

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

                    // Empty numbers leave empty slots. For example, "123", "456", "", "" give
                    // "$06*8#123#456###0#0#0#0$".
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
                // The command goes out only after this camera's row has been updated.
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
     * Asks for confirmation, then removes the camera. It drops its session table, deletes its row,
     * stops push listening when no camera is left with push enabled, and removes its entry from
     * the "observer" file.
     */
    private void deleteCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        builder.setTitle(R.string.delcamconf);

        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                SQLiteDatabase database = MainActivity.dbHelper.getWritableDatabase();
                // sessionKey is used directly as the table name.
                database.execSQL("DROP TABLE IF EXISTS " + sessionKey);
                database.delete("sifar4g", "pphone=?", new String[]{String.valueOf(phone)});
                // Every camera table is counted here. A table left out of this sum would let the
                // listener stop while one of its cameras still has push enabled.
                Cursor cursor = database.query("acorn", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor1 = database.query("sifar", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor2 = database.query("sifar3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor3 = database.query("other", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor4 = database.query("balever", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor5 = database.query("acorn3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor6 = database.query("spromise", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                // No camera with push enabled is left: stop the push listener
                if (cursor.getCount() + cursor1.getCount() + cursor3.getCount() + cursor2.getCount()
                        + cursor4.getCount() + cursor5.getCount() + cursor6.getCount() == 0) {
                    startService(new Intent(Sifar4Gcontrol.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(Sifar4Gcontrol.this).sendBroadcast(new Intent("stop_job"));
                    ContentValues cv = new ContentValues();
                    cv.put("push", "disabled");
                    // With no null where clause, every row of "smtp" is set to disabled.
                    database.update("smtp", cv, null, null);
                }
                // All cursors and the database are closed before the file work, since the outer
                // catch below swallows any failure that follows.
                cursor.close();
                cursor1.close();
                cursor3.close();
                cursor2.close();
                cursor4.close();
                cursor5.close();
                cursor6.close();
                database.close();

                try {
                    // The "observer" file holds a serialized map keyed by camera phone. A missing
                    // or unreadable file is ignored, and the delete still ends on the main screen.
                    FileInputStream fis = openFileInput("observer");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    HashMap map = (HashMap) ois.readObject();
                    ois.close();
                    fis.close();
                    // The file is only rewritten when the map it read was not empty.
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
                // The main screen is started and this one finished, so the deleted camera's screen
                // is not left on the back stack.
                startActivity(new Intent(Sifar4Gcontrol.this, MainActivity.class));
                finish();
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        builder.show();
    }
}
