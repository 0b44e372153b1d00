/*
 * Wraps the shared contact-agent SQLiteDatabase from ContactAgentDbHelper with table-level insert,
 * query, update and delete calls, plus batch helpers. The batch methods run every CustomCPO or
 * ContentValues row inside one transaction, so a thrown exception rolls the whole batch back;
 * query, update and delete pass their selection and arguments through SQLBuilder.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.SQLBuilder;

import java.util.ArrayList;

public class CAgentProvider {

    /**
     * Comes from the cached getInstance connection, so every CAgentProvider holds the same object.
     */
    private SQLiteDatabase db;

    private static final String TAG = CAgentProvider.class.getSimpleName();

    public CAgentProvider(Context context) {
        db = ContactAgentDbHelper.getInstance(context);
    }

    /**
     * Returns one result per operation, in list order. If any apply throws,
     * setTransactionSuccessful is skipped, endTransaction rolls back every earlier operation, and
     * the exception propagates instead of a result.
     */
    public long[] applyBatch(ArrayList<CustomCPO> operationss) {
        int size = operationss.size();
        long[] result = new long[size];
        db.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                result[i] = operationss.get(i).apply(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public long[] applyBatchWithBackReference(ArrayList<CustomCPO> ops) {
        int size = ops.size();
        long[] result = new long[size];
        db.beginTransaction();
        try {
            for (int i = 0; i < size; i++) {
                // Each operation gets the array being filled: entries before i hold earlier
                // results, later entries are still 0.
                result[i] = ops.get(i).apply(db, result);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return result;
    }

    public void bulkInsert(String table, ContentValues[] valuesList) {
        db.beginTransaction();
        try {
            for (ContentValues values : valuesList) {
                // insert, unlike insertOrThrow, returns -1 on a failed row rather than throwing,
                // so that row is skipped and the rest still commit.
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        CLog.i("DB delete : " + table.toString(), TAG);
        SQLBuilder sqlBuilder = new SQLBuilder().table(table);
        int result = 0;
        if (sqlBuilder != null) {
            result = sqlBuilder.where(whereClause, whereArgs).delete(db);
        }
        return result;
    }

    public void execute(CustomCPO cpo) {
        // Runs directly on the shared database with no transaction opened here.
        cpo.apply(db);
    }

    public long insert(String table, ContentValues initialValues) {
        CLog.i("DB insert : " + table, TAG);
        // Throws SQLException on failure instead of returning -1.
        return db.insertOrThrow(table, null, initialValues);
    }

    public Cursor query(String table, String[] columns, String selections, String[] selectionArgs,
            String sortOrder) {
        CLog.i("DB query : " + table, TAG);
        SQLBuilder sqlBuilder = new SQLBuilder().table(table);
        return sqlBuilder.where(selections, selectionArgs).query(db, columns, sortOrder);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        CLog.i("DB update : " + table, TAG);
        SQLBuilder sqlBuilder = new SQLBuilder().table(table);
        return sqlBuilder.where(whereClause, whereArgs).update(db, values);
    }
}
