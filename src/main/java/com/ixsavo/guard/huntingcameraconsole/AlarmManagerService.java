/*
 * Keeps IMAPListener's mail session running by handling two "action" extras in onStartCommand:
 * "stop" and "networkUp". On the first "networkUp" it loads account and timer settings from the
 * "smtp" table into its fields. Below API 23 it then schedules daily start and stop alarms and a
 * poll alarm, or takes or frees a partial wake lock for always-on mode. It then starts
 * IMAPListener with "startidle" and sets running; later "networkUp" calls are only passed on to
 * IMAPListener. "stop" cancels those alarms, tells IMAPListener to stop idling, releases the wake
 * lock, stops the service and sends a local "stop_job" broadcast.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import java.util.Calendar;

public class AlarmManagerService extends Service {

    /**
     * Opened for each settings load and closed as soon as the cursor has been read.
     */
    SQLiteDatabase database;
    /**
     * Copied from the "smtp" table on a load and null before one; the "stop" path also reads
     * smtpToMail and smtpToPassword, but only as intent extras.
     */
    String smtpToMail, smtpToPassword, timerOnHour, timerOnMinute, timerOffHour, timerOffMinute, alwaysOn, push, poll;
    /**
     * True once this instance has started IMAPListener, and set back to false by "stop"; it
     * decides whether "networkUp" reloads the settings or only passes the call on.
     */
    Boolean running=false;
    PowerManager pm;
    /**
     * Built once per service instance in onStartCommand and then reused; it is acquired only in
     * always-on mode below API 23.
     */
    PowerManager.WakeLock wakeLock;
    com.firebase.jobdispatcher.FirebaseJobDispatcher dispatcher;

    public AlarmManagerService() {


    }

    @Override
    public void onCreate() {
        super.onCreate();
        dispatcher = new com.firebase.jobdispatcher.FirebaseJobDispatcher(new com.firebase.jobdispatcher.GooglePlayDriver(this));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The lock is only built here, not acquired; each acquire and release below first checks
        // isHeld.
        if (wakeLock==null) {

            pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AlarmManagerWakeLock");
        }


            // Any exception in either branch is printed and the method still returns normally;
            // this includes a null intent or a missing "action" extra, which make action.equals
            // fail.
            try {

                String action = intent.getStringExtra("action");

                // Each alarm is first looked up with FLAG_NO_CREATE, which returns null when no
                // matching PendingIntent exists, so cancelling never creates one; a match is
                // removed from AlarmManager and then cancelled itself.
                if (action.equals("stop")) {
                    running = false;
                    // Request codes link each lookup to its scheduling call below: 0 for
                    // "startidle", 1 for "stopidle" and 4 for "poll". PendingIntent matching
                    // compares the request code and the intent but not its extras, so the extras
                    // here do not change which alarm is found.
                    if (PendingIntent.getService(this, 0, new Intent(this, IMAPListener.class).putExtra("action", "startidle"), PendingIntent.FLAG_NO_CREATE) != null) {

                        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, IMAPListener.class).putExtra("action", "startidle"), PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();

                    }

                    if (PendingIntent.getService(this, 0, new Intent(this, IMAPListener.class).putExtra("action", "startidle").putExtra("smtpToMail",smtpToMail).putExtra("smtpToPwd", smtpToPassword), PendingIntent.FLAG_NO_CREATE) != null) {


                        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, IMAPListener.class).putExtra("action", "startidle").putExtra("smtpToMail",smtpToMail).putExtra("smtpToPwd", smtpToPassword), PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarmManager.cancel(pendingIntent);
                        pendingIntent.cancel();

                    }

                    if (PendingIntent.getService(this, 1, new Intent(this, IMAPListener.class).putExtra("action", "stopidle").putExtra("wakelock",false), PendingIntent.FLAG_NO_CREATE) != null) {

                        PendingIntent pendingIntentStop = PendingIntent.getService(this, 1, new Intent(this, IMAPListener.class).putExtra("action", "stopidle").putExtra("wakelock",false), PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManagerStop = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarmManagerStop.cancel(pendingIntentStop);
                        pendingIntentStop.cancel();

                    }

                    if (PendingIntent.getService(this, 4, new Intent(this, IMAPListener.class).putExtra("action", "poll").putExtra("smtpToMail",smtpToMail).putExtra("smtpToPwd", smtpToPassword), PendingIntent.FLAG_NO_CREATE) != null) {

                        PendingIntent pendingIntentPoll = PendingIntent.getService(this, 4, new Intent(this, IMAPListener.class).putExtra("action", "poll").putExtra("smtpToMail",smtpToMail).putExtra("smtpToPwd", smtpToPassword), PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager alarmManagerPoll = (AlarmManager) getSystemService(ALARM_SERVICE);
                        alarmManagerPoll.cancel(pendingIntentPoll);
                        pendingIntentPoll.cancel();

                    }

                    // Sent whether or not any alarm existed, so a session started without alarms,
                    // on API 23 and up or with the timer off, is also told to stop.
                    Intent intentStop = new Intent(getApplicationContext(),IMAPListener.class);
                    intentStop = intentStop.putExtra("action","stopidle");
                    getApplicationContext().startService(intentStop);

                    if (wakeLock != null) {


                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }

                    }

                    // stopSelf ends this instance, and with it running and the loaded fields; the
                    // next start builds a fresh instance.
                    stopSelf();
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("stop_job"));

                }


                if (action.equals("networkUp")) {

                    // An active session only needs IMAPListener to react to the new network, so
                    // the settings are not read again.
                    if(running) {

                        Intent serviceIntent = new Intent(getApplicationContext(),IMAPListener.class);
                        serviceIntent = serviceIntent.putExtra("action", "networkUp");
                        getApplicationContext().startService(serviceIntent);

                    }

                    if (!running) {



                        // Opened read-only for this load and closed before any alarm is scheduled.
                        database = new PhotogalleryView.DatabaseHelper(getApplicationContext()).getReadableDatabase();

                        Cursor cursor = database.query("smtp", null, null, null, null, null, null);

                        // Read rows until one with a non-empty receiving address is found
                        if (cursor.moveToFirst()) {

                            // Every row read overwrites all fields, so with no non-empty address
                            // the last row's values remain. A null smtpToMail column counts as
                            // empty, and the defaults below apply to null values.
                            do {

                                smtpToMail = cursor.getString(cursor.getColumnIndex("smtpToMail"));
                                smtpToPassword = cursor.getString(cursor.getColumnIndex("smtpToPassword"));
                                timerOnHour = cursor.getString(cursor.getColumnIndex("timerOnHH"));
                                timerOnMinute = cursor.getString(cursor.getColumnIndex("timerOnMM"));
                                timerOffHour = cursor.getString(cursor.getColumnIndex("timerOffHH"));
                                timerOffMinute = cursor.getString(cursor.getColumnIndex("timerOffMM"));
                                alwaysOn = cursor.getString(cursor.getColumnIndex("alwaysOn"));
                                push = cursor.getString(cursor.getColumnIndex("push"));
                                poll = cursor.getString(cursor.getColumnIndex("poll"));

                            } while ((smtpToMail == null || smtpToMail.equals("")) && cursor.moveToNext());

                        }

                        cursor.close();
                        database.close();


                        // These defaults keep the equals and Integer.valueOf calls below away from
                        // null: empty credentials, midnight for both timer times, polling and
                        // always-on off, and push disabled.
                        if (smtpToMail == null) {
                            smtpToMail = "";
                        }

                        if (smtpToPassword == null) {
                            smtpToPassword = "";
                        }

                        if (timerOnHour == null) {
                            timerOnHour = "0";
                        }

                        if (timerOnMinute == null) {
                            timerOnMinute = "0";
                        }

                        if (timerOffHour == null) {
                            timerOffHour = "0";
                        }

                        if (timerOffMinute == null) {
                            timerOffMinute = "0";
                        }

                        if (poll == null) {
                            poll = "off";
                        }

                        if (alwaysOn == null) {
                            alwaysOn = "off";
                        }

                        if (push == null) {
                            push = "disabled";
                        }

                        // Alarms and the always-on wake lock are handled only below API 23; on
                        // newer releases control goes straight on to starting IMAPListener.
                        if (Build.VERSION.SDK_INT < 23) {

                            Calendar calendar = Calendar.getInstance();

                            // With always-on off, a wake lock left over from an earlier always-on
                            // run is dropped, and only the alarms set here wake the CPU.
                            if (alwaysOn.equals("off")) {

                                if (wakeLock != null) {

                                    if (wakeLock.isHeld()) {
                                        wakeLock.release();
                                    }

                                }

                                // The timer switch is kept in the default shared preferences, not
                                // in the "smtp" table, and reads as false when it was never set.
                                boolean toggleTimerBool = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("timer", false);

                                if (toggleTimerBool) {

                                    // Only hour and minute change; date, seconds and milliseconds
                                    // stay as now. A time already past today puts the first
                                    // trigger in the past, so it fires at once; when both times
                                    // are past, only the later one does and the earlier one first
                                    // fires tomorrow. Non-numeric text
                                    // throws NumberFormatException, which is caught below.
                                    calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timerOnHour));
                                    calendar.set(Calendar.MINUTE, Integer.valueOf(timerOnMinute));

                                    Long calendarstart = calendar.getTimeInMillis();
                                    Calendar calendarstop = (Calendar) calendar.clone();
                                    calendarstop.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timerOffHour));
                                    calendarstop.set(Calendar.MINUTE, Integer.valueOf(timerOffMinute));
                                    long startAt = calendarstart;
                                    // Moves the start a day ahead when today's on-to-off window is
                                    // already over. Example: on 08:00, off 18:00, now 20:00 gives
                                    // 08:00 < 18:00 < 20:00, so the first start is 08:00 tomorrow
                                    // instead of firing at once.
                                    if (calendarstart < calendarstop.getTimeInMillis() && calendarstop.getTimeInMillis() < System.currentTimeMillis()) {
                                        startAt += 86400000;
                                    }

                                    // FLAG_UPDATE_CURRENT keeps one start alarm per request code
                                    // and replaces its extras, so a repeated load reschedules
                                    // rather than adding alarms; "wakelock" is true for start and
                                    // false for stop.
                                    PendingIntent pendingIntentStart = PendingIntent.getService(this, 0, new Intent(this, IMAPListener.class).putExtra("action", "startidle").putExtra("smtpToMail",smtpToMail).putExtra("smtpToPwd", smtpToPassword).putExtra("wakelock",true), PendingIntent.FLAG_UPDATE_CURRENT);
                                    AlarmManager alarmManagerStart = (AlarmManager) getSystemService(ALARM_SERVICE);
                                    // Repeats every 86400000 ms, which is one day.
                                    alarmManagerStart.setRepeating(AlarmManager.RTC_WAKEUP, startAt, 86400000, pendingIntentStart);

                                    calendar.set(Calendar.HOUR_OF_DAY, Integer.valueOf(timerOffHour));
                                    calendar.set(Calendar.MINUTE, Integer.valueOf(timerOffMinute));

                                    // When the on and off times are equal, no stop alarm is set
                                    // and only the start alarm remains.
                                    if (calendar.getTimeInMillis() != calendarstart) {
                                        if (wakeLock != null) {

                                            if (!wakeLock.isHeld()) {

                                            }

                                        }

                                        PendingIntent pendingIntentStop = PendingIntent.getService(this, 1, new Intent(this, IMAPListener.class).putExtra("action", "stopidle").putExtra("wakelock",false), PendingIntent.FLAG_UPDATE_CURRENT);
                                        AlarmManager alarmManagerStop = (AlarmManager) getSystemService(ALARM_SERVICE);
                                        long stopAt = calendar.getTimeInMillis();
                                        // Moves the stop a day ahead when the window crosses
                                        // midnight and has already begun today. Example: on 22:00,
                                        // off 06:00, now 23:00 gives 06:00 < 22:00 < 23:00, so the
                                        // first stop is 06:00 tomorrow instead of firing at once.
                                        if (stopAt < calendarstart && calendarstart < System.currentTimeMillis()) {
                                            stopAt += 86400000;
                                        }
                                        alarmManagerStop.setRepeating(AlarmManager.RTC_WAKEUP, stopAt, 86400000, pendingIntentStop);

                                    }


                                }

                                // poll holds minutes as text, so "15" gives an interval of 900000
                                // ms; text that is not a number throws and is caught below. An
                                // inexact alarm lets the system batch the wakeups.
                                if (!poll.equals("off")) {

                                    PendingIntent pendingIntentPoll = PendingIntent.getService(this, 4, new Intent(this, IMAPListener.class).putExtra("action", "poll").putExtra("smtpToMail",smtpToMail).putExtra("smtpToPwd", smtpToPassword), PendingIntent.FLAG_UPDATE_CURRENT);
                                    AlarmManager alarmManagerPoll = (AlarmManager) getSystemService(ALARM_SERVICE);
                                    alarmManagerPoll.setInexactRepeating(AlarmManager.RTC_WAKEUP, Integer.valueOf(poll) * 60 * 1000, Integer.valueOf(poll) * 60 * 1000, pendingIntentPoll);

                                }

                            }

                            // Always-on keeps the partial wake lock held until "stop", or a later
                            // load with always-on off, releases it.
                            if (alwaysOn.equals("on")) {

                                if (wakeLock != null) {

                                    if (!wakeLock.isHeld()) {
                                        wakeLock.acquire();
                                    }

                                }

                            }

                        }


                        // Runs on every release and whether or not the timer is on, so idling
                        // starts at once; the loaded credentials travel as extras.
                        Intent serviceIntent = new Intent(getApplicationContext(),IMAPListener.class);
                        serviceIntent = serviceIntent.putExtra("action", "startidle");
                        serviceIntent = serviceIntent.putExtra("smtpToMail", smtpToMail);
                        serviceIntent = serviceIntent.putExtra("smtpToPwd", smtpToPassword);
                        getApplicationContext().startService(serviceIntent);

                        // Set only after every step above has succeeded; an exception leaves
                        // running false, so the next "networkUp" tries the full load again.
                        running = true;


                    }

                }

            }

            catch (Exception e) {

                e.printStackTrace();

            }


        // The base Service result is START_STICKY, so after its process is killed the system may
        // restart the service with a null intent, which ends in the catch block.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {

        // The service can only be started; any attempt to bind throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
