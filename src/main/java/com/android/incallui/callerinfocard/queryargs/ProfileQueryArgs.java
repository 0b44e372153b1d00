/*
 * Points the base query at the contacts provider's raw contacts for the caller's contact id. It
 * keeps only rows whose sync4 value is neither null nor empty.
 */
package com.android.incallui.callerinfocard.queryargs;

import android.provider.ContactsContract;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.callerinfocard.CallerInfoCardAsyncQuery;

/**
 * The caller's status message, kept in the sync4 column of the contact's raw contacts.
 */
public class ProfileQueryArgs extends CallerInfoCardQueryArgs {
    public ProfileQueryArgs(int token, Object cookie) {
        super(token, cookie);
        this.mUri = ContactsContract.RawContacts.CONTENT_URI;
        this.mProjection = new String[]{"sync4"};
        this.mSelection = "contact_id=? AND sync4 IS NOT NULL AND sync4 != ''";
        // The cookie must be a CookieWrapper that wraps a ContactCacheEntry. Its personId is the
        // contact id.
        this.mSelectionArgs = new String[]{Long.toString(((ContactInfoCache.ContactCacheEntry) ((CallerInfoCardAsyncQuery.CookieWrapper) cookie).cookie).personId)};
        // When several raw contacts have a value, the one with the highest _id wins.
        this.mOrderBy = "_id DESC LIMIT 1";
    }
}
