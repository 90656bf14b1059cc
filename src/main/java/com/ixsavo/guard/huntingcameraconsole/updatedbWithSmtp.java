/*
 * onCreate shows the optional progress dialog and starts FetchTask. doInBackground reads the
 * mailbox login and the matching cameras from the database, searches the inbox over IMAPS and
 * saves attachments through saveAttachments. onPostExecute turns the count or the error into the
 * activity result and finishes. The task shares progressDialog with the activity. error is set on
 * the background thread and read in onPostExecute after the task ends.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;
import javax.mail.search.AndTerm;
import javax.mail.search.FlagTerm;
import javax.mail.search.MessageIDTerm;
import javax.mail.search.SearchTerm;

/**
 * Fetches the mailed photos of one camera, or of every camera for the common gallery, now. It
 * shows nothing but a progress (none when "swipe" is set: the pull-to-refresh spinner is the
 * progress then) and returns the int extra "m", the number of photos saved.
 * Extras: tname, phone, camtype (the camera's table; "common" for the common gallery, "addcommon"
 * to load the mail already read into it too), swipe, messId (only the message with that
 * Message-ID), flagM (the gallery runs the MMS step itself when this returns).
 * It logs in as IMAPListener does, with the smtp row's mailbox, reads the unseen mail whose sender
 * is the camera's smtpFromMail (an empty one matches every sender), saves each attachment into the
 * camera's folder under consoleDir, adds its row to a&lt;phone minus first char&gt; (time in seconds,
 * path, id "smtp") and to common while the common gallery is on, and marks the mail seen. For the
 * common gallery every camera with e-mail on is matched; mail of no camera goes to the mailbox's
 * folder and to common alone. A login or connection failure shows its toast and returns no count.
 */
public class updatedbWithSmtp extends AppCompatActivity {

    /**
     * Every camera table, scanned in this order for the common gallery. The first camera whose
     * sender matches takes a mail.
     */
    static final String[] CAMERA_TABLES = {"acorn", "sifar", "other", "sifar3g", "balever", "acorn3g", "spromise",
            "acorn4g", "phototrap", "keepguard", "sifar35g", "sifar4g"};

    /**
     * Stays null when "swipe" is set, which onPostExecute checks before dismissing.
     */
    ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!intent.getBooleanExtra("swipe", false)) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.checkingmail));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
        // Not the serial executor: IMAPListener's session holds it while it idles.
        new FetchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent.getStringExtra("phone"),
                intent.getStringExtra("camtype"), intent.getStringExtra("messId"));
    }

    /**
     * Parameters: phone, camtype, messId. The result is the count saved, or null after a failure
     * (error then holds the toast's text).
     */
    class FetchTask extends AsyncTask<String, Void, Integer> {
        /**
         * A string resource id for the toast, where 0 means no failure.
         */
        int error = 0;

        @Override
        protected Integer doInBackground(String... params) {
            String phone = params[0], camType = params[1], messId = params[2];
            boolean common = "common".equals(camType) || "addcommon".equals(camType);
            Context context = updatedbWithSmtp.this;
            // Falls back to the app's data directory when no console folder is set.
            String consoleDir = PreferenceManager.getDefaultSharedPreferences(context).getString("consoleDir", getApplicationInfo().dataDir);
            // Rows go into common when fetching for the common gallery itself, or when its prefs
            // switch is enabled.
            boolean commonEnabled = common || getSharedPreferences("common", MODE_PRIVATE).getString("common", "disabled").equals("enabled");

            SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(context).getWritableDatabase();
            String mail = "", password = "", server = "", port = "993";
            // The first smtp row with a non-empty mailbox supplies the login. With no such row,
            // mail stays empty and there is no account to log in with.
            Cursor c = db.query("smtp", null, "smtpToMail!=?", new String[]{""}, null, null, null);
            if (c.moveToFirst()) {
                mail = c.getString(c.getColumnIndex("smtpToMail"));
                password = c.getString(c.getColumnIndex("smtpToPassword"));
                server = c.getString(c.getColumnIndex("imapServer"));
                port = c.getString(c.getColumnIndex("imapPort"));
            }
            c.close();

            // {pphone, name, smtpFromMail} of each camera whose mail is read
            ArrayList<String[]> cameras = new ArrayList<>();
            // For the common gallery, every table is scanned for cameras with mail enabled.
            // Otherwise only the one camera named by phone in its own table is read.
            for (String table : common ? CAMERA_TABLES : new String[]{camType}) {
                Cursor cc = common
                        ? db.query(table, new String[]{"pphone", "name", "smtpFromMail"}, "smtp=?", new String[]{"enabled"}, null, null, null)
                        : db.query(table, new String[]{"pphone", "name", "smtpFromMail"}, "pphone=?", new String[]{phone}, null, null, null);
                while (cc.moveToNext()) {
                    String from = cc.getString(2);
                    // A null or blank sender becomes "", which matches every mail.
                    cameras.add(new String[]{cc.getString(0), cc.getString(1), from == null ? "" : from.trim()});
                }
                cc.close();
            }

            int count = 0;
            Store store = null;
            try {
                Properties props = new Properties();
                props.setProperty("mail.store.protocol", "imaps");
                // Larger fetch blocks let attachments download in fewer round trips.
                props.setProperty("mail.imaps.fetchsize", "1024000");
                store = Session.getInstance(props, null).getStore();
                if (server == null || server.equals(""))
                    store.connect("imap." + mail.substring(mail.indexOf("@") + 1), 993, mail, password);
                else
                    store.connect(server, Integer.valueOf(port), mail, password);
                Folder inbox = store.getFolder("Inbox");
                // READ_WRITE is needed to set the SEEN flag below.
                inbox.open(Folder.READ_WRITE);

                // Only unread mail is selected. With messId, the search narrows to that one
                // message.
                SearchTerm term = new FlagTerm(new Flags(Flags.Flag.SEEN), false);
                if (messId != null)
                    term = new AndTerm(term, new MessageIDTerm(messId));
                // addcommon takes every message, read or not, and ignores messId.
                Message[] messages = "addcommon".equals(camType) ? inbox.getMessages() : inbox.search(term);

                for (Message message : messages) {
                    Address[] from = message.getFrom();
                    String sender = from != null && from.length > 0 && from[0] instanceof InternetAddress
                            ? ((InternetAddress) from[0]).getAddress() : "";
                    String[] camera = null;
                    for (String[] cam : cameras) {
                        // The first match wins, so an earlier camera with an empty sender takes
                        // every mail ahead of later cameras.
                        if (cam[2].equals("") || cam[2].equalsIgnoreCase(sender)) {
                            camera = cam;
                            break;
                        }
                    }
                    // Mail of another sender stays unseen for its own camera.
                    if (camera == null && !common)
                        continue;

                    // camera[0] is the phone: +123 saves into folder 123. Mail of no camera goes
                    // into a folder named after the mailbox address.
                    File dir = new File(consoleDir, camera != null ? camera[0].substring(1) : mail);
                    ArrayList<String> files = saveAttachments(message, dir);
                    // Marked seen only after its attachments are written. A mail whose save throws
                    // stays unseen for the next run.
                    message.setFlag(Flags.Flag.SEEN, true);

                    // Falls back to the received date when the mail carries no sent date.
                    // Milliseconds are divided down to seconds.
                    String time = String.valueOf((message.getSentDate() != null ? message.getSentDate() : message.getReceivedDate()).getTime() / 1000);
                    for (String path : files) {
                        ContentValues values = new ContentValues();
                        values.put("time", time);
                        values.put("path", path);
                        values.put("id", "smtp");
                        // Mail that matched no camera goes only into common, and only when
                        // commonEnabled is true.
                        if (camera != null)
                            db.insert("a" + camera[0].substring(1), null, values);
                        if (commonEnabled) {
                            // common rows also carry the camera's phone and name, which are empty
                            // for unmatched mail.
                            values.put("pphone", camera != null ? camera[0] : "");
                            values.put("name", camera != null ? camera[1] : "");
                            db.insert("common", null, values);
                        }
                    }
                    count += files.size();
                }
                // false keeps every message in the folder. Only the SEEN flags set above change.
                inbox.close(false);
            } catch (AuthenticationFailedException e) {
                e.printStackTrace();
                error = R.string.emailauth;
            } catch (Exception e) {
                e.printStackTrace();
                error = R.string.connlost;
            } finally {
                try {
                    if (store != null) store.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                db.close();
            }
            // null tells onPostExecute that a failure occurred. Rows already inserted before it
            // stay in the database.
            return error == 0 ? count : null;
        }

        /**
         * Saves the top-level parts of a multipart mail that are attachments with a file name and
         * not text/plain (the parts IMAPListener saves); a name already in the folder gets a
         * number in front. Returns the saved paths.
         */
        ArrayList<String> saveAttachments(Message message, File dir) throws Exception {
            ArrayList<String> paths = new ArrayList<>();
            // A single-part mail has no separate attachments, so it yields nothing.
            if (!message.isMimeType("multipart/*"))
                return paths;
            Multipart multipart = (Multipart) message.getContent();
            for (int j = 0; j < multipart.getCount(); j++) {
                Part part = multipart.getBodyPart(j);
                if (part.getFileName() == null || part.getFileName().equals("") || part.isMimeType("text/plain")
                        || !Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()))
                    continue;
                dir.mkdirs();
                // The name is MIME-decoded, and only its last path segment is kept so the file
                // stays inside dir.
                String fileName = new File(MimeUtility.decodeText(part.getFileName())).getName();
                File file = new File(dir, fileName);
                // Example: if report.jpg exists, 1report.jpg is tried, then 2report.jpg, until a
                // free name is found.
                for (int n = 1; file.exists(); n++)
                    file = new File(dir, n + fileName);
                InputStream in = new BufferedInputStream(part.getInputStream());
                OutputStream out = new BufferedOutputStream(new FileOutputStream(file));
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1)
                    out.write(buffer, 0, read);
                out.close();
                in.close();
                paths.add(file.getAbsolutePath());
            }
            return paths;
        }

        @Override
        protected void onPostExecute(Integer count) {
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // A failure returns RESULT_CANCELED with m 0 after showing the stored error text.
            if (count == null) {
                Toast.makeText(updatedbWithSmtp.this, error, Toast.LENGTH_LONG).show();
                setResult(RESULT_CANCELED, new Intent().putExtra("m", 0));
            } else
                setResult(RESULT_OK, new Intent().putExtra("m", count));
            finish();
        }
    }
}
