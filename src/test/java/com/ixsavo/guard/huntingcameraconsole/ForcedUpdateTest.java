package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J25: the forced / optional update prompt. */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateTest {

    private ActivityController<forcedUpdate> start(String action) {
        Intent intent = new Intent(action).putExtra("address", "https://example.org/app");
        ActivityController<forcedUpdate> c = Robolectric.buildActivity(forcedUpdate.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    @Test
    public void forcedUpdateShowsForcedTextAndCancelFinishesTheTask() {
        forcedUpdate activity = start("forced").get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.forcedupdatetext), message.getText().toString());
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updateButtonStartsAChooserForTheAddress() {
        forcedUpdate activity = start("forced").get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, started.getAction());
        Intent view = started.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/app", view.getDataString());
    }

    @Test
    public void optionalUpdateCancelClosesOnlyThisScreen() {
        forcedUpdate activity = start("notforced").get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.notforcedupdatetext), message.getText().toString());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
