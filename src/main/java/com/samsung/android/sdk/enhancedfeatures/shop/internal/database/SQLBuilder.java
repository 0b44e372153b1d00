/*
 * Stores a table name and a selection with its bound arguments, then runs a query, update or
 * delete against the SQLiteDatabase passed in. Call table and where before any operation; each
 * operation reuses the stored values, and a null selection matches every row.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * A query, update or delete on one table with a selection whose values are bound as arguments.
 */
public class SQLBuilder {
    private String mTable;
    private String mSelection;
    private String[] mSelectionArgs;

    public SQLBuilder table(String table) {
        mTable = table;
        return this;
    }

    public SQLBuilder where(String selection, String[] selectionArgs) {
        mSelection = selection;
        mSelectionArgs = selectionArgs;
        return this;
    }

    public Cursor query(SQLiteDatabase db, String[] columns, String orderBy) {
        // No GROUP BY or HAVING is passed; a null orderBy leaves the row order to SQLite.
        return db.query(mTable, columns, mSelection, mSelectionArgs, null, null, orderBy);
    }

    public int update(SQLiteDatabase db, ContentValues values) {
        return db.update(mTable, values, mSelection, mSelectionArgs);
    }

    public int delete(SQLiteDatabase db) {
        return db.delete(mTable, mSelection, mSelectionArgs);
    }
}
