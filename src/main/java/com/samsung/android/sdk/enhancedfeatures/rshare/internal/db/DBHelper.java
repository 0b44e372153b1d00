/*
 * Opens and versions the local SQLite store "rshare.db" through a single shared SQLiteOpenHelper,
 * and builds its tables, one view and its triggers. A fresh install creates the address, quota,
 * group_folder_token and global tables, then runs every step of upgradeDatabase as if upgrading
 * from version 1. An existing file at an older version runs only the steps above its version,
 * after an optional raw file copy. For versions below 29, the media, content and chunk tables and
 * their view and triggers are dropped and rebuilt empty. Triggers keep media counters in step with
 * changes to its content rows.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Config;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_FILE = "rshare.db";
    public static final String DB_FILE_COPY = "rshare_copy.db";
    /**
     * Schema version passed to SQLiteOpenHelper; the highest step in upgradeDatabase checks
     * oldVersion < 29, so a new schema step needs both a new branch there and a larger value here.
     */
    private static final int DB_VER = 29;
    /**
     * Static and overwritten only by the constructor, which runs once, so it holds the Context of
     * the first getInstance call; onUpgrade and copyShareDatabase read it.
     */
    private static Context mContext;
    private static DBHelper sInstance;
    private static final String TAG = DBHelper.class.getSimpleName();

    /**
     * Trigger SQL that links media rows to their content rows by content.media_id = media._id; the
     * media pair is created by createMediaTriggers, the content pair by createContentTriggers.
     */
    private interface Triggers {
        String TRIGGER_DELETE_CONTENTS_ON_DELETE_MEDIA = "CREATE TRIGGER delete_contents_on_delete_media AFTER DELETE ON media BEGIN    DELETE FROM content   WHERE media_id=old._id;END;";
        /**
         * When a media row's status is updated to 201, every content row of that media gets status
         * 0; it touches the content table only.
         */
        String TRIGGER_UPDATE_CHUNKS_ON_CANCEL_MEDIA = "CREATE TRIGGER update_chunks_on_cancel_media AFTER UPDATE OF status ON media  WHEN new.status= 201 BEGIN     UPDATE content    SET status=0 WHERE media_id=old._id;END;";
        /**
         * Each update of a content row that sets status to 3 adds one to complete_count of its
         * media row.
         */
        String TRIGGER_UPDATE_COMPLETED_CONTENT_COUNT_ON_CONTENT_COMPLETE = "CREATE TRIGGER update_completed_content_count_on_update_content_complete AFTER UPDATE OF status ON content  WHEN new.status= 3 BEGIN     UPDATE media    SET complete_count=complete_count+1 WHERE _id=old.media_id;END;";
        /**
         * Adds the change in a content row's progress to its media row, e.g. progress 40 to 70
         * raises media_progress from 100 to 130.
         */
        String TRIGGER_UPDATE_PROGRESS_ON_CONTENT_PROGRESS = "CREATE TRIGGER update_progress_on_update_content_progress AFTER UPDATE OF progress ON content  BEGIN     UPDATE media    SET media_progress=media_progress + (new.progress- old.progress)  WHERE _id=old.media_id;END;";
    }

    private DBHelper(Context context) {
        super(context, DB_FILE, null, DB_VER);
        mContext = context;
    }

    /**
     * Creates the helper on the first call and returns that same object afterwards; the context
     * argument of any later call is ignored.
     */
    public static synchronized DBHelper getInstance(Context context) {
        DBHelper dBHelper;
        synchronized (DBHelper.class) {
            if (sInstance == null) {
                sInstance = new DBHelper(context);
            }
            dBHelper = sInstance;
        }
        return dBHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAddressTable(db);
        createQuotaTable(db);
        createGroupInfoTable(db);
        createSettingGlobalTable(db);
        upgradeDatabase(1, db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The file copy runs before any schema change, so rshare_copy.db holds the pre-upgrade
        // data; it is taken only for versions below 22, when EnhancedFeatures.isCoreAppsAgent is
        // true and Pref reports the migration not done.
        if (oldVersion < 22 && EnhancedFeatures.isCoreAppsAgent(mContext) && !Pref.getInstance().getDbMigrationDone()) {
            copyShareDatabase();
        }
        upgradeDatabase(oldVersion, db);
    }

    /**
     * Each branch applies the changes made after that version, in rising order, e.g. oldVersion 20
     * skips the quota columns but migrates group info and rebuilds the transfer tables. Everything
     * runs in one transaction, nested in the helper's own, so a failing step leaves none of these
     * changes applied.
     */
    private void upgradeDatabase(int oldVersion, SQLiteDatabase db) {
        db.beginTransaction();
        try {
            if (oldVersion < 14) {
                db.execSQL("ALTER TABLE quota ADD COLUMN last_reset_time TEXT");
            }
            if (oldVersion < 15) {
                db.execSQL("ALTER TABLE quota ADD COLUMN uploaded_file_count INTEGER DEFAULT 0");
            }
            if (oldVersion < 25) {
                migrationGroupInfoTable(db);
            }
            if (oldVersion < 29) {
                // For any version below 29 the transfer tables are dropped and recreated empty, so
                // stored media, content and chunk rows are discarded rather than migrated.
                dropTables(db);
                createChunkTable(db);
                createMediaTable(db);
                createContentTable(db);
                createContentsView(db);
                createMediaTriggers(db);
                createContentTriggers(db);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Only called from onCreate; the table it makes is renamed, copied into group_info and dropped
     * by migrationGroupInfoTable in the same onCreate run.
     */
    private void createGroupInfoTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("group_folder_token").append(" (").append("_id").append(" INTEGER PRIMARY KEY,").append("group_id").append(" INTEGER UNIQUE,").append("folder_token").append(" TEXT UNIQUE,").append("content_token").append(" TEXT UNIQUE").append(");");
        db.execSQL(sb.toString());
    }

    private void createAddressTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("address").append(" (").append("_id").append(" INTEGER PRIMARY KEY,").append("address").append(" TEXT").append(");");
        db.execSQL(sb.toString());
    }

    /**
     * The quota table has no key; last_reset_time and uploaded_file_count are added afterwards by
     * upgradeDatabase, for new and old databases alike.
     */
    private void createQuotaTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE ").append("quota").append(" (").append("byte_usage").append(" INTEGER, ").append("byte_sending").append(" INTEGER NOT NULL DEFAULT 0, ").append("timestamp").append(" INTEGER NOT NULL DEFAULT 0, ").append("quota").append(" INTEGER NOT NULL DEFAULT 0").append(");");
        db.execSQL(sb.toString());
    }

    private void createSettingGlobalTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // UNIQUE ON CONFLICT REPLACE makes an insert with an existing name delete the old row and
        // add a new one, so writing a setting by name acts as an upsert.
        sb.append("CREATE TABLE ").append("global").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("name").append(" TEXT UNIQUE ON CONFLICT REPLACE,").append("value").append(" TEXT").append(");");
        db.execSQL(sb.toString());
        db.execSQL("CREATE INDEX globalIndex1 ON global (name);");
        insertInitialSettingGlobalValue(db);
    }

    /**
     * Seeds the fifteen default settings; the feature flags, chunk sizes, notification sound URI
     * and download folder path are read from Feature, Config, Settings.System and Environment at
     * creation time and do not change later on their own.
     */
    private void insertInitialSettingGlobalValue(SQLiteDatabase db) {
        ContentValues value1 = new ContentValues(2);
        value1.put("name", "setting_file_noti_screen_on");
        value1.put("value", Integer.valueOf(1));
        ContentValues value2 = new ContentValues(2);
        value2.put("name", "setting_file_noti_screen_off");
        value2.put("value", Integer.valueOf(2));
        ContentValues value3 = new ContentValues(2);
        value3.put("name", "setting_rshare_noti_sound");
        value3.put("value", Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        ContentValues value4 = new ContentValues(2);
        value4.put("name", "setting_rshare_noti_vibrate");
        value4.put("value", Integer.valueOf(1));
        ContentValues value5 = new ContentValues(2);
        value5.put("name", "setting_rshare_noti_led");
        value5.put("value", Integer.valueOf(1));
        ContentValues value6 = new ContentValues(2);
        value6.put("name", "setting_send_via_mms");
        value6.put("value", Integer.valueOf(0));
        ContentValues value7 = new ContentValues(2);
        value7.put("name", "feature_debug_mode");
        value7.put("value", Boolean.valueOf(Feature.sUseDebugMode));
        ContentValues value8 = new ContentValues(2);
        value8.put("name", "feature_first_chunk_enabled");
        value8.put("value", Boolean.valueOf(Feature.sFirstSmallChunkEnabled));
        ContentValues value9 = new ContentValues(2);
        value9.put("name", "feature_multi_download");
        value9.put("value", Boolean.valueOf(Feature.sMultipleDownloadEnabled));
        ContentValues value10 = new ContentValues(2);
        value10.put("name", "feature_setting_permission_check");
        value10.put("value", Boolean.valueOf(Feature.sEnableSettingPermissionCheck));
        ContentValues value11 = new ContentValues(2);
        value11.put("name", "feature_tdk_log_enabled");
        value11.put("value", Boolean.valueOf(Feature.sTdkLogEnabled));
        ContentValues value12 = new ContentValues(2);
        value12.put("name", "chunk_size");
        value12.put("value", Integer.valueOf(Config.getMaxChunkSize()));
        ContentValues value13 = new ContentValues(2);
        value13.put("name", "multi_upload_size");
        value13.put("value", Integer.valueOf(Config.MULTI_UPLOAD_SIZE));
        ContentValues value14 = new ContentValues(2);
        value14.put("name", "setting_noti_timestamp");
        value14.put("value", Integer.valueOf(0));
        ContentValues value15 = new ContentValues(2);
        value15.put("name", "setting_download_folder");
        value15.put("value", Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
        // The inserts share one transaction, so either all defaults are written or none.
        db.beginTransaction();
        try {
            db.insert("global", null, value1);
            db.insert("global", null, value2);
            db.insert("global", null, value3);
            db.insert("global", null, value4);
            db.insert("global", null, value5);
            db.insert("global", null, value6);
            db.insert("global", null, value7);
            db.insert("global", null, value8);
            db.insert("global", null, value9);
            db.insert("global", null, value10);
            db.insert("global", null, value11);
            db.insert("global", null, value12);
            db.insert("global", null, value13);
            db.insert("global", null, value14);
            db.insert("global", null, value15);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // Creates group_info and moves rows over from the old group_folder_token table, if present.
    private void migrationGroupInfoTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // Created with no IF NOT EXISTS, so this runs only once, when the version is below 25.
        sb.append("CREATE TABLE ").append("group_info").append(" (").append("_id").append(" INTEGER PRIMARY KEY,").append("group_id").append(" INTEGER UNIQUE,").append("folder_token").append(" TEXT UNIQUE,").append("contents_token").append(" TEXT UNIQUE,").append("ors_region_url").append(" TEXT,").append("public_url").append(" TEXT").append(");");
        db.execSQL(sb.toString());
        if (isExistTable("group_folder_token", db)) {
            db.execSQL("ALTER TABLE group_folder_token RENAME TO group_folder_token_backup;");
            // Old names are joined before convertGroupInfoColumns renames the list in place; both
            // strings keep the same order, so INSERT ... SELECT pairs each old column with its new
            // name by position, e.g. _id,group_id,folder_token,content_token is copied into
            // _id,group_id,folder_token,contents_token.
            List<String> columns = getTableColumns("group_folder_token_backup", db);
            String oldColumns = TextUtils.join(",", columns);
            convertGroupInfoColumns(columns);
            String newColumns = TextUtils.join(",", columns);
            StringBuilder sb2 = new StringBuilder();
            sb2.append("INSERT INTO ").append("group_info").append(" (").append(newColumns).append(") SELECT ").append(oldColumns).append(" FROM group_folder_token_backup");
            db.execSQL(sb2.toString());
            db.execSQL("DROP TABLE group_folder_token_backup;");
        }
    }

    // Maps old column names to their names in group_info.
    private void convertGroupInfoColumns(List<String> columns) {
        for (int i = 0; i < columns.size(); i++) {
            String column = columns.get(i);
            if ("content_token".equals(column)) {
                columns.set(i, "contents_token");
            } else if ("folder_ors_url".equals(column)) {
                columns.set(i, "ors_region_url");
            } else if ("url".equals(column)) {
                columns.set(i, "public_url");
            }
        }
    }

    private List<String> getTableColumns(String tableName, SQLiteDatabase db) {
        ArrayList<String> columnList = new ArrayList<>();
        Cursor cursor = db.rawQuery("pragma table_info(" + tableName + ");", null);
        while (cursor.moveToNext()) {
            columnList.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
        return columnList;
    }

    private boolean isExistTable(String tableName, SQLiteDatabase db) {
        Cursor cur = db.rawQuery("pragma table_info(" + tableName + ");", null);
        try {
            if (cur.getCount() == 0) {
                return false;
            }
            return true;
        } finally {
            cur.close();
        }
    }

    // Copies the database file to DB_FILE_COPY before an upgrade.
    private static void copyShareDatabase() {
        // Both files live in the app's database directory; the copy overwrites any earlier
        // rshare_copy.db.
        File oldDb = mContext.getDatabasePath(DB_FILE);
        File copyDb = mContext.getDatabasePath(DB_FILE_COPY);
        if (oldDb != null && oldDb.exists()) {
            try (FileInputStream fis = new FileInputStream(oldDb);
                 FileOutputStream fos = new FileOutputStream(copyDb)) {
                // Copies raw bytes in blocks of up to 1024 until read returns -1; the streams are
                // closed by try-with-resources.
                byte[] buffer = new byte[1024];
                while (true) {
                    int length = fis.read(buffer, 0, 1024);
                    if (length != -1) {
                        fos.write(buffer, 0, length);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                // Any failure is only logged, so onUpgrade goes on with the schema upgrade even
                // without a copy.
                RLog.e("db copy error exception.", TAG);
            }
        }
    }

    private void dropTables(SQLiteDatabase db) {
        // IF EXISTS lets this run on databases of any older version; dropping media and content
        // also drops their triggers in SQLite, so the CREATE TRIGGER statements that follow do not
        // clash with old ones.
        db.execSQL("DROP TABLE IF EXISTS send_result");
        db.execSQL("DROP TABLE IF EXISTS block");
        db.execSQL("DROP TABLE IF EXISTS recent_share_contacts");
        db.execSQL("DROP TABLE IF EXISTS media");
        db.execSQL("DROP TABLE IF EXISTS content");
        db.execSQL("DROP TABLE IF EXISTS chunk");
        db.execSQL("DROP VIEW IF EXISTS view_contents");
    }

    private void createChunkTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // chunk_status defaults to -1 where no value is given; content_id is meant to hold the
        // content row's id but carries no foreign key.
        sb.append("CREATE TABLE ").append("chunk").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("content_id").append(" INTEGER,").append("chunk_index").append(" INTEGER,").append("chunk_status").append(" INTEGER NOT NULL DEFAULT -1, ").append("byte_offset").append(" INTEGER,").append("byte_length").append(" INTEGER").append(");");
        db.execSQL(sb.toString());
    }

    private void createMediaTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // The UNIQUE pair rejects a second media row with the same media_box and contents_token;
        // rows whose contents_token is NULL do not collide, as SQLite treats NULLs as distinct.
        sb.append("CREATE TABLE ").append("media").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("recipient_ids").append(" TEXT,").append("recipient_indexes").append(" TEXT,").append("content_count").append(" INTEGER NOT NULL DEFAULT 0,").append("complete_count").append(" INTEGER NOT NULL DEFAULT 0,").append("date").append(" INTEGER,").append("expire_date").append(" INTEGER,").append("media_box").append(" INTEGER NOT NULL DEFAULT 2,").append("size").append(" INTEGER NOT NULL DEFAULT 0,").append("web_url").append(" TEXT,").append("status").append(" INTEGER NOT NULL DEFAULT 0,").append("error").append(" INTEGER, ").append("error_detail").append(" TEXT, ").append("contents_token").append(" TEXT, ").append("preview").append(" TEXT,").append("cid").append(" TEXT,").append("media_progress").append(" INTEGER NOT NULL DEFAULT 0,").append("description").append(" TEXT,").append("thumb").append(" TEXT,").append("req_token").append(" INTEGER,").append("to_list").append(" TEXT,").append("dir").append(" TEXT,").append("media_progress_real").append(" INTEGER NOT NULL DEFAULT 0,").append("sender_imsi").append(" TEXT,").append("share_type").append(" INTEGER DEFAULT 0,").append("push").append(" INTEGER DEFAULT 2,").append("multi_upload_type").append(" INTEGER DEFAULT 0,").append("gcm_type").append(" INTEGER DEFAULT 0,").append("lock_key").append(" TEXT,").append("app").append(" TEXT,").append("duration_time").append(" TEXT,").append("silence_push").append(" INTEGER DEFAULT 0,").append(" UNIQUE ").append("(").append("media_box").append(",").append("contents_token").append(")").append(");");
        db.execSQL(sb.toString());
    }

    private void createContentTable(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // status defaults to 0, the same value the cancel trigger writes back.
        sb.append("CREATE TABLE ").append("content").append(" (").append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,").append("media_id").append(" INTEGER,").append("content_type").append(" TEXT,").append("path").append(" TEXT,").append("filename").append(" TEXT, ").append("public_url").append(" TEXT,").append("thumbnail_uri").append(" TEXT,").append("thumbnail_small_uri").append(" TEXT,").append("upload_key").append(" TEXT,").append("chunk_size").append(" INTEGER,").append("chunk_count").append(" INTEGER NOT NULL DEFAULT 0,").append("chunk_complete_count").append(" INTEGER NOT NULL DEFAULT 0,").append("status").append(" INTEGER NOT NULL DEFAULT ").append(0).append(", ").append("progress").append(" INTEGER NOT NULL DEFAULT 0,").append("begin").append(" INTEGER NOT NULL DEFAULT 0,").append("end").append(" INTEGER NOT NULL DEFAULT 0,").append("file_size").append(" INTEGER,").append("tag").append(" TEXT,").append("progress_real").append(" INTEGER NOT NULL DEFAULT 0").append(");");
        db.execSQL(sb.toString());
    }

    private void createContentsView(SQLiteDatabase db) {
        StringBuilder sb = new StringBuilder();
        // LEFT JOIN keeps content rows whose media_id has no media row, with the media columns
        // NULL; _id in the view is the content id, and both tables' status columns are renamed to
        // avoid a clash.
        sb.append("CREATE VIEW ").append("view_contents").append(" AS").append(" SELECT ").append("A._id AS _id").append(", ").append("B._id AS media_id").append(", ").append("B.status AS media_status").append(", ").append("A.status AS content_status").append(", ").append("recipient_ids").append(", ").append("recipient_indexes").append(", ").append("content_count").append(", ").append("complete_count").append(", ").append("date").append(", ").append("expire_date").append(", ").append("media_box").append(", ").append("size").append(", ").append("web_url").append(", ").append("error").append(", ").append("error_detail").append(", ").append("description").append(", ").append("media_progress").append(", ").append("media_progress_real").append(", ").append("to_list").append(", ").append("app").append(", ").append("content_type").append(", ").append("path").append(", ").append("filename").append(", ").append("public_url").append(", ").append("thumbnail_uri").append(", ").append("thumbnail_small_uri").append(", ").append("chunk_count").append(", ").append("chunk_complete_count").append(", ").append("progress").append(", ").append("begin").append(", ").append("end").append(", ").append("file_size").append(", ").append("duration_time").append(", ").append("share_type").append(", ").append("tag").append(", ").append("silence_push").append(" FROM ").append("content").append(" AS A").append(" LEFT JOIN ").append("media").append(" AS B").append(" ON ").append("A.").append("media_id").append("=B._id").append(';');
        db.execSQL(sb.toString());
    }

    /**
     * Must run after media and content exist, since these triggers are attached to the media table
     * and change content rows.
     */
    private void createMediaTriggers(SQLiteDatabase db) {
        db.execSQL(Triggers.TRIGGER_DELETE_CONTENTS_ON_DELETE_MEDIA);
        db.execSQL(Triggers.TRIGGER_UPDATE_CHUNKS_ON_CANCEL_MEDIA);
    }

    /**
     * Attached to the content table and update its media row, so both tables must already exist.
     */
    private void createContentTriggers(SQLiteDatabase db) {
        db.execSQL(Triggers.TRIGGER_UPDATE_COMPLETED_CONTENT_COUNT_ON_CONTENT_COMPLETE);
        db.execSQL(Triggers.TRIGGER_UPDATE_PROGRESS_ON_CONTENT_PROGRESS);
    }
}
