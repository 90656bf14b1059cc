/*
 * Strips the direction tag from each history item and lays out its row with a direction label, the
 * text, a background color and a side. Rows are recycled through convertView.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of ShowSmsActivity's SMS history. Each item is "date\ntext" followed by "@#from" for a
 * message received from the camera or "@#to" for one sent to it. A row shows the direction and
 * the text without that tag; received messages sit on the left, sent ones on the right.
 */
public class SmsListAdapter extends ArrayAdapter<String> {

    private static final String FROM = "@#from";
    private static final String TO = "@#to";
    /**
     * The layout inflated for new rows. Its root must be a LinearLayout, because getView casts it
     * to one.
     */
    private final int resource;

    public SmsListAdapter(Context context, int resource, ArrayList<String> items) {
        super(context, resource, items);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        String item = getItem(position);
        // An item with neither tag is treated as sent and shown in full.
        boolean received = item.endsWith(FROM);
        String text = item;
        if (received) text = item.substring(0, item.length() - FROM.length());
        else if (item.endsWith(TO)) text = item.substring(0, item.length() - TO.length());

        TextView direction = row.findViewById(R.id.smsDirection);
        direction.setText(received ? R.string.smsfromcamera : R.string.smstocamera);
        TextView body = row.findViewById(R.id.smsText);
        body.setText(text);
        // Received messages get a light green background and sent ones a light blue one.
        body.setBackgroundColor(received ? Color.rgb(232, 245, 233) : Color.rgb(227, 242, 253));
        ((LinearLayout) row).setGravity(received ? Gravity.START : Gravity.END);
        return row;
    }
}
