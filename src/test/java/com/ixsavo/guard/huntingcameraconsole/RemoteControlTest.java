/*
 * Drives each remote-control screen through Robolectric the way a user would. A camera row is
 * added through the add-camera activity, and the screen is opened with the camera's phone. A
 * setting row is clicked to open its dialog, the dialog's radio buttons, pickers or switches are
 * set, and its send button is clicked. The started SMSsender service is then run by hand and its
 * send reported as successful. After that, each test checks the exact SMS text, the value stored
 * in the camera's table and what the screen shows. Every helper idles the main looper, so work the
 * screen posted has run before the next assertion.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import host.telephony.SmsStore;

/** The Acorn, Sifar and Spromise screens send each setting by SMS and store it. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {
    /**
     * Destination every helper checks: open() adds the camera under it, sent() asserts the SMS
     * goes to it, and stored() looks up the row by it in the pphone column.
     */
    static final String PHONE = "+15550100";

    /**
     * Static so the static open() can record the controller and the teardown can destroy it; it
     * holds only the most recently opened screen.
     */
    static ActivityController<? extends Activity> screen;

    @Before
    public void smsStore() {
        Robolectric.setupContentProvider(SmsStore.class, "sms");
    }

    /** Closes the screen, so its status receiver leaves the app-wide broadcast manager. */
    @After
    public void close() {
        if (screen != null) screen.destroy();
        screen = null;
    }

    /** Adds the camera as the add-camera path does and opens its screen as the gallery's remote button does. */
    static <T extends Activity> T open(Class<T> screenClass, String type) {
        // An empty ContentValues makes the overload skip the database update and keep the row
        // exactly as the add-camera path wrote it.
        return open(screenClass, type, new ContentValues());
    }

    /** As above, with the camera's row updated to the given stored settings before the screen opens. */
    static <T extends Activity> T open(Class<T> screenClass, String type, ContentValues settings) {
        // Only create() is run, which is enough for the row to exist: stored() and the update
        // below both find it by phone.
        Robolectric.buildActivity(addCameraAsync.class, new Intent().putExtra("action", "add").putExtra("phone", PHONE)
                .putExtra("type", type).putExtra("tname", "Oak")).create();
        if (settings.size() > 0) {
            try (SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase()) {
                // Asserting exactly one updated row proves the add-camera path wrote a single row
                // for this phone in the type's table before the settings are applied.
                assertEquals(1, db.update(type, settings, "pphone=?", new String[]{PHONE}));
            }
        }
        ActivityController<T> c = Robolectric.buildActivity(screenClass, new Intent().putExtra("phone", PHONE).putExtra("tname", "Oak"));
        screen = c;
        T a = c.setup().get();
        // Lets the work the screen posted during setup finish before the test touches its views.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** Clicks the setting row that holds the given view. */
    static Dialog row(Activity a, int inRow) {
        ((View) a.findViewById(inRow).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one just opened only if the click showed one; if it did not, an
        // earlier dialog is returned and the next step acts on it.
        return ShadowDialog.getLatestDialog();
    }

    static void check(Dialog d, int group, int index) {
        RadioGroup g = d.findViewById(group);
        // Selects by child position, so the index a test passes follows the order of the buttons
        // in the dialog's layout.
        g.check(g.getChildAt(index).getId());
    }

    static void pick(Dialog d, int picker, int value) {
        ((NumberPicker) d.findViewById(picker)).setValue(value);
    }

    static void click(Dialog d, int button) {
        d.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the SMSsender the screen started, reports the send as done and returns the text sent. */
    static String sent(Activity a) throws Exception {
        // getNextStartedService removes the intent from the queue, so each call pairs with one
        // send. A send that started no service leaves null and fails here.
        Intent service = shadowOf(a).getNextStartedService();
        assertEquals(SMSsender.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(SMSsender.class, service).create().startCommand(0, 1);
        ShadowSmsManager.TextSmsParams p = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals(PHONE, p.getDestinationAddress());
        // Firing the sent PendingIntent with RESULT_OK stands in for the radio's success report;
        // the tests check stored values and sent markers only after this.
        p.getSentIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        return p.getText();
    }

    static String stored(String table, String column) {
        try (SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
             Cursor c = db.query(table, new String[]{column}, "pphone=?", new String[]{PHONE}, null, null, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void acorn2gSendsModeAndDelay() throws Exception {
        AcornControl a = open(AcornControl.class, "acorn");
        Dialog d = row(a, R.id.txtmode);
        check(d, R.id.radiogroup, 1);
        click(d, R.id.btnSendMode);
        // Radio index 1 goes out as "*1" inside the command and is stored as "Video".
        assertEquals("ltl01*1#aa", sent(a));
        assertEquals("Video", stored("acorn", "mode"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.modeSent).getVisibility());

        d = row(a, R.id.textView25);
        pick(d, R.id.numberPicker1, 5);
        pick(d, R.id.numberPicker2, 30);
        click(d, R.id.btnSendMode);
        // Pickers 5 and 30 become "m05s30": both fields are padded to two digits in the SMS, while
        // the stored columns keep "5" and "30" unpadded.
        assertEquals("ltl06*m05s30#aa", sent(a));
        assertEquals("5", stored("acorn", "delayMin"));
        assertEquals("30", stored("acorn", "delaySec"));
        assertEquals("5m: 30s", text(a, R.id.textView25));
    }
    @Test
    public void acorn3gSendsPhotoSizeAndTimeLapse() throws Exception {
        Acorn3gControl a = open(Acorn3gControl.class, "acorn3g");
        Dialog d = row(a, R.id.txtfotosize);
        check(d, R.id.radiogroup, 0);
        click(d, R.id.btnSendMode);
        // Radio index 0 gives "*0" and is stored as "12MP".
        assertEquals("ltl02*0#aa", sent(a));
        assertEquals("12MP", stored("acorn3g", "fotosize"));

        d = row(a, R.id.textView33);
        ((android.widget.Switch) d.findViewById(R.id.switch2)).setChecked(true);
        pick(d, R.id.numberPicker1, 1);
        pick(d, R.id.numberPicker2, 5);
        pick(d, R.id.numberPicker3, 30);
        click(d, R.id.btnSendMode);
        // The switch adds a leading "1", then hours 1, minutes 5 and seconds 30 follow as
        // two-digit fields: "1" + "01" + "05" + "30" = "1010530".
        assertEquals("ltl18*1010530#aa", sent(a));
        assertEquals("ON", stored("acorn3g", "lapse"));
        assertEquals("5", stored("acorn3g", "lapseMM"));
        assertEquals("1h:5m:30s", text(a, R.id.textView33));
    }

    @Test
    public void acorn4gSendsSendSizeAndTimer() throws Exception {
        Acorn4gControl a = open(Acorn4gControl.class, "acorn4g");
        Dialog d = row(a, R.id.txtsendsize);
        check(d, R.id.radiogroup, 0);
        click(d, R.id.btnSendMode);
        assertEquals("ltl23*0#aa", sent(a));
        assertEquals("high", stored("acorn4g", "sendsize"));

        d = row(a, R.id.textView39);
        ((android.widget.Switch) d.findViewById(R.id.switch2)).setChecked(true);
        pick(d, R.id.numberPicker11, 6);
        pick(d, R.id.numberPicker12, 5);
        pick(d, R.id.numberPicker13, 20);
        pick(d, R.id.numberPicker14, 30);
        click(d, R.id.btnSendMode);
        // Same layout with four pickers: "1" + "06" + "05" + "20" + "30" = "106052030". The third
        // picker's 20 is what lands in timeroffHH.
        assertEquals("ltl19*106052030#aa", sent(a));
        assertEquals("On", stored("acorn4g", "timer"));
        assertEquals("20", stored("acorn4g", "timeroffHH"));
    }
    /** Turning SMS control off from a stored interval keeps "off" stored when another setting is sent after it. */
    @Test
    public void acornSmsControlOffStaysOffAfterTheNextSetting() throws Exception {
        ContentValues six = new ContentValues();
        // A stored interval of "6" starts the SMS-control switch in its on state for the row
        // opened below.
        six.put("SMScontrol", "6");
        for (String type : new String[]{"acorn3g", "acorn4g"}) {
            // The generic open() needs the concrete class, so the loop picks the screen class by
            // table name.
            Activity a = type.equals("acorn3g") ? open(Acorn3gControl.class, type, six) : open(Acorn4gControl.class, type, six);
            Dialog d = row(a, R.id.textView49);
            ((android.widget.Switch) d.findViewById(R.id.switch3)).setChecked(false);
            click(d, R.id.btnSendMode);
            // Sending with the switch off shows a second dialog, and its own send button must be
            // clicked before any SMS goes out.
            click(ShadowDialog.getLatestDialog(), R.id.btnSendMode);
            assertEquals("ltl21*25#aa", sent(a));
            // Sending the unchanged lapse row is the "next setting"; its SMS is consumed below so
            // that only the stored column is checked.
            click(row(a, R.id.textView33), R.id.btnSendMode);
            sent(a);
            assertEquals(type, "off", stored(type, "SMScontrol"));
            // Destroys this camera's screen before the next iteration opens another, so only one
            // status receiver is registered at a time.
            close();
        }
    }
    static Dialog tap(Activity a, int id) {
        // Unlike row(), clicks the view itself rather than its parent.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sifar3gSendsAllSettingsWithTheStoredOnes() throws Exception {
        Sifar3Gcontrol a = open(Sifar3Gcontrol.class, "sifar3g");
        // On these screens a setting dialog only records the choice and starts no SMS. The single
        // sent() below therefore finds the send-all command as the first started service.
        Dialog d = tap(a, R.id.tv4mode);
        check(d, R.id.sif_radiogroup, 1);
        click(d, R.id.btnSendMode);
        d = tap(a, R.id.tv4pir);
        check(d, R.id.rgroup_sense, 0);
        click(d, R.id.btnSendMode);
        ((TextView) a.findViewById(R.id.edtxtphone1)).setText("+15550111");
        click(tap(a, R.id.btnsend), R.id.btnSendMode);
        // Photo size, video size and cycle go out as stored (5MP, VGA, off), an empty phone as "null".
        assertEquals("$01*3#3#3#10#1#2#+15550111#null#null#null#OFF#OFF#OFF#OFF#OFF#0#OFF#OFF#OFF#1#0#0$", sent(a));
        assertEquals("Cam+Video", stored("sifar3g", "mode"));
        assertEquals("high", stored("sifar3g", "sense"));
        assertEquals("+15550111", stored("sifar3g", "phone1"));
    }
    /** A real tap on send (down, then up) opens one confirmation, not one for the touch and one for the click. */
    @Test
    public void sifar3gOneTapOnSendOpensOneConfirmation() {
        Sifar3Gcontrol a = open(Sifar3Gcontrol.class, "sifar3g");
        View send = a.findViewById(R.id.btnsend);
        // MotionEvent.obtain(downTime, eventTime, action, x, y, metaState): a down at 0 ms and an
        // up at 10 ms at the same point form one real tap.
        send.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Counts every dialog shown during the test, so both a second confirmation and none at all
        // would fail.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
    @Test
    public void sifar35gSendsModeAndPhotoSize() throws Exception {
        Sifar35Gcontrol a = open(Sifar35Gcontrol.class, "sifar35g");
        Dialog d = tap(a, R.id.tv4mode);
        check(d, R.id.sif_radiogroup, 1);
        click(d, R.id.btnSendMode);
        d = tap(a, R.id.tv4fotosize);
        check(d, R.id.radiogroup, 1);
        click(d, R.id.btnSendMode);
        click(tap(a, R.id.btnsend), R.id.btnSendMode);
        // Mode index 1 and photo-size index 1 are stored as "Cam+Video" and "8MP"; all other
        // fields go out as the row was stored.
        assertEquals("$01*3#2#3#10#1#2#null#null#null#null#OFF#OFF#OFF#OFF#OFF#0#OFF#OFF#OFF#1#1#0$", sent(a));
        assertEquals("Cam+Video", stored("sifar35g", "mode"));
        assertEquals("8MP", stored("sifar35g", "fotosize"));
    }
    @Test
    public void sifar4gSendsCaptureSettingsAndPhones() throws Exception {
        Sifar4Gcontrol a = open(Sifar4Gcontrol.class, "sifar4g");
        Dialog d = tap(a, R.id.tv4fotosize);
        check(d, R.id.radiogroup, 0);
        click(d, R.id.btnSendMode);
        d = tap(a, R.id.tb4rowtimer2);
        ((android.widget.Switch) d.findViewById(R.id.switch2)).setChecked(true);
        // Pickers 11 to 14 are on-hour, on-minute, off-hour and off-minute, giving the
        // "22:00-05:30" field in the command below.
        pick(d, R.id.numberPicker11, 22);
        pick(d, R.id.numberPicker12, 0);
        pick(d, R.id.numberPicker13, 5);
        pick(d, R.id.numberPicker14, 30);
        click(d, R.id.btnSendMode);
        click(tap(a, R.id.btnsend), R.id.btnSendMode);
        // The stored video size (VGA) goes out as 3; timer 2 is stored with the rest.
        assertEquals("$01*27#1#1#3#10#1#2#0#1#0#0#0#1#0#0#OFF#OFF#OFF#22:00-05:30#1#0#1#OFF#OFF#0#0#0#0$", sent(a));
        assertEquals("12MP", stored("sifar4g", "fotosize"));
        assertEquals("on", stored("sifar4g", "timer2"));
        assertEquals("22", stored("sifar4g", "timer2onHH"));

        // Switching to the phones page changes what send-all sends: the "$06*" phones command
        // instead of the "$01*" settings command, with empty phone fields left blank.
        a.findViewById(R.id.tv4phones).performClick();
        ((TextView) a.findViewById(R.id.edtxtphone1)).setText("+15550111");
        click(tap(a, R.id.btnsend), R.id.btnSendMode);
        assertEquals("$06*8#+15550111####0#0#0#0$", sent(a));
        assertEquals("+15550111", stored("sifar4g", "phone1"));
    }
    /** Timers stored on go out with send-all as stored, without their rows being opened first. */
    @Test
    public void sifar4gSendsStoredTimers() throws Exception {
        ContentValues timers = new ContentValues();
        String[] on = {"timer", "on", "timeronHH", "6", "timeronMin", "0", "timeroffHH", "18", "timeroffMin", "30",
                "timer2", "on", "timer2onHH", "22", "timer2onMin", "0", "timer2offHH", "5", "timer2offMin", "30"};
        // Reads the flat array as key/value pairs, two entries at a time.
        for (int i = 0; i < on.length; i += 2) timers.put(on[i], on[i + 1]);
        Sifar4Gcontrol a = open(Sifar4Gcontrol.class, "sifar4g", timers);
        click(tap(a, R.id.btnsend), R.id.btnSendMode);
        String text = sent(a);
        // Each timer goes out as zero-padded HH:MM-HH:MM from its four stored columns: 6, 0, 18,
        // 30 give "06:00-18:30".
        assertTrue(text, text.contains("#06:00-18:30#22:00-05:30#"));
    }
    @Test
    public void spromiseSendsSenseAndWeekdayMask() throws Exception {
        SpromiseControl a = open(SpromiseControl.class, "spromise");
        Dialog d = row(a, R.id.txtsense);
        check(d, R.id.radiogroup, 2);
        click(d, R.id.btnSendMode);
        // Radio index 2 sends "2" between the separators and is stored as "Low".
        assertEquals("*202#2#", sent(a));
        assertEquals("Low", stored("spromise", "sense"));

        d = row(a, R.id.textView75);
        ((android.widget.CheckBox) d.findViewById(R.id.checkBox7)).setChecked(false);
        click(d, R.id.btnSendMode);
        // Unchecking the seventh box clears the last digit of the mask. The stored value is that
        // mask read as binary: 1111110 = 64+32+16+8+4+2 = 126.
        assertEquals("*206#1111110#", sent(a));
        assertEquals("126", stored("spromise", "week"));
    }
}
