/*
 * Builds a grid of twelve camera-model shortcut tiles, each with an icon above a label.
 * shortcutIcons and labels are matched by index, and getCount uses the icon array's length, so
 * both arrays must stay the same length and in the same order. A new tile is built on every
 * getView call.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ShortcutAdapter extends BaseAdapter {

    /**
     * Index i here pairs with labels[i]; reordering one array means reordering the other.
     */
    int[] shortcutIcons = {R.drawable.phototrap64shortcut,R.drawable.ltl6210shortcut,
    R.drawable.acorn3gshortcut, R.drawable.acorn4gshortcut1, R.drawable.ltl7310shortcut2,
    R.drawable.sifar3gshortcut, R.drawable.willfine35shortcut, R.drawable.willfine4gshortcut,
    R.drawable.balevershortcut, R.drawable.spromiseshortcut, R.drawable.keepguardshortcut,
    R.drawable.sg550shortcut };
    String[] labels ;
    Context context;

    ShortcutAdapter(Context context)
    {
        super();
        this.context = context;
        // The first and last labels come from string resources, so they follow the device
        // language.
        labels = new String[] {context.getString(R.string.phototrapname2),
                                            "Acorn-2G","Acorn-3G","Acorn-4G","Willfine-2G",
                                            "Willfine-3G","Willfine3.5G","Willfine-4G","Balever-4G",
                                            "Spromise","Keepguard",context.getString(R.string.other)};
    }

    @Override
    public int getCount() {
        return shortcutIcons.length;
    }

    /**
     * getItem returns null and getItemId returns 0, so click handlers have to go by position.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View reusableView, ViewGroup viewGroup) {
        // reusableView is ignored, so every call builds new views.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        linearLayout.setPadding(0,16,0,16);

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(shortcutIcons[position]);

        TextView textView = new TextView(context);
        textView.setText(labels[position]);
        textView.setTextColor(0xFF101010);
        textView.setGravity(Gravity.CENTER_HORIZONTAL);

        // The first tile gets extra side padding, and its text gets a -16 top margin that draws it
        // closer to the icon. Only the other tiles are limited to a single line of text.
        if (position==0) {
            linearLayout.setPadding(12,20,8,16);
            linearLayout.addView(imageView, params);
            params.setMargins(0, -16, 0, 0);
        }
        else {
            params.setMargins(0, 0, 0, 0);
            linearLayout.addView(imageView, params);
            textView.setSingleLine(true);
        }
        // An alpha of 0x7F gives a light gray at about half opacity.
        linearLayout.setBackgroundColor(0x7FAAAAAA);
        linearLayout.addView(textView, params);
        return linearLayout;
    }
}
