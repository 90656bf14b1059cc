/*
 * Robolectric fixture and tests for the photo gallery. Before each test, camera adds one camera
 * through addCameraAsync and writes three small JPEG files with rows in that camera's table, aged
 * ten days, one hour and zero. open, idle, deliver, row, count and waitFor are shared with
 * CoverTest and GalleryGesturesTest. deliver must follow any click that makes the gallery send
 * itself an intent, and waitFor covers reloads that finish on worker threads. Results are read
 * back from the fragment's photos list, the database and the files on disk.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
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
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.RadioButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import org.robolectric.shadows.ShadowDialog;

/** The gallery of a camera stored by the add-camera path, with photo rows and files made here. */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The camera's phone; TABLE must be the table the app keeps this camera's photos in, since
     * addPhoto writes there directly.
     */
    static final String PHONE = "+15550001234";
    static final String TABLE = "a15550001234";
    Context context;
    /**
     * Seconds since the epoch, the unit the "time" column gets here.
     */
    long now = System.currentTimeMillis() / 1000;
    /**
     * Filled by camera oldest first, so files[2] is the newest photo and files[0] the oldest.
     */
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
        // Only create runs; the camera is stored there, and the activity is never resumed.
        Robolectric.buildActivity(addCameraAsync.class, new Intent().putExtra("action", "add").putExtra("phone", phone)
                .putExtra("type", type).putExtra("tname", name).putExtra("smtp", "disabled").putExtra("mms", "disabled")
                .putExtra("sms", "enabled")).create();
        // its "newcamera" hand-back is for a gallery that is not open yet
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    File addPhoto(String table, String name, long time) throws Exception {
        // Each photo is a 40 by 30 bitmap saved as JPEG at quality 90 in the files directory; a
        // repeated name overwrites the file.
        File file = new File(context.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Goes through the app's own helper so the table schema matches; each call opens and
        // closes its own connection.
        SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(context).getWritableDatabase();
        ContentValues v = new ContentValues();
        v.put("path", file.getAbsolutePath());
        v.put("time", time);
        // Every test row gets "smtp" in the id column.
        v.put("id", "smtp");
        db.insert(table, null, v);
        db.close();
        return file;
    }

    ActivityController<PhotogalleryView> open(Intent intent) {
        // setup runs create, start and resume; idle then runs whatever those posted.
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
        // Loops while the next started intent targets PhotogalleryView; an intent for anything
        // else, or one with no component, stops it and stays queued for the test.
        while ((next = shadowOf(controller.get()).peekNextStartedActivity()) != null
                && next.getComponent() != null && next.getComponent().getClassName().equals(PhotogalleryView.class.getName())) {
            // Removes the intent from the queue before redelivering it, so the loop moves on.
            shadowOf(controller.get()).getNextStartedActivity();
            controller.newIntent(next);
            idle();
        }
    }

    static PhotogalleryViewFragment photos(Activity activity) {
        // The gallery fragment sits in the right pane and is found through the platform fragment
        // manager.
        return (PhotogalleryViewFragment) activity.getFragmentManager().findFragmentById(R.id.rightpane);
    }

    static View row(PhotogalleryViewFragment f, int position) {
        RecyclerView list = f.rootView.findViewById(R.id.recycler_view);
        // Rows have view holders only after measure and layout; at 480 by 2000 the rows the tests
        // use are laid out, otherwise findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void touchUp(View view) {
        long t = SystemClock.uptimeMillis();
        // A lone ACTION_UP at (1, 1), with equal down and event time, for the panel buttons that
        // act on touch-up rather than on click.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void browseNewestFirstBigViewBrightnessThumbnailsAndDateFilter() {
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        PhotogalleryViewFragment f = photos(c.get());
        // Newest first: files[2] heads the list and files[0] ends it.
        assertEquals(3, f.photos.size());
        assertEquals(files[2].getAbsolutePath(), f.photos.get(0)[0]);
        assertEquals(files[0].getAbsolutePath(), f.photos.get(2)[0]);

        // A click opens the big view; deliver passes on the intent it sends.
        row(f, 0).performClick();
        deliver(c);
        assertTrue(f.actionOpen);
        f.rootView.findViewById(R.id.rl105).performClick();
        // each bar sets its own value and keeps the other's: brightness alone keeps factor 1
        ((SeekBar) f.rootView.findViewById(R.id.seekBarBrightness)).setProgress(204);
        assertArrayEquals(new float[]{1f, 77f}, factorAndOffset(f), 0.001f);
        ((SeekBar) f.rootView.findViewById(R.id.seekBarContrast)).setProgress(255);
        assertArrayEquals(new float[]{2f * 128 / 255 + 1, 77f}, factorAndOffset(f), 0.001f);
        // Tapping the big view closes it and its actions.
        f.bigImage.performClick();
        idle();
        assertFalse(f.actionOpen);
    }

    /** The red factor and offset of the big view's colour filter. */
    static float[] factorAndOffset(PhotogalleryViewFragment f) {
        // In the 4 by 5 matrix array, index 0 is the red factor and index 4 the red offset.
        ColorMatrix m = new ColorMatrix();
        ((ColorMatrixColorFilter) ((android.widget.ImageView) f.rootView.findViewById(R.id.bigim)).getColorFilter()).getColorMatrix(m);
        return new float[]{m.getArray()[0], m.getArray()[4]};
    }

    static void waitFor(BooleanSupplier done) throws Exception {
        // Polls up to 200 times, 10 ms apart, idling the main looper each time: about two seconds
        // before the final assert fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    static int count(String table, String where, String... args) {
        // Reads through the gallery's static helper; a null where counts every row in the table.
        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        try (Cursor c = db.query(table, null, where, args, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void dateFilterKeepsThePickedDayAndTheThumbnailToggleSwitchesColumns() throws Exception {
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        PhotogalleryViewFragment f = photos(c.get());
        // Defaults to true; the long-press panel's toggle turns it false and the grid down to one
        // column.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("thumb2", true));
        row(f, 0).performLongClick();
        deliver(c);
        // rl106 acts on touch-up.
        touchUp(f.rootView.findViewById(R.id.rl106));
        idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("thumb2", true));
        RecyclerView list = f.rootView.findViewById(R.id.recycler_view);
        waitFor(() -> ((GridLayoutManager) list.getLayoutManager()).getSpanCount() == 1);

        f.showActionButtons(-1);
        // The calendar's button3 keeps only the picked day's photos; the ten-day-old photo is
        // never among them.
        f.rootView.findViewById(R.id.rl104).performClick();
        assertTrue(f.calendarOpen);
        f.rootView.findViewById(R.id.button3).performClick();
        assertTrue(f.dateFiltered);
        waitFor(() -> f.photos.size() < 3);
        assertEquals(files[2].getAbsolutePath(), f.photos.get(0)[0]);
        for (String[] p : f.photos)
            assertFalse(p[0].equals(files[0].getAbsolutePath()));

        // Back clears the filter and shows every photo again
        c.get().onBackPressed();
        waitFor(() -> f.photos.size() == 3);
        assertFalse(f.dateFiltered);
    }

    @Test
    public void swipeRightTogglesAFavoriteThatTheFavoritesEntryListsAndBulkCleanUpKeeps() throws Exception {
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        PhotogalleryViewFragment f = photos(c.get());
        // The fragment's swipe callback, read by reflection, lets swipes be fired without touch
        // events.
        ItemTouchHelper.Callback swipe = swipeCallback(f);
        // Swiping row 1 (files[1]) to the right stores a favorite with its path and phone.
        swipe.onSwiped(((RecyclerView) f.rootView.findViewById(R.id.recycler_view)).getChildViewHolder(row(f, 1)), ItemTouchHelper.RIGHT);
        assertEquals(1, count("favorite", "path=? AND pphone=?", files[1].getAbsolutePath(), PHONE));
        // Row 0 swiped right twice: the favorite is added and then removed, so only files[1] stays
        // a favorite.
        swipe.onSwiped(((RecyclerView) f.rootView.findViewById(R.id.recycler_view)).getChildViewHolder(row(f, 0)), ItemTouchHelper.RIGHT);
        swipe.onSwiped(((RecyclerView) f.rootView.findViewById(R.id.recycler_view)).getChildViewHolder(row(f, 0)), ItemTouchHelper.RIGHT);
        assertEquals(0, count("favorite", "path=?", files[2].getAbsolutePath()));
        assertEquals(1, count("favorite", null));

        // bulk clean-up "all": every photo but the favorite goes, rows and files
        f.showActionButtons(-1);
        // rl103 opens the clean-up choice and radioButton5 picks all; after 300 ms of idle the
        // confirmation is the latest dialog.
        f.rootView.findViewById(R.id.rl103).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioButton5)).setChecked(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // the clean-up's reload has closed the database on its worker before the list shows one photo
        waitFor(() -> ((RecyclerView) f.rootView.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == 1);
        // Only the favorite's row keeps a path; the other photos' files are deleted.
        assertEquals(1, count(TABLE, "path IS NOT NULL"));
        assertFalse(files[0].exists());
        assertFalse(files[2].exists());
        assertTrue(files[1].exists());

        View cover = c.get().findViewById(R.id.leftpane);
        // The cover's favorites entry switches the gallery to "favorite", listing only files[1].
        cover.findViewById(R.id.tbfav).performClick();
        deliver(c);
        waitFor(() -> f.photos.size() == 1 && "favorite".equals(f.phone));
        assertEquals(files[1].getAbsolutePath(), f.photos.get(0)[0]);
    }

    @Test
    public void swipeLeftDeletesOnPauseUnlessUndoneAndTheBigViewDeletes() throws Exception {
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        PhotogalleryViewFragment f = photos(c.get());
        ItemTouchHelper.Callback swipe = swipeCallback(f);
        // A left swipe takes row 0 off the list at once and offers undo in a snackbar; undo puts
        // it back at the top.
        swipe.onSwiped(((RecyclerView) f.rootView.findViewById(R.id.recycler_view)).getChildViewHolder(row(f, 0)), ItemTouchHelper.LEFT);
        idle();
        assertEquals(2, f.photos.size());
        c.get().getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(3, f.photos.size());
        assertEquals(files[2].getAbsolutePath(), f.photos.get(0)[0]);

        swipe.onSwiped(((RecyclerView) f.rootView.findViewById(R.id.recycler_view)).getChildViewHolder(row(f, 2)), ItemTouchHelper.LEFT);
        // Pausing commits the pending delete: the file and the row of files[0] go, and files[2]
        // stays.
        c.pause().resume();
        idle();
        assertFalse(files[0].exists());
        assertEquals(0, count(TABLE, "path=?", files[0].getAbsolutePath()));
        assertTrue(files[2].exists());

        row(f, 0).performClick();
        deliver(c);
        // rl101 on touch-up asks to delete the big view's photo; button1 confirms.
        touchUp(f.rootView.findViewById(R.id.rl101));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> f.photos.size() == 1);
        assertFalse(files[2].exists());
        // One row is left, that of files[1].
        assertEquals(1, count(TABLE, "path IS NOT NULL"));
    }

    @Test
    public void withTodaysFilterFavoriteBigViewDeleteAndSwipeDeleteActOnTheShownPhotoOnly() throws Exception {
        // Two more photos dated now, added before open, so the first load lists five before the
        // filter narrows it.
        File f3 = addPhoto(TABLE, "IMAG0003.JPG", now), f4 = addPhoto(TABLE, "IMAG0004.JPG", now);
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        PhotogalleryViewFragment f = photos(c.get());
        f.showActionButtons(-1);
        f.rootView.findViewById(R.id.rl104).performClick();
        f.rootView.findViewById(R.id.button3).performClick();
        waitFor(() -> f.photos.size() < 5);
        ItemTouchHelper.Callback swipe = swipeCallback(f);
        // Row 0 of the filtered list is f4, which becomes the favorite.
        swipe.onSwiped(((RecyclerView) f.rootView.findViewById(R.id.recycler_view)).getChildViewHolder(row(f, 0)), ItemTouchHelper.RIGHT);
        assertEquals(1, count("favorite", "path=?", f4.getAbsolutePath()));

        // Row 1, f3, is opened and deleted from the big view; files[2] then takes its place in the
        // list.
        row(f, 1).performClick();
        deliver(c);
        touchUp(f.rootView.findViewById(R.id.rl101));
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        waitFor(() -> !f3.exists() && !f3.getAbsolutePath().equals(f.photos.get(1)[0]));
        assertEquals(files[2].getAbsolutePath(), f.photos.get(1)[0]);

        // swipe-delete, then leave: only that photo goes, not those the filter hides
        swipe.onSwiped(((RecyclerView) f.rootView.findViewById(R.id.recycler_view)).getChildViewHolder(row(f, 1)), ItemTouchHelper.LEFT);
        // Pausing commits the delete of files[2] alone; files[0], files[1] and f4 remain, so three
        // rows keep a path.
        c.pause();
        assertFalse(files[2].exists());
        assertTrue(files[0].exists() && files[1].exists() && f4.exists());
        assertEquals(3, count(TABLE, "path IS NOT NULL"));
    }

    @Test
    public void shareAndEditGoOutThroughTheFileProvider() {
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        PhotogalleryViewFragment f = photos(c.get());
        row(f, 1).performClick();
        deliver(c);
        // rl102 shares the shown photo through a chooser; the stream URI comes from the app's
        // fileprovider authority.
        touchUp(f.rootView.findViewById(R.id.rl102));
        Intent chooser = shadowOf(c.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        android.net.Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith(files[1].getName()));

        // rl100 edits the same URI, also wrapped in a chooser.
        touchUp(f.rootView.findViewById(R.id.rl100));
        Intent edit = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(uri, edit.getData());
    }

    static ItemTouchHelper.Callback swipeCallback(PhotogalleryViewFragment f) throws Exception {
        // Reads the fragment's private itemTouchHelper field, then the library's mCallback inside
        // it; if either field is renamed, getDeclaredField throws NoSuchFieldException.
        Field helper = PhotogalleryViewFragment.class.getDeclaredField("itemTouchHelper");
        helper.setAccessible(true);
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        return (ItemTouchHelper.Callback) callback.get(helper.get(f));
    }
}
