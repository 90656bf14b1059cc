/*
 * Robolectric tests of the update prompt. launch writes remote-config defaults to a file, starts
 * the launcher, and opens whichever forcedUpdate activity the launcher started. Tests then press
 * the prompt's buttons and check the started intents and which activities finish. launch may run
 * twice in one test; each call rewrites the file and builds a new launcher.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileWriter;

/** Published remote config values open the forced / optional update prompt from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    /**
     * The launcher from the latest launch call, kept so a test can check that it stays open.
     */
    private PhotogalleryView launcher;

    /** Publishes the update values, starts the launcher, and opens the prompt it starts (null if none). */
    private forcedUpdate launch(String version, String force) throws Exception {
        // Four key=value pairs; no value may hold a comma or "=", since both are used to split the
        // string.
        String values = "consoleUpdate=immediate,consoleLiteForcedUpdateAddress=https://example.org/app,"
                + "consoleLiteForcedVersion=" + version + ",consoleLiteForce=" + force;
        // Turned into a defaultsMap of key/value entries and written as remoteconfig.xml in the
        // app's files directory before the launcher starts and reads it.
        StringBuilder xml = new StringBuilder("<defaultsMap>");
        for (String pair : values.split(","))
            xml.append("<entry><key>").append(pair.split("=")[0]).append("</key><value>")
                    .append(pair.split("=")[1]).append("</value></entry>");
        try (FileWriter out = new FileWriter(new File(RuntimeEnvironment.getApplication().getFilesDir(), "remoteconfig.xml"))) {
            out.write(xml.append("</defaultsMap>").toString());
        }
        launcher = Robolectric.buildActivity(PhotogalleryView.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every intent the launcher started and opens the first one aimed at forcedUpdate;
        // all others are skipped.
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; )
            if (forcedUpdate.class.getName().equals(next.getComponent().getClassName())) {
                forcedUpdate prompt = Robolectric.buildActivity(forcedUpdate.class, next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                return prompt;
            }
        // null when the launcher started no prompt.
        return null;
    }

    private static String message(AlertDialog dialog) {
        // The dialog's text sits in the platform message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void forcedUpdateButtonOpensTheAddressAndClosesTheApp() throws Exception {
        // Version "2" with force "true" shows the forced text.
        forcedUpdate prompt = launch("2", "true");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(prompt.getString(R.string.forcedupdatetext), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(prompt).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app", view.getDataString());
        // The positive button opens the address through a chooser and finishes the prompt.
        assertTrue(prompt.isFinishing());
    }

    @Test
    public void optionalUpdateCancelKeepsTheAppAndVersionOneOpensNothing() throws Exception {
        forcedUpdate prompt = launch("2", "false");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(prompt.getString(R.string.notforcedupdatetext), message(dialog));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prompt.isFinishing());
        // Cancel closes only the prompt; the launcher keeps running.
        assertFalse(launcher.isFinishing());

        // With version "1" the launcher starts no prompt at all.
        assertNull(launch("1", "true"));
    }
}
