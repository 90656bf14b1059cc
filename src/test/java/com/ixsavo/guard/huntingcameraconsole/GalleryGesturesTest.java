/*
 * Robolectric tests that push real touch events through the window's decor view, so the gallery's
 * own gesture handling and each row's swipe handling compete as they would on a device. gallery
 * builds its own fixture rather than using GalleryTest's @Before, adding the camera and the wanted
 * number of photos, and closes the sliding pane. settle then draws frames so the pane really
 * moves. swipe and finger build the MotionEvent stream, advancing time between moves so the
 * gesture has a speed. Each test checks what started, what the database holds and whether the pane
 * is open.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The remote control, settings and SMS history reached by the gallery's own gestures: a long press where no photo is, and swipes over the list. */
@RunWith(RobolectricTestRunner.class)
public class GalleryGesturesTest {

    /** The launcher's gallery of an SMS-enabled camera with that many photos, its camera list slid away. */
    static ActivityController<PhotogalleryView> gallery(int photos) throws Exception {
        // Touch mode is set before any view exists, so clicks and long presses behave as they do
        // from a finger.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        GalleryTest g = new GalleryTest();
        g.context = RuntimeEnvironment.getApplication();
        // The acorn4g type gives the SMS-enabled camera these gestures need.
        g.addCamera(GalleryTest.PHONE, "Field", "acorn4g");
        for (int i = 0; i < photos; i++)
            g.addPhoto(GalleryTest.TABLE, "IMAG000" + i + ".JPG", g.now - i);
        ActivityController<PhotogalleryView> c = g.open(new Intent(Intent.ACTION_MAIN));
        // Closing only starts the slide; settle draws it shut.
        c.get().slidingPane.closePane();
        settle(c.get());
        return c;
    }

    /** Robolectric draws nothing itself, and a sliding pane moves only as it is drawn. */
    static void settle(Activity a) {
        // 40 frames of 20 ms give 800 ms of animation, each drawn once onto an off-screen bitmap.
        Canvas canvas = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    static void finger(Activity a, long down, int action, float x, float y) {
        // Every event shares the gesture's down time; its event time is the current clock, so
        // idling between moves advances it.
        a.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A finger drawn sideways over the window (320 x 470, the list's two columns of 160 x 120 photos at its top). */
    static void swipe(Activity a, float x0, float x1, float y) {
        // Five equal steps: from 20 to 150 the finger passes 46, 72, 98, 124 and 150.
        long down = SystemClock.uptimeMillis();
        finger(a, down, MotionEvent.ACTION_DOWN, x0, y);
        for (int i = 1; i <= 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            finger(a, down, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 5, y);
        }
        finger(a, down, MotionEvent.ACTION_UP, x1, y);
        // A second of idle lets swipe animations and posted work finish before the asserts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aLongPressOnAnEmptySmsCameraOpensThePanelWhoseRemoteOpensTheControlScreen() throws Exception {
        ActivityController<PhotogalleryView> c = gallery(0);
        PhotogalleryViewFragment f = GalleryTest.photos(c.get());
        long down = SystemClock.uptimeMillis();
        // With no photos, (160, 300) is empty list area; held for a second, the touch counts as a
        // long press.
        finger(c.get(), down, MotionEvent.ACTION_DOWN, 160, 300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        finger(c.get(), down, MotionEvent.ACTION_UP, 160, 300);
        // Any intents the gallery sent itself are handed back before the panel is checked.
        GalleryTest.deliver(c);
        assertEquals(View.VISIBLE, f.rootView.findViewById(R.id.relativeLayout2).getVisibility());
        f.rootView.findViewById(R.id.imageremote).performClick();
        assertEquals(Acorn4gControl.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offThePhotosLeftOpensTheSmsHistoryAndRightTheListWhileRowsKeepTheirOwnSwipes() throws Exception {
        ActivityController<PhotogalleryView> c = gallery(3);
        PhotogalleryViewFragment f = GalleryTest.photos(c.get());
        // a swipe that starts on a photo is the row's own: to the right, a favorite
        swipe(c.get(), 20, 150, 60);
        assertEquals(1, GalleryTest.count("favorite", null));
        assertNull(shadowOf(c.get()).getNextStartedActivity());

        // one that starts where no photo is (the cell beside the third) is the gallery's
        swipe(c.get(), 300, 170, 180);
        GalleryTest.deliver(c);
        assertEquals(ShowSmsActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        c.pause().resume(); // back from the SMS history
        // Rightward from that empty cell opens the camera list once settle lets the pane slide.
        swipe(c.get(), 170, 310, 180);
        settle(c.get());
        assertTrue(c.get().slidingPane.isOpen());

        c.get().slidingPane.closePane();
        settle(c.get());
        // the third photo's swipe to the left deletes it, and the gallery's last touch is not taken for its start
        swipe(c.get(), 150, 20, 180);
        // The list drops from three photos to two, and nothing is started.
        assertEquals(2, f.photos.size());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(c.get().slidingPane.isOpen());
    }
    @Test
    public void inAFullGalleryASwipeFromAnEdgeOverAPhotoIsTheGallerysAndOneAwayFromTheEdgesTheRows() throws Exception {
        ActivityController<PhotogalleryView> c = gallery(8); // four rows of photos fill the list
        PhotogalleryViewFragment f = GalleryTest.photos(c.get());
        // from the left edge over the first photo to the right: the camera list opens, the photo is no favorite
        swipe(c.get(), 3, 150, 60);
        settle(c.get());
        assertTrue(c.get().slidingPane.isOpen());
        assertEquals(0, GalleryTest.count("favorite", null));

        c.get().slidingPane.closePane();
        settle(c.get());
        // from the right edge over the second photo to the left: the SMS history, the photo stays
        swipe(c.get(), 316, 170, 60);
        GalleryTest.deliver(c);
        assertEquals(ShowSmsActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(8, f.photos.size());

        c.pause().resume(); // back from the SMS history
        // away from the edges each swipe is the row's: to the right a favorite, to the left a delete
        swipe(c.get(), 20, 150, 300);
        assertEquals(1, GalleryTest.count("favorite", null));
        // Starting at x 300 over a right-column photo, short of the edge, is the row's: a delete,
        // from 8 photos to 7.
        swipe(c.get(), 300, 170, 300);
        assertEquals(7, f.photos.size());
        assertNull(shadowOf(c.get()).getNextStartedActivity());
        assertFalse(c.get().slidingPane.isOpen());
    }
}
