/*
 * Reads sign-up state from a content provider and asks for services to be switched on or off. The
 * state it reads covers access tokens, device and phone identifiers, supported and joined service
 * ids, feature values and server URLs. Most readers take an EasySignUpDBHandler for the given
 * context, or for CommonApplication.getContext() when it is null. They query a URI built on
 * BASE_CONTENT_URI, read only the first row and close the cursor in a finally or
 * try-with-resources block. The readers on BASE_CONTENT_URI_PUBLIC call the context's
 * ContentResolver directly instead. Per-SIM overloads add an imsi query parameter. A missing
 * handler, null cursor or empty result yields null, false, 0 or SERVICE_OFF rather than an
 * exception. The service on/off methods either broadcast to the agent or go through
 * EnhancedAccount, whose result is only logged. Four readers are synchronized on the class and so
 * never run at the same time.
 */
package com.samsung.android.sdk.enhancedfeatures.internal;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.EnhancedFeatures;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.EnhancedAccount;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener.EnhancedAccountListener;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.db.EasySignUpDBHandler;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util.ELog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.CommonUtils;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SDKLog;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.SimUtil;

import java.util.ArrayList;

public class EasySignUpInterface {
    private static final String TAG = EasySignUpInterface.class.getSimpleName();

    public static final String CONTENT_AUTHORITY = "com.samsung.android.coreapps.easysignup";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    /**
     * Separate authority queried through the context's ContentResolver rather than the handler, by
     * getAgentServiceStatus, isCoreAppsAuthenticated, isSDKServiceEnable and getData.
     */
    public static final Uri BASE_CONTENT_URI_PUBLIC = Uri.parse("content://com.samsung.android.coreapps.easysignup.public");

    /**
     * Rows here carry the access_token, duid, msisdn and service_enabled columns read by the
     * getters below; adding an imsi query parameter selects the row for one SIM.
     */
    public static final Uri AUTH_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("auth").build();
    /**
     * Rows are filtered by a "type" column in getUrl and supply the scheme, address and port
     * columns.
     */
    public static final Uri GLD_CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("gld").build();

    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_DUID = "duid";
    private static final String KEY_MSISDN = "msisdn";
    private static final String KEY_IMSI = "imsi";
    /**
     * Serves both as the path segment appended to BASE_CONTENT_URI and as the column name read
     * from the result, so both uses must stay equal.
     */
    private static final String KEY_SIDS = "sids";
    /**
     * Also both path segment and column name: getJoinServices and both isJoined overloads query
     * the join_sids path and read the join_sids column.
     */
    private static final String KEY_JOIN_SIDS = "join_sids";
    /**
     * Only the row count of an is_auth query matters: one or more rows means authenticated, and no
     * column is read.
     */
    private static final String PATTERN_IS_AUTH = "is_auth";
    /**
     * Path segment followed by a service id (features/5 for service 5); the same name is read as
     * an int column.
     */
    private static final String PATTERN_FEATURES = "features";

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_NOT_AUTHENTICATED = 2;

    // Easy Sign-up service id
    public static final int SERVICE_ID_START = 0;
    /**
     * Service ids are compared as plain ints against the values that CommonUtils.convertToIntArray
     * produces from the sids, join_sids and sdk_sids strings.
     */
    public static final int SERVICE_ID_CONTACT = 0;
    public static final int SERVICE_ID_FREE_MESSAGE = 1;
    public static final int SERVICE_ID_RSHARE = 2;
    public static final int SERVICE_ID_SHOP = 3;
    public static final int SERVICE_ID_ESU = 4;
    public static final int SERVICE_ID_CIRCLE = 5;
    public static final int SERVICE_ID_SNOTE = 7;
    public static final int SERVICE_ID_STORM = 8;
    public static final int SERVICE_ID_SWIS = 9;
    public static final int SERVICE_ID_REMOTE_CONTROL = 12;
    public static final int SERVICE_ID_WEARABLE_COMMUNICATION = 13;
    public static final int SERVICE_ID_FAMILY_SQUARE = 16;
    public static final int SERVICE_ID_END = 13;

    /**
     * Return values of getAgentServiceStatus and getServiceStatus; SERVICE_OFF is also the default
     * when nothing matches.
     */
    public static final int SERVICE_ON = 1;
    public static final int SERVICE_OFF = 0;

    private static final String KEY_SCHEME = "scheme";
    private static final String KEY_ADDRESS = "address";
    private static final String KEY_PORT = "port";



    public static String getAccessToken(Context context, int serviceId) {
        return getAccessToken(context);
    }

    public static String getAccessToken(Context context, String imsi, int serviceId) {
        return getAccessToken(context, imsi);
    }

    /**
     * Returns the first auth row's access_token, or null if the handler is missing, the cursor is
     * null or empty, or the query throws SecurityException, which is logged and swallowed. The
     * token is logged only as "***" or null.
     */
    public static String getAccessToken(Context context) {
        String accessToken = null;
        Cursor c = null;
        try {
            EasySignUpDBHandler easyHandler = null;

            // This fallback appears in every handler-based reader: a null context is replaced by
            // CommonApplication.getContext(), so callers may pass null when the application
            // context has been set.
            if (context != null) {
                easyHandler = EasySignUpDBHandler.getInstance(context);
            } else {
                Context applicationContext = CommonApplication.getContext();
                easyHandler = EasySignUpDBHandler.getInstance(applicationContext);
            }

            if (easyHandler == null) {
                SDKLog.e("esuhandler is null!!", TAG);
            } else {
                c = easyHandler.query(AUTH_CONTENT_URI, new String[] {
                    KEY_ACCESS_TOKEN
                }, null, null, null);

                // moveToFirst returns false on an empty cursor, so no column read is attempted;
                // any rows after the first are ignored.
                if (c != null && c.moveToFirst()) {
                    accessToken = c.getString(c.getColumnIndex(KEY_ACCESS_TOKEN));
                    }
            }
        } catch (SecurityException e) {
            SDKLog.e("security exception at getAccessToken " + e.getMessage(), TAG);
        } finally {
            // Runs on every exit path, including the caught SecurityException, so the cursor is
            // released even when reading fails.
            CommonUtils.closeSilently(c);
        }
        SDKLog.d("getAccessToken : " + (accessToken != null ? "***" : null), TAG);
        return accessToken;
    }

    /**
     * Per-SIM token lookup. A null or empty imsi is replaced by SimUtil.getIMSI() before the URI
     * is built, so the query always carries an imsi parameter.
     */
    public static String getAccessToken(Context context, String imsi) {
        String accessToken = null;
        String targetImsi = imsi;
        Cursor c = null;
        try {
            if (TextUtils.isEmpty(targetImsi)) {
                // fall back to the IMSI of the current SIM
                targetImsi = SimUtil.getIMSI();
            }
            EasySignUpDBHandler easyHandler = null;
            if (context != null) {
                easyHandler = EasySignUpDBHandler.getInstance(context);
            } else {
                Context ApplicationContext = CommonApplication.getContext();
                easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
            }

            // For example, imsi "123" gives AUTH_CONTENT_URI with ?imsi=123 appended.
            Uri targetUri = AUTH_CONTENT_URI.buildUpon().appendQueryParameter(KEY_IMSI, targetImsi).build();

            if (easyHandler == null) {
                SDKLog.e("esuHandler is null!!", TAG);
            } else {

                c = easyHandler.query(targetUri, new String[] {
                    KEY_ACCESS_TOKEN
                }, null, null, null);

                if (c != null && c.moveToFirst()) {
                    accessToken = c.getString(c.getColumnIndex(KEY_ACCESS_TOKEN));
            }
        }
        } catch (SecurityException e) {
            SDKLog.e("security exception at getAccessToken " + e.getMessage(), TAG);
        } finally {
            CommonUtils.closeSilently(c);
        }
        // The IMSI that was actually used (possibly the fallback) is logged as is, while the token
        // itself stays masked.
        SDKLog.d("getAccessToken(" + targetImsi + ") : " + (accessToken != null ? "***" : null), TAG);
        return accessToken;
    }

    /**
     * Returns the first auth row's duid, or null when there is no handler, no cursor or no row.
     * Both SecurityException and NullPointerException are logged and turned into a null result.
     */
    public static String getDuid(Context context) {
        String duid = null;
        Cursor c = null;
        try {
            EasySignUpDBHandler easyHandler = null;
            if (context != null) {
                easyHandler = EasySignUpDBHandler.getInstance(context);
            } else {
                Context ApplicationContext = CommonApplication.getContext();
                easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
            }
            if (easyHandler != null) {
                c = easyHandler.query(AUTH_CONTENT_URI, new String[] {
                    KEY_DUID
                }, null, null, null);
            }

            // The checks short-circuit left to right, so getCount and moveToFirst are only called
            // on a non-null cursor; each of the three failures gives null.
            if (c == null || c.getCount() <= 0 || !c.moveToFirst()) {
                duid = null;
            } else {
                duid = c.getString(c.getColumnIndex(KEY_DUID));
            }
        } catch (SecurityException se) {
            SDKLog.e("Exception: " + se.getMessage(), TAG);
        } catch (NullPointerException ne) {
            SDKLog.e("Exception: " + ne.getMessage(), TAG);
        } finally {
            CommonUtils.closeSilently(c);
        }
        SDKLog.d("getDuid : " + duid, TAG);
        return duid;
    }

    /**
     * Same as getDuid(Context) but for the auth row of the given imsi. Only SecurityException is
     * caught here, so any other runtime exception reaches the caller after the cursor is closed.
     */
    public static String getDuid(Context context, String imsi) {
        String duid = null;
        Cursor c = null;
        Uri targetUri = AUTH_CONTENT_URI.buildUpon().appendQueryParameter(KEY_IMSI, imsi).build();
        try {
            EasySignUpDBHandler easyHandler = null;
            if (context != null) {
                easyHandler = EasySignUpDBHandler.getInstance(context);
            } else {
                Context ApplicationContext = CommonApplication.getContext();
                easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
            }
            if (easyHandler != null) {
                c = easyHandler.query(targetUri, new String[] {
                    KEY_DUID
                }, null, null, null);
            }

            if (c == null || c.getCount() <= 0 || !c.moveToFirst()) {
                duid = null;
            } else {
                duid = c.getString(c.getColumnIndex(KEY_DUID));
            }
        } catch (SecurityException se) {
            SDKLog.e("Exception: " + se.getMessage(), TAG);
        } finally {
            CommonUtils.closeSilently(c);
        }
        SDKLog.d("getDuid : " + duid, TAG);
        return duid;
    }

    /**
     * buildUpon().build() adds nothing, so this queries exactly AUTH_CONTENT_URI.
     * SecurityException and NullPointerException are logged and give null.
     */
    public static String getMsisdn(Context context) {
        String msisdn = null;
        Cursor c = null;
        Uri targetUri = AUTH_CONTENT_URI.buildUpon().build();
        try {
            EasySignUpDBHandler easyHandler = null;


            if (context != null) {
                easyHandler = EasySignUpDBHandler.getInstance(context);
            } else {
                Context ApplicationContext = CommonApplication.getContext();
                easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
            }

            if (easyHandler != null) {
                c = easyHandler.query(targetUri, new String[] {
                    KEY_MSISDN
                }, null, null, null);
            }

            if (c == null || c.getCount() <= 0 || !c.moveToFirst()) {
                msisdn = null;
            } else {
                msisdn = c.getString(c.getColumnIndex(KEY_MSISDN));
            }
        } catch (SecurityException se) {
            SDKLog.e("Exception: " + se.getMessage(), TAG);
        } catch (NullPointerException ne) {
            SDKLog.e("Exception: " + ne.getMessage(), TAG);
        } finally {
            CommonUtils.closeSilently(c);
    }
        SDKLog.d("getMsisdn = " + msisdn, TAG);
        return msisdn;
    }

    /**
     * The handler lookup and query run before the try, so only the column read and the close are
     * inside the finally; exceptions from getInstance or query reach the caller directly.
     */
    public static String getMsisdn(Context context, String imsi) {
        String msisdn = null;
        Cursor c = null;
        Uri targetUri = AUTH_CONTENT_URI.buildUpon().appendQueryParameter(KEY_IMSI, imsi).build();
        EasySignUpDBHandler easyHandler = null;
        if (context != null) {
            easyHandler = EasySignUpDBHandler.getInstance(context);
        } else {
            Context applicationContext = CommonApplication.getContext();
            easyHandler = EasySignUpDBHandler.getInstance(applicationContext);
        }
        if (easyHandler != null) {
            c = easyHandler.query(targetUri, new String[] {
                KEY_MSISDN
            }, null, null, null);
        }
        try {
            if (c == null || c.getCount() <= 0 || !c.moveToFirst()) {
                msisdn = null;
            } else {
                msisdn = c.getString(c.getColumnIndex(KEY_MSISDN));
            }
        } finally {
            CommonUtils.closeSilently(c);
        }
        SDKLog.d("getMsisdn(" + imsi + ") = " + msisdn, TAG);
        return msisdn;
    }

    /**
     * Synchronized on the class, together with getServiceStatus, getJoinServices and
     * isJoined(Context, int). It reads the first sids row and parses it with
     * CommonUtils.convertToIntArray.
     */
    public static synchronized int[] getSupportServices(Context context) {
        Cursor c = null;
        String sids = null;
        Uri targetUri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_SIDS).build();
        try {
            EasySignUpDBHandler easyHandler = null;
            if (context != null) {
                easyHandler = EasySignUpDBHandler.getInstance(context);
            } else {
                Context applicationContext = CommonApplication.getContext();
                easyHandler = EasySignUpDBHandler.getInstance(applicationContext);
            }
            if (easyHandler != null) {
                c = easyHandler.query(targetUri, new String[] {
                    KEY_SIDS
                }, null, null, null);
            }

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                sids = c.getString(c.getColumnIndex(KEY_SIDS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        // A missing row leaves sids null and an empty string stays empty; both return a new
        // zero-length array without calling convertToIntArray, so this overload does not return
        // null for them.
        return TextUtils.isEmpty(sids) ? new int[0] : CommonUtils.convertToIntArray(sids);
    }

    /**
     * Returns the int features column for one service id, or 0 when there is no handler, no cursor
     * or no row; the result is logged at info level.
     */
    public static int getSupportedFeatures(Context context, int serviceId) {
        int features = 0;
        Cursor c = null;
        Uri targetUri = Uri.withAppendedPath(Uri.withAppendedPath(BASE_CONTENT_URI, PATTERN_FEATURES), String.valueOf(serviceId));
        EasySignUpDBHandler easyHandler = null;
        if (context != null) {
            easyHandler = EasySignUpDBHandler.getInstance(context);
        } else {
            Context ApplicationContext = CommonApplication.getContext();
            easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
        }
        if (easyHandler != null) {
            c = easyHandler.query(targetUri, new String[] { PATTERN_FEATURES }, null, null, null);
        }

        // The query runs before the try, so the finally only guards reading the int and closing
        // the cursor.
        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                features = c.getInt(c.getColumnIndex(PATTERN_FEATURES));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        SDKLog.i("serviceId : " + serviceId + ", features : " + features, TAG);
        return features;
    }

    /**
     * Checks whether serviceId appears in the sids list of the public authority, through the
     * ContentResolver rather than the handler. The context must therefore be non-null, as it is
     * used directly here with no application-context fallback.
     */
    public static int getAgentServiceStatus(Context context, int serviceId) {
        int enable = SERVICE_OFF;
        // Starting from "" means convertToIntArray receives an empty string, not null, when the
        // cursor is null or has no row.
        String sids = "";

        Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath(KEY_SIDS).build();
        Cursor cursor = context.getContentResolver().query(uri, new String[] {
            KEY_SIDS
        }, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(KEY_SIDS);
                sids = cursor.getString(column);
            }
            cursor.close();
        }

        // Linear scan that stops at the first match. For example, a list that parses to [0, 4, 13]
        // gives SERVICE_ON for serviceId 4 and SERVICE_OFF for 2.
        final int[] sidsArray = CommonUtils.convertToIntArray(sids);
        if (sidsArray != null) {
            for (int i = 0; i < sidsArray.length; i++) {
                if (serviceId == sidsArray[i]) {
                    enable = SERVICE_ON;
                    break;
                }
            }
        }

        if (enable == SERVICE_ON) {
            SDKLog.i("getAgentServiceStatus : serviceId (" + serviceId + ") is ON", TAG);
        } else {
            SDKLog.i("getAgentServiceStatus : serviceId (" + serviceId + ") is OFF", TAG);
        }

        return enable;
    }

    /**
     * Same membership test as getAgentServiceStatus, but it reads the sids row through the handler
     * and is synchronized on the class. It returns SERVICE_ON or SERVICE_OFF.
     */
    public static synchronized int getServiceStatus(Context context, int serviceId) {
        int enable = SERVICE_OFF;

        Cursor c = null;
        Uri targetUri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_SIDS).build();

        try {
            EasySignUpDBHandler easyHandler = null;
            if (context != null) {
                easyHandler = EasySignUpDBHandler.getInstance(context);
            } else {
                Context ApplicationContext = CommonApplication.getContext();
                easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
            }
            if (easyHandler != null) {
                c = easyHandler.query(targetUri, new String[] {
                    KEY_SIDS
                }, null, null, null);
            }

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                String sids = c.getString(c.getColumnIndex(KEY_SIDS));

                // An empty or null sids value returns SERVICE_OFF at once and skips the info log
                // below; the finally block still closes the cursor before the return takes effect.
                if (!TextUtils.isEmpty(sids)) {
                    final int[] sidsArray = CommonUtils.convertToIntArray(sids);
                    if (sidsArray != null) {
                        // There is no break, so the scan always visits every element; duplicates
                        // just set SERVICE_ON again, and the result is the same as stopping at the
                        // first match.
                        for (int i = 0; i < sidsArray.length; i++) {
                            if (serviceId == sidsArray[i]) {
                                enable = SERVICE_ON;
                            }
                        }
                    }
                } else {
                    Log.d(TAG, "getServiceStatus : serviceId (" + serviceId + ") is OFF");
                    return SERVICE_OFF;
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (enable == SERVICE_ON) {
            SDKLog.i("getServiceStatus : serviceId (" + serviceId + ") is ON", TAG);
        } else {
            SDKLog.i("getServiceStatus : serviceId (" + serviceId + ") is OFF", TAG);
        }
        return enable;
    }

    /**
     * Returns the joined service ids from the first join_sids row. When no row is found, joinSids
     * stays null and is passed to convertToIntArray as is, so the result for that case is whatever
     * convertToIntArray returns for null.
     */
    public static synchronized int[] getJoinServices(Context context) {
        Cursor c = null;
        String joinSids = null;
        Uri targetUri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_JOIN_SIDS).build();
        try {
            EasySignUpDBHandler easyHandler = null;
            if (context != null) {
                easyHandler = EasySignUpDBHandler.getInstance(context);
            } else {
                Context ApplicationContext = CommonApplication.getContext();
                easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
            }
            if (easyHandler != null) {
                c = easyHandler.query(targetUri, new String[] {
                    KEY_JOIN_SIDS
                }, null, null, null);
            }

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                joinSids = c.getString(c.getColumnIndex(KEY_JOIN_SIDS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return CommonUtils.convertToIntArray(joinSids);
    }

    /**
     * True only if isAuth(context) reports an authenticated state and serviceId is in the parsed
     * join_sids list. The method is synchronized on the class, and isAuth runs while that lock is
     * held.
     */
    public static synchronized boolean isJoined(Context context, int serviceId) {
        Cursor c = null;
        Uri targetUri = null;
        // An unauthenticated state returns false before any join_sids query, so join data is never
        // consulted without authentication.
        if (isAuth(context) == false) {
            Log.i(TAG, "auth : false, isJoined : " + serviceId);
            return false;
        }

        targetUri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_JOIN_SIDS).build();
        try {
            EasySignUpDBHandler easyHandler = null;
            if (context != null) {
                easyHandler = EasySignUpDBHandler.getInstance(context);
            } else {
                Context ApplicationContext = CommonApplication.getContext();
                easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
            }
            if (easyHandler != null) {
                c = easyHandler.query(targetUri, new String[] {
                    KEY_JOIN_SIDS
                }, null, null, null);
            }

            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                String joinSids = c.getString(c.getColumnIndex(KEY_JOIN_SIDS));
                final int[] sids = CommonUtils.convertToIntArray(joinSids);

                if (sids != null) {
                    for (int i = 0; i < sids.length; i++) {
                        if (serviceId == sids[i]) {
                            // Returning from inside the try still runs the finally block, so the
                            // cursor is closed on the match path too.
                            return true;
                        }
                    }
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return false;
    }

    /**
     * Per-SIM form: the authentication check and the join lookup both use the same imsi. The query
     * passes a null projection, so all columns come back and join_sids is found by name. Unlike
     * the single-SIM overload, it is not synchronized.
     */
    public static boolean isJoined(Context context, String imsi, int serviceId) {
        Cursor c = null;
        if (isAuth(context, imsi) == false) {
            Log.i(TAG, "auth : false, isJoined : " + serviceId);
            return false;
        }

        Uri targetUri = BASE_CONTENT_URI.buildUpon().appendPath(KEY_JOIN_SIDS).appendQueryParameter(KEY_IMSI, imsi).build();
        EasySignUpDBHandler easyHandler = null;
        if (context != null) {
            easyHandler = EasySignUpDBHandler.getInstance(context);
        } else {
            Context ApplicationContext = CommonApplication.getContext();
            easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
        }
        if (easyHandler != null) {
            // The query runs outside the try, so an exception thrown by the handler here reaches
            // the caller.
            c = easyHandler.query(targetUri, null, null, null, null);
        }
        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                String joinSids = c.getString(c.getColumnIndex(KEY_JOIN_SIDS));
                Log.i(TAG, "join : " + serviceId + ", sids : " + joinSids);
                final int[] sids = CommonUtils.convertToIntArray(joinSids);

                if (sids != null) {
                    for (int i = 0; i < sids.length; i++) {
                        if (serviceId == sids[i]) {
                            return true;
                        }
                    }
                }
            }
        } finally {
            CommonUtils.closeSilently(c);
        }
        return false;
    }

    /**
     * Authenticated means the is_auth query returned at least one row. A missing handler or null
     * cursor leaves the result false.
     */
    public static boolean isAuth(Context context) {
        boolean auth = false;
        Cursor c = null;
        Uri targetUri = BASE_CONTENT_URI.buildUpon().appendPath(PATTERN_IS_AUTH).build();
        EasySignUpDBHandler easyHandler = null;
        if (context != null) {
            easyHandler = EasySignUpDBHandler.getInstance(context);
        } else {
            Context ApplicationContext = CommonApplication.getContext();
            easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
        }
        if (easyHandler != null) {
            c = easyHandler.query(targetUri, null, null, null, null);
        }
        try {
            if (c != null) {
                auth = c.getCount() > 0;
            }
        } finally {
            CommonUtils.closeSilently(c);
        }
        SDKLog.i("isAuth is " + auth, TAG);
        return auth;
    }

    /**
     * Same row-count test as isAuth(Context), with the imsi added as a query parameter so that
     * only that SIM's state is counted.
     */
    public static boolean isAuth(Context context, String imsi) {
        boolean auth = false;
        Cursor c = null;
        Uri targetUri = BASE_CONTENT_URI.buildUpon().appendPath(PATTERN_IS_AUTH).appendQueryParameter(KEY_IMSI, imsi).build();
        EasySignUpDBHandler easyHandler = null;
        if (context != null) {
            easyHandler = EasySignUpDBHandler.getInstance(context);
        } else {
            Context ApplicationContext = CommonApplication.getContext();
            easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
        }

        if (easyHandler != null) {
            c = easyHandler.query(targetUri, null, null, null, null);
        }
        try {
            if (c != null) {
                auth = c.getCount() > 0;
            }
        } finally {
            CommonUtils.closeSilently(c);
        }
        SDKLog.i("isAuth with param is " + auth, TAG);
        return auth;
    }

    /**
     * Row-count test against the public authority through the ContentResolver; try-with-resources
     * closes the cursor and skips the close when the query returns null.
     */
    public static boolean isCoreAppsAuthenticated(Context context) {
        boolean auth = false;
        Uri targetUri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath(PATTERN_IS_AUTH).build();
        try (Cursor c = context.getContentResolver().query(targetUri, null, null, null, null)) {
            if (c != null) {
                auth = c.getCount() > 0;
    }
        }
        SDKLog.i("isCoreAppsAuthenticated " + auth, TAG);
        return auth;
    }

    /**
     * To check whether the SDK service of given service id is enabled for the given imsi
     *
     * @param context
     * @param imsi
     * @param serviceId
     * @return true / false
     */
    public static boolean isSDKServiceEnable(Context context, String imsi, int serviceId) {
        boolean enable = false;
        String sidsList = "";

        // Queries the sdk_sids path of the public authority, scoped to the given imsi.
        Uri uri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath("sdk_sids").appendQueryParameter(KEY_IMSI, imsi).build();
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // With a null projection, column 0 is taken to hold the comma-free id list string
                // that convertToIntArray parses; only the first row is read.
                sidsList = cursor.getString(0);
                SDKLog.i("sdkService : " + serviceId + ", sidsList : " + sidsList, TAG);

                final int[] sidsArray = CommonUtils.convertToIntArray(sidsList);
                if (sidsArray != null) {
                    for (int i = 0; i < sidsArray.length; i++) {
                        if (serviceId == sidsArray[i]) {
                            enable = true;
                            break;
                        }
                    }
                }
            }
            cursor.close();
        }

        SDKLog.d("isSDKServiceEnable : serviceId (" + serviceId + ") is enabled " + enable, TAG);

        return enable;
    }


    /**
     * Builds a server URL from the first gld row whose type column equals the given type; type is
     * bound as a selection argument rather than concatenated. It returns null when there is no
     * handler, no cursor or no matching row.
     */
    public static String getUrl(Context context, String type) {
        String url = null;

        EasySignUpDBHandler easyHandler = null;
        if (context != null) {
            easyHandler = EasySignUpDBHandler.getInstance(context);
        } else {
            Context ApplicationContext = CommonApplication.getContext();
            easyHandler = EasySignUpDBHandler.getInstance(ApplicationContext);
        }

        Cursor c = null;
        if (easyHandler != null) {
             c = easyHandler.query(GLD_CONTENT_URI, null, "type = ?", new String[] {
                type
            }, null);
        }

        try {
            if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                StringBuilder sb = new StringBuilder();
                sb.append(c.getString(c.getColumnIndex(KEY_SCHEME)));
                sb.append("://");
                sb.append(c.getString(c.getColumnIndex(KEY_ADDRESS)));
                sb.append(":");
                // Port is read as an int, so it is appended in decimal form; a null column would
                // read as 0 under the standard Cursor behaviour.
                sb.append(c.getInt(c.getColumnIndex(KEY_PORT)));
                url = sb.toString();
            }
        } finally {
            CommonUtils.closeSilently(c);
        }
        SDKLog.d("getUrl - type : " + type + ", url = " + url, TAG);
        return url;
    }

    /**
     * Fire-and-forget: the method returns as soon as the broadcast is sent, and no result comes
     * back to the caller.
     */
    public static void login(Context context, int serviceId, String badAccessToken) {
        // The token is masked in the log but sent in full in the broadcast extra "accessToken", so
        // the broadcast is addressed to the agent app and needs its permission.
        SDKLog.d("login :  serviceId = " + serviceId + " , badAccessToken = " + (badAccessToken != null ? "***" : null), TAG);
        Intent i = new Intent("com.samsung.android.coreapps.easysignup.ACTION_LOGIN");
        i.setPackage("com.samsung.android.coreapps");
        // The receiver gets the service id as an int extra named service_id.
        i.putExtra("service_id", serviceId);
        i.putExtra("accessToken", badAccessToken);
        context.sendBroadcast(i, "com.samsung.android.coreapps.permission.ENHANCED_FEATURES");
    }

    /**
     * Asks for one service to be switched on. Inside the agent app (isCoreAppsAgent) it broadcasts
     * ACTION_SERVICE_ON with the id; otherwise it goes through EnhancedAccount.enableService.
     */
    public static void serviceOn(Context context, int serviceId) {
        SDKLog.d("serviceOn - serviceId : " + serviceId, TAG);
        if (EnhancedFeatures.isCoreAppsAgent(context)) {
            Intent i = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
        i.putExtra("service_id", serviceId);
        context.sendBroadcast(i);
        } else {
            // Uses the application context to get the EnhancedFeatures instance; a null instance
            // or null EnhancedAccount logs an error and returns without any request.
            EnhancedFeatures efGlobal = EnhancedFeatures.getInstance(context.getApplicationContext());
            if (efGlobal == null) {
                ELog.e("cannot get EnhancedFeatures instance. failed to service on", TAG);
                return;
            }

            EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(efGlobal);
            if (enhancedAccount == null) {
                ELog.e("cannot get EnhancedAccount instance. failed to service on", TAG);
                return;
            }

            // The listener only logs success or failure; serviceOn returns void, so callers cannot
            // observe the outcome through this method.
            enhancedAccount.enableService(new EnhancedAccountListener() {
                @Override
                public void onSuccess(EnhancedAccountResponseInfo response) {
                    ELog.i("service on succeeded", TAG);
                }

                @Override
                public void onError(EnhancedAccountErrorResponse error) {
                    ELog.i("service on failed", TAG);
                }
            });
        }
    }

    /**
     * Mirror of serviceOn(Context, int): it broadcasts ACTION_SERVICE_OFF inside the agent app and
     * otherwise calls EnhancedAccount.disableService, whose outcome is only logged.
     */
    public static void serviceOff(Context context, int serviceId) {
        SDKLog.d("serviceOff - serviceId : " + serviceId, TAG);
        if (EnhancedFeatures.isCoreAppsAgent(context)) {
            Intent i = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
        i.putExtra("service_id", serviceId);
        context.sendBroadcast(i);
        } else {
            EnhancedFeatures efGlobal = EnhancedFeatures.getInstance(context.getApplicationContext());
            if (efGlobal == null) {
                ELog.e("cannot get EnhancedFeatures instance. failed to service off", TAG);
                return;
            }

            EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(efGlobal);
            if (enhancedAccount == null) {
                ELog.e("cannot get EnhancedAccount instance. failed to service off", TAG);
                return;
            }

            enhancedAccount.disableService(new EnhancedAccountListener() {
                @Override
                public void onSuccess(EnhancedAccountResponseInfo response) {
                    ELog.i("service off succeeded", TAG);
                }

                @Override
                public void onError(EnhancedAccountErrorResponse error) {
                    ELog.i("service off failed", TAG);
                }
            });
        }
    }

    /**
     * True only when the first auth row's service_enabled column equals 1. Any other value, no
     * row, a null handler or any exception during the query gives false. The context is passed to
     * getInstance as given, with no CommonApplication fallback.
     */
    public static boolean isServiceEnabled(Context context) {
        boolean isServiceEnabled = false;
        EasySignUpDBHandler easyHandler = EasySignUpDBHandler.getInstance(context);

        if (easyHandler == null) {
            ELog.i("isServiceEnabled. cannot get dbHandler. return false", TAG);
            return isServiceEnabled;
        }

        // try-with-resources closes the cursor on every path and tolerates a null cursor; the
        // broad catch below covers a missing column as well.
        try (Cursor c = easyHandler.query(AUTH_CONTENT_URI, null, null, null, null)) {
            if (c != null && c.moveToFirst()) {
                int serviceEnabledCol = c.getInt(c.getColumnIndex("service_enabled"));
                isServiceEnabled = serviceEnabledCol == 1;
            }
        } catch (Exception ex) {
            ELog.e(ex, TAG);
            ELog.i("isServiceEnabled. Exception occurs. return false", TAG);
        }
        return isServiceEnabled;

    }

    /**
     * List form of serviceOn. In the agent app the ArrayList is put into the broadcast as a
     * Serializable extra named service_id_list, instead of the single service_id int.
     */
    public static void serviceOn(Context context, ArrayList<Integer> serviceIdList) {
        SDKLog.d("serviceOn - serviceIdList : " + serviceIdList, TAG);
        if (EnhancedFeatures.isCoreAppsAgent(context)) {
            Intent i = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_ON");
            i.putExtra("service_id_list", serviceIdList);
            context.sendBroadcast(i);
        } else {
            EnhancedFeatures efGlobal = EnhancedFeatures.getInstance(context.getApplicationContext());
            if (efGlobal == null) {
                ELog.e("cannot get EnhancedFeatures instance. failed to service on", TAG);
                return;
            }

            EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(efGlobal);
            if (enhancedAccount == null) {
                ELog.e("cannot get EnhancedAccount instance. failed to service on", TAG);
                return;
            }

            enhancedAccount.enableService(new EnhancedAccountListener() {
                @Override
                public void onSuccess(EnhancedAccountResponseInfo response) {
                    ELog.i("service on succeeded", TAG);
                }

                @Override
                public void onError(EnhancedAccountErrorResponse error) {
                    ELog.i("service on failed", TAG);
                }
            });
        }
    }

    /**
     * List form of serviceOff. In the agent app it sends service_id_list with ACTION_SERVICE_OFF;
     * otherwise it calls disableService, returning early on a null EnhancedFeatures or
     * EnhancedAccount.
     */
    public static void serviceOff(Context context, ArrayList<Integer> serviceIdList) {
        SDKLog.d("serviceOff - serviceIdList : " + serviceIdList, TAG);
        if (EnhancedFeatures.isCoreAppsAgent(context)) {
            Intent i = new Intent("com.samsung.android.coreapps.easysignup.ACTION_SERVICE_OFF");
            i.putExtra("service_id_list", serviceIdList);
            context.sendBroadcast(i);
        } else {
            EnhancedFeatures efGlobal = EnhancedFeatures.getInstance(context.getApplicationContext());
            if (efGlobal == null) {
                return;
            }

            EnhancedAccount enhancedAccount = EnhancedAccount.getInstance(efGlobal);
            if (enhancedAccount == null) {
                ELog.e("enhanced account was null.", TAG);
                return;
            }

            enhancedAccount.disableService(new EnhancedAccountListener() {
                @Override
                public void onSuccess(EnhancedAccountResponseInfo response) {
                    ELog.i("service off succeeded", TAG);
                }

                @Override
                public void onError(EnhancedAccountErrorResponse error) {
                    ELog.i("service off failed", TAG);
                }
            });
        }
    }

    /**
     * True only when the provider reports the contact_sync_agreement value as the exact string
     * "true".
     */
    public static boolean getContactSyncAgreement(Context context) {
        return getData(context, "contact_sync_agreement");
    }

    /**
     * Reads one named value from the public authority through the ContentResolver and takes the
     * first column of the first row; the context must be non-null.
     */
    private static boolean getData(Context context, String dataName) {
        String value = null;
        // The name is used both as path segment and as data_name parameter, for example
        // contact_sync_agreement?data_name=contact_sync_agreement.
        Uri targetUri = BASE_CONTENT_URI_PUBLIC.buildUpon().appendPath(dataName).appendQueryParameter("data_name", dataName)
                .build();
        Cursor cursor = context.getContentResolver().query(targetUri, null, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                value = cursor.getString(0);
            }
            cursor.close();
        }
        SDKLog.d("getData : " + dataName + " = " + value, TAG);
        // "true".equals is null-safe, so a missing row gives false; the comparison is
        // case-sensitive, so "TRUE" also gives false.
        return "true".equals(value);
    }
}
