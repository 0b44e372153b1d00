/*
 * Builds a feed query for the caller's posts from the raw contact's source id. It returns the
 * message text and UTC time of the newest matching row.
 */
package com.android.incallui.callerinfocard.queryargs;

import android.net.Uri;

import com.android.incallui.callerinfocard.CallerInfoCardAsyncQuery;
import com.android.incallui.callerinfocard.CallerInfoCardConstants;

/**
 * The newest Google+ post of the caller's Google+ raw contact, from the SNS app's feed.
 */
public class SocialNetworkServiceGooglePlusQueryArgs extends CallerInfoCardQueryArgs {
    private static final Uri FEED_URI = Uri.parse("content://com.sec.android.app.sns3.googleplus/feed");

    public SocialNetworkServiceGooglePlusQueryArgs(int token, Object cookie) {
        super(token, cookie);
        // The source id comes from the CookieWrapper itself, not from a contact cache entry.
        String sourceId = ((CallerInfoCardAsyncQuery.CookieWrapper) cookie).sourceId;
        this.mUri = FEED_URI;
        this.mProjection = new String[]{CallerInfoCardConstants.GooglePlus.MESSAGE, CallerInfoCardConstants.GooglePlus.TIMESTAMP_UTC};
        // With no source id, no selection is set and the feed is not filtered by author.
        if (sourceId != null) {
            this.mSelection = CallerInfoCardConstants.GooglePlus.FROM_ID + "=?";
            // Every g: is removed, so for example a source id of g:123 is matched against the
            // author id 123.
            this.mSelectionArgs = new String[]{sourceId.replace("g:", "")};
        }
        this.mOrderBy = CallerInfoCardConstants.GooglePlus.TIMESTAMP_UTC + " DESC LIMIT 1";
    }
}
