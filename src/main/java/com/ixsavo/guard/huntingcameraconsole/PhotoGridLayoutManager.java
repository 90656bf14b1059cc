package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Vertical grid of the photo list: 1 column, or 2 in thumbnail mode (setSpanCount). The photos
 * list is reloaded on a worker thread and changed by swipes, so a layout pass may meet an adapter
 * count that is already stale; such a pass is skipped and the next notify lays out again.
 */
public class PhotoGridLayoutManager extends GridLayoutManager {

    public PhotoGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
