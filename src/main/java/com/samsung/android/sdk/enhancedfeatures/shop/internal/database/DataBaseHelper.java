/*
 * Creates and opens the local SQLite file that holds shop contents and their sticker items, and
 * hands out one shared writable database. getDbInstance lazily builds the single helper through
 * getInstance and caches its writable connection in a static field. onCreate lays out both tables
 * the first time the file is created.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.sdk.ssf.shop.util.ShopLog;

public class DataBaseHelper extends SQLiteOpenHelper {
    public interface Tables {
        /**
         * Holds one row per (content_type, item_id) pair, so a second insert of the same pair
         * breaks the UNIQUE constraint. install, expirytime and display_startdate default to 0,
         * and both version columns default to 1.
         */
        String CREATE_CONTENTS_LIST_TABLE = "CREATE TABLE "
                + "contents_list"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_type INTEGER NOT NULL DEFAULT(1), item_id INTEGER NOT NULL, "
                + "title TEXT, panel_url TEXT, file_path TEXT, install INTEGER NOT NULL DEFAULT(0), expirytime INTEGER NOT NULL DEFAULT(0),"
                + " display_startdate INTEGER NOT NULL DEFAULT(0), local_version INTEGER NOT NULL DEFAULT(1), "
                + "latest_version INTEGER NOT NULL DEFAULT(1), extras TEXT, "
                + " UNIQUE (" + "content_type" + ", " + "item_id" +"))";

        /**
         * Holds one row per (item_id, sticker_id) pair, and sent_time defaults to 0.
         */
        String CREATE_STICKER_TABLE = "CREATE TABLE " + "sticker_item"
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, item_id INTEGER NOT NULL, "
                + "sticker_id INTEGER NOT NULL, file_path TEXT, "
                + "sent_time INTEGER NOT NULL DEFAULT(0), "
                + " UNIQUE (" + "item_id" + ", " + "sticker_id" + "))";
    }

    private static final String DATABASE_NAME = "shopagent.db";

    public static final int DATABASE_VERSION = 1;

    private boolean testMode = true;

    /**
     * The field is volatile so that the double-checked lock in getDbInstance lets other threads
     * see the opened database only after it has been assigned.
     */
    private static volatile SQLiteDatabase db = null;

    private static Context mContext = null;

    private static DataBaseHelper mInstance = null;

    /**
     * The first caller's context builds the helper and opens the database; once db is set, the
     * contexts of later calls are ignored.
     */
    public static SQLiteDatabase getDbInstance(Context context) {
        if (db == null) {
            synchronized (DataBaseHelper.class) {
                if (db == null) {
                    db = getInstance(context).getWritableDatabase();
                }
            }
        }

        return db;
    }

    private DataBaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        mContext = context;
    }


    /**
     * The method is synchronized so that concurrent first calls still create a single helper.
     */
    private static synchronized DataBaseHelper getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DataBaseHelper(context);
        }

        return mInstance;
    }


    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Tables.CREATE_CONTENTS_LIST_TABLE);
        db.execSQL(Tables.CREATE_STICKER_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs the two versions, so both tables are left as they are.
        ShopLog.d("SQLiteOpenHelper", "onUpgrade - old: " + oldVersion + " new: " + newVersion);

    }
}
