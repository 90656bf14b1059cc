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
import android.text.TextUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * Remote control screen of a Willfine 2G camera (table "sifar"), opened from the gallery with the
 * extras phone and tname. Each row of the layout is one column of the camera's row (its view ids
 * are the column plus "Text", "PB", "Sent", "Deliv", and the bare column for smsinfo). A row's
 * dialog changes that one setting and sends the camera's whole "$01*...$" command, the form of
 * Sifar3Gcontrol: the fields the sifar and sifar3g tables share, in the same order, then the
 * sifar-only fields. SMSsender stores the new value under the column once the SMS is sent.
 */
public class SifarControl extends Activity {

    /** The command's fields in order. */
    static final String[] FIELDS = {"mode", "fotosize", "videosize", "videolength", "fotonumber", "phone1", "phone2",
            "email1", "email2", "delay", "lapse", "timer", "MMSlimit", "SMScontrol", "sense",
            "phone3", "phone4", "email3", "email4", "zoom", "log", "sendlog"};
    /** Settings chosen with radio buttons: the stored values, in the order of the buttons. */
    static final HashMap<String, String[]> CHOICES = new HashMap<>();
    static {
        CHOICES.put("mode", new String[]{"Camera", "Cam+Video"});
        CHOICES.put("fotosize", new String[]{"12MP", "8MP", "5MP"});
        CHOICES.put("videosize", new String[]{"HD1080p", "HD720p", "VGA"});
        CHOICES.put("sense", new String[]{"high", "mid", "low"});
        CHOICES.put("SMScontrol", new String[]{"upontrigger", "alltime"});
        CHOICES.put("zoom", new String[]{"on", "off"});
        CHOICES.put("log", new String[]{"on", "off"});
        CHOICES.put("sendlog", new String[]{"on", "off"});
    }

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
        setContentView(R.layout.activity_sifar_control);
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
        Cursor cursor = database.query("sifar", null, "pphone=?", new String[]{phone}, null, null, null);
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
        choice("mode", R.layout.sif_setmode, R.id.sif_radiogroup, R.string.mode);
        choice("fotosize", R.layout.sif_photosize, R.id.radiogroup, R.string.fotosize);
        choice("videosize", R.layout.setvideosize_sifar, R.id.radiogroup, R.string.videosize);
        choice("sense", R.layout.sif_setsense, R.id.rgroup_sense, R.string.sense);
        choice("SMScontrol", R.layout.sif_smscontrol, R.id.rgsmscontrol, R.string.smscntrl);
        choice("zoom", R.layout.sif3g_setcycle, R.id.rgroup_cycle, R.string.zoom);
        choice("log", R.layout.sif3g_setcycle, R.id.rgroup_cycle, R.string.camlog);
        choice("sendlog", R.layout.sif3g_setcycle, R.id.rgroup_cycle, R.string.sendcamlog);
        for (String field : FIELDS) show(field);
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

    /** Builds the radio dialog of one setting; Send sends the value of the checked button. */
    void choice(final String column, int layout, int groupId, int title) {
        final Dialog dialog = dialog(layout, title);
        final RadioGroup group = (RadioGroup) dialog.findViewById(groupId);
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
                dialog.dismiss();
                if (index >= 0) send(column, CHOICES.get(column)[index], null);
            }
        });
        dialogs.put(column, dialog);
        groups.put(column, group);
    }

    /** Rows mode, fotosize, videosize, sense, SMScontrol, zoom, log, sendlog. */
    public void setchoice(View view) {
        String column = (String) view.getTag();
        int index = Arrays.asList(CHOICES.get(column)).indexOf(row.getAsString(column));
        if (index >= 0) groups.get(column).check(groups.get(column).getChildAt(index).getId());
        dialogs.get(column).show();
    }

    /** Rows fotonumber (1..5), videolength (5..60 s) and MMSlimit (1..99, or 0 with its switch off). */
    public void setnumber(View view) {
        final String column = (String) view.getTag();
        final Dialog dialog = column.equals("fotonumber") ? dialog(R.layout.sif_setphotonumber, R.string.photonumber)
                : column.equals("videolength") ? dialog(R.layout.setvideolength, R.string.videolength)
                : dialog(R.layout.sif_setmmslimit, R.string.mmslimit);
        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
        picker.setMinValue(column.equals("videolength") ? 5 : 1);
        picker.setMaxValue(column.equals("fotonumber") ? 5 : column.equals("videolength") ? 60 : 99);
        picker.setWrapSelectorWheel(false);
        picker.setValue(Integer.parseInt(row.getAsString(column)));
        final Switch limit = (Switch) dialog.findViewById(R.id.switch4);
        if (limit != null) limit.setChecked(!row.getAsString(column).equals("0"));
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                send(column, limit != null && !limit.isChecked() ? "0" : String.valueOf(picker.getValue()), null);
            }
        });
        dialog.show();
    }

    /** Rows delay and lapse (on/off and hours, minutes, seconds) and timer (on/off, on and off times). */
    public void settime(View view) {
        final String column = (String) view.getTag();
        final String[] parts;
        int[] pickerIds = {R.id.numberPicker1, R.id.numberPicker2, R.id.numberPicker3};
        final Dialog dialog;
        if (column.equals("delay")) {
            parts = new String[]{"delayH", "delayMin", "delaySec"};
            dialog = dialog(R.layout.sif_setdelay, R.string.delay);
        } else if (column.equals("lapse")) {
            parts = new String[]{"lapseHH", "lapseMM", "lapseSS"};
            dialog = dialog(R.layout.setinterval, R.string.timelapse);
        } else {
            parts = new String[]{"timeronHH", "timeronMin", "timeroffHH", "timeroffMin"};
            pickerIds = new int[]{R.id.numberPicker11, R.id.numberPicker12, R.id.numberPicker13, R.id.numberPicker14};
            dialog = dialog(R.layout.settimer, R.string.timer);
        }
        final NumberPicker[] pickers = new NumberPicker[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pickers[i] = (NumberPicker) dialog.findViewById(pickerIds[i]);
            pickers[i].setMaxValue(parts[i].contains("H") ? 23 : 59);
            pickers[i].setValue(Integer.parseInt(row.getAsString(parts[i])));
        }
        final Switch onOff = (Switch) dialog.findViewById(R.id.switch2);
        onOff.setChecked(row.getAsString(column).equals("on"));
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues time = new ContentValues();
                for (int i = 0; i < parts.length; i++) time.put(parts[i], String.valueOf(pickers[i].getValue()));
                dialog.dismiss();
                send(column, onOff.isChecked() ? "on" : "off", time);
            }
        });
        dialog.show();
    }

    /** Rows phone1..4 and email1..4. */
    public void settext(View view) {
        final String column = (String) view.getTag();
        final Dialog dialog = dialog(R.layout.setaddphone3g, column.startsWith("phone") ? R.string.setphones : R.string.setemails);
        final EditText edit = (EditText) dialog.findViewById(R.id.editText4);
        edit.setText(row.getAsString(column));
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                send(column, edit.getText().toString(), null);
            }
        });
        dialog.show();
    }

    /**
     * The text of one field in the command: codes as Sifar3Gcontrol sends them (mode 1/3, sizes
     * 1..3, sense 0..2, SMS control trigger 0 / always 1, times HH:MM:SS or HH:MM-HH:MM or OFF, an
     * empty phone or e-mail as "null"), zoom, log and sendlog as ON/OFF.
     */
    String code(String field) {
        String value = row.getAsString(field);
        switch (field) {
            case "mode":
                return value.equals("Cam+Video") ? "3" : "1";
            case "fotosize":
            case "videosize":
                return String.valueOf(Arrays.asList(CHOICES.get(field)).indexOf(value) + 1);
            case "sense":
                return String.valueOf(Arrays.asList(CHOICES.get(field)).indexOf(value));
            case "SMScontrol":
                return value.equals("upontrigger") ? "0" : "1";
            case "delay":
                return value.equals("on") ? hms("delayH", "delayMin", "delaySec") : "OFF";
            case "lapse":
                return value.equals("on") ? hms("lapseHH", "lapseMM", "lapseSS") : "OFF";
            case "timer":
                return value.equals("on") ? String.format(Locale.US, "%02d:%02d-%02d:%02d", number("timeronHH"), number("timeronMin"),
                        number("timeroffHH"), number("timeroffMin")) : "OFF";
            case "zoom":
            case "log":
            case "sendlog":
                return value.equals("on") ? "ON" : "OFF";
            case "videolength":
            case "fotonumber":
            case "MMSlimit":
                return value;
            default:
                return value.equals("") ? "null" : value;
        }
    }

    String hms(String hours, String minutes, String seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", number(hours), number(minutes), number(seconds));
    }

    int number(String column) {
        return Integer.parseInt(row.getAsString(column));
    }

    /** Shows one setting in its row. */
    void show(String column) {
        TextView text = (TextView) findViewById(getResources().getIdentifier(column + "Text", "id", getPackageName()));
        String value = row.getAsString(column);
        int index = CHOICES.containsKey(column) ? Arrays.asList(CHOICES.get(column)).indexOf(value) : -1;
        if (index >= 0) text.setText(((RadioButton) groups.get(column).getChildAt(index)).getText());
        else if (column.equals("MMSlimit") && value.equals("0")) text.setText(R.string.nolimit);
        else if (value.equals("")) text.setText(R.string.notset);
        else if (CHOICES.containsKey(column)) text.setText(value);
        else text.setText(code(column));
    }

    /**
     * Sends the whole command with the new value of one column. The value is shown at once and
     * stored by SMSsender once the SMS is sent; the parts of a time (extra) are written at once, as
     * the sibling screens write them.
     */
    void send(String column, String value, ContentValues extra) {
        row.put(column, value);
        if (extra != null) {
            row.putAll(extra);
            SQLiteDatabase database = new PhotogalleryView.DatabaseHelper(this).getWritableDatabase();
            database.update("sifar", extra, "pphone=?", new String[]{phone});
            database.close();
        }
        show(column);
        String[] codes = new String[FIELDS.length];
        for (int i = 0; i < FIELDS.length; i++) codes[i] = code(FIELDS[i]);
        findViewById(getResources().getIdentifier(column + "Sent", "id", getPackageName())).setVisibility(View.INVISIBLE);
        findViewById(getResources().getIdentifier(column + "Deliv", "id", getPackageName())).setVisibility(View.INVISIBLE);
        if (!receiverRegistered) registerReceiver();
        findViewById(getResources().getIdentifier(column + "PB", "id", getPackageName())).setVisibility(View.VISIBLE);
        startService(new Intent(this, SMSsender.class).putExtra("number", phone).putExtra("text", "$01*" + TextUtils.join("#", codes) + "$")
                .putExtra("camtype", "sifar").putExtra("param", column).putExtra("value", value));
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

    /**
     * When the last command was sent and whether it was delivered. Every command carries every
     * setting, so this is the newest "$01*" message to the camera, whichever row is tapped.
     */
    public void smsinfo(View view) {
        Cursor cursor = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"address", "date", "body", "status"}, "address=?", new String[]{phone}, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(cursor.getColumnIndex("body")).startsWith("$01*")) {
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
                db.delete("sifar", "pphone=?", new String[]{String.valueOf(phone)});

                Cursor cursor5 = db.query("acorn", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor4 = db.query("sifar", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor3 = db.query("sifar3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor2 = db.query("other", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor6 = db.query("balever", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor7 = db.query("acorn3g", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                Cursor cursor8 = db.query("spromise", new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
                // No camera uses push any more: stop the mail listener and the scheduled job
                if ((cursor5.getCount() + cursor4.getCount() + cursor2.getCount() + cursor3.getCount() + cursor6.getCount() + cursor7.getCount() + cursor8.getCount()) == 0) {
                    startService(new Intent(SifarControl.this, IMAPListener.class).putExtra("action", "stopidle"));
                    LocalBroadcastManager.getInstance(SifarControl.this).sendBroadcast(new Intent("stop_job"));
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
                startActivity(new Intent(SifarControl.this, PhotogalleryView.class));
                finish();
            }
        });
        builder.setNegativeButton("Cancel", null);
        builder.show();
    }
}
