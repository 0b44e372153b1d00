/*
 * Stands in for the T-Mobile line provider (authority com.samsung.nsds.provider) of the device's
 * NSDS app, which keeps the accounts, lines and devices that the operator's server gives for
 * lines used on several devices (Jansky). A small working replacement: it keeps the rows that are
 * inserted (as the NSDS app does after it syncs), answers queries on accounts, lines and devices,
 * gives the devices of a line (those of the line's account), and keeps the app's own service
 * status (0 until it is updated).
 */
package com.samsung.nsds.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class NsdsProvider extends ContentProvider {
    private static final String AUTHORITY = "com.samsung.nsds.provider";
    private static final int ACCOUNTS = 1;
    private static final int LINES = 2;
    private static final int LINE_DEVICES = 3;
    private static final int DEVICES = 4;
    private static final int NSDS_SERVICE_STATUS = 5;

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteDatabase mDb;
    private String mNsdsServiceStatus = "0";

    @Override
    public boolean onCreate() {
        mMatcher.addURI(AUTHORITY, "accounts", ACCOUNTS);
        mMatcher.addURI(AUTHORITY, "lines", LINES);
        mMatcher.addURI(AUTHORITY, "lines/#/devices", LINE_DEVICES);
        mMatcher.addURI(AUTHORITY, "devices", DEVICES);
        mMatcher.addURI(AUTHORITY, "devices/own_nsds_service_status", NSDS_SERVICE_STATUS);
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE accounts (_id INTEGER PRIMARY KEY, is_active INTEGER)");
        mDb.execSQL("CREATE TABLE lines (_id INTEGER PRIMARY KEY, msisdn TEXT, status INTEGER,"
                + " is_native INTEGER, friendly_name TEXT, icon TEXT, color TEXT,"
                + " account_id INTEGER)");
        mDb.execSQL("CREATE TABLE devices (_id INTEGER PRIMARY KEY, device_uid TEXT,"
                + " device_name TEXT, is_local INTEGER, account_id INTEGER)");
        return true;
    }

    private String table(Uri uri) {
        switch (mMatcher.match(uri)) {
            case ACCOUNTS:
                return "accounts";
            case LINES:
                return "lines";
            case DEVICES:
                return "devices";
            default:
                throw new IllegalArgumentException("unknown uri " + uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        switch (mMatcher.match(uri)) {
            case NSDS_SERVICE_STATUS:
                MatrixCursor status = new MatrixCursor(new String[] {"nsds_service_status"});
                status.addRow(new Object[] {mNsdsServiceStatus});
                return status;
            case LINE_DEVICES:
                // the devices of the line's account
                String where = DatabaseUtils.concatenateWhere(selection,
                        "account_id = (SELECT account_id FROM lines WHERE _id = ?)");
                String[] args = DatabaseUtils.appendSelectionArgs(selectionArgs,
                        new String[] {uri.getPathSegments().get(1)});
                return mDb.query("devices", projection, where, args, null, null, sortOrder);
            default:
                return mDb.query(table(uri), projection, selection, selectionArgs, null, null,
                        sortOrder);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (mMatcher.match(uri) == NSDS_SERVICE_STATUS) {
            mNsdsServiceStatus = values.getAsString("nsds_service_status");
            return 1;
        }
        return mDb.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
