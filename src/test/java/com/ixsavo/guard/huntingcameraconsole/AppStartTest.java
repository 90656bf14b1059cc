/*
 * Launches the gallery with a MAIN intent on a fresh Robolectric database and checks what the
 * first start leaves behind: the schema version and tables of the database reached through
 * PhotogalleryView.dbHelper, a single smtp row, both panes with the camera list open, and a
 * started ChooseCamera activity.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The launcher starts on an empty database. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherCreatesTheDatabaseShowsBothPanesAndOpensTheChooser() {
        // a user starts the launcher by touch, so its window is in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        PhotogalleryView activity = Robolectric.buildActivity(PhotogalleryView.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        // Runs what setup left queued on the main looper, so the checks below see its results.
        shadowOf(Looper.getMainLooper()).idle();

        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        assertEquals(25, db.getVersion());
        List<String> tables = new ArrayList<>();
        try (Cursor c = db.rawQuery("select name from sqlite_master where type='table'", null)) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // Each table name is also the assertion message, so a failure names the missing table.
        for (String t : new String[]{"phototrap", "acorn", "acorn3g", "acorn4g", "sifar", "sifar3g", "sifar35g",
                "sifar4g", "balever", "spromise", "keepguard", "other", "favorite", "common", "smtp"})
            assertTrue(t, tables.contains(t));
        // A fresh database already holds exactly one smtp row.
        try (Cursor c = db.rawQuery("select count(*) from smtp", null)) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }

        assertNotNull(activity.findViewById(R.id.leftpane));
        assertNotNull(activity.findViewById(R.id.rightpane));
        assertTrue("the camera list is shown at start", activity.slidingPane.isOpen());
        // With no camera stored, the gallery starts the chooser at once, tagged with who=main.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseCamera.class.getName(), next.getComponent().getClassName());
        assertEquals("main", next.getStringExtra("who"));
    }
}
