/*
 * Keeps one quota row (byte usage, timestamp, quota, last reset time, uploaded file count) in the
 * "quota" table and puts a process-wide cache in front of reads. get() returns the cached Bundle
 * when usage, timestamp and quota are all set; otherwise it reads the table and fills the cache
 * only when exactly one row exists. put() and update() both write through updateQuota, which
 * checks the write permission when the feature flag is on, updates every row, and merges the
 * written values into the cache only after the update succeeds. invalidateCache() forces the next
 * get() to reread the table.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.Feature;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public class RQuotaDbHandler {

    private static final String TAG = RQuotaDbHandler.class.getSimpleName();

    /* Content Provider URI values */
    private static final String AUTHORITY = "com.samsung.android.coreapps.rshare";

    public static final String TABLE_QUOTA = "quota";

    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_QUOTA);

    private static final UriMatcher sURLMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int QUOTA_TABLE = 1;

    static {
        sURLMatcher.addURI(AUTHORITY, "quota", QUOTA_TABLE);
    }

    /**
     * Order matters: readers fetch by index, so 0..4 map to usage, timestamp, quota, last reset
     * time and uploaded file count.
     */
    private static final String[] COLUMN_QUOTA = new String[] {
        "byte_usage", "timestamp", "quota", "last_reset_time",
            "uploaded_file_count"
    };

    private SQLiteDatabase mDb;

    /**
     * Static, so every handler in the process shares one cache; the methods here lock on this
     * object before reading or changing it.
     */
    private static SettingsCache sQuotaCache = new SettingsCache();

    private DBHelper mDbHelper;

    private Context mContext;

    /**
     * Opens a writable database at construction, so the handler holds it until close(); open() is
     * the only way to get an instance.
     */
    private RQuotaDbHandler(Context context) {
        mDbHelper = DBHelper.getInstance(context);
        mDb = mDbHelper.getWritableDatabase();
        mContext = context;
    }

    public static RQuotaDbHandler open(Context context) {
        RQuotaDbHandler handler = new RQuotaDbHandler(context);
        return handler;
    }

    /**
     * Check for the permission to write to RQuotaDBHandler.
     */
    private void checkWritePermissions() {

        // The check runs only when the feature flag is on; with it off, any caller may write.
        if (Feature.getEnableSettingPermissionCheck()
                && mContext
                        .checkCallingOrSelfPermission("com.sec.orca.remoteshare.permission.WRITE_MEDIA") != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException(String.format("Permission denial: writing to secure "
                    + "settings requires %1$s", "com.sec.orca.remoteshare.permission.WRITE_MEDIA"));
        }
    }

    /**
     * Returns the cached Bundle on a hit; on a miss it reads the table outside the cache lock and
     * returns null when the read throws SQLiteException or does not yield a usable row.
     */
    private Bundle lookupQuota(SettingsCache cache) {
        if (cache != null) {
            Bundle cachedBundle = null;
            synchronized (cache) {
                cachedBundle = cache.get();
                if (cachedBundle != null) {
                    return cachedBundle;
                }
            }

            Cursor c = null;
            try {
                c = mDb.query(TABLE_QUOTA, COLUMN_QUOTA, null, null, null, null, null, null);
                // Only a single-row table is accepted: zero rows or two or more rows leave the
                // cache untouched and give null.
                if (c != null && c.getCount() == 1) {
                    c.moveToFirst();
                    return cache.put(c.getLong(0), c.getLong(1), c.getLong(2), c.getString(3),
                            c.getInt(4));
                }
            } catch (SQLiteException e) {
                Log.w(TAG, "settings lookup error", e);
            } finally {
                if (c != null)
                    c.close();
            }

            return null;
        } else {
            RLog.Slog.e(TAG, "cache is null");
        }
        return null;
    }

    /**
     * Returns the number of rows changed, or -1 on SQLException; a SecurityException from the
     * permission check is not caught. The null selection applies the values to every row.
     */
    private int updateQuota(ContentValues values) {
        checkWritePermissions();
        int update = 0;
        try {
            update = mDb.update(TABLE_QUOTA, values, null, null);
        } catch (SQLException e) {
            RLog.e(e, TAG);
            return -1;
        }

        /* If any exception is not thrown by mDb.update, then the cache can be populated */
        synchronized (sQuotaCache) {
            // Merging only after a successful update keeps the cache from reflecting a write that
            // failed; keys absent from values come back as null from getAsLong and keep their old
            // cached values.
            SettingsCache.populate(sQuotaCache, values);
        }
        return update;
    }

    /**
     * Both fields are nulled, so the handler cannot be used after this call.
     */
    public void close() {
        RLog.d("close.", TAG);
        mDb.close();
        mDb = null;
        mDbHelper.close();
        mDbHelper = null;
    }

    /**
     * The uri and selection arguments are ignored and every quota row is removed; the cache is not
     * cleared here, so get() keeps returning old values until invalidateCache() is called.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        RLog.e("db is getting deleted", TAG);
        return mDb.delete(TABLE_QUOTA, null, null);
    }

    public Bundle get() {
        RLog.Slog.v(TAG, "get quota");
        if (sQuotaCache != null) {
            Bundle cachedBundle = null;
            synchronized (sQuotaCache) {
                cachedBundle = sQuotaCache.get();
                if (cachedBundle != null) {
                    return cachedBundle;
                }
            }

            Cursor c = null;
            try {
                c = mDb.query(TABLE_QUOTA, COLUMN_QUOTA, null, null, null, null, null, null);
                // Same single-row rule as lookupQuota; the cache is filled under its lock so
                // concurrent readers see a complete update.
                if (c != null && c.getCount() == 1) {
                    c.moveToFirst();
                    Long usage = c.getLong(0);
                    Long timestamp = c.getLong(1);
                    Long quota = c.getLong(2);
                    String lastresttime = c.getString(3);
                    Integer uploadedFileCount = c.getInt(4);
                    synchronized (sQuotaCache) {
                        return sQuotaCache.put(usage, timestamp, quota, lastresttime, uploadedFileCount);
                    }
                }
            } catch (SQLiteException e) {
                Log.w(TAG, "settings lookup error", e);
            } finally {
                if (c != null)
                    c.close();
            }

            return null;
        } else {
            RLog.Slog.e(TAG, "sQuotaCache is null");
        }
        return null;
    }

    public String getType(Uri uri) {
        return null;
    }

    /**
     * Only the quota table URI matches; any other URI throws. SQLiteDatabase.insert returns -1 on
     * failure, which then becomes the appended id.
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri result = Uri.EMPTY;
        switch (sURLMatcher.match(uri)) {
            case QUOTA_TABLE: {
                long row = mDb.insert(TABLE_QUOTA, null, values);
                result = ContentUris.withAppendedId(CONTENT_URI, row);
                break;
            }

            default:
                throw new IllegalArgumentException("wrong Uri");
        }

        return result;
    }

    public void invalidateCache() {
        if (sQuotaCache != null) {
            synchronized (sQuotaCache) {
                sQuotaCache.invalidate();
            }
        }
    }

    /**
     * A long of -1 (the default for a missing key) means leave that column unchanged. Example: a
     * Bundle holding only quota=500 yields the row {quota=500, uploaded_file_count=0}.
     */
    public void put(Bundle values) {

        if (Feature.getEnableSettingPermissionCheck()) {
            int permission = mContext.checkCallingOrSelfPermission(
                    "com.sec.orca.remoteshare.permission.WRITE_MEDIA");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException(String.format("Permission denial: writing to settings "
                        + "requires %1$s", "com.sec.orca.remoteshare.permission.WRITE_MEDIA"));
            }
        }

        long usage = values.getLong("byte_usage", -1);
        long quota = values.getLong("quota", -1);
        long timestamp = values.getLong("timestamp", -1);
        String lastrestime = values.getString("last_reset_time");
        int uploadedFileCount = values.getInt("uploaded_file_count", 0);
        ContentValues row = new ContentValues();

        if (usage != -1) {
            row.put("byte_usage", usage);
        }
        if (quota != -1) {
            row.put("quota", quota);
        }
        if (timestamp != -1) {
            row.put("timestamp", timestamp);
        }
        if (lastrestime != null) {
            row.put("last_reset_time", lastrestime);
        }
        // Always written, so a Bundle without the key resets the stored count to 0.
        row.put("uploaded_file_count", uploadedFileCount);
        RLog.Slog.v(TAG, "put quota: usage = " + usage + " quota = " + quota + " timestamp : "
                + timestamp + " lastresettime : " + lastrestime + " uploadedFileCount : "
                + uploadedFileCount);
        updateQuota(row);
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    /**
     * uri and selection are ignored; the values go to every row through updateQuota.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return updateQuota(values);
    }

    /**
     * Holds the last known quota row; null usage, timestamp or quota means the cache has not been
     * loaded.
     */
    private static final class SettingsCache {

        private Long usage = null;

        private Long timestamp = null;

        private Long quota = null;

        private String lastresettime = null;

        private Integer uploadedFileCount = 0;

        public SettingsCache() {
        }

        public static void populate(SettingsCache cache, ContentValues values) {
            if (cache != null) {
                cache.put(values.getAsLong("byte_usage"),
                        values.getAsLong("timestamp"), values.getAsLong("quota"),
                        values.getAsString("last_reset_time"),
                        values.getAsInteger("uploaded_file_count"));
            }
        }

        /**
         * Returns null until all three required fields are set; last_reset_time may be null inside
         * the returned Bundle.
         */
        public Bundle get() {

            Bundle bundle = null;
            if (usage != null && timestamp != null && quota != null) {
                bundle = new Bundle(4);
                bundle.putLong("byte_usage", usage);
                bundle.putLong("timestamp", timestamp);
                bundle.putLong("quota", quota);
                bundle.putString("last_reset_time", lastresettime);
                bundle.putInt("uploaded_file_count", uploadedFileCount);
            }

            return bundle;
        }

        /**
         * Only the three fields that get() requires are cleared, which is enough to force a miss;
         * lastresettime and uploadedFileCount keep their values and reappear if a later put() does
         * not replace them.
         */
        public void invalidate() {
            usage = null;
            timestamp = null;
            quota = null;
        }

        /**
         * Merges: null arguments keep the current values. Example: after invalidate(), put(null,
         * 5L, 10L, null, null) leaves usage null, so it returns null.
         */
        public Bundle put(Long usage, Long timestamp, Long quota, String lastresttime,
                Integer uploadedFileCount) {

            if (usage != null)
                this.usage = usage;
            if (timestamp != null)
                this.timestamp = timestamp;
            if (quota != null)
                this.quota = quota;
            if (lastresttime != null)
                this.lastresettime = lastresttime;
            if (uploadedFileCount != null)
                this.uploadedFileCount = uploadedFileCount;

            return get();
        }
    }
}
