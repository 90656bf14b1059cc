/*
 * Keeps an IMAP session to the mailbox stored in the smtp table and saves attachments of unseen
 * camera messages into per-camera folders and tables, with connection and download notifications.
 * onCreate loads the login and, when push is configured, arms a ten-minute noop alarm and a
 * network listener whose availability callbacks send networkUp. onStartCommand dispatches on the
 * action extra to start, cancel or probe a FetchTask, which connects the static store and inbox,
 * runs fetchNewMessages, then idles with a listener that calls it on each arrival. onCancelled
 * decides whether to reconnect. Pending message numbers persist through saveSeenMessages.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.AsyncTask;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import androidx.core.app.NotificationCompat;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.sun.mail.imap.IMAPFolder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.event.MessageCountEvent;
import javax.mail.event.MessageCountListener;
import javax.mail.internet.MimeUtility;
import javax.mail.search.FlagTerm;

/**
 * Email listener and downloader using the JavaMail API.
 */

public class IMAPListener extends Service {
    /**
     * Server host and port as text from the smtp table. FetchTask uses them only when the server
     * is non-empty; otherwise it builds a host from the part of the address after "@" and connects
     * on 993. The port is parsed with Integer.valueOf, so text that is not a number makes the
     * connect step fail into its catch.
     */
    String imapServer;
    String imapPort;

    /**
     * Password from the smtp table, passed to store.connect together with the address held in
     * pushPhones. An empty value makes onCreate stop the service before any alarm or listener is
     * set up.
     */
    String mailPassword;

    /**
     * Only onDestroy reads this handler, removing all its pending callbacks and messages when it
     * is non-null.
     */
    Handler h;

    /**
     * Default preferences: the foreground flag that onCreate writes, consoleDir for the attachment
     * root, and timer, which onProgressUpdate reads.
     */
    SharedPreferences settings;
    /**
     * Private "Messages" preferences whose "messages" string set holds message numbers still to be
     * handled. saveSeenMessages writes it, and fetchNewMessages reads it back at the start of each
     * run.
     */
    SharedPreferences messages;
    /**
     * IMAP sequence numbers still to be handled, in order: numbers restored from preferences
     * first, then newly found unseen ones. It is created only when onCreate finds push configured,
     * so it stays null otherwise; saveSeenMessages and onDestroy check for that.
     */
    ArrayList<Integer> pendingMessageNumbers;

    /**
     * The current session. Its idle loop runs only while this field still refers to it, so
     * assigning a new FetchTask here ends an older task's loop after its next idle return. Many
     * paths also use the null check on this field to decide whether a cancel is needed.
     */
    FetchTask fetchTask = null;
    /**
     * Static, so the folder and store survive from one service instance to the next. FetchTask
     * reuses a store that is still connected and a folder that is still open instead of logging in
     * again. The noop, poll and ping threads call getMessageCount on this same folder.
     */
    static IMAPFolder inbox = null;
    static Store store;

    /**
     * Connection notification, posted with id 1 and passed to startForeground in foreground mode.
     */
    NotificationCompat.Builder notification;
    /**
     * Per-camera download notification, rebuilt by showNotification for each message and updated
     * by updateDownloadProgress under the same notificationId.
     */
    NotificationCompat.Builder notificationDownload;
    /**
     * Group summary posted with id -100, so that on Android N and later the per-camera
     * notifications collapse under the "messages" group.
     */
    NotificationCompat.Builder notificationMessage;
    NotificationManager notificationManager;
    ConnectivityManager connectivityManager;
    /**
     * Network state taken when the listener is registered. The connect and idle failure paths and
     * onCancelled read it to decide whether a reconnect makes sense.
     */
    NetworkInfo networkInfo;
    SQLiteDatabase db;

    /**
     * noopThread runs the count request of a noop command; idleThread is built from idleRunnable
     * on startidleboot.
     */
    Thread idleThread = null;
    Thread noopThread = null;

    String pushSetting;
    String pushPhones;
    String pollSetting;
    String alwaysOnSetting;
    String foregroundSetting;
    String currentPhone;
    String cameraId;

    /**
     * progressStream counts the bytes of the attachment being saved; each tick of the timer
     * divides that count by expectedSize to get a percentage.
     */
    CountingOutputStream progressStream;
    CountDownTimer timerDownload;

    /**
     * Id of the current download notification: the last four digits of the camera phone, 99 for
     * the common folder, 0 when the digits cannot be parsed, or -1 when no notification should be
     * posted.
     */
    int notificationId;
    /**
     * Prefix counter for renaming clashing file names in saveAttachment. fetchNewMessages resets
     * it to 0 at the start of each run, so the prefixes keep rising across all files saved in one
     * run.
     */
    int duplicateCount;
    /**
     * retryCount is reset on every start command, pollCounter counts noop count requests that
     * completed, and restartCount counts restart commands.
     */
    int retryCount;
    int pollCounter = 0;
    int restartCount = 0;

    /**
     * Denominator of the download percentage, set from each body part's size before that part is
     * saved. For a part of 1000 bytes it is 725, so 362 bytes written gives (int)(36200 / 725) =
     * 49 percent.
     */
    double expectedSize;

    /**
     * idleStopped is set true whenever the idle call ends or a probe fails, and false just before
     * idling. reconnectNeeded tells onCancelled whether to start a new task.
     */
    boolean stopRequested = false;
    boolean idleStopped;
    boolean reconnectNeeded;

    /**
     * running is set by the start actions and cleared by onDestroy and by onCancelled on stopidle.
     * The delayed restart in fetchNewMessages and the reconnect in onCancelled both require it.
     */
    boolean running = false;
    /**
     * pollingInProgress is set when a noop count request starts and cleared only when that request
     * succeeds, so a flag command that arrives while it is still set stops the service.
     */
    boolean pollingInProgress;
    boolean timedOut;
    /**
     * cancelRequested makes the download timer's next tick cancel itself and report failure
     * through onFinish.
     */
    boolean cancelRequested;
    boolean connectionError;
    boolean reacquireWakeLock;
    /**
     * pingSuccess is set true by every probe and reset to false by each start command and by
     * onCancelled. After idle returns, a false value means nothing probed the folder, so the loop
     * checks the connection itself.
     */
    boolean pingSuccess;
    /**
     * Gates updateDownloadProgress. fetchNewMessages sets it for each message from a camera with
     * notif enabled, and the completion branch clears it, so later timer ticks do not repost
     * progress.
     */
    boolean notificationsEnabled;
    /**
     * Per message: whether a notify-only camera's notification gets a tap action. It is read from
     * the matched row's smtprefresh column or from the common preferences.
     */
    boolean smtpRefresh;

    /**
     * Result of the last extractMessages call; fetchNewMessages reads only its first element.
     */
    LinkedList<MessageInfo> messageInfos;

    /**
     * Action of the last start command. The crash handler and onPreExecute also set it. onDestroy
     * and onCancelled branch on it: stopidle tears everything down, restart stops after closing
     * the store, and anything else leads to a restart.
     */
    String action;

    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * pollWakeLock is taken for one second on each start command. timeoutWakeLock is created by a
     * failed poll with a ten-minute timeout and released by onProgressUpdate or onDestroy.
     */
    PowerManager.WakeLock pollWakeLock;
    PowerManager.WakeLock timeoutWakeLock;
    private BroadcastReceiver receiver;
    /**
     * Phones that got a notification in the current fetchNewMessages run, cleared at its start. A
     * push camera is added once, but a notify-only camera is added again for each of its messages,
     * and showNotification derives counts from these repeats.
     */
    ArrayList<String> notificationPhones = new ArrayList<>();
    ArrayList<String> extraPhones = new ArrayList<>();
    private ConnectivityManager.NetworkCallback networkCallback;
    /**
     * Message counts per phone, or per "Common", loaded from and saved to notif.ser by
     * showNotification and decremented on a failed download.
     */
    Map<String, Integer> notificationCounts;

    /**
     * resumeOnNetwork arms one networkUp command for the next network availability; networkLost
     * and networkAvailable track the latest callback.
     */
    private boolean resumeOnNetwork;
    private boolean networkLost;
    private boolean networkAvailable;

    /**
     * The noop alarm's PendingIntent and the AlarmManager holding it, kept so the alarm can be
     * re-armed on each noop and cancelled in onDestroy.
     */
    private PendingIntent pintent;
    private AlarmManager am;

    /**
     * idleRunnable is built inside FetchTask. listener is the MessageCountListener added to the
     * folder each time the idle loop reopens it, and removed on teardown.
     */
    Runnable idleRunnable;
    Runnable noopRunnable;
    MessageCountListener listener;
    /**
     * The default handler found before the first instance set its own, so later instances do not
     * chain to earlier ones.
     */
    static Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Sets up crash handling and wake locks, loads the login from the smtp table, and then either
     * stops at once or arms the noop alarm and the network listener. Nothing connects here: on
     * Lollipop and later the network callback's first onAvailable sends networkUp, which starts
     * the first FetchTask; other paths start it through the startidle commands.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        if (previousHandler == null) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        // Installed on every create as the default for all threads. An uncaught exception on a
        // worker thread therefore only stops the service, which onDestroy then asks to restart.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {

                e.printStackTrace();
                Crashlytics.logException(e);

                // Setting startidle before stopSelf makes onDestroy take its restart branch and
                // broadcast to ServiceRestartReceiver, rather than clearing pending numbers and
                // wake locks as it does after a stopidle.
                action = "startidle";
                // stopForeground matches how the service was started; the foreground flag is the
                // one onCreate copies from the smtp row.
                if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                    stopForeground(true);
                }
                stopSelf();
                // The main thread cannot go on after this, so the process ends as it would
                // without this handler.
                if (previousHandler != null && thread == Looper.getMainLooper().getThread()) {
                    previousHandler.uncaughtException(thread, e);
                }
            }
        });

        // idleStopped starts true because no idle call is running yet.
        idleStopped = true;
        cancelRequested = false;

        running = false;
        connectionError = false;

        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Both locks are partial, keeping the CPU running with the screen off. wakeLock may later
        // be replaced by an untimed lock on startidle; pollWakeLock is taken with a one-second
        // timeout on each start command.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IMAPlistenerWakelock");
        pollWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IMAPlistenerPollWakelock");

        settings = PreferenceManager.getDefaultSharedPreferences(this);
        messages = getSharedPreferences("Messages", Context.MODE_PRIVATE);
        notificationsEnabled = false;
        smtpRefresh = false;

        // The loop overwrites the fields for each row, so when the table has several rows the last
        // one wins; with no rows every field stays null and takes the default below. This local db
        // hides the db field that fetchNewMessages uses.
        PhotogalleryView.DatabaseHelper dbHelper = new PhotogalleryView.DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = db.query("smtp", null, null, null, null, null, null);

        if (c.moveToFirst()) {
            do {
                pushSetting = c.getString(c.getColumnIndex("push"));
                pushPhones = c.getString(c.getColumnIndex("smtpToMail"));
                mailPassword = c.getString(c.getColumnIndex("smtpToPassword"));
                imapServer = c.getString(c.getColumnIndex("imapServer"));
                imapPort = c.getString(c.getColumnIndex("imapPort"));
                foregroundSetting = c.getString(c.getColumnIndex("foreground"));
                alwaysOnSetting = c.getString(c.getColumnIndex("alwaysOn"));

            } while (c.moveToNext());
        }
        c.close();
        db.close();

        // Defaults for missing columns: push disabled, empty address, password and server, port
        // 993, always-on and foreground off. With these defaults the check below stops the
        // service.
        if (pushSetting == null) {
            pushSetting = "disabled";
        }
        if (pushPhones == null) {
            pushPhones = "";
        }
        if (mailPassword == null) {
            mailPassword = "";
        }
        if (imapServer == null) {
            imapServer = "";
        }
        if (imapPort == null) {
            imapPort = "993";
        }
        if (alwaysOnSetting == null) {
            alwaysOnSetting = "off";
        }
        if (foregroundSetting == null) {
            foregroundSetting = "off";
        }
        // Every later foreground check reads this preference, so the smtp row's foreground column
        // alone chooses between startForeground and the background notification. The SDK-based
        // default in those checks matters only before this write.
        settings.edit().putBoolean("foreground", foregroundSetting.equals("on")).apply();

        // The service needs push enabled, an address and a password. Missing any of them, it stops
        // with stopidle, so onDestroy clears state instead of asking for a restart.
        if (pushSetting.equals("disabled") || pushPhones.equals("") || mailPassword.equals("")) {
            action = "stopidle";
            if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                stopForeground(true);
            }
            stopSelf();
        } else {
            // Created only in this branch, so a service that stopped above leaves it null.
            pendingMessageNumbers = new ArrayList<>();

            // Request code 2 and the noop action identify this alarm; onDestroy builds the same
            // intent and code to find and cancel it.
            Intent singleIntent = new Intent(getApplicationContext(), IMAPListener.class);

            singleIntent.putExtra("action", "noop");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                    settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                // On Android O and later in foreground mode the alarm starts the service through
                // getForegroundService, matching the startForeground call each command makes;
                // otherwise a plain service intent is used.
                pintent = PendingIntent.getForegroundService(this.getApplicationContext(), 2, singleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                pintent = PendingIntent.getService(this.getApplicationContext(), 2, singleIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }

            am = (AlarmManager) this.getApplicationContext().getSystemService(ALARM_SERVICE);

            // On Android M and later the alarm is one-shot and exact even in doze, and each noop
            // command re-arms it for another ten minutes (600000 ms). Older versions use an
            // inexact repeating alarm with the same period.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000, pintent);
            } else {
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000, 600000, pintent);
            }

            // Registration also arms resumeOnNetwork, so the first network callback starts the
            // session.
            registerNetworkListener();

        }
    }

    /**
     * Runs for every start command: keeps the connection notification in the configured mode,
     * takes a one-second wake lock, then acts on the intent's action extra. Each action string
     * matches at most one of the checks below. Any exception, including a null intent reaching
     * getStringExtra or a restart with no task, drops fetchTask and stops the service in the catch
     * at the end.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // In foreground mode startForeground is called on every command, reusing the builder
        // created once. In background mode the first command builds the notification, and later
        // commands leave foreground state.
        if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            if (notification == null) {
                createForegroundNotification();
            }
            startForeground(1, notification.build());
        } else {
            if (notification == null) {
                createBackgroundNotification();
            } else {
                stopForeground(true);
            }
        }

        // The timeout releases the lock after one second, covering the start of the work below.
        pollWakeLock.acquire(1000);

        // Resetting pingSuccess here lets the idle loop tell, once its idle call returns, whether
        // a probe ran since this command.
        retryCount = 0;
        pingSuccess = false;

        try {
            action = intent.getStringExtra("action");

            if (action == null)
                action = "";

            // noop re-arms the exact alarm and runs one count request on a new thread. The request
            // makes the server answer and, in JavaMail, a command on an idling folder ends the
            // idle. With pingSuccess reset above, the idle loop then checks the connection before
            // idling again.
            if (action.equals("noop")) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 600000, pintent);
                }

                // Both branches build the same runnable and thread; the second first drops the
                // reference to the previous noop thread. The runnable interrupts whichever thread
                // noopThread refers to when its count request returns.
                if (noopThread == null) {
                    noopRunnable = null;
                    noopRunnable = new Runnable() {
                        @Override
                        public void run() {
                            pollingInProgress = true;
                            try {
                                inbox.getMessageCount();
                                pollingInProgress = false;
                                pollCounter++;
                                noopThread.interrupt();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    noopThread = new Thread(noopRunnable);
                } else {
                    noopThread = null;
                    noopRunnable = null;
                    noopRunnable = new Runnable() {
                        @Override
                        public void run() {
                            pollingInProgress = true;
                            try {
                                inbox.getMessageCount();
                                pollingInProgress = false;
                                pollCounter++;
                                noopThread.interrupt();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    noopThread = new Thread(noopRunnable);
                }
                noopThread.start();
            }

            // flag acts only while a noop count request is unfinished or has failed, in which case
            // the service stops. Both inner branches stop the same way; the first also drops
            // fetchTask.
            if (action.equals("flag")) {
                if (pollingInProgress) {
                    if (fetchTask != null) {
                        fetchTask = null;
                        if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                            stopForeground(true);
                        }
                        stopSelf();
                    } else {
                        if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                            stopForeground(true);
                        }
                        stopSelf();
                    }
                }
            }
            // restart cancels the task so its idle loop ends, and pingServer's probe wakes the
            // idle call. onCancelled then sees restart, closes the store on a worker thread and
            // stops the service.
            if (action.equals("restart")) {
                restartCount = restartCount + 1;
                fetchTask.cancel(true);
                pingServer();

            }
            // hold clears reconnectNeeded before cancelling, so onCancelled, which runs once
            // doInBackground returns, does not start a new task.
            if (action.equals("hold")) {
                if (fetchTask != null) {
                    reconnectNeeded = false;
                    fetchTask.cancel(true);
                }
            }
            if (action.equals("wake")) {
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("alwaysOn", false);
            }
            // stopidle releases the wake lock unless the wakelock extra is true, then cancels and
            // probes the task so that onCancelled clears running and closes the store, then stops
            // the service. onDestroy sees stopidle and clears pending numbers and all wake locks
            // instead of asking for a restart.
            if (action.equals("stopidle")) {
                try {
                    boolean toGo = intent.getBooleanExtra("wakelock", false);
                    if (toGo == false)
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                } catch (Exception e) {
                }
                stopRequested = false;
                pingServer();

                if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                    stopForeground(true);
                }
                stopSelf();
            }
            // networkUp is sent when a network appears or comes back. An existing task is
            // cancelled and probed first, then a fresh task connects with the stored login.
            if (action.equals("networkUp")) {
                running = true;

                if (fetchTask != null) {
                    pingServer();
                    fetchTask = null;
                }

                fetchTask = new FetchTask();
                fetchTask.execute(pushPhones, mailPassword, imapServer, imapPort);

            }
            // startidleboot cancels any task and then, with push enabled, builds idleThread from
            // the current idleRunnable and starts a new task. fetchTask was cleared just above, so
            // the first branch is the one taken.
            if (action.equals("startidleboot")) {
                pingServer();
                fetchTask = null;

                running = true;
                idleStopped = false;
                if (pushSetting.equals("enabled")) {
                    if (alwaysOnSetting.equals("on") && !wakeLock.isHeld()) {
                    }

                    if (idleThread != null) {
                        idleThread = null;
                    }

                    idleThread = new Thread(idleRunnable);

                    if (fetchTask == null) {
                        fetchTask = new FetchTask();
                        fetchTask.execute(pushPhones, mailPassword, imapServer, imapPort);
                    } else if (fetchTask.isCancelled()) {
                        fetchTask.execute(pushPhones, mailPassword, imapServer, imapPort);
                    }

                }
            }
            // poll probes the folder on a new thread. A failure drops the task, takes a wake lock
            // with a ten-minute timeout and stops the service; onProgressUpdate or onDestroy
            // releases that lock.
            if (action.equals("poll")) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            inbox.getMessageCount();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (fetchTask != null) {
                                fetchTask.cancel(true);
                                fetchTask = null;
                            }
                            timeoutWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IMAPlistenerPollWakelock3");
                            timeoutWakeLock.acquire(600000);

                            if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                                stopForeground(true);
                            }
                            stopSelf();
                        }

                    }
                }).start();

            }

            // startidle re-reads the smtp row, so a changed login or server takes effect without
            // recreating the service, and then replaces any running task with a new one.
            if (action.equals("startidle")) {
                running = true;
                PhotogalleryView.DatabaseHelper dbHelper = new PhotogalleryView.DatabaseHelper(getApplicationContext());
                SQLiteDatabase db = dbHelper.getReadableDatabase();
                Cursor c = db.query("smtp", null, null, null, null, null, null);

                if (c.moveToFirst()) {
                    do {
                        pushSetting = c.getString(c.getColumnIndex("push"));
                        pushPhones = c.getString(c.getColumnIndex("smtpToMail"));
                        mailPassword = c.getString(c.getColumnIndex("smtpToPassword"));
                        imapServer = c.getString(c.getColumnIndex("imapServer"));
                        imapPort = c.getString(c.getColumnIndex("imapPort"));
                        foregroundSetting = c.getString(c.getColumnIndex("foreground"));
                        alwaysOnSetting = c.getString(c.getColumnIndex("alwaysOn"));

                    } while (c.moveToNext());
                }
                c.close();
                db.close();

                try {
                    // With the wakelock extra true, any held lock is swapped for an untimed one
                    // that stays held until stopidle or onDestroy releases it.
                    boolean toGo = intent.getBooleanExtra("wakelock", false);
                    if (toGo == true) {
                        if (wakeLock != null && wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "IMAPlistenerTimerWakelock");
                        wakeLock.acquire();
                    }
                } catch (Exception e) {
                }

                // pingServer cancels the old task before it is dropped; the old task's loop also
                // exits because fetchTask no longer refers to it.
                if (fetchTask != null) {
                    pingServer();
                    fetchTask = null;
                }
                fetchTask = new FetchTask();
                fetchTask.execute(pushPhones, mailPassword, imapServer, imapPort);
            }

        } catch (Exception e) {
            // The task is dropped without being cancelled, so its loop ends when it next compares
            // itself with fetchTask.
            e.printStackTrace();
            if (fetchTask != null) {
                fetchTask = null;
            }

            if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                stopForeground(true);
            }
            stopSelf();
        }
        // The base Service result is returned for every action.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Binding is not supported; clients talk to the service only through start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Creates the two channels on Android O and later, builds the connection notification, which
     * opens EmailLogin when tapped, and the group summary for camera messages, then cancels any
     * notification with id 1 so the startForeground that follows posts the fresh one. It runs once
     * per instance, on the first foreground-mode command.
     */
    protected void createForegroundNotification() {

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Email_listener has low importance for the ongoing connection status; Messages has
            // default importance so camera downloads can alert.
            String NOTIFICATION_CHANNEL_ID = "Email_listener";
            String channelName = "Connection to Email";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);

            String NOTIFICATION_CHANNEL_ID2 = "Messages";
            String channelName2 = "New messages";
            int importance2 = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel2 = new NotificationChannel(NOTIFICATION_CHANNEL_ID2, channelName2, importance2);
            notificationManager.createNotificationChannel(notificationChannel2);
        }

        notification = new NotificationCompat.Builder(this, "Email_listener")
                .setContentTitle((CharSequence) getString(R.string.connectingemail))
                .setContentText((CharSequence) getString(R.string.notifclick))
                .setSmallIcon(R.drawable.email1)
                .setOngoing(true);

        PendingIntent pIntent = PendingIntent.getActivity(this, 1, new Intent(this,
                EmailLogin.class), 0);

        notification.setContentIntent(pIntent);

        notificationMessage = new NotificationCompat.Builder(this, "Messages")
                .setContentTitle((CharSequence) getString(R.string.noimages))
                .setSubText("Messages from cameras")
                .setSmallIcon(R.drawable.photo_notif_icon)
                .setGroup("messages")
                .setGroupSummary(true)
                .setOnlyAlertOnce(false);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            notificationMessage.setGroupAlertBehavior(NotificationManager.IMPORTANCE_LOW);
        }

        notificationManager.cancel(1);
    }

    /**
     * Background counterpart: the same channels and tap action, but the connection notification
     * gets priority -1 and is not posted here. Below Android N the summary builder is not created,
     * and each use of notificationMessage sits behind the same N check.
     */
    protected void createBackgroundNotification() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "Email_listener";
            String channelName = "Connection to Email";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            notificationManager.createNotificationChannel(notificationChannel);

            String NOTIFICATION_CHANNEL_ID2 = "Messages";
            String channelName2 = "New messages";
            int importance2 = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel2 = new NotificationChannel(NOTIFICATION_CHANNEL_ID2, channelName2, importance2);
            notificationManager.createNotificationChannel(notificationChannel2);
        }

        notification = new NotificationCompat.Builder(this, "Email_listener")
                .setContentTitle((CharSequence) getString(R.string.connectingemail))
                .setContentText((CharSequence) getString(R.string.notifclick))
                .setSmallIcon(R.drawable.email1)
                .setOngoing(true)
                .setPriority(-1);

        PendingIntent pIntent = PendingIntent.getActivity(this, 1, new Intent(this,
                EmailLogin.class), 0);

        notification.setContentIntent(pIntent);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            notificationMessage = new NotificationCompat.Builder(this)
                    .setContentTitle((CharSequence) getString(R.string.noimages))
                    .setSubText("Messages from cameras")
                    .setSmallIcon(R.drawable.photo_notif_icon)
                    .setGroup("messages")
                    .setGroupSummary(true)
                    .setDefaults(0);
        }
    }

    /**
     * Updates the count for one camera in notif.ser and posts that camera's download notification.
     * Push cameras get a progress bar that updateDownloadProgress fills; notify-only cameras get a
     * sounding notification with an optional tap action. Each caller adds the phone to
     * notificationPhones before calling, so the list is not empty here.
     */
    protected void showNotification(String phone, String name, boolean push, boolean multi) {
        if (notificationPhones.size() > 0) {
            currentPhone = phone;
            try {
                notificationCounts = new HashMap<>();
                // A missing or unreadable file, as on first use, leaves an empty map.
                FileInputStream fis = openFileInput("notif.ser");
                ObjectInputStream ois = new ObjectInputStream(fis);
                notificationCounts = (HashMap) ois.readObject();
                ois.close();
                fis.close();

            } catch (Exception e) {
                notificationCounts = new HashMap<>();
            }
            // An empty map is seeded with the first listed phone at 0, so the push lookup below
            // finds a value for it.
            if (notificationCounts.size() == 0) {
                try {
                    notificationCounts.put(notificationPhones.get(0), 0);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Photo download failed", Toast.LENGTH_LONG).show();
                }
            }

            // Push count: the stored count plus the phone's occurrences in notificationPhones,
            // which is one, since push cameras are added once per run. A stored 2 becomes 3. A
            // phone with no stored entry makes the unboxing throw, leaving 0, so its count becomes
            // 1.
            if (push) {
                int cNumber = 0;
                try {
                    cNumber = notificationCounts.get(phone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                for (int i = 0; i < notificationPhones.size(); i++) {
                    if (notificationPhones.get(i).equals(phone)) {
                        cNumber = cNumber + 1;
                    }
                }
                notificationCounts.put(phone, cNumber);
            } else {
                // Notify-only count: the stored value is ignored, and the count is how many times
                // this run added the phone, one per message. The third notify-only message from a
                // camera in one run gives 3.
                int cNumber = 0;
                for (int i = 0; i < notificationPhones.size(); i++) {
                    if (notificationPhones.get(i).equals(phone)) {
                        cNumber = cNumber + 1;
                    }
                }
                notificationCounts.put(phone, cNumber);
            }

            // Save failures are swallowed; the title below still uses the in-memory map.
            try {
                FileOutputStream fos = null;
                try {
                    fos = openFileOutput("notif.ser", Context.MODE_PRIVATE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(notificationCounts);
                os.flush();
                os.close();
                fos.close();
            } catch (Exception e) {
            }

            long when = System.currentTimeMillis();

            notificationDownload = new NotificationCompat.Builder(this, "Messages");
            notificationDownload.setTicker(getString(R.string.notif_ticker))
                    .setSmallIcon(R.drawable.photo_notif_icon)
                    .setWhen(when);
            // Push downloads start with an empty progress bar and stay ongoing on O and later
            // until completion or failure. Notify-only messages sound through defaults flag 1, the
            // platform's DEFAULT_SOUND, and below O they alert only once per id.
            if (push) {
                notificationDownload.setProgress(100, 0, false)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(getString(R.string.keepactive)))
                        .setOnlyAlertOnce(false);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    notificationDownload.setOngoing(true);
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
                    notificationDownload.setOnlyAlertOnce(true);
                }

                notificationDownload.setDefaults(1);
            }

            if (notificationCounts.containsKey(phone)) {
                notificationCounts.get(phone);
            }

            // -1 means nothing is posted. For a camera the id is the last four characters of the
            // phone as a number, so a phone ending in 4567 gives 4567. A phone shorter than four
            // characters, an ending that is not digits or a missing count throws, and id 0 is
            // used. The title takes the plural form when the count is above 1.
            notificationId = -1;
            if (!phone.equalsIgnoreCase("Common")) {
                try {
                    if (notificationCounts.get(phone) > 1) {
                        notificationDownload.setContentTitle((CharSequence) (notificationCounts.get(phone) + " " + getString(R.string.notif_titles) + " " + name));
                    } else {
                        notificationDownload.setContentTitle((CharSequence) (getString(R.string.notif_title) + " " + name));
                    }

                    notificationId = Integer.valueOf(phone.substring(phone.length() - 4));

                } catch (Exception e) {
                    e.printStackTrace();
                    notificationId = 0;
                }
            } else {
                // The common folder uses id 99, but only while its notif preference is enabled;
                // otherwise the id stays -1.
                SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                if (commPath.getString("notif", "enabled").equals("enabled")) {
                    if (notificationCounts.get(phone) > 1) {
                        notificationDownload.setContentTitle((CharSequence) (notificationCounts.get(phone) + " " + getString(R.string.notif_title_coms)));
                    } else {
                        notificationDownload.setContentTitle((CharSequence) getString(R.string.notif_title_com));
                    }
                    notificationId = 99;
                }
            }

            if (notificationId != -1) {
                Intent nDownload;
                // Push cameras get their tap action later, from updateDownloadProgress on
                // completion.
                if (!push) {
                    // Only notify-only cameras with smtprefresh enabled get a tap action. It opens
                    // PhotogalleryView for that camera or for the common folder.
                    if (smtpRefresh) {
                        nDownload = new Intent(getApplicationContext(), PhotogalleryView.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        if (notificationId != 99) {
                            nDownload.setAction("cameraView").putExtra("phone", phone).putExtra("tname", name).putExtra("shortcut", true);
                        } else {
                            SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                            if (commPath.getString("notif", "enabled").equals("enabled")) {
                                nDownload.setAction("cameraView").putExtra("camtype", "common").putExtra("shortcut", true);
                            }
                        }

                        notificationDownload.setContentText((CharSequence) getString(R.string.clicktodownload));
                        // From API 16 the back stack is built from PhotogalleryView's declared
                        // parents. The PendingIntent request code is notificationId, so each
                        // camera keeps its own tap action under FLAG_UPDATE_CURRENT.
                        if (android.os.Build.VERSION.SDK_INT > 15) {
                            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());

                            stackBuilder.addParentStack(PhotogalleryView.class);

                            stackBuilder.addNextIntent(nDownload);

                            PendingIntent resultPendingIntent =
                                    stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

                            notificationDownload.setContentIntent(resultPendingIntent);
                        } else {
                            PendingIntent resultPendingIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{nDownload}, 0);
                            notificationDownload.setContentIntent(resultPendingIntent);
                        }

                    }

                    // Notify-only notifications join the "messages" group, with the summary posted
                    // first.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        notificationManager.notify(-100, notificationMessage.build());
                        notificationDownload.setGroup("messages");
                    }
                }

                // With more than one number pending, the notification stays ongoing while the
                // batch runs.
                try {
                    if (multi) {
                        notificationDownload.setOngoing(true);
                    } else {
                        notificationDownload.setOngoing(false);
                    }

                    // If posting under the computed id fails, the same notification is posted with
                    // id 0.
                    notificationManager.notify(notificationId, notificationDownload.build());
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationManager.notify(0, notificationDownload.build());
                }
            }
        }
    }

    /**
     * Processes unseen messages: the sender is looked up in each camera table in turn,
     * falling back to the common folder when none matches.
     */
    protected void fetchNewMessages() {
        // duplicateCount restarts at 0, so rename prefixes in saveAttachment start again at 1.
        messageInfos = new LinkedList<>();
        duplicateCount = 0;

        try {
            // Restores the pending message numbers saved by saveSeenMessages, so messages left
            // from an earlier run are handled first. Duplicates are skipped because pendingMessageNumbers may already
            // hold them from this service instance.
            Set<String> uids = messages.getStringSet("messages", null);

            // A stored entry that is not a number throws to the catch at the end, which starts a
            // new session.
            if (uids != null && uids.toArray().length > 0)
                for (int i = 0; i < uids.toArray().length; i++) {
                    int newInt = Integer.valueOf(uids.toArray()[i].toString());
                    if (!pendingMessageNumbers.contains(newInt))
                        pendingMessageNumbers.add(newInt);
                }

            // Searches only unseen messages. A message becomes seen only after its attachments
            // were saved, so a failed download is found again next time. pendingMessageNumbers holds IMAP sequence
            // numbers, not UIDs, and the server renumbers these when messages are expunged.
            Message[] messages = inbox.search(new FlagTerm(new Flags(Flags.Flag.SEEN), false));

            // Envelope, flags, content info and the X-mailer header are fetched for all found
            // messages in one batch instead of one round trip per message.
            FetchProfile fp = new FetchProfile();
            fp.add(FetchProfile.Item.ENVELOPE);
            fp.add(IMAPFolder.FetchProfileItem.FLAGS);
            fp.add(IMAPFolder.FetchProfileItem.CONTENT_INFO);
            fp.add("X-mailer");
            inbox.fetch(messages, fp);

            // New numbers are appended after the restored ones, so earlier leftovers are handled
            // first.
            for (int i = 0; i < messages.length; i++) {
                if (!pendingMessageNumbers.contains(messages[i].getMessageNumber()))
                    pendingMessageNumbers.add(messages[i].getMessageNumber());
            }

            // One list is reused for every message; extractMessages clears it per message.
            ArrayList<String> attachmentPaths = new ArrayList<>();

            Iterator it = pendingMessageNumbers.iterator();

            // Counting for showNotification restarts with each run.
            notificationPhones.clear();

            // A restored number beyond the current message count no longer exists and is dropped.
            int messageCount = inbox.getMessageCount();

            while (it.hasNext()) {
                int i = (int) it.next();
                if (i > messageCount) {
                    it.remove();
                    saveSeenMessages(true);
                    continue;
                }

                Message message = inbox.getMessage(i);

                // A From value with angle brackets is cut to the part inside them. Without them,
                // indexOf returns -1, substring(0, -1) throws, and the full string is kept.
                String sourceAdressMessage = message.getFrom()[0].toString();
                try {
                    sourceAdressMessage = sourceAdressMessage.substring(sourceAdressMessage.indexOf("<") + 1, sourceAdressMessage.indexOf(">"));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The db field holds this message's connection; it is closed at the end of the
                // iteration and on each early return.
                PhotogalleryView.DatabaseHelper dbHelper = new PhotogalleryView.DatabaseHelper(this);
                db = dbHelper.getWritableDatabase();
                // First of twelve camera tables, tried in a fixed order until one matches. A row
                // matches when smtp is enabled, its smtpFromMail equals the sender or is empty,
                // and notif or push is enabled, so an empty smtpFromMail matches any sender. Only
                // the first matching row is used.
                Cursor acornCursor =
                        db.query("acorn", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                if (acornCursor.moveToFirst()) {
                    String fMail = acornCursor.getString(acornCursor.getColumnIndex("name"));
                    String pPhone = acornCursor.getString(acornCursor.getColumnIndex("pphone"));
                    String notif = acornCursor.getString(acornCursor.getColumnIndex("notif"));
                    String push = acornCursor.getString(acornCursor.getColumnIndex("push"));
                    // A null smtprefresh column throws here and reaches the catch at the end,
                    // which starts a new session.
                    smtpRefresh = acornCursor.getString(acornCursor.getColumnIndex("smtprefresh")).equals("enabled");

                    // With notif enabled the camera's notification is counted and posted; push
                    // cameras are listed once per run, notify-only cameras once per message.
                    if (notif.equals("enabled")) {
                        notificationsEnabled = true;
                        if (push.equals("enabled")) {
                            if (!notificationPhones.contains(pPhone))
                                notificationPhones.add(pPhone);
                        } else
                            notificationPhones.add(pPhone);
                        // The last argument marks a batch with more than one pending number.
                        showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                    }

                    // With push enabled the attachment table is "a" plus the phone without its
                    // first character, and the folder is that same suffix: pphone "+123456" gives
                    // table "a123456" and folder "123456".
                    if (push.equals("enabled")) {
                        String tName = "a" + pPhone.substring(1);
                        cameraId = pPhone.substring(1);

                        try {
                            // Attachments are saved before the SEEN flag is set. A failure
                            // therefore leaves the message unseen on the server and its number
                            // still in pendingMessageNumbers. The early return below skips it.remove(), so the number
                            // stays persisted for the next run.
                            messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                            inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                            if (notif.equals("enabled")) {
                                // 100 finishes the progress notification and gives it the tap
                                // action.
                                updateDownloadProgress(100);
                            }

                        } catch (Exception e) {
                            // 101 reports the failure on the notification. Cancelling ends the
                            // idle loop, and onCancelled starts a new session because
                            // reconnectNeeded is set.
                            e.printStackTrace();
                            if (notificationDownload != null) {
                                updateDownloadProgress(101);
                            }
                            reconnectNeeded = true;

                            if (fetchTask != null) {
                                fetchTask.cancel(true);
                            }
                            acornCursor.close();
                            db.close();
                            return;
                        }

                        // A message that is not multipart yields no MessageInfo, but its
                        // notification is still completed.
                        if (messageInfos.size() == 0) {

                            if (notif.equals("enabled")) {
                                updateDownloadProgress(100);
                            }

                        } else {
                            // Each saved path goes into the camera table and into the common table
                            // with time, path and id "smtp"; the common row also carries pphone,
                            // but only while common is enabled in the "common" preferences.
                            MessageInfo mInfo = messageInfos.iterator().next();
                            if (mInfo.getAttachments().size() > 0) {
                                for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                    ContentValues values = new ContentValues();

                                    values.put("time", mInfo.getDate());
                                    values.put("path", mInfo.getAttachments().get(j));
                                    values.put("id", "smtp");

                                    db.insert(tName, null, values);

                                    SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                    if (commPath.getString("common", "disabled").equals("enabled")) {
                                        values.put("pphone", pPhone);
                                    }
                                    db.insert("common", null, values);
                                }
                            }
                        }
                    }

                } else {
                    // Second table, sifar, queried with the same filter only when acorn had no
                    // match; its branch handles the message exactly as the acorn branch does.
                    Cursor sifarCursor =
                            db.query("sifar", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                    "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);

                    if (sifarCursor.moveToFirst()) {
                        // The row's name becomes the camera name in the notification title.
                        String fMail = sifarCursor.getString(sifarCursor.getColumnIndex("name"));
                        String pPhone = sifarCursor.getString(sifarCursor.getColumnIndex("pphone"));
                        String notif = sifarCursor.getString(sifarCursor.getColumnIndex("notif"));
                        String push = sifarCursor.getString(sifarCursor.getColumnIndex("push"));
                        smtpRefresh = sifarCursor.getString(sifarCursor.getColumnIndex("smtprefresh")).equals("enabled");

                        if (notif.equals("enabled")) {
                            notificationsEnabled = true;
                            if (push.equals("enabled")) {
                                if (!notificationPhones.contains(pPhone))
                                    notificationPhones.add(pPhone);
                            } else
                                notificationPhones.add(pPhone);
                            showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                        }

                        if (push.equals("enabled")) {
                            String tName = "a" + pPhone.substring(1);
                            cameraId = pPhone.substring(1);

                            try {
                                messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                if (notif.equals("enabled")) {
                                    updateDownloadProgress(100);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                if (notificationDownload != null) {
                                    updateDownloadProgress(101);
                                }
                                reconnectNeeded = true;

                                if (fetchTask != null) {
                                    fetchTask.cancel(true);
                                }
                                sifarCursor.close();
                                db.close();
                                return;
                            }

                            if (messageInfos.size() == 0) {

                                if (notif.equals("enabled")) {
                                    updateDownloadProgress(100);
                                }

                            } else {
                                MessageInfo mInfo = messageInfos.iterator().next();
                                if (mInfo.getAttachments().size() > 0) {
                                    for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                        ContentValues values = new ContentValues();

                                        values.put("time", mInfo.getDate());
                                        values.put("path", mInfo.getAttachments().get(j));
                                        values.put("id", "smtp");

                                        db.insert(tName, null, values);

                                        SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                        if (commPath.getString("common", "disabled").equals("enabled")) {
                                            values.put("pphone", pPhone);
                                        }
                                        db.insert("common", null, values);
                                    }
                                }
                            }
                        }

                    } else {
                        // Third table, other, reached when neither acorn nor sifar matched, with
                        // the same filter and handling.
                        Cursor otherCursor =
                                db.query("other", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                        "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                        if (otherCursor.moveToFirst()) {
                            String fMail = otherCursor.getString(otherCursor.getColumnIndex("name"));
                            String pPhone = otherCursor.getString(otherCursor.getColumnIndex("pphone"));
                            String notif = otherCursor.getString(otherCursor.getColumnIndex("notif"));
                            String push = otherCursor.getString(otherCursor.getColumnIndex("push"));
                            smtpRefresh = otherCursor.getString(otherCursor.getColumnIndex("smtprefresh")).equals("enabled");

                            if (notif.equals("enabled")) {
                                notificationsEnabled = true;
                                if (push.equals("enabled")) {
                                    if (!notificationPhones.contains(pPhone))
                                        notificationPhones.add(pPhone);
                                } else
                                    notificationPhones.add(pPhone);
                                showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                            }

                            if (push.equals("enabled")) {
                                String tName = "a" + pPhone.substring(1);
                                cameraId = pPhone.substring(1);

                                try {
                                    messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                    inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                    if (notif.equals("enabled")) {
                                        updateDownloadProgress(100);
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    if (notificationDownload != null) {
                                        updateDownloadProgress(101);
                                    }
                                    reconnectNeeded = true;

                                    if (fetchTask != null) {
                                        fetchTask.cancel(true);
                                    }
                                    otherCursor.close();
                                    db.close();
                                    return;
                                }

                                if (messageInfos.size() == 0) {

                                    if (notif.equals("enabled")) {
                                        updateDownloadProgress(100);
                                    }

                                } else {
                                    MessageInfo mInfo = messageInfos.iterator().next();
                                    if (mInfo.getAttachments().size() > 0) {
                                        for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                            ContentValues values = new ContentValues();

                                            values.put("time", mInfo.getDate());
                                            values.put("path", mInfo.getAttachments().get(j));
                                            values.put("id", "smtp");

                                            // SQLiteDatabase.insert reports a failure by returning
                                            // -1 rather than throwing, so a missing camera table
                                            // does not stop the loop.
                                            db.insert(tName, null, values);

                                            SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                            if (commPath.getString("common", "disabled").equals("enabled")) {
                                                values.put("pphone", pPhone);
                                            }
                                            db.insert("common", null, values);
                                        }
                                    }
                                }
                            }

                        } else {
                            // Fourth table, sifar3g, tried after acorn, sifar and other found
                            // nothing.
                            Cursor sifar3gCursor =
                                    db.query("sifar3g", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                            "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                            if (sifar3gCursor.moveToFirst()) {
                                String fMail = sifar3gCursor.getString(sifar3gCursor.getColumnIndex("name"));
                                String pPhone = sifar3gCursor.getString(sifar3gCursor.getColumnIndex("pphone"));
                                String notif = sifar3gCursor.getString(sifar3gCursor.getColumnIndex("notif"));
                                String push = sifar3gCursor.getString(sifar3gCursor.getColumnIndex("push"));
                                smtpRefresh = sifar3gCursor.getString(sifar3gCursor.getColumnIndex("smtprefresh")).equals("enabled");

                                if (notif.equals("enabled")) {
                                    notificationsEnabled = true;
                                    if (push.equals("enabled")) {
                                        if (!notificationPhones.contains(pPhone))
                                            notificationPhones.add(pPhone);
                                    } else
                                        notificationPhones.add(pPhone);
                                    showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                }

                                if (push.equals("enabled")) {
                                    String tName = "a" + pPhone.substring(1);
                                    cameraId = pPhone.substring(1);

                                    try {
                                        messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                        inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                        if (notif.equals("enabled")) {
                                            updateDownloadProgress(100);
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        if (notificationDownload != null) {
                                            updateDownloadProgress(101);
                                        }
                                        reconnectNeeded = true;

                                        if (fetchTask != null) {
                                            fetchTask.cancel(true);
                                        }
                                        sifar3gCursor.close();
                                        db.close();
                                        return;
                                    }

                                    if (messageInfos.size() == 0) {

                                        if (notif.equals("enabled")) {
                                            updateDownloadProgress(100);
                                        }

                                    } else {
                                        MessageInfo mInfo = messageInfos.iterator().next();
                                        if (mInfo.getAttachments().size() > 0) {
                                            for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                ContentValues values = new ContentValues();

                                                values.put("time", mInfo.getDate());
                                                values.put("path", mInfo.getAttachments().get(j));
                                                values.put("id", "smtp");

                                                db.insert(tName, null, values);

                                                SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                if (commPath.getString("common", "disabled").equals("enabled")) {
                                                    values.put("pphone", pPhone);
                                                }
                                                db.insert("common", null, values);
                                            }
                                        }
                                    }
                                }

                            } else {
                                // Fifth table, balever. Because the lookup stops at the first
                                // match, a sender listed in several tables is handled only by the
                                // earliest of them.
                                Cursor baleverCursor =
                                        db.query("balever", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                                "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                                if (baleverCursor.moveToFirst()) {
                                    String fMail = baleverCursor.getString(baleverCursor.getColumnIndex("name"));
                                    String pPhone = baleverCursor.getString(baleverCursor.getColumnIndex("pphone"));
                                    String notif = baleverCursor.getString(baleverCursor.getColumnIndex("notif"));
                                    String push = baleverCursor.getString(baleverCursor.getColumnIndex("push"));
                                    smtpRefresh = baleverCursor.getString(baleverCursor.getColumnIndex("smtprefresh")).equals("enabled");

                                    if (notif.equals("enabled")) {
                                        notificationsEnabled = true;
                                        if (push.equals("enabled")) {
                                            if (!notificationPhones.contains(pPhone))
                                                notificationPhones.add(pPhone);
                                        } else
                                            notificationPhones.add(pPhone);
                                        showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                    }

                                    if (push.equals("enabled")) {
                                        String tName = "a" + pPhone.substring(1);
                                        cameraId = pPhone.substring(1);

                                        try {
                                            messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                            inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                            if (notif.equals("enabled")) {
                                                updateDownloadProgress(100);
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            if (notificationDownload != null) {
                                                updateDownloadProgress(101);
                                            }
                                            reconnectNeeded = true;

                                            if (fetchTask != null) {
                                                fetchTask.cancel(true);
                                            }
                                            baleverCursor.close();
                                            db.close();
                                            return;
                                        }

                                        if (messageInfos.size() == 0) {

                                            if (notif.equals("enabled")) {
                                                updateDownloadProgress(100);
                                            }

                                        } else {
                                            MessageInfo mInfo = messageInfos.iterator().next();
                                            // A MessageInfo with no saved attachments adds no rows
                                            // to either table.
                                            if (mInfo.getAttachments().size() > 0) {
                                                for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                    ContentValues values = new ContentValues();

                                                    values.put("time", mInfo.getDate());
                                                    values.put("path", mInfo.getAttachments().get(j));
                                                    values.put("id", "smtp");

                                                    db.insert(tName, null, values);

                                                    SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                    if (commPath.getString("common", "disabled").equals("enabled")) {
                                                        values.put("pphone", pPhone);
                                                    }
                                                    db.insert("common", null, values);
                                                }
                                            }
                                        }
                                    }

                                } else {
                                    // Sixth table, acorn3g. A row with an empty smtpFromMail in
                                    // any earlier table would have taken every sender before this
                                    // point.
                                    Cursor acorn3gCursor =
                                            db.query("acorn3g", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                                    "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                                    if (acorn3gCursor.moveToFirst()) {
                                        String fMail = acorn3gCursor.getString(acorn3gCursor.getColumnIndex("name"));
                                        String pPhone = acorn3gCursor.getString(acorn3gCursor.getColumnIndex("pphone"));
                                        String notif = acorn3gCursor.getString(acorn3gCursor.getColumnIndex("notif"));
                                        String push = acorn3gCursor.getString(acorn3gCursor.getColumnIndex("push"));
                                        smtpRefresh = acorn3gCursor.getString(acorn3gCursor.getColumnIndex("smtprefresh")).equals("enabled");

                                        if (notif.equals("enabled")) {
                                            notificationsEnabled = true;
                                            if (push.equals("enabled")) {
                                                if (!notificationPhones.contains(pPhone))
                                                    notificationPhones.add(pPhone);
                                            } else
                                                notificationPhones.add(pPhone);
                                            showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                        }

                                        if (push.equals("enabled")) {
                                            String tName = "a" + pPhone.substring(1);
                                            cameraId = pPhone.substring(1);

                                            try {
                                                messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                                inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                                if (notif.equals("enabled")) {
                                                    updateDownloadProgress(100);
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                if (notificationDownload != null) {
                                                    updateDownloadProgress(101);
                                                }
                                                reconnectNeeded = true;

                                                if (fetchTask != null) {
                                                    fetchTask.cancel(true);
                                                }
                                                acorn3gCursor.close();
                                                db.close();
                                                return;
                                            }

                                            if (messageInfos.size() == 0) {

                                                if (notif.equals("enabled")) {
                                                    updateDownloadProgress(100);
                                                }

                                            } else {
                                                MessageInfo mInfo = messageInfos.iterator().next();
                                                if (mInfo.getAttachments().size() > 0) {
                                                    for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                        ContentValues values = new ContentValues();

                                                        values.put("time", mInfo.getDate());
                                                        values.put("path", mInfo.getAttachments().get(j));
                                                        values.put("id", "smtp");

                                                        db.insert(tName, null, values);

                                                        SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                        if (commPath.getString("common", "disabled").equals("enabled")) {
                                                            values.put("pphone", pPhone);
                                                        }
                                                        db.insert("common", null, values);
                                                    }
                                                }
                                            }
                                        }

                                    } else {
                                        // Seventh table, spromise, with the same filter and the
                                        // same inserts into the "a"-prefixed table and common.
                                        Cursor spromiseCursor =
                                                db.query("spromise", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                                        "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                                        if (spromiseCursor.moveToFirst()) {
                                            String fMail = spromiseCursor.getString(spromiseCursor.getColumnIndex("name"));
                                            String pPhone = spromiseCursor.getString(spromiseCursor.getColumnIndex("pphone"));
                                            String notif = spromiseCursor.getString(spromiseCursor.getColumnIndex("notif"));
                                            String push = spromiseCursor.getString(spromiseCursor.getColumnIndex("push"));
                                            smtpRefresh = spromiseCursor.getString(spromiseCursor.getColumnIndex("smtprefresh")).equals("enabled");

                                            if (notif.equals("enabled")) {
                                                notificationsEnabled = true;
                                                if (push.equals("enabled")) {
                                                    if (!notificationPhones.contains(pPhone))
                                                        notificationPhones.add(pPhone);
                                                } else
                                                    notificationPhones.add(pPhone);
                                                showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                            }

                                            if (push.equals("enabled")) {
                                                String tName = "a" + pPhone.substring(1);
                                                cameraId = pPhone.substring(1);

                                                try {
                                                    messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                                    inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                                    if (notif.equals("enabled")) {
                                                        updateDownloadProgress(100);
                                                    }

                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                    if (notificationDownload != null) {
                                                        updateDownloadProgress(101);
                                                    }
                                                    reconnectNeeded = true;

                                                    if (fetchTask != null) {
                                                        fetchTask.cancel(true);
                                                    }
                                                    spromiseCursor.close();
                                                    db.close();
                                                    return;
                                                }

                                                if (messageInfos.size() == 0) {

                                                    if (notif.equals("enabled")) {
                                                        updateDownloadProgress(100);
                                                    }

                                                } else {
                                                    MessageInfo mInfo = messageInfos.iterator().next();
                                                    if (mInfo.getAttachments().size() > 0) {
                                                        for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                            ContentValues values = new ContentValues();

                                                            values.put("time", mInfo.getDate());
                                                            values.put("path", mInfo.getAttachments().get(j));
                                                            values.put("id", "smtp");

                                                            db.insert(tName, null, values);

                                                            SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                            if (commPath.getString("common", "disabled").equals("enabled")) {
                                                                values.put("pphone", pPhone);
                                                            }
                                                            db.insert("common", null, values);
                                                        }
                                                    }
                                                }
                                            }

                                        } else {
                                            // Eighth table, acorn4g.
                                            Cursor acorn4gCursor =
                                                    db.query("acorn4g", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                                            "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                                            if (acorn4gCursor.moveToFirst()) {
                                                String fMail = acorn4gCursor.getString(acorn4gCursor.getColumnIndex("name"));
                                                String pPhone = acorn4gCursor.getString(acorn4gCursor.getColumnIndex("pphone"));
                                                String notif = acorn4gCursor.getString(acorn4gCursor.getColumnIndex("notif"));
                                                String push = acorn4gCursor.getString(acorn4gCursor.getColumnIndex("push"));
                                                smtpRefresh = acorn4gCursor.getString(acorn4gCursor.getColumnIndex("smtprefresh")).equals("enabled");

                                                if (notif.equals("enabled")) {
                                                    notificationsEnabled = true;
                                                    if (push.equals("enabled")) {
                                                        if (!notificationPhones.contains(pPhone))
                                                            notificationPhones.add(pPhone);
                                                    } else
                                                        notificationPhones.add(pPhone);
                                                    showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                                }

                                                if (push.equals("enabled")) {
                                                    String tName = "a" + pPhone.substring(1);
                                                    cameraId = pPhone.substring(1);

                                                    try {
                                                        messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                                        inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                                        if (notif.equals("enabled")) {
                                                            updateDownloadProgress(100);
                                                        }

                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                        if (notificationDownload != null) {
                                                            updateDownloadProgress(101);
                                                        }
                                                        reconnectNeeded = true;

                                                        if (fetchTask != null) {
                                                            fetchTask.cancel(true);
                                                        }
                                                        acorn4gCursor.close();
                                                        db.close();
                                                        return;
                                                    }

                                                    if (messageInfos.size() == 0) {

                                                        if (notif.equals("enabled")) {
                                                            updateDownloadProgress(100);
                                                        }

                                                    } else {
                                                        MessageInfo mInfo = messageInfos.iterator().next();
                                                        if (mInfo.getAttachments().size() > 0) {
                                                            for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                                ContentValues values = new ContentValues();

                                                                values.put("time", mInfo.getDate());
                                                                values.put("path", mInfo.getAttachments().get(j));
                                                                values.put("id", "smtp");

                                                                db.insert(tName, null, values);

                                                                SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                                if (commPath.getString("common", "disabled").equals("enabled")) {
                                                                    values.put("pphone", pPhone);
                                                                }
                                                                db.insert("common", null, values);
                                                            }
                                                        }
                                                    }
                                                }

                                            } else {
                                                // Ninth table, phototrap.
                                                Cursor phototrapCursor =
                                                        db.query("phototrap", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                                                "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                                                if (phototrapCursor.moveToFirst()) {
                                                    String fMail = phototrapCursor.getString(phototrapCursor.getColumnIndex("name"));
                                                    String pPhone = phototrapCursor.getString(phototrapCursor.getColumnIndex("pphone"));
                                                    String notif = phototrapCursor.getString(phototrapCursor.getColumnIndex("notif"));
                                                    String push = phototrapCursor.getString(phototrapCursor.getColumnIndex("push"));
                                                    smtpRefresh = phototrapCursor.getString(phototrapCursor.getColumnIndex("smtprefresh")).equals("enabled");

                                                    if (notif.equals("enabled")) {
                                                        notificationsEnabled = true;
                                                        if (push.equals("enabled")) {
                                                            if (!notificationPhones.contains(pPhone))
                                                                notificationPhones.add(pPhone);
                                                        } else
                                                            notificationPhones.add(pPhone);
                                                        showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                                    }

                                                    if (push.equals("enabled")) {
                                                        String tName = "a" + pPhone.substring(1);
                                                        cameraId = pPhone.substring(1);

                                                        try {
                                                            messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                                            inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                                            if (notif.equals("enabled")) {
                                                                updateDownloadProgress(100);
                                                            }

                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                            if (notificationDownload != null) {
                                                                updateDownloadProgress(101);
                                                            }
                                                            reconnectNeeded = true;

                                                            if (fetchTask != null) {
                                                                fetchTask.cancel(true);
                                                            }
                                                            phototrapCursor.close();
                                                            db.close();
                                                            return;
                                                        }

                                                        if (messageInfos.size() == 0) {

                                                            if (notif.equals("enabled")) {
                                                                updateDownloadProgress(100);
                                                            }

                                                        } else {
                                                            MessageInfo mInfo = messageInfos.iterator().next();
                                                            if (mInfo.getAttachments().size() > 0) {
                                                                for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                                    ContentValues values = new ContentValues();

                                                                    values.put("time", mInfo.getDate());
                                                                    values.put("path", mInfo.getAttachments().get(j));
                                                                    values.put("id", "smtp");

                                                                    db.insert(tName, null, values);

                                                                    SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                                    if (commPath.getString("common", "disabled").equals("enabled")) {
                                                                        values.put("pphone", pPhone);
                                                                    }
                                                                    db.insert("common", null, values);
                                                                }
                                                            }
                                                        }
                                                    }

                                                } else {
                                                    // Tenth table, keepguard.
                                                    Cursor keepguardCursor =
                                                            db.query("keepguard", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                                                    "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                                                    if (keepguardCursor.moveToFirst()) {
                                                        String fMail = keepguardCursor.getString(keepguardCursor.getColumnIndex("name"));
                                                        String pPhone = keepguardCursor.getString(keepguardCursor.getColumnIndex("pphone"));
                                                        String notif = keepguardCursor.getString(keepguardCursor.getColumnIndex("notif"));
                                                        String push = keepguardCursor.getString(keepguardCursor.getColumnIndex("push"));
                                                        smtpRefresh = keepguardCursor.getString(keepguardCursor.getColumnIndex("smtprefresh")).equals("enabled");

                                                        if (notif.equals("enabled")) {
                                                            notificationsEnabled = true;
                                                            if (push.equals("enabled")) {
                                                                if (!notificationPhones.contains(pPhone))
                                                                    notificationPhones.add(pPhone);
                                                            } else
                                                                notificationPhones.add(pPhone);
                                                            showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                                        }

                                                        if (push.equals("enabled")) {
                                                            String tName = "a" + pPhone.substring(1);
                                                            cameraId = pPhone.substring(1);

                                                            try {
                                                                messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                                                inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                                                if (notif.equals("enabled")) {
                                                                    updateDownloadProgress(100);
                                                                }

                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                if (notificationDownload != null) {
                                                                    updateDownloadProgress(101);
                                                                }
                                                                reconnectNeeded = true;

                                                                if (fetchTask != null) {
                                                                    fetchTask.cancel(true);
                                                                }
                                                                keepguardCursor.close();
                                                                db.close();
                                                                return;
                                                            }

                                                            if (messageInfos.size() == 0) {

                                                                if (notif.equals("enabled")) {
                                                                    updateDownloadProgress(100);
                                                                }

                                                            } else {
                                                                MessageInfo mInfo = messageInfos.iterator().next();
                                                                if (mInfo.getAttachments().size() > 0) {
                                                                    for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                                        ContentValues values = new ContentValues();

                                                                        values.put("time", mInfo.getDate());
                                                                        values.put("path", mInfo.getAttachments().get(j));
                                                                        values.put("id", "smtp");

                                                                        db.insert(tName, null, values);

                                                                        SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                                        if (commPath.getString("common", "disabled").equals("enabled")) {
                                                                            values.put("pphone", pPhone);
                                                                        }
                                                                        db.insert("common", null, values);
                                                                    }
                                                                }
                                                            }
                                                        }

                                                    } else {
                                                        // Eleventh table, sifar35g.
                                                        Cursor sifar35gCursor =
                                                                db.query("sifar35g", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                                                        "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                                                        if (sifar35gCursor.moveToFirst()) {
                                                            String fMail = sifar35gCursor.getString(sifar35gCursor.getColumnIndex("name"));
                                                            String pPhone = sifar35gCursor.getString(sifar35gCursor.getColumnIndex("pphone"));
                                                            String notif = sifar35gCursor.getString(sifar35gCursor.getColumnIndex("notif"));
                                                            String push = sifar35gCursor.getString(sifar35gCursor.getColumnIndex("push"));
                                                            smtpRefresh = sifar35gCursor.getString(sifar35gCursor.getColumnIndex("smtprefresh")).equals("enabled");

                                                            if (notif.equals("enabled")) {
                                                                notificationsEnabled = true;
                                                                if (push.equals("enabled")) {
                                                                    if (!notificationPhones.contains(pPhone))
                                                                        notificationPhones.add(pPhone);
                                                                } else
                                                                    notificationPhones.add(pPhone);
                                                                showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                                            }

                                                            if (push.equals("enabled")) {
                                                                String tName = "a" + pPhone.substring(1);
                                                                cameraId = pPhone.substring(1);

                                                                try {
                                                                    messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                                                    inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                                                    if (notif.equals("enabled")) {
                                                                        updateDownloadProgress(100);
                                                                    }

                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    if (notificationDownload != null) {
                                                                        updateDownloadProgress(101);
                                                                    }
                                                                    reconnectNeeded = true;

                                                                    if (fetchTask != null) {
                                                                        fetchTask.cancel(true);
                                                                    }
                                                                    sifar35gCursor.close();
                                                                    db.close();
                                                                    return;
                                                                }

                                                                if (messageInfos.size() == 0) {

                                                                    if (notif.equals("enabled")) {
                                                                        updateDownloadProgress(100);
                                                                    }

                                                                } else {
                                                                    MessageInfo mInfo = messageInfos.iterator().next();
                                                                    if (mInfo.getAttachments().size() > 0) {
                                                                        for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                                            ContentValues values = new ContentValues();

                                                                            values.put("time", mInfo.getDate());
                                                                            values.put("path", mInfo.getAttachments().get(j));
                                                                            values.put("id", "smtp");

                                                                            db.insert(tName, null, values);

                                                                            SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                                            if (commPath.getString("common", "disabled").equals("enabled")) {
                                                                                values.put("pphone", pPhone);
                                                                            }
                                                                            db.insert("common", null, values);
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        } else {
                                                            // Twelfth and last camera table, sifar4g; a miss
                                                            // here falls through to the common folder below.
                                                            Cursor sifar4gCursor =
                                                                    db.query("sifar4g", new String[]{"name", "pphone", "smtp", "smtpFromMail", "notif", "push", "smtprefresh"},
                                                                            "smtp=? AND ( smtpFromMail=? OR smtpFromMail=? ) AND (notif=? OR push=?)", new String[]{"enabled", sourceAdressMessage, "", "enabled", "enabled"}, null, null, null);
                                                            if (sifar4gCursor.moveToFirst()) {
                                                                String fMail = sifar4gCursor.getString(sifar4gCursor.getColumnIndex("name"));
                                                                String pPhone = sifar4gCursor.getString(sifar4gCursor.getColumnIndex("pphone"));
                                                                String notif = sifar4gCursor.getString(sifar4gCursor.getColumnIndex("notif"));
                                                                String push = sifar4gCursor.getString(sifar4gCursor.getColumnIndex("push"));
                                                                smtpRefresh = sifar4gCursor.getString(sifar4gCursor.getColumnIndex("smtprefresh")).equals("enabled");

                                                                if (notif.equals("enabled")) {
                                                                    notificationsEnabled = true;
                                                                    if (push.equals("enabled")) {
                                                                        if (!notificationPhones.contains(pPhone))
                                                                            notificationPhones.add(pPhone);
                                                                    } else
                                                                        notificationPhones.add(pPhone);
                                                                    showNotification(pPhone, fMail, push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                                                }

                                                                if (push.equals("enabled")) {
                                                                    String tName = "a" + pPhone.substring(1);
                                                                    cameraId = pPhone.substring(1);

                                                                    try {
                                                                        messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                                                        inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                                                        if (notif.equals("enabled")) {
                                                                            updateDownloadProgress(100);
                                                                        }

                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                        if (notificationDownload != null) {
                                                                            updateDownloadProgress(101);
                                                                        }
                                                                        reconnectNeeded = true;

                                                                        if (fetchTask != null) {
                                                                            fetchTask.cancel(true);
                                                                        }
                                                                        sifar4gCursor.close();
                                                                        db.close();
                                                                        return;
                                                                    }

                                                                    if (messageInfos.size() == 0) {

                                                                        if (notif.equals("enabled")) {
                                                                            updateDownloadProgress(100);
                                                                        }

                                                                    } else {
                                                                        MessageInfo mInfo = messageInfos.iterator().next();
                                                                        if (mInfo.getAttachments().size() > 0) {
                                                                            for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                                                ContentValues values = new ContentValues();

                                                                                values.put("time", mInfo.getDate());
                                                                                values.put("path", mInfo.getAttachments().get(j));
                                                                                values.put("id", "smtp");

                                                                                db.insert(tName, null, values);

                                                                                SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                                                if (commPath.getString("common", "disabled").equals("enabled")) {
                                                                                    values.put("pphone", pPhone);
                                                                                }
                                                                                db.insert("common", null, values);
                                                                            }
                                                                        }
                                                                    }
                                                                }

                                                            } else {
                                                                // No camera table matched. The message goes to the
                                                                // common folder only when common is enabled in the
                                                                // "common" preferences, whose notif, push and
                                                                // smtprefresh values default to enabled. Otherwise
                                                                // its number is dropped from pendingMessageNumbers without the message
                                                                // being flagged seen.
                                                                SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                                                                if (commPath.getString("common", "disabled").equals("enabled")) {
                                                                    String notif = commPath.getString("notif", "enabled");
                                                                    String push = commPath.getString("push", "enabled");
                                                                    smtpRefresh = commPath.getString("smtprefresh", "enabled").equals("enabled");
                                                                    // The mailbox's folder, which the common
                                                                    // gallery's delete dialog removes.
                                                                    cameraId = pushPhones;

                                                                    if (notif.equals("enabled")) {
                                                                        notificationsEnabled = true;
                                                                        if (push.equals("enabled")) {
                                                                            if (!notificationPhones.contains("Common"))
                                                                                notificationPhones.add("Common");
                                                                        } else
                                                                            notificationPhones.add("Common");
                                                                        // The fixed name "Common" serves as both phone and
                                                                        // title, which gives id 99 in showNotification.
                                                                        showNotification("Common", "Common", push.equals("enabled"), pendingMessageNumbers.size() > 1);
                                                                    }

                                                                    if (push.equals("enabled")) {
                                                                        // Common messages are saved into the mailbox folder
                                                                        // set above and recorded only in the common table,
                                                                        // without pphone.
                                                                        String tName = "common";

                                                                        try {
                                                                            messageInfos = extractMessages(new Message[]{message}, attachmentPaths);
                                                                            inbox.setFlags(new Message[]{message}, new Flags(Flags.Flag.SEEN), true);

                                                                            if (notif.equals("enabled")) {
                                                                                updateDownloadProgress(100);
                                                                            }

                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                            if (notificationDownload != null) {
                                                                                updateDownloadProgress(101);
                                                                            }
                                                                            reconnectNeeded = true;

                                                                            if (fetchTask != null) {
                                                                                fetchTask.cancel(true);
                                                                            }
                                                                            db.close();
                                                                            return;
                                                                        }

                                                                        if (messageInfos.size() == 0) {

                                                                            if (notif.equals("enabled")) {
                                                                                updateDownloadProgress(100);
                                                                            }

                                                                        } else {
                                                                            MessageInfo mInfo = messageInfos.iterator().next();
                                                                            if (mInfo.getAttachments().size() > 0) {
                                                                                for (int j = 0; j < mInfo.getAttachments().size(); j++) {
                                                                                    ContentValues values = new ContentValues();

                                                                                    values.put("time", mInfo.getDate());
                                                                                    values.put("path", mInfo.getAttachments().get(j));
                                                                                    values.put("id", "smtp");

                                                                                    db.insert(tName, null, values);
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                            sifar4gCursor.close();
                                                        }
                                                        sifar35gCursor.close();
                                                    }
                                                    keepguardCursor.close();
                                                }
                                                phototrapCursor.close();
                                            }
                                            acorn4gCursor.close();
                                        }
                                        spromiseCursor.close();
                                    }
                                    acorn3gCursor.close();
                                }
                                baleverCursor.close();
                            }
                            sifar3gCursor.close();
                        }
                        otherCursor.close();
                    }
                    sifarCursor.close();
                }
                // The nested cursors close as their branches unwind, ending with acorn's cursor
                // and the connection here.
                acornCursor.close();
                db.close();
                // A number leaves pendingMessageNumbers only after its message was handled, and the stored set is
                // replaced right away. A crash between messages therefore reprocesses only those
                // still pending.
                it.remove();
                saveSeenMessages(true);

                // A cancel from another command, such as hold, restart or a failed probe, stops
                // the loop between messages; numbers not yet reached stay in the list and in
                // preferences.
                if (fetchTask.isCancelled()) {
                    break;
                }
            }
        } catch (Exception e) {
            // Any failure in the run, such as a lost connection, cancels the current task through
            // pingServer and schedules a new one.
            e.printStackTrace();
            reconnectNeeded = true;

            if (fetchTask != null) {
                pingServer();
                fetchTask = null;
            }
            // AsyncTask.execute must be called on the main thread, so the new task is posted to
            // the main looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // A stop or destroy since the failure cleared running; no new session follows.
                    if (running) {
                        fetchTask = new FetchTask();
                        fetchTask.execute(pushPhones, mailPassword, imapServer, imapPort);
                    }
                }
            });
        }
    }

    /**
     * Saves the attachments of each multipart message and returns one MessageInfo per multipart
     * message. Other messages are skipped, so a plain message yields an empty list. attachmentPaths is cleared
     * at the start of each message and handed to setAttachments, which copies it, so the caller
     * can pass the same list every time.
     */
    private LinkedList<MessageInfo> extractMessages(Message[] ms, ArrayList<String> attachmentPaths) throws IOException, MessagingException {
        LinkedList<MessageInfo> messageData = new LinkedList<>();

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

        for (int i = 0; i < ms.length; i++) {

            attachmentPaths.clear();

            if (ms[i].isMimeType("multipart/*")) {
                Multipart multiPart = (Multipart) ms[i].getContent();
                // The date is kept as whole seconds of the sent time: 12345678 ms becomes "12345".
                // That string is what fetchNewMessages stores in the time column.
                MessageInfo m = new MessageInfo(ms[i].getMessageNumber(), ms[i].getSubject(), ms[i].getFrom()[0].toString(), null, String.valueOf(ms[i].getSentDate().getTime() / 1000), null, false, null);
                for (int j = 0; j < multiPart.getCount(); j++) {
                    Part part = multiPart.getBodyPart(j);
                    // Set for every part, including ones that are not saved, so during a save it
                    // refers to the part being written.
                    expectedSize = part.getSize() * 0.725;

                    // A part is saved only when it has a non-empty file name, is not plain text
                    // and its disposition is attachment; inline parts with a file name are
                    // skipped.
                    if (part.getFileName() != null && !part.getFileName().equals("") && !part.isMimeType("text/plain")) {
                        if (part.getDisposition() != null &&
                                Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition())) {
                            String fileName = part.getFileName();
                            // MimeUtility.decodeText turns RFC 2047 encoded words in the name into
                            // plain text.
                            String decodedFileName = MimeUtility.decodeText(fileName);

                            // saveAttachment returns null when the name would leave the camera
                            // folder, and that null is added as a path.
                            String saveFile = saveAttachment(decodedFileName, part.getInputStream());
                            attachmentPaths.add(saveFile);

                        }
                    }
                }
                m.setAttachments(attachmentPaths);
                messageData.add(m);
            }
        }
        return messageData;
    }

    /**
     * Writes one attachment stream into the camera folder and returns its path as folder plus "/"
     * plus name, or null when the resolved file would not sit directly in that folder. It depends
     * on timerDownload from onPreExecute and on cameraId from fetchNewMessages.
     */
    public String saveAttachment(String fileName, InputStream input)
            throws IOException {

        // Files go to the camera's folder under consoleDir, named after cameraId.
        // fetchNewMessages sets cameraId just before extractMessages, either to the phone without
        // its first character or to the mailbox address (the common folder).
        File saveDir = new File(settings.getString("consoleDir", ""), cameraId);
        // mkdirs creates any missing levels of the folder.
        saveDir.mkdirs();

        // getName keeps only the last path element, so a name such as "dir/IMG1.JPG" is saved as
        // IMG1.JPG.
        fileName = new File(fileName).getName();

        File arr[] = saveDir.listFiles();

        // Renames until no file of that name exists. Each clash prefixes the running
        // duplicateCount to the original name; fetchNewMessages resets it to 0 every run. With
        // IMG1.JPG already present and the count at 0, the file is saved as 1IMG1.JPG, and the
        // next clash in the same run uses the prefix 2. When the directory cannot be listed, arr
        // is null and no renaming happens.
        if (arr != null) {
            String baseName = fileName;
            while (new File(saveDir, fileName).exists()) {
                duplicateCount = duplicateCount + 1;
                fileName = duplicateCount + baseName;
            }
        }

        File file;

        try {
            file = new File(saveDir, fileName);
            // The canonical check resolves links and dot segments; a name whose canonical parent
            // differs from the folder returns null without writing.
            File parent = file.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(saveDir.getCanonicalFile())) {
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The counting stream wraps the file so the timer can read getBytesWritten while bytes are
        // copied.
        progressStream = new CountingOutputStream(file.getAbsolutePath());
        BufferedOutputStream bos = new BufferedOutputStream(progressStream);
        BufferedInputStream bis = new BufferedInputStream(input);

        // The timer, built in onPreExecute, restarts its thirty minutes for each saved file and
        // ticks every 500 ms during the copy; it is cancelled here when the copy ends, and
        // updateDownloadProgress also cancels it on 100 or above.
        timerDownload.start();

        int aByte;
        // Bytes are copied one at a time through the buffers. An exception reaches
        // fetchNewMessages, whose failure report then cancels the timer.
        while ((aByte = bis.read()) != -1) {
            bos.write(aByte);
        }

        bos.flush();
        bos.close();
        bis.close();
        timerDownload.cancel();
        String attachedFile = saveDir + "/" + fileName;
        return attachedFile;
    }

    /**
     * Maps one value onto the download notification: below 100 it shows that percentage, 100 marks
     * completion and adds the tap action, and anything above 100 (101 is used) marks failure and
     * takes one off the camera's count. Nothing happens while notificationsEnabled is false.
     * fetchNewMessages calls it directly, and onProgressUpdate calls it on the main thread.
     */
    public void updateDownloadProgress(Integer... progress) {
        if (notificationsEnabled) {
            if (progress[0] < 100) {

                // A tick reporting 49 sets the bar to 49 of 100.
                notificationDownload.setProgress(100, progress[0], false);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    notificationDownload.setOngoing(true);
                }
                notificationManager.notify(notificationId, notificationDownload.build());
            } else if (progress[0] == 100) {
                // Completion stops the thirty-minute timer. The tap action opens PhotogalleryView for
                // the camera whose phone ends in notificationId, or the common folder for id 99
                // while its notif setting is enabled.
                timerDownload.cancel();
                Intent nDownload = new Intent(this, PhotogalleryView.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                notificationDownload.setProgress(0, 0, false);
                notificationDownload.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.downloadcomplete)))
                        .setContentText((CharSequence) getString(R.string.downloadcomplete));

                // Defaults 1 sounds the completion once; they are reset to 0 after posting.
                notificationDownload.setDefaults(1);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    notificationManager.notify(-100, notificationMessage.build());
                    notificationDownload.setGroup("messages");
                }
                // The phone is found by matching the id against the end of each stored key, so id
                // 4567 matches a key ending in 4567. Map order decides when two phones share those
                // digits; with no match the extra is an empty phone.
                String cPhone = "";
                if (notificationId != 99) {
                    for (Map.Entry<String, Integer> entry : notificationCounts.entrySet()) {
                        if (entry.getKey().toString().endsWith(String.valueOf(notificationId))) {
                            cPhone = entry.getKey().toString();
                            break;
                        }
                    }
                    nDownload.putExtra("phone", cPhone).putExtra("type", "smtp");
                } else {
                    SharedPreferences commPath = getSharedPreferences("common", Context.MODE_PRIVATE);
                    if (commPath.getString("notif", "enabled").equals("enabled")) {
                        nDownload.putExtra("camtype", "common");
                    }
                }
                // Clearing the flag here stops later timer ticks from turning the finished
                // notification back into a progress bar.
                notificationsEnabled = false;

                // With no id nothing is reposted, and the completion text set above stays only in
                // the builder.
                if (notificationId == -1) {
                    return;
                }
                if (android.os.Build.VERSION.SDK_INT > 15) {
                    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this.getApplicationContext());

                    stackBuilder.addParentStack(PhotogalleryView.class);

                    stackBuilder.addNextIntent(nDownload);

                    PendingIntent resultPendingIntent =
                            stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);

                    notificationDownload.setContentIntent(resultPendingIntent);
                } else {
                    // Below API 16 the tap action opens the gallery directly, without a back
                    // stack.
                    PendingIntent resultPendingIntent = PendingIntent.getActivities(getApplicationContext(), 0, new Intent[]{nDownload}, 0);
                    notificationDownload.setContentIntent(resultPendingIntent);
                }
                // The same fallback as in showNotification: id 0 if posting under the camera id
                // fails.
                try {
                    notificationManager.notify(notificationId, notificationDownload.build());
                } catch (Exception e) {
                    e.printStackTrace();
                    notificationManager.notify(0, notificationDownload.build());
                }
                // Sound defaults are cleared, so the next update of this builder is silent, and on
                // O and later the notification becomes dismissible.
                notificationDownload.setDefaults(0);

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    notificationDownload.setOngoing(false);
                }
            } else {
                // Failure: the timer stops, the bar is removed and the failure text is shown.
                timerDownload.cancel();

                notificationDownload.setProgress(0, 0, false);
                notificationDownload.setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(getString(R.string.downloadfailed)));

                notificationManager.notify(notificationId, notificationDownload.build());

                // The count file is re-read and one entry decremented: the "Common" key when the
                // id is 0, otherwise the first key ending in the id digits. Without a match the
                // loop leaves entry at the last key visited, and that key is decremented. A stored
                // 3 becomes 2.
                try {
                    FileInputStream fis = openFileInput("notif.ser");
                    ObjectInputStream ois = new ObjectInputStream(fis);
                    notificationCounts = (HashMap) ois.readObject();
                    ois.close();
                    fis.close();

                    Map.Entry<String, Integer> entry = null;

                    for (Map.Entry<String, Integer> e : notificationCounts.entrySet()) {
                        entry = e;
                        if (notificationId == 0) {
                            if (e.getKey().equals("Common")) {
                                break;
                            }
                        } else {
                            if (e.getKey().endsWith(String.valueOf(notificationId))) {
                                break;
                            }
                        }
                    }
                    if (entry != null) {
                        notificationCounts.put(entry.getKey(), (Integer) entry.getValue() - 1);
                    }
                    FileOutputStream fos = openFileOutput("notif.ser", Context.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(notificationCounts);
                    os.flush();
                    os.close();
                    fos.close();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tears down the alarm, the network listener and the session and saves the pending numbers. It
     * then either asks ServiceRestartReceiver to bring the service back or, after stopidle, clears
     * the pending list and releases every wake lock; the choice rests only on action.
     */
    @Override
    public void onDestroy() {
        if (h != null) {
            h.removeCallbacksAndMessages(null);
        }

        // Clearing running stops the delayed reconnect posted by fetchNewMessages and the
        // reconnect in onCancelled.
        running = false;
        fetchTask = null;

        if (wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }

        unregisterNetworkListener();
        // The same intent and request code as in onCreate, with FLAG_CANCEL_CURRENT, give a
        // PendingIntent matching the alarm, which AlarmManager.cancel then removes.
        Intent singleIntent = new Intent(getApplicationContext(), IMAPListener.class);

        singleIntent.putExtra("action", "noop");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
            pintent = PendingIntent.getForegroundService(this.getApplicationContext(), 2, singleIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            pintent = PendingIntent.getService(this.getApplicationContext(), 2, singleIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        if (pintent != null && am != null) {
            am.cancel(pintent);
            pintent.cancel();
        }

        // Merge mode adds the current numbers to those stored, so numbers pending when the service
        // ends are kept for the next run.
        saveSeenMessages(false);

        try {
            // pingServer cancels the task and probes the folder. The static store reference is
            // then cleared, so the next FetchTask logs in again.
            pingServer();

            if (store != null) {
                store = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            inbox = null;
            store = null;
        }

        // Any action other than stopidle, including the startidle set by the crash handler, leads
        // to a restart request; a null action takes the cleanup branch.
        if (action != null && !action.equals("stopidle")) {
            this.sendBroadcast(new Intent(this, ServiceRestartReceiver.class).setAction("YouWillNeverKillMeNew"));
        } else {
            if (pendingMessageNumbers != null) {
                pendingMessageNumbers.clear();
            }

            if (timerDownload != null) {
                timerDownload.cancel();
            }

            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }

            if (pollWakeLock != null) {
                if (pollWakeLock.isHeld()) {
                    pollWakeLock.release();
                }
            }

            if (timeoutWakeLock != null) {
                if (timeoutWakeLock.isHeld()) {
                    timeoutWakeLock.release();
                }
            }

        }

        super.onDestroy();
    }

    /**
     * Closes the folder without expunging and then the store on a worker thread, since onCancelled
     * calls it on the main thread, where the platform forbids network I/O. If either close throws,
     * for example because inbox is already null, the store is dropped and the service stops.
     */
    private void closeStoreAsync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    inbox.close(false);
                    inbox = null;
                    store.close();
                    store = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    store = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        stopForeground(true);
                    }

                    stopSelf();
                }
            }
        }).start();
    }

    /**
     * Cancels the current task and then probes the folder on a new thread; with no task it does
     * nothing. The probe sends a command on the idling folder, which in JavaMail ends the idle
     * call so the loop can see the cancel. pingSuccess is set before the probe, and a failed probe
     * marks idle as stopped.
     */
    private void pingServer() {

        Runnable ping = new Runnable() {
            @Override
            public void run() {
                try {
                    pingSuccess = true;
                    inbox.getMessageCount();
                } catch (Exception e) {
                    idleStopped = true;
                }
            }
        };

        Thread tping = new Thread(ping);

        if (fetchTask != null) {
            fetchTask.cancel(true);
            tping.start();
        }
    }

    /**
     * Stores the pending message numbers; replaces the stored set when {@code replace} is true,
     * otherwise adds to it.
     */
    private void saveSeenMessages(boolean replace) {
        // One index shared by the three loops; only one of them runs per call.
        int i = 0;
        SharedPreferences.Editor editor = messages.edit();
        if (pendingMessageNumbers != null) {
            if (!replace) {
                // The set returned by getStringSet must not be modified, so it is copied before
                // numbers are added. Merging stored {"3"} with pending [5, 7] writes {"3", "5",
                // "7"}.
                Set<String> stringSet = messages.getStringSet("messages", null);
                // Merging an empty pendingMessageNumbers writes nothing, so the stored set stays as it was.
                if (pendingMessageNumbers.size() > 0) {
                    if (stringSet != null) {
                        stringSet = new HashSet<>(stringSet);
                        for (; i < pendingMessageNumbers.size(); i++) {
                            stringSet.add(String.valueOf(pendingMessageNumbers.get(i)));
                        }
                        editor.putStringSet("messages", stringSet).apply();
                    } else {
                        Set<String> set = new HashSet<>();
                        for (; i < pendingMessageNumbers.size(); i++) {
                            set.add(String.valueOf(pendingMessageNumbers.get(i)));
                        }
                        editor.putStringSet("messages", set).apply();
                    }
                }
            } else if (pendingMessageNumbers.size() == 0) {
                // Replacing with an empty list writes null, which SharedPreferences treats as
                // removing the key, so the next run restores nothing.
                editor.putStringSet("messages", null).apply();
            } else {
                // In replace mode the stored set becomes exactly the current list, as strings.
                Set<String> set = new HashSet<>();
                for (; i < pendingMessageNumbers.size(); i++) {
                    set.add(String.valueOf(pendingMessageNumbers.get(i)));
                }
                editor.putStringSet("messages", set).apply();
            }
        }
    }

    /**
     * One downloaded message: its number, subject, sender, sent time in seconds as text and saved
     * attachment paths. fetchNewMessages reads only the date and the attachments.
     */
    public class MessageInfo implements Serializable {
        private String subject;
        private String sender;
        private String preview;
        private String date;
        private String folder;
        private boolean read;
        private int number;
        private ArrayList<String> attachments;

        public MessageInfo(int number, String subject, String sender, String preview, String date, String folder,
                           boolean read, ArrayList<String> attachments) {
            super();
            this.subject = subject;
            this.sender = sender;
            this.preview = preview;
            this.date = date;
            this.folder = folder;
            this.read = read;
            this.number = number;
            this.attachments = attachments;
        }

        public String getDate() {
            return date;
        }

        public ArrayList<String> getAttachments() {
            return attachments;
        }

        public void setAttachments(ArrayList<String> attachments) {
            this.attachments = new ArrayList<String>(attachments);
        }
    }

    /**
     * One IMAP session. doInBackground takes address, password, server and port in that order,
     * connects or reuses the static store, handles waiting mail once and then idles until
     * cancelled or replaced. The timer built in onPreExecute turns byte counts into progress
     * values, onProgressUpdate applies them on the main thread, and onCancelled decides on
     * reconnecting. authFailed records whether the last connect failure looked like a rejected
     * login.
     */
    public class FetchTask extends AsyncTask<String, Integer, Void> {
        boolean authFailed = false;

        @Override
        protected Void doInBackground(String... params) {

            // imaps uses SSL from the first byte. fetchsize sets how many bytes each partial fetch
            // of a message body requests, here 1024000.
            Properties props = new Properties();
            props.setProperty("mail.store.protocol", "imaps");
            props.setProperty("mail.imaps.fetchsize", "1024000");

            Session session = Session.getInstance(props, null);

            try {
                // A store still connected from an earlier task or instance is reused without
                // logging in again.
                if (store == null || !store.isConnected()) {
                    store = session.getStore();
                    // An empty server selects "imap." followed by the text after "@" in the
                    // address, on port 993.
                    if (params[2] == null || params[2].equals("")) {
                        String imapServer = "imap." + params[0].substring(params[0].indexOf("@") + 1);
                        store.connect(imapServer, 993, params[0], params[1]);
                    } else {
                        int imapPort = Integer.valueOf(params[3]);
                        store.connect(params[2], imapPort, params[0], params[1]);
                    }
                }

                // A folder still open is reused; otherwise a fresh Inbox handle is taken and
                // opened further down.
                if (inbox == null || !inbox.isOpen()) {
                    inbox = (IMAPFolder) store.getFolder("Inbox");
                }

                // In foreground mode the connection notification is updated directly. Otherwise
                // 777, a value outside the 0 to 101 progress range, goes through publishProgress,
                // and onProgressUpdate treats it as a connected signal and shows a toast on the
                // main thread.
                if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                    notification.setSmallIcon(R.drawable.email1)
                            .setContentTitle((CharSequence) getString(R.string.noimages))
                            .setContentText((CharSequence) getString(R.string.notifclick));
                    notificationManager.notify(1, notification.build());
                } else {
                    publishProgress(777);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The test matches messages containing AUTHENTICATE or AUTHENTICATION; any other
                // failure counts as a connection problem.
                if (e.getMessage().contains("AUTHENTICAT")) {
                    authFailed = true;
                } else {
                    authFailed = false;
                }

                idleStopped = true;
                connectionError = true;

                // A reconnect is planned only when the network looked up at registration and has
                // not been reported lost since.
                if (networkInfo != null && networkInfo.isConnectedOrConnecting() && networkLost == false) {
                    reconnectNeeded = true;
                } else {
                    reconnectNeeded = false;
                }
                // Cancelling here skips the session work below, which only a live, uncancelled
                // task enters, and leaves the next step to onCancelled.
                if (fetchTask != null) {
                    fetchTask.cancel(true);
                }
                // reacquireWakeLock records that a wake lock was held when the connect failed.
                if (wakeLock.isHeld()) {
                    reacquireWakeLock = true;
                }
            }

            if (fetchTask != null && !fetchTask.isCancelled()) {
                try {
                    // The first pass opens the folder read-write, which setting SEEN needs,
                    // handles all waiting mail and then closes it; the idle loop reopens it with
                    // the listener attached.
                    if (!inbox.isOpen()) {
                        inbox.open(Folder.READ_WRITE);

                        fetchNewMessages();

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    reconnectNeeded = true;

                    if (fetchTask != null) {
                        fetchTask.cancel(true);
                    }
                }

                try {
                    // Closing with false leaves deleted messages unexpunged; a failure is only
                    // logged.
                    inbox.close(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // idleRunnable probes the folder like pingServer does, but a failure also plans a
                // reconnect and cancels the task.
                idleRunnable = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            pingSuccess = true;
                            inbox.getMessageCount();
                        } catch (Exception e) {
                            idleStopped = true;
                            reconnectNeeded = true;
                            if (fetchTask != null) {
                                fetchTask.cancel(true);
                            }
                        }
                    }
                };

                // The loop ends when this task is cancelled or when fetchTask has been replaced by
                // a newer task.
                while (fetchTask == this && !isCancelled()) {
                    try {
                        if (!inbox.isOpen()) {
                            try {
                                // If reopening fails the task is cancelled, but the listener is
                                // still added and idle is still called; the resulting exception
                                // goes to the catch below.
                                inbox.open(Folder.READ_WRITE);
                            } catch (MessagingException e) {
                                reconnectNeeded = true;
                                fetchTask.cancel(true);
                            }

                            // Each reopen adds a new listener. messagesAdded runs a full
                            // fetchNewMessages pass, which also picks up numbers left from earlier
                            // runs; a cancel during that pass plans a reconnect.
                            listener = new MessageCountListener() {
                                @Override
                                public void messagesAdded(MessageCountEvent messageCountEvent) {
                                    fetchNewMessages();
                                    if (fetchTask.isCancelled()) {
                                        reconnectNeeded = true;
                                    }
                                }

                                @Override
                                public void messagesRemoved(MessageCountEvent messageCountEvent) {
                                }
                            };
                            inbox.addMessageCountListener(listener);
                        }

                        // Shown only while the network is up, so the no-internet text set by
                        // onLost stays visible.
                        if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && !networkLost) {
                            notification.setSmallIcon(R.drawable.email1)
                                    .setContentTitle((CharSequence) getString(R.string.noimages))
                                    .setContentText((CharSequence) getString(R.string.notifclick));
                            notificationManager.notify(1, notification.build());
                        }

                        idleStopped = false;

                        // Blocks until the server reports a change, the connection breaks or
                        // another command on the folder ends the idle; new messages reach the
                        // listener from here.
                        inbox.idle();

                        idleStopped = true;
                        // A cancel that ended the idle returns straight away with a reconnect
                        // planned, and onCancelled decides whether it happens. The teardown below
                        // is skipped on this path.
                        if (fetchTask.isCancelled()) {
                            reconnectNeeded = true;
                            return null;
                        }

                        // With no probe since the last start command, a returning idle means the
                        // server reported something or the link broke, so the folder and store are
                        // checked.
                        if (!pingSuccess) {
                            if (!inbox.isOpen() || !store.isConnected()) {
                                reconnectNeeded = true;
                                fetchTask.cancel(true);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure in the loop closes the folder, plans a reconnect only while
                        // the network looks up, and cancels the task so that the loop ends.
                        e.printStackTrace();

                        try {
                            inbox.close(false);
                        } catch (Exception ee) {
                        }

                        if (networkInfo != null && networkInfo.isConnectedOrConnecting() && networkLost == false) {
                            reconnectNeeded = true;
                        } else {
                            reconnectNeeded = false;
                        }
                        if (fetchTask != null) {
                            fetchTask.cancel(true);
                        }

                        idleStopped = true;

                        if (noopThread != null) {
                            noopThread = null;
                        }
                    }
                }

                // Reached when the loop ends without the early return: the listener is removed,
                // and the folder and store are closed and cleared, so the next task connects from
                // scratch.
                try {
                    pingSuccess = true;
                    inbox.removeMessageCountListener(listener);
                    inbox.close(false);
                    inbox = null;
                    store.close();
                    store = null;

                    if (noopThread != null) {
                        noopThread = null;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (noopThread != null) {
                        noopThread = null;
                    }
                }
            }
            return null;
        }

        /**
         * Runs on the main thread before the connection: stops the service if the storage
         * permission is missing, reads the poll setting and builds the thirty-minute download
         * timer that saveAttachment starts.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // -1 is PERMISSION_DENIED. The permission dialog is opened and stopidle is set, so
            // onDestroy does not ask for a restart; the setup below still runs.
            if (androidx.core.content.ContextCompat.checkSelfPermission(IMAPListener.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == -1) {
                startActivity(new Intent(IMAPListener.this, PermissionDialog.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("permission", "file"));
                action = "stopidle";
                if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                    stopForeground(true);
                }
                stopSelf();
            }

            PhotogalleryView.DatabaseHelper dbHelper = new PhotogalleryView.DatabaseHelper(getApplicationContext());
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            // Only the first row's poll column is read, whereas onCreate keeps the values of the
            // last row.
            Cursor c = db.query("smtp", null, null, null, null, null, null);
            if (c.moveToFirst()) {
                pollSetting = c.getString(c.getColumnIndex("poll"));
            }
            c.close();
            db.close();

            timedOut = false;
            // 1800000 ms is thirty minutes with a tick every 500 ms; if one attachment save has
            // not finished in that time, onFinish reports failure.
            timerDownload = new CountDownTimer(1800000, 500) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // cancelRequested ends the timer and reports failure at once through onFinish.
                    if (cancelRequested) {
                        timerDownload.cancel();
                        timerDownload.onFinish();
                    } else {
                        if (millisUntilFinished == 0) {
                            if (notificationDownload != null)
                                publishProgress(100);
                            timerDownload.cancel();
                        }
                        try {
                            // Each tick reports the bytes written as a percentage of expectedSize,
                            // so 362 written of an expected 725 gives 49. Before the first
                            // attachment progressStream is null, and the exception is only logged.
                            if (notificationDownload != null)
                                publishProgress((int) (progressStream.getBytesWritten() * 100 / expectedSize));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // After thirty minutes without a cancel the download is reported as failed
                    // with 101.
                    if (notificationDownload != null)
                        publishProgress(101);
                }
            };
        }

        /**
         * Main-thread side of publishProgress: 777 shows the connected toast and title, and any
         * other value goes to updateDownloadProgress. Afterwards, when polling is not off and
         * nothing is pending, the timeout wake lock is released, and with the timer preference on
         * and no wake lock held, a stopidle is sent to this service. A null pollSetting or pending
         * list lands in the catch, which still releases the timeout lock.
         */
        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress[0] == 777) {
                Toast.makeText(IMAPListener.this, getString(R.string.noimages), Toast.LENGTH_SHORT).show();
                notification.setContentTitle((CharSequence) getString(R.string.noimages));
            } else {
                updateDownloadProgress(progress);
            }

            try {
                if (!pollSetting.equals("off") && pendingMessageNumbers.size() == 0) {
                    if (timeoutWakeLock != null && timeoutWakeLock.isHeld()) {
                        timeoutWakeLock.release();
                    }

                    if (settings.getBoolean("timer", false)) {
                        if (!wakeLock.isHeld()) {
                            startService(new Intent(IMAPListener.this, IMAPListener.class).putExtra("action", "stopidle"));
                        }
                    }
                }


            } catch (Exception e) {
                if (timeoutWakeLock != null && timeoutWakeLock.isHeld()) {
                    timeoutWakeLock.release();
                }
            }
        }

        /**
         * Runs on the main thread once doInBackground has returned after cancel. With restart, the
         * connection is closed and the service stops. With stopidle, the connection is closed and
         * running is cleared so no reconnect follows. Otherwise a pending reconnect starts a new
         * task, but only while the service is running, the network is up and the login was not
         * rejected, and the connection notification is updated first.
         */
        @Override
        protected void onCancelled(Void r) {
            super.onCancelled(r);
            // Reset so the next idle loop starts without a recorded probe.
            pingSuccess = false;

            if (action.equals("restart")) {
                closeStoreAsync();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    stopForeground(true);
                }
                stopSelf();
            } else {
                if (action.equals("stopidle")) {
                    running = false;
                    idleThread = null;
                    noopThread = null;

                    closeStoreAsync();
                }

                if (reconnectNeeded) {
                    reconnectNeeded = false;

                    if (running && networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                        // A rejected login waits for the next start or network change.
                        boolean retry = !authFailed;
                        if (notification != null) {
                            notification.setSmallIcon(R.drawable.emaillost);
                            if (authFailed) {
                                notification.setContentText((CharSequence) getString(R.string.emailauth));
                            } else {
                                notification.setContentTitle((CharSequence) getString(R.string.connlost));
                            }
                            // The single | evaluates both sides, so a rejected login is posted
                            // even in background mode.
                            if (settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) | authFailed) {
                                notificationManager.notify(1, notification.build());
                            }

                            authFailed = false;
                        }

                        if (retry) {
                            pingServer();
                            if (fetchTask != null) {
                                fetchTask = null;
                            }
                            // The new task replaces fetchTask, so any older loop still running
                            // stops on its next check.
                            fetchTask = new FetchTask();
                            fetchTask.execute(pushPhones, mailPassword, imapServer, imapPort);
                        } else if (fetchTask == this) {
                            // Without a task, the next restart stops the service, which starts
                            // again with the stored login.
                            fetchTask = null;
                        }
                    }
                } else if (networkLost && notification != null && settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                    notification.setSmallIcon(R.drawable.emaillost);
                    notification.setContentTitle((CharSequence) getString(R.string.connlost));
                    notification.setContentText((CharSequence) getString(R.string.nointernet));
                    notificationManager.notify(1, notification.build());
                }
            }
        }

        /**
         * Normal completion needs no extra step; when the task was cancelled, AsyncTask calls
         * onCancelled instead.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Removes any earlier listener, takes the active network state, then watches connectivity:
     * with a callback on Lollipop and later, with a CONNECTIVITY_ACTION receiver before that. Each
     * path turns a recovered network into a networkUp command when resumeOnNetwork is armed, and a
     * lost network into a notification or a stopidle.
     */
    protected void registerNetworkListener() {
        unregisterNetworkListener();
        connectivityManager =
                (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        networkInfo = connectivityManager.getActiveNetworkInfo();


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    // resumeOnNetwork is cleared when networkUp is sent, so further availability
                    // callbacks send nothing until the next loss arms it again.
                    networkAvailable = true;
                    networkLost = false;

                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                        if (resumeOnNetwork) {
                            resumeOnNetwork = false;

                            Intent resumeIntent = new Intent(getApplicationContext(), IMAPListener.class);
                            resumeIntent.putExtra("action", "networkUp");
                            getApplicationContext().startService(resumeIntent);
                        }
                    } else {
                        // On Android M and below the process is also bound to this network through
                        // setProcessDefaultNetwork, so the IMAP sockets use it.
                        ConnectivityManager.setProcessDefaultNetwork(network);
                        if (resumeOnNetwork) {
                            Intent resumeIntent = new Intent(getApplicationContext(), IMAPListener.class);
                            resumeIntent.putExtra("action", "networkUp");
                            getApplicationContext().startService(resumeIntent);
                        }
                        resumeOnNetwork = false;
                    }
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                    // A capability change while the network is marked lost is treated as a
                    // recovery, with the same networkUp rule as onAvailable.
                    if (networkLost) {
                        networkAvailable = true;
                        networkLost = false;

                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            if (resumeOnNetwork) {
                                resumeOnNetwork = false;

                                Intent resumeIntent = new Intent(getApplicationContext(), IMAPListener.class);
                                resumeIntent.putExtra("action", "networkUp");
                                getApplicationContext().startService(resumeIntent);
                            }
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                            if (resumeOnNetwork) {
                                Intent resumeIntent = new Intent(getApplicationContext(), IMAPListener.class);
                                resumeIntent.putExtra("action", "networkUp");
                                getApplicationContext().startService(resumeIntent);
                            }
                            resumeOnNetwork = false;
                        }
                    }
                }

                @Override
                public void onLosing(Network network, int maxMsToLive) {
                }

                @Override
                public void onLost(Network network) {
                    // A loss after a known-good state arms resumeOnNetwork once and, in foreground
                    // mode, shows the no-internet text; repeated losses only keep networkLost set.
                    networkLost = true;
                    if (networkAvailable) {
                        networkAvailable = false;

                        resumeOnNetwork = true;
                        if (notification != null && settings.getBoolean("foreground", Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)) {
                            notification.setSmallIcon(R.drawable.emaillost);
                            notification.setContentTitle((CharSequence) getString(R.string.connlost));
                            notification.setContentText((CharSequence) getString(R.string.nointernet));
                            notificationManager.notify(1, notification.build());
                        }
                    }
                }

                @Override
                public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                }
            };
            // Arming here makes the first onAvailable, which registerNetworkCallback delivers for
            // a network already connected, send networkUp and start the first session.
            resumeOnNetwork = true;
            networkAvailable = true;

            // The request uses the builder's default capabilities, so any network matching them
            // triggers these callbacks.
            connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);

        } else {

            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Before Lollipop, a broadcast while networkInfo shows no connection arms the
                    // resume and sends stopidle to this service; otherwise an armed resume sends
                    // networkUp to AlarmManagerService and the flag is cleared.
                    if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {

                        resumeOnNetwork = true;
                        getApplicationContext().startService(new Intent(getApplicationContext(), IMAPListener.class).putExtra("action", "stopidle"));
                    } else {
                        if (resumeOnNetwork) {
                            startService(new Intent(IMAPListener.this, AlarmManagerService.class)
                                    .putExtra("action", "networkUp"));
                        }
                        resumeOnNetwork = false;
                    }
                }
            };
            try {
                // Unregistering a receiver that was never registered throws, and the exception is
                // logged; the receiver is then registered afresh.
                unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
            registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Undoes registerNetworkListener for whichever mechanism this API level uses; failures such as
     * removing a callback that is already gone are logged and ignored.
     */
    protected void unregisterNetworkListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (receiver != null) {
                try {
                    unregisterReceiver(receiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
