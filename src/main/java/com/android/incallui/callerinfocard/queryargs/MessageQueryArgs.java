package com.android.incallui.callerinfocard.queryargs;

import android.net.Uri;

import com.android.incallui.callerinfocard.CallerInfoCardAsyncQuery;

/**
 * The newest message of the caller's message thread; there is no query when no thread was found.
 */
public class MessageQueryArgs extends CallerInfoCardQueryArgs {
    public MessageQueryArgs(int token, Object cookie) {
        super(token, cookie);
        long threadId = ((CallerInfoCardAsyncQuery.CookieWrapper) cookie).id;
        this.mUri = Uri.parse("content://mms-sms/conversations/" + threadId);
        this.mProjection = new String[]{"_id", "transport_type", "date", "body", "sub", "sub_cs", "text"};
        if (threadId != 0) {
            this.mSelection = "thread_id=?";
            this.mSelectionArgs = new String[]{Long.toString(threadId)};
        }
        this.mOrderBy = "date DESC LIMIT 1";
    }
}
