/*
 * Runs one asynchronous content-provider query for a caller info card section and hands the built
 * item to a listener. startQuery packs the event code, listener, caller cookie and values read
 * from an optional cursor into a CookieWrapper, asks CallerInfoCardQueryArgsManager for the query
 * arguments, and only when they carry a selection allocates a handler bound to the query URI and
 * starts the query. The worker handler logs each request with a masked URI before the base
 * AsyncQueryHandler runs it. onQueryComplete then builds the item through
 * CallerInfoCardItemManager, notifies the listener, closes the cursor and releases the handler, so
 * an instance cannot run a second query.
 */
package com.android.incallui.callerinfocard;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.incallui.Log;
import com.android.incallui.callerinfocard.item.CallerInfoCardItem;
import com.android.incallui.callerinfocard.item.CallerInfoCardItemManager;
import com.android.incallui.callerinfocard.queryargs.CallerInfoCardQueryArgs;
import com.android.incallui.callerinfocard.queryargs.CallerInfoCardQueryArgsManager;

import java.util.ArrayList;
import java.util.HashSet;

public class CallerInfoCardAsyncQuery {

    /**
     * Thrown for a missing context or URI at allocation, or when a result arrives after release;
     * as an android.database.SQLException subclass it is unchecked.
     */
    public static class QueryPoolException extends SQLException {
        public QueryPoolException(String error) {
            super(error);
        }
    }

    /**
     * Receives the caller's own cookie, not the wrapper, together with the built item;
     * AsyncQueryHandler calls onQueryComplete on the thread whose Looper created the handler.
     */
    public static interface OnQueryCompleteListener {
        void onQueryComplete(int token, Object cookie, CallerInfoCardItem cei);
    }

    /**
     * onQueryComplete and the worker handler cast the query cookie back to this type, so the
     * cookie that the query args return must be a CookieWrapper or a ClassCastException follows.
     */
    public static final class CookieWrapper {
        public String accountType;
        public int appType;
        public Object cookie;
        public ArrayList<String> emailAddresses;
        public int event;
        public long id;
        public OnQueryCompleteListener listener;
        public String sourceId;
        public String sync2;
        public boolean updated;

        /**
         * Only the numeric and flag fields are printed; the listener, caller cookie, email list
         * and strings are left out.
         */
        public String toString() {
            return com.google.common.base.MoreObjects.toStringHelper(this).add("event : ", event).add("appType : ", appType)
                    .add("id : ", id).add("updated : ", updated).toString();
        }
    }

    private class CallerInfoCardAsyncQueryHandler extends AsyncQueryHandler {
        /**
         * Built from the first result only while null; release clears it again.
         */
        private CallerInfoCardItem mCallerInfoCardItem;
        private Context mQueryContext;
        private Uri mQueryUri;

        /**
         * Swaps in the logging worker so every request passes through CallerInfoWorkerHandler
         * before the base worker runs it.
         */
        @Override
        protected Handler createHandler(Looper looper) {
            return new CallerInfoWorkerHandler(looper);
        }

        protected class CallerInfoWorkerHandler extends AsyncQueryHandler.WorkerHandler {
            public CallerInfoWorkerHandler(Looper looper) {
                super(looper);
            }

            /**
             * Both branches call the base worker, so a request without a wrapper still executes;
             * only the log text differs.
             */
            public void handleMessage(Message message) {
                AsyncQueryHandler.WorkerArgs workerargs = (AsyncQueryHandler.WorkerArgs) message.obj;
                CookieWrapper cookiewrapper = (CookieWrapper) workerargs.cookie;
                if (cookiewrapper == null) {
                    Log.d(this, "Unexpected command (CookieWrapper is null): " + message.what
                            + " ignored by CallerInfoWorkerHandler, passing onto parent.");
                    super.handleMessage(message);
                } else {
                    // The URI goes through sanitizeUriToString so its last path segment is not
                    // written to the log.
                    Log.d(this, "Processing event: " + cookiewrapper.event + " token (arg1): "
                            + message.arg1 + " command: " + message.what + " query URI: "
                            + sanitizeUriToString(workerargs.uri));
                    super.handleMessage(message);
                }
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            Log.d(this, "##### onQueryComplete() #####   query complete for token: " + token, true);
            CookieWrapper cookiewrapper = (CookieWrapper) cookie;
            // A null cookie skips item building, the listener, cursor closing and release alike.
            if (cookiewrapper == null) {
                Log.d(this, "Cookie is null, ignoring onQueryComplete() request.", true);
            } else {
                if (mCallerInfoCardItem == null) {
                    // Context and URI become null once release has run, so a second result for the
                    // same instance throws here instead of building an item.
                    if (mQueryContext == null || mQueryUri == null) {
                        throw new QueryPoolException(
                                "Bad context or query uri, or CallerInfoCardAsyncQuery already released.");
                    }
                    // The factory receives the still-open cursor; it is closed only after the
                    // listener below has returned.
                    mCallerInfoCardItem = CallerInfoCardItemManager.create(mQueryContext,
                            mQueryUri, cursor, cookiewrapper);
                    Log.d(this, "==> Got mCallerInfoCardItem: " + mCallerInfoCardItem);
                    Log.d(this, "constructing CallerInfoExpanded object for token: " + token);
                }
                // A null item or a missing listener means no callback, yet the cleanup below still
                // runs.
                if (mCallerInfoCardItem != null && cookiewrapper.listener != null) {
                    cookiewrapper.listener.onQueryComplete(token, cookiewrapper.cookie,
                            mCallerInfoCardItem);
                }
                // The base handler passes the cursor on without closing it, so it is closed here
                // once nothing else reads it.
                if (cursor != null && !cursor.isClosed()) {
                    Log.d(this, "onQueryComplete: cursor is not closed yet : token - " + token);
                    cursor.close();
                }
                // Clears the handler fields and drops the outer reference, ending this instance's
                // use.
                CallerInfoCardAsyncQuery.this.release();
            }
        }

        /**
         * Binds only the ContentResolver; allocate sets the query context and URI afterwards.
         */
        private CallerInfoCardAsyncQueryHandler(Context context) {
            super(context.getContentResolver());
        }
    }

    private static final String LOG_TAG = "CallerInfoCardAsyncQuery";
    private static final boolean DBG = true;
    private CallerInfoCardAsyncQueryHandler mHandler;

    private CallerInfoCardAsyncQuery() {
    }

    /**
     * Throws before any handler exists when either argument is null; otherwise a new handler
     * replaces whatever mHandler held.
     */
    private void allocate(Context context, Uri uri) {
        if (context == null || uri == null) {
            throw new QueryPoolException("Bad context or query uri.");
        } else {
            mHandler = new CallerInfoCardAsyncQueryHandler(context);
            mHandler.mQueryContext = context;
            mHandler.mQueryUri = uri;
            return;
        }
    }

    /**
     * Dereferences mHandler, so it must follow allocate; it runs from onQueryComplete, which
     * exists only after allocate.
     */
    private void release() {
        mHandler.mQueryContext = null;
        mHandler.mQueryUri = null;
        mHandler.mCallerInfoCardItem = null;
        mHandler = null;
    }

    private static String sanitizeUriToString(Uri uri) {
        String s = "";
        if (uri != null) {
            s = uri.toString();
            int i = s.lastIndexOf('/');
            if (i > 0) {
                s = s.substring(0, i) + "/xxxxxxx";
            }
        }
        return s;
    }

    public static CallerInfoCardAsyncQuery startQuery(int event, Context context, Cursor cursor,
            OnQueryCompleteListener onquerycompletelistener, Object cookie, boolean updated) {
        Log.d(LOG_TAG, "##### CallerInfoCardAsyncQuery startQuery()... #####", true);
        Log.d(LOG_TAG, "- number: xxxxxxx");
        Log.d(LOG_TAG, "- token: " + event);
        Log.d(LOG_TAG, "- cookie: " + cookie);
        CookieWrapper cookiewrapper = new CookieWrapper();
        cookiewrapper.listener = onquerycompletelistener;
        cookiewrapper.cookie = cookie;
        cookiewrapper.event = event;
        // appType takes the same event code as event.
        cookiewrapper.appType = event;
        cookiewrapper.updated = updated;
        // Cursor values are copied into the wrapper before the query args are built, so the args
        // factory can see them.
        if (cursor != null) {
            updateCookieWrapper(event, cursor, cookiewrapper);
        }
        CallerInfoCardQueryArgs callerinfocardqueryargs = CallerInfoCardQueryArgsManager.create(event,
                cookiewrapper);
        CallerInfoCardAsyncQuery callerinfocardasyncquery = new CallerInfoCardAsyncQuery();
        // With no args or no selection nothing is allocated and no query runs; the instance is
        // still returned and the listener is never called.
        if (callerinfocardqueryargs != null && callerinfocardqueryargs.getSelection() != null) {
            callerinfocardasyncquery.allocate(context, callerinfocardqueryargs.getUri());
            callerinfocardasyncquery.mHandler.startQuery(callerinfocardqueryargs.getToken(),
                    callerinfocardqueryargs.getCookie(), callerinfocardqueryargs.getUri(),
                    callerinfocardqueryargs.getProjection(), callerinfocardqueryargs.getSelection(),
                    callerinfocardqueryargs.getSelectionArgs(), callerinfocardqueryargs.getOrderBy());
        }
        return callerinfocardasyncquery;
    }

    /**
     * Seeds the wrapper from the caller's cursor by event: 32 reads _id from the first row, 64
     * gathers every remaining data1 value, 128 reads _id, account_type, sourceid and sync2 from
     * the current row. Other events and empty cursors leave the wrapper unchanged.
     */
    private static void updateCookieWrapper(int event, Cursor cursor, CookieWrapper cookiewrapper) {
        if (event == 32 && cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            int index = cursor.getColumnIndexOrThrow("_id");
            if (index != -1) {
                cookiewrapper.id = cursor.getLong(index);
            }
        }
        if (event == 64 && cursor != null && cursor.getCount() > 0) {
            // The set drops duplicate addresses, so the resulting list holds each once but not in
            // cursor order.
            HashSet hashset = new HashSet();
            do {
                // Advances from the cursor's current position and stops when no row is left.
                if (!cursor.moveToNext()) {
                    break;
                }
                int index2 = cursor.getColumnIndex("data1");
                if (index2 != -1) {
                    String address = cursor.getString(index2);
                    Log.d(LOG_TAG, "- email address: " + address);
                    hashset.add(address);
                }
            } while (true);
            cookiewrapper.emailAddresses = new ArrayList(hashset);
        }
        if (event == 128 && cursor != null && cursor.getCount() > 0) {
            // Each column is read only when present; a missing one leaves its field at the
            // default.
            int index3 = cursor.getColumnIndex("_id");
            if (index3 != -1) {
                cookiewrapper.id = cursor.getLong(index3);
            }
            int index4 = cursor.getColumnIndex("account_type");
            if (index4 != -1) {
                cookiewrapper.accountType = cursor.getString(index4);
            }
            int index5 = cursor.getColumnIndex("sourceid");
            if (index5 != -1) {
                cookiewrapper.sourceId = cursor.getString(index5);
            }
            int index6 = cursor.getColumnIndex("sync2");
            if (index6 != -1) {
                cookiewrapper.sync2 = cursor.getString(index6);
            }
        }
    }
}
