/*
 * Stops a closed sliding pane from opening on drags that start away from the view's left side,
 * while open panes and edge drags get the normal SlidingPaneLayout handling. The edge width is the
 * platform's scaled edge slop, read once in the constructor. Each gesture's start point is saved
 * on ACTION_DOWN and checked on every move.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.core.view.MotionEventCompat;
import androidx.slidingpanelayout.widget.SlidingPaneLayout;

public class MySlidingPaneLayout extends SlidingPaneLayout {

    private float downX, downY;


    public MySlidingPaneLayout(Context context) {
        this(context, null);
    }

    public MySlidingPaneLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySlidingPaneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        edgeSlop = vc.getScaledEdgeSlop();
    }

    float edgeSlop;
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
            switch (MotionEventCompat.getActionMasked(ev)) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    break;

                case MotionEvent.ACTION_MOVE:
                    float x = ev.getX();
                    float y = ev.getY();

                // a closed pane only opens on drags that start at the edge
                if (downX > edgeSlop && !isOpen()) {
                    // The parent gets a cancelled copy instead of the move, which resets its drag
                    // so it does not take the gesture; with a 24 px edgeSlop, a drag starting at
                    // x=10 can open the pane and one starting at x=200 cannot.
                    MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    return super.onInterceptTouchEvent(cancelEvent);
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
