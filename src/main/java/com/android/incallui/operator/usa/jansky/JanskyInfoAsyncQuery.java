/*
 * Runs a background query on the lines table and hands the returned cursor to JanskyCallerInfo.
 * The start method picks one of two selections: an active line matching a phone number, or a
 * native line when the number is null. It packs the listener and the normalized number into a
 * cookie and calls startQuery. AsyncQueryHandler then calls onQueryComplete on the handler's
 * thread, which stores the cursor through setJanskyInfo and then notifies the listener.
 * getInstance supplies a shared instance, and the Context sits in a static field shared by every
 * instance.
 */
package com.android.incallui.operator.usa.jansky;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.incallui.Log;

public class JanskyInfoAsyncQuery extends AsyncQueryHandler {

    private static final String LOG_TAG = JanskyInfoAsyncQuery.class.getSimpleName();
    /**
     * Because this field is static, every constructor call replaces the Context that
     * onQueryComplete uses for all instances.
     */
    private static Context mContext;
    private static JanskyInfoAsyncQuery sMe = null;

    public static interface OnQueryCompleteListenerMultiLine {
        public void onQueryCompleteMultiLine();
    }

    /**
     * This object travels through startQuery as the cookie. The completion callback uses it to
     * know which number was queried and whom to notify.
     */
    public static final class multiLineCookieWrapper {
        public OnQueryCompleteListenerMultiLine listener;
        public String lineMsisdn;
    }

    public JanskyInfoAsyncQuery(Context context) {
        super(context.getContentResolver());
        mContext = context;
    }

    /**
     * The synchronized lock ensures only one instance is ever created. Later calls return that
     * instance and ignore their context argument.
     */
    public synchronized static JanskyInfoAsyncQuery getInstance(Context context) {
        if (sMe == null) {
            sMe = new JanskyInfoAsyncQuery(context);
        }
        return sMe;
    }

    public void janskyMultiLinestartQuery(String phonenumber,
            OnQueryCompleteListenerMultiLine listener) {
        Log.d(LOG_TAG, "janskyMultiLinestartQuery start", true);
        Uri uri = JanskyContract.Lines.CONTENT_URI;
        String selection;
        String[] NSDS_LINES_SELECTION_ARGS;
        if (phonenumber != null) {
            // The provider stores msisdn without the leading '+'
            if (phonenumber.startsWith("+")) {
                phonenumber = phonenumber.substring(1);
            }
            // For example, "+15551234567" becomes "15551234567" and the query matches status = 1
            // and msisdn = ?. The number is bound as an argument rather than concatenated into the
            // SQL.
            selection = JanskyContract.Lines.STATUS + "= 1 AND "
                    + JanskyContract.Lines.MSISDN +" =?";
            NSDS_LINES_SELECTION_ARGS = new String[] {
                phonenumber
            };
        } else {
            // When no number is given, the selection requires account_id = 0 and always binds "1"
            // for is_native.
            selection = JanskyContract.Devices.ACCOUNT_ID + " = 0 AND "
                    + JanskyContract.Lines.IS_NATIVE + " = ?";
            NSDS_LINES_SELECTION_ARGS = new String[] {
                "1"
            };
        }
        multiLineCookieWrapper cookieWrapper = new multiLineCookieWrapper();
        cookieWrapper.listener = listener;
        // This holds the number with its '+' removed, or null in the native-line branch.
        // setJanskyInfo receives it unchanged.
        cookieWrapper.lineMsisdn = phonenumber;
        // Projection and sort order are null, so the provider returns all columns in its default
        // order.
        startQuery(JanskyContract.LINES, cookieWrapper, uri, null, selection, NSDS_LINES_SELECTION_ARGS, null);
        Log.d(LOG_TAG, "janskyMultiLinestartQuery end", true);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        Log.d(LOG_TAG, "onQueryComplete() start", true);
        JanskyCallerInfo janskyCallerInfo = null;
        if (cookie instanceof multiLineCookieWrapper) {
            multiLineCookieWrapper wrapper = (multiLineCookieWrapper) cookie;
            if (wrapper == null) {
                return;
            }
            if (cursor != null) {
                janskyCallerInfo = JanskyCallerInfo.getInstance(mContext);
                // The cursor is stored before the listener fires, so the listener's callback sees
                // the updated info. When the cursor is null, the listener is never called.
                janskyCallerInfo.setJanskyInfo(cursor, wrapper.lineMsisdn);
                if (wrapper.listener != null) {
                    wrapper.listener.onQueryCompleteMultiLine();
                }
            } else {
                Log.d(LOG_TAG, "cursor is null", true);
            }
        }
        Log.d(LOG_TAG, "onQueryComplete() end", true);
    }
}
