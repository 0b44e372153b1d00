/*
 * Reads and writes single columns of a VoWifi settings table exposed by a content provider at a
 * fixed content URI. The setters update every row, since they pass no selection, and resetDbValue
 * deletes all rows. The getters query only the requested column and take its value from the first
 * row. They fall back to the caller's default when the query returns no cursor or no rows. Every
 * method is static and keeps no state; each getter closes its own cursor.
 */
package com.android.incallui.operator.usa;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class VoWifiSettingsDataBaseManager {

    private static final String TAG = "VoWifiSettingsDataBaseManager";

    public static final String COLUMN_OPERATOR_NUMERIC = "operatornumeric";
    public static final String COLUMN_WIFI_CALL_ENABLE = "wifi_call_enable";
    public static final String COLUMN_WIFI_CALL_PREFERRED = "wifi_call_preferred";
    public static final String COLUMN_WIFI_CALL_WHEN_ROAMING = "wifi_call_when_roaming";
    public static final String COLUMN_PREV_IMSI = "prev_imsi";

    public static final Uri CONTENT_URI_VOWIFISETTING_TABLE = new Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT).authority("iwlansettings").appendPath("todos")
            .appendPath("vowifisetting").build();

    public static void resetDbValue(Context context) {
        Log.d(TAG, "resetDbValue()");
        ContentResolver cr = context.getContentResolver();
        // A null selection deletes every row in the table.
        cr.delete(CONTENT_URI_VOWIFISETTING_TABLE, null, null);
    }

    public static void setString(Context context, String column, String value) {
        Log.d(TAG, "setString() " + column + " : " + value);
        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(column, value);
        // A null selection applies the value to every row; if the table has no rows, nothing is
        // written.
        cr.update(CONTENT_URI_VOWIFISETTING_TABLE, values, null, null);
    }

    /**
     * Returns DefVal only for a null cursor or zero rows. If a caught exception is thrown while
     * reading, it returns the initial empty string instead of DefVal. With several rows, only the
     * first row's value is returned.
     */
    public static String getString(Context context, String column, String DefVal) {
        Cursor cursor = null;
        String value = "";
        String[] SELECT_COLUMNS = {
            column
        };
        ContentResolver cr = context.getContentResolver();
        cursor = cr.query(CONTENT_URI_VOWIFISETTING_TABLE, SELECT_COLUMNS, null, null, null);

        try {
            if (cursor != null) {
                // A non-empty cursor is required because moveToFirst is called without checking
                // its result.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getString(cursor.getColumnIndex(column));
                    Log.d(TAG, "getString() " + column + " : " + value);
                } else {
                    return DefVal;
                }
            } else {
                return DefVal;
            }
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "caught:" + nfe);
        } catch (IllegalStateException ise) {
            Log.e(TAG, "caught:" + ise);
        } finally {
            // The finally block closes the cursor on every path, including the early DefVal return
            // for an empty cursor.
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

    public static void setInt(Context context, String column, int value) {
        Log.d(TAG, "setInt() " + column + " : " + value);
        ContentResolver cr = context.getContentResolver();

        ContentValues values = new ContentValues();
        values.put(column, value);
        cr.update(CONTENT_URI_VOWIFISETTING_TABLE, values, null, null);
    }

    /**
     * Works like getString. For a null cursor or zero rows it returns DefVal, but after a caught
     * exception it returns 0, not DefVal.
     */
    public static int getInt(Context context, String column, int DefVal) {
        Cursor cursor = null;
        int value = 0;
        String[] SELECT_COLUMNS = {
            column
        };
        ContentResolver cr = context.getContentResolver();
        cursor = cr.query(CONTENT_URI_VOWIFISETTING_TABLE, SELECT_COLUMNS, null, null, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    value = cursor.getInt(cursor.getColumnIndex(column));
                    Log.d(TAG, "getInt() " + column + " : " + value);
                } else {
                    return DefVal;
                }
            } else {
                return DefVal;
            }
        } catch (NumberFormatException nfe) {
            Log.e(TAG, "caught:" + nfe);
        } catch (IllegalStateException ise) {
            Log.e(TAG, "caught:" + ise);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return value;
    }

}
