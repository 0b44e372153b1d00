/*
 * Builds a contacts Data query for at most one row: the caller's contact event row with event type
 * 1. It returns the event date, the lunar flag column when lunar support is on, and the raw
 * contact id, which are the same data1 and data15 columns PersonalItem reads.
 */
package com.android.incallui.callerinfocard.queryargs;

import android.provider.ContactsContract;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.callerinfocard.CallerInfoCardAsyncQuery;

public class AnniversaryQueryArgs extends CallerInfoCardQueryArgs {
    public AnniversaryQueryArgs(int token, Object cookie) {
        super(token, cookie);
        // The "limit" query parameter caps the result at one row.
        this.mUri = ContactsContract.Data.CONTENT_URI.buildUpon().appendQueryParameter("limit", String.valueOf(1)).build();
        if (InCallUIFeature.hasFeature("support_lunar_birthday")) {
            this.mProjection = new String[]{"data1", "data15", "raw_contact_id"};
        } else {
            this.mProjection = new String[]{"data1", "raw_contact_id"};
        }
        this.mSelection = "contact_id=? AND mimetype=? AND data2=?";
        // The cookie must be a CookieWrapper wrapping a ContactCacheEntry, or the casts throw
        // ClassCastException. Its personId fills contact_id, and the arguments follow the order of
        // the three placeholders.
        this.mSelectionArgs = new String[]{Long.toString(((ContactInfoCache.ContactCacheEntry) ((CallerInfoCardAsyncQuery.CookieWrapper) cookie).cookie).personId), "vnd.android.cursor.item/contact_event", Integer.toString(1)};
    }
}
