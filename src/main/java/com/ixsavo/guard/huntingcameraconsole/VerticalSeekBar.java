/*
 * Turns the standard horizontal SeekBar into a vertical one. It swaps width and height for
 * measuring and sizing, draws the bar rotated, and maps the touch height to progress so that the
 * top is the maximum.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent measures the view as if it lay on its side, then the result is swapped back.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());

    }
    @Override
    protected void onDraw(Canvas c) {
        // draw the horizontal bar rotated into a vertical one
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
         if (!isEnabled()) {
             return false;
         }else{
             switch (event.getAction()){
                 case MotionEvent.ACTION_DOWN:
                 case MotionEvent.ACTION_UP:
                 case MotionEvent.ACTION_MOVE:
                    // Progress counts up from the bottom: with max 100 and height 400, a touch at
                    // y=100 gives 100 - 25 = 75. Touches outside the view give values past the
                    // range, which SeekBar clamps.
                    setProgress(getMax()-(int)(getMax()*event.getY()/getHeight()));
                     onSizeChanged(getWidth(),getHeight(),0,0);
                     break;
             }
             return true;
         }

      }
}
