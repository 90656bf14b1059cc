/*
 * Holds the sign-in client, the signed-in account and a connected flag shared by the UI thread and
 * one worker thread. getSignInIntent or buildSignInClient comes first; the account that sign-in
 * yields is handed to connect, which copies the camera list and runs upload on a new thread.
 * disconnect clears the flag, which upload checks before each photo and after each camera, so the
 * copy stops after the file in progress.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import host.drive.DriveFolder;

/**
 * Google Drive copy of the galleries. Sign-in goes through Google Sign-In. connect copies the photos
 * of the listed cameras (the path column of each photo table a&lt;phone minus first character&gt;)
 * into a folder per camera (its name, or its phone) of the account's Drive, on a worker thread;
 * files already there are skipped. disconnect stops the copy and forgets the account.
 */
public class DriveSync {

    /**
     * Drive's per-file scope: the app reaches only files it created or was given.
     */
    static final String DRIVE_FILE_SCOPE = "https://www.googleapis.com/auth/drive.file";

    Context context;
    GoogleSignInClient signInClient;
    GoogleSignInAccount account;
    ArrayList<CameraRepository.CameraEntry> cameras;
    /**
     * volatile, so the worker sees the write made by disconnect without locking.
     */
    volatile boolean connected;
    Thread worker;

    public DriveSync(Context context) {
        this.context = context;
    }

    public GoogleSignInClient buildSignInClient() {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(new Scope(DRIVE_FILE_SCOPE))
                .build();
        signInClient = GoogleSignIn.getClient(context, options);
        return signInClient;
    }

    public Intent getSignInIntent() {
        // The client is built on first use, so calling this alone is enough.
        if (signInClient == null) buildSignInClient();
        return signInClient.getSignInIntent();
    }

    public void connect(GoogleSignInAccount account, ArrayList<CameraRepository.CameraEntry> cameras) {
        this.account = account;
        this.cameras = cameras;
        connected = true;
        // The e-mail picks the target Drive; when the account gives none, its id is used.
        final String drive = account.getEmail() != null ? account.getEmail() : account.getId();
        // A copy, so later changes to the caller's list and the field cleared by disconnect do not
        // affect the running upload.
        final ArrayList<CameraRepository.CameraEntry> list = new ArrayList<>(cameras);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                upload(drive, list);
            }
        });
        worker.start();
    }

    public void disconnect() {
        connected = false;
        account = null;
        cameras = null;
    }

    /**
     * Its own helper, so the worker never closes the connection the screens share.
     */
    void upload(String drive, ArrayList<CameraRepository.CameraEntry> list) {
        SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(context).getReadableDatabase();
        try {
            for (CameraRepository.CameraEntry camera : list) {
                String folder = camera.name == null || camera.name.isEmpty() ? camera.phone : camera.name;
                // The table name is quoted because it is built from the phone, e.g. "+123" gives
                // "a123"; rows with a NULL path are filtered out by the query.
                Cursor c = db.query("\"a" + camera.phone.substring(1) + "\"", new String[]{"path"}, "path IS NOT NULL",
                        null, null, null, null);
                while (connected && c.moveToNext()) {
                    String path = c.getString(0);
                    // A document URI's last segment is "volume:folder/name"; a file path's is the name.
                    String name = Uri.parse(path).getLastPathSegment();
                    // lastIndexOf gives -1 when there is no slash, so +1 keeps the whole segment;
                    // e.g. "vol:dir/p1.jpg" becomes "p1.jpg".
                    name = name.substring(name.lastIndexOf('/') + 1);
                    // content URIs are opened through the resolver, anything else as a file path;
                    // try-with-resources closes the stream even when the upload fails.
                    try (InputStream in = path.startsWith("content") ? context.getContentResolver().openInputStream(Uri.parse(path))
                            : new FileInputStream(path)) {
                        DriveFolder.upload(context, drive, folder, name, in);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                c.close();
                if (!connected)
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.close();
    }
}
