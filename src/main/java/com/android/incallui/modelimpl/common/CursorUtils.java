/*
 * Reads typed values from a cursor's current row by column name. A missing column gives null or a
 * default instead of an error.
 */
package com.android.incallui.modelimpl.common;

import android.database.Cursor;

public class CursorUtils {
    private CursorUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static String getString(final Cursor cursor, final String columnName) {
        final int columnIndex = cursor.getColumnIndex(columnName);
        // `getColumnIndex` returns -1 when the column is not in the result set.
        if (columnIndex == -1) {
            return null;
        }
        return cursor.getString(columnIndex);
    }

    public static int getInt(final Cursor cursor, final String columnName) {
        return getInt(cursor, columnName, 0);
    }

    public static int getInt(final Cursor cursor, final String columnName, int defaultValue) {
        final int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            return defaultValue;
        }
        // A SQL NULL also yields the default. For example, `getInt(c, "x")` on a NULL cell returns
        // 0.
        if (cursor.isNull(columnIndex)) {
            return defaultValue;
        }
        return cursor.getInt(columnIndex);
    }

    public static long getLong(final Cursor cursor, final String columnName) {
        return getLong(cursor, columnName, 0);
    }

    public static long getLong(
            final Cursor cursor, final String columnName, final long defaultValue) {
        // Unlike `getInt`, only a missing column maps to the default; a NULL cell goes straight to
        // `cursor.getLong`.
        final int columnIndex = cursor.getColumnIndex(columnName);
        if (columnIndex == -1) {
            return defaultValue;
        }
        return cursor.getLong(columnIndex);
    }
}
