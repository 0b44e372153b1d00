/*
 * Creates, opens and migrates the contactagent.db SQLite database and hands out one shared
 * writable connection. getInstance builds the helper once; opening it makes SQLiteOpenHelper call
 * onCreate for a new file or onUpgrade when the stored version is below 9. Both paths can end in
 * createContactsTable, which drops and recreates the contacts, profile, sync_raw_contacts and
 * sync_data tables, so rows in them are lost. Otherwise upgrades add columns step by step
 * according to the old version.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.samsung.android.sdk.enhancedfeatures.contact.internal.util.CLog;

public class ContactAgentDbHelper extends SQLiteOpenHelper {

    /**
     * Table names and the CREATE statements that createContactsTable runs; contact_images is only
     * dropped here, never created.
     */
    public interface Tables {
        public static final String TABLE_NAME_CONTACTS = "contacts";

        public static final String TABLE_SYNC_DATA = "sync_data";

        public static final String TABLE_SYNC_RAW_CONTACTS = "sync_raw_contacts";

        // Dropped when upgrading from database version 1
        public static final String TABLE_CONTACT_IMAGES = "contact_images";

        public static final String TABLE_NAME_PROFILE = "profile";

        /**
         * Rows are keyed by contacts_id: inserting a row whose contacts_id already exists replaces
         * the old row instead of failing.
         */
        public static final String CREATE_CONTACT_TABLE = "CREATE TABLE "
                + TABLE_NAME_CONTACTS
                + " ( "
                + "contacts_id"
                + " INTEGER, "
                + "conatct_number"
                + " TEXT NOT NULL, "
                + "conatct_display_number"
                + " TEXT, "
                + "contacts_name"
                + " TEXT, "
                + "contacts_version"
                + " INTEGER, "
                + "contacts_starred"
                + " INTEGER NOT NULL DEFAULT 0, UNIQUE ("
                + "contacts_id" + ") ON CONFLICT REPLACE )";

        /**
         * Same replace-on-conflict rule as contacts, keyed by _id; data1 to data15 are the columns
         * the version-2 step adds to older profile tables.
         */
        public static final String CREATE_PROFILE_TABLE = "CREATE TABLE " + TABLE_NAME_PROFILE
                + " ( "
                + "_id "
                + " INTEGER,"
                + "data_version "
                + " INTEGER, "
                + "mimetype"
                + " TEXT, "
                + "data1"
                + " TEXT, "
                + "data2" + " TEXT, "
                + "data3" + " TEXT, "
                + "data4" + " TEXT, "
                + "data5" + " TEXT, "
                + "data6" + " TEXT, "
                + "data7" + " TEXT, "
                + "data8" + " TEXT, "
                + "data9" + " TEXT, "
                + "data10" + " TEXT, "
                + "data11" + " TEXT, "
                + "data12" + " TEXT, "
                + "data13" + " TEXT, "
                + "data14" + " TEXT, "
                + "data15" + " TEXT,"
                + " UNIQUE ("
                + "_id " + ") ON CONFLICT REPLACE"
                + ")";

        /**
         * _id is INTEGER PRIMARY KEY, so it aliases the SQLite rowid and is assigned automatically
         * when omitted on insert.
         */
        public static final String CREATE_SYNC_RAW_CONTACTS_TABLE = "CREATE TABLE "
                + TABLE_SYNC_RAW_CONTACTS + "(" + "_id" + " INTEGER PRIMARY KEY, "
                + "raw_contact_number" + " TEXT NOT NULL, "
                + "raw_contact_duid" + " TEXT NOT NULL" + ") ";

        /**
         * timestamp defaults to 0 only for tables created here; tables that get it through the
         * version-8 step have no default and old rows read null.
         */
        public static final String CREATE_SYNC_DATA_TABLE = "CREATE TABLE "
                + TABLE_SYNC_DATA
                + " ( "
                + "_id"
                + " INTEGER PRIMARY KEY, "
                + "contact_id"
                + " INTEGER, "
                + "mimetype" + " INTEGER, "
                + "timestamp" + " LONG NOT NULL DEFAULT 0, "
                + "data1" + " TEXT, "
                + "data2"
                + " TEXT, "
                + "data3" + " TEXT, "
                + "data4" + " TEXT, "
                + "data5" + " TEXT, "
                + "data6" + " TEXT, "
                + "data7" + " TEXT, "
                + "data8" + " TEXT, "
                + "data9" + " TEXT, "
                + "data10" + " TEXT, "
                + "data11" + " TEXT, "
                + "data12" + " TEXT, "
                + "data13" + " TEXT, "
                + "data14" + " TEXT, "
                + "data15" + " TEXT"
                + ") ";
    }

    /**
     * Shared writable connection for the whole process; null until the first getInstance call.
     */
    private static SQLiteDatabase sInstance = null;

    private static final String TAG = ContactAgentDbHelper.class.getSimpleName();

    /**
     * A stored version below this makes SQLiteOpenHelper call onUpgrade on open, with oldVersion
     * set to the stored value.
     */
    private static final int DATABASE_VERSION = 9;

    private static final String DATABASE_NAME = "contactagent.db";

    private ContactAgentDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Drops before creating so the same method works on an empty file and on an old agent database
     * that already has some of these tables; without the drops CREATE TABLE would fail on an
     * existing table.
     */
    private void createContactsTable(SQLiteDatabase db) {

        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_NAME_CONTACTS + ";");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_NAME_PROFILE + ";");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_SYNC_RAW_CONTACTS + ";");
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_SYNC_DATA + ";");

        db.execSQL(Tables.CREATE_CONTACT_TABLE);
        db.execSQL(Tables.CREATE_PROFILE_TABLE);
        db.execSQL(Tables.CREATE_SYNC_RAW_CONTACTS_TABLE);
        db.execSQL(Tables.CREATE_SYNC_DATA_TABLE);
    }

    /**
     * Synchronized so concurrent first calls build only one connection. The context is used only
     * on the first call and the helper itself is not kept; getWritableDatabase is what runs
     * onCreate or onUpgrade.
     */
    public static synchronized SQLiteDatabase getInstance(Context context) {
        if (sInstance == null) {
            ContactAgentDbHelper instance = new ContactAgentDbHelper(context);
            SQLiteDatabase db = instance.getWritableDatabase();
            sInstance = db;
        }
        return sInstance;
    }

    // A database without the sync_data table is an old agent-only database.
    private boolean isAgentDb(SQLiteDatabase db) {
        return !exists(db, Tables.TABLE_SYNC_DATA);
    }

    private void upgradeDatabase(SQLiteDatabase db, int oldVersion, boolean agentOnly) {
        db.beginTransaction();
        try {
            db.setTransactionSuccessful();

            // A database lacking sync_data is rebuilt from scratch whatever oldVersion says, so
            // its contacts and profile rows are discarded.
            if (isAgentDb(db)) {
                CLog.e("----migrate Contact agent DB", TAG);
                db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_CONTACT_IMAGES + ";");
                createContactsTable(db);
            } else {
                // The checks are separate ifs, not else-ifs, so an old version runs every later
                // step in turn: oldVersion 7 adds conatct_display_number to contacts and then
                // timestamp to sync_data, while oldVersion 2 first adds the fifteen profile data
                // columns as well.
                if (oldVersion <= 1) {
                    db.execSQL("DROP TABLE IF EXISTS " + Tables.TABLE_CONTACT_IMAGES + ";");
                }
                if (oldVersion <= 2) {
                    // Columns are added without a type, which SQLite accepts; existing rows read
                    // null in them.
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data1");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data2");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data3");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data4");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data5");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data6");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data7");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data8");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data9");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data10");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data11");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data12");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data13");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data14");
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_PROFILE + " ADD COLUMN "
                            + "data15");
                }
                if (oldVersion <= 7) {
                    db.execSQL("ALTER TABLE " + Tables.TABLE_NAME_CONTACTS + " ADD COLUMN "
                            + "conatct_display_number");
                }
                if (oldVersion <= 8) {
                    db.execSQL("ALTER TABLE " + Tables.TABLE_SYNC_DATA + " ADD COLUMN " + "timestamp");
                }
            }
        } finally {
            db.endTransaction();
        }
    }

    public boolean exists(SQLiteDatabase db, String tableName) {
        // sqlite_master also lists indexes and triggers under their table's tbl_name; DISTINCT
        // collapses those to one row, and any row counts as the table being present.
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = db.rawQuery(query, new String[] { String.valueOf(tableName) });

        // The cursor is closed on both outcomes; a null cursor is reported as absent.
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createContactsTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Passes false for agentOnly; the rebuild-or-alter choice is made inside upgradeDatabase
        // through isAgentDb.
        upgradeDatabase(db, oldVersion, false);
    }
}
