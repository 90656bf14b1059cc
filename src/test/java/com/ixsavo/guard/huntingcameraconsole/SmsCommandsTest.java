package com.ixsavo.guard.huntingcameraconsole;

import static com.ixsavo.guard.huntingcameraconsole.PhotoTrapRemoteControlTest.addCamera;
import static com.ixsavo.guard.huntingcameraconsole.PhotoTrapRemoteControlTest.galleryWithActions;
import static com.ixsavo.guard.huntingcameraconsole.PhotoTrapRemoteControlTest.idle;
import static com.ixsavo.guard.huntingcameraconsole.PhotoTrapRemoteControlTest.runSender;
import static com.ixsavo.guard.huntingcameraconsole.PhotoTrapRemoteControlTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import host.telephony.SmsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** SMSsender, the SMS status and history, the gallery's HD request, the permission screens. */
@RunWith(RobolectricTestRunner.class)
public class SmsCommandsTest {
    Application app;
    /**
     * Filled by the receiver registered in setUp, in arrival order; a missing "param" extra
     * appears as "null".
     */
    final List<String> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        // Without these grants the sender and the history would take the permission paths that the
        // last test covers.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
        IntentFilter results = new IntentFilter("sms_sent");
        results.addAction("sms_delivered");
        results.addAction("sms_notsent");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent.getAction() + ":" + intent.getStringExtra("param"));
            }
        }, results);
    }

    static Activity openControl(String phone) throws Exception {
        ActivityController<PhotogalleryView> gallery = galleryWithActions(phone);
        // Opening through the gallery's remote button lets the gallery choose the screen class for
        // the camera's type; the test only reads the class from the started intent.
        gallery.get().findViewById(R.id.imageremote).performClick();
        Intent control = shadowOf(gallery.get()).getNextStartedActivity();
        Class<? extends Activity> type = Class.forName(control.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, control).setup().get();
        idle();
        return activity;
    }

    static List<String[]> stored(String phone) {
        List<String[]> rows = new ArrayList<>();
        // Returns body, type, read and status for every stored message to this address, in the
        // order the provider gives them.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/"),
                new String[]{"body", "type", "read", "status"}, "address=?", new String[]{phone}, null)) {
            while (c.moveToNext()) rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2), c.getString(3)});
        }
        return rows;
    }

    @Test
    public void aSentCommandIsStoredSavedInTheRowBroadcastAndShownBySmsinfo() throws Exception {
        addCamera("acorn", "+79101234567", "Acorn_1", "smtp");
        AcornControl control = (AcornControl) openControl("+79101234567");
        control.sendCommand("+79101234567", "ltl02*2#aa", "fotosize", "8MP");

        ShadowSmsManager.TextSmsParams sms = runSender(control, Activity.RESULT_OK, false);
        assertEquals("ltl02*2#aa", sms.getText());
        assertEquals(app.getString(R.string.sentsms), toastText());
        assertEquals(List.of("sms_sent:fotosize"), broadcasts);
        String[] row = stored("+79101234567").get(0);
        // Type 2 is the Telephony "sent" box and read is 1, so the outgoing command is written as
        // a read sent message.
        assertEquals("ltl02*2#aa 2 1", row[0] + " " + row[1] + " " + row[2]);
        try (Cursor c = PhotogalleryView.dbHelper.getReadableDatabase().query("acorn", new String[]{"fotosize"},
                "pphone=?", new String[]{"+79101234567"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("8MP", c.getString(0));
        }

        control.findViewById(R.id.fotosize).performClick();
        String info = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
        // Before any reply from the camera, the info dialog ends with the "command received" label
        // followed by "no".
        assertTrue(info, info.endsWith(app.getString(R.string.comrec) + " " + app.getString(R.string.no)));

        sms.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
        idle();
        assertEquals(List.of("sms_sent:fotosize", "sms_delivered:fotosize"), broadcasts);
        assertEquals(app.getString(R.string.deliveredsms), toastText());
        // Status 0 is Telephony's "complete" value, written once the delivery report arrives.
        assertEquals("0", stored("+79101234567").get(0)[3]);
        // a newer stored message from the camera's number without a body is passed over
        ContentValues noBody = new ContentValues();
        noBody.put("address", "+79101234567");
        noBody.put("date", System.currentTimeMillis());
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), noBody);
        control.findViewById(R.id.fotosize).performClick();
        // The body-less row must not make the screen finish.
        assertFalse(control.isFinishing());
        info = ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(info, info.endsWith(app.getString(R.string.comrec) + " " + app.getString(R.string.yes)));
    }

    @Test
    public void twoCommandsInFlightEachSaveTheirOwnValueAndMarkTheirOwnMessageDelivered() throws Exception {
        addCamera("acorn", "+79101234567", "Acorn_1", "smtp");
        AcornControl control = (AcornControl) openControl("+79101234567");
        control.sendCommand("+79101234567", "ltl02*2#aa", "fotosize", "8MP");
        control.sendCommand("+79101234567", "ltl01*1#aa", "mode", "Video");
        ServiceController<SMSsender> sender = Robolectric.buildService(SMSsender.class,
                shadowOf(control).getNextStartedService()).create().startCommand(0, 1);
        ShadowSmsManager.TextSmsParams first = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        sender.withIntent(shadowOf(control).getNextStartedService()).startCommand(0, 2);
        ShadowSmsManager.TextSmsParams second = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();

        // Both are sent before the first one's delivery report comes back.
        first.getSentIntent().send(app, Activity.RESULT_OK, null);
        idle();
        second.getSentIntent().send(app, Activity.RESULT_OK, null);
        idle();
        first.getDeliveryIntent().send(app, Activity.RESULT_OK, null);
        idle();
        try (Cursor c = PhotogalleryView.dbHelper.getReadableDatabase().query("acorn", new String[]{"fotosize"},
                "pphone=?", new String[]{"+79101234567"}, null, null, null)) {
            c.moveToFirst();
            // Only the fotosize command was delivered, and its own value is the one saved in the
            // row.
            assertEquals("8MP", c.getString(0));
        }
        List<String> messages = new ArrayList<>();
        for (String[] row : stored("+79101234567")) messages.add(row[0] + " " + row[3]);
        // Status -1 is Telephony's "none": the mode message, whose delivery report never came,
        // stays unmarked while the delivered one reads 0.
        assertEquals(List.of("ltl01*1#aa -1", "ltl02*2#aa 0"), messages);
    }

    @Test
    public void theGalleryRequestsAFullSizePhotoBySmsAndTheHistoryListsIt() throws Exception {
        addCamera("acorn4g", "+79107654321", "Acorn_4G", "mms");
        ContentValues received = new ContentValues();
        received.put("address", "+79107654321");
        // Dated a minute back, so it is the older of the two messages the history will list.
        received.put("date", System.currentTimeMillis() - 60000);
        received.put("body", "Battery 80%");
        received.put("type", 1);
        app.getContentResolver().insert(Uri.parse("content://sms/inbox"), received);

        ActivityController<PhotogalleryView> gallery = galleryWithActions("+79107654321");
        gallery.get().findViewById(R.id.imagesettings).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the request makes the gallery start an intent that the test hands back to it,
        // as the system would for a running gallery.
        gallery.newIntent(shadowOf(gallery.get()).getNextStartedActivity());
        android.app.Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        ShadowSmsManager.TextSmsParams sms = runSender(gallery.get(), Activity.RESULT_OK, true);
        // The progress dialog shown for the request is closed once the sender reports both sent
        // and delivered.
        assertFalse(progress.isShowing());
        assertEquals("+79107654321", sms.getDestinationAddress());
        assertEquals("ltl22*100IMA4G\\IMAG0123.JPG#aa", sms.getText());
        // The gallery's request names no column, so both broadcasts carry a null param.
        assertEquals(List.of("sms_sent:null", "sms_delivered:null"), broadcasts);

        // a swipe to the left on the gallery asks for the camera's SMS history
        gallery.newIntent(new Intent("showSms"));
        Intent history = shadowOf(gallery.get()).getNextStartedActivity();
        ShowSmsActivity list = Robolectric.buildActivity(ShowSmsActivity.class, history).setup().get();
        ListView view = list.findViewById(R.id.smslist);
        // The adapter is set only after the history loads, so the test polls for up to about a
        // second, idling the looper each time.
        for (int i = 0; i < 100 && view.getAdapter() == null; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("Acorn_4G", list.getSupportActionBar().getTitle());
        // Newer first: the outgoing request is listed above the received battery message.
        assertEquals(2, view.getAdapter().getCount());
        assertEquals(app.getString(R.string.smstocamera) + "|" + app.getString(R.string.photorequested), row(view, 0));
        assertEquals(app.getString(R.string.smsfromcamera) + "|Battery 80%", row(view, 1));
    }

    static String row(ListView list, int position) {
        android.view.View item = list.getAdapter().getView(position, null, list);
        String text = ((TextView) item.findViewById(R.id.smsText)).getText().toString();
        // Drops the text up to and including its first newline; with no newline, indexOf gives -1
        // and the whole text is kept.
        return ((TextView) item.findViewById(R.id.smsDirection)).getText() + "|" + text.substring(text.indexOf('\n') + 1);
    }

    /** The host's SMS sending, which throws a SecurityException without the SEND_SMS permission. */
    public static class SmsManagerAskingPermission extends ShadowSmsManager {
        @Override
        protected void sendTextMessage(String destination, String scAddress, String text, PendingIntent sent, PendingIntent delivered) {
            // Checks the permission at send time, so denying it after the screen opened still
            // makes the send throw.
            if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("Sending SMS message: uid 10123 does not have android.permission.SEND_SMS.");
            super.sendTextMessage(destination, scAddress, text, sent, delivered);
        }
    }

    static Intent nextStarted(Class<?> type) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !next.getComponent().getClassName().equals(type.getName())) { }
        return next;
    }

    /** The host's SMS store read without the READ_SMS permission: a SecurityException. */
    public static class SmsStoreAskingPermission extends SmsStore {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Checks at query time, so the provider registered later makes a reopened screen meet
            // the denial.
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED)
                throw new SecurityException("Permission Denial: reading content://sms requires android.permission.READ_SMS");
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
    }

    @Test
    public void missingSendOrReadPermissionOpensThePermissionScreen() throws Exception {
        addCamera("acorn", "+79105550000", "Acorn_2", "smtp");
        AcornControl control = (AcornControl) openControl("+79105550000");
        shadowOf(app).denyPermissions(Manifest.permission.SEND_SMS);
        control.sendCommand("+79105550000", "ltl04*3#aa", "fotonumber", "3");
        Intent start = shadowOf(control).getNextStartedService();
        Object host = ReflectionHelpers.getField(SmsManager.getDefault(), "__robo_data__");
        // Robolectric keeps an object's shadow in __robo_data__. Swapping it makes the default
        // SmsManager throw without SEND_SMS, and the finally block restores the original shadow
        // for later code.
        ReflectionHelpers.setField(SmsManager.getDefault(), "__robo_data__", new SmsManagerAskingPermission());
        try {
            Robolectric.buildService(SMSsender.class, start).create().startCommand(0, 1);
        } finally {
            ReflectionHelpers.setField(SmsManager.getDefault(), "__robo_data__", host);
        }
        idle();
        // A failed send broadcasts "sms_notsent" and writes nothing to the SMS store.
        assertEquals(List.of("sms_notsent:null"), broadcasts);
        assertEquals(0, stored("+79105550000").size());
        Intent permission = nextStarted(PermissionDialog.class);
        assertEquals("sms", permission.getStringExtra("permission"));
        PermissionDialog dialog = Robolectric.buildActivity(PermissionDialog.class, permission).setup().get();
        assertEquals(app.getString(R.string.permission_sms), ((TextView) dialog.findViewById(R.id.permissionText)).getText().toString());

        Robolectric.setupContentProvider(SmsStoreAskingPermission.class, "sms");
        shadowOf(app).denyPermissions(Manifest.permission.READ_SMS);
        // Reopening the screen with READ_SMS denied makes it finish at once and start the
        // permission screen with "readsms".
        Activity again = Robolectric.buildActivity(AcornControl.class, control.getIntent()).setup().get();
        assertTrue(again.isFinishing());
        permission = nextStarted(PermissionDialog.class);
        assertEquals("readsms", permission.getStringExtra("permission"));
    }
}
