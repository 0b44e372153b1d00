/*
 * Factory that maps the cookie's app type to the matching card item subclass, whose constructor
 * then reads the cursor. Each known type is a distinct power of two from 1 to 128; any other value
 * yields null, which callers must handle.
 */
package com.android.incallui.callerinfocard.item;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.callerinfocard.CallerInfoCardAsyncQuery;

public class CallerInfoCardItemManager {

    /**
     * The cookie must be a non-null CookieWrapper, because the cast and the appType read come
     * before any check; the uri and cursor go to the constructor unchanged.
     */
    public static CallerInfoCardItem create(Context context, Uri uri, Cursor cursor, Object cookie) {
        CallerInfoCardItem item = null;
        CallerInfoCardAsyncQuery.CookieWrapper cookieWrapper = (CallerInfoCardAsyncQuery.CookieWrapper) cookie;

        switch (cookieWrapper.appType) {
            case 1:
                item = new ProfileItem(context, uri, cursor, cookie);
                break;
            case 2:
                item = new BirthdayItem(context, uri, cursor, cookie);
                break;
            case 4:
                item = new AnniversaryItem(context, uri, cursor, cookie);
                break;
            case 8:
                item = new LastCallLogItem(context, uri, cursor, cookie);
                break;
            case 16:
                item = new MemoItem(context, uri, cursor, cookie);
                break;
            case 32:
                item = new MessageItem(context, uri, cursor, cookie);
                break;
            case 64:
                item = new EmailItem(context, uri, cursor, cookie);
                break;
            case 128:
                item = new SocialNetworkServiceGooglePlusItem(context, uri, cursor, cookie);
                break;
            default:
                break;
        }

        return item;
    }
}
