/*
 * Stands in for the system's blocked-number provider (authority com.android.blockednumber) behind
 * android.provider.BlockedNumberContract, which this host lacks. A small working replacement: it
 * keeps the blocked numbers in a table, lets the current user block numbers, and answers whether
 * a number (as given or in E.164 form) is blocked.
 */
package com.android.providers.blockednumber;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BlockedNumberContract;
import android.provider.BlockedNumberContract.BlockedNumbers;
import android.telephony.PhoneNumberUtils;

import java.util.Locale;

/**
 * Unlike the platform provider, which lets only the system, the default dialer and the default SMS
 * app use it, this one checks no caller.
 */
public class BlockedNumberProvider extends ContentProvider {
    private static final String TABLE = "blocked";
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so blocked numbers last only while the process
        // runs; the platform provider keeps them in a database file.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE " + TABLE + " (" + BlockedNumbers.COLUMN_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT, " + BlockedNumbers.COLUMN_ORIGINAL_NUMBER
                + " TEXT NOT NULL, " + BlockedNumbers.COLUMN_E164_NUMBER + " TEXT)");
        return true;
    }

    private String e164(String number) {
        String e164 = PhoneNumberUtils.formatNumberToE164(number, Locale.getDefault().getCountry());
        return e164 != null ? e164 : number;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle result = new Bundle();
        switch (method) {
            case BlockedNumberContract.METHOD_CAN_CURRENT_USER_BLOCK_NUMBERS:
                // This is always true here, while the platform provider checks whether the calling
                // user may block numbers.
                result.putBoolean(BlockedNumberContract.RES_CAN_BLOCK_NUMBERS, true);
                break;
            case BlockedNumberContract.METHOD_IS_BLOCKED:
                try (Cursor c = mDb.query(TABLE, null, BlockedNumbers.COLUMN_ORIGINAL_NUMBER
                        + "=? OR " + BlockedNumbers.COLUMN_E164_NUMBER + "=?",
                        new String[] {arg, e164(arg)}, null, null, null)) {
                    result.putBoolean(BlockedNumberContract.RES_NUMBER_IS_BLOCKED, c.getCount() > 0);
                }
                break;
            default:
                throw new IllegalArgumentException("unknown method " + method);
        }
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        if (!row.containsKey(BlockedNumbers.COLUMN_E164_NUMBER)) {
            row.put(BlockedNumbers.COLUMN_E164_NUMBER,
                    e164(row.getAsString(BlockedNumbers.COLUMN_ORIGINAL_NUMBER)));
        }
        return ContentUris.withAppendedId(BlockedNumbers.CONTENT_URI, mDb.insert(TABLE, null, row));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return mDb.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDb.delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDb.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return BlockedNumbers.CONTENT_TYPE;
    }
}
