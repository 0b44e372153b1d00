/*
 * Fills in the base query fields for the memo provider. It asks for the stripped text, the
 * last-modified time and the action-memo path of the single newest matching memo.
 */
package com.android.incallui.callerinfocard.queryargs;

import android.telephony.PhoneNumberUtils;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.callerinfocard.CallerInfoCardAsyncQuery;
import com.android.incallui.callerinfocard.item.MemoItem;

/**
 * The newest memo of the last 35 days that mentions the caller's number.
 */
public class MemoQueryArgs extends CallerInfoCardQueryArgs {
    public MemoQueryArgs(int token, Object cookie) {
        super(token, cookie);
        this.mUri = MemoItem.CONTENT_URI;
        this.mProjection = new String[]{MemoItem.STRIPPEDCONTENT, MemoItem.LASTMODIFIEDAT, MemoItem.FILEPATH_ACTIONMEMO};
        // The cookie must be a CookieWrapper that wraps a ContactCacheEntry. Separators are
        // stripped, so for example 010-1234 is searched as 0101234.
        String number = PhoneNumberUtils.stripSeparators(((ContactInfoCache.ContactCacheEntry) ((CallerInfoCardAsyncQuery.CookieWrapper) cookie).cookie).number);
        // Without a number, no selection is set, so the query is limited by neither number nor
        // date.
        if (number != null && !number.isEmpty()) {
            this.mSelection = MemoItem.STRIPPEDCONTENT + " LIKE ? AND " + MemoItem.LASTMODIFIEDAT + " >= ?";
            // getPeriod(35) supplies the lower bound for the last-modified time.
            this.mSelectionArgs = new String[]{"%" + number + "%", getPeriod(35)};
        }
        this.mOrderBy = MemoItem.LASTMODIFIEDAT + " DESC LIMIT 1";
    }
}
