/*
 * Base for social network card items. setItem takes the icon and the column names from the
 * subclass hooks and reads the message text into mContent. It then clears mDate and lets
 * setUpdateTime store the raw timestamp and a relative date string built from it.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;

public abstract class SocialNetworkServiceItem extends CallerInfoCardItem {
    private static final String TAG = "SocialNetworkServiceItem";
    /**
     * Holds the same cursor passed to setItem, so setUpdateTime can read the timestamp column from
     * it.
     */
    private Cursor mCursor;

    public abstract int getAppIconResourceId();

    public abstract String getMessageColumnName();

    public abstract String getUpdateColumnName();

    public SocialNetworkServiceItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    @Override
    protected void setItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        this.mCursor = cursor;
        this.mIconRes = getAppIconResourceId();
        // The cursor must be non-null here, unlike in setUpdateTime, which checks for null; a
        // missing message column leaves mContent unset.
        int columnIndex = cursor.getColumnIndex(getMessageColumnName());
        if (columnIndex != -1) {
            this.mContent = cursor.getString(columnIndex);
        }
        this.mDate = null;
        setUpdateTime(this.mCursor, getUpdateColumnName());
    }

    @Override
    protected void setUpdateTime(Cursor cursor, String columnName) {
        if (cursor != null && columnName != null) {
            int columnIndex = cursor.getColumnIndex(columnName);
            if (columnIndex != -1) {
                this.mUpdateTime = cursor.getLong(columnIndex);
                // Times less than a week old are shown relative at day resolution, and older ones
                // as a date and time; commas are stripped from the result.
                this.mOptionalDate = DateUtils.getRelativeDateTimeString(this.mContext, this.mUpdateTime, 86400000L, 604800000L, 262144).toString().replace(",", "");
            }
        }
    }
}
