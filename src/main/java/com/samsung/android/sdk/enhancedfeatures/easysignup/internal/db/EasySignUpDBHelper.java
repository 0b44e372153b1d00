/*
 * Owns the local SQLite database behind the easy-signup content URIs. It names the auth, gld and
 * policy tables and their columns, creates all three on first open and migrates older files step
 * by step up to schema 9. getInstance hands out one shared instance per process, and the content
 * URIs built here are what the policy code passes to its database handler. When upgrading from
 * below version 7, the core-apps agent first copies the raw database file aside. upgradeDatabase
 * then runs the remaining steps in one transaction, rewriting auth and gld values through
 * AESCryptoV02 and filling the new service_enabled column from each row's JSON sids list.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.EPref;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.AESCryptoV02;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.PackageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONArray;
import org.json.JSONException;

public class EasySignUpDBHelper extends SQLiteOpenHelper {
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.samsung.android.coreapps.easysignup");
    public static final String CONTENT_AUTHORITY = "com.samsung.android.coreapps.easysignup";
    private static final String DB_FILE = "easysignup.db";
    private static final String DB_FILE_COPY = "easysignup_copy.db";
    private static final int DB_VER = 9;
    private static final String TAG = "EasySignUpDBHelper";
    /**
     * Created lazily by getInstance and never reset, so every caller in the process shares one
     * helper and therefore one open database.
     */
    private static EasySignUpDBHelper sInstance = null;
    private Context mContext = null;

    public interface AuthColumns {
        public static final String KEY_ACCESS_TOKEN = "access_token";
        public static final String KEY_DUID = "duid";
        public static final String KEY_IMSI = "imsi";
        public static final String KEY_JOIN_SIDS = "join_sids";
        public static final String KEY_MSISDN = "msisdn";
        public static final String KEY_REFERSH_TOKEN = "refresh_token";
        public static final String KEY_SERVICE_ENABLED = "service_enabled";
        public static final String KEY_SIDS = "sids";
        public static final String KEY_TNC_SETTING_TIME = "tnc_setting_time";
    }

    public interface GldColumns {
        public static final String KEY_ADDRESS = "address";
        public static final String KEY_PORT = "port";
        public static final String KEY_SCHEME = "scheme";
        public static final String KEY_TYPE = "type";
    }

    /**
     * CONTENT_URI is the base authority URI with one extra path segment, the table name.
     */
    public static class AuthTable implements BaseColumns, AuthColumns {
        public static final Uri CONTENT_URI = EasySignUpDBHelper.BASE_CONTENT_URI.buildUpon().appendPath(Tables.TABLE_AUTH).build();
    }

    public static class GldTable implements BaseColumns, GldColumns {
        public static final Uri CONTENT_URI = EasySignUpDBHelper.BASE_CONTENT_URI.buildUpon().appendPath(Tables.TABLE_GLD).build();
    }

    public interface PolicyColumns {
        public static final String KEY_CONFIG = "config";
        public static final String KEY_SERVICE_ID = "sid";
    }

    /**
     * The path segment is a literal "policy", the same text as Tables.TABLE_POLICY.
     */
    public static class PolicyTable implements BaseColumns, PolicyColumns {
        public static final Uri CONTENT_URI = EasySignUpDBHelper.BASE_CONTENT_URI.buildUpon().appendPath("policy").build();
    }

    public interface Tables {
        public static final String TABLE_AUTH = "auth";
        public static final String TABLE_GLD = "gld";
        public static final String TABLE_POLICY = "policy";
    }

    /**
     * Synchronized so that two threads racing on the first call cannot build two helpers; only the
     * first caller's context is used.
     */
    public static synchronized EasySignUpDBHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasySignUpDBHelper(context);
        }
        return sInstance;
    }

    private EasySignUpDBHelper(Context context) {
        super(context, DB_FILE, null, DB_VER);
        // Only the application context is kept, because the single instance outlives whatever
        // component first asked for it.
        this.mContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createAuthTable(db);
        createGLDTable(db);
        createPolicyTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Runs before any migration step, so easysignup_copy.db holds the file as it was before
        // the upgrade; it happens only in the core-apps agent and is skipped once EPref reports
        // the migration done.
        if (oldVersion < 7 && EnhancedFeatures.isCoreAppsAgent(this.mContext) && !EPref.getEsuDbMigrationDone()) {
            File before = this.mContext.getDatabasePath(DB_FILE);
            File after = this.mContext.getDatabasePath(DB_FILE_COPY);
            // copy() logs its own I/O failures
            copy(before, after);
        }
        upgradeDatabase(oldVersion, db);
    }

    public void copy(File src, File dst) {
        byte[] buff = new byte[1024];
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Copies in 1024-byte chunks until read returns 0 or -1; a 2500-byte file goes as
            // 1024, 1024 and 452 bytes, and then -1 ends the loop.
            while (true) {
                int len = in.read(buff);
                if (len > 0) {
                    out.write(buff, 0, len);
                } else {
                    break;
                }
            }
        } catch (IOException e) {
            // Failures are logged, not thrown, so onUpgrade still goes on to upgradeDatabase even
            // when the copy did not finish.
            ELog.e(e, TAG);
        }
    }

    /**
     * Passes every value of the five sensitive auth columns, and every gld address, through
     * AESCryptoV02.convertData and writes the result back in place. Each row gets its own try
     * block, so one failing row is logged and skipped without stopping the others or the
     * surrounding upgrade transaction.
     */
    private void convertInsecureData(SQLiteDatabase db) {
        String[] authColumns = new String[]{"imsi", "duid", "msisdn", "refresh_token", "access_token"};
        Cursor authCursor = db.query(Tables.TABLE_AUTH, authColumns, null, null, null, null, null);
        if (authCursor == null) {
            ELog.d("Nothing to convert insecure data", TAG);
        } else {
            while (authCursor.moveToNext()) {
                try {
                    ContentValues authValues = new ContentValues();
                    String imsi = null;
                    for (String column : authColumns) {
                        // This is the value as currently stored. The imsi value is kept so that
                        // the row can still be found after its own imsi column is overwritten.
                        String decrypted = authCursor.getString(authCursor.getColumnIndex(column));
                        String encrypt = AESCryptoV02.convertData(decrypted);
                        authValues.put(column, encrypt);
                        if (TextUtils.equals(column, "imsi")) {
                            imsi = decrypted;
                        }
                    }
                    // The match uses the old imsi, because authValues replaces imsi too, and imsi
                    // is the primary key.
                    db.update(Tables.TABLE_AUTH, authValues, "imsi = ?", new String[]{imsi});
                } catch (Exception e) {
                    ELog.e("convertInsecureData. crypto fails on auth table.", TAG);
                    ELog.e(e, TAG);
                }
            }
            authCursor.close();
            // The gld pass runs only when the auth cursor was non-null. Each row is matched by its
            // old address before that address is replaced.
            Cursor gldCursor = db.query(Tables.TABLE_GLD, new String[]{"address"}, null, null, null, null, null);
            if (gldCursor == null) {
                ELog.d("Nothing to convert insecure data", TAG);
                return;
            }
            while (gldCursor.moveToNext()) {
                try {
                    String plain = gldCursor.getString(0);
                    String encrypted = AESCryptoV02.convertData(plain);
                    ContentValues gldValues = new ContentValues();
                    gldValues.put("address", encrypted);
                    db.update(Tables.TABLE_GLD, gldValues, "address = ?", new String[]{plain});
                } catch (Exception e) {
                    ELog.e("convertInsecureData. crypto fails on gld table.", TAG);
                    ELog.e(e, TAG);
                }
            }
            gldCursor.close();
        }
    }

    public void clearTable(String table) {
        ELog.i("clear table = " + table, TAG);
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("DELETE FROM " + table + ";");
        } catch (SQLiteReadOnlyDatabaseException e) {
            ELog.e(e, TAG);
        }
    }

    private void createAuthTable(SQLiteDatabase db) {
        // imsi is NOT NULL and the primary key, so there is at most one auth row per imsi.
        db.execSQL("CREATE TABLE auth (imsi TEXT NOT NULL, msisdn TEXT, duid TEXT, refresh_token TEXT, access_token TEXT, sids TEXT, join_sids TEXT, tnc_setting_time INTEGER, service_enabled BOOLEAN, PRIMARY KEY (imsi) )");
    }

    private void createGLDTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE gld (type TEXT, address TEXT, scheme TEXT, port INTEGER, PRIMARY KEY (type) )");
    }

    private void createPolicyTable(SQLiteDatabase db) {
        // The policy table has no key or unique constraint on sid, so duplicate sids are kept out
        // only by callers checking before they insert, as PolicyDBMgr.containsKey does.
        db.execSQL("CREATE TABLE policy (sid INTEGER, config TEXT )");
        db.beginTransaction();
        try {
            ContentValues values;
            // The core-apps agent gets seed rows for sids 0 to 3. Any other app gets one row for
            // its own service id, and none if PackageUtils returns -1 or less. The config column
            // starts empty in every case.
            if (EnhancedFeatures.isCoreAppsAgent(this.mContext)) {
                for (int i = 0; i <= 3; i++) {
                    values = new ContentValues();
                    values.put(PolicyColumns.KEY_SERVICE_ID, Integer.valueOf(i));
                    db.insert(Tables.TABLE_POLICY, null, values);
                }
            } else {
                int appSid = PackageUtils.getServiceId(this.mContext);
                if (appSid > -1) {
                    values = new ContentValues();
                    values.put(PolicyColumns.KEY_SERVICE_ID, Integer.valueOf(appSid));
                    db.insert(Tables.TABLE_POLICY, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            ELog.e(e, TAG);
        }
        db.endTransaction();
    }

    public boolean exists(SQLiteDatabase db, String tableName) {
        // sqlite_master holds one entry per schema object, so any row with a matching tbl_name
        // means the table exists.
        Cursor cursor = db.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{String.valueOf(tableName)});
        boolean found = false;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                found = true;
            }
            cursor.close();
        }
        return found;
    }

    private void upgradeDatabase(int oldVersion, SQLiteDatabase db) {
        ELog.i("upgradeDatabase version " + oldVersion + " to " + 9, TAG);
        db.beginTransaction();
        try {
            // The steps add up by version: a version 4 file runs all three, a version 7 file runs
            // the encryption step (when enabled) and the column step, and a version 8 file runs
            // only the service_enabled step.
            if (oldVersion < 5) {
                db.execSQL("ALTER TABLE auth ADD join_sids TEXT;");
                // Existing rows start with join_sids equal to their current sids.
                db.execSQL("UPDATE auth SET join_sids=sids;");
            }
            // When CommonFeature.LOCAL_DB_ENCRYPTION is off, stored values are left exactly as
            // they were.
            if (oldVersion < 8 && CommonFeature.LOCAL_DB_ENCRYPTION) {
                ELog.d("upgradeDatabase. convert encrypted field securely.", TAG);
                convertInsecureData(db);
            }
            if (oldVersion < 9) {
                ELog.d("upgradeDatabase. add service_enabled column", TAG);
                db.execSQL("ALTER TABLE auth ADD service_enabled BOOLEAN;");
                updateServiceEnabled(db);
            }
            // Any exception from the ALTER or UPDATE statements skips this line, so endTransaction
            // rolls back every step of this upgrade together.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void updateServiceEnabled(SQLiteDatabase db) {
        // All columns are read, but only imsi and sids are used to compute each row's flag.
        try (Cursor cursor = db.query(Tables.TABLE_AUTH, null, null, null, null, null, null)) {
            if (cursor == null) {
                return;
            }
            int imsiIdx = cursor.getColumnIndex("imsi");
            int sidsIdx = cursor.getColumnIndex("sids");
            while (cursor.moveToNext()) {
                String imsi = cursor.getString(imsiIdx);
                boolean serviceEnabled = checkServiceEnabled(cursor.getString(sidsIdx));
                // The flag is stored as "1" or "0", and the row is found by its primary key imsi.
                db.execSQL("UPDATE " + Tables.TABLE_AUTH + " SET " + AuthColumns.KEY_SERVICE_ENABLED + "=? WHERE " + "imsi" + "=?;",
                        new Object[]{serviceEnabled ? "1" : "0", imsi});
            }
        }
    }

    /**
     * Returns true when the JSON array of integer sids contains this app's own service id. If the
     * app has no service id (PackageUtils returns -1 or less), it returns true when any sid is
     * above 6. An empty or null string, malformed JSON or a non-integer element gives false.
     */
    private boolean checkServiceEnabled(String sids) {
        StringBuilder stringBuilder;
        ELog.i("checkServiceEnabled. " + sids, TAG);
        if (TextUtils.isEmpty(sids)) {
            ELog.i("sids empty. return false", TAG);
            return false;
        }
        try {
            JSONArray array = new JSONArray(sids);
            int len = array.length();
            int i = 0;
            while (i < len) {
                int sid = array.getInt(i);
                int appSid = PackageUtils.getServiceId(this.mContext);
                // Example: appSid 2 with "[0,2]" skips 0 and matches 2, giving true. Example:
                // appSid -1 with "[1,7]" skips 1, because 1 is not above 6, and then returns true
                // at 7.
                if (appSid > -1 && appSid == sid) {
                    ELog.i("app sid " + appSid + " is enabled. return true", TAG);
                    return true;
                } else if (appSid >= 0 || sid <= 6) {
                    i++;
                } else {
                    ELog.i("sid " + sid + " is enabled. return true", TAG);
                    return true;
                }
            }
        } catch (JSONException e) {
            stringBuilder = new StringBuilder();
            stringBuilder.append("JSONException at checkServiceEnabled ");
            stringBuilder.append(e.getMessage());
            ELog.e(stringBuilder.toString(), TAG);
        }
        ELog.i("service not enabled. return false", TAG);
        return false;
    }
}
