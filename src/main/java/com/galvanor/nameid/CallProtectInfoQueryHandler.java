/*
 * Loads a contact's listing information from the contacts data table off the main thread and
 * stores it in the in-call contact cache. queryCallProtectInfo starts an asynchronous query for
 * one raw contact's rows of a fixed MIME type and carries the number in a cookie. onQueryComplete
 * turns the cursor into a CallProtectInfo, sets it on the cache entry for that number, closes the
 * cursor and then notifies listeners.
 */
package com.galvanor.nameid;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.Data;
import android.util.Log;

import com.android.incallui.ContactInfoCache;
import com.android.incallui.ContactInfoCache.ContactCacheEntry;
import com.android.incallui.InCallApp;

public class CallProtectInfoQueryHandler extends AsyncQueryHandler {

    private static final String TAG = CallProtectInfoQueryHandler.class.getSimpleName();

    /**
     * The column order matches the fields that CallProtectInfo.fromCursor fills.
     */
    private static final String[] PROJECTION = {
            Data.DATA1, // Info 1
            Data.DATA2, // Info 2
            Data.DATA3, // Info 3
            Data.DATA4, // Info 4
            Data.DATA5, // Info 5
    };

    /**
     * The token tags the query; onQueryComplete does not check it.
     */
    private static final int WP_LISTING_QUERY_TOKEN = -2;

    private static CallProtectInfoQueryHandler instance = null;

    private CallProtectInfoQueryHandler(Context context) {
        super(context.getContentResolver());
    }

    /**
     * Creates one instance lazily, and synchronized makes concurrent first calls share it.
     * AsyncQueryHandler delivers results on the Looper of the thread that constructs it, so the
     * first call must come from a thread with a Looper.
     */
    public static synchronized CallProtectInfoQueryHandler getInstance() {
        if (instance == null) {
            instance = new CallProtectInfoQueryHandler(InCallApp.getInstance());
        }

        return instance;
    }

    /**
     * If no cache entry exists for the key, the result is dropped, but listeners are still
     * notified afterwards.
     */
    private void updateContactCache(Cursor cursor, String number) {
        final ContactCacheEntry contactCache = ContactInfoCache.getInstance(
                InCallApp.getInstance()).getInfo(number);

        if (contactCache != null) {
            contactCache.callProtectInfo = CallProtectInfo.fromCursor(cursor);
        }
    }

    public void queryCallProtectInfo(long rawContactId, String number) {
        Log.d(TAG, "raw_contact_id = " + rawContactId);
        // Selects this raw contact's rows that have the listing MIME type; for example, id 42
        // gives the args {"42", listing type}.
        String selection = Data.RAW_CONTACT_ID + " = ? AND " + Data.MIMETYPE + " = ?";
        String wpMimeType = "vnd.android.cursor.item/wp_listing_info";
        String[] args = new String[]{String.valueOf(rawContactId), wpMimeType};
        QueryCookie cookie = new QueryCookie();
        cookie.number = number;
        startQuery(WP_LISTING_QUERY_TOKEN, cookie, Data.CONTENT_URI, PROJECTION, selection, args, null);
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        if (cursor != null) {
            QueryCookie qCookie = (QueryCookie) cookie;
            updateContactCache(cursor, qCookie.number);
            cursor.close();
            CallProtectInfoNotifier.getInstance().notifyListeners(qCookie.number);
        } else {
            Log.d(TAG, "cursor is null");
        }

    }

    /**
     * Carries the number from the start of the query to its completion callback.
     */
    private static final class QueryCookie {
        public String number;
    }
}
