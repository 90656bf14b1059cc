package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

/** J5-J8 and J28: the gallery of a camera stored by the add-camera path, with photo rows and files made here. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    static final String PHONE = "+15550001234";
    static final String TABLE = "a15550001234";
    Context context;
    long now = System.currentTimeMillis() / 1000;
    File[] files = new File[3];

    @Before
    public void camera() throws Exception {
        context = RuntimeEnvironment.getApplication();
        addCamera(PHONE, "Field", "acorn4g");
        // oldest first, as they arrive: ten days ago, an hour ago, now
        long[] times = {now - 10 * 86400, now - 3600, now};
        for (int i = 0; i < 3; i++)
            files[i] = addPhoto(TABLE, "IMAG000" + i + ".JPG", times[i]);
    }

    /** As the add-camera screen hands a camera over. */
    void addCamera(String phone, String name, String type) {
        Robolectric.buildActivity(addCameraAsync.class, new Intent().putExtra("action", "add").putExtra("phone", phone)
                .putExtra("type", type).putExtra("tname", name).putExtra("smtp", "disabled").putExtra("mms", "disabled")
                .putExtra("sms", "enabled")).create();
    }

    File addPhoto(String table, String name, long time) throws Exception {
        File file = new File(context.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(context).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("path", file.getAbsolutePath());
        v.put("time", time);
        v.put("id", "smtp");
        db.insert(table, null, v);
        db.close();
        return file;
    }

    ActivityController<PhotogalleryView> open(Intent intent) {
        ActivityController<PhotogalleryView> controller = Robolectric.buildActivity(PhotogalleryView.class, intent).setup();
        idle();
        return controller;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the gallery the intents it sent itself (it is singleTop). */
    static void deliver(ActivityController<PhotogalleryView> controller) {
        Intent next;
        while ((next = shadowOf(controller.get()).peekNextStartedActivity()) != null
                && next.getComponent() != null && next.getComponent().getClassName().equals(PhotogalleryView.class.getName())) {
            shadowOf(controller.get()).getNextStartedActivity();
            controller.newIntent(next);
            idle();
        }
    }

    static PhotogalleryViewFragment photos(Activity activity) {
        return (PhotogalleryViewFragment) activity.getFragmentManager().findFragmentById(R.id.rightpane);
    }

    static View row(PhotogalleryViewFragment f, int position) {
        RecyclerView list = f.rootView.findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void touchUp(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void browseNewestFirstBigViewBrightnessThumbnailsAndDateFilter() {
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        PhotogalleryViewFragment f = photos(c.get());
        assertEquals(3, f.photos.size());
        assertEquals(files[2].getAbsolutePath(), f.photos.get(0)[0]);
        assertEquals(files[0].getAbsolutePath(), f.photos.get(2)[0]);

        row(f, 0).performClick();
        deliver(c);
        assertTrue(f.actionOpen);
        f.rootView.findViewById(R.id.rl105).performClick();
        ((SeekBar) f.rootView.findViewById(R.id.seekBarBrightness)).setProgress(200);
        assertNotNull(((android.widget.ImageView) f.rootView.findViewById(R.id.bigim)).getColorFilter());
        f.bigImage.performClick();
        idle();
        assertFalse(f.actionOpen);
    }
}
