/*
 * Reads the camera list once, in the constructor, going through CAMERA_TABLES in order and
 * appending one entry per row. It also counts push-enabled cameras over the same tables. The
 * constructor closes the database it opened; countPushEnabled leaves the caller's database open.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Lists the cameras stored in every camera table of PhotogalleryView.dbHelper. Each table is named
 * after its camera type, so the table name becomes the entry's camType.
 */
public class CameraRepository {

    /** The camera tables, in the order the list shows them. */
    static final String[] CAMERA_TABLES = {"phototrap", "acorn", "acorn3g", "acorn4g", "sifar", "sifar3g",
            "sifar35g", "sifar4g", "balever", "spromise", "keepguard", "other"};

    /**
     * Filled only by the constructor; an empty table adds nothing.
     */
    public ArrayList<CameraEntry> cameras = new ArrayList<>();
    Context context;

    public static class CameraEntry {
        public String phone;
        public String name;
        public String camType;

        public CameraEntry(String phone, String name, String camType) {
            this.phone = phone;
            this.name = name;
            this.camType = camType;
        }
    }

    public CameraRepository(Context context) {
        this.context = context;
        SQLiteDatabase db = PhotogalleryView.dbHelper.getReadableDatabase();
        for (String table : CAMERA_TABLES) {
            // Column 0 is pphone and column 1 is name, as requested; a NULL name stays null.
            Cursor c = db.query(table, new String[]{"pphone", "name"}, null, null, null, null, null);
            while (c.moveToNext()) {
                cameras.add(new CameraEntry(c.getString(0), c.getString(1), table));
            }
            c.close();
        }
        db.close();
    }

    /** Counts the cameras with push enabled in the given camera tables. */
    static int countPushEnabled(SQLiteDatabase db, String... tables) {
        int count = 0;
        for (String table : tables) {
            Cursor c = db.query(table, new String[]{"push"}, "push=?", new String[]{"enabled"}, null, null, null);
            // getCount of the filtered cursor; e.g. two enabled cameras in sifar and one in other
            // give 3. Every listed table must exist and have a push column, or the query throws.
            count += c.getCount();
            c.close();
        }
        return count;
    }
}
