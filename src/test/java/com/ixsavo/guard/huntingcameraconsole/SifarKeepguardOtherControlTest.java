/*
 * Exercises the sifar, keepguard and "other" screens, whose rows are found by a tag equal to their
 * database column rather than by a view id. It reuses RemoteControlTest's phone, radio helper,
 * sender runner and row reader, so the camera is added under that same phone. Sifar resends the
 * whole settings command on every change. Keepguard sends one column code and value per SMS and
 * records a per-column status. The other screen sends text typed around an optional value. A last
 * test deletes a camera and checks the shared push setting and the return to the gallery.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.check;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.sent;
import static com.ixsavo.guard.huntingcameraconsole.RemoteControlTest.stored;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import host.telephony.SmsStore;

/** The sifar (2G), keepguard and other screens send a setting by SMS and SMSsender stores it. */
@RunWith(RobolectricTestRunner.class)
public class SifarKeepguardOtherControlTest {
    /**
     * Must equal RemoteControlTest.PHONE, because the imported sent() and stored() assert against
     * and query by that constant.
     */
    static final String PHONE = RemoteControlTest.PHONE;

    /**
     * A per-instance field is enough because JUnit creates a new test object for every test
     * method.
     */
    ActivityController<? extends Activity> screen;

    @Before
    public void smsStore() {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
    }

    @After
    public void close() {
        if (screen != null) screen.destroy();
    }

    /** Adds the camera through the add-camera path and opens its screen as the gallery's remote button does. */
    <T extends Activity> T open(Class<T> screenClass, String type) {
        Robolectric.buildActivity(addCameraAsync.class, new Intent().putExtra("action", "add").putExtra("phone", PHONE)
                .putExtra("type", type).putExtra("tname", "Pine")).create();
        ActivityController<T> c = Robolectric.buildActivity(screenClass, new Intent().putExtra("phone", PHONE).putExtra("tname", "Pine"));
        screen = c;
        T a = c.setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Clicks the row of a column and returns its dialog. */
    static Dialog row(Activity a, String column) {
        // Finds the row by a tag equal to its column name, searching the whole window.
        a.getWindow().getDecorView().findViewWithTag(column).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    static void type(Dialog d, int edit, String text) {
        ((EditText) d.findViewById(edit)).setText(text);
    }

    static void send(Dialog d) {
        d.findViewById(R.id.btnSendMode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity a, String id) {
        // Resolves the view id by its resource name at run time, so tests can name ids as strings.
        return ((TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
    }

    @Test
    public void sifarSendsTheWholeCommandWithPhotoSizeAndDelay() throws Exception {
        SifarControl a = open(SifarControl.class, "sifar");
        Dialog d = row(a, "fotosize");
        check(d, R.id.radiogroup, 0);
        send(d);
        // Index 0 gives "1" as the photo-size field; the rest of the command comes from the fields
        // stored when the camera was added.
        assertEquals("$01*1#1#3#10#1#null#null#null#null#OFF#OFF#OFF#0#1#1#null#null#null#null#OFF#OFF#OFF$", sent(a));
        assertEquals("12MP", stored("sifar", "fotosize"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fotosizeSent).getVisibility());

        d = row(a, "delay");
        ((Switch) d.findViewById(R.id.switch2)).setChecked(true);
        ((NumberPicker) d.findViewById(R.id.numberPicker2)).setValue(5);
        ((NumberPicker) d.findViewById(R.id.numberPicker3)).setValue(30);
        send(d);
        // The delay switch on with 5 minutes and 30 seconds replaces the first "OFF" after the
        // phone fields with "00:05:30"; everything else is resent unchanged.
        assertEquals("$01*1#1#3#10#1#null#null#null#null#00:05:30#OFF#OFF#0#1#1#null#null#null#null#OFF#OFF#OFF$", sent(a));
        assertEquals("on", stored("sifar", "delay"));
        assertEquals("30", stored("sifar", "delaySec"));
        assertEquals("00:05:30", text(a, "delayText"));
    }

    @Test
    public void keepguardSendsOneCodePerSmsAndRecordsItsStatus() throws Exception {
        KeepguardControl a = open(KeepguardControl.class, "keepguard");
        Dialog d = row(a, "videosize");
        check(d, R.id.radiogroup, 2);
        send(d);
        // The SMS is the column name, "#" and the chosen radio index.
        assertEquals("videosize#2", sent(a));
        SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // SQLite's typeof() proves the index was stored as an integer rather than as text, and the
        // status column records "sent" once the send is reported.
        try (Cursor c = db.query("keepguard", new String[]{"videosize", "typeof(videosize)", "videosizesmsstatus"}, "pphone=?",
                new String[]{PHONE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(2, c.getInt(0));
            assertEquals("integer", c.getString(1));
            assertEquals("sent", c.getString(2));
        }

        d = row(a, "phone");
        type(d, R.id.editText4, "+79001234567");
        send(d);
        assertEquals("phone#+79001234567", sent(a));
        assertEquals("+79001234567", stored("keepguard", "phone"));
    }

    @Test
    public void otherSendsTheUsersTextsAndStoresOnlyAGivenValue() throws Exception {
        OtherControl a = open(OtherControl.class, "other");
        Dialog d = row(a, "phone2");
        type(d, R.id.edbefore, "ADD ");
        type(d, R.id.edvalue, "+79001234567");
        type(d, R.id.edafter, "#");
        send(d);
        // The SMS is the three fields joined with nothing between them; the value and the prefix
        // are stored in separate columns.
        assertEquals("ADD +79001234567#", sent(a));
        assertEquals("+79001234567", stored("other", "phone2"));
        assertEquals("ADD ", stored("other", "smsbgnphone"));
        assertEquals("ADD +79001234567#", text(a, "phone2Text"));

        d = row(a, "value3");
        type(d, R.id.edbefore, "RESET");
        send(d);
        // With only the prefix filled, the text is sent and kept in sms3 while value3 stays null.
        assertEquals("RESET", sent(a));
        assertEquals("RESET", stored("other", "sms3"));
        assertNull(stored("other", "value3"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.value3Sent).getVisibility());
    }

    /** A delete counts push in every camera table (here acorn4g's) and brings the open gallery back with its delete action. */
    @Test
    public void deleteKeepsPushForACameraOfAnotherTableAndReturnsToTheOpenGallery() {
        // A second camera with another phone lives in a different table and keeps push in use
        // after the deleted camera is gone.
        Robolectric.buildActivity(addCameraAsync.class, new Intent().putExtra("action", "add").putExtra("phone", "+15550178")
                .putExtra("type", "acorn4g").putExtra("tname", "Oak")).create();
        // Assigned so the queries after the delete read through this same static helper.
        PhotogalleryView.dbHelper = new PhotogalleryView.DatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = PhotogalleryView.dbHelper.getWritableDatabase();
        ContentValues push = new ContentValues();
        push.put("push", "enabled");
        // A null where clause updates every row of the table.
        db.update("acorn4g", push, null, null);
        db.update("smtp", push, null, null);
        OtherControl a = open(OtherControl.class, "other");
        shadowOf(a).clickMenuItem(R.id.delcamera);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Deleting sends no SMS, so no service is started.
        assertNull(shadowOf(a).getNextStartedService());
        try (Cursor c = PhotogalleryView.dbHelper.getReadableDatabase().query("smtp", new String[]{"push"}, null, null, null, null, null)) {
            assertTrue(c.moveToFirst());
            // Push in the smtp table stays "enabled" because the acorn4g camera still has it on.
            assertEquals("enabled", c.getString(0));
        }
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(PhotogalleryView.class.getName(), back.getComponent().getClassName());
        assertEquals("delete", back.getAction());
        // CLEAR_TOP makes the gallery already on the back stack receive the delete action instead
        // of a new gallery being stacked on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }
}
