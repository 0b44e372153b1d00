/*
 * Email entry that shows the subject column as content and the timeStamp column, taken as epoch
 * milliseconds, as its update time and date label.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.R;

public class EmailItem extends CallerInfoCardItem {
    private static final String TAG = "EmailItem";

    public EmailItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    @Override
    protected void setItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        mIconRes = R.drawable.voicecall_info_ic_email;

        int idx;

        idx = cursor.getColumnIndex("subject");
        if (idx != -1) {
            mContent = cursor.getString(idx);
        }

        // Without a timeStamp column the date stays null and the update time keeps its maximum
        // default, which sorts the item first.
        idx = cursor.getColumnIndex("timeStamp");
        if (idx != -1) {
            mUpdateTime = cursor.getLong(idx);
            mDate = getUpdateTimeString(context, mUpdateTime);
        }
    }
}
