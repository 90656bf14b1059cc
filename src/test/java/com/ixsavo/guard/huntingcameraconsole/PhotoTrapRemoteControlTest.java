/*
 * Tests PhotoTrapRemoteControl the way a user reaches it. Helpers store a camera as the add-camera
 * screen does, open its gallery, long-press a photo to show the action buttons, and start the
 * remote screen from the remote button. A setting goes out in one of two ways. By SMS, the screen
 * starts SMSsender, and runSender runs it and answers with sent and delivery results. In cloud
 * mode, the setting is written to the Firebase node users/<uid>/messages, which messages() reads
 * back. row() reads the camera's phototrap row, so each test can check what was saved.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import java.text.DateFormat;
import java.util.Date;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.shadows.ShadowToast;

/** The phototrap remote control, opened from the gallery's remote button. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTrapRemoteControlTest {
    static final String PHONE = "+79001234567";

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SmsStore.class, "sms");
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.SEND_SMS);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera as the add-camera path stores it, with one mailed photo in its table. */
    static void addCamera(String type, String phone, String name, String photoId) {
        addCamera(type, phone, name, photoId, "", "");
    }

    /** With a user, the camera's cloud sign-in is on and automatic, as its settings screen saves it. */
    static void addCamera(String type, String phone, String name, String photoId, String user, String password) {
        // An empty user leaves both cloud and autoauth off. A user turns both on, so the remote
        // screen signs in by itself when it opens.
        String cloud = user.isEmpty() ? "off" : "on";
        Intent add = new Intent().putExtra("action", "add").putExtra("phone", phone).putExtra("type", type)
                .putExtra("tname", name).putExtra("smtp", "disabled").putExtra("push", "disabled")
                .putExtra("notif", "disabled").putExtra("mms", "disabled").putExtra("sms", "disabled")
                .putExtra("mmsrefresh", "disabled").putExtra("smtprefresh", "disabled").putExtra("smtpFromMail", "")
                .putExtra("smtpToMail", "").putExtra("smtpToPwd", "").putExtra("cloud", cloud).putExtra("username", user)
                .putExtra("userpwd", password).putExtra("autoauth", cloud);
        // Only create runs; the camera's rows are expected to be stored by then, since nothing
        // from this activity is inspected afterwards.
        Robolectric.buildActivity(addCameraAsync.class, add).create();
        // A separate helper instance opens the database directly to add one photo, so the gallery
        // has an item to long-press.
        SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues photo = new ContentValues();
        photo.put("path", "/sdcard/DCIM/IMAG0123.JPG");
        photo.put("time", 1700000000L);
        photo.put("id", photoId);
        // The table name is "a" plus the digits after the plus, quoted. For example, +79001234567
        // gives "a79001234567".
        db.insert("\"a" + phone.substring(1) + "\"", null, photo);
        db.close();
    }

    /** The gallery for the camera; a long press on its photo shows the action buttons. */
    static ActivityController<PhotogalleryView> galleryWithActions(String phone) throws Exception {
        ActivityController<PhotogalleryView> gallery = Robolectric.buildActivity(PhotogalleryView.class,
                new Intent().putExtra("phone", phone)).setup();
        RecyclerView list = null;
        // The gallery fills its list asynchronously. Up to 50 rounds of a 20 ms sleep and an idle,
        // each measuring and laying out the list at 480x800 so it creates child views, run until
        // one child exists. If none appears, the long press below fails.
        for (int i = 0; i < 50 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(20);
            idle();
            list = gallery.get().findViewById(R.id.recycler_view);
            if (list != null) {
                list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 480, 800);
            }
        }
        list.getChildAt(0).performLongClick();
        Intent longClick;
        // The long press starts an intent whose action begins with "longclick", and other started
        // intents are skipped. Handing that intent back through newIntent is what shows the
        // gallery's action buttons.
        while ((longClick = shadowOf(gallery.get()).getNextStartedActivity()) != null
                && !String.valueOf(longClick.getAction()).startsWith("longclick")) { }
        gallery.newIntent(longClick);
        idle();
        return gallery;
    }

    static PhotoTrapRemoteControl openRemote(String phone) throws Exception {
        ActivityController<PhotogalleryView> gallery = galleryWithActions(phone);
        // imageremote is one of the action buttons, so it can only be clicked after the long
        // press.
        gallery.get().findViewById(R.id.imageremote).performClick();
        Intent remote = shadowOf(gallery.get()).getNextStartedActivity();
        assertEquals(PhotoTrapRemoteControl.class.getName(), remote.getComponent().getClassName());
        PhotoTrapRemoteControl activity = Robolectric.buildActivity(PhotoTrapRemoteControl.class, remote).setup().get();
        idle();
        return activity;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string, so buttons can
     * be clicked by their label. Returns null if there is none.
     */
    static View byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Reads one column of the camera's phototrap row. The row must exist, or getString on the
     * empty cursor fails.
     */
    static String row(String column, String phone) {
        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        try (Cursor c = db.query("phototrap", new String[]{column}, "pphone=?", new String[]{phone}, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** Runs the SMSsender the screen started, then reports the radio's result for it. */
    static ShadowSmsManager.TextSmsParams runSender(Activity from, int sentResult, boolean delivered) throws Exception {
        // The screen does not send by itself but starts SMSsender. The service is built from that
        // intent and run once, so it hands the text to SmsManager.
        Intent start = shadowOf(from).getNextStartedService();
        assertEquals(SMSsender.class.getName(), start.getComponent().getClassName());
        ServiceController<SMSsender> sender = Robolectric.buildService(SMSsender.class, start).create().startCommand(0, 1);
        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        // Firing the sent PendingIntent with the given result code stands in for the radio. With
        // delivered, the delivery intent follows with RESULT_OK. An idle after each lets the
        // screen update its icons.
        sms.getSentIntent().send(RuntimeEnvironment.getApplication(), sentResult, null);
        idle();
        if (delivered) {
            sms.getDeliveryIntent().send(RuntimeEnvironment.getApplication(), Activity.RESULT_OK, null);
            idle();
        }
        return sms;
    }

    /** Fills and confirms the sign-in (or sign-up) dialog. */
    static void signInDialog(String email, String password, boolean auto) {
        // Takes the latest alert dialog, so this must be called right after the sign-in dialog
        // opens. checkBox26 carries the automatic sign-in choice.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editText)).setText(email);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.checkBox26)).setChecked(auto);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void setPhotoResolutionLow(PhotoTrapRemoteControl activity) {
        // Opens the photo page by its label, clicks the row that holds the resolution text (its
        // parent), picks low and sends.
        byText(activity.getWindow().getDecorView(), activity.getString(R.string.pt_photopar)).performClick();
        ((View) activity.findViewById(R.id.andphotores).getParent()).performClick();
        activity.photoResDialog.findViewById(R.id.radiolow).performClick();
        activity.photoResDialog.findViewById(R.id.btnSendMode).performClick();
        idle();
    }

    /** The text of the latest toast, a plain or a styled one. */
    static String toastText() {
        // If the toast's view is a TextView, its text is read directly; otherwise the text
        // Robolectric recorded for the toast is used.
        View view = ShadowToast.getLatestToast().getView();
        return view instanceof TextView ? ((TextView) view).getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reads users/<uid>/messages once. The listener fills the one-slot array during idle, so the
     * result stays null if no value arrived.
     */
    static String messages(String uid) {
        final String[] value = new String[1];
        FirebaseDatabase.getInstance().getReference("users").child(uid).child("messages")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot snapshot) { value[0] = snapshot.getValue(String.class); }
                    @Override public void onCancelled(DatabaseError error) { }
                });
        idle();
        return value[0];
    }

    @Test
    public void signUpSignInAndPhotoResolutionByCloud() throws Exception {
        // messagesRef is static, so it is cleared to keep state from an earlier test out of this
        // one.
        FirebaseHelper.messagesRef = null;
        addCamera("phototrap", "+79001112233", "Trap_2", "smtp");
        PhotoTrapRemoteControl activity = openRemote("+79001112233");

        shadowOf(activity).clickMenuItem(R.id.signin);
        // textView20 in the sign-in dialog switches it to sign-up. Creating the user toasts
        // usercreated but does not enter cloud mode.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.textView20).performClick();
        signInDialog("cloud.user@example.org", "password1", true);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.usercreated)));
        assertFalse(activity.cloudMode);

        // A second sign-in with the same details enters cloud mode and saves cloud, autoauth and
        // username in the camera's row.
        shadowOf(activity).clickMenuItem(R.id.signin);
        signInDialog("cloud.user@example.org", "password1", true);
        assertTrue(activity.cloudMode);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        assertEquals("on", row("cloud", "+79001112233"));
        assertEquals("on", row("autoauth", "+79001112233"));
        assertEquals("cloud.user@example.org", row("username", "+79001112233"));

        // In cloud mode the command is written to the user's messages node instead of going out as
        // SMS. No service is started, and only the sent icon shows.
        setPhotoResolutionLow(activity);
        assertEquals("$*Picture*low", messages(uid));
        assertEquals("low", row("photores", "+79001112233"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PictureSent).getVisibility());
        assertNull(shadowOf(activity).getNextStartedService());

        // The camera's reply, "Received:" plus the command, swaps the sent icon for the delivered
        // one, and the screen resets the node to "noop".
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/messages").setValue("Received:$*Picture*low");
        idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.PictureSent).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PictureDeliv).getVisibility());
        assertEquals("noop", messages(uid));

        // RemoteControlNotPaid in the node makes the screen toast remotenotpaid.
        FirebaseDatabase.getInstance().getReference("users/" + uid + "/messages").setValue("RemoteControlNotPaid");
        idle();
        assertEquals(activity.getString(R.string.remotenotpaid), toastText());
    }

    @Test
    public void autoSignInFromTheSavedRowFailsUntilTheAccountExistsThenRetriesWhenTheNetworkReturns() throws Exception {
        FirebaseHelper.messagesRef = null;
        // The saved row has cloud and autoauth on, so opening the remote signs in at once. The
        // account does not exist yet, so authfailed is toasted.
        addCamera("phototrap", "+79004445566", "Trap_3", "smtp", "auto.user@example.org", "password2");
        PhotoTrapRemoteControl activity = openRemote("+79004445566");
        assertEquals(activity.getString(R.string.authfailed), toastText());
        assertFalse(activity.cloudMode);

        // Creates the account and signs out again, so only the screen's own retry can sign in.
        String uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("auto.user@example.org", "password2")
                .getResult().getUser().getUid();
        FirebaseAuth.getInstance().signOut();
        // A connectivity broadcast saying the network is back makes the screen retry the saved
        // sign-in. It then enters cloud mode with deviceKey equal to the new user's uid.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
        idle();
        assertTrue(activity.cloudMode);
        assertEquals(uid, activity.deviceKey);

        // The photo mode button asks for confirmation first, and the confirmed command goes to the
        // cloud node.
        activity.findViewById(R.id.button_photo).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("$*Mode*photo", messages(uid));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ModePhotoSent).getVisibility());
    }

    /** Each setting dialog, opened from its row and confirmed unchanged, sends the camera's stored value. */
    @Test
    public void everySettingDialogSendsItsCommand() throws Exception {
        addCamera("phototrap", "+79009998877", "Trap_6", "smtp");
        PhotoTrapRemoteControl activity = openRemote("+79009998877");
        // Each step holds the page label to open first (0 for the main page), the row's value
        // text, and the command expected when its dialog is confirmed unchanged. The values are
        // the ones a newly added camera stores.
        Object[][] plan = {
                {0, R.id.andtvmotion, "$*Motion*off"}, {0, R.id.andtvext, "$*External*off"},
                {0, R.id.andtvalarmsound, "$*Sound*on"}, {0, R.id.andtvinterval, "$*Interval*1"},
                {0, R.id.andtvtimelapse, "$*Lapse*off"}, {0, R.id.andtvradio, "$*Radio*always"},
                {R.string.pt_photopar, R.id.andphotores, "$*Picture*max"}, {R.string.pt_photopar, R.id.andtvdelay, "$*Delay*0"},
                {R.string.pt_photopar, R.id.andtvphflash, "$*Photoflash*auto"},
                {R.string.pt_photopar, R.id.andtvsendpreview, "$*Sendpreview*on"},
                {R.string.pt_photopar, R.id.andtvsendpicture, "$*Sendpicture*off"},
                {R.string.pt_videopar, R.id.andtvvideores, "$*Video*middle"},
                {R.string.pt_videopar, R.id.andtvvideoflash, "$*Videoflash*auto"},
                {R.string.pt_videopar, R.id.andvideomode, "$*Record*definedlength"},
                {R.string.pt_videopar, R.id.andtvvideolength, "$*Length*10"}, {R.string.pt_videopar, R.id.andtvsendvideo, "$*Send*video"},
                {R.string.pt_sendpar, R.id.andtvsendsms, "$*Smsphone*off"}, {R.string.pt_sendpar, R.id.andtvsendmms, "$*Mmsphone*off"},
                {R.string.pt_sendpar, R.id.andtvsendemail, "$*Email*off"},
                {R.string.pt_remotepar, R.id.andtvcloud, "$*Remotecloud*off"},
                {R.string.pt_remotepar, R.id.andtvctrlsms, "$*Ctrlphone*off"},
                {R.string.pt_remotepar, R.id.andtvconfirmsms, "$*ConfSms*on"},
        };
        for (Object[] step : plan) {
            // A row on a sub page needs that page opened first and back pressed after it, so every
            // step starts from the main page.
            if ((Integer) step[0] != 0)
                byText(activity.getWindow().getDecorView(), activity.getString((Integer) step[0])).performClick();
            ((View) activity.findViewById((Integer) step[1]).getParent()).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btnSendMode).performClick();
            // Each confirmation starts SMSsender with the text and the camera's number. The
            // service is not run here; only its start intent is checked.
            Intent sms = shadowOf(activity).getNextStartedService();
            assertEquals(step[2], sms.getStringExtra("text"));
            assertEquals("+79009998877", sms.getStringExtra("number"));
            if ((Integer) step[0] != 0) activity.onBackPressed();
        }
        // After confirmation, the stop button sends $*Camera*stop and shows its progress icon.
        activity.findViewById(R.id.button_stop).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("$*Camera*stop", shadowOf(activity).getNextStartedService().getStringExtra("text"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ModeStopPB).getVisibility());
    }

    @Test
    public void theFourSubPagesOpenAndBackReturns() throws Exception {
        addCamera("phototrap", "+79007778899", "Trap_4", "smtp");
        PhotoTrapRemoteControl activity = openRemote("+79007778899");
        // buttons[i] opens the page where labels[i] exists. andtvmotion being absent shows the
        // main page was replaced, and back restores it with the radio row reading androidalways.
        int[] buttons = {R.string.pt_photopar, R.string.pt_videopar, R.string.pt_sendpar, R.string.pt_remotepar};
        int[] labels = {R.id.andphotores, R.id.andtvvideores, R.id.andtvsendsms, R.id.andtvcloud};
        for (int i = 0; i < 4; i++) {
            byText(activity.getWindow().getDecorView(), activity.getString(buttons[i])).performClick();
            assertNotNull(activity.findViewById(labels[i]));
            assertNull(activity.findViewById(R.id.andtvmotion));
            activity.onBackPressed();
            assertNull(activity.findViewById(labels[i]));
            assertEquals(activity.getString(R.string.androidalways), ((TextView) activity.findViewById(R.id.andtvradio)).getText().toString());
        }
        // Back from the main page finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyControlNumberMeansAnyPhoneAndAFailedSendOnlyStopsTheProgress() throws Exception {
        addCamera("phototrap", "+79002223344", "Trap_5", "smtp");
        PhotoTrapRemoteControl activity = openRemote("+79002223344");
        byText(activity.getWindow().getDecorView(), activity.getString(R.string.pt_remotepar)).performClick();
        ((View) activity.findViewById(R.id.andtvctrlsms).getParent()).performClick();
        ((CompoundButton) activity.ctrlSmsDialog.findViewById(R.id.switch1)).setChecked(true);
        ((EditText) activity.ctrlSmsDialog.findViewById(R.id.editText55)).setText("");
        // With the switch on and an empty number, the screen shows anyphone and saves an empty
        // ctrlnumber. The command then carries no number: $*Ctrlphone*.
        activity.ctrlSmsDialog.findViewById(R.id.btnSendMode).performClick();
        assertEquals(activity.getString(R.string.anyphone), ((TextView) activity.findViewById(R.id.andtvctrlsms)).getText().toString());
        assertEquals("", row("ctrlnumber", "+79002223344"));

        // A generic failure result toasts failuresms and hides the progress icon, while the sent
        // icon stays hidden. Nothing is written to the SMS store for that number.
        ShadowSmsManager.TextSmsParams sms = runSender(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, false);
        assertEquals("$*Ctrlphone*", sms.getText());
        assertEquals(activity.getString(R.string.failuresms), toastText());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.CtrlphonePB).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.CtrlphoneSent).getVisibility());
        try (Cursor stored = app.getContentResolver().query(Uri.parse("content://sms/"), null, "address=?",
                new String[]{"+79002223344"}, null)) {
            assertEquals(0, stored.getCount());
        }
    }

    @Test
    public void photoResolutionBySms() throws Exception {
        addCamera("phototrap", PHONE, "Trap_1", "smtp");
        PhotoTrapRemoteControl activity = openRemote(PHONE);
        byText(activity.getWindow().getDecorView(), activity.getString(R.string.pt_photopar)).performClick();
        ((View) activity.findViewById(R.id.andphotores).getParent()).performClick();
        activity.photoResDialog.findViewById(R.id.radiolow).performClick();
        activity.photoResDialog.findViewById(R.id.btnSendMode).performClick();
        // The progress icon shows from the send until the radio's result arrives.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PicturePB).getVisibility());

        // Sent and delivered: the value text turns to photoreslow, and only the delivered icon
        // remains.
        ShadowSmsManager.TextSmsParams sms = runSender(activity, Activity.RESULT_OK, true);
        assertEquals(PHONE, sms.getDestinationAddress());
        assertEquals("$*Picture*low", sms.getText());
        assertEquals(activity.getString(R.string.photoreslow), ((TextView) activity.findViewById(R.id.andphotores)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.PicturePB).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.PictureSent).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PictureDeliv).getVisibility());

        // the page opened again reads the delivered command from the SMS store
        activity.onBackPressed();
        // Reopening the page rebuilds its icons from the SMS store. Picture shows delivered, while
        // Delay, never sent, shows nothing.
        byText(activity.getWindow().getDecorView(), activity.getString(R.string.pt_photopar)).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.PictureDeliv).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.DelayDeliv).getVisibility());
    }

    /** Settings sent by SMS are stored in that camera's row only, and the reopened screen reads them. */
    @Test
    public void smsSettingsAreStoredInTheirCameraRow() throws Exception {
        // Two cameras, so the test can check that commands to one leave the other's row at its
        // stored values (photo, maximum).
        addCamera("phototrap", "+79003334455", "Trap_7", "smtp");
        addCamera("phototrap", "+79005556677", "Trap_8", "smtp");
        PhotoTrapRemoteControl activity = openRemote("+79003334455");
        activity.findViewById(R.id.button_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runSender(activity, Activity.RESULT_OK, true);
        setPhotoResolutionLow(activity);
        runSender(activity, Activity.RESULT_OK, true);
        assertEquals("video low", row("mode", "+79003334455") + " " + row("photores", "+79003334455"));
        assertEquals("photo maximum", row("mode", "+79005556677") + " " + row("photores", "+79005556677"));

        // A new activity built from the same intent reads mode and photores back from the row.
        PhotoTrapRemoteControl reopened = Robolectric.buildActivity(PhotoTrapRemoteControl.class, activity.getIntent()).setup().get();
        assertEquals("video", reopened.mode);
        byText(reopened.getWindow().getDecorView(), reopened.getString(R.string.pt_photopar)).performClick();
        assertEquals(reopened.getString(R.string.photoreslow), ((TextView) reopened.findViewById(R.id.andphotores)).getText().toString());
    }

    /** A row's status icon shows when its newest SMS was sent and whether it was delivered; a row with none shows nothing. */
    @Test
    public void smsinfoShowsTheRowsSentTimeAndDelivery() throws Exception {
        addCamera("phototrap", "+79006667788", "Trap_9", "smtp");
        PhotoTrapRemoteControl activity = openRemote("+79006667788");
        activity.findViewById(R.id.button_video).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        runSender(activity, Activity.RESULT_OK, true);
        String sent;
        // The expected time is the date SmsStore recorded for the sent command, formatted with the
        // default date-time format.
        try (Cursor c = app.getContentResolver().query(Uri.parse("content://sms/"), new String[]{"date"}, "address=?",
                new String[]{"+79006667788"}, null)) {
            c.moveToFirst();
            sent = DateFormat.getDateTimeInstance().format(new Date(c.getLong(0)));
        }

        // Tapping the delivered icon shows the sent time and "received: yes".
        activity.findViewById(R.id.ModeVideoDeliv).performClick();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.comsent) + " " + sent + "\n" + app.getString(R.string.comrec) + " " + app.getString(R.string.yes),
                ((TextView) info.findViewById(android.R.id.message)).getText().toString());
        // Photo mode has no SMS, so tapping its icon opens no new dialog, and the latest dialog is
        // still the info dialog.
        activity.findViewById(R.id.ModePhotoSent).performClick();
        assertSame(info, ShadowAlertDialog.getLatestAlertDialog());
    }
}
