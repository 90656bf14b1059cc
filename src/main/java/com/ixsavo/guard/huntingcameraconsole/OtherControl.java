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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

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
 * Remote control screen of a camera of another make (table "other"), opened from the gallery with
 * the extras phone and tname. The user gives the SMS texts, and the row keeps them: getphoto (the
 * text that asks for a photo), command1..10 (the names of the commands) with their texts sms1..10
 * and values value1..10, the phones phone1..4 between smsbgnphone and smsendphone and the e-mail
 * addresses mail1..4 between smsbgnmail and smsendmail. Each row of the layout is keyed by the
 * column that SMSsender stores (getphoto, value1..10, phone1..4, mail1..4; view ids: the column
 * plus "Text", "PB", "Sent", "Deliv", and the bare column for smsinfo). Its dialog shows the stored
 * texts; Send writes the texts around the value at once and sends text + value + text; SMSsender
 * stores the value once the SMS is sent, and only when one is given.
 */
public class OtherControl extends Activity {

    String phone, cameraName, tableName;
    /** The camera's row, every column as text. */
    ContentValues row = new ContentValues();
    BroadcastReceiver smsReceiver;
    boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_control);
        phone = getIntent().getStringExtra("phone");
        tableName = "a" + phone.substring(1);
        cameraName = getIntent().getStringExtra("tname");

        SQLiteDatabase database = new PhotogalleryView.DatabaseHelper(this).getWritableDatabase();
        Cursor cursor = database.query("other", null, "pphone=?", new String[]{phone}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            database.close();
            startActivity(new Intent(this, DbErrorDialog.class));
            finish();
            return;
        }
        for (int i = 0; i < cursor.getColumnCount(); i++)
            row.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
        cursor.close();
        database.close();

        ((TextView) findViewById(R.id.textView13)).setText(cameraName + "\n" + phone);
        String[] columns = new String[19];
        columns[0] = "getphoto";
        for (int i = 1; i <= 10; i++) {
            columns[i] = "value" + i;
            ((TextView) findViewById(getResources().getIdentifier("value" + i + "Name", "id", getPackageName())))
                    .setText(row.getAsString("command" + i).equals("") ? getString(R.string.commandnum, i) : row.getAsString("command" + i));
        }
        for (int i = 1; i <= 4; i++) {
            columns[10 + i] = "phone" + i;
            columns[14 + i] = "mail" + i;
        }

        try {
            // Restores each row's status from the SMS already sent: the newest message with the
            // row's text decides, "0" meaning delivered. Without access to the SMS store the
            // permission prompt opens instead.
            Cursor sms = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"body", "status"}, "address=?", new String[]{phone}, null);
            for (String column : columns) {
                show(column);
                if (sms.moveToFirst()) {
                    do {
                        if (!text(column).equals("") && text(column).equals(sms.getString(0))) {
                            findViewById(getResources().getIdentifier(column + (sms.getString(1).equals("0") ? "Deliv" : "Sent"), "id", getPackageName())).setVisibility(View.VISIBLE);
                            break;
                        }
                    } while (sms.moveToNext());
                }
            }
            sms.close();
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "readsms"));
            finish();
        }
    }

    /** The column of the text sent before a row's value, or null when the value is the whole text (getphoto). */
    static String before(String column) {
        return column.equals("getphoto") ? null : column.startsWith("value") ? "sms" + column.substring(5)
                : column.startsWith("phone") ? "smsbgnphone" : "smsbgnmail";
    }

    /** The column of the text sent after a row's value, or null. */
    static String after(String column) {
        return column.startsWith("phone") ? "smsendphone" : column.startsWith("mail") ? "smsendmail" : null;
    }

    /** The SMS text of a row: text before, value, text after. */
    String text(String column) {
        return (before(column) == null ? "" : row.getAsString(before(column))) + row.getAsString(column)
                + (after(column) == null ? "" : row.getAsString(after(column)));
    }

    /** Shows a row's SMS text. */
    void show(String column) {
        TextView view = (TextView) findViewById(getResources().getIdentifier(column + "Text", "id", getPackageName()));
        if (text(column).equals("")) view.setText(R.string.notset);
        else view.setText(text(column));
    }

    /** Every row: edits the texts around the value and the value, and sends them. */
    public void setcommand(View view) {
        final String column = (String) view.getTag();
        final Dialog dialog = new Dialog(this, R.style.DialogWithTitle);
        dialog.setContentView(R.layout.other_setcommand);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setTitle(((TextView) ((ViewGroup) view).getChildAt(0)).getText());
        final EditText beforeEdit = (EditText) dialog.findViewById(R.id.edbefore);
        final EditText valueEdit = (EditText) dialog.findViewById(R.id.edvalue);
        final EditText afterEdit = (EditText) dialog.findViewById(R.id.edafter);
        if (before(column) == null) {
            beforeEdit.setVisibility(View.GONE);
            valueEdit.setHint(R.string.smstextbefore);
        } else beforeEdit.setText(row.getAsString(before(column)));
        valueEdit.setText(row.getAsString(column));
        if (after(column) == null) afterEdit.setVisibility(View.GONE);
        else afterEdit.setText(row.getAsString(after(column)));
        dialog.findViewById(R.id.btnModeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ContentValues texts = new ContentValues();
                if (before(column) != null) texts.put(before(column), beforeEdit.getText().toString());
                if (after(column) != null) texts.put(after(column), afterEdit.getText().toString());
                if (texts.size() > 0) {
                    SQLiteDatabase database = new PhotogalleryView.DatabaseHelper(OtherControl.this).getWritableDatabase();
                    database.update("other", texts, "pphone=?", new String[]{phone});
                    database.close();
                    row.putAll(texts);
                }
                String value = valueEdit.getText().toString();
                row.put(column, value);
                show(column);
                findViewById(getResources().getIdentifier(column + "Sent", "id", getPackageName())).setVisibility(View.INVISIBLE);
                findViewById(getResources().getIdentifier(column + "Deliv", "id", getPackageName())).setVisibility(View.INVISIBLE);
                if (!receiverRegistered) registerReceiver();
                findViewById(getResources().getIdentifier(column + "PB", "id", getPackageName())).setVisibility(View.VISIBLE);
                startService(new Intent(OtherControl.this, SMSsender.class).putExtra("number", phone).putExtra("text", text(column))
                        .putExtra("camtype", "other").putExtra("param", column).putExtra("value", value.equals("") ? null : value));
            }
        });
        dialog.show();
    }

    /** Switches a row's progress bar and Sent/Deliv icons on SMSsender's broadcasts (extra param). */
    public void registerReceiver() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String column = intent.getStringExtra("param");
                if (column == null) return;
                switch (intent.getAction()) {
                    case "sms_sent":
                        findViewById(getResources().getIdentifier(column + "PB", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        findViewById(getResources().getIdentifier(column + "Sent", "id", getPackageName())).setVisibility(View.VISIBLE);
                        break;
                    case "sms_delivered":
                        findViewById(getResources().getIdentifier(column + "Sent", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        findViewById(getResources().getIdentifier(column + "Deliv", "id", getPackageName())).setVisibility(View.VISIBLE);
                        break;
                    case "sms_notsent":
                        findViewById(getResources().getIdentifier(column + "PB", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("sms_sent");
        intentFilter.addAction("sms_notsent");
        intentFilter.addAction("sms_delivered");
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, intentFilter);
        receiverRegistered = true;
    }

    /** When the row's SMS text was last sent and whether it was delivered. */
    public void smsinfo(View view) {
        String command = text(getResources().getResourceEntryName(view.getId()));
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phone}, null);
        if (cursor.moveToFirst()) {
            do {
                if (command.equals(cursor.getString(cursor.getColumnIndex("body")))) {
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.comstatus))
                            .setMessage(getString(R.string.comsent) + " " + ((Locale.getDefault().getLanguage().equals("ru")) ? new SimpleDateFormat("HH:mm   dd-MM-yyyy") : DateFormat.getDateTimeInstance()).format(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex("date"))))) + "\n"
                                    + getString(R.string.comrec) + " " + ((cursor.getString(cursor.getColumnIndex("status")).equals("0")) ? (getString(R.string.yes)) : (getString(R.string.no))))
                            .setPositiveButton("Ok", null).show();
                    ((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(16);
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.control_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case (R.id.editcamera):
                startActivity(new Intent(this, AddEditCamera.class).putExtra("who", "view").putExtra("name", cameraName).putExtra("pphone", phone));
                finish();
                return true;
            case (R.id.delcamera):
                confirmDeleteCamera();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Deletes the camera after confirmation, as the sibling screens do: its photo table and row, push
     * when no camera still uses it, and its entry in the observer map; then the gallery opens.
     */
    private void confirmDeleteCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delcamconf);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SQLiteDatabase db = PhotogalleryView.dbHelper.getWritableDatabase();
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                db.delete("other", "pphone=?", new String[]{String.valueOf(phone)});

                Cursor cursor5 = db.query("acorn", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor4 = db.query("sifar", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor3 = db.query("sifar3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor2 = db.query("other", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor6 = db.query("balever", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor7 = db.query("acorn3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor8 = db.query("spromise", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                // No camera uses push any more: stop the mail listener and the scheduled job
                if ((cursor5.getCount() + cursor4.getCount() + cursor2.getCount() + cursor3.getCount() + cursor6.getCount() + cursor7.getCount() + cursor8.getCount()) == 0) {
                    startService(new Intent(OtherControl.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(OtherControl.this).sendBroadcast(new Intent("stop_job"));
                    ContentValues cv = new ContentValues();
                    cv.put("push", "disabled");
                    db.update("smtp", cv, null, null);
                }
                cursor5.close();
                cursor4.close();
                cursor2.close();
                cursor3.close();
                cursor6.close();
                cursor7.close();
                cursor8.close();
                db.close();

                try {
                    FileInputStream fis = openFileInput("observer");
                    ObjectInputStream obIn = new ObjectInputStream(fis);
                    HashMap observerInput = (HashMap) obIn.readObject();
                    obIn.close();
                    fis.close();
                    if (observerInput.size() != 0) {
                        observerInput.remove(phone);
                        try {
                            FileOutputStream fos = openFileOutput("observer", MODE_PRIVATE);
                            ObjectOutputStream obOut = new ObjectOutputStream(fos);
                            obOut.writeObject(observerInput);
                            obOut.flush();
                            obOut.close();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception ignored) {
                }
                startActivity(new Intent(OtherControl.this, PhotogalleryView.class));
                finish();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
