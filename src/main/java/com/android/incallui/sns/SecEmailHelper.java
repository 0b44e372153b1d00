/*
 * Starts an asynchronous query on the contacts data table for every email row of the contact named
 * in a cookie's cache entry, together with each row's raw contact account type. The cookie travels
 * with the query, so the listener set on this helper receives it back.
 */
package com.android.incallui.sns;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.incallui.Log;

public class SecEmailHelper extends SecAsyncQueryHelper {

    /**
     * This helper issues a single kind of query, so the token only needs to be constant.
     */
    private final int TOKEN = 0;
    
    private final Uri URI = Data.CONTENT_URI;

    /**
     * The email MIME type is written into the selection as a literal, so the contact ID is the
     * only bound argument.
     */
    private final String SELECTION = 
            Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = '" + Email.CONTENT_ITEM_TYPE + "'";

    /**
     * The listener looks these columns up by name, so their order here does not matter.
     */
    private final String[] PROJECTION = new String[] {
            Email.DATA1,
            RawContacts.ACCOUNT_TYPE
    };

    public SecEmailHelper(ContentResolver cr) {
        super(cr);
        Log.d(this, "SecEmailHelper");
    }

    /**
     * Returns without querying when the cookie or its entry is missing or the person ID is not
     * positive, and then the listener is never called. For a person ID of 42 the single selection
     * argument is "42". No sort order is given.
     */
    public void startQuery(SecLinkedInHelper.LinkedinCookieWrapper cookie) {
        if (cookie == null || cookie.entry == null) {
            Log.d(this, "cookie is null");
            return;
        }

        long personId = cookie.entry.personId;
        if (personId <= 0) {
            Log.d(this, "no contact ID");
            return;
        }

        String[] selectionArgs = new String[] {
                personId + ""
        };
        
        startQuery(TOKEN, cookie, URI, PROJECTION, SELECTION, selectionArgs, null);
    }
}
