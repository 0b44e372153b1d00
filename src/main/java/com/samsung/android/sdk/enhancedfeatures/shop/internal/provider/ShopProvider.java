/*
 * Wraps one SQLite database from DataBaseHelper with table-level insert, query, update and delete
 * calls, building WHERE clauses through SQLBuilder. It also offers transactional batch paths for
 * CustomCPO operations and a raw multi-row insert. clearLocalDB combines a file sweep of the
 * sticker root directory with emptying the contents_list and sticker_item tables. Every method
 * works on the db handle set in the constructor, and the batch methods commit only when every step
 * returns without throwing.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CustomCPO;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.DataBaseHelper;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.database.SQLBuilder;
import com.samsung.android.sdk.enhancedfeatures.shop.internal.downloads.StickerHelper;
import com.samsung.android.sdk.ssf.shop.util.ShopLog;

import java.io.File;
import java.util.ArrayList;

public class ShopProvider {
    private final static String TAG = ShopProvider.class.getSimpleName();

    /**
     * Set once in the constructor and used by every method below; nothing in this class closes it.
     */
    private SQLiteDatabase db;

    public ShopProvider(Context context) {
        ShopLog.d("onCreate()", TAG);
        db = DataBaseHelper.getDbInstance(context);
    }

    // Sub-directories whose names are in stickerIdList are kept (only a delete attempt is made on them).
    private static void deleteFolder(File file, ArrayList<String> stickerIdList) {
        ShopLog.d("deleteForlder. file = " + file.getAbsolutePath(), TAG);
        // A missing path is left untouched, and so is a path for which listFiles returns null,
        // such as a plain file or an unreadable directory.
        if (file.exists()) {
            File files[] = file.listFiles();
            if (files != null) {
                int length = files.length;
                for (int index = 0; index < length; index++) {
                    File child = files[index];
                    if (child.isDirectory() && !stickerIdList.contains(child.getName())) {
                        deleteFolder(child, stickerIdList);
                    } else {
                        child.delete();
                    }
                }
                // File.delete removes only empty directories, so this fails while a kept sticker
                // directory inside still holds files.
                file.delete();
            }
        }
    }

    public long[] applyBatch(ArrayList<CustomCPO> operations) {
        // Slots are filled in order: operation i receives the array with results 0 to i-1 already
        // set and the later slots still zero.
        long[] results = new long[operations.size()];
        db.beginTransaction();

        try {
            for (int i = 0; i < operations.size(); i++) {
                results[i] = operations.get(i).apply(db, results);
            }
            // If any apply throws, this is skipped and endTransaction rolls back every earlier
            // operation before the exception propagates, so no partial results are returned.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return results;
    }

    /**
     * Same loop and transaction as applyBatch, so each operation likewise sees the results written
     * before it.
     */
    public long[] applyBatchWithBackReference(ArrayList<CustomCPO> operations) {
        long[] results = new long[operations.size()];
        db.beginTransaction();

        try {
            for (int i = 0; i < operations.size(); i++) {
                results[i] = operations.get(i).apply(db, results);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return results;
    }


    public void bulkInsert(String table, ContentValues[] values) {
        db.beginTransaction();
        try {
            for(int i=0 ; i< values.length; i++) {
                // db.insert returns -1 for a failed row instead of throwing, so one bad row is
                // skipped while the others still commit.
                db.insert(table, null, values[i]);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearLocalDB(Context context, ArrayList<String> stickerIdList) {
        deleteFolder(StickerHelper.getStickerRootDirectory(context), stickerIdList);
        // Both deletes pass no selection and leave the filter to SQLBuilder's handling of null.
        delete("contents_list", null, null);
        delete("sticker_item", null, null);
    }

    public int delete(String table, String selection, String[] selectionArgs) {
        ShopLog.d("DB delete : " + table.toString(), TAG);
        SQLBuilder sb = new SQLBuilder().table(table);

        return sb != null ? sb.where(selection, selectionArgs).delete(db) : 0;
    }

    public void execute(CustomCPO operation) {
        // Runs outside any transaction opened here, unlike the batch methods.
        operation.apply(db);
    }

    public long insert(String table, ContentValues values) {
        ShopLog.d("DB insert : " + table, TAG);
        // Throws SQLException on failure instead of returning -1, so callers see constraint errors
        // directly.
        return db.insertOrThrow(table, null, values);
    }

    public Cursor query(String table, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        ShopLog.d("DB query : " + table, TAG);
        SQLBuilder sb = new SQLBuilder().table(table);
        // The returned cursor belongs to the caller, who must close it.
        return sb.where(selection, selectionArgs).query(db, projection, sortOrder);
    }

    public int update(String table, ContentValues values, String selection,
            String[] selectionArgs) {
        ShopLog.d("DB update : " + table, TAG);
        SQLBuilder sb = new SQLBuilder().table(table);
        return sb.where(selection, selectionArgs).update(db, values);
    }
}
