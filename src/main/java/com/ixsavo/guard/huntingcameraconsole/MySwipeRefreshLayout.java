/*
 * Stops pull-to-refresh from claiming a gesture once the finger has moved sideways more than the
 * touch slop from where it went down, so horizontally scrolling children keep the gesture.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class MySwipeRefreshLayout extends SwipeRefreshLayout
{
    private float downX;
    private int touchSlop;

    public MySwipeRefreshLayout(final Context context)
    {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MySwipeRefreshLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                downX = MotionEvent.obtain(event).getX();
                break;

            case MotionEvent.ACTION_MOVE:
                // leave horizontal drags to the children
                if (Math.abs(event.getX() - downX) > touchSlop)
                {
                    // Only the horizontal distance is checked: with touchSlop 16, a move from
                    // x=100 to x=130 is released even if it also went 200 px down, and skipping
                    // super means no refresh starts from it.
                    return false;
                }
                break;
        }

        return super.onInterceptTouchEvent(event);
    }
}
