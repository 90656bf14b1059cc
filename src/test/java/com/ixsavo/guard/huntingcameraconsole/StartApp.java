/*
 * Builds the launcher activity under Robolectric from a MAIN/LAUNCHER intent, lets the main looper
 * run what setup posted, and draws its window to a PNG. Any activity the launcher then asked to
 * start is built from that recorded intent and drawn the same way. Both images go through
 * screenshot, which lays the window out at a fixed 480 by 800 pixels before drawing.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import host.telephony.SmsStore;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README): opens the launcher activity as a user does, then the screen it opens on top
 * of itself (the camera chooser when there is no camera), and writes a PNG of each window to
 * target/screens/. Not part of the test run; started by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Registered before the activity is built, so the "sms" authority resolves to SmsStore
        // from the first lifecycle call on.
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        // a user starts the launcher by touch, so its window is in touch mode
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(PhotogalleryView.class, launch).setup().get();
        // Runs the work that setup posted to the main thread, so the image shows its effects.
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity, "1-launcher.png");
        // Robolectric only records a started intent and does not launch it, so the second screen
        // is built here by hand.
        Intent next = shadowOf(activity).getNextStartedActivity();
        // No intent, or one without a component, gives no second image.
        if (next != null && next.getComponent() != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity second = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            screenshot(second, "2-" + type.getSimpleName() + ".png");
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // Exact specs give the same 480 by 800 layout on every run, whatever display Robolectric
        // emulates.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; making it absolute lets the printed path
        // be opened as is.
        File file = new File("target/screens", name).getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot of " + activity.getClass().getSimpleName() + ": " + file);
    }
}
