/*
 * Keeps one process-wide SQLite helper for the chat database file, plus one writable connection
 * opened on first use. Callers reach that connection through getInstance followed by getDB. A new
 * database file runs onCreate, which builds only the chat id table. A file at a lower schema
 * version runs upgradeDatabase inside a single transaction, which adds the chat id table if needed
 * and drops the profile table.
 */
package com.samsung.android.sdk.enhancedfeatures.chat.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.sdk.enhancedfeatures.chat.internal.util.FLog;

class DBHelper extends SQLiteOpenHelper {
    private final static String TAG = DBHelper.class.getSimpleName();

    private static final String DB_USER = "sdkenhancedchat.db";

    private static final int DB_VERSION = 5;

    public static final String PROFILE_TABLE = "chat_sdk_message_profile";

    /**
     * Volatile so that the unlocked first check in getInstance sees a fully built helper.
     */
    private static volatile DBHelper mInstanceFile = null;
    /**
     * Shared by all callers and set inside the lock before the instance is published, so getDB
     * returns this open connection once getInstance has returned.
     */
    private static SQLiteDatabase db = null;

    private DBHelper(Context context, String name) {
        super(context, name, null, DB_VERSION);
    }

    public static DBHelper getInstance(Context context) {
        if (mInstanceFile == null) {
            synchronized (DBHelper.class) {
                if (mInstanceFile == null) {
                    DBHelper helper = new DBHelper(context, DB_USER);
                    // Opening the database here runs onCreate or onUpgrade at once, so schema work
                    // finishes before any caller can see the instance.
                    db = helper.getWritableDatabase();
                    mInstanceFile = helper;
                }
            }
        }

        return mInstanceFile;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        FLog.d("Create message_profile table.", TAG);

        MessageChatIdTable.create(db);
    }

    public static void deleteProfileTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + PROFILE_TABLE + ";");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        FLog.d("onUpgrade. oldVersion: " + oldVersion + ", newVersion: " + newVersion, TAG);

        upgradeDatabase(oldVersion, db);
    }

    public SQLiteDatabase getDB() {
        return db;
    }

    private void upgradeDatabase(int oldVersion, SQLiteDatabase db) {
        FLog.d("upgradeDatabase. oldVersion: " + oldVersion + ", newVersion: " + DB_VERSION, TAG);

        db.beginTransaction();
        try {
            // The version tracks the steps applied. From 2, the table is created and the version
            // becomes 3, then the profile table is dropped. From 4, only the drop runs. If a step
            // throws, endTransaction without success rolls both steps back.
            int version = oldVersion;
            if (oldVersion < 3) {
                FLog.d("upgradeDatabase. Create new Chat id table.", TAG);
                version = 3;
                MessageChatIdTable.create(db);
            }
            if (version < 5) {
                deleteProfileTable(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        FLog.d("upgradeDatabase. upgraded to newVersion: " + DB_VERSION, TAG);
    }
}
