/*
 * Does all of its work in onCreate on the main thread and shows no layout of its own. It copies
 * the extras into ContentValues and writes them through PhotogalleryView.DatabaseHelper. It may
 * restart the mail listener, then updates the shortcut and hands control to the gallery before
 * finishing. The static updateShortcut and defaults also work on their own. Everything here relies
 * on one derived name, "a" plus the phone without its first character, which names the photo
 * table, the prefs file and the shortcut id alike.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import java.util.Arrays;

/**
 * Stores a camera handed over by CameraSettingsFragment.onDestroy, then returns to the gallery.
 * Extras: action ("add" | "edit"), pphoneold (edit), recreateSmtp, phone, type (the camera type,
 * which is also its table), tname (the name), smtp, mms, sms, mmsrefresh, smtpToMail, smtpToPwd,
 * smtpFromMail, push, smtprefresh, notif and, for phototrap, cloud, username, userpwd, autoauth.
 * "add" inserts the camera's row with the type's default settings and creates its photo table
 * a&lt;phone minus first character&gt;; "edit" updates the row and renames the photo table when the
 * phone changed. The camera's home-screen shortcut is then made as its settings ask (updateShortcut)
 * and the gallery is started with action "newcamera" or "updatecamera".
 */
public class addCameraAsync extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String action = intent.getStringExtra("action");
        String phone = intent.getStringExtra("phone");
        String type = intent.getStringExtra("type");
        String name = intent.getStringExtra("tname");
        // phone must be non-null and non-empty or substring throws. For example, "+123" gives
        // a123.
        String tableName = "a" + phone.substring(1);

        // These shared columns are written for every type. An extra that is absent is stored as
        // null.
        ContentValues cv = new ContentValues();
        cv.put("pphone", phone);
        cv.put("name", name);
        for (String key : new String[]{"smtp", "mms", "sms", "mmsrefresh", "smtpFromMail", "push", "smtprefresh", "notif", "smtpToMail"}) {
            cv.put(key, intent.getStringExtra(key));
        }
        // The extra is named smtpToPwd, but the column it fills is smtpToPassword.
        cv.put("smtpToPassword", intent.getStringExtra("smtpToPwd"));
        // Only the phototrap table carries the cloud login columns, so other types never receive
        // these keys.
        if (type.equals("phototrap")) {
            for (String key : new String[]{"cloud", "username", "userpwd", "autoauth"}) {
                cv.put(key, intent.getStringExtra(key));
            }
        }

        PhotogalleryView.DatabaseHelper dbHelper = new PhotogalleryView.DatabaseHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // The constant is compared first, so a null action falls into the add branch.
            if ("edit".equals(action)) {
                String oldPhone = intent.getStringExtra("pphoneold");
                // The ternary yields oldPhone's value either way, so the row is found under the
                // old number. cv then rewrites its pphone to the new one.
                db.update(type, cv, "pphone=?", new String[]{phone.equals(oldPhone) ? phone : oldPhone});
                // pphoneold must be present on edit. Example: an old number +111 and a new one
                // +222 give a111, which is renamed to a222.
                String oldTable = "a" + oldPhone.substring(1);
                if (!oldTable.equals(tableName)) {
                    // Renaming keeps the photo rows and their header together under the new name.
                    db.execSQL("ALTER TABLE \"" + oldTable + "\" RENAME TO \"" + tableName + "\"");
                    ContentValues favorite = new ContentValues();
                    favorite.put("pphone", phone);
                    // Favorite rows are keyed by phone, so they move to the new number along with
                    // the table.
                    db.update("favorite", favorite, "pphone=?", new String[]{oldPhone});
                }
                ContentValues header = new ContentValues();
                header.put("name", name);
                // Only the header row has camtype set, because photo rows are inserted without it.
                // This renames the camera without touching any photo.
                db.update("\"" + tableName + "\"", header, "camtype IS NOT NULL", null);
            } else {
                // Adding a number that already has a row updates that row instead of inserting a
                // duplicate.
                Cursor existing = db.query(type, new String[]{"pphone"}, "pphone=?", new String[]{phone}, null, null, null);
                boolean exists = existing.getCount() > 0;
                existing.close();
                if (exists) {
                    db.update(type, cv, "pphone=?", new String[]{phone});
                } else {
                    // putAll runs after the defaults, so an extra with the same key overrides its
                    // default.
                    ContentValues row = defaults(type);
                    row.putAll(cv);
                    db.insert(type, null, row);
                }
                // Photo rows carry path, time (seconds) and id (source); the one header row
                // carries the camera's name and type, which CameraSettingsFragment reads back.
                db.execSQL("CREATE TABLE IF NOT EXISTS \"" + tableName + "\" (_id integer primary key autoincrement,"
                        + "name text,camtype text,path text,time integer,id text)");
                // Only one header row is kept per table: an existing one is updated rather than a
                // second one inserted.
                Cursor header = db.query("\"" + tableName + "\"", new String[]{"camtype"}, "camtype IS NOT NULL", null, null, null, null);
                ContentValues headerValues = new ContentValues();
                headerValues.put("name", name);
                headerValues.put("camtype", type);
                if (header.getCount() > 0) {
                    db.update("\"" + tableName + "\"", headerValues, "camtype IS NOT NULL", null);
                } else {
                    db.insert("\"" + tableName + "\"", null, headerValues);
                }
                header.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The database is closed before any other screen or service starts.
        db.close();

        // A changed mailbox or sender, or a new camera, restarts the mail listener when it is
        // needed for this camera.
        if ("enabled".equals(intent.getStringExtra("recreateSmtp")) && "enabled".equals(intent.getStringExtra("smtp"))
                && ("enabled".equals(intent.getStringExtra("push")) || "enabled".equals(intent.getStringExtra("notif")))) {
            // Runs only when all three conditions hold: the mailbox changed, mail is on for this
            // camera, and push or notification is on.
            startService(new Intent(this, IMAPListener.class).putExtra("action", "restart"));
        }

        // Runs whatever the outcome of the database work, using the new phone and name.
        updateShortcut(this, phone, name, type);
        // CLEAR_TOP with SINGLE_TOP returns to a gallery already below in the stack, removing the
        // screens above it, and hands it the new action.
        startActivity(new Intent(this, PhotogalleryView.class)
                .setAction("edit".equals(action) ? "updatecamera" : "newcamera")
                .putExtra("phone", phone).putExtra("camtype", type)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        // Finishing keeps this screen out of the back stack, so Back from the gallery does not
        // return here.
        finish();
    }

    /**
     * Makes the camera's home-screen shortcut as the flags CameraSettingsFragment keeps in the
     * camera's preferences file a&lt;phone minus first character&gt; ask, the way
     * SettingsFragment.updateShortcut makes the common gallery's: pinned under that file's name
     * when "shortcut" is ticked and not "shortcutCreated", made again after a rename or a new
     * number ("shortcutRecreate"; the old number's shortcut, "oldphone", is disabled), disabled
     * when unticked. The shortcut's "cameraView" intent opens this camera's gallery.
     */
    static void updateShortcut(Context context, String phone, String name, String type) {
        // This is the same name as the photo table, and it is also used as the shortcut id.
        String tableName = "a" + phone.substring(1);
        SharedPreferences flags = context.getSharedPreferences(tableName, 0);
        // CameraSettingsFragment writes these flags, and this method consumes them.
        boolean wanted = flags.getBoolean("shortcut", false), created = flags.getBoolean("shortcutCreated", false);
        // ^ binds tighter than || here. The method acts when ticked and created differ, or when a
        // recreate is asked for a ticked box. Ticked, created and no recreate does nothing.
        if (wanted ^ created || wanted && flags.getBoolean("shortcutRecreate", false)) {
            // Without oldphone the old id equals the current table name, so nothing is treated as
            // renamed.
            String oldTable = flags.getString("oldphone", tableName);
            try {
                // Example: after a111 is renamed to a222, a111 is disabled and a222 is built
                // below. Unticking disables the current id.
                if (!wanted || !oldTable.equals(tableName))
                    ShortcutManagerCompat.disableShortcuts(context, Arrays.asList(oldTable), context.getString(R.string.removeshortcut));
                if (wanted) {
                    // The id is the table name, so later disable and update calls address this
                    // same shortcut.
                    ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, tableName).setShortLabel(name)
                            .setIcon(IconCompat.createWithResource(context, new ShortcutAdapter(context)
                                    .shortcutIcons[Arrays.asList(CameraRepository.CAMERA_TABLES).indexOf(type)]))
                            .setIntent(new Intent(context, PhotogalleryView.class).setAction("cameraView")
                                    .putExtra("phone", phone).putExtra("tname", name).putExtra("shortcut", true))
                            .build();
                    // Enabling comes first because the same id may have been disabled by an
                    // earlier untick or rename.
                    ShortcutManagerCompat.enableShortcuts(context, Arrays.asList(shortcut));
                    // A shortcut already created under the same id is updated in place. A new or
                    // renamed one is offered to the launcher for pinning.
                    if (created && oldTable.equals(tableName))
                        ShortcutManagerCompat.updateShortcuts(context, Arrays.asList(shortcut));
                    else
                        ShortcutManagerCompat.requestPinShortcut(context, shortcut, null);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The flags are reset even after a failure, so nothing is retried until the settings
            // change again. commit writes them before returning.
            flags.edit().putBoolean("shortcutCreated", wanted).putBoolean("shortcutRecreate", false).remove("oldphone").commit();
        }
    }

    /**
     * The settings a new camera of this type starts with: one value of each column its control
     * screen reads, taken from the values that screen knows (the upgrade defaults of
     * PhotogalleryView.DatabaseHelper where it has them). The shared columns come from the
     * caller's extras.
     */
    static ContentValues defaults(String type) {
        ContentValues v = new ContentValues();
        // A type with no case below, such as "other", gets this column alone.
        v.put("keepfilesnumber", "0");
        switch (type) {
            case "acorn":
            case "acorn3g":
            case "acorn4g":
                put(v, "mode", "Camera", "fotosize", "5MP", "videosize", "VGA", "fotonumber", "1", "videolength", "10",
                        "delayMin", "1", "delaySec", "0", "serial", "", "sense", "Normal", "lapse", "Off", "lapseHH", "0",
                        "lapseMM", "0", "lapseSS", "0", "sidePIR", "Off", "MMStype", "Off", "MMSlimit", "0", "timer", "Off",
                        "timeronHH", "0", "timeronMin", "0", "timeroffHH", "0", "timeroffMin", "0", "timer2", "Off",
                        "timer2onHH", "0", "timer2onMin", "0", "timer2offHH", "0", "timer2offMin", "0", "SMScontrol", "off");
                // The plain acorn has different recipient columns from the 3g and 4g models, which
                // also get timestamp.
                if (type.equals("acorn")) {
                    put(v, "phone2orEmail", "", "phone3orEmail", "", "Email", "");
                } else {
                    put(v, "timestamp", "On", "phone1", "", "phone2", "", "Email1", "", "Email2", "", "FullSizeEmail", "");
                    if (type.equals("acorn4g")) put(v, "sendsize", "low");
                }
                break;
            case "sifar":
            case "sifar3g":
            case "sifar35g":
            case "sifar4g":
                put(v, "mode", "Camera", "fotosize", "5MP", "videosize", "VGA", "fotonumber", "1", "videolength", "10",
                        "delay", "off", "delayH", "0", "delayMin", "1", "delaySec", "0", "serial", "", "sense", "mid",
                        "lapse", "off", "lapseHH", "0", "lapseMM", "0", "lapseSS", "0", "MMSlimit", "0", "timer", "off",
                        "timeronHH", "0", "timeronMin", "0", "timeroffHH", "0", "timeroffMin", "0", "SMScontrol", "alltime",
                        "phone1", "", "phone2", "", "email1", "", "email2", "");
                // The plain sifar stops here. The 3g, 35g and 4g models share the block below, and
                // each then adds its own extras.
                if (type.equals("sifar")) {
                    put(v, "phone3", "", "phone4", "", "email3", "", "email4", "", "zoom", "off", "log", "off", "sendlog", "off");
                    break;
                }
                put(v, "cycle", "off", "nightmode", "balanced", "mms_", "off", "smtp_", "off", "ftp_", "off",
                        "report", "off", "reportHH", "0", "reportMM", "0", "camswitch", "on", "smsstatus", "");
                if (type.equals("sifar35g")) put(v, "altern", "off");
                if (type.equals("sifar4g")) {
                    put(v, "sendphoto", "on", "sendvideo", "off", "sendsize", "0", "sendpictures", "1", "flashpower", "full",
                            "timer2", "off", "timer2onHH", "0", "timer2onMin", "0", "timer2offHH", "0", "timer2offMin", "0",
                            "phone3", "", "phone4", "", "email3", "", "email4", "",
                            "smsstatusSend", "", "smsstatusPhones", "", "smsstatusEmails", "");
                }
                break;
            case "balever":
                put(v, "mode", "photo", "fotosize", "5", "videosize", "1080", "fotonumber", "1", "videolength", "5",
                        "delay", "M", "delayMM", "1", "delaySS", "3", "sense", "normal", "stamp", "off", "timer1", "off",
                        "timer1onHH", "0", "timer1onMM", "0", "timer1offHH", "0", "timer1offMM", "0", "timer2", "off",
                        "timer2onHH", "0", "timer2onMM", "0", "timer2offHH", "0", "timer2offMM", "0", "password", "",
                        "serial", "", "lapse", "off", "lapseHH", "0", "lapseMM", "0", "lapseSS", "0", "orgname", "",
                        "cycle", "off", "audio", "off", "gps", "off", "sendmms", "off", "phone1", "off", "phone2", "off",
                        "phone3", "off", "senddata", "off", "email1", "", "email2", "", "email3", "", "ftpserver", "",
                        "ftpport", "", "ftpaccount", "", "ftppwd", "", "SMSinterval", "off");
                break;
            case "spromise":
                put(v, "mode", "Camera", "sense", "Normal", "MMSlimit", "0", "sendmode", "Off", "SMScontrol", "disabled",
                        "nightflash", "on", "phone1", "", "email1", "", "gprssize", "low", "sendvia", "mms", "sendto", "phone");
                // Stored as an integer, unlike the string values around it.
                v.put("week", 127);
                break;
            case "phototrap":
                put(v, "mode", "photo", "photores", "maximum", "delay", "0", "interval", "1", "photoflash", "auto",
                        "sendpreview", "on", "sendpicture", "off", "videores", "middle", "videoflash", "auto",
                        "videomode", "definedlength", "videolength", "10", "sendvideomode", "video", "lapse", "off",
                        "lapseHH", "0", "lapseMM", "0", "lapseSS", "0", "sendsms", "off", "sendmms", "off", "smsphone", "",
                        "mmsphone", "", "remotecloud", "off", "remotesms", "off", "ctrlsms", "off", "confsms", "on",
                        "ctrlnumber", "", "hidden", "off", "hiddenflash", "off", "sendemail", "off", "emailto", "",
                        "emailfrom", "", "emailfrompwd", "", "emailsmtp", "", "sendemailvia", "mobile", "disablewifi", "off",
                        "wifi", "off", "radio", "always", "motion", "off", "sense", "5", "scale", "8", "mask8", "",
                        "mask16", "", "motionmode", "indoor", "alertsound", "on", "sensor", "off", "username", "",
                        "userpwd", "", "autoauth", "off", "cloud", "off", "testemail", "on", "turn", "off",
                        "turnserver", "", "turnusername", "", "turnuserpwd", "", "dutytimer", "off", "timerOnH", "0",
                        "timerOnMin", "0", "timerOffH", "0", "timerOffMin", "0");
                break;
            case "keepguard":
                // keepguard settings start as integer 0. Each has a companion string column named
                // with the suffix, for example mode and modesmsstatus.
                for (String key : new String[]{"mode", "photosize", "flashpower", "videosize", "sense", "imagesend", "wireless"}) {
                    v.put(key, 0);
                    v.put(key + "smsstatus", "");
                }
                put(v, "phone", "", "email", "");
                break;
        }
        return v;
    }

    /**
     * Reads the arguments as key, value pairs. A trailing key without a value is dropped.
     */
    private static void put(ContentValues v, String... keysAndValues) {
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            v.put(keysAndValues[i], keysAndValues[i + 1]);
        }
    }
}
