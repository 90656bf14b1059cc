/*
 * Robolectric tests of the app's e-mail photo paths against a local GreenMail IMAPS server. setUp
 * makes the JVM default SSL context trust GreenMail's certificate and starts the server on a free
 * port. It then points the smtp table at the server and adds one acorn camera that sends from CAM.
 * Tests deliver crafted multipart mails and drive updatedbWithSmtp, the boot-to-IMAPListener
 * chain, EmailLogin, EditCommon and PhotogalleryView. They check results through raw SQL counts,
 * files under the console folder and the server's SEEN flags. Because results arrive
 * asynchronously, waitFor polls while draining the main looper. tearDown stops the server,
 * restores the saved SSL context and clears IMAPListener's static inbox and store.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.activation.DataHandler;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Photos by e-mail against GreenMail, an IMAP server over SSL on 127.0.0.1 whose
 * certificate the JVM's default SSL context trusts during these tests only. The JDK's TLS serves
 * both ends (Robolectric's Conscrypt refuses the anonymous cipher GreenMail's server enables).
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MailJobsTest {

    /**
     * BOX is both the mailbox login and its address; CAM is the sender the camera row is bound to.
     */
    static final String BOX = "photos@trail.test", PASSWORD = "secret", CAM = "cam@trail.test";
    /**
     * Gives table a10000001234 and folder 10000001234, the phone without its '+'.
     */
    static final String PHONE = "+10000001234";

    GreenMail greenMail;
    /**
     * The JVM-wide default is saved here and restored in tearDown, so other test classes keep
     * their own trust.
     */
    SSLContext defaultSsl;
    Application app;
    File consoleDir;

    @Before
    public void setUp() throws Exception {
        // Must be read before setDefault replaces it.
        defaultSsl = SSLContext.getDefault();
        KeyStore trust = KeyStore.getInstance("PKCS12");
        // Loads the keystore bundled with GreenMail that holds its server certificate.
        trust.load(GreenMail.class.getResourceAsStream("/greenmail.p12"), "changeit".toCharArray());
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        // A TLS context that trusts only that keystore becomes the default, so the app's IMAPS
        // connection accepts the local server.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(ssl);

        // Port 0 with dynamicPort takes a free port; setMailbox reads it back from getImaps().
        ServerSetup imaps = new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAPS).dynamicPort();
        greenMail = new GreenMail(imaps);
        greenMail.start();
        // The login name is the address itself.
        greenMail.setUser(BOX, BOX, PASSWORD);

        app = RuntimeEnvironment.getApplication();
        // the private storage place, which the gallery sets at its start
        consoleDir = new File(app.getApplicationInfo().dataDir);
        // The folder under which the camera folder and the common BOX folder are expected.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("consoleDir", consoleDir.getPath()).commit();
        // Push is off, so adding the camera does not start a listener.
        setMailbox(PASSWORD, "disabled");
        // the app's own add-camera path: an acorn camera sending from CAM, e-mail fully on
        Robolectric.buildActivity(addCameraAsync.class, new Intent().putExtra("action", "add")
                .putExtra("phone", PHONE).putExtra("type", "acorn").putExtra("tname", "Oak")
                .putExtra("smtp", "enabled").putExtra("push", "enabled").putExtra("notif", "enabled")
                .putExtra("smtprefresh", "enabled").putExtra("smtpFromMail", CAM).putExtra("sms", "disabled")
                .putExtra("mms", "disabled").putExtra("mmsrefresh", "disabled").putExtra("recreateSmtp", "disabled")).create();
    }

    @After
    public void tearDown() {
        greenMail.stop();
        SSLContext.setDefault(defaultSsl);
        IMAPListener.inbox = null;
        IMAPListener.store = null;
    }

    /**
     * The update has no where clause, so every smtp row gets this mailbox, password, server and
     * port.
     */
    void setMailbox(String password, String push) {
        SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(app).getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("smtpToMail", BOX);
        cv.put("smtpToPassword", password);
        cv.put("imapServer", "127.0.0.1");
        // Stored as text; the login test compares imapPort as a string.
        cv.put("imapPort", String.valueOf(greenMail.getImaps().getPort()));
        cv.put("push", push);
        cv.put("foreground", "off");
        db.update("smtp", cv, null, null);
        db.close();
    }

    /** A camera mail: multipart/mixed, a text part and the named image attachments. */
    void deliver(String from, String... files) throws Exception {
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
        msg.setFrom(new InternetAddress(from));
        msg.setRecipient(Message.RecipientType.TO, new InternetAddress(BOX));
        msg.setSubject("photo");
        // A fixed sent date: 1700000000000 ms is stored as 1700000000 in the time column, as the
        // refresh test checks.
        msg.setSentDate(new Date(1700000000000L));
        MimeMultipart multipart = new MimeMultipart("mixed");
        MimeBodyPart text = new MimeBodyPart();
        text.setText("motion detected");
        multipart.addBodyPart(text);
        for (String file : files) {
            MimeBodyPart image = new MimeBodyPart();
            image.setDataHandler(new DataHandler(new ByteArrayDataSource(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3}, "image/jpeg")));
            // Attachment disposition plus a file name is what turns each part into a saved photo
            // named after that file.
            image.setDisposition(MimeBodyPart.ATTACHMENT);
            image.setFileName(file);
            multipart.addBodyPart(image);
        }
        msg.setContent(multipart);
        msg.saveChanges();
        // Drops the mail straight into BOX's store; no SMTP is involved.
        greenMail.getUserManager().getUser(BOX).deliver(msg);
    }

    /**
     * Waits at most 20 s. Each round drains the main looper so posted results are handled, and a
     * last drain after success runs anything the final step posted.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the first column of the first row, so it fits count(*) queries only; a fresh helper
     * is opened and closed on every call.
     */
    static int count(String sql) {
        SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        try (Cursor c = db.rawQuery(sql, null)) {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            db.close();
        }
    }

    /** Runs updatedbWithSmtp to its end; returns it for its result. */
    static Activity fetch(Intent intent) throws Exception {
        // setup() starts the fetch; the result code and intent are only final once the activity is
        // finishing.
        final Activity activity = Robolectric.buildActivity(updatedbWithSmtp.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        return activity;
    }

    /**
     * The app sets SEEN on mail it reads, so this counts mail it has left alone.
     */
    int unseen() throws Exception {
        int n = 0;
        for (MimeMessage m : greenMail.getReceivedMessages())
            if (!m.isSet(Flags.Flag.SEEN)) n++;
        return n;
    }

    /** Pull to refresh in the camera's gallery fetches its two photos. */
    @Test
    public void refreshSavesTheCameraMailAttachmentsAndReturnsTheirCount() throws Exception {
        deliver(CAM, "IMG_0001.JPG");
        // The display-name form of the sender must still match CAM.
        deliver("Camera <" + CAM + ">", "IMG_0002.JPG");

        Activity activity = fetch(new Intent().putExtra("flagM", false).putExtra("tname", "Oak")
                .putExtra("phone", PHONE).putExtra("camtype", "acorn").putExtra("swipe", true));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("m", 0));
        // Both rows carry id 'smtp' and the sent date in seconds.
        assertEquals(2, count("select count(*) from a10000001234 where path is not null and id='smtp' and time='1700000000'"));
        assertTrue(new File(consoleDir, "10000001234/IMG_0001.JPG").isFile());
        assertTrue(new File(consoleDir, "10000001234/IMG_0002.JPG").isFile());
        // Both mails are marked read.
        assertEquals(0, unseen());
    }

    /** Mail of another sender stays unseen and unsaved; a mail without attachment is read, saves nothing. */
    @Test
    public void otherSenderIsLeftAndMailWithoutAttachmentCountsNothing() throws Exception {
        deliver("stranger@elsewhere.test", "IMG_0009.JPG");
        deliver(CAM);

        Activity activity = fetch(new Intent().putExtra("flagM", false).putExtra("tname", "Oak")
                .putExtra("phone", PHONE).putExtra("camtype", "acorn"));

        // A camera mail without attachments adds nothing to m.
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("m", -1));
        assertEquals(0, count("select count(*) from a10000001234 where path is not null"));
        // The single unseen mail is the stranger's; the camera mail without attachments was read.
        assertEquals(1, unseen());
        assertFalse(new File(consoleDir, "10000001234/IMG_0009.JPG").exists());
    }

    /** A wrong password shows the login toast and returns no count. */
    @Test
    public void wrongPasswordShowsTheLoginErrorAndLeavesTheMail() throws Exception {
        setMailbox("wrong", "disabled");
        deliver(CAM, "IMG_0001.JPG");

        Activity activity = fetch(new Intent().putExtra("flagM", false).putExtra("tname", "Oak")
                .putExtra("phone", PHONE).putExtra("camtype", "acorn").putExtra("swipe", true));

        // A failed login cancels, still returns m as 0, and leaves the mail unread.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(0, shadowOf(activity).getResultIntent().getIntExtra("m", -1));
        assertEquals(app.getString(R.string.emailauth), ShadowToast.getTextOfLatestToast());
        assertEquals(1, unseen());
    }

    /** At boot the listener starts through AlarmManagerService, idles, and saves a mail pushed to it. */
    @Test
    public void bootStartsTheListenerWhichSavesPushedMailAndNotifies() throws Exception {
        // Push enabled is what makes boot start the listener.
        setMailbox(PASSWORD, "enabled");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The receiver only starts AlarmManagerService; that service's command then starts
        // IMAPListener with "startidle".
        new BootCompletedReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent alarm = shadowOf(app).getNextStartedService();
        assertEquals(AlarmManagerService.class.getName(), alarm.getComponent().getClassName());
        Robolectric.buildService(AlarmManagerService.class, alarm).create().startCommand(0, 1);
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(IMAPListener.class.getName(), start.getComponent().getClassName());
        assertEquals("startidle", start.getStringExtra("action"));

        final ServiceController<IMAPListener> listener = Robolectric.buildService(IMAPListener.class, start).create().startCommand(0, 1);
        try {
            // idleStopped turning false means the listener has reached its idle loop.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return !listener.get().idleStopped;
                }
            });
            // A short pause before delivery, so the mail arrives while the listener idles rather
            // than before.
            Thread.sleep(300);
            deliver(CAM, "IMG_0100.JPG");
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return count("select count(*) from a10000001234 where path is not null") == 1;
                }
            });
        } finally {
            // Stopped in finally so the listener's connection does not outlive a failing test.
            listener.get().onStartCommand(new Intent().putExtra("action", "stopidle"), 0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            listener.destroy();
        }

        assertTrue(new File(consoleDir, "10000001234/IMG_0100.JPG").isFile());
        assertEquals(0, unseen());
        // notif.ser holds a serialized HashMap counting notified mails per phone; one pushed mail
        // gives 1.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(app.getFilesDir(), "notif.ser")));
        assertEquals(Integer.valueOf(1), ((HashMap) in.readObject()).get(PHONE));
        in.close();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(1234));
    }

    /** A message number kept from an earlier run that the box no longer holds does not stop the pushed mail being saved. */
    @Test
    public void aKeptMessageNumberBeyondTheBoxIsDroppedAndTheMailSaved() throws Exception {
        setMailbox(PASSWORD, "enabled");
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // "7" is a message number the box does not hold, since it has only the one mail delivered
        // next.
        app.getSharedPreferences("Messages", Context.MODE_PRIVATE).edit().putStringSet("messages", Collections.singleton("7")).commit();
        deliver(CAM, "IMG_0200.JPG");
        // Started directly with "startidle", bypassing the boot chain.
        final ServiceController<IMAPListener> listener = Robolectric.buildService(IMAPListener.class,
                new Intent().putExtra("action", "startidle")).create().startCommand(0, 1);
        try {
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return count("select count(*) from a10000001234 where path is not null") == 1;
                }
            });
        } finally {
            listener.get().onStartCommand(new Intent().putExtra("action", "stopidle"), 0, 2);
            shadowOf(Looper.getMainLooper()).idle();
            listener.destroy();
        }
    }

    /** The login dialog saves the mailbox and restarts the listener; its warning turns push off. */
    @Test
    public void emailLoginSavesTheMailboxAndItsWarningStopsPush() {
        Robolectric.buildActivity(EmailLogin.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtxtrecemail)).setText("new@trail.test");
        ((EditText) dialog.findViewById(R.id.edtxtrecpwd)).setText("pw2");
        ((EditText) dialog.findViewById(R.id.edtxtimapServer)).setText("127.0.0.1");
        ((EditText) dialog.findViewById(R.id.edtxtimapPort)).setText("3993");
        // Saving writes all four fields into smtp and starts IMAPListener with "restart".
        dialog.findViewById(R.id.btnSendMode).performClick();

        assertEquals(1, count("select count(*) from smtp where smtpToMail='new@trail.test' and smtpToPassword='pw2'"
                + " and imapServer='127.0.0.1' and imapPort='3993'"));
        Intent restart = shadowOf(app).getNextStartedService();
        assertEquals(IMAPListener.class.getName(), restart.getComponent().getClassName());
        assertEquals("restart", restart.getStringExtra("action"));

        setMailbox(PASSWORD, "enabled");
        Robolectric.buildActivity(EmailLogin.class).setup();
        // button15 opens the push warning; confirming it disables push and sends "stopidle".
        ShadowDialog.getLatestDialog().findViewById(R.id.button15).performClick();
        androidx.appcompat.app.AlertDialog warning = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("select count(*) from smtp where push='enabled'"));
        assertEquals("stopidle", shadowOf(app).getNextStartedService().getStringExtra("action"));
    }

    /** Enabling the common gallery stores the mailbox and fills common from the mail of every camera and others. */
    @Test
    public void enablingTheCommonGalleryStoresTheMailboxAndLoadsAllMail() throws Exception {
        // An empty password makes EditCommon ask for the mailbox when receiving is switched on.
        setMailbox("", "disabled");
        deliver(CAM, "IMG_0001.JPG");
        deliver("stranger@elsewhere.test", "IMG_0002.JPG");

        ActivityController<EditCommon> controller = Robolectric.buildActivity(EditCommon.class,
                new Intent().putExtra("initial", true)).setup();
        EditCommon editCommon = controller.get();
        CheckBoxPreference smtpRec = (CheckBoxPreference) editCommon.settingsFragment.findPreference("smtpRec");
        // Toggling the preference opens the mailbox dialog.
        smtpRec.setChecked(!smtpRec.isChecked());
        AlertDialog mailbox = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) mailbox.findViewById(R.id.etSmtpTo)).setText(BOX);
        ((EditText) mailbox.findViewById(R.id.etSmtpToPwd)).setText(PASSWORD);
        mailbox.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Leaving asks for confirmation; confirming finishes with RESULT_OK and starts
        // updatedbWithSmtp to load mail.
        editCommon.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editCommon.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editCommon).getResultCode());
        Intent load = shadowOf(editCommon).getNextStartedActivity();
        assertEquals(updatedbWithSmtp.class.getName(), load.getComponent().getClassName());
        controller.destroy();
        assertEquals("enabled", app.getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", ""));

        // Runs the very intent EditCommon started.
        Activity activity = fetch(load);

        // Both mails count, the camera's and the stranger's.
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("m", 0));
        // The camera's photo enters common with its phone and name, and also its own table.
        assertEquals(1, count("select count(*) from common where pphone='" + PHONE + "' and name='Oak'"));
        // Mail from unknown senders gets an empty pphone and is saved in a folder named after BOX.
        assertEquals(1, count("select count(*) from common where pphone='' and path like '%/" + BOX + "/IMG_0002.JPG'"));
        assertEquals(1, count("select count(*) from a10000001234 where path is not null"));
    }

    /** Turning the common gallery off with its delete dialog removes its rows and its folder. */
    @Test
    public void disablingTheCommonGalleryDeletesItsRowsAndFolder() throws Exception {
        deliver("stranger@elsewhere.test", "IMG_0005.JPG");
        app.getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("common", "enabled").commit();
        // "common" in tname, phone and camtype fetches for the common gallery.
        fetch(new Intent().putExtra("flagM", false).putExtra("tname", "common").putExtra("phone", "common")
                .putExtra("camtype", "common"));
        assertEquals(1, count("select count(*) from common where pphone=''"));
        assertTrue(new File(consoleDir, BOX + "/IMG_0005.JPG").isFile());

        ActivityController<PhotogalleryView> gallery = Robolectric.buildActivity(PhotogalleryView.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The "deletecommon" action on a running gallery opens the delete dialog.
        gallery.newIntent(new Intent(app, PhotogalleryView.class).setAction("deletecommon"));
        AlertDialog delete = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.CheckBox) delete.findViewById(R.id.checkBox35)).setChecked(true);
        delete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, count("select count(*) from common"));
        assertFalse(new File(consoleDir, BOX + "/IMG_0005.JPG").exists());
        // Deleting also switches the common gallery preference to disabled.
        assertEquals("disabled", app.getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", ""));
    }
}
