/*
 * Creates and upgrades a two-table SQLite store for shared media and their contents, and keeps one
 * writable database handle in a static field for the whole process. init must run once before
 * getDatabaseInstance, which otherwise returns null. A fresh install builds the version-1 media
 * table and then runs the same upgrade steps as an existing database, so both end with the same
 * media columns.
 */
package com.android.incallui.coreapps.eftools;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ShareDBhelper extends SQLiteOpenHelper {
    public static final String AUTH_CODE = "authCode";
    public static final String CONTENT_STATUS = "content_status";
    public static final String CONTENT_TOKEN = "content_token";
    private static final String DB_FILE = "sampleApp2.db";
    /**
     * Raising this needs a matching oldVersion step in upgradeDatabase, because onCreate relies on
     * those steps to reach the current schema.
     */
    private static final int DB_VER = 3;
    public static final String DIR_NAME = "directory_name";
    public static final String EXPIRY = "expiry";
    public static final String LOCAL_FILE = "local_file";
    public static final String MEDIA_BOX = "media_box";
    /**
     * Values for media_box; the media table defaults to 2, the outbox, when no box is given.
     */
    public static final int MEDIA_BOX_INBOX = 1;
    public static final int MEDIA_BOX_OUTBOX = 2;
    public static final String MEDIA_ID = "media_id";
    public static final String MEDIA_STATUS = "media_status";
    public static final String NAME = "name";
    public static final String PUBLIC_TOKEN = "publicToken";
    public static final String RECIPIENT_PHONE = "recipient_phone";
    public static final String REMOTE_URI = "remote_uri";
    public static final String SIZE = "size";
    public static final String TABLE_CONTENT = "content";
    public static final String TABLE_MEDIA = "media";
    public static final String TIMESTAMP = "time_Stamp";
    public static final String _ID = "_id";
    /**
     * Process-wide handle; the helper object that opened it is not kept.
     */
    private static SQLiteDatabase database = null;

    private ShareDBhelper(Context context) {
        super(context, DB_FILE, null, DB_VER);
    }

    /**
     * Double-checked lock: the common case returns without locking, and the inner null check stops
     * two threads that both passed the outer one from opening twice. Only the first call's context
     * is used.
     */
    public static void init(Context context) {
        if (database == null) {
            synchronized (ShareDBhelper.class) {
                if (database == null) {
                    database = new ShareDBhelper(context).getWritableDatabase();
                }
            }
        }
    }

    public static SQLiteDatabase getDatabaseInstance() {
        return database;
    }

    public void onCreate(SQLiteDatabase db) {
        createMediaTable(db);
        createContentTable(db);
        // Starting from 1 runs every ALTER step, which gives media its expiry and size columns.
        upgradeDatabase(1, db);
    }

    private void upgradeDatabase(int oldVersion, SQLiteDatabase db) {
        // Steps add up rather than exclude each other: oldVersion 1 runs both ALTERs, 2 runs only
        // the size one, and 3 runs none.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE media ADD COLUMN expiry INTEGER");
        }
        if (oldVersion < 3) {
            db.execSQL("ALTER TABLE media ADD COLUMN size LONG");
        }
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        upgradeDatabase(oldVersion, db);
    }

    private void createMediaTable(SQLiteDatabase db) {
        // The table name is a literal rather than TABLE_MEDIA, and expiry and size are absent
        // because upgradeDatabase adds them; the UNIQUE pair allows one row per content token in
        // each box.
        db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY AUTOINCREMENT," + RECIPIENT_PHONE + " TEXT," + MEDIA_BOX + " INTEGER NOT NULL DEFAULT " + MEDIA_BOX_OUTBOX + "," + CONTENT_TOKEN + " TEXT," + DIR_NAME + " TEXT," + MEDIA_STATUS + " INTEGER," + TIMESTAMP + " INTEGER," + " UNIQUE (" + MEDIA_BOX + ", " + CONTENT_TOKEN + "));");
    }

    private void createContentTable(SQLiteDatabase db) {
        // Unlike media, content has size at creation, and its UNIQUE pair allows one row per
        // remote URI for each media id.
        db.execSQL("CREATE TABLE content (_id INTEGER PRIMARY KEY AUTOINCREMENT," + MEDIA_ID + " INTEGER," + REMOTE_URI + " TEXT," + NAME + " TEXT," + CONTENT_STATUS + " INTEGER," + LOCAL_FILE + " TEXT," + PUBLIC_TOKEN + " TEXT," + AUTH_CODE + " INTEGER," + SIZE + " INTEGER," + " UNIQUE (" + MEDIA_ID + ", " + REMOTE_URI + "));");
    }
}
