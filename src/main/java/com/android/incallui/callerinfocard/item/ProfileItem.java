/*
 * Card item that shows the contact's status text from column sync4 with the status icon; the
 * no-argument constructor builds a placeholder with app type 1, the same icon and no content.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.R;

public class ProfileItem extends CallerInfoCardItem {
    private static final String TAG = "ProfileItem";

    public ProfileItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    public ProfileItem() {
        super(null, null, null, null);
        this.mAppType = 1;
        this.mIconRes = R.drawable.voicecall_info_ic_status;
    }

    @Override
    protected void setItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        this.mIconRes = R.drawable.voicecall_info_ic_status;
        // The cursor must be non-null here; a missing sync4 column leaves mContent unset.
        int columnIndex = cursor.getColumnIndex("sync4");
        if (columnIndex != -1) {
            this.mContent = cursor.getString(columnIndex);
        }
    }
}
