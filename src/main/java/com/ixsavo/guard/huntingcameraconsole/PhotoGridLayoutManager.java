/*
 * Grid layout manager for the photo list; it passes the context and starting column count straight
 * to GridLayoutManager.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Vertical grid of the photo list: 1 column, or 2 in thumbnail mode (setSpanCount).
 */
public class PhotoGridLayoutManager extends GridLayoutManager {

    public PhotoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
