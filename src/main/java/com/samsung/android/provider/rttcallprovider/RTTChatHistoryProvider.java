package com.samsung.android.provider.rttcallprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class RTTChatHistoryProvider extends ContentProvider {

    public static final Uri logsUri = Uri.parse("content://com.samsung.android.provider.rttcallprovider/logs");
    public static final Uri historyUri = Uri.parse("content://com.samsung.android.provider.rttcallprovider/history");

    private DatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI("com.samsung.android.provider.rttcallprovider", "logs", 10);
        uriMatcher.addURI("com.samsung.android.provider.rttcallprovider", "logs/#", 20);
        uriMatcher.addURI("com.samsung.android.provider.rttcallprovider", "history", 30);
        uriMatcher.addURI("com.samsung.android.provider.rttcallprovider", "history/#", 40);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case 20:
                db.delete("logs", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 10:
                db.delete("logs", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 40:
                db.delete("history", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 30:
                db.delete("history", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        switch (uriMatcher.match(uri)) {
            case 10:
                queryBuilder.setTables("logs");
                break;
            case 20:
                queryBuilder.setTables("logs");
                queryBuilder.appendWhere("log_time=" + uri.getPathSegments().get(1));
                break;
            case 30:
                queryBuilder.setTables("history");
                break;
            case 40:
                queryBuilder.setTables("history");
                queryBuilder.appendWhere("history_id=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        // All columns are returned; projection and sort order are not applied
        return queryBuilder.query(db, null, selection, selectionArgs, null, null, null);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
