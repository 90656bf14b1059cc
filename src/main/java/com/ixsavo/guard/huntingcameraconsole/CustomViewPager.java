/*
 * ViewPager whose swipe paging can be switched off: while pagingEnabled is false, both touch
 * handlers return false, so swipes are neither taken from child views nor handled, and
 * setCurrentItem still changes pages.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

    /**
     * True by default and changed only through setPagingEnabled.
     */
    private boolean pagingEnabled = true;

    public CustomViewPager(Context context) {

        super(context);

    }

    public CustomViewPager(Context context, AttributeSet attrs) {

        super(context, attrs);

    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        return this.pagingEnabled ?
                super.onTouchEvent(event) : false;


    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        return this.pagingEnabled ?
                super.onInterceptTouchEvent(event) : false;


    }

    public void setPagingEnabled (boolean pagingEnabled) {

        this.pagingEnabled = pagingEnabled;

    }

}
