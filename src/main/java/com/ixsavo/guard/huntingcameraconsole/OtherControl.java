/*
 * Lets the user edit and send SMS commands whose texts the user defines, one row per stored
 * column. onCreate opens the camera row with open(), labels the value rows with their command
 * names, then shows each row's full text and marks it as sent or delivered by scanning the SMS
 * store for that phone. before(), after() and text() assemble a message from the value and the
 * texts around it. show, setcommand, send and isCommandOf all go through text(). setcommand writes
 * the surrounding texts to the database and to row before it calls send, so the message that goes
 * out already carries the edited texts.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.Dialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Remote control screen of a camera of another make (table "other"), opened from the gallery with
 * the extras phone and tname. The user gives the SMS texts, and the row keeps them: getphoto (the
 * text that asks for a photo), command1..10 (the names of the commands) with their texts sms1..10
 * and values value1..10, the phones phone1..4 between smsbgnphone and smsendphone and the e-mail
 * addresses mail1..4 between smsbgnmail and smsendmail. Each row of the layout is keyed by the
 * column that SMSsender stores (getphoto, value1..10, phone1..4, mail1..4). Its dialog shows the stored
 * texts; Send writes the texts around the value at once and sends text + value + text; SMSsender
 * stores the value once the SMS is sent, and only when one is given.
 */
public class OtherControl extends CameraControlActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When open returns false, nothing else on the screen is set up.
        if (!open(R.layout.activity_other_control, "other")) return;
        // There are 19 slots: index 0 is getphoto, 1..10 are value1..10, 11..14 are phone1..4 and
        // 15..18 are mail1..4. The loops below fill exactly that layout.
        String[] columns = new String[19];
        columns[0] = "getphoto";
        // The same loop labels each value row with its stored command name, or with a numbered
        // default when that command is empty. For example, i = 3 with an empty command3 shows the
        // commandnum string formatted with 3.
        for (int i = 1; i <= 10; i++) {
            columns[i] = "value" + i;
            ((TextView) viewNamed("value" + i + "Name"))
                    .setText(row.getAsString("command" + i).equals("") ? getString(R.string.commandnum, i) : row.getAsString("command" + i));
        }
        for (int i = 1; i <= 4; i++) {
            // For example, i = 4 sets columns[14] = "phone4" and columns[18] = "mail4".
            columns[10 + i] = "phone" + i;
            columns[14 + i] = "mail" + i;
        }

        // Restores each row's status from the SMS already sent: the newest message with the row's
        // text decides, "0" meaning delivered.
        Cursor sms = getContentResolver().query(Uri.parse("content://sms/"), new String[]{"body", "status"}, "address=?", new String[]{phone}, null);
        for (String column : columns) {
            show(column);
            // The one cursor is rewound for every column, so each of the 19 columns scans every
            // message to this phone. A row whose whole text is empty is never marked.
            if (sms.moveToFirst()) {
                do {
                    if (!text(column).equals("") && text(column).equals(sms.getString(0))) {
                        // A status of "0" makes the Deliv view visible and any other status the
                        // Sent view. The break stops at the first matching message in cursor
                        // order, so a row gets at most one mark.
                        viewNamed(column + (sms.getString(1).equals("0") ? "Deliv" : "Sent")).setVisibility(View.VISIBLE);
                        break;
                    }
                } while (sms.moveToNext());
            }
        }
        sms.close();
    }

    /** The column of the text sent before a row's value, or null when the value is the whole text (getphoto). */
    static String before(String column) {
        // For example, value7 gives sms7 (substring(5) drops "value"), phone2 gives smsbgnphone
        // and mail3 gives smsbgnmail. Any other column also falls through to smsbgnmail.
        return column.equals("getphoto") ? null : column.startsWith("value") ? "sms" + column.substring(5)
                : column.startsWith("phone") ? "smsbgnphone" : "smsbgnmail";
    }

    /** The column of the text sent after a row's value, or null. */
    static String after(String column) {
        // Only phone and mail rows have a trailing text; getphoto and value rows get null.
        return column.startsWith("phone") ? "smsendphone" : column.startsWith("mail") ? "smsendmail" : null;
    }

    /** The SMS text of a row: text before, value, text after. */
    String text(String column) {
        // For example, phone2 with smsbgnphone "PH ", phone2 "123" and smsendphone "#" gives "PH
        // 123#". getphoto returns only its own value.
        return (before(column) == null ? "" : row.getAsString(before(column))) + row.getAsString(column)
                + (after(column) == null ? "" : row.getAsString(after(column)));
    }

    /** Shows a row's SMS text. */
    @Override
    void show(String column) {
        TextView view = (TextView) viewNamed(column + "Text");
        // An empty whole text shows the notset string instead of a blank row.
        if (text(column).equals("")) view.setText(R.string.notset);
        else view.setText(text(column));
    }

    /** Every row: edits the texts around the value and the value, and sends them. */
    public void setcommand(View view) {
        // The row's tag is its column, and the dialog title is the text of the row's first child,
        // which is its label.
        final String column = (String) view.getTag();
        final Dialog dialog = dialog(R.layout.other_setcommand, ((TextView) ((ViewGroup) view).getChildAt(0)).getText());
        final EditText beforeEdit = (EditText) dialog.findViewById(R.id.edbefore);
        final EditText valueEdit = (EditText) dialog.findViewById(R.id.edvalue);
        final EditText afterEdit = (EditText) dialog.findViewById(R.id.edafter);
        // For getphoto the value field holds the whole message, so only that field stays, hinted
        // as the text.
        if (before(column) == null) {
            beforeEdit.setVisibility(View.GONE);
            valueEdit.setHint(R.string.smstextbefore);
        } else beforeEdit.setText(row.getAsString(before(column)));
        valueEdit.setText(row.getAsString(column));
        if (after(column) == null) afterEdit.setVisibility(View.GONE);
        else afterEdit.setText(row.getAsString(after(column)));
        dialog.findViewById(R.id.btnSendMode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                ContentValues texts = new ContentValues();
                // Only the surrounding texts are written here; the value itself is left to
                // SMSsender.
                if (before(column) != null) texts.put(before(column), beforeEdit.getText().toString());
                if (after(column) != null) texts.put(after(column), afterEdit.getText().toString());
                // getphoto has neither surrounding text, so nothing is written for it.
                if (texts.size() > 0) {
                    SQLiteDatabase database = new PhotogalleryView.DatabaseHelper(OtherControl.this).getWritableDatabase();
                    database.update("other", texts, "pphone=?", new String[]{phone});
                    database.close();
                    // row is updated along with the database, so text(column) inside send builds
                    // the message from the texts just entered.
                    row.putAll(texts);
                }
                send(column, valueEdit.getText().toString());
            }
        });
        dialog.show();
    }

    /** Sends the row's text with the new value; SMSsender stores the value only when one is given. */
    @Override
    void send(String column, String value) {
        // An empty value is passed as null, so SMSsender stores nothing while the text still goes
        // out.
        startService(prepareSms(column, value).putExtra("text", text(column)).putExtra("value", value.equals("") ? null : value));
    }

    /** A row's command is its whole text. */
    @Override
    boolean isCommandOf(String body, String column) {
        // A message matches only if it equals the whole text built from the current surrounding
        // texts. A message sent before those texts changed no longer counts.
        return text(column).equals(body);
    }
}
