/*
 * Robolectric tests of the launcher's cover pane and of the ways a camera's gallery gets opened,
 * each starting from the camera and three photos that GalleryTest.camera stores before every test.
 * The static helpers pass straight to GalleryTest, so both classes share one way to open the
 * gallery, one main-looper idle and one way to find the gallery fragment. Tests act only through
 * clicks, dialogs and intents, then read the default shared preferences to see what was saved.
 * After each click that posts work, the main looper must idle before results are read.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import host.drive.DriveFolder;

/** The cover pane's storage, about and exit, billing and ads, and what opens a camera's gallery. */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {

    GalleryTest gallery = new GalleryTest();
    android.content.Context context;
    File[] files;
    static final String PHONE = GalleryTest.PHONE;

    /**
     * Adds the "Field" acorn4g camera with its three photos through GalleryTest, then mirrors that
     * fixture's context and photo files.
     */
    @org.junit.Before
    public void camera() throws Exception {
        gallery.camera();
        context = gallery.context;
        files = gallery.files;
    }

    /**
     * Builds a fresh GalleryTest only to reach open, which sets up PhotogalleryView with the
     * intent and idles the main looper; open reads nothing from that instance.
     */
    static ActivityController<PhotogalleryView> open(Intent intent) {
        return new GalleryTest().open(intent);
    }

    static void idle() {
        GalleryTest.idle();
    }

    static PhotogalleryViewFragment photos(Activity activity) {
        return GalleryTest.photos(activity);
    }


    /**
     * The same default preferences the app writes, so asserts see what the dialogs stored.
     */
    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The last AlertDialog shown anywhere; tests read it right after the click that opens it,
     * because any later dialog replaces it.
     */
    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void storageSavesPrivateKeepsTheOtherFolderLockedAndSyncsToDrive() throws Exception {
        // Storage flow: picking the other folder, saving, then turning Drive sync on and off.
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        View cover = c.get().findViewById(R.id.leftpane);
        cover.findViewById(R.id.tbstorage).performClick();
        // The storage chooser is a plain Dialog, so it is fetched through ShadowDialog rather than
        // latestAlert.
        Dialog storage = ShadowDialog.getLatestDialog();
        ((RadioButton) storage.findViewById(R.id.rbSD)).setChecked(true);
        // unpaid: the other folder asks for the upgrade, billing answers unavailable
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the billing answer run on the main looper before checking that no folder-tree
        // picker was started.
        idle();
        // Passes when nothing was started, or when the next start is anything but the
        // document-tree picker.
        assertTrue(shadowOf(c.get()).peekNextStartedActivity() == null
                || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(shadowOf(c.get()).peekNextStartedActivity().getAction()));
        // Saving after the refused upgrade stores private mode, the app's data directory as the
        // folder, and ads on.
        storage.findViewById(R.id.btnSendMode).performClick();
        assertEquals("private", prefs().getString("storageConsole", ""));
        assertEquals(c.get().getApplicationInfo().dataDir, prefs().getString("consoleDir", ""));
        assertTrue(prefs().getBoolean("ads", false));

        // Reopens storage; this dialog is kept to untick Drive at the end.
        cover.findViewById(R.id.tbstorage).performClick();
        storage = ShadowDialog.getLatestDialog();
        ((CheckBox) storage.findViewById(R.id.checkBoxDrive)).setChecked(true);
        // Confirming the Drive prompt starts sign-in for a result, answered here with a default
        // account.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.IntentForResult signIn = shadowOf(c.get()).getNextStartedActivityForResult();
        GoogleSignInAccount account = GoogleSignInAccount.createDefault();
        shadowOf(c.get()).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("googleSignInAccount", account));
        idle();
        assertTrue(prefs().getBoolean("googledrive", false));
        // Sync copies on a worker thread; join waits up to five seconds, and a timeout shows up as
        // a missing file below.
        PhotogalleryCoverFragment.driveSync.worker.join(5000);
        // The Drive folder is keyed by the account's email, or by its id when there is no email.
        String drive = account.getEmail() != null ? account.getEmail() : account.getId();
        // Every photo is expected under the camera's name, "Field", in that account's Drive root.
        for (File photo : files)
            assertTrue(new File(new File(DriveFolder.root(context, drive), "Field"), photo.getName()).exists());

        ((CheckBox) storage.findViewById(R.id.checkBoxDrive)).setChecked(false);
        // Unticking acts at once, with no prompt: the preference turns false and the sync is no
        // longer connected.
        assertFalse(prefs().getBoolean("googledrive", true));
        assertFalse(PhotogalleryCoverFragment.driveSync.connected);
    }

    @Test
    public void aboutPrivacyLinksRemoteSettingsAndTheExitDialog() {
        // About, the store link, the remote and settings buttons, then Back into the exit dialog.
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        View cover = c.get().findViewById(R.id.leftpane);
        cover.findViewById(R.id.tbhelp).performClick();
        AlertDialog about = latestAlert();
        about.findViewById(R.id.button13).performClick();
        assertEquals(PrivacyPolicy.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.button14).performClick();
        // The mail button starts a chooser; the intent it wraps is the SENDTO one.
        Intent mail = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());

        cover.findViewById(R.id.tbphototrap).performClick();
        Intent play = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, play.getAction());

        PhotogalleryViewFragment f = photos(c.get());
        // -1 opens the action panel with no photo chosen; it is opened again before the settings
        // click.
        f.showActionButtons(-1);
        f.rootView.findViewById(R.id.imageremote).performClick();
        Intent remote = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Acorn4gControl.class.getName(), remote.getComponent().getClassName());
        // The remote screen gets the camera's phone and name; settings gets the phone under
        // "pphone".
        assertEquals(PHONE, remote.getStringExtra("phone"));
        assertEquals("Field", remote.getStringExtra("tname"));
        f.showActionButtons(-1);
        f.rootView.findViewById(R.id.imagesettings).performClick();
        Intent settings = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(AddEditCamera.class.getName(), settings.getComponent().getClassName());
        assertEquals(PHONE, settings.getStringExtra("pphone"));

        c.get().onBackPressed();
        AlertDialog exit = latestAlert();
        ((CheckBox) exit.findViewById(R.id.checkBox36)).setChecked(true);
        // Confirming with the box ticked stores "openlast" true and closes the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(prefs().getBoolean("openlast", false));
        // After the idle the activity may be finishing or already destroyed; either counts as
        // closed.
        assertTrue(c.get().isFinishing() || c.get().isDestroyed());
    }

    @Test
    public void unpaidKeepsAdsOnAndTheBannerShows() {
        open(new Intent(Intent.ACTION_MAIN));
        // A first launch leaves ads on for an unpaid install.
        assertTrue(prefs().getBoolean("ads", false));
        // billing asked directly: unavailable here, so nothing is unlocked
        new BillingGoogle(context).checkEntitlement(false, "photogallerycover");
        // Lets the billing callback run; ads stay on because nothing was unlocked.
        idle();
        assertTrue(prefs().getBoolean("ads", false));
        // A second launch shows both the banner and its frame.
        ActivityController<PhotogalleryView> c = open(new Intent(Intent.ACTION_MAIN));
        View banner = photos(c.get()).rootView.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, photos(c.get()).rootView.findViewById(R.id.adsfl).getVisibility());
    }

    @Test
    public void serviceDialogShortcutsAndNotificationsOpenTheirGallery() throws Exception {
        // The dialog for an MMS from the camera; its negative button is the one that starts
        // reading the photos.
        Activity dialog = org.robolectric.Robolectric.buildActivity(ServiceDialog.class, new Intent()
                .putExtra("name", "Field").putExtra("phone", PHONE).putExtra("type", "MMS")).setup().get();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent read = shadowOf(dialog).getNextStartedActivity();
        // That read intent, opened as the gallery, lists the camera's three photos.
        ActivityController<PhotogalleryView> c = open(read);
        assertEquals(PHONE, photos(c.get()).phone);
        assertEquals(3, photos(c.get()).photos.size());

        // the favorites shortcut
        ActivityController<PhotogalleryView> s = open(new Intent("cameraView").setClass(context, PhotogalleryView.class)
                .putExtra("camtype", "favorite").putExtra("shortcut", true));
        // The favorites shortcut sets the fragment's phone field to "favorite".
        assertEquals("favorite", photos(s.get()).phone);

        // a new-photo notification tapped while that gallery is open
        s.newIntent(new Intent("cameraView").setClass(context, PhotogalleryView.class)
                .putExtra("phone", PHONE).putExtra("tname", "Field").putExtra("shortcut", true));
        idle();
        // The reload finishes off the main thread, so waitFor polls until the camera's three
        // photos are listed.
        GalleryTest.waitFor(() -> photos(s.get()).photos.size() == 3);
        // The new intent switches both the activity and its fragment to the camera's phone.
        assertEquals(PHONE, s.get().phone);
        assertEquals(PHONE, photos(s.get()).phone);
    }
}
