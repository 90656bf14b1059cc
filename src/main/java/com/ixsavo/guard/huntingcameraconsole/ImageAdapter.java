/*
 * Supplies a list or grid with itemCount identical cells. Each cell shows the same drawable at
 * itemWidth by itemHeight and at 10% opacity. Size and alpha are set only when a view is first
 * created, and recycled views keep them.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {

    private int itemCount;
    private Context context;
    int imageResId, itemWidth, itemHeight;

    public ImageAdapter(Context context,int imageResId, int itemCount, int itemWidth, int itemHeight) {
        this.context = context;
        this.itemCount = itemCount;
        this.imageResId = imageResId;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position)
    {
        // Builds a fresh view with no parent instead of returning a data object. Every position
        // gives the same image.
        return getView(position, null, null);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv;
        if (convertView == null) {
            iv = new ImageView(context);
            // set size of the image
            iv.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
            // 0.1f alpha makes each new cell almost transparent.
            iv.setAlpha(0.1f);
        } else {
            iv = (ImageView) convertView;
        }
        iv.setImageResource(imageResId);
        return iv;
    }
}
