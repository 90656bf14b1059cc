/*
 * Robolectric tests of the Live activity. Each test creates a cloud account and adds a phototrap
 * camera through addCameraAsync. It then builds Live with that camera's phone and a temporary
 * console folder. The page's JavaScript bridge is called directly in place of the web page, and
 * the WebView's last loaded URL shows what Live sent back to it. Signalling is checked through the
 * signed-in user's messages node in the Firebase database, which both sides overwrite with a
 * single string. Shared static helpers of PhotogalleryView and FirebaseHelper are replaced or
 * cleared before every start, so each Live begins from the same state.
 */
package com.ixsavo.guard.huntingcameraconsole;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Scanner;

/** The live view of a phototrap camera, its signalling through the cloud stand-ins and its captures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveTest {

    /**
     * Serves as the console folder; captures must land in its subfolder named after the phone
     * without its leading '+'.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Kept so that current() can fetch the activity again after Live recreates itself to apply
     * settings.
     */
    private ActivityController<Live> controller;
    private Live live;
    /**
     * The object Live registers on its WebView under the name "Android"; tests call its methods as
     * the page would.
     */
    private Live.JsBridge page;
    /**
     * Set by startLive and used to build the messages path, so any message check must come after
     * startLive.
     */
    private String uid;

    /**
     * Posted main-looper work only runs when this is called, so every action whose effect is
     * asserted is followed by it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A phototrap camera added through the app with a cloud account, then its live view started. */
    private void startLive(String phone, String email) throws Exception {
        // Uses the same password as the account, so the camera's stored credentials sign in
        // successfully.
        startLive(phone, email, "secret1");
    }

    private void startLive(String phone, String email, String rowPassword) throws Exception {
        // The account password is fixed, while rowPassword is what the camera row stores. A
        // different rowPassword therefore makes Live's sign-in fail, and an empty one leaves it
        // nothing to sign in with. getResult() is read at once, which assumes the task has already
        // completed.
        uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1").getResult().getUser().getUid();
        // Adds the camera the way the app does, with cloud on and the account's username and
        // rowPassword stored in its row.
        Robolectric.buildActivity(addCameraAsync.class, new Intent().putExtra("action", "add").putExtra("phone", phone)
                .putExtra("type", "phototrap").putExtra("tname", "Oak_ridge").putExtra("cloud", "on")
                .putExtra("username", email).putExtra("userpwd", rowPassword)).setup();
        // A fresh helper bound to this test's application, so Live reads the row just written.
        PhotogalleryView.dbHelper = new PhotogalleryView.DatabaseHelper(RuntimeEnvironment.getApplication());
        // Cleared, like the next field, so that no reference set by an earlier test is carried
        // into this Live.
        FirebaseHelper.messagesRef = null;
        FirebaseHelper.connectedRef = null;
        // consoleDir is the temporary root, which is why savedFile expects captured files directly
        // under it.
        controller = Robolectric.buildActivity(Live.class, new Intent().putExtra("pphone", phone)
                .putExtra("consoleDir", tmp.getRoot().getPath()).putExtra("camname", "Oak_ridge")).setup();
        // Runs the queued sign-in and connection work, then refreshes live and page in case the
        // activity was recreated meanwhile.
        idle();
        current();
    }

    /** The live view shown now (it recreates itself to apply new settings). */
    private void current() {
        live = controller.get();
        // The bridge is taken again on every call because a recreated activity has a new WebView.
        page = (Live.JsBridge) shadowOf(live.webView).getJavascriptInterface("Android");
    }

    private String lastUrl() {
        return shadowOf(live.webView).getLastLoadedUrl();
    }

    private DatabaseReference messages() {
        // One string value shared by both ends; a "caller" or "callee" prefix marks who wrote it.
        return FirebaseDatabase.getInstance().getReference("users/" + uid + "/messages");
    }

    /**
     * Reads the value once. The array lets the anonymous listener hand its result out, and the
     * result stays null if the listener has not fired by the time idle() returns.
     */
    private String message() {
        final String[] value = new String[1];
        messages().addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue(String.class);
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        idle();
        return value[0];
    }

    private String status() {
        // The status line, which Live updates as signalling advances.
        return ((TextView) live.findViewById(R.id.textView22)).getText().toString();
    }

    /** The path of the only row of the camera's photo table whose path ends so, checked to be a file. */
    private File savedFile(String phone, String ending) {
        // The photo table is "a" plus the phone without its first character: "+79001112233" gives
        // a79001112233. The LIKE pattern "%" + ending matches paths by their suffix.
        try (Cursor c = new PhotogalleryView.DatabaseHelper(live).getReadableDatabase().query("a" + phone.substring(1),
                new String[]{"path", "id"}, "path LIKE ?", new String[]{"%" + ending}, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // The id column holds "smtp" for live captures as well.
            assertEquals("smtp", c.getString(1));
            File file = new File(c.getString(0));
            // For "+79001112233" the file must sit in <tmp>/79001112233.
            assertEquals(new File(tmp.getRoot(), phone.substring(1)), file.getParentFile());
            assertTrue(file.isFile());
            return file;
        }
    }

    @Test
    public void offerGoesToTheCloudAnswerToThePageAndACaptureIsSavedWithItsRow() throws Exception {
        // Checks that the bundled page defines every function Live calls through javascript: URLs.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("webrtc/index.html")) {
            String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            for (String f : new String[]{"takePicture()", "recordVideo(on)", "toggleControls(on)", "hangup()", "gottenAnswer(sdp)"})
                assertTrue(f, html.contains("function " + f));
        }
        startLive("+79001112233", "live-offer@example.org");
        // signed in with the row's account, connected: the page gets the call settings (no TURN set)
        assertEquals("file:///android_asset/webrtc/index.html?Caudio=false,video=true,,,", lastUrl());

        // The offer goes out with a "caller" prefix.
        page.sendSDP("v=0\r\no=- 1 2 IN IP4 0.0.0.0\r\n");
        idle();
        assertEquals("callerv=0\r\no=- 1 2 IN IP4 0.0.0.0\r\n", message());
        assertEquals(live.getString(R.string.waitingcalleeresponse), status());

        // Writing a "callee"-prefixed value plays the far end. Live strips the prefix and turns
        // each CRLF into ';': "v=0\r\na=fmtp…\r\n" reaches the page as "v=0;a=fmtp…;".
        messages().setValue("calleev=0\r\na=fmtp:111 minptime=10;useinbandfec=1\r\n");
        idle();
        assertEquals("javascript:gottenAnswer(\"v=0;a=fmtp:111 minptime=10;useinbandfec=1;\")", lastUrl());
        assertEquals(live.getString(R.string.calleeanswergot), status());

        // The capture button only asks the page; the picture comes back through saveBlob.
        live.findViewById(R.id.capturebtn).performClick();
        assertEquals("javascript:takePicture()", lastUrl());
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // false marks a picture. Decoding the saved file back to 40x30 shows the base64 payload
        // after the comma was written whole.
        page.saveBlob("data:image/jpeg;base64," + Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP), false);
        byte[] file = Files.readAllBytes(savedFile("+79001112233", "_capture.jpg").toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(file, 0, file.length);
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
    }

    @Test
    public void recordingJoinsItsChunksIntoOneFileWithItsRow() throws Exception {
        // Runs AsyncTasks inline, so the chunk join happens during the saveBlob calls.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        startLive("+79004445566", "live-record@example.org");
        // Clicks alternate the recording: the first starts it, the second stops it.
        live.findViewById(R.id.recordbtn).performClick();
        assertEquals("javascript:recordVideo(true)", lastUrl());
        // the page hands the first chunk over bare, later ones as data URLs
        page.saveBlob(Base64.encodeToString(new byte[]{1, 2, 3, 4}, Base64.NO_WRAP), true);
        live.findViewById(R.id.recordbtn).performClick();
        assertEquals("javascript:recordVideo(false)", lastUrl());
        page.saveBlob("data:video/mp4;base64," + Base64.encodeToString(new byte[]{5, 6, 7}, Base64.NO_WRAP), true);
        idle();
        // Both chunks, decoded and appended in arrival order, form one file.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7},
                Files.readAllBytes(savedFile("+79004445566", "_record.mp4").toPath()));
    }

    @Test
    public void calleeNotPaidShowsTheWarningAndHangsUp() throws Exception {
        startLive("+79007778899", "live-unpaid@example.org");
        String pageUrl = lastUrl();
        page.sendSDP("v=0\r\n");
        idle();
        // The text after the colon is placed into the calleenotpaid message.
        messages().setValue("calleenotpaid:2024-05-01");
        idle();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(live.getString(R.string.calleenotpaid, "2024-05-01"), shadowOf(warning).getMessage().toString());
        // The warning must not be passed on to the page as an answer.
        assertEquals("the warning is no answer for the page", pageUrl, lastUrl());

        // Confirming the warning makes Live ask the page to hang up.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("javascript:hangup()", lastUrl());
        // the page hangs up and closes the window
        page.sendSDP("hangup");
        page.closeWindow();
        idle();
        assertEquals("callerhangup", message());
        assertTrue(live.isFinishing());
        // Finishing after a hangup must not raise a connection-failed dialog.
        assertEquals("no connection-failed dialog", warning, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void turnSettingsOfTheMenuReachThePage() throws Exception {
        startLive("+79002223344", "live-turn@example.org");
        // Opens the settings dialog through the menu item, the way a tap on it would.
        live.optionsMenu.performIdentifierAction(R.id.settings, 0);
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        ((Switch) settings.findViewById(R.id.switch4)).setChecked(true);
        ((EditText) settings.findViewById(R.id.editText6)).setText("turn.example.org:3478");
        ((EditText) settings.findViewById(R.id.editText7)).setText("hunter");
        ((EditText) settings.findViewById(R.id.editText8)).setText("pw");
        // Applying the settings recreates Live, so current() is needed before reading the URL.
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        current();
        // The TURN server, user and password follow video=true in that order, separated by commas.
        assertEquals("file:///android_asset/webrtc/index.html?Caudio=false,video=true,turn.example.org:3478,hunter,pw", lastUrl());
    }

    /** A camera with no stored cloud password asks for the account instead of waiting for a sign-in. */
    @Test
    public void noStoredPasswordAsksForTheAccount() throws Exception {
        // An empty stored password goes straight to the authfailed dialog.
        startLive("+79003334466", "live-empty@example.org", "");
        assertEquals(live.getString(R.string.authfailed), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void failedSignInAsksForTheAccountAndSignsInWithIt() throws Exception {
        startLive("+79003334455", "live-auth@example.org", "old-password");
        // Before sign-in succeeds, the page gets only "?C" with no call settings.
        assertEquals("file:///android_asset/webrtc/index.html?C", lastUrl());
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(live.getString(R.string.authfailed), shadowOf(warning).getMessage().toString());
        // The warning's positive button opens the account dialog.
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) account.findViewById(R.id.editText4)).setText("live-auth@example.org");
        ((EditText) account.findViewById(R.id.etPassword)).setText("secret1");
        // Signing in with the right password recreates Live, which then loads the full call
        // settings.
        account.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        current();
        assertEquals("file:///android_asset/webrtc/index.html?Caudio=false,video=true,,,", lastUrl());
        page.sendSDP("v=0\r\n");
        idle();
        assertEquals("callerv=0\r\n", message());
    }
}
