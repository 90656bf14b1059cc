/*
 * Runs the main gallery screen for a set of remote cameras and keeps the current camera, held as
 * phone plus camType, in step with shared preferences, the cam.db database and the two fragments
 * in R.id.leftpane and R.id.rightpane. Startup in onCreate migrates storage settings after an app
 * update and may start the mail listener service. It then resolves the camera from the launch
 * intent or the lastPhone/lastType preferences before inflating the layout. Later selections
 * arrive as onNewIntent actions and FirebaseHelper events arrive through onStatus, where fetched
 * remote config is copied into preferences and can start an update check. The nested
 * DatabaseHelper creates one settings table per camera type plus favorite, common and smtp, and
 * upgrades older files by falling through version cases.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnFailureListener;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import ui.toast.styled.StyledToast;

/**
 * Main gallery screen: a sliding pane with the camera cover (R.id.leftpane) and the photo list
 * (R.id.rightpane). Other screens and services drive it through onNewIntent actions and
 * StatusListener events. dbHelper and consoleDir are public static, so reassigning them here
 * affects every reader.
 */
public class PhotogalleryView extends AppCompatActivity implements StatusListener, Thread.UncaughtExceptionHandler {

    /**
     * Assigned by setupStorage only on API levels below KitKat. On newer levels this class leaves
     * the field as it was and only writes the consoleDir preference.
     */
    public static String consoleDir;
    /**
     * Replaced by a new DatabaseHelper on every onCreate. Most queries here open a database from
     * it and close it right after reading, so no connection is held between calls.
     */
    public static DatabaseHelper dbHelper;
    /**
     * Filled in by the isAuthenticated status event. An empty string means authentication failed.
     * It stays null until that event arrives, and the isConnectedToDatabase case checks for null
     * before writing.
     */
    static String userId;
    /**
     * Assigned only on API levels below KitKat, from findStorageDir. It is null when no writable
     * card directory was found.
     */
    public String sdCardPath;
    /**
     * Used in onCreate to check for an active connected network before starting the mail listener
     * in the push-enable branch.
     */
    public ConnectivityManager connectivityManager;
    public SharedPreferences prefs;
    /**
     * Key of the current gallery: either a camera phone number, matched against the pphone column
     * of the settings tables, or the literal common or favorite for the shared galleries.
     */
    public String phone;
    /**
     * Holds the MySlidingPaneLayout found in onCreate. openPane and closePane move between the
     * cover pane and the photo pane.
     */
    androidx.slidingpanelayout.widget.SlidingPaneLayout slidingPane;
    /**
     * Reset to false and then set by findStorageDir when a removable card is found. setupStorage
     * reads it right after that call to choose where files go.
     */
    public boolean usesExternalStorage;
    /**
     * Name of the settings table that holds the current camera, such as acorn3g or sifar4g, or
     * common/favorite. The notification and download actions pass it to db.query directly as a
     * table name.
     */
    public String camType;
    /**
     * Seeded from preferences in onCreate together with facebookGroupAddress, then overwritten and
     * saved back from remote config in applyRemoteConfig.
     */
    public String vkGroupAddress;
    /**
     * Assigned only in applyRemoteConfig, with a built-in store address used when the config value
     * is empty.
     */
    public String phototrapAddress;
    public String facebookGroupAddress;
    /**
     * Created and used only on the pre-KitKat storage path in setupStorage.
     */
    File consoleFolder;

    private FirebaseAnalytics analytics;
    /**
     * Set when the showSms action opens ShowSmsActivity. onPause moves it into returnedFromSms and
     * clears it.
     */
    private boolean smsPending;
    /**
     * Read by onResume to choose the transition animation and to skip the cover refresh after
     * coming back from the SMS screen.
     */
    private boolean returnedFromSms;
    /**
     * Registered in onCreate and unregistered in onDestroy, so its lifetime matches this activity.
     */
    private BroadcastReceiver smsReceiver;
    /**
     * Shown and cancelled by the smsprogress action, and dismissed by any of the three SMS result
     * broadcasts.
     */
    private Dialog smsProgressDialog;
    /**
     * Per-camera map read from and written back to the private file notif.ser by
     * applyNotifications.
     */
    private HashMap<String, Integer> notifMap;
    /**
     * A new instance is created on every onCreate, and onDestroy signs it out.
     */
    private FirebaseHelper appServices;
    /**
     * Written asynchronously by the sign-in listener in checkFullAccount, so its value at any
     * moment reflects the last sign-in that completed.
     */
    private boolean userMissing;
    /**
     * Created in checkAppUpdate and used from inside its success listener to start or finish an
     * update flow.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * Order matters: prefs first, then FirebaseHelper, then storage (needs prefs), then the database
     * (opened before any query). After that come the version migration and listener start, then
     * the current camera and its notifications, and only then the layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(this);
        // Preferences must be ready first, because the address defaults below and setupStorage
        // both read them.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // These defaults apply until applyRemoteConfig stores fresh values under the same keys,
        // which later starts then read here.
        facebookGroupAddress = prefs.getString("facebookGroupAddress", "https://www.facebook.com/groups/examplegroup/");
        vkGroupAddress = prefs.getString("vkGroupAddress", "https://vk.com/examplegroup");

        // FirebaseHelper.listener is static and set before the fetch, so it always refers to the newest
        // instance of this activity.
        FirebaseHelper.listener = this;
        // The remote config fetch is started before storage and the database are ready. The
        // fetched values are applied later, in the remoteConfigIsFetched case of onStatus.
        appServices = new FirebaseHelper(this);
        appServices.fetchRemoteConfig();

        // Runs before the database is opened and before the version migration below, which can
        // overwrite the consoleDir and storageConsole preferences it just wrote.
        setupStorage();

        // Opening and closing a writable database right away makes SQLiteOpenHelper run
        // DatabaseHelper.onCreate or onUpgrade now, before the smtp and camera queries below need
        // the current schema.
        dbHelper = new DatabaseHelper(this);
        dbHelper.getWritableDatabase().close();

        connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // May be null when the device has no active network. The push-enable branch below tests it
        // before starting the listener.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        try {
            int versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionCode;

            // The private preference file version keeps the last version code seen under the key
            // code.
            SharedPreferences sharedPreferences = this.getSharedPreferences("version", MODE_PRIVATE);

            // A missing code reads as the default 19, so both a first start and a stored 19 record
            // the installed version. apply updates the in-memory value at once, so the reads below
            // see it.
            if (sharedPreferences.getInt("code", 19) == 19) {
                sharedPreferences.edit().putInt("code", versionCode).apply();
            }
            // Migrate storage settings after an app update
            if (versionCode > (this.getPackageName().contains("remoteguard")? sharedPreferences.getInt("code", 22):sharedPreferences.getInt("code", 67))) {
                // Crossing the storage threshold, which is 43 for remoteguard packages and 75
                // otherwise, resets consoleDir to the app data directory with storageConsole
                // internal. Example for a non-remoteguard package: stored 70, installed 80 → 80 >
                // 75 and 70 <= 75, so the reset applies.
                if (versionCode > (getPackageName().contains("remoteguard")?43:75) &&
                        (this.getPackageName().contains("remoteguard")? sharedPreferences.getInt("code", 22):sharedPreferences.getInt("code", 22)) <= (this.getPackageName().contains("remoteguard")?43:75)) {

                    // A stored code below the threshold resets storage unconditionally. At exactly
                    // the threshold, the reset is skipped when consoleDir already begins with
                    // content, so a content URI chosen earlier is kept.
                    if ((this.getPackageName().contains("remoteguard")? sharedPreferences.getInt("code", 22):sharedPreferences.getInt("code", 22)) != (this.getPackageName().contains("remoteguard")?43:75))
                        prefs.edit().putString("consoleDir", this.getApplicationInfo().dataDir).putString("storageConsole", "internal").apply();
                    else if (!prefs.getString("consoleDir", "").startsWith("content"))
                        prefs.edit().putString("consoleDir", this.getApplicationInfo().dataDir).putString("storageConsole", "internal").apply();
                }
                // A stored code of exactly 44 for remoteguard or 76 otherwise switches
                // storageConsole to private, unless consoleDir holds a content URI. This runs
                // independently of the threshold block above.
                if ((this.getPackageName().contains("remoteguard")? sharedPreferences.getInt("code", 22):sharedPreferences.getInt("code", 22)) == (this.getPackageName().contains("remoteguard")?44:76) &&
                        !prefs.getString("consoleDir", "").startsWith("content"))
                    prefs.edit().putString("storageConsole", "private").apply();
                sharedPreferences.edit().putInt("code", versionCode).apply();

                // Sent only to a listener that is already running, because startService would
                // otherwise launch IMAPListener just to deliver stopidle.
                if (isServiceRunning(IMAPListener.class))
                    startService(new Intent(this, IMAPListener.class).putExtra("action", "stopidle"));
            }

            // The smtp table is created with one default row in DatabaseHelper.onCreate. Only the
            // first row is read here, and all three strings stay empty when the table has no rows.
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursorSmtp = db.query("smtp", new String[]{"push", "smtpToMail", "smtpToPassword"}, null,
                    null, null, null, null);
            String to = "", pwd = "";
            String push = "";
            if (cursorSmtp.moveToFirst()) {
                to = cursorSmtp.getString(cursorSmtp.getColumnIndex("smtpToMail"));
                pwd = cursorSmtp.getString(cursorSmtp.getColumnIndex("smtpToPassword"));
                push = cursorSmtp.getString(cursorSmtp.getColumnIndex("push"));
            }
            cursorSmtp.close();
            db.close();

            // Push enabled with both mail fields filled: the listener is started only if it is not
            // already running. remoteguard packages on Android O or later start it as a foreground
            // service, older remoteguard systems go through AlarmManagerService, and other
            // packages start IMAPListener with startidle.
            if (push.equals("enabled") && !to.equals("") && !pwd.equals("")) {
                if (!isServiceRunning(IMAPListener.class)) {
                    if (getPackageName().contains("remoteguard"))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            ContextCompat.startForegroundService(this, new Intent(this, IMAPListener.class).putExtra("action", "networkUp"));
                        else
                            startService(new Intent(this, AlarmManagerService.class).putExtra("action", "networkUp"));
                    else
                        startService(new Intent(this, IMAPListener.class).putExtra("action", "startidle"));
                }
            } else if (!push.equals("enabled") && !to.equals("") && !pwd.equals("") && hasActiveSmtp()) {
                // Reached when push is off but mail credentials exist and hasActiveSmtp finds a
                // camera or the common gallery using mail. Push is then switched on, and the
                // update with a null where clause changes every row of smtp.
                ContentValues cv = new ContentValues();
                cv.put("push", "enabled");
                db = dbHelper.getWritableDatabase();
                db.update("smtp", cv, null, null);
                db.close();
                if (activeNetwork != null && activeNetwork.isConnected()) {
                    // The listener starts only with a connected network. The remoteguard
                    // foreground path on Android O or later is the only one that passes the mail
                    // address and password as extras.
                    if (getPackageName().contains("remoteguard"))
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            ContextCompat.startForegroundService(this, new Intent(this, IMAPListener.class).putExtra("action", "startidle").putExtra("smtpToMail", to).putExtra("smtpToPwd", pwd));
                        else
                            startService(new Intent(this, AlarmManagerService.class).putExtra("action", "networkUp"));
                    else
                        startService(new Intent(this, IMAPListener.class).putExtra("action", "startidle"));
                }
            }
        } catch (Exception e) {
            // A failed migration, query or service start is only logged, and startup continues
            // with camera selection below.
            e.printStackTrace();
        }

        // The phone and camtype extras of the launch intent decide the camera, and the preferences
        // are the fallback.
        phone = getIntent().getStringExtra("phone");
        camType = getIntent().getStringExtra("camtype");
        // With a phone extra, the settings tables are searched in list order for a pphone match,
        // and the first table that has one becomes camType. If none matches, camType keeps the
        // camtype extra, which may be null, and that value is still stored as lastType.
        if (phone != null) {
            prefs.edit().putString("lastPhone", phone).apply();
            // The same twelve camera tables are queried by hasActiveSmtp. The shared favorite and
            // common tables are not searched here.
            String[] dbNames = new String[]{"phototrap", "acorn", "acorn3g", "acorn4g", "sifar", "sifar3g", "sifar35g", "sifar4g", "balever", "spromise", "keepguard", "other"};
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            for (String dbName : dbNames) {
                Cursor c = db.query(dbName, null, "pphone=?", new String[]{phone}, null, null, null);
                if (c.moveToFirst()) {
                    c.close();
                    camType = dbName;
                    break;
                }
                c.close();
            }
            db.close();
            prefs.edit().putString("lastType", camType).apply();
        } else if (getIntent().getStringExtra("camtype")!=null && getIntent().getStringExtra("camtype").matches("common|favorite")) {
            // matches needs the whole extra to equal common or favorite. The type name also serves
            // as phone, so later pphone lookups and the notification key use it.
            camType = getIntent().getStringExtra("camtype");
            phone = camType;
            prefs.edit().putString("lastPhone", phone).apply();
            prefs.edit().putString("lastType", camType).apply();
        } else {
            // Both fall back to an empty string on a first start with no launch extras.
            phone = prefs.getString("lastPhone", "");
            camType = prefs.getString("lastType", "");
        }

        // Runs before setContentView and needs phone resolved above, because it clears the stored
        // count and the status-bar notification for that camera.
        applyNotifications();

        setContentView(R.layout.photogallery_view);
        // The cast requires the R.id.sp view to be a MySlidingPaneLayout, and assigning it to the
        // field requires that class to extend the androidx SlidingPaneLayout.
        slidingPane = (MySlidingPaneLayout) findViewById(R.id.sp);

        smsProgressDialog = new Dialog(PhotogalleryView.this, R.style.Theme_AppCompat_Dialog_Alert);
        smsProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        smsProgressDialog.setContentView(R.layout.dialogsendsms);
        // Each of the three actions dismisses the progress dialog. The switch does nothing more
        // for any of them.
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                smsProgressDialog.dismiss();
                switch (intent.getAction()) {
                    case "sms_sent":
                        break;
                    case "sms_delivered":
                        break;
                    case "sms_notsent":
                        break;
                }
            }
        };
        IntentFilter smsIntentFilter = new IntentFilter("sms_sent");
        smsIntentFilter.addAction("sms_notsent");
        smsIntentFilter.addAction("sms_delivered");

        // Registered with LocalBroadcastManager, so only in-process broadcasts sent through the
        // same manager reach it. onDestroy unregisters it with the same instance.
        LocalBroadcastManager.getInstance(this).registerReceiver(smsReceiver, smsIntentFilter);

        // openlast is written by the exit dialog. While it is false, which is the default,
        // slidingPane.openPane() runs on every start.
        if (!prefs.getBoolean("openlast", false)) {
            slidingPane.openPane();
        }
    }

    /**
     * The animation depends on returnedFromSms, which onPause set just before. The cover fragment
     * layout is refreshed only when not returning from the SMS screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (returnedFromSms)
            overridePendingTransition(R.anim.slide_to_right, R.anim.slide_to_left);
        else {
            overridePendingTransition(R.anim.slide_to_right_out, R.anim.slide_to_left_out);
            ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).updateLayout();
        }
    }

    /**
     * Copies smsPending into returnedFromSms and clears it, so only the pause caused by a showSms
     * launch counts as a return from SMS.
     */
    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(R.anim.slide_to_right, R.anim.slide_to_left);
        returnedFromSms = smsPending;
        smsPending = false;
    }

    /**
     * Dispatches on the action string, and a null action does nothing. The new intent is not
     * passed to setIntent, so getIntent keeps returning the launch intent that onCreate read.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getAction() != null)
            switch (intent.getAction()) {
                case "photos":
                    // A count of 0 reloads nothing; only slidingPane.closePane() runs.
                    final int newPhotos = intent.getIntExtra("newphotos", 0);
                    // A non-zero count reloads with true. The toast is posted to the main handler,
                    // so it shows after this call returns. Example: newphotos 3 shows the
                    // downloaded text, 3, then the newphoto text.
                    if (newPhotos != 0) {
                        ((PhotogalleryViewFragment) getFragmentManager().
                                findFragmentById(R.id.rightpane)).reloadPhotos(true);
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(PhotogalleryView.this, getString(R.string.downloaded) + " " + newPhotos + " " +
                                        getString(R.string.newphoto), Toast.LENGTH_LONG).show();
                            }
                        });
                    } else
                        slidingPane.closePane();
                    break;
                // Switches to the camera in the extras, saves it as the last selection, then
                // reloads the cover and the photo list with the false flag.
                case "newcamera":
                    phone = intent.getStringExtra("phone");
                    camType = intent.getStringExtra("camtype");
                    prefs.edit().putString("lastPhone", phone).apply();
                    prefs.edit().putString("lastType", camType).apply();
                    ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).reload();
                    ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).reloadPhotos(false);
                    break;
                // Updates phone and camType without saving them to preferences and reloads only
                // the cover. onDestroy still writes the current pair.
                case "updatecamera":
                    phone = intent.getStringExtra("phone");
                    camType = intent.getStringExtra("camtype");
                    ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).reload();
                    break;
                // Only the cover is reloaded. The current phone and camType stay as they are.
                case "delete":
                    ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).reload();
                    break;
                // Opens the cover fragment delete dialog for the common gallery, with a null
                // second argument.
                case "deletecommon":
                    ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).showDeleteDialog("common", null);
                    break;
                case "changegallery":
                    // An open full-size image is closed first by clicking bigImage, the same step
                    // onBackPressed takes.
                    if (((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).actionOpen)
                        ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).bigImage.performClick();
                    phone = intent.getStringExtra("phone");
                    camType = intent.getStringExtra("camtype");
                    prefs.edit().putString("lastPhone", phone).apply();
                    prefs.edit().putString("lastType", camType).apply();
                    // The cover is reloaded only for a real camera, not for the common or favorite
                    // gallery.
                    if (!phone.equals("common") && !phone.equals("favorite"))
                        ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).reload();
                    // With keeppaneopen the photos reload with false. Otherwise the cover progress
                    // layout is shown and the photos reload with true.
                    if (intent.getBooleanExtra("keeppaneopen", false))
                        ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).reloadPhotos(false);
                    else {
                        ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).progressLayout.setVisibility(View.VISIBLE);
                        ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).reloadPhotos(true);
                    }
                    break;
                // Follows changegallery, except that with the shortcut flag it starts a download
                // through updatedbWithSmtp instead of reloading the panes.
                case "notification":
                    if (((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).actionOpen)
                        ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).bigImage.performClick();

                    phone = intent.getStringExtra("phone");
                    camType = intent.getStringExtra("camtype");
                    prefs.edit().putString("lastPhone", phone).apply();
                    prefs.edit().putString("lastType", camType).apply();
                    if (intent.getBooleanExtra("shortcut", false)) {
                        SQLiteDatabase dbname = dbHelper.getReadableDatabase();
                        // camType is used as the table name. If several rows share the phone, the
                        // loop keeps the name from the last row, and with no row tname stays
                        // empty.
                        Cursor c = dbname.query(camType, new String[]{"name"}, "pphone=?", new String[]{phone}, null, null, null);
                        String tname = "";
                        if (c.moveToFirst()) {
                            do {
                                tname = c.getString(c.getColumnIndex("name"));
                            } while (c.moveToNext());
                        }
                        c.close();
                        dbname.close();
                        // Request code 555 routes the result to onActivityResult, which reports
                        // how many new files were found.
                        startActivityForResult(new Intent(this, updatedbWithSmtp.class).putExtra("flagM", false)
                                .putExtra("phone", phone).putExtra("tname", tname).putExtra("camtype", camType), 555);
                    } else {
                        ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).progressLayout.setVisibility(View.VISIBLE);
                        ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).reloadPhotos(true);
                        ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).reload();
                    }
                    break;
                // Uses the stored phone and camType rather than extras, and passes the messId
                // extra on to updatedbWithSmtp.
                case "download":
                    SQLiteDatabase dbname1 = dbHelper.getReadableDatabase();
                    String tname1 = "";
                    Cursor c1 = dbname1.query(camType, new String[]{"name"}, "pphone=?", new String[]{phone},
                            null, null, null);
                    if (c1.moveToFirst()) {
                        do {
                            tname1 = c1.getString(c1.getColumnIndex("name"));
                        } while (c1.moveToNext());
                    }
                    c1.close();
                    dbname1.close();
                    startActivityForResult(new Intent(this, updatedbWithSmtp.class).putExtra("flagM", false)
                            .putExtra("messId", intent.getStringExtra("messId")).putExtra("phone", phone)
                            .putExtra("tname", tname1).putExtra("camtype", camType), 555);
                    break;
                case "showSms":
                    startActivity(new Intent(this, ShowSmsActivity.class).putExtra("pphone", phone).putExtra("camtype", camType));
                    // Marks the SMS screen as open so the next onPause and onResume pick the
                    // return animation and skip the cover refresh.
                    smsPending = true;
                    break;
                case "longclick":
                    ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).showActionButtons(-1);
                    break;
                // Only acorn3g and acorn4g pass the position extra, which defaults to 0. Every
                // other type gets -1, as with a plain longclick.
                case "longclick640":
                    if (camType.equals("acorn3g") || camType.equals("acorn4g"))
                        ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).
                                showActionButtons(intent.getIntExtra("position", 0));
                    else
                        ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).showActionButtons(-1);
                    break;
                case "click":
                    ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).showPhoto(intent.getIntExtra("position", 0));
                    break;
                case "smsprogress":
                    // The smsprogress extra defaults to false, so an intent without it cancels the
                    // dialog.
                    if (intent.getBooleanExtra("smsprogress", false))
                        smsProgressDialog.show();
                    else
                        smsProgressDialog.cancel();
                    break;
                // Shortcuts and notifications (action "cameraView") reaching the open gallery:
                // their camera (phone, or camtype common/favorite) is opened as a picked one.
                case "cameraView":
                    // The phone extra takes priority. Without it, the camtype value, common or
                    // favorite, is used as the gallery key.
                    String cameraPhone = intent.getStringExtra("phone") != null ? intent.getStringExtra("phone") : intent.getStringExtra("camtype");
                    // Checks every repository entry, so a later match overwrites an earlier
                    // camtype. With no match the intent keeps the camtype extra it arrived with.
                    for (CameraRepository.CameraEntry camera : new CameraRepository(this).cameras)
                        if (camera.phone.equals(cameraPhone)) intent.putExtra("camtype", camera.camType);
                    // Reuses the same intent object with action changegallery, so all the
                    // changegallery steps, including saving the selection, run for it.
                    onNewIntent(intent.setAction("changegallery").putExtra("phone", cameraPhone));
                    break;
                case "launchGoogleBilling":
                    ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).launchBillingFlow();
                    break;
            }
    }

    /**
     * Only prints the stack trace. Nothing else is done with the thread or the error.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        e.printStackTrace();
    }

    /**
     * Receives FirebaseHelper events by name with an event-specific payload. The casts expect a
     * Boolean for remoteConfigIsFetched, a String user id for isAuthenticated and a String for
     * dataChanged.
     */
    @Override
    public void onStatus(String event, Object obj) {
        switch (event) {
            case "remoteConfigIsFetched":
                // Unboxing obj needs a non-null Boolean. Config is applied only for a successful
                // fetch while FirebaseHelper.remoteConfig is set.
                if (((boolean) obj)&&FirebaseHelper.remoteConfig!=null)
                    applyRemoteConfig();
                break;
            case "isAuthenticated":
                userId = (String) obj;
                // An empty id shows the authfailed toast. Otherwise the shared messagesRef is
                // replaced by the reference returned by listenToMessages.
                if (!userId.equals(""))
                    FirebaseHelper.messagesRef = appServices.listenToMessages(userId);
                else Toast.makeText(this, R.string.authfailed, Toast.LENGTH_LONG).show();
                break;
            case "dataChanged":
                // Only payloads that start with Received: change the delivery icons. Any other
                // data change is ignored.
                if (((String) obj).startsWith("Received:"))
                    updateSmsStatus((String)obj);
                break;
            case "isConnectedToDatabase":
                // Writes CameraListAdapter.message under the user id messages node only once both
                // the reference and the id exist. The completion listener shows commandsent or
                // commandnotsent.
                if (FirebaseHelper.messagesRef!=null&&userId!=null)
                    FirebaseHelper.messagesRef.child(userId).child("messages").setValue(CameraListAdapter.message, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            if (databaseError==null)
                                StyledToast.success(PhotogalleryView.this, getString(R.string.commandsent), Toast.LENGTH_LONG).show();
                            else
                                StyledToast.error(PhotogalleryView.this, getString(R.string.commandnotsent), Toast.LENGTH_LONG).show();
                        }
                    });
                break;
        }
    }

    /**
     * Swaps the sent icon for the delivered icon of the take-photo or take-video command, chosen
     * by substring. Take*photo is checked first, and a status with neither substring leaves the
     * icons unchanged.
     */
    private void updateSmsStatus(String smsStatus) {
        if (smsStatus.contains("Take*photo")){
            ((ImageView)findViewById(R.id.TakePhotoSent)).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.TakePhotoDeliv)).setVisibility(View.VISIBLE);
        } else if (smsStatus.contains("Take*video")){
            ((ImageView)findViewById(R.id.TakeVideoSent)).setVisibility(View.INVISIBLE);
            ((ImageView)findViewById(R.id.TakeVideoDeliv)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copies remote config into views and preferences, then chooses an update check. Keys with a
     * language prefix use Locale.getDefault().getLanguage(), so a device set to German reads
     * de_text and de_address.
     */
    private void applyRemoteConfig() {
        FirebaseHelper.remoteConfig.fetch();
        if (!FirebaseHelper.remoteConfig.getString(Locale.getDefault().getLanguage() + "_text").equals("")) {
            try {
                TextView tv = ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).webText;
                tv.setVisibility(View.VISIBLE);
                tv.setText(FirebaseHelper.remoteConfig.getString(Locale.getDefault().getLanguage() + "_text"));
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String address = FirebaseHelper.remoteConfig.getString(Locale.getDefault().getLanguage() + "_address");
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + address));
                        startActivity(Intent.createChooser(intent, getString(R.string.openwith)));
                    }
                });
            } catch (Exception e) {
            }
        } else try {
            ((PhotogalleryCoverFragment) getFragmentManager().findFragmentById(R.id.leftpane)).webText.setVisibility(View.GONE);
        } catch (Exception e) {
        }


        // Lite (remoteguard) and full packages read separate keys. With ads on and payment
        // available, the lite package calls showLiteAdsPayment and the full one calls
        // checkFullAccount. With payment unavailable, ads are forced on and the disable-ads menu
        // item is hidden. With ads off, both flags are cleared.
        if (getPackageName().contains("remoteguard"))
            if (FirebaseHelper.remoteConfig.getBoolean("adsConsoleLite")) {
                if (FirebaseHelper.remoteConfig.getBoolean("paymentForLiteConsoleIsAvailable")) {
                    showLiteAdsPayment();
                } else {
                    prefs.edit().putBoolean("ads", true).apply();
                    prefs.edit().putBoolean("showDisableAdsItemInMenu", false).apply();
                }
            } else {
                prefs.edit().putBoolean("ads", false).apply();
                prefs.edit().putBoolean("showDisableAdsItemInMenu", false).apply();
            }
        else if (FirebaseHelper.remoteConfig.getBoolean("adsConsoleFull")) {
            if (FirebaseHelper.remoteConfig.getBoolean("paymentForFullConsoleIsAvailable")) {
                checkFullAccount();
            } else {
                prefs.edit().putBoolean("ads", true).apply();
                prefs.edit().putBoolean("showDisableAdsItemInMenu", false).apply();
            }
        } else {
            prefs.edit().putBoolean("ads", false).apply();
            prefs.edit().putBoolean("showDisableAdsItemInMenu", false).apply();
        }

        if (getPackageName().contains("remoteguard")) {
            // A config value of 0 falls back to 30000. Example: config 0 stores 30000, while
            // config 45000 stores 45000.
            prefs.edit().putLong("adsFreezeTime", FirebaseHelper.remoteConfig.getLong("adsFreezeTime") == 0 ? 30000 : FirebaseHelper.remoteConfig.getLong("adsFreezeTime")).apply();
            prefs.edit().putBoolean("showOwnAds", FirebaseHelper.remoteConfig.getBoolean("showOwnAds")).apply();
            prefs.edit().putString("ownAdsText", FirebaseHelper.remoteConfig.getString("ownAdsText")).apply();
            prefs.edit().putBoolean("allowIMAPparams", FirebaseHelper.remoteConfig.getBoolean("allowIMAPparams")).apply();
            prefs.edit().putString("ownAdsLink", FirebaseHelper.remoteConfig.getString("ownAdsLink")).apply();
        } else {
            // Same fallback as the lite branch, but read from the Full-suffixed keys.
            prefs.edit().putLong("adsFreezeTime", FirebaseHelper.remoteConfig.getLong("adsFreezeTimeFull") == 0 ? 30000 : FirebaseHelper.remoteConfig.getLong("adsFreezeTimeFull")).apply();
            prefs.edit().putBoolean("showOwnAds", FirebaseHelper.remoteConfig.getBoolean("showOwnAdsFull")).apply();
            prefs.edit().putString("ownAdsText", FirebaseHelper.remoteConfig.getString("ownAdsTextFull")).apply();
            prefs.edit().putBoolean("allowIMAPparams", FirebaseHelper.remoteConfig.getBoolean("allowIMAPparamsFull")).apply();
            prefs.edit().putString("ownAdsLink", FirebaseHelper.remoteConfig.getString("ownAdsLinkFull")).apply();
        }

        // Mirrors the webText step for the view with id textView2, which findViewById looks up
        // across the whole activity layout.
        if (!FirebaseHelper.remoteConfig.getString(Locale.getDefault().getLanguage() + "_text").equals("")) {
            try {
                ((TextView) findViewById(R.id.textView2)).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.textView2)).setText(FirebaseHelper.remoteConfig.getString(Locale.getDefault().getLanguage() + "_text"));
            } catch (Exception e) {
            }
        } else try {
            ((TextView) findViewById(R.id.textView2)).setVisibility(View.GONE);
        } catch (Exception e) {
        }

        phototrapAddress = FirebaseHelper.remoteConfig.getString("consolePhototrapAddress");
        // The built-in store address is used only when the config string is null or empty.
        if (phototrapAddress == null || phototrapAddress.equals(""))
            phototrapAddress = "https://play.google.com/store/apps/details?id=com.example.phototrap";

        // Unlike phototrapAddress, these are stored without a fallback. An empty config value is
        // saved, and onCreate then reads that empty string instead of its own defaults.
        facebookGroupAddress = FirebaseHelper.remoteConfig.getString("consolefacebookgroup");
        vkGroupAddress = FirebaseHelper.remoteConfig.getString("consolevkgroup");
        prefs.edit().putString("facebookGroupAddress", facebookGroupAddress).apply();
        prefs.edit().putString("vkGroupAddress", vkGroupAddress).apply();

        // Packages containing remote.guard go straight to checkForcedUpdate. The others use the
        // in-app update flow: immediate always, flexible only while checkUpdates is on (default
        // true). Any other consoleUpdate value starts no check.
        if (this.getPackageName().contains("remote.guard")) {
            checkForcedUpdate();
        } else {
            if (FirebaseHelper.remoteConfig.getString("consoleUpdate").equals("immediate")) {
                checkAppUpdate("immediate");
            }
            else if (FirebaseHelper.remoteConfig.getString("consoleUpdate").equals("flexible") && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkUpdates", true)) {
                checkAppUpdate("flexible");
            }
        }

        // Translation settings are picked by package in the same lite/full split as the ad keys
        // above.
        if (getPackageName().contains("remoteguard")) {
            prefs.edit().putBoolean("showImproveTranslation", FirebaseHelper.remoteConfig.getBoolean("showImproveTranslationLite")).apply();
            prefs.edit().putString("translationSheet", FirebaseHelper.remoteConfig.getString("translationSheetLite")).apply();
        } else {
            prefs.edit().putBoolean("showImproveTranslation", FirebaseHelper.remoteConfig.getBoolean("showImproveTranslationFull")).apply();
            prefs.edit().putString("translationSheet", FirebaseHelper.remoteConfig.getString("translationSheetFull")).apply();
        }
    }

    /**
     * When the ads flag is off, asks BillingGoogle to check the entitlement for the
     * photogallerycover context and returns true. When ads are already on, shows the disable-ads
     * menu item and returns false.
     */
    private boolean showLiteAdsPayment() {
        if (!prefs.getBoolean("ads", false)) {
            new BillingGoogle(this).checkEntitlement(false, "photogallerycover");
            return true;
        } else {
            prefs.edit().putBoolean("showDisableAdsItemInMenu", true).apply();
            return false;
        }
    }

    private boolean checkFullAccount() {
        // The device ANDROID_ID becomes part of the sign-in email, so each device signs in under
        // its own account.
        String uid = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        FirebaseHelper.auth.signInWithEmailAndPassword("consolefull" + uid + "@console.example", "PASSWORD_PLACEHOLDER")
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // Success clears userMissing. A failure sets it only when the error
                        // message contains no user record, and any other error keeps the earlier
                        // value.
                        if (task.isSuccessful())
                            userMissing = false;
                        else {
                            if (task.getException().getMessage().contains("no user record"))
                                userMissing = true;
                        }
                        // showAds is written only inside the completion listener, after the
                        // sign-in finishes.
                        prefs.edit().putBoolean("showAds", userMissing).apply();
                    }
                });
        // Returns before the sign-in completes, so the result reflects userMissing as it stood
        // before this call.
        return !userMissing;
    }

    /**
     * Prompts for a forced or optional update when a remote minimum version exceeds the installed
     * versionCode. It does nothing while remote config is null or the address key is empty.
     */
    private void checkForcedUpdate() {
        if (FirebaseHelper.remoteConfig != null) {

            // Packages containing remote.guard read the consoleForced keys and the others read the
            // consoleLiteForced keys, for the address here and for the version and force flag
            // below.
            String address = FirebaseHelper.remoteConfig.getString(getPackageName().contains("remote.guard") ? "consoleForcedUpdateAddress" : "consoleLiteForcedUpdateAddress");
            if (!address.equals("")) {
                try {
                    int versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                    // A non-numeric version string throws NumberFormatException. It is logged by
                    // the catch below and no prompt appears.
                    int remoteVersion = Integer.valueOf(FirebaseHelper.remoteConfig.getString(getPackageName().contains("remote.guard") ? "consoleForcedVersion" : "consoleLiteForcedVersion"));
                    // Example: installed 80, remote 82 → prompt. Installed 82, remote 82 →
                    // nothing.
                    if (remoteVersion > versionCode) {
                        // A set force flag opens forcedUpdate with action forced. Otherwise
                        // notforced opens only while checkUpdates is on or the package lacks
                        // remote.guard.
                        if (FirebaseHelper.remoteConfig.getBoolean(getPackageName().contains("remote.guard") ? "consoleForce" : "consoleLiteForce"))
                            startActivity(new Intent(this, forcedUpdate.class).setAction("forced").putExtra("address", address));
                        else if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("checkUpdates", true) || !getPackageName().contains("remote.guard"))
                            startActivity(new Intent(this, forcedUpdate.class).setAction("notforced").putExtra("address", address));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Asks the app update manager for update info. The success listener chooses a flow, and the
     * failure listener falls back to checkForcedUpdate. Every flow is started with request code
     * 55.
     */
    private void checkAppUpdate(final String priority) {
        appUpdateManager = AppUpdateManagerFactory.create(this);
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener() {
            @Override
            public void onSuccess(Object o) {
                handleUpdateInfo((AppUpdateInfo) o);
            }

            // Picks an action by availability: start a flexible or immediate flow, resume a
            // developer-triggered update, complete a downloaded one, or fall back to
            // checkForcedUpdate.
            public void handleUpdateInfo(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // FLEXIBLE is tried first whenever the store allows it or the priority asks
                    // for it, so an immediate priority still starts a flexible flow when flexible
                    // is allowed.
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) || priority.equals("flexible")) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    appUpdateInfo,
                                    AppUpdateType.FLEXIBLE,
                                    PhotogalleryView.this,
                                    55);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) || priority.equals("immediate")) {
                        // Reached only when flexible is neither allowed nor requested. A thrown
                        // exception is logged and nothing else happens.
                        try {
                            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, PhotogalleryView.this, 55);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    try {
                        // Resumes with IMMEDIATE regardless of the priority argument.
                        appUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                PhotogalleryView.this,
                                55
                        );
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.installStatus() == 11) {
                    // The update has been downloaded; finish installing it.
                    appUpdateManager.completeUpdate();
                } else checkForcedUpdate();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // A failed lookup still runs the forced update prompt check.
                checkForcedUpdate();
            }
        });
    }

    /**
     * Handles only request 555, used by the download and shortcut notification actions. An m extra
     * above 0 reloads photos and toasts newfound with the count. A null result or an m of 0 toasts
     * newnotfound. Both toasts are posted to run after this callback. Example: m 2 shows newfound
     * formatted with 2.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 555) {
            if (data != null && data.getIntExtra("m", 0) > 0) {
                ((PhotogalleryViewFragment) getFragmentManager().
                        findFragmentById(R.id.rightpane)).reloadPhotos(false);
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotogalleryView.this, getString(R.string.newfound, data.getIntExtra("m", 0)),
                                Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(PhotogalleryView.this, getString(R.string.newnotfound),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

    /**
     * Chooses where console files go. findStorageDir runs first because it sets
     * usesExternalStorage, which the checks here read.
     */
    public void setupStorage() {

        String sdPath = findStorageDir(this);
        String extPath;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat the card path found by findStorageDir is kept, and it may be null.
            sdCardPath = sdPath;
            // The internal setting, or no removable card, keeps the folder on primary external
            // storage even when sd was chosen.
            if (prefs.getString("storageConsole", "internal").equals("internal") || !usesExternalStorage)
                extPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            else extPath = sdPath;

            consoleFolder = new File(extPath + File.separator + "LtlHuntingTool");
            // The folder is created on first use, and its absolute path becomes both the static
            // consoleDir and the preference.
            if (!consoleFolder.exists()) consoleFolder.mkdirs();
            consoleDir = consoleFolder.getAbsolutePath();
            prefs.edit().putString("consoleDir", PhotogalleryView.consoleDir).apply();

        } else {
            // The preference is reset to the app data directory with storageConsole private when
            // the ads flag is on (default true), when sd is selected without a card, or when no
            // consoleDir is stored. Example: ads false, storageConsole sd, no card → reset.
            if ((prefs.getBoolean("ads", true) || (prefs.getString("storageConsole", "private").equals("sd") && !usesExternalStorage)) || prefs.getString("consoleDir", "").isEmpty()) {
                prefs.edit().putString("consoleDir", this.getApplicationInfo().dataDir).apply();
                prefs.edit().putString("storageConsole", "private").apply();
            }
        }

    }

    /**
     * Returns a removable storage path, or null, and sets usesExternalStorage to whether one was
     * found.
     */
    public String findStorageDir(Context context) {

        String sdCardPath = null;
        usesExternalStorage = false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop, fixed directory names under /mnt are probed in list order, and the
            // first writable directory wins.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                try {
                    String extsd[] = new String[]{"ext_card", "external_sd", "ext_sd", "external", "extSdCard", "externalSdCard"};
                    List<String> list = Arrays.asList(extsd);
                    Iterator<String> it = list.iterator();

                    while (it.hasNext()) {
                        String temp = it.next();
                        File sdCard = new File("/mnt/", temp);
                        if (sdCard.isDirectory() && sdCard.canWrite()) {
                            sdCardPath = sdCard.getAbsolutePath();
                            usesExternalStorage = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // From Lollipop on, the external media directories are walked. The first removable one
            // is taken and ends the loop.
            File[] file = context.getExternalMediaDirs();
            for (File f : file) {
                // A null entry sets the primary external path as a result without marking external
                // storage, and a later removable entry replaces it.
                if (f == null)
                    sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                else if (Environment.isExternalStorageRemovable(f)) {
                    sdCardPath = f.getAbsolutePath();
                    usesExternalStorage = true;
                    break;
                }
            }
        }

        // Below KitKat with no card found, storageConsole is forced to internal, so setupStorage
        // then uses primary external storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && !usesExternalStorage) {
            prefs.edit().putString("storageConsole", "internal").apply();
        }

        return sdCardPath;
    }

    /**
     * Matches by fully qualified class name against each entry of getRunningServices. The first
     * match returns true.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()))
                return true;
        }
        return false;
    }

    /**
     * True when any camera table has a row with smtp enabled and push or notif enabled, or when
     * the common preference file has common enabled and push not disabled. Example: one acorn row
     * with smtp and notif enabled → size 1 → true.
     */
    boolean hasActiveSmtp() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("acorn", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor1 = db.query("sifar", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor2 = db.query("sifar3g", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor3 = db.query("other", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor4 = db.query("balever", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor5 = db.query("acorn3g", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor6 = db.query("acorn4g", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor7 = db.query("spromise", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor8 = db.query("phototrap", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor9 = db.query("keepguard", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor10 = db.query("sifar35g", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);
        Cursor cursor11 = db.query("sifar4g", new String[]{"smtp", "push", "notif"}, "smtp=? AND ( push=? OR notif=? )", new String[]{
                "enabled", "enabled", "enabled"}, null, null, null);

        // The sum covers all twelve cursors, so it is the count of matching rows across every
        // camera table.
        int size = cursor.getCount() + cursor1.getCount() + cursor3.getCount() + cursor2.getCount() + cursor4.getCount() +
                cursor5.getCount() + cursor7.getCount() + cursor8.getCount() + cursor9.getCount() + cursor6.getCount() +
                cursor10.getCount() + cursor11.getCount();

        // && binds tighter than ||, so the two common-preference checks form one alternative. push
        // defaults to enabled, and common defaults to disabled.
        return size > 0 ||
                this.getSharedPreferences("common", MODE_PRIVATE).getString("common", "disabled").equals("enabled") &&
                        this.getSharedPreferences("common", MODE_PRIVATE).getString("push", "enabled").equals("enabled");
    }

    /**
     * The slide-out animation is applied after finish, so it replaces the default exit transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_to_right_out, R.anim.slide_to_left_out);
    }

    /**
     * Back unwinds one layer at a time: close the full image, then the calendar, then clear a date
     * filter by resetting the range to 0 and reloading, and only then offer to exit.
     */
    @Override
    public void onBackPressed() {
        if (((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).actionOpen)
            ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).bigImage.performClick();
        else if (((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).calendarOpen)
            ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).opencalendar(false);
        else if (((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).dateFiltered) {
            ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).dateFiltered = false;
            ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).calendarLayout.setVisibility(View.GONE);
            ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).dateFrom = 0;
            ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).dateTo = 0;
            ((PhotogalleryViewFragment) getFragmentManager().findFragmentById(R.id.rightpane)).reloadPhotos(true);
        } else {
            // Exiting needs confirmation, and the dialog also records whether the last camera
            // stays open next time.
            showExitDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // commit writes synchronously, so the last camera is saved before the activity is torn
        // down.
        prefs.edit().putString("lastPhone", phone).putString("lastType", camType).commit();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
        // Signs out the FirebaseHelper instance created in this onCreate.
        appServices.signOut();
    }

    /**
     * The checkbox is preloaded from openlast. Ok saves its state, and onCreate reads that
     * preference to decide whether to open the pane. Cancel only closes the dialog.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
        final View view = getLayoutInflater().inflate(R.layout.quitdialog, null);
        ((android.widget.CheckBox) view.findViewById(R.id.checkBox36)).setChecked(prefs.getBoolean("openlast", false));
        builder.setView(view);
        builder.setTitle(R.string.exit);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                prefs.edit().putBoolean("openlast", ((android.widget.CheckBox) view.findViewById(R.id.checkBox36)).isChecked()).apply();
                // finishAffinity closes this activity together with the activities below it in the
                // same task that share its affinity.
                PhotogalleryView.this.finishAffinity();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Clears the stored count for the current camera in notif.ser, then cancels its status-bar
     * notification. The two try blocks are independent, so a failure in the file step still lets
     * the cancel run.
     */
    public void applyNotifications() {
        try {
            // A missing notif.ser, unreadable data or a null phone throws here or below. The rest
            // of the file step is then skipped and the error is only logged.
            FileInputStream fis = openFileInput("notif.ser");
            ObjectInputStream ois = new ObjectInputStream(fis);
            notifMap = (HashMap) ois.readObject();
            ois.close();
            fis.close();
            // The common gallery is keyed as Common in the map. Any other gallery is keyed by its
            // phone string.
            notifMap.remove(phone.equals("common") ? "Common" : phone);
            FileOutputStream fos = openFileOutput("notif.ser", MODE_PRIVATE);
            ObjectOutputStream out = new ObjectOutputStream(fos);
            out.writeObject(notifMap);
            out.flush();
            out.close();
            fos.close();
            // The file is read back after writing, so notifMap holds exactly what was saved.
            fis = openFileInput("notif.ser");
            ois = new ObjectInputStream(fis);
            notifMap = (HashMap<String, Integer>) ois.readObject();
            ois.close();
            fis.close();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        try {
            // The notification id comes from the last four characters after the first character is
            // replaced with a. Example: +10000001234 → a10000001234 → 1234 → cancel(1234). For
            // favorite, avorite ends in rite, the parse fails and cancel(0) runs instead.
            String pphone = !phone.equals("common") ? "a" + phone.substring(1) : "common";
            NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
            // The common gallery uses the fixed id 99.
            if (pphone.equals("common"))
                mNotifyMgr.cancel(99);
            else
                try {
                    mNotifyMgr.cancel(Integer.valueOf(pphone.substring(pphone.length() - 4)));
                } catch (Exception e) {
                    e.printStackTrace();
                    mNotifyMgr.cancel(0);
                }
            // From API 24, active notifications can be listed. If none remain apart from ids -100
            // and 1, the id -100 notification is cancelled too.
            if (Build.VERSION.SDK_INT >= 24) {
                StatusBarNotification[] notifications = mNotifyMgr.getActiveNotifications();
                boolean hasNotifs = false;
                for (StatusBarNotification notification : notifications) {
                    if (!(notification.getId() == -100 || notification.getId() == 1)) {
                        hasNotifs = true;
                        break;
                    }
                }
                if (!hasNotifs)
                    mNotifyMgr.cancel(-100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Manages cam.db at version 25. onCreate builds the full current schema in one pass, and
     * onUpgrade brings older files forward step by step. A column added to one path and not the
     * other leaves fresh and upgraded installs with different tables.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version the next time
         * the database opens.
         */
        static final int DATABASE_VERSION = 25;
        /**
         * Kept so onUpgrade can reach the default shared preferences.
         */
        Context context;

        public DatabaseHelper(Context context) {
            super(context, "cam.db", null, DATABASE_VERSION);
            this.context = context;
        }

        /**
         * Runs only when cam.db does not exist yet. Columns listed without a type, such as
         * smtpToMail or push, are accepted by SQLite without a declared type.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Settings for the phototrap type. Its pphone column is what the camera lookups in
            // PhotogalleryView match against.
            db.execSQL("create table phototrap ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode text," + "photores text," + "delay text," +
                    "interval text," + "photoflash text,"
                    + "sendpreview text," + "sendpicture text," + "videores text," + "videoflash text,"
                    + "videomode text," + "videolength text," + "sendvideomode text,"
                    + "lapse text," + "lapseHH text," + "lapseMM text," + "lapseSS text," + "sendsms text," +
                    "sendmms text," + "smsphone text," + "mmsphone text," +
                    "remotecloud text," + "remotesms text," + "ctrlsms text," + "confsms text," + "ctrlnumber text," +
                    "hidden text," + "hiddenflash text," +
                    "sendemail text," + "emailto text," + "emailfrom text," +
                    "emailfrompwd text," + "emailsmtp text," + "sendemailvia text," + "disablewifi text," +
                    "wifi text," + "radio text," +
                    "motion text," + "sense text," + "scale text," + "mask8 text," + "mask16 text," +
                    "motionmode text," + "alertsound text," + "sensor text," +
                    "smtpToMail," + "smtpFromMail," + "smtpToPassword," +
                    "sms," + "smtp," + "push," + "mms," + "notif," + "smtprefresh," + "mmsrefresh," +
                    "username," + "userpwd," + "autoauth," + "cloud," +
                    "turn," + "turnserver," + "turnusername," + "turnuserpwd," +
                    "keepfilesnumber," + "dutytimer," +
                    "timerOnH," + "timerOnMin," + "timerOffH," + "timerOffMin," + "testemail);");
            // Every camera table ends with the same group of mail and notification columns
            // (smtpToMail through mmsrefresh). hasActiveSmtp queries its smtp, push and notif.
            db.execSQL("create table acorn ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode text," + "fotosize text," + "videosize text,"
                    + "fotonumber text," + "videolength text," + "delayMin text,"
                    + "delaySec text," + "serial text," + "sense text," + "lapse text,"
                    + "lapseHH text," + "lapseMM text," + "lapseSS text," + "sidePIR text,"
                    + "MMStype text," + "MMSlimit text," + "timer text," + "timeronHH text,"
                    + "timeronMin text," + "timeroffHH text," + "timeroffMin text,"
                    + "timer2 text," + "timer2onHH text," + "timer2onMin text,"
                    + "timer2offHH text," + "timer2offMin text," + "SMScontrol text,"
                    + "phone2orEmail text," + "phone3orEmail text," + "Email text,"
                    + "smtpToMail," + "smtpFromMail," + "smtpToPassword," +
                    "sms," + "smtp," + "push," + "mms," + "notif," + "smtprefresh," + "keepfilesnumber," + "mmsrefresh);");
            db.execSQL("create table acorn3g ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode text," + "fotosize text," + "videosize text,"
                    + "fotonumber text," + "videolength text," + "delayMin text,"
                    + "delaySec text," + "serial text," + "sense text," + "timestamp text,"
                    + "lapse text," + "lapseHH text," + "lapseMM text," + "lapseSS text,"
                    + "sidePIR text," + "MMStype text," + "MMSlimit text,"
                    + "timer text," + "timeronHH text," + "timeronMin text,"
                    + "timeroffHH text," + "timeroffMin text," + "timer2 text,"
                    + "timer2onHH text," + "timer2onMin text," + "timer2offHH text,"
                    + "timer2offMin text," + "SMScontrol text," + "phone1 text,"
                    + "phone2 text," + "Email1 text," + "Email2 text,"
                    + "FullSizeEmail text," + "smtpToMail," + "smtpFromMail,"
                    + "smtpToPassword," + "sms," + "smtp," + "push," + "mms," + "notif," +
                    "smtprefresh," + "keepfilesnumber," + "mmsrefresh);");
            db.execSQL("create table acorn4g ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode text," + "fotosize text," + "videosize text,"
                    + "fotonumber text," + "videolength text," + "delayMin text,"
                    + "delaySec text," + "serial text," + "sense text," + "timestamp text,"
                    + "lapse text," + "lapseHH text," + "lapseMM text," + "lapseSS text,"
                    + "sidePIR text," + "MMStype text," + "MMSlimit text,"
                    + "timer text," + "timeronHH text," + "timeronMin text,"
                    + "timeroffHH text," + "timeroffMin text," + "timer2 text,"
                    + "timer2onHH text," + "timer2onMin text," + "timer2offHH text,"
                    + "timer2offMin text," + "SMScontrol text," + "sendsize text,"
                    + "phone1 text," + "phone2 text," + "Email1 text," + "Email2 text,"
                    + "FullSizeEmail text," + "smtpToMail," + "smtpFromMail,"
                    + "smtpToPassword," + "sms," + "smtp," + "push," + "mms," + "notif," +
                    "smtprefresh," + "keepfilesnumber," + "mmsrefresh);");
            db.execSQL("create table sifar ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode text," + "fotosize text," + "videosize text,"
                    + "fotonumber text," + "videolength text," + "delay text,"
                    + "delayH text," + "delayMin text," + "delaySec text,"
                    + "serial text," + "sense text," + "lapse text,"
                    + "lapseHH text," + "lapseMM text," + "lapseSS text,"
                    + "MMSlimit text," + "timer text," + "timeronHH text,"
                    + "timeronMin text," + "timeroffHH text," + "timeroffMin text,"
                    + "SMScontrol text," + "phone1 text," + "phone2 text," + "phone3 text,"
                    + "phone4 text," + "email1 text," + "email2 text,"
                    + "email3 text," + "email4 text," + "zoom text,"
                    + "log text," + "sendlog text," + "smtpToMail," + "smtpFromMail,"
                    + "smtpToPassword," + "sms," + "smtp," + "push," + "mms," + "notif," +
                    "smtprefresh," + "keepfilesnumber," + "mmsrefresh);");
            // Same layout as sifar35g except the altern column.
            db.execSQL("create table sifar3g ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode text," + "fotosize text," + "videosize text,"
                    + "fotonumber text," + "videolength text," + "delay text,"
                    + "delayH text," + "delayMin text," + "delaySec text,"
                    + "serial text," + "sense text," + "lapse text,"
                    + "lapseHH text," + "lapseMM text," + "lapseSS text,"
                    + "MMSlimit text," + "timer text," + "timeronHH text,"
                    + "timeronMin text," + "timeroffHH text," + "timeroffMin text,"
                    + "SMScontrol text," + "phone1 text," + "phone2 text,"
                    + "email1 text," + "email2 text," + "cycle text,"
                    + "nightmode text," + "mms_ text," + "smtp_ text,"
                    + "ftp_ text," + "report text," + "reportHH text,"
                    + "reportMM text," + "camswitch text," + "smtpToMail,"
                    + "smtpFromMail," + "smtpToPassword," + "sms," + "smtp," + "push," + "mms," + "notif," +
                    "smtprefresh," + "keepfilesnumber," + "smsstatus," + "mmsrefresh);");
            // The other type stores ten command, value and sms slots instead of fixed settings.
            db.execSQL("create table other ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "getphoto text," + "command1 text,"
                    + "command2 text," + "command3 text," + "command4 text,"
                    + "command5 text," + "command6 text," + "command7 text,"
                    + "command8 text," + "command9 text," + "command10 text,"
                    + "value1 text," + "value2 text," + "value3 text," + "value4 text,"
                    + "value5 text," + "value6 text," + "value7 text," + "value8 text,"
                    + "value9 text," + "value10 text," + "sms1 text," + "sms2 text,"
                    + "sms3 text," + "sms4 text," + "sms5 text," + "sms6 text,"
                    + "sms7 text," + "sms8 text," + "sms9 text," + "sms10 text,"
                    + "smsbgnphone text," + "smsendphone text," + "phone1 text,"
                    + "phone2 text," + "phone3 text," + "phone4 text,"
                    + "mail1 text," + "mail2 text," + "mail3 text,"
                    + "mail4 text," + "smsbgnmail text," + "smsendmail text,"
                    + "smtpToMail," + "smtpFromMail," + "smtpToPassword,"
                    + "sms," + "smtp,"  + "push," + "mms," + "notif," + "smtprefresh," + "keepfilesnumber," + "mmsrefresh);");
            db.execSQL("create table balever ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode text," + "fotosize text," + "videosize text,"
                    + "fotonumber text," + "videolength text," + "delay text,"
                    + "delayMM text," + "delaySS text," + "stamp text,"
                    + "sense text," + "timer1 text," + "timer1onHH text,"
                    + "timer1onMM text," + "timer1offHH text," + "timer1offMM text,"
                    + "timer2 text," + "timer2onHH text," + "timer2onMM text,"
                    + "timer2offHH text," + "timer2offMM text," + "password text,"
                    + "serial text," + "lapse text," + "lapseHH text,"
                    + "lapseMM text," + "lapseSS text," + "orgname text,"
                    + "cycle text," + "audio text," + "gps text," + "sendmms text,"
                    + "phone1 text," + "phone2 text," + "phone3 text,"
                    + "senddata text," + "email1 text," + "email2 text,"
                    + "email3 text," + "ftpserver text," + "ftpport text,"
                    + "ftpaccount text," + "ftppwd text," + "SMSinterval text," + "smtpToMail," + "smtpFromMail,"
                    + "smtpToPassword," + "sms," + "smtp," + "push,"  +
                    "mms," + "notif," + "smtprefresh," + "keepfilesnumber," + "mmsrefresh);");
            // week is the only integer column here, while the other columns are text or untyped.
            db.execSQL("create table spromise ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode text," + "sense text,"
                    + "MMSlimit text," + "sendmode text," + "SMScontrol text,"
                    + "nightflash text,"
                    + "week integer," + "phone1 text,"
                    + "email1 text," + "gprssize text," + "sendvia text,"
                    + "sendto text," + "smtpToMail," + "smtpFromMail,"
                    + "smtpToPassword," + "sms," + "smtp," + "push,"
                    + "mms," + "notif," + "smtprefresh," + "keepfilesnumber," + "mmsrefresh);");
            // Most settings are integers, each paired with a text column of the same name ending
            // in smsstatus.
            db.execSQL("create table keepguard ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode integer," +
                    "modesmsstatus text," +
                    "photosize integer," +
                    "photosizesmsstatus text," +
                    "flashpower integer," +
                    "flashpowersmsstatus text," +
                    "videosize integer," +
                    "videosizesmsstatus text," +
                    "sense integer," +
                    "sensesmsstatus text," +
                    "imagesend integer," +
                    "imagesendsmsstatus text," +
                    "wireless integer," +
                    "wirelesssmsstatus text," +
                    "phone text," +
                    "email text," +
                    "smtpToMail," +
                    "smtpFromMail," +
                    "smtpToPassword," +
                    "sms," +
                    "smtp," +
                    "push," +
                    "mms," +
                    "notif," +
                    "smtprefresh," + "keepfilesnumber," + "mmsrefresh);");
            // The favorite and common tables use _id as the primary key and keep id as a plain
            // text column, unlike the camera tables.
            db.execSQL("create table favorite ("
                    + "_id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "time text," + "path text," + "id text);");
            db.execSQL("create table common ("
                    + "_id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "time text," + "path text," + "keepfilesnumber," + "id text);");
            db.execSQL("create table sifar35g ("
                    + "id integer primary key autoincrement," + "pphone text,"
                    + "name text," + "mode text,altern text," + "fotosize text," + "videosize text,"
                    + "fotonumber text," + "videolength text," + "delay text,"
                    + "delayH text," + "delayMin text," + "delaySec text,"
                    + "serial text," + "sense text," + "lapse text,"
                    + "lapseHH text," + "lapseMM text," + "lapseSS text,"
                    + "MMSlimit text," + "timer text," + "timeronHH text,"
                    + "timeronMin text," + "timeroffHH text," + "timeroffMin text,"
                    + "SMScontrol text," + "phone1 text," + "phone2 text,"
                    + "email1 text," + "email2 text," + "cycle text,"
                    + "nightmode text," + "mms_ text," + "smtp_ text,"
                    + "ftp_ text," + "report text," + "reportHH text,"
                    + "reportMM text," + "camswitch text," + "smtpToMail,"
                    + "smtpFromMail," + "smtpToPassword," + "sms," + "smtp," + "push," + "mms," + "notif," +
                    "smtprefresh," + "keepfilesnumber," + "smsstatus," + "mmsrefresh);");
            // The widest camera table. Its later columns come from upgrade cases 21 and 24 on
            // older installs.
            db.execSQL("create table sifar4g (id integer primary key autoincrement," +
                    "pphone text," + "name text," + "mode text," +
                    "sendphoto text," +
                    "sendvideo text," +
                    "sendsize text," +
                    "fotosize text," +
                    "videosize text," +
                    "fotonumber text," +
                    "sendpictures text," +
                    "videolength text," +
                    "delay text," +
                    "delayH text," +
                    "delayMin text," +
                    "delaySec text," +
                    "serial text," +
                    "sense text," +
                    "lapse text," +
                    "lapseHH text," +
                    "lapseMM text," +
                    "lapseSS text," +
                    "MMSlimit text," +
                    "timer text," +
                    "timeronHH text," +
                    "timeronMin text," +
                    "timeroffHH text," +
                    "timeroffMin text," +
                    "timer2 text," +
                    "timer2onHH text," +
                    "timer2onMin text," +
                    "timer2offHH text," +
                    "timer2offMin text," +
                    "SMScontrol text," +
                    "phone1 text," +
                    "phone2 text," +
                    "phone3 text," +
                    "phone4 text," +
                    "email1 text," +
                    "email2 text," +
                    "email3 text," +
                    "email4 text," +
                    "cycle text," +
                    "nightmode text," +
                    "flashpower text," +
                    "mms_ text," +
                    "smtp_ text," +
                    "ftp_ text," +
                    "report text," +
                    "reportHH text," +
                    "reportMM text," +
                    "camswitch text," +
                    "smtpToMail," +
                    "smtpFromMail," +
                    "smtpToPassword," +
                    "sms," +
                    "smtp," +
                    "push," +
                    "mms," +
                    "notif," +
                    "smtprefresh," +
                    "keepfilesnumber," +
                    "smsstatus," +
                    "smsstatusSend," +
                    "smsstatusPhones," +
                    "smsstatusEmails," +
                    "mmsrefresh);");
            // Failures are only logged, so onCreate finishes even if the smtp table cannot be
            // created.
            try{
                db.execSQL("create table smtp (_id integer primary key autoincrement,smtpToMail text,smtpToPassword text,imapServer text,imapPort text,foreground text,push,"+
                        "timerOnHH text,timerOnMM text,timerOffHH text,timerOffMM text,alwaysOn text,timer text,poll text);");
            }catch (SQLiteException e){
                e.printStackTrace();
            }
            try {
                // Seeds the single smtp row: empty address and password, port 993, foreground on,
                // push disabled, timers 0 and switches off. PhotogalleryView.onCreate reads the
                // first row of this table.
                db.execSQL("INSERT INTO smtp (smtpToMail, smtpToPassword, imapServer, imapPort, foreground, push, timerOnHH, timerOnMM, timerOffHH, timerOffMM,"+
                        " alwaysOn, timer, poll)Values ('','','','993','on','disabled','0','0','0','0','off','off','off')");
            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }

        /**
         * The cases have no break, so the stored version enters at its own case and falls through
         * every later one in order. Example: oldVersion 20 adds phototrap lapseSS, then the case
         * 21 columns, then keepfilesnumber (23) and the smsstatus columns (24). A version with no
         * matching case, such as 22, runs no statement.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            switch (oldVersion) {
                // Adds the timer columns to smtp, then clears all default shared preferences with
                // a synchronous commit.
                case 3:
                    db.execSQL("ALTER TABLE smtp ADD COLUMN timerOnHH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE smtp ADD COLUMN timerOnMM text DEFAULT '0';");
                    db.execSQL("ALTER TABLE smtp ADD COLUMN timerOffHH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE smtp ADD COLUMN timerOffMM text DEFAULT '0';");
                    db.execSQL("ALTER TABLE smtp ADD COLUMN alwaysOn text DEFAULT 'off';");
                    SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    editor.clear();
                    editor.commit();
                // Creates sifar3g and balever with fewer columns than onCreate does. Later cases
                // add the rest with ALTER TABLE, such as camswitch in 9 and the balever settings
                // in 14.
                case 4:
                    db.execSQL("create table sifar3g ("
                            + "id integer primary key autoincrement," + "pphone text,"
                            + "name text," + "mode text," + "fotosize text," + "videosize text,"
                            + "fotonumber text," + "videolength text," + "delay text,"
                            + "delayH text," + "delayMin text," + "delaySec text,"
                            + "serial text," + "sense text," + "lapse text,"
                            + "lapseHH text," + "lapseMM text," + "lapseSS text,"
                            + "MMSlimit text," + "timer text," + "timeronHH text,"
                            + "timeronMin text," + "timeroffHH text," + "timeroffMin text,"
                            + "SMScontrol text," + "phone1 text," + "phone2 text,"
                            + "email1 text," + "email2 text," + "cycle text,"
                            + "nightmode text," + "mms_ text," + "smtp_ text,"
                            + "ftp_ text," + "report text," + "reportHH text,"
                            + "reportMM text," + "smtpToMail,"
                            + "smtpFromMail," + "smtpToPassword," + "sms," + "smtp," + "push," + "mms," + "smtprefresh,"
                            + "mmsrefresh);");
                    db.execSQL("create table balever ("
                            + "id integer primary key autoincrement," + "pphone text,"
                            + "name text,"
                            + "smtpToMail,"
                            + "smtpFromMail," + "smtpToPassword," + "sms," + "smtp," + "push," + "mms," + "smtprefresh,"
                            + "mmsrefresh);");
                // Creates acorn3g, acorn4g and spromise. Their notif and keepfilesnumber columns
                // are added in cases 18 and 23.
                case 5:
                    db.execSQL("create table acorn3g ("
                            + "id integer primary key autoincrement," + "pphone text,"
                            + "name text," + "mode text," + "fotosize text," + "videosize text,"
                            + "fotonumber text," + "videolength text," + "delayMin text,"
                            + "delaySec text," + "serial text," + "sense text," + "timestamp text,"
                            + "lapse text," + "lapseHH text," + "lapseMM text," + "lapseSS text,"
                            + "sidePIR text," + "MMStype text," + "MMSlimit text,"
                            + "timer text," + "timeronHH text," + "timeronMin text,"
                            + "timeroffHH text," + "timeroffMin text," + "timer2 text,"
                            + "timer2onHH text," + "timer2onMin text," + "timer2offHH text,"
                            + "timer2offMin text," + "SMScontrol text," + "phone1 text,"
                            + "phone2 text," + "Email1 text," + "Email2 text,"
                            + "FullSizeEmail text," + "smtpToMail," + "smtpFromMail,"
                            + "smtpToPassword," + "sms," + "smtp," + "push," + "mms," + "smtprefresh,"
                            + "mmsrefresh);");
                    db.execSQL("create table acorn4g ("
                            + "id integer primary key autoincrement," + "pphone text,"
                            + "name text," + "mode text," + "fotosize text," + "videosize text,"
                            + "fotonumber text," + "videolength text," + "delayMin text,"
                            + "delaySec text," + "serial text," + "sense text," + "timestamp text,"
                            + "lapse text," + "lapseHH text," + "lapseMM text," + "lapseSS text,"
                            + "sidePIR text," + "MMStype text," + "MMSlimit text,"
                            + "timer text," + "timeronHH text," + "timeronMin text,"
                            + "timeroffHH text," + "timeroffMin text," + "timer2 text,"
                            + "timer2onHH text," + "timer2onMin text," + "timer2offHH text,"
                            + "timer2offMin text," + "SMScontrol text," + "sendsize text,"
                            + "phone1 text," + "phone2 text," + "Email1 text," + "Email2 text,"
                            + "FullSizeEmail text," + "smtpToMail," + "smtpFromMail,"
                            + "smtpToPassword," + "sms," + "smtp," + "push," + "mms," +
                                    "smtprefresh," + "mmsrefresh);");
                    db.execSQL("create table spromise (id integer primary key autoincrement,pphone text,name text,mode text,sense text,MMSlimit text,sendmode text,SMScontrol text," +
                            "phone1 text,email1 text,gprssize_ text," +
                            "sendvia text,sendto text,smtpToMail,smtpFromMail,smtpToPassword,sms,smtp,push,mms,smtprefresh,mmsrefresh);");
                // phototrap starts with a base column set here. Cases 10, 11, 15, 16, 17, 20, 21
                // and 23 add the rest.
                case 6:
                    db.execSQL("create table phototrap (id integer primary key autoincrement,pphone text,name text,mode text,photores text,delay text,photoflash text," +
                            "sendpreview text,sendpicture text,videores text,videoflash text,videomode text,videolength text,sendvideomode text," +
                            "lapse text,lapseHH text,lapseMM text,sendsms text,smsphone text,sendemail text,emailto text,emailfrom text,emailfrompwd text,emailsmtp text," +
                            "wifi text,radio text,smtpToMail," +
                            "smtpFromMail,smtpToPassword,sms,smtp,push,mms,smtprefresh,mmsrefresh);");
                // Creates keepguard without the smsstatus columns, which come in case 24. Also
                // adds two spromise columns, with week defaulting to 127.
                case 7:
                    db.execSQL("create table keepguard (id integer primary key autoincrement,pphone text,name text,mode integer," +
                            "photosize integer," + "flashpower integer," +
                            "videosize integer," +
                            "sense integer," + "imagesend integer," + "wireless integer," + "phone text," + "email text," +
                            "smtpToMail," + "smtpFromMail," + "smtpToPassword,sms,smtp,push,mms,smtprefresh,mmsrefresh);");
                    db.execSQL("ALTER TABLE spromise ADD COLUMN nightflash text DEFAULT 'on';");
                    db.execSQL("ALTER TABLE spromise ADD COLUMN week integer DEFAULT 127;");
                // Adds the favorite table with the same columns onCreate uses.
                case 8:
                    db.execSQL("create table favorite (_id integer primary key autoincrement,pphone text,name text,time text,path text,id text);");
                // Rows already in sifar3g get camswitch set to on.
                case 9:
                    db.execSQL("ALTER TABLE sifar3g ADD COLUMN camswitch text DEFAULT 'on';");
                // Existing phototrap rows get the defaults listed here.
                case 10:
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN mmsphone text DEFAULT '';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN sendmms text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN ctrlsms text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN ctrlnumber text DEFAULT '';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN confsms text DEFAULT 'on';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN hidden text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN hiddenflash text DEFAULT 'off';");
                case 11:
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN motion text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN sense text DEFAULT '5';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN scale text DEFAULT '8';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN mask8 text DEFAULT '';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN mask16 text DEFAULT '';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN motionmode text DEFAULT 'indoor';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN alertsound text DEFAULT 'on';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN sensor text DEFAULT 'off';");
                // common is created without keepfilesnumber, which case 23 adds.
                case 12:
                    db.execSQL("create table common (_id integer primary key autoincrement,pphone text,name text,time text,path text,id text);");
                // Adds the polling switch to smtp, off for existing rows.
                case 13:
                    db.execSQL("ALTER TABLE smtp ADD COLUMN poll text DEFAULT 'off';");
                // Creates sifar35g and sifar4g with base columns, then adds the remaining balever
                // settings, each with a default for existing rows.
                case 14:
                    db.execSQL("create table sifar35g (id integer primary key autoincrement,pphone text,name text,mode text," +
                            "fotosize text,videosize text,fotonumber text,videolength text,delay text,delayH text,delayMin text,delaySec text," +
                            "serial text,sense text,lapse text,lapseHH text,lapseMM text,lapseSS text,MMSlimit text,timer text,timeronHH text,timeronMin text," +
                            "timeroffHH text,timeroffMin text,SMScontrol text,phone1 text,phone2 text," +
                            "email1 text,email2 text,cycle text,nightmode text,mms_ text," +
                            "smtp_ text,ftp_ text,report text,reportHH text,reportMM text,camswitch text,smtpToMail,smtpFromMail,smtpToPassword,sms,smtp,push,mms,smtprefresh," +
                            "mmsrefresh);");
                    db.execSQL("create table sifar4g (id integer primary key autoincrement,pphone text,name text,mode text," +
                            "fotosize text,videosize text,fotonumber text,videolength text,delay text," +
                            "delayH text,delayMin text,delaySec text,serial text,sense text,lapse text," +
                            "lapseHH text,lapseMM text,lapseSS text,MMSlimit text,timer text,timeronHH text,timeronMin text,timeroffHH text,timeroffMin text,SMScontrol text," +
                            "phone1 text,phone2 text,email1 text,email2 text,cycle text," +
                            "nightmode text,mms_ text,smtp_ text,ftp_ text,report text,reportHH text,reportMM text,camswitch text,smtpToMail," +
                            "smtpFromMail,smtpToPassword,sms,smtp,push,mms,smtprefresh,mmsrefresh);");
                    db.execSQL("ALTER TABLE balever ADD COLUMN mode text DEFAULT 'photo';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN fotosize text DEFAULT '5';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN videosize text DEFAULT '1080';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN fotonumber text DEFAULT '1';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN videolength text DEFAULT '5';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN delay text DEFAULT 'M';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN delayMM text DEFAULT '1';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN delaySS text DEFAULT '3';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN sense text DEFAULT 'normal';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN stamp text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer1 text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer1onHH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer1onMM text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer1offHH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer1offMM text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer2 text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer2onHH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer2onMM text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer2offHH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN timer2offMM text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN password text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN serial text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN lapse text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN lapseHH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN lapseMM text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN lapseSS text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN orgname text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN cycle text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN audio text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN gps text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN sendmms text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN phone1 text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN phone2 text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN phone3 text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN senddata text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN email1 text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN email2 text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN email3 text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN ftpserver text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN ftpport text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN ftpaccount text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN ftppwd text DEFAULT '';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN SMSinterval text DEFAULT 'off';");
                // phototrap gains its mail route and wifi options.
                case 15:
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN sendemailvia text DEFAULT 'mobile';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN disablewifi text DEFAULT 'off';");
                // phototrap gains its account and cloud columns.
                case 16:
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN username text DEFAULT '';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN userpwd text DEFAULT '';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN autoauth text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN cloud text DEFAULT 'off';");
                // phototrap gains testemail, on by default.
                case 17:
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN testemail text DEFAULT 'on';");
                // Adds notif, disabled by default, to all twelve camera tables. hasActiveSmtp
                // filters on this column in each of them.
                case 18:
                    db.execSQL("ALTER TABLE acorn ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE acorn3g ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE acorn4g ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE sifar ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE sifar3g ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE sifar35g ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE spromise ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE keepguard ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN notif text DEFAULT 'disabled';");
                    db.execSQL("ALTER TABLE other ADD COLUMN notif text DEFAULT 'disabled';");
                // Adds the smtp timer switch, off by default.
                case 19:
                    db.execSQL("ALTER TABLE smtp ADD COLUMN timer text DEFAULT 'off';");
                // Completes the phototrap time-lapse fields with seconds.
                case 20:
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN lapseSS text DEFAULT '0';");
                // Adds the IMAP server settings to smtp, the newer sifar4g columns, the phototrap
                // relay columns, and altern to sifar35g.
                case 21:
                    db.execSQL("ALTER TABLE smtp ADD COLUMN imapServer text DEFAULT '';");
                    db.execSQL("ALTER TABLE smtp ADD COLUMN imapPort text DEFAULT '993';");
                    db.execSQL("ALTER TABLE smtp ADD COLUMN foreground text DEFAULT 'on';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN sendphoto text DEFAULT 'on';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN sendvideo text DEFAULT 'on';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN sendsize text DEFAULT '0';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN phone3 text DEFAULT '';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN phone4 text DEFAULT '';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN email3 text DEFAULT '';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN email4 text DEFAULT '';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN flashpower text DEFAULT 'full';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN sendpictures text DEFAULT '1';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN timer2 text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN timer2onHH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN timer2onMin text DEFAULT '0';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN timer2offHH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN timer2offMin text DEFAULT '0';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN turn text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN turnserver text DEFAULT '';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN turnusername text DEFAULT '';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN turnuserpwd text DEFAULT '';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN interval text DEFAULT '30';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN remotecloud text DEFAULT 'on';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN remotesms text DEFAULT 'on';");
                    db.execSQL("ALTER TABLE sifar35g ADD COLUMN altern text DEFAULT 'off';");
                // Adds keepfilesnumber with default 0 to the twelve camera tables and common, then
                // the phototrap duty timer columns.
                case 23:
                    db.execSQL("ALTER TABLE acorn ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE acorn3g ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE acorn4g ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE sifar ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE sifar3g ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE sifar35g ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE sifar4g ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE balever ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE spromise ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE keepguard ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE other ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE common ADD COLUMN keepfilesnumber text DEFAULT '0';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN dutytimer text DEFAULT 'off';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN timerOnH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN timerOnMin text DEFAULT '0';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN timerOffH text DEFAULT '0';");
                    db.execSQL("ALTER TABLE phototrap ADD COLUMN timerOffMin text DEFAULT '0';");
                case 24:
                    // The first ALTER that fails skips the remaining ones in this block. The error
                    // is logged, and onUpgrade still returns normally.
                    try{
                        db.execSQL("ALTER TABLE sifar3g ADD COLUMN smsstatus text DEFAULT '0';");
                        db.execSQL("ALTER TABLE sifar35g ADD COLUMN smsstatus text DEFAULT '0';");
                        db.execSQL("ALTER TABLE sifar4g ADD COLUMN smsstatus text DEFAULT '0';");
                        db.execSQL("ALTER TABLE sifar4g ADD COLUMN smsstatusSend text DEFAULT '0';");
                        db.execSQL("ALTER TABLE sifar4g ADD COLUMN smsstatusPhones text DEFAULT '0';");
                        db.execSQL("ALTER TABLE sifar4g ADD COLUMN smsstatusEmails text DEFAULT '0';");
                        db.execSQL("ALTER TABLE keepguard ADD COLUMN modesmsstatus text DEFAULT '';");
                        db.execSQL("ALTER TABLE keepguard ADD COLUMN photosizesmsstatus text DEFAULT '';");
                        db.execSQL("ALTER TABLE keepguard ADD COLUMN flashpowersmsstatus text DEFAULT '';");
                        db.execSQL("ALTER TABLE keepguard ADD COLUMN videosizesmsstatus text DEFAULT '';");
                        db.execSQL("ALTER TABLE keepguard ADD COLUMN sensesmsstatus text DEFAULT '';");
                        db.execSQL("ALTER TABLE keepguard ADD COLUMN imagesendsmsstatus text DEFAULT '';");
                        db.execSQL("ALTER TABLE keepguard ADD COLUMN wirelesssmsstatus text DEFAULT '';");
                    }catch (SQLException e){
                        e.printStackTrace();
                    }
            }
        }
    }
}
