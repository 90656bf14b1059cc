/*
 * Base of the per-model control screens. A subclass calls open in onCreate before touching any
 * row, draws each column with show and sends changes with send, which goes through prepareSms.
 * Views are found by name, so layout ids must follow the column-plus-suffix pattern. The local
 * broadcast receiver is registered on the first send and unregistered in onDestroy; its handlers
 * switch the progress and status icons and pass the status to recordStatus. Editing and deleting
 * leave through the options menu.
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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
 * What the remote control screens SifarControl, KeepguardControl and OtherControl share: the camera's
 * row read from its table (named as the camera type), one layout row per column (view ids: the column
 * plus "Text", "PB", "Sent", "Deliv", and the bare column for smsinfo), sending through SMSsender
 * with camtype, param = the column and value, the Sent/Deliv icons, smsinfo and the
 * editcamera / delcamera menu.
 */
abstract class CameraControlActivity extends Activity {

    /**
     * tableName is the camera's photo table: "a" plus the phone without its first character, e.g.
     * phone "+123" gives "a123".
     */
    String phone, cameraName, tableName, cameraType;
    /** The camera's row, every column as text. */
    ContentValues row = new ContentValues();
    BroadcastReceiver smsReceiver;
    /**
     * Guards both the registration in prepareSms and the unregistering in onDestroy, so the
     * receiver is registered at most once per screen.
     */
    boolean receiverRegistered;

    /** Shows one column in its row. */
    abstract void show(String column);

    /** Shows a new value in its row and sends it. */
    abstract void send(String column, String value);

    /** Whether an SMS text is the command of a column's row (smsinfo shows the newest one). */
    abstract boolean isCommandOf(String body, String column);

    /**
     * Sets the layout and reads the extras phone and tname and the camera's row from the table
     * cameraType. Without access to the SMS store (smsinfo reads it) the permission prompt opens
     * instead, without the row the database error; then the screen closes and false is returned.
     */
    boolean open(int layout, String cameraType) {
        setContentView(layout);
        this.cameraType = cameraType;
        phone = getIntent().getStringExtra("phone");
        // The phone extra must be present; substring(1) drops its leading character to build the
        // table name.
        tableName = "a" + phone.substring(1);
        cameraName = getIntent().getStringExtra("tname");

        try {
            // The query only probes read access to the SMS store, and its cursor is closed at
            // once; a missing permission throws, and a null cursor also ends in the catch through
            // the close call.
            getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address"}, "address=?", new String[]{phone}, null).close();
        } catch (Exception e) {
            e.printStackTrace();
            // The extra tells the prompt which permission to ask for.
            startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "readsms"));
            finish();
            return false;
        }

        // A helper of its own, so closing its database here leaves the connection other screens
        // share open.
        SQLiteDatabase database = new PhotogalleryView.DatabaseHelper(this).getWritableDatabase();
        // The table is named after the camera type; only the first row with this phone is read.
        Cursor cursor = database.query(cameraType, null, "pphone=?", new String[]{phone}, null, null, null);
        if (!cursor.moveToFirst()) {
            cursor.close();
            database.close();
            startActivity(new Intent(this, DbErrorDialog.class));
            finish();
            return false;
        }
        // Every value is kept as text and NULL becomes "", so show can treat the empty string as
        // not set; numbers come back as their decimal text.
        for (int i = 0; i < cursor.getColumnCount(); i++)
            row.put(cursor.getColumnName(i), cursor.isNull(i) ? "" : cursor.getString(i));
        cursor.close();
        database.close();

        ((TextView) findViewById(R.id.textView13)).setText(cameraName + "\n" + phone);
        return true;
    }

    /** The view of the layout with this id name, e.g. a column plus "Sent". */
    View viewNamed(String id) {
        // getIdentifier returns 0 for an unknown name and findViewById then returns null, so a
        // wrong suffix fails at the caller's next call on the view.
        return findViewById(getResources().getIdentifier(id, "id", getPackageName()));
    }

    /** A dialog in the style of the sibling screens, whose Cancel button closes it. */
    Dialog dialog(int layout, CharSequence title) {
        final Dialog dialog = new Dialog(this, R.style.DialogWithTitle);
        dialog.setContentView(layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the window's attributes first keeps everything but the size, which is then
        // shrunk to the content.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setTitle(title);
        // Every layout passed here must contain btnModeCancel, or this call fails.
        dialog.findViewById(R.id.btnModeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    Dialog dialog(int layout, int title) {
        return dialog(layout, getText(title));
    }

    /** Rows of a phone or an e-mail address. */
    public void settext(View view) {
        final String column = (String) view.getTag();
        // The view's tag is the column; a tag beginning with "phone" gets the phones title, any
        // other the e-mails title.
        final Dialog dialog = dialog(R.layout.setaddphone3g, column.startsWith("phone") ? R.string.setphones : R.string.setemails);
        final EditText edit = (EditText) dialog.findViewById(R.id.editText4);
        edit.setText(row.getAsString(column));
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                send(column, edit.getText().toString());
            }
        });
        dialog.show();
    }

    /**
     * Puts the new value in the row and shows it, switches the row to sending (progress bar on,
     * Sent/Deliv off) and returns SMSsender's intent, to which the screen adds text and value.
     */
    Intent prepareSms(String column, String value) {
        // The row is updated and shown before anything is sent, so the new value appears at once,
        // before SMSsender reports back.
        row.put(column, value);
        show(column);
        viewNamed(column + "Sent").setVisibility(View.INVISIBLE);
        viewNamed(column + "Deliv").setVisibility(View.INVISIBLE);
        // Registered before the caller starts SMSsender with the returned intent, so no broadcast
        // of this send arrives before the receiver listens.
        if (!receiverRegistered) registerReceiver();
        viewNamed(column + "PB").setVisibility(View.VISIBLE);
        // param names the row, and SMSsender's broadcasts carry it back so the receiver knows
        // which icons to switch.
        return new Intent(this, SMSsender.class).putExtra("number", phone).putExtra("camtype", cameraType).putExtra("param", column);
    }

    /** Switches a row's progress bar and Sent/Deliv icons on SMSsender's broadcasts (extra param). */
    public void registerReceiver() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String column = intent.getStringExtra("param");
                // A broadcast without a param concerns no row and is ignored.
                if (column == null) return;
                switch (intent.getAction()) {
                    case "sms_sent":
                        viewNamed(column + "PB").setVisibility(View.INVISIBLE);
                        viewNamed(column + "Sent").setVisibility(View.VISIBLE);
                        recordStatus(column, "sent");
                        break;
                    case "sms_delivered":
                        // Delivered replaces the Sent icon, so at most one status icon shows in a
                        // row.
                        viewNamed(column + "Sent").setVisibility(View.INVISIBLE);
                        viewNamed(column + "Deliv").setVisibility(View.VISIBLE);
                        recordStatus(column, "delivered");
                        break;
                    case "sms_notsent":
                        // A failed send only stops the progress; no icon appears and recordStatus
                        // is not called, so a stored status keeps its old value.
                        viewNamed(column + "PB").setVisibility(View.INVISIBLE);
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("sms_sent");
        intentFilter.addAction("sms_notsent");
        intentFilter.addAction("sms_delivered");
        // LocalBroadcastManager delivers only broadcasts sent inside this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, intentFilter);
        receiverRegistered = true;
    }

    /** A row's SMS was sent or delivered; a screen that keeps this in the row overrides it. */
    void recordStatus(String column, String status) {
    }

    /** When the row's last command was sent and whether it was delivered. */
    public void smsinfo(View view) {
        // The clicked view's id name is the column itself, e.g. the view with id mode belongs to
        // the mode row.
        String column = getResources().getResourceEntryName(view.getId());
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phone}, null);
        if (cursor.moveToFirst()) {
            do {
                // The first message in the provider's order that isCommandOf accepts is taken as
                // the row's last command.
                if (cursor.getString(cursor.getColumnIndex("body")) != null && isCommandOf(cursor.getString(cursor.getColumnIndex("body")), column)) {
                    // date is milliseconds since the epoch as text; Russian locale gets 24-hour
                    // time followed by day-month-year, others the locale's default. status "0" is
                    // the SMS provider's complete status and reads as received; any other value,
                    // including no report requested, reads as not received.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle(getString(R.string.comstatus))
                            .setMessage(getString(R.string.comsent) + " " + ((Locale.getDefault().getLanguage().equals("ru")) ? new SimpleDateFormat("HH:mm   dd-MM-yyyy") : DateFormat.getDateTimeInstance()).format(new Date(Long.valueOf(cursor.getString(cursor.getColumnIndex("date"))))) + "\n"
                                    + getString(R.string.comrec) + " " + ((cursor.getString(cursor.getColumnIndex("status")).equals("0")) ? (getString(R.string.yes)) : (getString(R.string.no))))
                            .setPositiveButton("Ok", null).show();
                    ((TextView) alertDialog.findViewById(android.R.id.message)).setTextSize(16);
                    // Only the first match is shown; when none matches, no dialog opens.
                    break;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen closed before any send never registered a receiver, so there is nothing to
        // unregister.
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
                // This screen finishes, so the old row is not shown again after editing.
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
     * when no camera of any camera table still uses it, and its entry in the observer map; then it
     * returns to the gallery with its delete action.
     */
    private void confirmDeleteCamera() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.delcamconf);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SQLiteDatabase db = PhotogalleryView.dbHelper.getWritableDatabase();
                // The name is built from the phone, so it is concatenated rather than bound; IF
                // EXISTS makes the drop a no-op when the table is missing.
                db.execSQL("DROP TABLE IF EXISTS " + tableName);
                db.delete(cameraType, "pphone=?", new String[]{String.valueOf(phone)});
                // No camera uses push any more: stop the mail listener and the scheduled job
                if (CameraRepository.countPushEnabled(db, CameraRepository.CAMERA_TABLES) == 0) {
                    startService(new Intent(CameraControlActivity.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(CameraControlActivity.this).sendBroadcast(new Intent("stop_job"));
                    ContentValues cv = new ContentValues();
                    cv.put("push", "disabled");
                    // No where clause: every row of smtp gets push disabled.
                    db.update("smtp", cv, null, null);
                }
                db.close();

                try {
                    FileInputStream fis = openFileInput("observer");
                    ObjectInputStream obIn = new ObjectInputStream(fis);
                    HashMap observerInput = (HashMap) obIn.readObject();
                    obIn.close();
                    fis.close();
                    // An empty map is left as it is; otherwise this phone is removed, whether or
                    // not it was present, and the map is written back.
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
                // CLEAR_TOP with SINGLE_TOP brings an existing gallery to the front with the
                // delete action instead of creating another one on top.
                startActivity(new Intent(CameraControlActivity.this, PhotogalleryView.class).setAction("delete")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                finish();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
