/*
 * A single instance, made on first use, queries the call log asynchronously through the app's
 * content resolver. startQuery passes the call id as the cookie. onQueryComplete uses that id to
 * find the call's entry in ContactInfoCache, stores the newest memo found and marks the lookup as
 * done. The result is kept only if the cache holds an entry for that call when the query finishes;
 * otherwise it is dropped.
 */
package com.android.incallui.calllogmemo;

import android.content.AsyncQueryHandler;
import android.database.Cursor;
import android.provider.CallLog;

import com.android.incallui.Call;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.Log;

/**
 * Finds the memo that the user last wrote in the call log for the number of a call that is not
 * in the contacts, and puts it into the call's contact cache entry.
 */
public class CallLogMemoController extends AsyncQueryHandler {

    private static final String TAG = "CallLogMemoController";
    private static final String MEMO = "memo";
    private static final String[] PROJECTION = {MEMO};
    private static final String SELECTION = CallLog.Calls.NUMBER + " = ? AND " + MEMO
            + " IS NOT NULL";

    private static CallLogMemoController sMe;

    public static synchronized CallLogMemoController getInstance() {
        if (sMe == null) {
            sMe = new CallLogMemoController();
        }
        return sMe;
    }

    private CallLogMemoController() {
        super(InCallApp.getInstance().getContentResolver());
    }

    public void startQuery(Call call) {
        // Newest calls come first, so the first row holds the latest memo saved for that exact
        // number.
        startQuery(0, call.getId(), CallLog.Calls.CONTENT_URI, PROJECTION, SELECTION,
                new String[] {call.getNumber()}, CallLog.Calls.DATE + " DESC");
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        ContactInfoCache.ContactCacheEntry entry =
                ContactInfoCache.getInstance(InCallApp.getInstance()).getInfo((String) cookie);
        try {
            // With no cache entry for the call, nothing is recorded, but the cursor is still
            // closed below.
            if (entry != null) {
                if (cursor != null && cursor.moveToFirst()) {
                    // Column 0 is memo, the only projected column.
                    entry.callLogMemo = cursor.getString(0);
                }
                // This is set even when no row matched. A finished lookup without a memo can then
                // be told apart from one still running, since callLogMemo is null in both cases.
                entry.callLogMemoQueryCompleted = true;
                Log.d(TAG, "onQueryComplete: hasMemo=" + (entry.callLogMemo != null));
            }
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including when reading it throws.
                cursor.close();
            }
        }
    }
}
