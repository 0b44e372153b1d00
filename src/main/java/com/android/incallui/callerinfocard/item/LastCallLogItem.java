/*
 * Last-call entry with a fixed title and call icon; its only cursor value is the date column,
 * which becomes the update time and the relative date label.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.R;

public class LastCallLogItem extends CallerInfoCardItem {
    private static final String TAG = "LastCallLogItem";

    public LastCallLogItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    @Override
    protected void setItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        mIconRes = R.drawable.voicecall_info_ic_call;
        mContent = context.getString(R.string.caller_info_card_last_call_log_title);

        int idx;

        // A missing date column leaves mDate null and keeps the default update time, so the item
        // sorts ahead of dated ones.
        idx = cursor.getColumnIndex("date");
        if (idx != -1) {
            mUpdateTime = cursor.getLong(idx);
            mDate = getUpdateTimeString(context, mUpdateTime);
        }
    }
}
