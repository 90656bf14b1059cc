// Stand-in for the phone's MMS store (the host's content://mms provider), which the host program
// holds and this app only reads: the three tables of the platform's layout with the columns the
// app uses (pdu: _id, date in seconds, msg_box; addr: msg_id, address, type; part: mid, ct, cl,
// name, _data), and each part's data in a file opened through content://mms/part/<id>.
// Registered by the tests under the authority "mms". Rows go in as on a phone: content://mms,
// content://mms/<id>/addr, content://mms/<id>/part, then the part's data through its own URI.
package host.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MmsStore extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "host-mms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("create table pdu (_id integer primary key autoincrement, date integer,"
                        + " msg_box integer default 1)");
                db.execSQL("create table addr (_id integer primary key autoincrement, msg_id integer,"
                        + " address text, type integer)");
                db.execSQL("create table part (_id integer primary key autoincrement, mid integer, ct text,"
                        + " cl text, name text, _data text)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** content://mms[/<id>] -> pdu, content://mms/<id>/addr -> addr, content://mms/[<id>/]part[/<id>] -> part. */
    private static String[] target(Uri uri, String selection) {
        List<String> s = uri.getPathSegments();
        String table = "pdu", key = null, id = null;
        if (s.size() == 1 && !s.get(0).equals("part")) {
            id = s.get(0);
            key = "_id";
        } else if (s.size() >= 1 && s.get(0).equals("part")) {
            table = "part";
            if (s.size() > 1) {
                id = s.get(1);
                key = "_id";
            }
        } else if (s.size() == 2) {
            table = s.get(1);
            id = s.get(0);
            key = table.equals("addr") ? "msg_id" : "mid";
        }
        if (id != null) {
            String byId = key + "=" + Long.parseLong(id);
            selection = selection == null ? byId : "(" + selection + ") and " + byId;
        }
        return new String[]{table, selection};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri, selection);
        return helper.getReadableDatabase().query(t[0], projection, t[1], selectionArgs, null, null,
                sortOrder == null && t[0].equals("pdu") ? "date desc" : sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = target(uri, null)[0];
        List<String> s = uri.getPathSegments();
        values = new ContentValues(values);
        if (table.equals("addr")) values.put("msg_id", Long.parseLong(s.get(0)));
        if (table.equals("part") && s.size() == 2) values.put("mid", Long.parseLong(s.get(0)));
        long id = helper.getWritableDatabase().insert(table, null, values);
        if (table.equals("part")) {
            File dir = new File(getContext().getFilesDir(), "host-mms-parts");
            dir.mkdirs();
            ContentValues data = new ContentValues();
            data.put("_data", new File(dir, "PART_" + id).getAbsolutePath());
            helper.getWritableDatabase().update("part", data, "_id=" + id, null);
            return Uri.parse("content://mms/part/" + id);
        }
        return table.equals("pdu") ? ContentUris.withAppendedId(Uri.parse("content://mms"), id)
                : Uri.parse("content://mms/" + s.get(0) + "/" + table + "/" + id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String[] t = target(uri, null);
        try (Cursor c = helper.getReadableDatabase().query("part", new String[]{"_data"}, t[1], null, null, null, null)) {
            if (!t[0].equals("part") || !c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            return ParcelFileDescriptor.open(new File(c.getString(0)), ParcelFileDescriptor.parseMode(mode));
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = target(uri, selection);
        return helper.getWritableDatabase().update(t[0], values, t[1], selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri, selection);
        // Deleting a pdu row leaves its addr and part rows and part files, which the platform
        // provider removes with the message.
        return helper.getWritableDatabase().delete(t[0], t[1], selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/mms";
    }
}
