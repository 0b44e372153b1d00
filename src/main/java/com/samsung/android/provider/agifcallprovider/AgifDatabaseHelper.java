/*
 * Creates and maintains the SQLite schema for stored AGIFs, recommended sticker packages,
 * installed packages, sticker order, recent stickers and sticker usage logs. A new database gets
 * all six tables. Any version change, up or down, drops and recreates the agifs, recommended,
 * packages and sticker_order tables in one transaction, while sticker_recent and sticker_log keep
 * their rows. Flag columns are TEXT holding 'TRUE' or 'FALSE', and date columns are INTEGER.
 */
package com.samsung.android.provider.agifcallprovider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.android.incallui.log.InCallUILog;

public class AgifDatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = "AgifCallDatabaseHelper";

    /**
     * Name and version are passed straight to SQLiteOpenHelper, which compares the stored version
     * with this one to choose onCreate, onUpgrade or onDowngrade.
     */
    public AgifDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Runs the drop and create steps as one transaction. If either throws SQLException, the error
     * is logged and the transaction ends without being marked successful, so the drops are rolled
     * back. SQLiteOpenHelper already wraps onUpgrade and onDowngrade in its own transaction, and a
     * failed nested transaction makes that outer one roll back too, including the version change.
     */
    private void restoreDatabase(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            dropOldTables(db);
            createTables(db);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            InCallUILog.e(TAG, "DB restoration is failed : " +
                    e.getMessage());
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Every statement uses IF NOT EXISTS, so tables that survive a restore keep their existing
     * schema and rows. A column change to sticker_recent or sticker_log is therefore not applied
     * by a version bump alone.
     */
    private void createTables(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "agifs" + "(" + "_ID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT NOT NULL, "
                + "agif_name TEXT NOT NULL, "
                + "image_id TEXT NOT NULL, "
                + "mime_type TEXT, "
                + "_data TEXT, "
                + "_size INTEGER DEFAULT 0, "
                + "thumbnail BLOB, "
                + "category TEXT NOT NULL, "
                + "artist TEXT NOT NULL, "
                + "title TEXT NOT NULL, "
                + "number TEXT NOT NULL, "
                + "date INTEGER NOT NULL, "
                + "preloaded TEXT NOT NULL DEFAULT 'FALSE' )");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "recommended" + "(" + "_ID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT NOT NULL, "
                + "_data TEXT, "
                + "date INTEGER NOT NULL, "
                + "new TEXT NOT NULL DEFAULT 'TRUE', "
                + "product_id TEXT, "
                + "product_name TEXT, "
                + "currency_unit TEXT, "
                + "price TEXT, "
                + "discount_price TEXT, "
                + "discount_flag TEXT, "
                + "version_name TEXT, "
                + "version_code TEXT, "
                + "seller_name TEXT, "
                + "category_name TEXT, "
                + "average_rating TEXT, "
                + "description TEXT, "
                + "installed TEXT, "
                + "real_content_size INTEGER, "
                + "sticker_original_img_url TEXT, "
                + "sticker_animated_img_url TEXT, "
                + "currency_unit_precedes TEXT, "
                + "currency_unit_division TEXT, "
                + "digit_grouping_symbol TEXT, "
                + "currency_unit_has_penny TEXT, "
                + "decimal_symbol TEXT )");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "packages" + "(" + "_ID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT NOT NULL, "
                + "tray_icon_on BLOB, "
                + "tray_icon_off BLOB, "
                + "app_name TEXT, "
                + "category TEXT, "
                + "artist TEXT NOT NULL, "
                + "title TEXT NOT NULL, "
                + "date INTEGER NOT NULL, "
                + "preloaded TEXT NOT NULL DEFAULT 'FALSE' )");
        // install_type defaults to 'PRELOAD'; the service sets 'DOWNLOAD' and the current time as
        // date when it inserts a downloaded package.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "sticker_order" + "(" + "_ID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT NOT NULL, "
                + "content_name TEXT NOT NULL, "
                + "tray_icon_on BLOB, "
                + "tray_icon_off BLOB, "
                + "package_order INTEGER NOT NULL, "
                + "date INTEGER NOT NULL, "
                + "preloaded TEXT NOT NULL DEFAULT 'FALSE', "
                + "install_type TEXT NOT NULL DEFAULT 'PRELOAD' )");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "sticker_recent" + "(" + "_ID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "package_name TEXT NOT NULL, "
                + "agif_name TEXT NOT NULL, "
                + "call_state TEXT, "
                + "date INTEGER NOT NULL )");
        db.execSQL("CREATE TABLE IF NOT EXISTS " + "sticker_log" + "(" + "_ID"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "number TEXT, "
                + "use_send_tips INTEGER, "
                + "use_receive_tips INTEGER, "
                + "sent_count INTEGER, "
                + "last_date INTEGER )");
    }

    /**
     * Drops all six tables. In the code shown only onCreate calls it, where the database is new
     * and each drop finds nothing to remove.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "agifs");
        db.execSQL("DROP TABLE IF EXISTS " + "recommended");
        db.execSQL("DROP TABLE IF EXISTS " + "packages");
        db.execSQL("DROP TABLE IF EXISTS " + "sticker_order");
        db.execSQL("DROP TABLE IF EXISTS " + "sticker_recent");
        db.execSQL("DROP TABLE IF EXISTS " + "sticker_log");
    }

    /**
     * Leaves sticker_recent and sticker_log in place, so recent stickers and usage logs survive
     * version changes.
     */
    private void dropOldTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + "agifs");
        db.execSQL("DROP TABLE IF EXISTS " + "recommended");
        db.execSQL("DROP TABLE IF EXISTS " + "packages");
        db.execSQL("DROP TABLE IF EXISTS " + "sticker_order");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d(TAG, "onCreate");
        dropTables(db);
        createTables(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onDowngrade, oldVersion : " + oldVersion
                + ", newVersion : " + newVersion);
        restoreDatabase(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade, oldVersion : " + oldVersion
                + ", newVersion : " + newVersion);
        restoreDatabase(db);
    }
}
