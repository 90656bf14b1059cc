/*
 * Turns what a GestureDetector reports into screen navigation. onFling keeps only moves that are
 * mostly horizontal, long enough and fast enough, then acts according to what kind of screen the
 * context is. onLongPress sends an action back to the gallery. The static swipeEnabled flag is
 * shared by every listener and by the gallery list, so the latest constructor call or left swipe
 * decides its value.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Horizontal swipes over a whole screen, fed by a GestureDetector. A swipe to the right opens the
 * camera list pane of PhotogalleryView, or closes any other screen (the SMS history) back to the
 * gallery. With direction "both" a swipe to the left in the gallery also opens the SMS history
 * through the action "showSms", and a long press opens its action panel ("longclick"); with
 * "toright" only swipes to the right count. In the gallery the detector also sits on the photo list,
 * which passes it only the touches its rows leave: those that go down where no photo is.
 * swipeEnabled tells the gallery list whether rows may be swiped (delete / favorite): each new
 * listener allows it, and it is switched off once a swipe leaves the gallery for the SMS history.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

    /**
     * Static, so all listeners and the gallery list read one value; it holds whatever the last
     * constructor call or left swipe in the gallery set.
     */
    static boolean swipeEnabled = true;

    /**
     * Minimum horizontal travel in pixels, compared with |dx|.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Minimum horizontal speed in pixels per second, the unit GestureDetector uses for velocityX.
     */
    private static final int SWIPE_MIN_VELOCITY = 200;

    private Context context;
    private String direction;

    public SwipeGestureListener(Context context, String direction) {
        this.context = context;
        this.direction = direction;
        swipeEnabled = true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // a row's own swipe reaches the list's detector without its down, so e1 is an earlier touch's
        if (e1 == null || e2 == null || e1.getDownTime() != e2.getDownTime())
            return false;
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        // Example: dx 150, dy 40 and velocityX 300 pass. dx 100 fails the distance test. Any move
        // with |dy| at least |dx| counts as vertical and is left unconsumed.
        if (Math.abs(dx) <= Math.abs(dy) || Math.abs(dx) < SWIPE_MIN_DISTANCE || Math.abs(velocityX) < SWIPE_MIN_VELOCITY)
            return false;

        // A positive dx means the finger moved right, and this case acts in both direction modes.
        if (dx > 0) {
            if (context instanceof PhotogalleryView)
                ((PhotogalleryView) context).slidingPane.openPane();
            else if (context instanceof Activity)
                ((Activity) context).finish();
            return true;
        } else if (direction.equals("both") && context instanceof PhotogalleryView) {
            // Cleared before the SMS history opens, so the gallery rows stop taking swipes until a
            // new listener is built.
            swipeEnabled = false;
            // With SINGLE_TOP, a gallery already on top receives the action instead of a second
            // copy being stacked.
            context.startActivity(new Intent("showSms").setClass(context, PhotogalleryView.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
            return true;
        }
        // A left swipe under "toright", or on any screen but the gallery, is not consumed.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        if (direction.equals("both") && context instanceof PhotogalleryView)
            context.startActivity(new Intent("longclick").setClass(context, PhotogalleryView.class)
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
