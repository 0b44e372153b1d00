/*
 * Name/value access to the global table through one writable SQLiteDatabase taken from DBHelper.
 * getValue looks up the value column by name, and putValue inserts a row.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/** Reads and writes the "global" name/value table of the share database. */
public class RSettingDbHandler {
    private static final String TABLE_GLOBAL = "global";
    private final SQLiteDatabase mDb;

    private RSettingDbHandler(Context context) {
        mDb = DBHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Each call builds a new handler, and each handler asks DBHelper.getInstance for its database.
     */
    public static RSettingDbHandler open(Context context) {
        return new RSettingDbHandler(context);
    }

    public String getValue(String name) {
        try (Cursor c = mDb.query(TABLE_GLOBAL, new String[] {"value"}, "name=?", new String[] {name},
                null, null, null)) {
            // Returns the first matching row's value, or null when no row has that name.
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The table replaces a row with the same name. */
    public boolean putValue(String name, String value) {
        ContentValues values = new ContentValues(2);
        values.put("name", name);
        values.put("value", value);
        // SQLiteDatabase.insert returns -1 on failure, so false means the row was not written.
        return mDb.insert(TABLE_GLOBAL, null, values) != -1;
    }
}
