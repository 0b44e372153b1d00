/*
 * Exposes the logs and history tables of DatabaseHelper through a ContentProvider that supports
 * reading and deleting, while insert, update and getType return null or 0 without touching the
 * database. Each request URI is matched to one of four codes, either a whole table or one row
 * named by a numeric last path segment, and that code picks the table and any extra row filter.
 * Deletes notify observers of the request URI after the database changes.
 */
package com.samsung.android.provider.rttcallprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class RTTChatHistoryProvider extends ContentProvider {

    public static final Uri logsUri = Uri.parse("content://com.samsung.android.provider.rttcallprovider/logs");
    public static final Uri historyUri = Uri.parse("content://com.samsung.android.provider.rttcallprovider/history");

    private DatabaseHelper dbHelper;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Codes: 10 is all logs, 20 one logs entry, 30 all history, 40 one history row; # matches
        // only a numeric segment.
        uriMatcher.addURI("com.samsung.android.provider.rttcallprovider", "logs", 10);
        uriMatcher.addURI("com.samsung.android.provider.rttcallprovider", "logs/#", 20);
        uriMatcher.addURI("com.samsung.android.provider.rttcallprovider", "history", 30);
        uriMatcher.addURI("com.samsung.android.provider.rttcallprovider", "history/#", 40);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;

        switch (uriMatcher.match(uri)) {
            case 20:
                // For logs the path number is compared with log_time, not log_id, so logs/5
                // deletes every row whose log_time is 5, ANDed with any caller selection.
                count = db.delete("logs", DatabaseUtils.concatenateWhere(selection, "log_time=?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()}));
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 10:
                count = db.delete("logs", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 40:
                // The id is appended as the last argument, so it binds to the trailing ? after any
                // placeholders in the caller's selection.
                count = db.delete("history", DatabaseUtils.concatenateWhere(selection, "history_id=?"),
                        DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()}));
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            case 30:
                count = db.delete("history", selection, selectionArgs);
                getContext().getContentResolver().notifyChange(uri, null);
                break;
            default:
                // Any other path, including a non-numeric segment after logs or history, ends
                // here.
                throw new IllegalArgumentException("Unsupported URI: " + uri);
        }

        return count;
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
        // The helper does not open the database here; that happens on the first query or delete.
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
                // Segment 1 is the number after logs, which the # pattern has already limited to
                // digits before it is joined into the WHERE text.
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

        // Projection and sort order are applied as given by the caller
        return queryBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
