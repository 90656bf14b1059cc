/*
 * Builds one radio dialog per coded setting once in onCreate, keeps each in a map under its
 * column, and draws every row's value and last status from the row read by open. setchoice
 * preselects the stored code and shows the dialog; Send turns the checked button's position into
 * the code and hands it to send, which starts SMSsender with the command text. recordStatus writes
 * the broadcast status back into the table, so the icons still show when the screen is opened
 * again.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Remote control screen of a Keepguard camera (table "keepguard"), opened from the gallery with the
 * extras phone and tname. The settings mode, photosize, flashpower, videosize, sense, imagesend and
 * wireless are integer codes (the position of the chosen radio button), phone and email are text;
 * each is sent in its own SMS "column#value" and SMSsender stores the value (an int for the codes)
 * once it is sent. The code gives no command texts for this camera: "column#value" is this
 * version's own plainest form. The column "column"+"smsstatus" records "sent" and then "delivered".
 */
public class KeepguardControl extends CameraControlActivity {

    /** The coded settings with their dialog layout, radio group and title. */
    static final String[] CODED = {"mode", "photosize", "flashpower", "videosize", "sense", "imagesend", "wireless"};
    /**
     * Runs in step with CODED: entry i gives the layout, the radio group id and the title of
     * setting CODED[i], so both arrays must change together.
     */
    static final int[][] DIALOGS = {
            {R.layout.setmode, R.id.radiogroup, R.string.mode},
            {R.layout.setfotosize, R.id.radiogroup, R.string.photosize},
            {R.layout.sif4g_power, R.id.rgpower, R.string.flashpower},
            {R.layout.setvideosize, R.id.radiogroup, R.string.videosize},
            {R.layout.setsense, R.id.radiogroup, R.string.sense},
            {R.layout.setsendtype, R.id.radiogroup, R.string.imagesend},
            {R.layout.setpir, R.id.radiogroup, R.string.wireless}};

    /**
     * Filled in onCreate; throughout the class, groups.containsKey tells a coded setting from a
     * text one.
     */
    HashMap<String, Dialog> dialogs = new HashMap<>();
    HashMap<String, RadioGroup> groups = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When open returns false it has already finished the screen, so nothing else may run.
        if (!open(R.layout.activity_keepguard_control, "keepguard")) return;
        for (int i = 0; i < CODED.length; i++) {
            final String column = CODED[i];
            final Dialog dialog = dialog(DIALOGS[i][0], DIALOGS[i][2]);
            final RadioGroup group = (RadioGroup) dialog.findViewById(DIALOGS[i][1]);
            dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button's position in the group is the code, e.g. the third button gives
                    // 2. With nothing checked the id is -1, findViewById returns null and
                    // indexOfChild gives -1, so no SMS is sent.
                    int code = group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
                    dialog.dismiss();
                    if (code >= 0) send(column, String.valueOf(code));
                }
            });
            dialogs.put(column, dialog);
            groups.put(column, group);
            // Called after the group is stored in groups, so the code is shown as its button's
            // text.
            show(column);
            // The last command's status, as the row records it.
            if ("delivered".equals(row.getAsString(column + "smsstatus"))) viewNamed(column + "Deliv").setVisibility(View.VISIBLE);
            else if ("sent".equals(row.getAsString(column + "smsstatus"))) viewNamed(column + "Sent").setVisibility(View.VISIBLE);
        }
        // phone and email have no group, so show prints their text, or not set when it is empty.
        show("phone");
        show("email");
    }

    /** Rows of the coded settings: the dialog opens on the stored code. */
    public void setchoice(View view) {
        String column = (String) view.getTag();
        // The stored code must be numeric text for parseInt.
        int code = Integer.parseInt(row.getAsString(column));
        // A code past the last button leaves the group's current check in place.
        if (code < groups.get(column).getChildCount()) groups.get(column).check(groups.get(column).getChildAt(code).getId());
        dialogs.get(column).show();
    }

    /** Shows one setting in its row: a code as the text of its radio button. */
    @Override
    void show(String column) {
        TextView text = (TextView) viewNamed(column + "Text");
        String value = row.getAsString(column);
        // E.g. value "1" in mode shows the label of the group's second button; a number past the
        // last button, and the text rows, show the raw value.
        if (groups.containsKey(column) && Integer.parseInt(value) < groups.get(column).getChildCount())
            text.setText(((RadioButton) groups.get(column).getChildAt(Integer.parseInt(value))).getText());
        else if (value.equals("")) text.setText(R.string.notset);
        else text.setText(value);
    }

    /** Sends "column#value"; the codes go to SMSsender as an int value, phone and email as text. */
    @Override
    void send(String column, String value) {
        Intent intent = prepareSms(column, value).putExtra("text", column + "#" + value);
        // parseInt cannot fail here, because a coded value only comes from indexOfChild in the
        // dialog's Send handler.
        if (groups.containsKey(column)) intent.putExtra("value", Integer.parseInt(value));
        else intent.putExtra("value", value);
        startService(intent);
    }

    /** The status of a coded setting's last command goes into its smsstatus column. */
    @Override
    void recordStatus(String column, String status) {
        // Only coded settings keep a status; the phone and email rows get their icons only.
        if (!groups.containsKey(column)) return;
        ContentValues cv = new ContentValues();
        cv.put(column + "smsstatus", status);
        SQLiteDatabase database = new PhotogalleryView.DatabaseHelper(this).getWritableDatabase();
        // A helper of its own, closed right after the update, as in open.
        database.update("keepguard", cv, "pphone=?", new String[]{phone});
        database.close();
    }

    /** A setting's commands begin with "column#". */
    @Override
    boolean isCommandOf(String body, String column) {
        // E.g. "mode#2" is a mode command, while "modex#1" is not, since the # must follow the
        // column directly.
        return body.startsWith(column + "#");
    }
}
