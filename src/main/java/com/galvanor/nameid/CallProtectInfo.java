/*
 * Holds up to five text values read from the first row of a contacts data cursor, built by
 * fromCursor. The query handler supplies a cursor with DATA1 to DATA5 of one listing row and
 * stores the result on a contact cache entry.
 */
package com.galvanor.nameid;

import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.util.Log;

public class CallProtectInfo {

    private static final String TAG = CallProtectInfo.class.getSimpleName();

    /**
     * The five fields map, in order, to DATA1 through DATA5; any of them may be null.
     */
    public String name;
    public String location;
    public String threatLevel;
    public String riskRating;
    public String attribute;

    /**
     * Returns null for a null cursor. For an empty cursor, or a column absent from the cursor, the
     * matching fields stay null. Only the first row is read and the cursor is not closed, so the
     * caller still owns it.
     */
    public static CallProtectInfo fromCursor(Cursor cursor) {
        CallProtectInfo info = new CallProtectInfo();
        info.name = null;
        info.location = null;
        info.threatLevel = null;
        info.riskRating = null;
        info.attribute = null;
        if (cursor != null) {
            Log.d(TAG, "cursor row count = " + cursor.getCount());
            if (cursor.moveToFirst()) {
                Log.v(TAG, "cursor != null && cursor.moveToFirst()");
                // getColumnIndex returns -1 for a column that is not in the projection, which is
                // why each read is guarded.
                int index = cursor.getColumnIndex(Data.DATA1);
                if (index != -1) {
                    info.name = cursor.getString(index);
                }

                index = cursor.getColumnIndex(Data.DATA2);
                if (index != -1) {
                    info.location = cursor.getString(index);
                }

                index = cursor.getColumnIndex(Data.DATA3);
                if (index != -1) {
                    info.threatLevel = cursor.getString(index);
                }

                index = cursor.getColumnIndex(Data.DATA4);
                if (index != -1) {
                    info.riskRating = cursor.getString(index);
                }

                index = cursor.getColumnIndex(Data.DATA5);
                if (index != -1) {
                    info.attribute = cursor.getString(index);
                }
            }

            Log.d(TAG, "name = " + info.name);
            Log.d(TAG, "location = " + info.location);
            Log.d(TAG, "threatLevel = " + info.threatLevel);
            Log.d(TAG, "riskRating = " + info.riskRating);
            Log.d(TAG, "attribute = " + info.attribute);
        } else {
            info = null;
        }

        return info;
    }
}
