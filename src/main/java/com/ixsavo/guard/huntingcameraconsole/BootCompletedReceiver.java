/*
 * On device boot, decides whether to restart mail listening by sending AlarmManagerService a
 * "networkUp" start. It counts rows whose smtp and notif columns are both "enabled" in twelve
 * camera tables, and reads credentials from the push-enabled "smtp" rows. Any such camera row, or
 * a push account with both an address and a password, starts the service directly. Otherwise the
 * "common" shared preferences decide, with a second check for when the stored values have other
 * types. All cursors and the database are closed after the decision.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class BootCompletedReceiver extends BroadcastReceiver {

    public BootCompletedReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other broadcast that reaches this receiver is ignored.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

            SQLiteDatabase database;
            String  push, smtpToMail, smtpToPassword;

            database = new PhotogalleryView.DatabaseHelper(context).getReadableDatabase();

            // Only getCount is used from these twelve cursors; the selected columns are never
            // read.
            Cursor acornCursor = database.query("acorn", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor sifarCursor = database.query("sifar", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor sifar3gCursor = database.query("sifar3g", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor otherCursor = database.query("other", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor baleverCursor = database.query("balever", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor cursorAcorn3g = database.query("acorn3g", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor cursorSpromise = database.query("spromise", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor cursorPhototrap = database.query("phototrap", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor cursorKeepGuard = database.query("keepguard", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor cursorAcorn4g = database.query("acorn4g", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor cursorSifar35g = database.query("sifar35g", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor cursorSifar4g = database.query("sifar4g", new String[]{"smtp", "notif"}, "smtp=? AND notif=?", new String[]{"enabled", "enabled"}, null, null, null);

            Cursor cursorSmtp = database.query("smtp", new String[]{"push", "smtpToMail", "smtpToPassword"},"push=?", new String[]{"enabled"}, null, null, null);

            // Each push-enabled row overwrites the pair, so the last row wins; when there is no
            // such row, both become empty strings.
            if(cursorSmtp.moveToFirst()) {

                do {

                    smtpToMail = cursorSmtp.getString(cursorSmtp.getColumnIndex("smtpToMail"));
                    smtpToPassword = cursorSmtp.getString(cursorSmtp.getColumnIndex("smtpToPassword"));

                } while (cursorSmtp.moveToNext());

            } else {

                smtpToMail = "";
                smtpToPassword = "";

            }

            // No camera with enabled notifications and no push account: fall back to the shared preferences
            if (acornCursor.getCount() + sifarCursor.getCount() + otherCursor.getCount() + sifar3gCursor.getCount() + baleverCursor.getCount() + cursorAcorn3g.getCount() + cursorSpromise.getCount() + cursorPhototrap.getCount() + cursorKeepGuard.getCount() + cursorAcorn4g.getCount() + cursorSifar35g.getCount() + cursorSifar4g.getCount() <= 0 && (smtpToMail.equals("") || smtpToPassword.equals(""))) {

                try {

                    // Both the "common" key and the "push" key must hold the string "enabled"; a
                    // missing key reads as "disabled".
                    push = context.getSharedPreferences("common", Context.MODE_PRIVATE).getString("common", "disabled");

                    if (push.equals("enabled") && context.getSharedPreferences("common", Context.MODE_PRIVATE).getString("push", "disabled").equals("enabled")) {

                        Intent serviceIntent = new Intent(context, AlarmManagerService.class);
                        serviceIntent = serviceIntent.putExtra("action", "networkUp");
                        context.startService(serviceIntent);

                    }

                }

                catch (Exception er) {

                    // getString throws ClassCastException when a key stores another type, so this
                    // path reads "push" as a boolean instead, with a missing key counting as
                    // false.
                    er.printStackTrace();

                    try {

                        if (context.getSharedPreferences("common", Context.MODE_PRIVATE).getBoolean("push", false)) {

                            Intent serviceIntent = new Intent(context, AlarmManagerService.class);
                            serviceIntent = serviceIntent.putExtra("action", "networkUp");
                            context.startService(serviceIntent);

                        }

                    }

                    catch (Exception e) {

                        e.printStackTrace();

                    }

                }

            } else {

                // Reached when at least one camera table has a matching row, for example a count
                // of 1 in "sifar4g" and 0 everywhere else, or when the push account has both an
                // address and a password.
                Intent serviceIntent = new Intent(context,AlarmManagerService.class);
                serviceIntent = serviceIntent.putExtra("action","networkUp");
                context.startService(serviceIntent);

            }

            // Closed only after the start has been requested; startService returns at once and the
            // service does not use these cursors.
            acornCursor.close();
            sifarCursor.close();
            otherCursor.close();
            sifar3gCursor.close();
            baleverCursor.close();
            cursorAcorn3g.close();
            cursorSpromise.close();
            cursorPhototrap.close();
            cursorKeepGuard.close();
            cursorAcorn4g.close();
            cursorSifar35g.close();
            cursorSifar4g.close();
            cursorSmtp.close();
            database.close();

        }

    }

}
