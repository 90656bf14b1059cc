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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
 * Remote control screen of a Keepguard camera (table "keepguard"), opened from the gallery with the
 * extras phone and tname. Each row of the layout is one column (view ids: the column plus "Text",
 * "PB", "Sent", "Deliv", and the bare column for smsinfo). The settings mode, photosize,
 * flashpower, videosize, sense, imagesend and wireless are integer codes (the position of the
 * chosen radio button), phone and email are text; each is sent in its own SMS "column#value" and
 * SMSsender stores the value (an int for the codes) once it is sent. The code gives no command
 * texts for this camera: "column#value" is this version's own plainest form. The column
 * "column"+"smsstatus" records "sent" and then "delivered".
 */
public class KeepguardControl extends Activity {

    /** The coded settings with their dialog layout, radio group and title. */
    static final String[] CODED = {"mode", "photosize", "flashpower", "videosize", "sense", "imagesend", "wireless"};
    static final int[][] DIALOGS = {
            {R.layout.setmode, R.id.radiogroup, R.string.mode},
            {R.layout.setfotosize, R.id.radiogroup, R.string.photosize},
            {R.layout.sif4g_power, R.id.rgpower, R.string.flashpower},
            {R.layout.setvideosize, R.id.radiogroup, R.string.videosize},
            {R.layout.setsense, R.id.radiogroup, R.string.sense},
            {R.layout.setsendtype, R.id.radiogroup, R.string.imagesend},
            {R.layout.setpir, R.id.radiogroup, R.string.wireless}};

    String phone, cameraName, tableName;
    /** The camera's row, every column as text. */
    ContentValues row = new ContentValues();
    HashMap<String, Dialog> dialogs = new HashMap<>();
    HashMap<String, RadioGroup> groups = new HashMap<>();
    BroadcastReceiver smsReceiver;
    boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_keepguard_control);
        phone = getIntent().getStringExtra("phone");
        tableName = "a" + phone.substring(1);
        cameraName = getIntent().getStringExtra("tname");

        try {
            // smsinfo reads the SMS store; without access the permission prompt opens instead.
            getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address"}, "address=?", new String[]{phone}, null).close();
        } catch (Exception e) {
            e.printStackTrace();
            startActivity(new Intent(this, PermissionDialog.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "readsms"));
            finish();
            return;
        }

        SQLiteDatabase database = new PhotogalleryView.DatabaseHelper(this).getWritableDatabase();
        Cursor cursor = database.query("keepguard", null, "pphone=?", new String[]{phone}, null, null, null);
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
        for (int i = 0; i < CODED.length; i++) {
            final String column = CODED[i];
            final Dialog dialog = dialog(DIALOGS[i][0], DIALOGS[i][2]);
            final RadioGroup group = (RadioGroup) dialog.findViewById(DIALOGS[i][1]);
            dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int code = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
                    dialog.dismiss();
                    if (code >= 0) send(column, String.valueOf(code));
                }
            });
            dialogs.put(column, dialog);
            groups.put(column, group);
            show(column);
            // The last command's status, as the row records it.
            if ("delivered".equals(row.getAsString(column + "smsstatus")))
                findViewById(getResources().getIdentifier(column + "Deliv", "id", getPackageName())).setVisibility(View.VISIBLE);
            else if ("sent".equals(row.getAsString(column + "smsstatus")))
                findViewById(getResources().getIdentifier(column + "Sent", "id", getPackageName())).setVisibility(View.VISIBLE);
        }
        show("phone");
        show("email");
    }

    /** A dialog in the style of the sibling screens, whose Cancel button closes it. */
    Dialog dialog(int layout, int title) {
        final Dialog dialog = new Dialog(this, R.style.DialogWithTitle);
        dialog.setContentView(layout);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        dialog.setTitle(title);
        dialog.findViewById(R.id.btnModeCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /** Rows of the coded settings: the dialog opens on the stored code. */
    public void setchoice(View view) {
        String column = (String) view.getTag();
        int code = Integer.parseInt(row.getAsString(column));
        if (code < groups.get(column).getChildCount()) groups.get(column).check(groups.get(column).getChildAt(code).getId());
        dialogs.get(column).show();
    }

    /** Rows phone and email. */
    public void settext(View view) {
        final String column = (String) view.getTag();
        final Dialog dialog = dialog(R.layout.setaddphone3g, column.equals("phone") ? R.string.setphones : R.string.setemails);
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

    /** Shows one setting in its row: a code as the text of its radio button. */
    void show(String column) {
        TextView text = (TextView) findViewById(getResources().getIdentifier(column + "Text", "id", getPackageName()));
        String value = row.getAsString(column);
        if (groups.containsKey(column) && Integer.parseInt(value) < groups.get(column).getChildCount())
            text.setText(((RadioButton) groups.get(column).getChildAt(Integer.parseInt(value))).getText());
        else if (value.equals("")) text.setText(R.string.notset);
        else text.setText(value);
    }

    /** Sends "column#value"; the codes go to SMSsender as an int value, phone and email as text. */
    void send(String column, String value) {
        row.put(column, value);
        show(column);
        findViewById(getResources().getIdentifier(column + "Sent", "id", getPackageName())).setVisibility(View.INVISIBLE);
        findViewById(getResources().getIdentifier(column + "Deliv", "id", getPackageName())).setVisibility(View.INVISIBLE);
        if (!receiverRegistered) registerReceiver();
        findViewById(getResources().getIdentifier(column + "PB", "id", getPackageName())).setVisibility(View.VISIBLE);
        Intent intent = new Intent(this, SMSsender.class).putExtra("number", phone).putExtra("text", column + "#" + value)
                .putExtra("camtype", "keepguard").putExtra("param", column);
        if (groups.containsKey(column)) intent.putExtra("value", Integer.parseInt(value));
        else intent.putExtra("value", value);
        startService(intent);
    }

    /**
     * Switches a row's progress bar and Sent/Deliv icons on SMSsender's broadcasts (extra param),
     * and records the status of a coded setting in its smsstatus column.
     */
    public void registerReceiver() {
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String column = intent.getStringExtra("param");
                if (column == null) return;
                String status = null;
                switch (intent.getAction()) {
                    case "sms_sent":
                        findViewById(getResources().getIdentifier(column + "PB", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        findViewById(getResources().getIdentifier(column + "Sent", "id", getPackageName())).setVisibility(View.VISIBLE);
                        status = "sent";
                        break;
                    case "sms_delivered":
                        findViewById(getResources().getIdentifier(column + "Sent", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        findViewById(getResources().getIdentifier(column + "Deliv", "id", getPackageName())).setVisibility(View.VISIBLE);
                        status = "delivered";
                        break;
                    case "sms_notsent":
                        findViewById(getResources().getIdentifier(column + "PB", "id", getPackageName())).setVisibility(View.INVISIBLE);
                        break;
                }
                if (status != null && groups.containsKey(column)) {
                    ContentValues cv = new ContentValues();
                    cv.put(column + "smsstatus", status);
                    SQLiteDatabase database = new PhotogalleryView.DatabaseHelper(KeepguardControl.this).getWritableDatabase();
                    database.update("keepguard", cv, "pphone=?", new String[]{phone});
                    database.close();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter("sms_sent");
        intentFilter.addAction("sms_notsent");
        intentFilter.addAction("sms_delivered");
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, intentFilter);
        receiverRegistered = true;
    }

    /** When the setting's last command ("column#...") was sent and whether it was delivered. */
    public void smsinfo(View view) {
        String column = getResources().getResourceEntryName(view.getId());
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phone}, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex("body")).startsWith(column + "#")) {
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
                db.delete("keepguard", "pphone=?", new String[]{String.valueOf(phone)});

                Cursor cursor5 = db.query("acorn", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor4 = db.query("sifar", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor3 = db.query("sifar3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor2 = db.query("other", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor6 = db.query("balever", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor7 = db.query("acorn3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor8 = db.query("spromise", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                // No camera uses push any more: stop the mail listener and the scheduled job
                if ((cursor5.getCount() + cursor4.getCount() + cursor2.getCount() + cursor3.getCount() + cursor6.getCount() + cursor7.getCount() + cursor8.getCount()) == 0) {
                    startService(new Intent(KeepguardControl.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(KeepguardControl.this).sendBroadcast(new Intent("stop_job"));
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
                startActivity(new Intent(KeepguardControl.this, PhotogalleryView.class));
                finish();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
