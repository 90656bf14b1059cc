/*
 * Builds one reusable radio dialog for each choice setting, then shows every field in its row.
 * Every dialog ends in send(). send() encodes all FIELDS through code() into one
 * "$01*f1#f2#...#f22$" message, reading each field's current value from row, and passes the
 * changed column and value as extras. settime writes its time parts into row and the database
 * before sending, so the times in the message are the new ones. choice() must run before show(),
 * because show reads radio button labels from the groups that choice stores.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

/**
 * Remote control screen of a Willfine 2G camera (table "sifar"), opened from the gallery with the
 * extras phone and tname. Each row of the layout is one column of the camera's row. A row's
 * dialog changes that one setting and sends the camera's whole "$01*...$" command, the form of
 * Sifar3Gcontrol: the fields the sifar and sifar3g tables share, in the same order, then the
 * sifar-only fields. SMSsender stores the new value under the column once the SMS is sent.
 */
public class SifarControl extends CameraControlActivity {

    /** The command's fields in order. */
    static final String[] FIELDS = {"mode", "fotosize", "videosize", "videolength", "fotonumber", "phone1", "phone2",
            "email1", "email2", "delay", "lapse", "timer", "MMSlimit", "SMScontrol", "sense",
            "phone3", "phone4", "email3", "email4", "zoom", "log", "sendlog"};
    /** Settings chosen with radio buttons: the stored values, in the order of the buttons. */
    static final HashMap<String, String[]> CHOICES = new HashMap<>();
    static {
        // The arrays must follow the button order in each layout, because indexes convert both
        // ways between stored values and buttons. zoom, log and sendlog reuse one layout, so their
        // buttons are on, then off.
        CHOICES.put("mode", new String[]{"Camera", "Cam+Video"});
        CHOICES.put("fotosize", new String[]{"12MP", "8MP", "5MP"});
        CHOICES.put("videosize", new String[]{"HD1080p", "HD720p", "VGA"});
        CHOICES.put("sense", new String[]{"high", "mid", "low"});
        CHOICES.put("SMScontrol", new String[]{"upontrigger", "alltime"});
        CHOICES.put("zoom", new String[]{"on", "off"});
        CHOICES.put("log", new String[]{"on", "off"});
        CHOICES.put("sendlog", new String[]{"on", "off"});
    }

    /**
     * One dialog per choice column, built once in onCreate and shown again on every tap, so the
     * last checked button stays checked.
     */
    HashMap<String, Dialog> dialogs = new HashMap<>();
    /**
     * Read by setchoice to check a button and by show to get a button's label.
     */
    HashMap<String, RadioGroup> groups = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When open returns false, no dialogs are built and no rows are shown.
        if (!open(R.layout.activity_sifar_control, "sifar")) return;
        choice("mode", R.layout.sif_setmode, R.id.sif_radiogroup, R.string.mode);
        choice("fotosize", R.layout.sif_photosize, R.id.radiogroup, R.string.fotosize);
        choice("videosize", R.layout.setvideosize_sifar, R.id.radiogroup, R.string.videosize);
        choice("sense", R.layout.sif_setsense, R.id.rgroup_sense, R.string.sense);
        choice("SMScontrol", R.layout.sif_smscontrol, R.id.rgsmscontrol, R.string.smscntrl);
        choice("zoom", R.layout.sif3g_setcycle, R.id.rgroup_cycle, R.string.zoom);
        choice("log", R.layout.sif3g_setcycle, R.id.rgroup_cycle, R.string.camlog);
        choice("sendlog", R.layout.sif3g_setcycle, R.id.rgroup_cycle, R.string.sendcamlog);
        // Runs after every choice() call so show can find each choice's group.
        for (String field : FIELDS) show(field);
    }

    /** Builds the radio dialog of one setting; Send sends the value of the checked button. */
    void choice(final String column, int layout, int groupId, int title) {
        final Dialog dialog = dialog(layout, title);
        final RadioGroup group = (RadioGroup) dialog.findViewById(groupId);
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing checked, getCheckedRadioButtonId is -1, findViewById finds nothing,
                // indexOfChild gives -1, and no SMS is sent.
                int index = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
                dialog.dismiss();
                if (index >= 0) send(column, CHOICES.get(column)[index]);
            }
        });
        dialogs.put(column, dialog);
        groups.put(column, group);
    }

    /** Rows mode, fotosize, videosize, sense, SMScontrol, zoom, log, sendlog. */
    public void setchoice(View view) {
        String column = (String) view.getTag();
        // A stored value that is not in CHOICES gives -1 and leaves whatever button was checked
        // last.
        int index = Arrays.asList(CHOICES.get(column)).indexOf(row.getAsString(column));
        if (index >= 0) groups.get(column).check(groups.get(column).getChildAt(index).getId());
        dialogs.get(column).show();
    }

    /** Rows fotonumber (1..5), videolength (5..60 s) and MMSlimit (1..99, or 0 with its switch off). */
    public void setnumber(View view) {
        final String column = (String) view.getTag();
        // Any column other than fotonumber and videolength gets the MMS limit layout.
        final Dialog dialog = column.equals("fotonumber") ? dialog(R.layout.sif_setphotonumber, R.string.photonumber)
                : column.equals("videolength") ? dialog(R.layout.setvideolength, R.string.videolength)
                : dialog(R.layout.sif_setmmslimit, R.string.mmslimit);
        final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.numberPicker2);
        picker.setMinValue(column.equals("videolength") ? 5 : 1);
        picker.setMaxValue(column.equals("fotonumber") ? 5 : column.equals("videolength") ? 60 : 99);
        // Wrapping is turned off before setValue, so an out-of-range stored value is clamped
        // rather than wrapped. A stored MMSlimit of 0 opens at 1 with the switch off.
        picker.setWrapSelectorWheel(false);
        // The stored value must be an integer string, or parseInt throws.
        picker.setValue(Integer.parseInt(row.getAsString(column)));
        final Switch limit = (Switch) dialog.findViewById(R.id.switch4);
        // limit is null when the layout has no switch4; then the picker value is always sent.
        if (limit != null) limit.setChecked(!row.getAsString(column).equals("0"));
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // With the switch off, "0" is sent whatever the picker shows.
                send(column, limit != null && !limit.isChecked() ? "0" : String.valueOf(picker.getValue()));
            }
        });
        dialog.show();
    }

    /**
     * Rows delay and lapse (on/off and hours, minutes, seconds) and timer (on/off, on and off times).
     * The parts of a time are written at once, as the sibling screens write them.
     */
    public void settime(View view) {
        final String column = (String) view.getTag();
        final String[] parts;
        // By default there are three pickers for hours, minutes and seconds; the timer replaces
        // them with four.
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
            // Parts whose name contains "H" are hours, capped at 23; the rest are capped at 59.
            // For example, timeroffHH is capped at 23 and delayMin at 59.
            pickers[i].setMaxValue(parts[i].contains("H") ? 23 : 59);
            pickers[i].setValue(Integer.parseInt(row.getAsString(parts[i])));
        }
        final Switch onOff = (Switch) dialog.findViewById(R.id.switch2);
        // Only the stored value "on" checks the switch.
        onOff.setChecked(row.getAsString(column).equals("on"));
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContentValues time = new ContentValues();
                // The time parts go to row first, so code() inside send builds this column's field
                // from the new times. Only on/off travels as the value.
                for (int i = 0; i < parts.length; i++) time.put(parts[i], String.valueOf(pickers[i].getValue()));
                row.putAll(time);
                SQLiteDatabase database = new PhotogalleryView.DatabaseHelper(SifarControl.this).getWritableDatabase();
                database.update("sifar", time, "pphone=?", new String[]{phone});
                database.close();
                dialog.dismiss();
                send(column, onOff.isChecked() ? "on" : "off");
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
                // Any value other than Cam+Video is encoded as 1.
                return value.equals("Cam+Video") ? "3" : "1";
            case "fotosize":
            case "videosize":
                // For example, fotosize 5MP has index 2 and is sent as "3". A value not in CHOICES
                // gives -1 and is sent as "0".
                return String.valueOf(Arrays.asList(CHOICES.get(field)).indexOf(value) + 1);
            case "sense":
                // high is 0, mid 1 and low 2; an unknown value gives "-1".
                return String.valueOf(Arrays.asList(CHOICES.get(field)).indexOf(value));
            case "SMScontrol":
                return value.equals("upontrigger") ? "0" : "1";
            case "delay":
                // For example, delayH 1, delayMin 5 and delaySec 0 give "01:05:00".
                return value.equals("on") ? hms("delayH", "delayMin", "delaySec") : "OFF";
            case "lapse":
                return value.equals("on") ? hms("lapseHH", "lapseMM", "lapseSS") : "OFF";
            case "timer":
                // For example, on at 6:00 and off at 18:30 gives "06:00-18:30".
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
                // Covers the phone and email fields; for example, an empty email2 is sent as
                // "null".
                return value.equals("") ? "null" : value;
        }
    }

    String hms(String hours, String minutes, String seconds) {
        // Locale.US keeps the digits ASCII whatever the device locale is.
        return String.format(Locale.US, "%02d:%02d:%02d", number(hours), number(minutes), number(seconds));
    }

    int number(String column) {
        // The stored value must be an integer string, or parseInt throws.
        return Integer.parseInt(row.getAsString(column));
    }

    /** Shows one setting in its row. */
    @Override
    void show(String column) {
        TextView text = (TextView) viewNamed(column + "Text");
        String value = row.getAsString(column);
        // A value that matches a choice shows its button label. Otherwise: MMSlimit "0" shows
        // nolimit, an empty value shows notset, an unknown choice value shows as stored, and every
        // other field shows its command code, such as OFF or "01:05:00".
        int index = CHOICES.containsKey(column) ? Arrays.asList(CHOICES.get(column)).indexOf(value) : -1;
        if (index >= 0) text.setText(((RadioButton) groups.get(column).getChildAt(index)).getText());
        else if (column.equals("MMSlimit") && value.equals("0")) text.setText(R.string.nolimit);
        else if (value.equals("")) text.setText(R.string.notset);
        else if (CHOICES.containsKey(column)) text.setText(value);
        else text.setText(code(column));
    }

    /**
     * Sends the whole command with the new value of one column. The value is shown at once and
     * stored by SMSsender once the SMS is sent.
     */
    @Override
    void send(String column, String value) {
        Intent intent = prepareSms(column, value);
        String[] codes = new String[FIELDS.length];
        // The fields are encoded in FIELDS order, so the 22 fields are joined with 21 #
        // separators.
        for (int i = 0; i < FIELDS.length; i++) codes[i] = code(FIELDS[i]);
        startService(intent.putExtra("text", "$01*" + TextUtils.join("#", codes) + "$").putExtra("value", value));
    }

    /** Every command carries every setting, so a row's command is any "$01*" message to the camera. */
    @Override
    boolean isCommandOf(String body, String column) {
        // Any message that starts with "$01*" counts as the command of every column.
        return body.startsWith("$01*");
    }
}
