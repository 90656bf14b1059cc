/*
 * Drives the gallery's MMS refresh from end to end under Robolectric. Each test fills a fake MMS
 * provider with inbox messages and adds a camera with MMS through addCameraAsync. The gallery that
 * this opens starts updatedbWithMMS for a result, and runRefresh plays that activity to completion
 * and hands its result back. The tests then check the camera's table, the saved files, the grid
 * and the toast. runRefresh must be called once for each start the gallery makes, in order,
 * because every call consumes the next started-for-result intent.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import host.telephony.MmsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

/** Photos by MMS, fetched by the gallery's refresh of a camera with MMS on. */
@RunWith(RobolectricTestRunner.class)
public class MmsPhotosTest {
    /**
     * The camera's number. Its table is "a" followed by the digits without the plus
     * (a79001112233), and its saved files go under a folder named by those digits.
     */
    private static final String PHONE = "+79001112233";
    private Application app;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MmsStore.class, "mms");
        resolver = app.getContentResolver();
    }

    @Test
    public void refreshSavesTheCamerasMmsPhotosOnce() throws Exception {
        // The refresh reads messages only with READ_SMS granted; the last test covers the denied
        // case.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        byte[] first = {1, 2, 3}, second = {4, 5, 6, 7};
        mms(PHONE, 1700000000L, "IMAG0001.JPG", first);
        // A message from another number, which the refresh has to skip, so only two photos are
        // expected.
        mms("+79995550000", 1700000100L, "OTHER.JPG", new byte[]{9});
        mms(PHONE, 1700000200L, "IMAG0002.JPG", second);

        PhotogalleryView gallery = cameraGallery();
        // A camera with MMS refresh enabled starts the refresh as soon as its gallery opens, not
        // by a swipe. The two messages from PHONE give m = 2.
        assertEquals(2, runRefresh(gallery, false));
        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        // Only rows with a path are photos. Ordering by time puts IMAG0001 (1700000000) before
        // IMAG0002 (1700000200).
        try (Cursor c = db.rawQuery("select path, time, id from a79001112233 where path is not null order by time", null)) {
            assertEquals(2, c.getCount());
            c.moveToFirst();
            assertTrue(c.getString(0).endsWith("/79001112233/IMAG0001.JPG"));
            assertEquals(1700000000L, c.getLong(1));
            // The saved file holds exactly the bytes written into the image part.
            assertArrayEquals(first, Files.readAllBytes(new File(c.getString(0)).toPath()));
            c.moveToNext();
            assertTrue(c.getString(0).endsWith("/79001112233/IMAG0002.JPG"));
            assertArrayEquals(second, Files.readAllBytes(new File(c.getString(0)).toPath()));
        }
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(app.getString(R.string.foundnewmms, 2), ShadowToast.getTextOfLatestToast());

        // A pull on the list: nothing new.
        ((PhotogalleryViewFragment) gallery.getFragmentManager().findFragmentById(R.id.rightpane)).onRefresh();
        // The pull on the list started a second refresh with swipe set. The same messages now give
        // m = 0, and the count stays at 2, so nothing is stored twice.
        assertEquals(0, runRefresh(gallery, true));
        try (Cursor c = db.rawQuery("select count(*) from a79001112233 where path is not null", null)) {
            c.moveToFirst();
            assertEquals(2, c.getInt(0));
        }
        assertEquals(app.getString(R.string.nonewmms), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCleanUpOfPhotosRemovesAnUnnamedMmsPicture() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS);
        // With a null name the image part has no cl, so the refresh has to make up a file name
        // itself.
        mms(PHONE, 1700000000L, null, new byte[]{1, 2});
        PhotogalleryView gallery = cameraGallery();
        assertEquals(1, runRefresh(gallery, false));
        File saved;
        try (Cursor c = PhotogalleryView.dbHelper.getReadableDatabase().rawQuery("select path from a79001112233 where path is not null", null)) {
            c.moveToFirst();
            saved = new File(c.getString(0));
        }
        assertTrue(saved.exists());

        GalleryTest.photos(gallery).showActionButtons(-1);
        // The clean-up path: rl103 opens a dialog, radioButton2 picks an option, and the positive
        // button confirms. The unnamed MMS file is then expected to be gone.
        gallery.findViewById(R.id.rl103).performClick();
        ((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioButton2)).setChecked(true);
        // Lets main-looper tasks due within 300 ms run before the latest dialog is fetched again
        // for its positive button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(saved.exists());
    }

    /** The camera as its settings screen hands it over, then the gallery it opens. */
    private PhotogalleryView cameraGallery() {
        // addCameraAsync gets every extra the settings screen sends, with mms and mmsrefresh
        // enabled. The activity it starts next is the gallery, which is built from that same
        // intent.
        Activity add = Robolectric.buildActivity(addCameraAsync.class, new Intent()
                .putExtra("action", "add").putExtra("phone", PHONE).putExtra("type", "acorn3g")
                .putExtra("tname", "Field").putExtra("smtp", "disabled").putExtra("mms", "enabled")
                .putExtra("sms", "enabled").putExtra("mmsrefresh", "enabled").putExtra("smtpFromMail", "")
                .putExtra("push", "disabled").putExtra("smtprefresh", "disabled").putExtra("notif", "disabled")
                .putExtra("smtpToMail", "").putExtra("smtpToPwd", "")).setup().get();
        PhotogalleryView gallery = Robolectric.buildActivity(PhotogalleryView.class,
                shadowOf(add).getNextStartedActivity()).setup().get();
        // Idling lets the gallery's start-up work make its refresh start, which runRefresh then
        // reads.
        shadowOf(Looper.getMainLooper()).idle();
        return gallery;
    }

    @Test
    public void withoutReadSmsNothingIsReadAndThePermissionIsAskedFor() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        Activity mms = Robolectric.buildActivity(updatedbWithMMS.class, new Intent()
                .putExtra("tname", "Field").putExtra("phone", PHONE).putExtra("camtype", "acorn3g")).setup().get();
        // With READ_SMS denied, the refresh finishes during setup with m = 0 and starts
        // PermissionDialog asking for "readsms".
        assertTrue(mms.isFinishing());
        assertEquals(0, shadowOf(mms).getResultIntent().getIntExtra("m", -1));
        Intent next = shadowOf(mms).getNextStartedActivity();
        assertEquals(PermissionDialog.class.getName(), next.getComponent().getClassName());
        assertEquals("readsms", next.getStringExtra("permission"));
    }

    /** One inbox MMS as the phone stores it: the sender, a SMIL part and one image part (name null: unnamed). */
    private void mms(String from, long date, String name, byte[] data) throws Exception {
        ContentValues pdu = new ContentValues();
        pdu.put("date", date);
        pdu.put("msg_box", 1);
        // The Uri of the new message is the base for its addr and part rows.
        Uri msg = resolver.insert(Uri.parse("content://mms"), pdu);
        ContentValues addr = new ContentValues();
        addr.put("address", from);
        addr.put("type", 137);
        resolver.insert(Uri.withAppendedPath(msg, "addr"), addr);
        ContentValues smil = new ContentValues();
        smil.put("ct", "application/smil");
        // A SMIL part goes before the image, so the refresh meets a part that is not an image
        // first.
        resolver.insert(Uri.withAppendedPath(msg, "part"), smil);
        ContentValues image = new ContentValues();
        image.put("ct", "image/jpeg");
        image.put("cl", name);
        Uri part = resolver.insert(Uri.withAppendedPath(msg, "part"), image);
        // The image bytes go into the part's stream; the test later compares the saved file with
        // them.
        try (OutputStream out = resolver.openOutputStream(part)) {
            out.write(data);
        }
    }

    /** Runs the MMS refresh the gallery started, hands its result back and returns its "m". */
    private int runRefresh(PhotogalleryView gallery, boolean swipe) throws Exception {
        // Takes the next start-for-result the gallery made and checks that it is updatedbWithMMS
        // for PHONE, with request code 888 and the expected swipe flag.
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(updatedbWithMMS.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(888, started.requestCode);
        assertEquals(PHONE, started.intent.getStringExtra("phone"));
        assertEquals(swipe, started.intent.getBooleanExtra("swipe", false));
        Activity mms = Robolectric.buildActivity(updatedbWithMMS.class, started.intent).setup().get();
        // The refresh finishes asynchronously. The loop polls up to 200 times at 10 ms (about 2
        // s), idling the main looper each round, until the activity finishes.
        for (int i = 0; i < 200 && !mms.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(mms.isFinishing());
        Intent result = shadowOf(mms).getResultIntent();
        // The result is handed back to the gallery, which then updates its grid and toast; the
        // idle runs that work.
        shadowOf(gallery).receiveResult(started.intent, shadowOf(mms).getResultCode(), result);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns -1 if the extra is missing, a value no assertion expects.
        return result.getIntExtra("m", -1);
    }
}
