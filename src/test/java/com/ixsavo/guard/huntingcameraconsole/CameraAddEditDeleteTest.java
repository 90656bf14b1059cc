/*
 * Drives the gallery, the camera chooser, the AddEditCamera settings screen, addCameraAsync and
 * the camera control screens under Robolectric, then checks the database, the gallery list, pinned
 * shortcuts and started services. Each test starts from a fresh gallery opened by openGallery.
 * Adding a camera goes from a chooser tile to the settings screen, then Back, then addCameraAsync,
 * and the intent that addCameraAsync starts is fed back to the same gallery controller with
 * newIntent. The count and tableExists helpers read the database through
 * PhotogalleryView.dbHelper. The gallery fields are replaced by returnToGallery when a delete
 * opens a new gallery, and the opened field carries the last non-gallery intent out of
 * deleteThrough.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import host.telephony.SmsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowShortcutManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adding, editing and deleting a camera, as a user runs them from the gallery, and the checks of
 * the settings screen and addCameraAsync; the home-screen shortcut of a camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraAddEditDeleteTest {

    /**
     * Replaced by returnToGallery when a delete builds a new gallery; gallery is always set
     * together with it.
     */
    private ActivityController<PhotogalleryView> galleryController;
    private PhotogalleryView gallery;

    @Before
    public void openGallery() {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        // Opening the gallery on an empty database makes it start the chooser, so tests that add a
        // first camera take that intent with next(gallery, ChooseCamera.class).
        galleryController = Robolectric.buildActivity(PhotogalleryView.class, new Intent(Intent.ACTION_MAIN)).setup();
        idle();
        gallery = galleryController.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next activity started by the given activity and fails unless it targets the
     * expected class; the simple name labels the failure when nothing was started.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The settings screen of AddEditCamera started with this intent. */
    private static ActivityController<AddEditCamera> openSettings(Intent intent) {
        ActivityController<AddEditCamera> edit = Robolectric.buildActivity(AddEditCamera.class, intent).setup();
        idle();
        return edit;
    }

    /**
     * Like typeIn below, this finds the preference in the PreferenceFragment shown in
     * android.R.id.content, sets it as a user would, and then idles the main looper before the
     * next step.
     */
    private static void tick(ActivityController<AddEditCamera> edit, String key, boolean ticked) {
        PreferenceFragment fragment = (PreferenceFragment) edit.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((CheckBoxPreference) fragment.findPreference(key)).setChecked(ticked);
        idle();
    }

    private static void typeIn(ActivityController<AddEditCamera> edit, String key, String text) {
        PreferenceFragment fragment = (PreferenceFragment) edit.get().getFragmentManager().findFragmentById(android.R.id.content);
        ((EditTextPreference) fragment.findPreference(key)).setText(text);
        idle();
    }

    /** Back on the settings screen; the screen closes and hands the camera to addCameraAsync, which returns to the gallery. */
    private void saveAndReturn(ActivityController<AddEditCamera> edit, String expectedAction) {
        // Back must finish the screen, and its next started activity must be addCameraAsync. That
        // activity must in turn start the gallery with the expected action, newcamera or
        // updatecamera, which is delivered to the existing gallery through newIntent.
        edit.get().onBackPressed();
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        Activity async = Robolectric.buildActivity(addCameraAsync.class, next(edit.get(), addCameraAsync.class)).setup().get();
        Intent back = next(async, PhotogalleryView.class);
        assertEquals(expectedAction, back.getAction());
        galleryController.newIntent(back);
        idle();
    }

    /** Adding from the chooser: a tile of the grid opens the settings of a new camera of that type. */
    private ActivityController<AddEditCamera> newCamera(Intent chooserIntent, int tile) {
        ChooseCamera chooser = Robolectric.buildActivity(ChooseCamera.class, chooserIntent).setup().get();
        idle();
        // The chooser grid is found by walking the view tree and has 12 tiles; the tests rely on
        // tile 0 being phototrap, 1 acorn, 2 acorn3g, 7 sifar4g and 9 spromise.
        GridView grid = findGrid(chooser.getWindow().getDecorView());
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(grid.getAdapter().getView(tile, null, grid), tile, tile);
        return openSettings(next(chooser, AddEditCamera.class));
    }

    /** Adding: a tile, the phone typed in, Back. */
    private void addCamera(Intent chooserIntent, int tile, String phone) {
        ActivityController<AddEditCamera> edit = newCamera(chooserIntent, tile);
        typeIn(edit, "phone", phone);
        saveAndReturn(edit, "newcamera");
    }

    /**
     * Adds a further camera through the gallery's own chooser intent, tagged who=fragment.
     */
    private void addCamera(int tile, String phone) {
        addCamera(new Intent(gallery, ChooseCamera.class).putExtra("who", "fragment"), tile, phone);
    }

    /**
     * Depth-first search that returns the first GridView, or null when there is none.
     */
    private static GridView findGrid(View v) {
        if (v instanceof GridView) return (GridView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                GridView g = findGrid(((ViewGroup) v).getChildAt(i));
                if (g != null) return g;
            }
        return null;
    }

    /**
     * Phones of the CameraRepository entries in the gallery's list, in adapter order.
     */
    private List<String> listedPhones() {
        ListView list = gallery.findViewById(R.id.list_view);
        List<String> phones = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            phones.add(((CameraRepository.CameraEntry) list.getAdapter().getItem(i)).phone);
        return phones;
    }

    /**
     * Row count of a query on the given table; a null where counts every row.
     */
    private static int count(String table, String where, String... args) {
        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        try (Cursor c = db.query(table, null, where, args, null, null, null)) {
            return c.getCount();
        }
    }

    /**
     * True when sqlite_master lists exactly one table with that name.
     */
    private static boolean tableExists(String table) {
        return count("sqlite_master", "type='table' AND name=?", table) == 1;
    }

    /**
     * The push column of the first smtp row, which AppStartTest shows is the only row.
     */
    private static String smtpPush() {
        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        try (Cursor c = db.query("smtp", new String[]{"push"}, null, null, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    @Test
    public void addTwoCamerasOfDifferentTypesThroughTheChooser() {
        // the gallery opened the chooser itself: there was no camera
        addCamera(next(gallery, ChooseCamera.class), 1, "+1 (555) 0001");
        addCamera(0, "+15550002");

        assertEquals(2, listedPhones().size());
        // The typed +1 (555) 0001 is listed as +15550001, with its spaces and brackets removed.
        assertTrue(listedPhones().contains("+15550001"));
        assertTrue(listedPhones().contains("+15550002"));
        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        for (String[] camera : new String[][]{{"acorn", "+15550001"}, {"phototrap", "+15550002"}}) {
            try (Cursor c = db.query(camera[0], null, "pphone=?", new String[]{camera[1]}, null, null, null)) {
                assertTrue(c.moveToFirst());
                // Every column of the new camera's row must be filled in.
                for (int i = 0; i < c.getColumnCount(); i++) assertFalse(c.getColumnName(i), c.isNull(i));
            }
            // The photo table is named a plus the phone without its first character, so +15550002
            // gives a15550002; the table may exist but holds no photo paths yet.
            String photos = "a" + camera[1].substring(1);
            try (Cursor c = db.query(photos, new String[]{"_id", "path", "time", "id"}, "path IS NOT NULL", null, null, null, null)) {
                assertEquals(0, c.getCount());
            }
        }
    }

    @Test
    public void editACameraFromItsControlScreen() {
        addCamera(next(gallery, ChooseCamera.class), 2, "+15550003");
        Acorn3gControl control = Robolectric.buildActivity(Acorn3gControl.class,
                new Intent().putExtra("phone", "+15550003").putExtra("tname", "Camera")).setup().get();
        idle();
        // The control screen's editcamera menu item opens the settings with who=view.
        shadowOf(control).clickMenuItem(R.id.editcamera);
        Intent editIntent = next(control, AddEditCamera.class);
        assertEquals("view", editIntent.getStringExtra("who"));

        ActivityController<AddEditCamera> edit = openSettings(editIntent);
        typeIn(edit, "name", "Field");
        typeIn(edit, "phone", "+15550033");
        saveAndReturn(edit, "updatecamera");

        // Changing the phone replaces the row: the old table a15550003 is gone, and a15550033
        // carries the new type and name.
        assertEquals(0, count("acorn3g", "pphone=?", "+15550003"));
        assertEquals(1, count("acorn3g", "pphone=? AND name=?", "+15550033", "Field"));
        assertFalse(tableExists("a15550003"));
        assertEquals(1, count("a15550033", "camtype=? AND name=?", "acorn3g", "Field"));
        assertEquals(List.of("+15550033"), listedPhones());

        // the gallery's settings button: a new name alone is written in place
        shadowOf(gallery).clearNextStartedActivities();
        edit = openSettings(new Intent(gallery, AddEditCamera.class).putExtra("who", "view")
                .putExtra("name", "Field").putExtra("pphone", "+15550033"));
        typeIn(edit, "name", "Meadow");
        edit.get().onBackPressed();
        edit.pause().stop().destroy();
        // A name change alone finishes without starting addCameraAsync, yet both tables hold the
        // new name.
        assertNull(shadowOf(edit.get()).getNextStartedActivity());
        assertEquals(1, count("acorn3g", "pphone=? AND name=?", "+15550033", "Meadow"));
        assertEquals(1, count("a15550033", "camtype=? AND name=?", "acorn3g", "Meadow"));
    }

    @Test
    public void aTickedShortcutIsPinnedOpensItsCameraColdAndIsTakenAwayWhenUnticked() {
        // Tile 7 adds a sifar4g camera with the shortcut preference ticked.
        ActivityController<AddEditCamera> edit = newCamera(next(gallery, ChooseCamera.class), 7);
        typeIn(edit, "phone", "+15550002");
        typeIn(edit, "name", "Gate");
        tick(edit, "shortcut", true);
        saveAndReturn(edit, "newcamera");
        // the gallery's last camera is now the other one
        addCamera(1, "+15550001");

        // Only the ticked camera gets a pinned shortcut, labelled with its name.
        List<ShortcutInfo> pinned = gallery.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Gate", pinned.get(0).getShortLabel().toString());
        // the launcher starts its intent with the app closed
        PhotogalleryView opened = Robolectric.buildActivity(PhotogalleryView.class, pinned.get(0).getIntent()).setup().get();
        idle();
        // A gallery built from the shortcut's intent alone selects that camera's phone and type.
        assertEquals("+15550002", opened.phone);
        assertEquals("sifar4g", opened.camType);

        // unticked on the gallery's settings screen, saved in place
        edit = openSettings(new Intent(gallery, AddEditCamera.class).putExtra("who", "view")
                .putExtra("name", "Gate").putExtra("pphone", "+15550002"));
        tick(edit, "shortcut", false);
        edit.get().onBackPressed();
        edit.pause().stop().destroy();
        // ShadowShortcutManager keeps disabled pins in a static map, read here by reflection; the
        // unticked camera's shortcut id must be in it.
        Map<String, ?> disabled = ReflectionHelpers.getStaticField(ShadowShortcutManager.class, "disabledPinnedShortcuts");
        assertTrue(disabled.containsKey(pinned.get(0).getId()));
    }

    @Test
    public void deleteCamerasFromTheirControlScreensStopsPushWithTheLast() throws Exception {
        addCamera(next(gallery, ChooseCamera.class), 1, "+15550001");
        addCamera(7, "+15550002");
        // The observer file is a serialized HashMap from phone to number, and push is switched on,
        // so the deletes below have both to update.
        HashMap<String, Integer> observer = new HashMap<>();
        observer.put("+15550001", 1);
        observer.put("+15550002", 2);
        try (ObjectOutputStream out = new ObjectOutputStream(gallery.openFileOutput("observer", Context.MODE_PRIVATE))) {
            out.writeObject(observer);
        }
        ContentValues push = new ContentValues();
        push.put("push", "enabled");
        PhotogalleryView.dbHelper.getWritableDatabase().update("smtp", push, null, null);

        // the 2G camera's gallery is open when its remote control is
        ListView list = gallery.findViewById(R.id.list_view);
        // Tapping the 2G camera in the list restarts the gallery on it, which makes it the
        // gallery's current phone.
        int row = listedPhones().indexOf("+15550001");
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        galleryController.newIntent(next(gallery, PhotogalleryView.class));
        idle();
        assertEquals("+15550001", gallery.phone);
        shadowOf(gallery).clearNextStartedActivities();

        // the 2G screen: the 4G camera still needs push
        Activity acorn = deleteThrough(AcornControl.class, "+15550001");
        assertEquals(0, count("acorn", "pphone=?", "+15550001"));
        assertFalse(tableExists("a15550001"));
        assertFalse(readObserver().containsKey("+15550001"));
        assertNull(shadowOf(acorn).getNextStartedService());
        assertEquals("enabled", smtpPush());
        assertEquals("+15550002", gallery.phone);

        // the last camera: push stops
        Activity sifar = deleteThrough(Sifar4Gcontrol.class, "+15550002");
        assertEquals(0, count("sifar4g", "pphone=?", "+15550002"));
        assertFalse(tableExists("a15550002"));
        assertTrue(readObserver().isEmpty());
        Intent stop = shadowOf(sifar).getNextStartedService();
        assertEquals(IMAPListener.class.getName(), stop.getComponent().getClassName());
        assertEquals("stopidle", stop.getStringExtra("action"));
        assertNull(shadowOf(sifar).getNextStartedService());
        assertEquals("disabled", smtpPush());
        // no camera left: the chooser opens
        assertEquals(ChooseCamera.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void untickingMailOfTheOnlyMailCameraWhileChangingItsPhoneStopsListening() {
        // Stores a camera directly through addCameraAsync with mail, push and notification on and
        // SMS and MMS off, so it is the only camera using mail.
        Robolectric.buildActivity(addCameraAsync.class, new Intent().putExtra("action", "add").putExtra("phone", "+15550007")
                .putExtra("type", "acorn").putExtra("tname", "Camera").putExtra("smtp", "enabled").putExtra("push", "enabled")
                .putExtra("notif", "enabled").putExtra("sms", "disabled").putExtra("mms", "disabled")
                .putExtra("mmsrefresh", "disabled").putExtra("smtpFromMail", "")).create();
        ContentValues push = new ContentValues();
        push.put("push", "enabled");
        PhotogalleryView.dbHelper.getWritableDatabase().update("smtp", push, null, null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ActivityController<AddEditCamera> edit = openSettings(new Intent(gallery, AddEditCamera.class).putExtra("who", "view")
                .putExtra("name", "Camera").putExtra("pphone", "+15550007"));
        typeIn(edit, "phone", "+15550077");
        tick(edit, "smtp", false);
        // Services started so far are cleared, so the one checked below is the one started by the
        // save.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        edit.get().onBackPressed();
        edit.pause().stop().destroy();
        // Changing the phone while unticking mail on the only mail camera must start
        // AlarmManagerService with action stop and set push to disabled.
        Intent stop = shadowOf(edit.get()).getNextStartedService();
        assertNotNull("no service started", stop);
        assertEquals(AlarmManagerService.class.getName(), stop.getComponent().getClassName());
        assertEquals("stop", stop.getStringExtra("action"));
        assertEquals("disabled", smtpPush());
    }

    /**
     * The first activity other than the gallery that returnToGallery found after a delete; after
     * the last delete it is the chooser.
     */
    private Intent opened;

    /**
     * Opens the camera's control screen, confirms delcamera in its alert with the positive button,
     * and requires the screen to finish and start the gallery. Services are cleared first, so the
     * caller sees only those started by the delete.
     */
    private Activity deleteThrough(Class<? extends Activity> screen, String phone) {
        Activity control = Robolectric.buildActivity(screen,
                new Intent().putExtra("phone", phone).putExtra("tname", "Camera")).setup().get();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        shadowOf(control).clickMenuItem(R.id.delcamera);
        idle();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(control.isFinishing());
        opened = returnToGallery(next(control, PhotogalleryView.class));
        assertFalse(listedPhones().contains(phone));
        assertFalse(phone.equals(gallery.phone));
        return control;
    }

    /** The gallery under the control screen gets the intent when it is brought to the top, otherwise a new one opens. */
    private Intent returnToGallery(Intent back) {
        // The test is FLAG_ACTIVITY_CLEAR_TOP; in the other branch both gallery fields now point
        // to the new gallery.
        if ((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            galleryController.newIntent(back);
        } else {
            galleryController = Robolectric.buildActivity(PhotogalleryView.class, back).setup();
            gallery = galleryController.get();
        }
        idle();
        // the gallery's own "changegallery" restarts reach it; anything else is returned
        Intent more;
        while ((more = shadowOf(gallery).getNextStartedActivity()) != null) {
            if (!PhotogalleryView.class.getName().equals(more.getComponent().getClassName())) return more;
            galleryController.newIntent(more);
            idle();
        }
        // Null when the gallery started nothing but itself.
        return null;
    }

    /**
     * Reads back the map from the app's private file named observer.
     */
    private HashMap<?, ?> readObserver() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(gallery.openFileInput("observer"))) {
            return (HashMap<?, ?>) in.readObject();
        }
    }

    @Test
    public void settingsRefuseAPhoneNotSetOrShorterThanFiveCharacters() {
        shadowOf(gallery).clearNextStartedActivities();
        // Built now for the successful add at the end of the test.
        Intent add = new Intent(gallery, ChooseCamera.class).putExtra("who", "fragment");
        ActivityController<AddEditCamera> edit = openSettings(
                new Intent(gallery, AddEditCamera.class).putExtra("who", "main").putExtra("camtype", "spromise"));
        edit.get().onBackPressed();
        // Back with no phone keeps the screen open and shows the phoneerror alert, and four
        // characters, 1234, get the same result.
        assertPhoneRefused(edit);
        typeIn(edit, "phone", "1234");
        edit.get().onBackPressed();
        AlertDialog error = assertPhoneRefused(edit);
        // Exit leaves the screen and stores nothing
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();
        assertNull(shadowOf(edit.get()).getNextStartedActivity());
        assertEquals(0, count("spromise", null));

        // five characters are enough
        addCamera(add, 9, "12345");
        assertEquals(1, count("spromise", "pphone=?", "12345"));
        assertEquals(1, count("a2345", "camtype=?", "spromise"));
    }

    private static AlertDialog assertPhoneRefused(ActivityController<AddEditCamera> edit) {
        // Refused means the screen is still open and the latest alert is showing with the
        // phoneerror text.
        assertFalse(edit.get().isFinishing());
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(edit.get().getString(R.string.phoneerror), shadowOf(error).getMessage().toString());
        return error;
    }

    @Test
    public void addingAPhoneThatIsStoredUpdatesItsRowAndKeepsItsPhotos() {
        // A photo row is put straight into the camera's table a15550005 before the same phone is
        // added again as phototrap.
        addCamera(next(gallery, ChooseCamera.class), 0, "+15550005");
        ContentValues photo = new ContentValues();
        photo.put("path", "/photos/1.jpg");
        photo.put("time", 1700000000L);
        photo.put("id", "smtp");
        PhotogalleryView.dbHelper.getWritableDatabase().insert("a15550005", null, photo);

        Intent add = new Intent(gallery, ChooseCamera.class).putExtra("who", "fragment");
        ChooseCamera chooser = Robolectric.buildActivity(ChooseCamera.class, add).setup().get();
        GridView grid = findGrid(chooser.getWindow().getDecorView());
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        ActivityController<AddEditCamera> edit = openSettings(next(chooser, AddEditCamera.class));
        typeIn(edit, "phone", "+15550005");
        typeIn(edit, "name", "Again");
        saveAndReturn(edit, "newcamera");

        // The second add with an already stored phone keeps one row, takes the new name Again, and
        // leaves the photo row in place.
        assertEquals(1, count("phototrap", "pphone=?", "+15550005"));
        assertEquals(1, count("phototrap", "pphone=? AND name=?", "+15550005", "Again"));
        assertEquals(1, count("a15550005", "camtype=? AND name=?", "phototrap", "Again"));
        assertEquals(1, count("a15550005", "path=?", "/photos/1.jpg"));
        assertEquals(List.of("+15550005"), listedPhones());
    }
}
