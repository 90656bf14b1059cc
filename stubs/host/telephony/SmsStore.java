// Stand-in for the phone's SMS store (the host's content://sms provider), which the host program
// holds and this app only reads and writes: one SQLite table with the columns the app uses,
// newest first. Registered by the tests and the start run under the authority "sms".
package host.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class SmsStore extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host-sms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table sms (_id integer primary key autoincrement, address text, date integer,"
                        + " body text, type integer default 1, read integer default 0, status integer default -1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String where(Uri uri, String selection) {
        String id = uri.getPathSegments().isEmpty() ? null : uri.getLastPathSegment();
        if (id == null) return selection;
        String byId = "_id=" + Long.parseLong(id);
        return selection == null ? byId : "(" + selection + ") and " + byId;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query("sms", projection, where(uri, selection), selectionArgs, null, null,
                sortOrder == null ? "date desc, _id desc" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The uri is ignored, so type stays 1 unless given; the Android provider sets it from a
        // folder path such as sent.
        long id = helper.getWritableDatabase().insert("sms", null, values);
        return ContentUris.withAppendedId(Uri.parse("content://sms/"), id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update("sms", values, where(uri, selection), selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete("sms", where(uri, selection), selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/sms";
    }
}
