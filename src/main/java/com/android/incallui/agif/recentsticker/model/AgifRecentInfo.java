/*
 * Holds one recent-sticker record (package name, sticker name, date, call state) and converts it
 * both ways. readFromRecentCusor builds it from the current row of a provider cursor.
 * createContentValue and createUriInfo supply the column values and target URI that the base model
 * uses when writing. The row id comes from "_ID" and is not written back here. getComprator orders
 * records by date.
 */
package com.android.incallui.agif.recentsticker.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.agif.AgifConstant;
import com.android.incallui.agif.model.AgifAbstractDataModel;

import java.util.Comparator;

public class AgifRecentInfo extends AgifAbstractDataModel {
    private String packageName;
    private String agifName;
    private long date;
    private String callState;

    /**
     * Long.compare with its arguments swapped gives descending order. For dates 100 and 200,
     * comparing lhs 100 with rhs 200 returns a positive value, so 200 sorts before 100.
     */
    public static Comparator getComprator() {
        // Newest entries first
        Comparator comparator = new Comparator<AgifRecentInfo>() {
            @Override
            public int compare(AgifRecentInfo lhs, AgifRecentInfo rhs) {
                return Long.compare(rhs.getDate(), lhs.getDate());
            }
        };
        return comparator;
    }

    /**
     * Reads whatever row the cursor is already on. The cursor is neither moved nor closed, so the
     * caller owns iteration and closing.
     */
    public static AgifRecentInfo readFromRecentCusor(Cursor cursor) {
        String packageName = cursor.getString(cursor.getColumnIndex("package_name"));
        String agifName = cursor.getString(cursor.getColumnIndex("agif_name"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        String callState = cursor.getString(cursor.getColumnIndex("call_state"));

        AgifRecentInfo agifRecentInfo = new AgifRecentInfo();
        agifRecentInfo.setPackageName(packageName)
                .setAgifName(agifName)
                .setDate(date)
                .setCallState(callState);
        // The row id is read from the "_ID" column and stored through the base-model setter.
        agifRecentInfo.setId(cursor.getInt(cursor.getColumnIndex("_ID")));
        return agifRecentInfo;
    }

    @Override
    protected ContentValues createContentValue() {
        ContentValues values = new ContentValues();
        values.put("package_name", getPackageName());
        values.put("agif_name", getAgifName());
        values.put("call_state", getCallState());
        values.put("date", getDate());
        return values;
    }

    @Override
    protected Uri createUriInfo() {
        return AgifConstant.Uris.CONTENT_URI_STICKER_RECENT;
    }

    public String getAgifName() {
        return agifName;
    }

    public String getCallState() {
        return callState;
    }

    public long getDate() {
        return date;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Each setter returns this so calls can be chained, as readFromRecentCusor does.
     */
    public AgifRecentInfo setAgifName(String agifName) {
        this.agifName = agifName;
        return this;
    }

    public AgifRecentInfo setCallState(String callState) {
        this.callState = callState;
        return this;
    }

    public AgifRecentInfo setDate(long date) {
        this.date = date;
        return this;
    }

    public AgifRecentInfo setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(super.toString());
        builder.append(" packageName-").append(getPackageName());
        builder.append(" agifName-").append(getAgifName());
        builder.append(" callState-").append(getCallState());
        builder.append(" date-").append(getDate());
        return builder.toString();
    }
}
