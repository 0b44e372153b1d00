package com.android.incallui;

import android.Manifest;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.contacts.common.compat.CompatUtils;
import com.android.contacts.common.util.PermissionsUtil;
import com.android.contacts.common.util.PhoneNumberHelper;
import com.android.contacts.common.util.TelephonyManagerUtils;
import com.android.dialer.calllog.ContactLookupUtils;
import com.android.incallui.common.MoreStrings;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.InCallUtilsWrapper;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.wrapper.ContentProviderWrapper;

import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * Helper class to make async queries to content resolvers.  This is used
 * for asynchronously loading data such as the CallerInfo.
 *
 * Upon completion of the query, the callback chain looks like this:
 *
 *       AsyncQueryHandler.onQueryComplete(int, Object, Cursor)
 *       --> CallerInfoAsyncQueryHandler.onQueryComplete(int, Object, Cursor)
 *           --> onQueryCompleteAsync(int, Object, Cursor)
 *               --> cw.listener.onQueryComplete(int, Object, CallerInfo)
 */
public class CallerInfoAsyncQuery {

    private static final String LOG_TAG = "CallerInfoAsyncQuery";

    private static final boolean DBG = false;

    public static final String COLUMN_NAME_DATA_ID = "data_id";


    private static final String IS_SIM = "is_sim";


    private static final String[] DIRECTORY_PROJECTION = new String[]{
            PhoneLookup._ID
    };

    /**
     * These codes travel in CookieWrapper.event, not in Message.what. Only EVENT_NEW_QUERY makes
     * the worker handler query the provider; the other events are sent straight back without one.
     */
    private static final int EVENT_NEW_QUERY = 1;
    private static final int EVENT_ADD_LISTENER = 2;
    private static final int EVENT_END_OF_QUEUE = 3;
    private static final int EVENT_EMERGENCY_NUMBER = 4;
    private static final int EVENT_VOICEMAIL_NUMBER = 5;

    private CallerInfoAsyncQueryHandler mHandler;

    /**
     * Interface for a CallerInfoAsyncQueryHandler result return.
     */
    public interface OnQueryCompleteListener {
        /**
         * Called when the query is complete.
         */
        public void onQueryComplete(int token, Object cookie, CallerInfo ci);
    }


    /**
     * Wrap the cookie from the WorkerArgs with additional information needed by our
     * classes.
     */
    private final static class CookieWrapper {
        public OnQueryCompleteListener listener;
        public Object cookie;
        public int event;
        public String number;
        /**
         * Set only on the result that first built mCallerInfo. It makes onPostExecute queue the
         * end-of-queue marker that releases the handler.
         */
        public boolean needToClear;
    }

    /**
     * Simple exception used to communicate problems with the query pool.
     */
    public static class QueryPoolException extends SQLException {
        public QueryPoolException(String error) {
            super(error);
        }
    }

    /*
    * Private constructor for factory methods.
    */
    private CallerInfoAsyncQuery() {
    }

    /**
     * Creates the query handler and hands it the context and the URI to query.
     */
    private void allocate(Context context, Uri contactRef) {
        if ((context == null) || (contactRef == null)) {
            throw new QueryPoolException("Bad context or query uri.");
        }
        mHandler = new CallerInfoAsyncQueryHandler(context);
        mHandler.mQueryContext = context;
        mHandler.mQueryUri = contactRef;
    }

    /**
     * Method to get CallerInfo query projection based on the URI prefix
     *
     */
    public static String[] getCallerInfoQueryProjection(Uri contactRef) {
        String contactRefString = contactRef.toString();
        String idColumn;

        // Order matters here. "data/phones" must be tested before "data", because every
        // data/phones URI also starts with the shorter prefix. The phone_lookup test is a prefix
        // test, so phone_lookup_enterprise, phone_lookup_with_profile and
        // phone_lookup_n_enterprise URIs all take that branch.
        if (contactRefString.startsWith("content://com.android.contacts/data/phones")) {
            Log.v(LOG_TAG, "'data/phones' URI; using RawContacts.CONTACT_ID");
            // Direct lookup in the Data.CONTENT_URI table
            idColumn = RawContacts.CONTACT_ID;
        } else if (contactRefString.startsWith("content://com.android.contacts/data")) {
            Log.v(LOG_TAG, "'data' URI; using Data.CONTACT_ID");
            // Direct lookup in the Data.CONTENT_URI table
            idColumn = Data.CONTACT_ID;
        } else if (contactRefString.startsWith("content://com.android.contacts/phone_lookup")) {
            if (!CompatUtils.isPhoneLookupContactIdCompatible()) {
                Log.v(LOG_TAG, "'phone_lookup' URI; using PhoneLookup._ID");
                idColumn = PhoneLookup._ID;
            } else {
                Log.v(LOG_TAG, "'phone_lookup' URI; using PhoneLookupSdkCompat.CONTACT_ID");
                idColumn = "contact_id";
            }
        } else {
            // Any other URI gets a null projection, which the query passes on to the provider as
            // is.
            Log.v(LOG_TAG, "Unexpected prefix for contactRef '" + contactRefString + "'");
            return null;
        }

        String[] projection = new String[]{
                COLUMN_NAME_DATA_ID,
                idColumn,
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup.NUMBER,
                PhoneLookup.NORMALIZED_NUMBER,
                PhoneLookup.LABEL,
                PhoneLookup.TYPE,
                PhoneLookup.LOOKUP_KEY,
                PhoneLookup.PHOTO_URI,
                PhoneLookup.CUSTOM_RINGTONE,
                PhoneLookup.SEND_TO_VOICEMAIL,
                PhoneLookup.PHOTO_THUMBNAIL_URI,
                PhoneLookup.PHOTO_FILE_ID,
                IS_SIM,
                "display_name_source",
        };

        return projection;
    }

    /**
     * Method to get TwoPhoneCallerInfo query projection based on the URI prefix
     *
     */
    public static String[] getTwoPhoneCallerInfoQueryProjection(Uri contactRef, int TwoPhone_userid) {
        String contactRefString = contactRef.toString();
        String idColumn;
        String TwoPhone_ID = TwoPhone_userid + "@";
        Log.v(LOG_TAG, "getTwoPhoneCallerInfoQueryProjection Unexpected prefix for contactRef '"
                + contactRefString + "', userId : " + TwoPhone_userid);
        if (contactRefString.startsWith("getTwoPhoneCallerInfoQueryProjection content://" + TwoPhone_ID + "com.android.contacts/data/phones")) {
            Log.v(LOG_TAG, "getTwoPhoneCallerInfoQueryProjection 'data/phones' URI; using RawContacts.CONTACT_ID");
            // Direct lookup in the Data.CONTENT_URI table
            idColumn = Data.CONTACT_ID;
        } else if (contactRefString.startsWith("content://" + TwoPhone_ID + "com.android.contacts/data")) {
            Log.v(LOG_TAG, "getTwoPhoneCallerInfoQueryProjection 'data' URI; using Data.CONTACT_ID");
            // Direct lookup in the Data.CONTENT_URI table
            idColumn = Data.CONTACT_ID;
        } else if (contactRefString.startsWith("content://" + TwoPhone_ID + "com.android.contacts/phone_lookup")) {
            Log.v(LOG_TAG, "getTwoPhoneCallerInfoQueryProjection 'phone_lookup' URI; using PhoneLookup._ID");
            idColumn = PhoneLookup._ID;
        } else {
            Log.v(LOG_TAG, "getTwoPhoneCallerInfoQueryProjection Unexpected prefix for contactRef '"
                    + contactRefString + "'");
            return null;
        }

        String[] projection = new String[]{
                COLUMN_NAME_DATA_ID,
                idColumn,
                PhoneLookup.DISPLAY_NAME,
                PhoneLookup.NUMBER,
                PhoneLookup.NORMALIZED_NUMBER,
                PhoneLookup.LABEL,
                PhoneLookup.TYPE,
                PhoneLookup.LOOKUP_KEY,
                PhoneLookup.PHOTO_URI,
                PhoneLookup.CUSTOM_RINGTONE,
                PhoneLookup.SEND_TO_VOICEMAIL,
                PhoneLookup.PHOTO_THUMBNAIL_URI,
                PhoneLookup.PHOTO_FILE_ID,
                IS_SIM,
        };

        return projection;
    }

    /**
     * Release the temporary holds we have on the CallerInfo and the
     * handler.
     */
    private void release() {
        // Clears the references so a finished query holds neither the context nor the last
        // CallerInfo. Any later non-marker result for this handler then hits the "already
        // released" exception.
        mHandler.mQueryContext = null;
        mHandler.mQueryUri = null;
        mHandler.mCallerInfo = null;
        mHandler = null;
    }

    // Private methods


    /**
     * Asynchronous query handler that builds the CallerInfo object from the query
     * result and passes it on to the listener stored in the cookie.
     */
    private class CallerInfoAsyncQueryHandler extends AsyncQueryHandler {
        private Context mQueryContext;
        private Uri mQueryUri;
        private CallerInfo mCallerInfo;

        /**
         * Asynchronous query handler class for the contact / callerinfo object.
         */
        private CallerInfoAsyncQueryHandler(Context context) {
            super(context.getContentResolver());
        }

        /**
         * Runs in the background once a query has completed.
         *
         * The CallerInfo object is constructed only once; the returned CookieWrapper
         * is handed to the UI thread, which informs the listener. Returns null when
         * there is nothing to report.
         */
        private CookieWrapper onQueryCompleteAsync(int token, Object cookie, Cursor cursor) {
            CookieWrapper cw;
            try {
                Log.d(this, "##### onQueryComplete() #####   query complete for token: " + token);
                cw = (CookieWrapper) cookie;
                if (null == cw) {
                    Log.d(this, "onQueryCompleteAsync: Cookie is null, ignoring onQueryComplete() request.");
                    return null;
                }

                // The end marker arrives with no cursor, because the worker handler sends it back
                // without a provider query. It frees the handler and reports nothing to the
                // listener.
                if (cw.event == EVENT_END_OF_QUEUE) {
                    Log.d(this, "onQueryCompleteAsync: release", true);
                    release();
                    return null;
                }

                Log.d(this, "perf - onQueryCompleteAsync: start", true);

                // check the token and if needed, create the callerinfo object.
                if (mCallerInfo == null) {
                    // These are null only after release(), that is, once the end marker has been
                    // processed.
                    if ((mQueryContext == null) || (mQueryUri == null)) {
                        throw new QueryPoolException("Bad context or query uri, or CallerInfoAsyncQuery already released.");
                    }

                    // adjust the callerInfo data as needed, and only if it was set from the
                    // initial query context.
                    if (cw.event == EVENT_EMERGENCY_NUMBER) {
                        // Cursor is null when the query to Phone Provider has not been made.
                        mCallerInfo = new CallerInfo().markAsEmergency(mQueryContext, cw.number);
                    } else if (cw.event == EVENT_VOICEMAIL_NUMBER) {
                        // Cursor is null when the query to Phone Provider has not been made.
                        mCallerInfo = new CallerInfo().markAsVoiceMail(mQueryContext, cw.number);
                    } else {
                        if (cw.cookie != null && cw.cookie instanceof Call) {
                            final Call call = (Call) cw.cookie;
                            CallerInfo defaultCallerInfo = CallerInfoUtils.buildCallerInfo(mQueryContext, call);
                            mCallerInfo = CallerInfo.getCallerInfo(mQueryContext, mQueryUri, cursor, defaultCallerInfo);
                        } else {
                            mCallerInfo = CallerInfo.getCallerInfo(mQueryContext, mQueryUri, cursor);
                        }
                        Log.d(this, "==> Got mCallerInfo: " + mCallerInfo);

                        // The secondary lookup may return the same object. The identity test
                        // further down only swaps in a different one.
                        CallerInfo newCallerInfo = CallerInfo.doSecondaryLookupIfNecessary(mQueryContext, cw.number, mCallerInfo);

                        // Look up on the two phone profile when two phone is registered
                        if ((InCallUIFeature.hasFeature("support_twophone")) &&
                                (InCallUISystemDB.isTwoPhoneRegistered())) {
                            // When the two phone is active, cw.number is rewritten to its display
                            // form before the lookup. That rewritten value is what queryNumber and
                            // phoneNumber get below.
                            if (InCallUtils.isActiveTwoPhone()) {
                                cw.number = NameNumberUtils.getTwoPhoneDisplayNumber(cw.number);
                            }

                            // The rewrite may leave the number empty. The two-phone lookup is then
                            // skipped and the secondary-lookup result kept.
                            if (!TextUtils.isEmpty(cw.number)) {
                                // Call the Two Phone lookup to get the name of the caller
                                if (cw.cookie != null && cw.cookie instanceof Call) {
                                    final Call call = (Call) cw.cookie;
                                    newCallerInfo = CallerInfo.doTwoPhoneLookupIfNecessary(mQueryContext, cw.number, mCallerInfo, call);

                                } else {
                                    newCallerInfo = CallerInfo.doTwoPhoneLookupIfNecessary(mQueryContext, cw.number, mCallerInfo, null);

                                }
                            } else {
                                Log.d(this, "cw.number is empty so do not send query", true);
                            }
                        }
                        if (newCallerInfo != mCallerInfo) {
                            mCallerInfo = newCallerInfo;
                            Log.d(this, "#####async contact look up with numeric username" + mCallerInfo);
                        }

                        // Remember the number that was queried.
                        mCallerInfo.queryNumber = cw.number;

                        // Inform that the caller info was queried for a number or URI
                        if (!TextUtils.isEmpty(cw.number)) {
                            // With disable_format_number the number is shown exactly as queried,
                            // and originalNumber is not set.
                            if (InCallUIFeature.hasFeature("disable_format_number")) {
                                mCallerInfo.phoneNumber = cw.number;
                            } else {
                                String countryIso = TelephonyManagerUtils.getCurrentCountryIso(mQueryContext, Locale.getDefault());
                                Log.d(this, "Formatting number - TelephonyManagerUtils.getCurrentCountryIso :" + countryIso, true);
                                // When telephony reports no country, the country of the resource
                                // configuration's locale is used as the formatting region.
                                if (TextUtils.isEmpty(countryIso)) {
                                    countryIso = mQueryContext.getResources().getConfiguration().locale.getCountry();
                                    Log.d(this, "Formatting number - getConfiguration().locale.getCountry() :" + countryIso, true);
                                }
                                mCallerInfo.phoneNumber = PhoneNumberUtils.formatNumber(cw.number, mCallerInfo.normalizedNumber, countryIso);

                                Log.d(this, "Formatting number - cw.number: " + MoreStrings.toSafeString(cw.number) +
                                        " normalizedNumber :" + MoreStrings.toSafeString(mCallerInfo.normalizedNumber) +
                                        " formatNumber : " + MoreStrings.toSafeString(mCallerInfo.phoneNumber), true);

                                // need to set the original number for the korea countryIso.
                                if (NameNumberUtils.isKorIsoWithNationalNumber(cw.number, mQueryContext)) {
                                    mCallerInfo.originalNumber = cw.number;
                                    Log.d(this, "originalNumber: " + countryIso + mCallerInfo.originalNumber + " " + mCallerInfo.phoneNumber);
                                }

                            }
                        }
                    }

                    Log.d(this, "constructing CallerInfo object for token: " + token);
                    // initialize twoPhoneNumber
                    if ((InCallUIFeature.hasFeature("support_twophone")) &&
                            (InCallUISystemDB.isTwoPhoneRegistered())) {
                        // This is derived from phoneNumber after the formatting above. For
                        // emergency and voicemail numbers it comes from whatever markAsEmergency
                        // or markAsVoiceMail set.
                        mCallerInfo.twophoneNumber = NameNumberUtils.getTwoPhoneDisplayNumber(mCallerInfo.phoneNumber);
                        Log.d(this, "query complete mCallerInfo.twophoneNumber : ");
                    }

                    // differentiate between the first and second parts of the callback
                    // sequence.
                    cw.needToClear = true;
                }

                Log.d(this, "perf - onQueryCompleteAsync: end", true);

            } finally {
                // This runs even when the method throws, so a provider cursor is closed on every
                // path. Emergency, voicemail and end-marker results arrive with a null cursor.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            return cw;
        }

        @Override
        protected Handler createHandler(Looper looper) {
            // Replaces the default worker with one that can answer some events without touching
            // the provider.
            return new CallerInfoWorkerHandler(looper);
        }

        /**
         * Worker handler that passes events needing no provider query straight
         * back to the handler.
         */
        protected class CallerInfoWorkerHandler extends
                AsyncQueryHandler.WorkerHandler {
            public CallerInfoWorkerHandler(Looper looper) {
                super(looper);
            }

            @Override
            public void handleMessage(Message msg) {
                // args.cookie must be a CookieWrapper or null; anything else fails the cast.
                WorkerArgs args = (WorkerArgs) msg.obj;

                final CookieWrapper cit = (CookieWrapper) args.cookie;

                // handling of event-specific information
                final boolean handledEvent;
                // A null cookie falls back to AsyncQueryHandler's normal handling.
                if (null == cit) {
                    Log.d(this, "Unexpected command (CookieWrapper is null): "
                            + msg.what + " ignored by CallerInfoWorkerHandler, passing onto parent.");

                    super.handleMessage(msg);
                    handledEvent = true;
                } else {
                    Log.d(this, "Processing event: " + cit.event + " token (arg1): "
                            + msg.arg1 + " command: " + msg.what + " query URI: "
                            + sanitizeUriToString(args.uri));

                    switch (cit.event) {
                        case EVENT_NEW_QUERY:
                            super.handleMessage(msg);
                            handledEvent = true;
                            break;
                        // These need no provider query. They are bounced back to the calling
                        // handler, so onQueryComplete sees them with no cursor.
                        case EVENT_EMERGENCY_NUMBER:
                        case EVENT_VOICEMAIL_NUMBER:
                        case EVENT_ADD_LISTENER:
                        case EVENT_END_OF_QUEUE:
                            handledEvent = false;
                            break;
                        // No reply is sent for unknown events, so neither onQueryComplete nor the
                        // listener runs for them.
                        default:
                            // unknown events are dropped
                            handledEvent = true;
                            break;
                    }
                }
                if (!handledEvent) {
                    // setup and send new message
                    Message reply = args.handler.obtainMessage(msg.what);
                    reply.obj = args;
                    reply.arg1 = msg.arg1;
                    reply.sendToTarget();
                }
            }
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {

            // Building the CallerInfo involves provider lookups and number formatting, so it runs
            // on the AsyncTask background thread. onPostExecute then notifies the listener on the
            // main thread.
            AsyncTask<Object, Void, Object> performQueryAsync = new AsyncTask<Object, Void, Object>() {
                // mCallerInfo as this task left it: the end marker's task may release the field
                // on the background thread before onPostExecute runs.
                private CallerInfo mResultInfo;

                @Override
                protected Object doInBackground(Object[] args) {
                    int token = (Integer) args[0];
                    Object cookie = args[1];
                    Cursor cursor = (Cursor) args[2];
                    CookieWrapper cw = onQueryCompleteAsync(token, cookie, cursor);
                    mResultInfo = mCallerInfo;
                    return cw;
                }

                @Override
                protected void onPostExecute(Object result) {
                    if (result != null && result instanceof CookieWrapper) {
                        CookieWrapper cw = (CookieWrapper) result;
                        // Only the result that built mCallerInfo queues the end marker, so each
                        // query object is released once.
                        if (cw.needToClear) {
                            // queue up the end-marker message
                            CookieWrapper endMarker = new CookieWrapper();
                            endMarker.event = EVENT_END_OF_QUEUE;
                            // Token -1 and a null URI are harmless here, because the worker
                            // bounces END_OF_QUEUE without querying. The marker goes through the
                            // same worker queue, so it is handled after messages posted before it.
                            startQuery(-1, endMarker, null, null, null, null, null);
                        }

                        if (mResultInfo != null) {
                            Log.d(this, "perf - listener.onQueryComplete: start", true);

                            if (cw.listener != null) {
                                Log.d(this, "notifying listener: "
                                        + cw.listener.getClass().toString() + " for "
                                        + mResultInfo);
                                // The listener gets the shared mCallerInfo and the token -1, never
                                // the token the query was started with.
                                cw.listener.onQueryComplete(-1, cw.cookie, mResultInfo);
                            } else {
                                Log.d(this, "listener.onQueryComplete:: cw.listener is null", true);
                            }
                            Log.d(this, "perf - listener.onQueryComplete: end", true);
                        } else {
                            Log.d(this, "listener.onQueryComplete: mCallerInfo is null", true);
                        }
                    }
                }
            };

            try {
                // If the executor rejects the task, the failure is only logged and the listener is
                // not called.
                performQueryAsync.execute(token, cookie, cursor);
            } catch (RejectedExecutionException e) {
                Log.d(this, "listener.onQueryComplete: " + e, true);
            }


        }

        @Override
        public void startQuery(int token, Object cookie, Uri uri,
                               String[] projection, String selection, String[] selectionArgs,
                               String orderBy) {
            super.startQuery(token, cookie, uri, projection, selection, selectionArgs,
                    orderBy);
        }
    }

    /**
     * Method to sanitize the Uri so as to not provide PII
     *
     * @param uri URI to be sanitized
     * @return String representation of the URI with its last path segment masked
     */
    private static String sanitizeUriToString(Uri uri) {
        if (uri != null) {
            String uriString = uri.toString();
            int indexOfLastSlash = uriString.lastIndexOf('/');
            if (indexOfLastSlash > 0) {
                return uriString.substring(0, indexOfLastSlash) + "/xxxxxxx";
            } else {
                return uriString;
            }
        } else {
            // A null URI logs as an empty string.
            return "";
        }
    }

    /**
     * Thin wrapper around the call to contacts provider to create a new callerinfo object,
     * using the phone lookup URI built for the number.
     *
     * @param token    the query token to pass to startQuery
     * @param context  the context used to get the ContentResolver
     * @param lookupData the data used to find the contact.
     * @param listener the listener to invoke with the CallerInfo from the query
     * @param cookie   the cookie
     */
    private static CallerInfoAsyncQuery startDefaultDirectoryQuery(int token, Context context,
                                                                   CallerInfo lookupData, OnQueryCompleteListener listener, Object cookie) {
        String number = lookupData.phoneNumber;
        final Uri contactLookupUri = ContactLookupUtils.buildPhoneLookupUri(number);
        return startQueryInternal(token, context, lookupData, listener, cookie, contactLookupUri);
    }

    public static void startQuery(int token, Context context,
                                  CallerInfo lookupData, OnQueryCompleteListener listener, Object cookie) {
        Log.d("CallerInfoAsyncQuery", "##### CallerInfoAsyncQuery startContactProviderQuery()... #####");
        Log.d("CallerInfoAsyncQuery", "- number: " + lookupData.phoneNumber);
        Log.d("CallerInfoAsyncQuery", "- cookie: " + cookie);

        // Without READ_CONTACTS the listener is called at once, on the calling thread, with the
        // original token and lookupData unchanged. No query object is created.
        if (!PermissionsUtil.hasPermission(context, Manifest.permission.READ_CONTACTS)) {
            Log.w("CallerInfoAsyncQuery",
                    "Dialer doesn't have permission to read contacts.");
            listener.onQueryComplete(token, cookie, lookupData);
        } else {
            startDefaultDirectoryQuery(token, context, lookupData, listener, cookie);
        }
    }

    /**
     * Factory method to start the phone lookup query for the number in lookupData.
     *
     * @param token    the token to pass to startQuery, which passes through to onQueryComplete
     * @param context  the query's context
     * @param lookupData the data used to find the contact.
     * @param listener the listener to invoke in onQueryComplete
     * @param cookie   A cookie object that will be passed to onQueryComplete.
     * @param contactRef the lookup URI for the number (not used for the query).
     * @return The instance of CallerInfoAsyncQuery that contains a handle to the query.
     */
    private static CallerInfoAsyncQuery startQueryInternal(int token, Context context,
                                                           CallerInfo lookupData, OnQueryCompleteListener listener,
                                                           Object cookie, Uri contactRef) {
        Log.d("CallerInfoAsyncQuery", "##### CallerInfoAsyncQuery startQuery()... #####");
        Log.d("CallerInfoAsyncQuery", "- cookie: " + cookie);

        // number is the value put in the URI path. lookupData.phoneNumber goes into the cookie
        // wrapper and the emergency check, and the two can differ below.
        String number = lookupData.phoneNumber;

        // For tel: handles, strip the part after a pause/wait character or a leading "//"
        // from the number; incoming calls are then looked up by the stripped number.
        Call call = (Call) cookie;
        // The cookie must be a Call or null, or the cast above throws. Only tel: handles are
        // trimmed. A number holding ',' or ';' is cut by extractNetworkPortionAlt, and a leading
        // "//" is dropped, so "//1234" becomes "1234".
        if (call != null && call.getHandle() != null &&
                call.getHandle().getScheme() != null && "tel".equals(call.getHandle().getScheme()) &&
                lookupData.phoneNumber != null) {


            if (lookupData.phoneNumber.contains(",") ||
                    lookupData.phoneNumber.contains(";")) {
                lookupData.phoneNumber =
                        InCallUtilsWrapper.extractNetworkPortionAlt(lookupData.phoneNumber);
            } else if (lookupData.phoneNumber.startsWith("//")) {
                lookupData.phoneNumber =
                        lookupData.phoneNumber.substring(2);
            }

            // The trimmed number reaches the URI path only for incoming calls. For other call
            // states the path keeps the untrimmed number.
            if (Call.State.isIncoming(call.getState()))
                number = lookupData.phoneNumber;
        }

        Log.d("CallerInfoAsyncQuery", "- number: " + lookupData.phoneNumber);

        // With two phone registered, query the profile of the two phone user.
        int twoPhone_userId = 0;

        Uri.Builder builder;
        final Uri contactLookupUri;
        // With two phone registered, the lookup goes to phone_lookup_with_profile for
        // twoPhone_userId, which stays 0 unless the two phone is active. Otherwise it goes to
        // phone_lookup_enterprise.
        if ((InCallUIFeature.hasFeature("support_twophone")) &&
                (InCallUISystemDB.isTwoPhoneRegistered())) {

            if (InCallUtils.isActiveTwoPhone()) {
                twoPhone_userId = InCallUtils.getTwoPhoneUserId(context);
                lookupData.phoneNumber = NameNumberUtils.getTwoPhoneDisplayNumber(lookupData.phoneNumber);
                number = lookupData.phoneNumber;
            }

            contactLookupUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                    "phone_lookup_with_profile");
            builder = ContentProviderWrapper.maybeAddUserId(contactLookupUri, twoPhone_userId).buildUpon();
            // Records which user the lookup ran against.
            lookupData.queryUserID = twoPhone_userId;
        } else {

            contactLookupUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI,
                    "phone_lookup_enterprise");
            builder = contactLookupUri.buildUpon();
        }

        // appendPath encodes the number, so characters such as '#' or '@' stay inside a single
        // path segment.
        Uri uri = builder.appendPath(number)
                .appendQueryParameter("INCLUDE_PROFILE", "true")
                .appendQueryParameter("sip", String.valueOf(PhoneNumberHelper.isUriNumber(lookupData.phoneNumber)))
                .build();

        // A number longer than the match length that isLTNSpecialNumber does not flag replaces the
        // URI built above. The new URI is phone_lookup_n_enterprise with the match length as an
        // extra path segment. For example, match length 8 and "01012345678" give
        // ".../phone_lookup_n_enterprise/8/01012345678?sip=false&INCLUDE_PROFILE=true".
        if (InCallUIFeature.hasFeature("enable_ltn_callerid_matching") && lookupData.phoneNumber != null && !TextUtils.isEmpty(lookupData.phoneNumber)) {
            int matchLength = InCallUtilsWrapper.getLTNContactsMatchLength(context);
            Log.d("CallerInfoAsyncQuery","mMatchLen= " + matchLength);
            int numlen = lookupData.phoneNumber.length();
            boolean isSpecialCell = InCallUtilsWrapper.isLTNSpecialNumber(lookupData.phoneNumber);
            if((numlen > matchLength) && !isSpecialCell) {
                Uri nLookupUri = Uri.parse("content://com.android.contacts/phone_lookup_n_enterprise");
                if ((InCallUIFeature.hasFeature("support_twophone")) &&
                        (InCallUISystemDB.isTwoPhoneRegistered())) {
                    nLookupUri = ContentProviderWrapper.maybeAddUserId(nLookupUri, twoPhone_userId);
                }
                uri = nLookupUri
                        .buildUpon()
                        .appendEncodedPath(String.valueOf(matchLength))
                        .appendPath(lookupData.phoneNumber)
                        .appendQueryParameter("sip", String.valueOf(PhoneNumberHelper.isUriNumber(lookupData.phoneNumber)))
                        .appendQueryParameter("INCLUDE_PROFILE", "true")
                        .build();
            }
        }

        CallerInfoAsyncQuery c = new CallerInfoAsyncQuery();
        // allocate throws QueryPoolException on a null context or URI. It must run before mHandler
        // is used below.
        c.allocate(context, uri);

        // set the listener details here
        CookieWrapper cw = new CookieWrapper();
        cw.listener = listener;
        cw.cookie = cookie;
        cw.number = lookupData.phoneNumber;

        // check to see if these are recognized numbers, and use shortcuts if we can.
        final boolean isEmergencyNumber;
        // With multi-SIM, the emergency check is made per subscription, using subId 0 when there
        // is no Call.
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            int subId = (call != null) ? InCallUtilsMultiSIM.getSubId(call)
                    : 0;
            isEmergencyNumber = InCallUtilsWrapper.isLocalEmergencyNumber(context, subId, lookupData.phoneNumber);
        } else {
            isEmergencyNumber = PhoneNumberUtils.isLocalEmergencyNumber(context, lookupData.phoneNumber);
        }

        // Emergency is tested before voicemail, so a number matching both takes the emergency
        // path. Both paths skip the provider query and build the CallerInfo from the number alone.
        if (isEmergencyNumber) {
            cw.event = EVENT_EMERGENCY_NUMBER;
        } else if (lookupData.isVoiceMailNumber()) {
            cw.event = EVENT_VOICEMAIL_NUMBER;
        } else {
            cw.event = EVENT_NEW_QUERY;
        }

        String[] qProjections;
        if ((InCallUIFeature.hasFeature("support_twophone")) &&
                (InCallUISystemDB.isTwoPhoneRegistered())) {
            // The projection is chosen from the final URI. A URI whose prefix no branch matches
            // yields a null projection.
            qProjections = getTwoPhoneCallerInfoQueryProjection(uri, twoPhone_userId);
        } else {
            qProjections = getCallerInfoQueryProjection(uri);
        }
        // The worker handler reads cw.event to decide whether to query the provider. The token
        // passed here reaches onQueryComplete, but the listener is always called with -1.
        c.mHandler.startQuery(token, cw, uri, qProjections, null, null, null);
        return c;
    }


}
