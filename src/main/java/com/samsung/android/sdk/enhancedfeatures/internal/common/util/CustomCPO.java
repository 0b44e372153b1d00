/*
 * Describes one SQLite write as a value built through a Builder. newInsert, newUpdate or newDelete
 * fixes the type and table, and withValue(s), withSelection and withValueBackReference fill in the
 * rest. build() takes the builder's fields by reference, so using a builder after build() also
 * changes the values of every operation already built from it. apply(db, backRefs) runs the write
 * with SQLiteDatabase insert, update or delete. When back references are set, chosen column values
 * are first replaced by results of earlier operations in the same batch, so an insert can store a
 * row id produced one step before.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * One insert, update or delete on a table of the SDK's own SQLiteDatabase, built like a
 * ContentProviderOperation and run inside the caller's transaction. apply() returns the new row id
 * for an insert and the number of rows touched otherwise.
 */
public class CustomCPO {
    public static final int TYPE_INSERT = 1;
    public static final int TYPE_UPDATE = 2;
    public static final int TYPE_DELETE = 3;

    private final int mType;
    private final String mTable;
    private final ContentValues mValues;
    private final String mSelection;
    private final String[] mSelectionArgs;
    /**
     * Maps a column name to an index into the backRefs array; null when no back reference was
     * added.
     */
    private final Map<String, Integer> mValuesBackReferences;

    private CustomCPO(Builder builder) {
        mType = builder.mType;
        mTable = builder.mTable;
        mValues = builder.mValues;
        mSelection = builder.mSelection;
        mSelectionArgs = builder.mSelectionArgs;
        mValuesBackReferences = builder.mValuesBackReferences;
    }

    public static Builder newInsert(String table) {
        return new Builder(TYPE_INSERT, table);
    }

    public static Builder newUpdate(String table) {
        return new Builder(TYPE_UPDATE, table);
    }

    public static Builder newDelete(String table) {
        return new Builder(TYPE_DELETE, table);
    }

    public int getType() {
        return mType;
    }

    public String getTable() {
        return mTable;
    }

    public long apply(SQLiteDatabase db) {
        return apply(db, null);
    }

    /**
     * backRefs holds the results of the operations applied before this one in the same batch.
     */
    public long apply(SQLiteDatabase db, long[] backRefs) {
        // Without back references mValues is used as is. With them it is copied first, so the
        // stored operation keeps its original values and can be applied again against other
        // results.
        ContentValues values = mValues;
        if (mValuesBackReferences != null && backRefs != null) {
            values = new ContentValues(mValues);
            for (Map.Entry<String, Integer> entry : mValuesBackReferences.entrySet()) {
                // Example: back reference ("group_id", 0) with backRefs {42, 3} puts 42 into
                // group_id. An index beyond backRefs throws ArrayIndexOutOfBoundsException.
                values.put(entry.getKey(), backRefs[entry.getValue()]);
            }
        }
        switch (mType) {
            case TYPE_INSERT:
                // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
                return db.insert(mTable, null, values);
            case TYPE_UPDATE:
                // update and delete return the number of rows affected; a null selection matches
                // every row of the table.
                return db.update(mTable, values, mSelection, mSelectionArgs);
            case TYPE_DELETE:
                return db.delete(mTable, mSelection, mSelectionArgs);
            default:
                // Reachable only with a type other than the three constants. The private Builder
                // constructor is called only by the three factories, which never pass one.
                throw new IllegalStateException("bad type " + mType);
        }
    }

    public static class Builder {
        private final int mType;
        private final String mTable;
        private final ContentValues mValues = new ContentValues();
        private String mSelection;
        private String[] mSelectionArgs;
        private Map<String, Integer> mValuesBackReferences;

        private Builder(int type, String table) {
            mType = type;
            mTable = table;
        }

        public CustomCPO build() {
            return new CustomCPO(this);
        }

        public Builder withValues(ContentValues values) {
            mValues.putAll(values);
            return this;
        }

        public Builder withValue(String key, Object value) {
            // null is stored as an explicit SQL NULL rather than leaving the key out of the
            // values.
            if (value == null) {
                mValues.putNull(key);
            } else if (value instanceof String) {
                mValues.put(key, (String) value);
            } else if (value instanceof Integer) {
                mValues.put(key, (Integer) value);
            } else if (value instanceof Long) {
                mValues.put(key, (Long) value);
            } else if (value instanceof Boolean) {
                mValues.put(key, (Boolean) value);
            } else if (value instanceof Double) {
                mValues.put(key, (Double) value);
            } else if (value instanceof Float) {
                mValues.put(key, (Float) value);
            } else if (value instanceof Short) {
                mValues.put(key, (Short) value);
            } else if (value instanceof Byte) {
                mValues.put(key, (Byte) value);
            } else if (value instanceof byte[]) {
                mValues.put(key, (byte[]) value);
            } else {
                // Any other type is stored as its toString() text, e.g. a Character 'x' becomes
                // "x".
                mValues.put(key, value.toString());
            }
            return this;
        }

        /**
         * The value of key becomes the result of operation previousResult of the batch.
         */
        public Builder withValueBackReference(String key, int previousResult) {
            // The map is created lazily, so it stays null when no back reference is used and apply
            // then skips the copy.
            if (mValuesBackReferences == null) {
                mValuesBackReferences = new HashMap<>();
            }
            // A second call with the same key replaces the earlier index.
            mValuesBackReferences.put(key, previousResult);
            return this;
        }

        public Builder withSelection(String selection, String[] selectionArgs) {
            // selectionArgs fill the ? placeholders of selection in order; apply ignores both for
            // an insert.
            mSelection = selection;
            mSelectionArgs = selectionArgs;
            return this;
        }
    }
}
