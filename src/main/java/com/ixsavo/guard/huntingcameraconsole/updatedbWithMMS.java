/*
 * Shows no window and moves the work to a plain thread, so content-provider queries and file
 * copies stay off the main thread. The result is set back on the UI thread just before finishing.
 * fetchMms walks the inbox in _id order and asks isFrom about each message's sender. It copies the
 * image parts of matching messages and advances the lastmms mark after each message it reads.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneNumberUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Fetches a camera's MMS photos into its gallery, without a window of its own. Started for result
 * (888) by PhotogalleryViewFragment with the extras tname, phone, camtype and swipe; returns the
 * int extra "m", the number of photos added.
 * It reads the inbox MMS of the phone's MMS store (content://mms) newer than the last one taken,
 * keeps those whose sender (addr type 137) is the camera's phone, copies each image part into
 * consoleDir/&lt;phone minus first character&gt;/ and inserts a row (path, time in seconds, id = the
 * MMS _id) into the camera's table a&lt;phone minus first character&gt;. The _id of the newest MMS
 * taken is kept as "lastmms" in the camera's prefs file of the same name, so an MMS is taken once,
 * even after its photo was deleted from the gallery.
 * Without READ_SMS nothing is read: PermissionDialog ("readsms") opens and "m" is 0.
 */
public class updatedbWithMMS extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String phone = getIntent().getStringExtra("phone");

        // Checked before anything is read, because every query below needs READ_SMS.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
            startActivity(new Intent(this, PermissionDialog.class).putExtra("permission", "readsms"));
            // RESULT_OK with 0 lets the caller treat a missing permission like a fetch that found
            // nothing.
            setResult(RESULT_OK, new Intent().putExtra("m", 0));
            finish();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Blocks this worker thread until every new MMS has been read.
                final int m = fetchMms(phone);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setResult must come before finish for the caller to receive "m".
                        setResult(RESULT_OK, new Intent().putExtra("m", m));
                        finish();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns the number of photos saved. Any failure ends the run with the photos saved so far;
     * "lastmms" then points at the last MMS that was read completely.
     */
    private int fetchMms(String phone) {
        int m = 0;
        String tableName = "a" + phone.substring(1);
        SharedPreferences cameraPrefs = getSharedPreferences(tableName, MODE_PRIVATE);
        // 0 on the first run, so every inbox MMS is a candidate.
        long lastMms = cameraPrefs.getLong("lastmms", 0);
        File outputDir = new File(PreferenceManager.getDefaultSharedPreferences(this).getString("consoleDir", "")
                + File.separator + phone.substring(1));

        SQLiteDatabase db = new PhotogalleryView.DatabaseHelper(this).getWritableDatabase();
        Cursor mms = null;
        try {
            // msg_box 1 is the inbox.
            mms = getContentResolver().query(Uri.parse("content://mms"), new String[]{"_id", "date"},
                    "msg_box=? AND _id>?", new String[]{"1", String.valueOf(lastMms)}, "_id");
            while (mms != null && mms.moveToNext()) {
                long mmsId = mms.getLong(0);
                long date = mms.getLong(1);
                if (isFrom(mmsId, phone)) {
                    Cursor part = getContentResolver().query(Uri.parse("content://mms/part"),
                            new String[]{"_id", "ct", "cl", "name"}, "mid=?", new String[]{String.valueOf(mmsId)}, null);
                    while (part != null && part.moveToNext()) {
                        String ct = part.getString(1);
                        if (ct == null || !ct.startsWith("image/"))
                            continue;
                        long partId = part.getLong(0);
                        String fileName = part.getString(2) != null ? part.getString(2) : part.getString(3);
                        // An unnamed jpeg part ends in .jpg, as the clean-up's "photos" choice expects.
                        if (fileName == null)
                            fileName = "mms" + partId + "." + ct.substring(6).replace("jpeg", "jpg");
                        // Only the last path segment is kept, so a name containing folders still
                        // lands directly in outputDir.
                        fileName = new File(fileName).getName();
                        // Called for each image, and does nothing when the folder already exists.
                        outputDir.mkdirs();
                        File outputFile = new File(outputDir, fileName);
                        // A name already in the folder gets the MMS _id in front: IMAG0001.JPG of
                        // MMS 12 becomes 12_IMAG0001.JPG.
                        if (outputFile.exists())
                            outputFile = new File(outputDir, mmsId + "_" + fileName);
                        InputStream in = getContentResolver().openInputStream(Uri.parse("content://mms/part/" + partId));
                        OutputStream out = new FileOutputStream(outputFile);
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1)
                            out.write(buffer, 0, n);
                        out.close();
                        in.close();

                        ContentValues values = new ContentValues();
                        // The date column of the MMS store is already in seconds and is stored
                        // unchanged.
                        values.put("time", date);
                        values.put("path", outputFile.getAbsolutePath());
                        values.put("id", String.valueOf(mmsId));
                        db.insert(tableName, null, values);
                        m++;
                    }
                    if (part != null)
                        part.close();
                }
                // Moved past every inbox MMS that was read, including those of other senders, so
                // they are not checked again.
                cameraPrefs.edit().putLong("lastmms", mmsId).commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (mms != null)
            mms.close();
        db.close();
        return m;
    }

    /** True when the sender (type 137) of the MMS is the camera's phone number. */
    private boolean isFrom(long mmsId, String phone) {
        Cursor addr = getContentResolver().query(Uri.parse("content://mms/" + mmsId + "/addr"),
                new String[]{"address"}, "type=?", new String[]{"137"}, null);
        boolean from = false;
        // Any of several sender rows may match. PhoneNumberUtils.compare tolerates formatting
        // differences between the stored number and the one in the MMS.
        while (addr != null && addr.moveToNext())
            if (PhoneNumberUtils.compare(this, addr.getString(0), phone))
                from = true;
        if (addr != null)
            addr.close();
        return from;
    }
}
