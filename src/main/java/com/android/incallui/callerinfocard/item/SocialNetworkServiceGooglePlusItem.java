/*
 * Google+ flavour of the social network card item. It supplies the icon and the "message" and
 * "timestamp_utc" column names that SocialNetworkServiceItem's setItem uses to fill the card, and
 * its own setItem only delegates to that one.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.R;

public class SocialNetworkServiceGooglePlusItem extends SocialNetworkServiceItem {
    public SocialNetworkServiceGooglePlusItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super(context, uri, cursor, cookie);
    }

    @Override
    public int getAppIconResourceId() {
        return R.drawable.voicecall_info_ic_goggle;
    }

    @Override
    public String getMessageColumnName() {
        return "message";
    }

    @Override
    public String getUpdateColumnName() {
        return "timestamp_utc";
    }

    @Override
    protected void setItem(Context context, Uri uri, Cursor cursor, Object cookie) {
        super.setItem(context, uri, cursor, cookie);
    }
}
