/*
 * Exposes the sticker database as a content provider. UriMatcher codes pick one of the tables
 * agifs, recommended, packages, sticker_order, sticker_recent and sticker_log. query, insert,
 * update and delete then run SQL against the database reached through dbHelper, which onCreate
 * builds. openFile looks up a row's _data name through query and opens that file only if
 * resolveDataFile keeps it inside the app's files directory. For agif rows, openAssetFile opens an
 * asset from the package named in the row. call dispatches three named methods, one of which asks
 * the InCallUI package to recheck its sticker list.
 */
package com.samsung.android.provider.agifcallprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.UriMatcher;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.agif.AgifFeature;
import com.android.incallui.log.InCallUILog;

import java.io.File;
import java.io.IOException;

public class AgifCallProvider extends ContentProvider {
    /**
     * These constant URIs end in a literal "#" segment and serve as query targets for the file and
     * asset lookups below. The real id travels in the selection string.
     */
    public static final Uri agifIdUri = Uri.parse("content://com.samsung.android.provider.agifcallprovider/agifs/#");
    public static final Uri agifPackageUri = Uri.parse("content://com.samsung.android.provider.agifcallprovider/agifs/package_name");

    public static final Uri recommendedUri = Uri.parse("content://com.samsung.android.provider.agifcallprovider/recommended");
    public static final Uri recommendedIdUri = Uri.parse("content://com.samsung.android.provider.agifcallprovider/recommended/#");

    public static final Uri packagesUri = Uri.parse("content://com.samsung.android.provider.agifcallprovider/packages");

    public static final Uri stickerOrderUri = Uri.parse("content://com.samsung.android.provider.agifcallprovider/sticker_order");

    private final static String TAG = "AgifCallProvider";

    /**
     * Match codes returned by uriMatcher. Each table has a base code and an "/#" code for a
     * numeric id, and the agifs table has extra named sub-paths.
     */
    private static final int URI_AGIF = 1000;
    private static final int URI_AGIF_ID = 1001;
    private static final int URI_AGIF_NAME = 1002;
    private static final int URI_AGIF_PACKAGE = 1003;
    private static final int URI_AGIF_DATE = 1004;
    private static final int URI_AGIF_FAVORITES = 1005;
    private static final int URI_AGIF_RECOMMENDED = 1006;
    private static final int URI_AGIF_RECOMMENDED_ID = 1007;
    private static final int URI_AGIF_IMAGE_ID = 1008;
    private static final int URI_AGIF_PACKAGES = 1009;
    private static final int URI_AGIF_PACKAGES_ID = 1010;
    private static final int URI_STICKER_ORDER = 1011;
    private static final int URI_STICKER_ORDER_ID = 1012;
    private static final int URI_STICKER_RECENT = 1013;
    private static final int URI_STICKER_RECENT_ID = 1014;
    private static final int URI_STICKER_LOG = 1015;
    private static final int URI_STICKER_LOG_ID = 1016;

    /**
     * Built once in the static block. Any URI not registered there matches NO_MATCH and falls into
     * the "not handled" branches of every operation.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "agifs", URI_AGIF);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "agifs/#", URI_AGIF_ID);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "agifs/agif_name", URI_AGIF_NAME);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "agifs/package_name", URI_AGIF_PACKAGE);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "agifs/date", URI_AGIF_DATE);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "agifs/favorites", URI_AGIF_FAVORITES);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "agifs/image_id", URI_AGIF_IMAGE_ID);

        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "recommended", URI_AGIF_RECOMMENDED);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "recommended/#", URI_AGIF_RECOMMENDED_ID);

        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "packages", URI_AGIF_PACKAGES);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "packages/#", URI_AGIF_PACKAGES_ID);

        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "sticker_order", URI_STICKER_ORDER);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "sticker_order/#", URI_STICKER_ORDER_ID);

        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "sticker_recent", URI_STICKER_RECENT);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "sticker_recent/#", URI_STICKER_RECENT_ID);

        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "sticker_log", URI_STICKER_LOG);
        uriMatcher.addURI("com.samsung.android.provider.agifcallprovider", "sticker_log/#", URI_STICKER_LOG_ID);

    }

    /**
     * Assigned in onCreate and used by every database and file operation afterwards.
     */
    private AgifDatabaseHelper dbHelper;

    /**
     * Flag 0 gives a plain context of the other package, which openAssetFile uses only to reach
     * that package's AssetManager.
     */
    private Context createContextForPackage(String packageName) throws PackageManager.NameNotFoundException {
        return getContext().createPackageContext(packageName, 0);
    }

    /**
     * Returns null instead of propagating an SQLiteException, so callers must check for null
     * before using the result.
     */
    private SQLiteDatabase openWritableDatabase() {
        SQLiteDatabase db = null;
        try {
            db = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            InCallUILog.e(TAG, "cannot get WritableDatabase.");
        }

        return db;
    }

    // Starts the InCallUI service that checks the agif list, only when there is a context and the device is supported.
    private Bundle checkNewContents(String method, Bundle extras) {
        Context context = getContext();
        // Proceeds only when a context exists and the device is supported. Otherwise nothing is
        // started and extras come back unchanged.
        if (!(context == null | !AgifFeature.isSupportedDevice())) {
            String agifPackageName = AgifFeature.getIncallUIPackageName();
            Intent intent = new Intent();
            intent.setPackage(agifPackageName);
            intent.setAction("com.samsung.android.provider.agifcallprovider.action.ACTION_CHECK_AGIF_LIST");
            context.startService(intent);
        }

        return extras;
    }

    /**
     * Returns null when the name is unusable, and every caller treats null as "skip" or "cannot
     * open".
     */
    private File resolveDataFile(String filename) {
        File base = getContext().getFilesDir();
        File file = new File(base.toString() + "/" + filename);
        try {
            // The separator is appended before the prefix test so a sibling directory such as
            // "files2/x" cannot pass as being under "files/". A name like "../x" canonicalizes
            // outside the base and is rejected.
            String basePath = base.getCanonicalPath() + File.separator;
            if (!file.getCanonicalPath().startsWith(basePath)) {
                Log.e(TAG, "resolveDataFile-path outside files dir");
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "resolveDataFile-failed:" + e);
            return null;
        }
        return file;
    }

    private File getFileFromUri(Uri uri) {
        // A non-numeric last segment throws NumberFormatException here. In openFile, the only
        // caller, this is caught by its general catch and yields null.
        int id = Integer.parseInt(uri.getLastPathSegment());
        Uri targetUri = null;
        int match = uriMatcher.match(uri);

        switch (match) {
            case URI_AGIF_ID:
                targetUri = agifIdUri;
                break;
            case URI_AGIF_RECOMMENDED_ID:
                targetUri = recommendedIdUri;
                break;
            default:
                Log.d(TAG, "getFileFromUri-not handled:" + match);
                return null;
        }

        Cursor c = null;

        try {
            // The id is parsed as an int before it is concatenated, so the selection can only
            // contain digits.
            c = query(targetUri, new String[] {"_data"}, "_ID = " + id, null, null);

            if (c == null) {
                return null;
            }

            if (c.getCount() > 0) {
                c.moveToFirst();
                String filename = c.getString(c.getColumnIndex("_data"));
                // Only the first row's _data is used, and it is treated as a name relative to the
                // files directory.
                return resolveDataFile(filename);
            } else {
                return null;
            }

        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Must run before the matching rows are deleted, because the file names are read from those
     * rows.
     */
    private void deleteFiles(SQLiteDatabase db, String where, String[] whereArgs, int match) {
        Uri uri = null;

        switch (match) {
            case URI_AGIF_RECOMMENDED_ID:
                uri = recommendedIdUri;
                break;

            case URI_AGIF_ID:
                uri = agifIdUri;
                break;
        }

        Cursor c = null;
        try {
            // Uses the caller's selection, so exactly the rows about to be deleted are the ones
            // whose files are removed.
            c = query(uri, new String[] {"_data"}, where, whereArgs, null);

            if (c != null && c.getCount() > 0) {
                while (c.moveToNext()) {
                    String filename = c.getString(c.getColumnIndex("_data"));

                    // Names that resolve outside the files directory are skipped and that file is
                    // left in place, but the row deletion still goes ahead.
                    File f = resolveDataFile(filename);
                    if (f == null) {
                        Log.d(TAG, "deleteFiles-skipped:" + filename);
                        continue;
                    }
                    // A failed delete is only logged and does not change the row count that delete
                    // returns.
                    boolean isSuccess = f.delete();
                    if (isSuccess) {
                        Log.d(TAG, "deleteFiles-success:" + f.getPath());
                    } else {
                        Log.d(TAG, "deleteFiles-failed:" + f.getPath());
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Returns a two-element array of {package name, asset path}, or null for URIs other than
     * single agif or recommended rows. An entry stays null when no row matches.
     */
    private String[] getAssetInfo(Uri uri) {
        String[] assetInfo = new String[2];
        int id = Integer.parseInt(uri.getLastPathSegment());
        int match = uriMatcher.match(uri);
        Uri targetUri = null;

        switch (match) {
            case URI_AGIF_ID:
                targetUri = agifIdUri;
                break;
            case URI_AGIF_RECOMMENDED_ID:
                targetUri = recommendedIdUri;
                break;
            default:
                Log.d(TAG, "getAssetInfo-not handled:" + match);
                return null;
        }

        Cursor c = query(targetUri, new String[] {"package_name", "_data"}, "_ID = " + id, null, null);

        if (c != null) {
            try {
                if (c.getCount() > 0) {
                    // With several matching rows, the values of the last row win.
                    while (c.moveToNext()) {
                        assetInfo[0] = c.getString(0); // package_name
                        assetInfo[1] = c.getString(1); // data
                    }
                }
            } finally {
                c.close();
            }
        }

        return assetInfo;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Dispatch is by exact method name. Any other name returns null.
        if ("getSupportService".equals(method)) {
            return AgifFeature.getSupportService(arg, extras);
        } else if ("getSupportEnhancedService".equals(method)) {
            return AgifFeature.getSupportEnhancedService(arg, extras);
        } else if ("checkNewContents".equals(method)) {
            return checkNewContents(arg, extras);
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rowsdeleted = 0;
        int match = uriMatcher.match(uri);

        SQLiteDatabase db = openWritableDatabase();

        if (db == null || !db.isOpen()) {
            return rowsdeleted;
        }

        // Rows in agifs can be deleted only through the package_name URI. The plain, id, name,
        // date and favorites URIs delete nothing and return 0.
        switch (match) {
            case URI_AGIF:
            case URI_AGIF_ID:
            case URI_AGIF_NAME:
            case URI_AGIF_DATE:
            case URI_AGIF_FAVORITES:
                Log.d(TAG, "delete-not handled:" + match);
                break;
            case URI_AGIF_PACKAGE:
                rowsdeleted = db.delete("agifs", selection, selectionArgs);
                break;
            case URI_AGIF_RECOMMENDED:
                // Files are removed first because they are located by reading the same rows.
                // Reversing the order would leave the files behind.
                deleteFiles(db, selection, selectionArgs, URI_AGIF_RECOMMENDED_ID);
                rowsdeleted = db.delete(recommendedUri.getLastPathSegment(), selection, selectionArgs);
                break;
            case URI_AGIF_PACKAGES:
                rowsdeleted = db.delete(packagesUri.getLastPathSegment(), selection, selectionArgs);
                break;
            case URI_STICKER_ORDER:
                rowsdeleted = db.delete(stickerOrderUri.getLastPathSegment(), selection, selectionArgs);
                break;
            case URI_STICKER_RECENT:
                rowsdeleted = db.delete("sticker_recent", selection, selectionArgs);
                break;
            case URI_STICKER_LOG:
                rowsdeleted = db.delete("sticker_log", selection, selectionArgs);
                break;
            default:
                Log.d(TAG, "delete-not handled:" + match);
                break;
        }

        return rowsdeleted;
    }

    @Override
    public String[] getStreamTypes(Uri uri, String mimeTypeFilter) {
        Log.d(TAG, "getStreamTypes:" + uriMatcher.match(uri));
        return null;
    }

    @Override
    public String getType(Uri uri) {
        Log.d(TAG, "getType:" + uriMatcher.match(uri));
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        Uri result = null;
        // Stays -1 for unmatched URIs, and SQLiteDatabase.insert also returns -1 on failure.
        // Either way no URI is returned.
        long rowId = -1;

        int match = uriMatcher.match(uri);

        SQLiteDatabase db = openWritableDatabase();

        if (db == null || !db.isOpen()) {
            return result;
        }

        switch (match) {
            case URI_AGIF:
                rowId = db.insert("agifs", null, values);
                break;
            case URI_AGIF_RECOMMENDED:
                rowId = db.insert(recommendedUri.getLastPathSegment(), null, values);
                break;
            case URI_AGIF_PACKAGES:
                rowId = db.insert(packagesUri.getLastPathSegment(), null, values);
                break;
            case URI_STICKER_ORDER:
                rowId = db.insert(stickerOrderUri.getLastPathSegment(), null, values);
                break;
            case URI_STICKER_RECENT:
                rowId = db.insert("sticker_recent", null, values);
                break;
            case URI_STICKER_LOG:
                rowId = db.insert("sticker_log", null, values);
                break;

            default:
                Log.d(TAG, "insert-not handled:" + match);
                break;
        }

        if (rowId > 0) {
            result = ContentUris.withAppendedId(uri, rowId);
        }

        return result;

    }

    @Override
    public boolean onCreate() {
        // Database file "agif.db" at version 6.
        dbHelper = new AgifDatabaseHelper(getContext(), "agif.db", null, 6);

        return true;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode) {
        AssetFileDescriptor afd = null;
        long identity = 0;

        try {
            // Clearing the caller's identity lets createPackageContext and the file opens run as
            // this app. The finally block restores the identity even when opening fails.
            identity = Binder.clearCallingIdentity();
            int match = uriMatcher.match(uri);

            switch (match) {
                case URI_AGIF_ID: {
                    String[] assetInfo = getAssetInfo(uri);

                    // Both the owning package name and the asset path must be non-empty. A missing
                    // row therefore leads to a logged failure and a null result.
                    if (assetInfo != null && assetInfo.length == 2 && !TextUtils.isEmpty(assetInfo[0]) && !TextUtils.isEmpty(assetInfo[1])) {
                        AssetManager am = createContextForPackage(assetInfo[0]).getAssets();
                        afd = am.openFd(assetInfo[1]);
                    } else {
                        Log.e(TAG, "openAssetFile-failed to read asset Info");
                    }

                    break;
                }

                case URI_AGIF_RECOMMENDED_ID:
                    // Recommended stickers are ordinary files, so the descriptor from openFile is
                    // wrapped with offset 0 and unknown length. A null from openFile makes this
                    // constructor throw, and the catch below turns that into null.
                    afd = new AssetFileDescriptor(openFile(uri, mode), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
                    break;

                default:
                    Log.d(TAG, "openAssetFile-not handled:" + match);
                    break;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Fail to open file:" + ex);
            afd = null;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }

        return afd;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        ParcelFileDescriptor result = null;
        long identity = 0;

        try {
            identity = Binder.clearCallingIdentity();
            int match = uriMatcher.match(uri);
            File file = getFileFromUri(uri);
            // Any mode containing "w" opens the file read-write and creates it if absent. For
            // example "rw" and "w" do this, while "r" or an empty mode stays read-only. Truncate
            // and append flags are not applied.
            int modeBits = ParcelFileDescriptor.MODE_READ_ONLY;
            if (!TextUtils.isEmpty(mode) && mode.contains("w")) {
                modeBits = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
            }

            if (file != null) {
                Log.d(TAG, "openFile-mode:" + mode + ", path:" + file.getPath());

                switch (match) {
                    case URI_AGIF_ID:
                    case URI_AGIF_RECOMMENDED_ID:
                        result = ParcelFileDescriptor.open(file, modeBits);
                        break;

                    default:
                        Log.d(TAG, "openFile-not handled:" + match);
                        break;
                }
            } else {
                Log.e(TAG, "Fail to open file - file null");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Fail to open file:" + ex);
            result = null;
        } finally {
            Binder.restoreCallingIdentity(identity);
        }

        return result;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        String tableName = null;

        // Id URIs choose the same table as their base URI. The numeric segment is not added to the
        // selection, so filtering comes only from the selection argument.
        int match = uriMatcher.match(uri);

        SQLiteDatabase db;
        try {
            // Any failure to open the database, not just SQLiteException, yields a null cursor
            // rather than an exception to the caller.
            db = dbHelper.getReadableDatabase();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return cursor;
        } catch (Throwable t) {
            // Any other failure while opening the database also yields no cursor.
            return cursor;
        }

        if (db == null || !db.isOpen()) {
            return cursor;
        }

        switch (match) {
            case URI_AGIF:
            case URI_AGIF_ID:
            case URI_AGIF_NAME:
            case URI_AGIF_PACKAGE:
            case URI_AGIF_DATE:
            case URI_AGIF_FAVORITES:
                tableName = "agifs";
                break;
            case URI_AGIF_RECOMMENDED:
            case URI_AGIF_RECOMMENDED_ID:
                // The table names for recommended, packages and sticker_order are taken from the
                // last segment of the public URIs, so those names and the tables must stay in
                // step.
                tableName = recommendedUri.getLastPathSegment();
                break;
            case URI_AGIF_PACKAGES:
            case URI_AGIF_PACKAGES_ID:
                tableName = packagesUri.getLastPathSegment();
                break;
            case URI_STICKER_ORDER:
            case URI_STICKER_ORDER_ID:
                tableName = stickerOrderUri.getLastPathSegment();
                break;
            case URI_STICKER_RECENT:
            case URI_STICKER_RECENT_ID:
                tableName = "sticker_recent";
                break;
            case URI_STICKER_LOG:
            case URI_STICKER_LOG_ID:
                tableName = "sticker_log";
                break;

            default:
                Log.d(TAG, "query-not handled:" + match);
                return cursor;
        }

        // Selection, arguments and sort order go to SQLite as given. No grouping or having is
        // applied.
        cursor = db.query(tableName, projection, selection, selectionArgs, null, null, sortOrder);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsUpdated = 0;
        String tableName = null;

        int match = uriMatcher.match(uri);

        SQLiteDatabase db = openWritableDatabase();

        // Unlike delete and insert, only null is checked here, not whether the database is open.
        if (db == null) {
            return rowsUpdated;
        }

        switch (match) {
            case URI_AGIF:
                // The last segment of the plain agifs URI is "agifs", so this updates the agifs
                // table.
                tableName = uri.getLastPathSegment();
                break;
            // The id URI leaves tableName null, so no update runs and 0 is returned.
            case URI_AGIF_ID:
                break;
            case URI_AGIF_RECOMMENDED:
                tableName = recommendedUri.getLastPathSegment();
                break;
            case URI_AGIF_PACKAGES:
                tableName = packagesUri.getLastPathSegment();
                break;
            case URI_STICKER_ORDER:
                tableName = stickerOrderUri.getLastPathSegment();
                break;
            case URI_STICKER_RECENT:
                tableName = "sticker_recent";
                break;
            case URI_STICKER_LOG:
                tableName = "sticker_log";
                break;
            default:
                Log.d(TAG, "update-not handled:" + match);
                break;
        }

        // A null tableName, from an id or unmatched URI, skips the update and returns 0.
        if (tableName != null) {
            rowsUpdated = db.update(tableName, values, selection, selectionArgs);
        }

        return rowsUpdated;
    }
}
