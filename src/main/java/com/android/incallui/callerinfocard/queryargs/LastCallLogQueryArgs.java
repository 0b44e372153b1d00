/*
 * Builds a query for the caller's newest call-log entry from the past 35 days, limited to six
 * logtype values. With the ctc_vip_mode feature on, it also returns reject_flag and requires it to
 * be "0". A static content observer on the call logs collapses bursts of change notifications into
 * one delayed message on a static handler. That handler takes no action for message 0 and logs any
 * other message.
 */
package com.android.incallui.callerinfocard.queryargs;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneNumberUtils;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.callerinfocard.CallerInfoCardAsyncQuery;
import com.android.incallui.callerinfocard.CallerInfoCardConstants;

public class LastCallLogQueryArgs extends CallerInfoCardQueryArgs {
    private static final String TAG = "LastCallLogQueryArgs";
    /**
     * Static state shared by every instance: the observer and its URI are set by
     * registerContentObserver, and the observer is cleared by unregisterContentObserver.
     */
    private static ContentObserver mContentObserver = null;
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    return;
                default:
                    Log.w(this, "Message not expected: " + msg.what);
                    return;
            }
        }
    };
    private static Uri mObserverUri = null;

    public LastCallLogQueryArgs(int token, Object cookie) {
        super(token, cookie);
        this.mUri = CallerInfoCardConstants.Logs.CONTENT_URI;
        if (InCallUIFeature.hasFeature("ctc_vip_mode")) {
            lastCallLogQueryArgsForVIPMode(cookie);
        } else {
            this.mProjection = new String[]{"number", "duration", "type", "date", "logtype"};
            this.mSelection = "number=? AND (logtype=? OR logtype=? OR logtype=? OR logtype=? OR logtype=? OR logtype=?) AND date>=?";
            // stripSeparators removes formatting characters, so "555-1234" becomes "5551234". The
            // arguments fill the number, the six logtype placeholders and then the 35-day cutoff,
            // in that order.
            this.mSelectionArgs = new String[]{PhoneNumberUtils.stripSeparators(((ContactInfoCache.ContactCacheEntry) ((CallerInfoCardAsyncQuery.CookieWrapper) cookie).cookie).number), Integer.toString(100), Integer.toString(150), Integer.toString(500), Integer.toString(800), Integer.toString(1000), Integer.toString(1150), getPeriod(35)};
        }
        // LIMIT 1 in the order clause returns only the newest entry.
        this.mOrderBy = "date DESC LIMIT 1";
    }

    /**
     * Each call builds a new observer and overwrites the stored one, so only the latest can be
     * unregistered. The observer's no-argument Handler needs a Looper on the calling thread.
     */
    public static void registerContentObserver(Context context) {
        mObserverUri = Uri.parse("content://logs/allcalls");
        mContentObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d(LastCallLogQueryArgs.TAG, "onChange - LastCallLogQueryArgs : " + selfChange, true);
                // Removing any pending message before posting a new one means a burst of changes
                // yields a single message, one second after the last change.
                if (LastCallLogQueryArgs.mHandler.hasMessages(0)) {
                    LastCallLogQueryArgs.mHandler.removeMessages(0);
                }
                LastCallLogQueryArgs.mHandler.sendEmptyMessageDelayed(0, LastCallLogQueryArgs.EVENT_MESSAGE_UPDATED_DELAY);
                super.onChange(selfChange);
            }
        };
        Log.d(TAG, "registerContentObserver", true);
        context.getContentResolver().registerContentObserver(mObserverUri, true, mContentObserver);
    }

    /**
     * Does nothing when no observer is stored, and clearing the field makes repeated calls no-ops.
     */
    public static void unregisterContentObserver(Context context) {
        if (mContentObserver != null) {
            Log.d(TAG, "unregisterContentObserver", true);
            context.getContentResolver().unregisterContentObserver(mContentObserver);
            mContentObserver = null;
        }
    }

    /**
     * Same query as the default branch plus the reject_flag column, with a ninth argument "0"
     * matching the extra placeholder.
     */
    public void lastCallLogQueryArgsForVIPMode(Object cookie) {
        this.mProjection = new String[]{"number", "duration", "type", "date", "logtype", "reject_flag"};
        this.mSelection = "number=? AND (logtype=? OR logtype=? OR logtype=? OR logtype=? OR logtype=? OR logtype=?) AND date>=? AND reject_flag=?";
        this.mSelectionArgs = new String[]{PhoneNumberUtils.stripSeparators(((ContactInfoCache.ContactCacheEntry) ((CallerInfoCardAsyncQuery.CookieWrapper) cookie).cookie).number), Integer.toString(100), Integer.toString(150), Integer.toString(500), Integer.toString(800), Integer.toString(1000), Integer.toString(1150), getPeriod(35), "0"};
    }
}
