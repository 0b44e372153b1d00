/*
 * Fetches the ORS policy from the server and passes the allowed file extensions to a
 * CloudListener. start() takes one of two paths. If no folder token is held, it calls
 * FileManager.getOrsPolicy with only the client and timeout. Otherwise QueryHandler first reads
 * the group's folder token and ORS region URL from the group-info content provider, then requests
 * the policy for that folder and region. Both paths end in mSsfListener, which turns non-200
 * results into numbered errors through stop() and turns a 200 body into a CloudResponse, with
 * listener calls posted through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.GetOrsPolicyResponse;

import java.net.HttpURLConnection;
import java.util.Locale;

public class GetORSPolicyTransaction  extends Transaction {
    private static final String TAG = GetORSPolicyTransaction.class.getSimpleName();
    /**
     * Request id given to FileManager.getOrsPolicy and echoed back as onResponse's id; only this
     * id leads to a success callback.
     */
    private static final int TOKEN_GET_POLICY = 101;
    /**
     * Token of the group-info query; onQueryComplete acts only on this token.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;
    /**
     * These names must match the columns read with getColumnIndexOrThrow in onQueryComplete.
     */
    private static final String[] GROUP_PROJECTION = {
            "folder_token", "ors_region_url"
    };

    /**
     * Used as the last URI path segment and as the cookie of the group-info query, and as the
     * group argument of the region-specific policy call.
     */
    private String mGroupId;
    /**
     * Null until a group-info row is read; start() uses it to choose between the plain policy call
     * and the database lookup.
     */
    private String mFolderToken;
    private String mOrsRegionUrl;

    /**
     * stop() checks this for null before posting onError; the success runnable calls it directly.
     */
    private CloudListener mGetPolicyListener = 	null;

    private Pref mPref = Pref.getInstance();
    /**
     * Read only by the no-network branch of onResponse; while it is false, that error is reported.
     */
    private boolean mStopped = false;
    /**
     * One ConnectTimeout, built from 30 * 1000 = 30000, 2 and 2.0f, is passed to both getOrsPolicy
     * calls.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30* 1000, 2, 2.0f);

    private QueryHandler mQueryHandler;


    public GetORSPolicyTransaction(Context context, String shareCID, String shareAppID, CloudListener listener) {
        super(context);
        this.mShareCid = shareCID;
        this.mShareAppid = shareAppID;
        mGetPolicyListener = listener;
        // The handler gets the application's main looper, so its messages are handled on the main
        // thread whichever thread builds the transaction.
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
    }

    /**
     * Formats a status from the type and code, builds the error with Utils.getError, posts onError
     * when a listener is set and logs the status. Example: stop(300, -10, "No network connection")
     * gives "Fail to show ORS policy, st=300 r=-10 ". Locale.US keeps the %d digits ASCII on any
     * device locale.
     */
    private void stop(int responseType, int responseError, String responseErrorStr) {
        final String eventStatus = String.format(Locale.US, "Fail to show ORS policy, st=%d r=%d ", responseType, responseError);
        final EnhancedShareErrorResponse error = Utils.getError(responseError, responseErrorStr, eventStatus);
        if (mGetPolicyListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mGetPolicyListener.onError(error);
                }
            });
        }

        // The same text is logged twice, once with the stored DUID as the second argument and once
        // with TAG.
        RLog.i(eventStatus, mPref.getOrcaDuid());
        RLog.i(eventStatus, TAG);
    }

    /**
     * Every caller of this helper reports type 401; only the no-network path calls stop()
     * directly, with type 300.
     */
    private void stopByError(Integer errorCode, String errString) {
        stop(401, errorCode, errString);
    }


    @Override
    public void cancel(int id) {
        // Only logs; it neither cancels the SSF request nor sets mStopped.
        RLog.i("GetPolicyTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int id) {
        // Only logs; mStopped is left unchanged.
        RLog.i("GetPolicyTransaction paused ", TAG);
    }

    @Override
    public void start() {

        // mFolderToken is assigned only in onQueryComplete, so a new instance takes this branch
        // and requests the policy with no folder, group or region.
        if (mFolderToken == null) {
            FileManager.getOrsPolicy(CommonApplication.getSsfClient(null), TOKEN_GET_POLICY, mSsfListener, mConnectionTimeout);
        } else {
            // Builds CONTENT_URI/group_id/<mGroupId>; for example, group id g1 gives
            // .../group_id/g1.
            Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                    "group_id"), mGroupId);
            mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, uri, GROUP_PROJECTION, null, null, null);

        }
    }


    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int id, Object data, SsfResult resultObject, Object userData) {
            String errStr = "";
            // Any status other than 200 counts as failure; resultCode is examined only inside this
            // branch.
            if (resultObject.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + resultObject.httpStatusCode, TAG);
                // Kept by the final else branch when serverErrorCode is neither 12001 nor
                // negative.
                int errCode = -1;

                /* Parse errors based on SSFResultObject */
                if (resultObject.resultCode == 0) {
                    errStr = "Error but VolleyError is null";
                    stopByError(-1, errStr);
                } else if ((resultObject.resultCode == 10006)) {
                    // This is just for releasing thread
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (resultObject.resultCode == 11001) { /* Connection Timeout */
                    errStr = "Network timeout occurs.";
                    stopByError(-2, errStr);
                } else if (resultObject.resultCode == 11002) { /* No Network Connections */
                    // When mStopped is set, the error is only logged; otherwise it is reported as
                    // type 300, code -10 rather than the 401 used elsewhere.
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        RLog.e(new Throwable(resultObject.serverErrorMsg), TAG);
                        errStr = "No network connection";
                        stop(300, -10, errStr);
                    }
                } else {
                    // Server code 12001 maps to -3, and a negative server code passes through the
                    // int cast unchanged. Example: serverErrorCode -25 reports -25, while
                    // serverErrorCode 500 keeps -1.
                    if (resultObject.serverErrorCode == 12001L) {
                        errCode = -3;
                    } else if (resultObject.serverErrorCode < 0) {
                        errCode = (int) resultObject.serverErrorCode;
                    }
                    stop(401, errCode, resultObject.serverErrorMsg);
                }
            } else {
                // A 200 response is dispatched on the request id; any id other than
                // TOKEN_GET_POLICY gets no callback.
                switch (id) {
                    case TOKEN_GET_POLICY:
                        final GetOrsPolicyResponse res = (GetOrsPolicyResponse) data;
                        // A null body produces neither onSuccess nor onError.
                        if (res != null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    CloudResponse response = new CloudResponse();
                                    // Only the allowed extensions are copied into the
                                    // CloudResponse.
                                    response.setAllowedExtensions(res.allowedExtensions);
                                    mGetPolicyListener.onSuccess(response);
                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onProgress(int id, int percent, Object userData) {
            // not used
        }
    };

    /**
     * Reads the group's folder token and region URL, then issues the region-specific policy
     * request from onQueryComplete.
     */
    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // The base class dispatches first, then the token name from msg.what is logged.
            super.handleMessage(msg);
            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);

            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    // No row for the group ends the transaction with -48 and makes no server call.
                    if ((cursor == null) || (cursor.getCount() <= 0)) {
                        RLog.e("Cursor is null for groupID " + mGroupId, TAG);
                        stopByError(-48, "GroupId is null in DB");
                    } else {
                        // If several rows match, only the first is read.
                        cursor.moveToFirst();
                        // extract the folder token and ORS Region URL
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));

                        // Both values are needed for the region-specific request; if either is
                        // null, -47 is reported instead.
                        if (mFolderToken != null && mOrsRegionUrl != null) {
                            // The result of this overload also arrives in mSsfListener under
                            // TOKEN_GET_POLICY, so both start paths share one result handler.
                            FileManager.getOrsPolicy(CommonApplication.getSsfClient(null), TOKEN_GET_POLICY, mSsfListener, mFolderToken, mGroupId, mOrsRegionUrl ,mConnectionTimeout);
                        } else {
                            RLog.e("Folder Token is null for the group ID " + mGroupId, TAG);
                            stopByError(-47, "folder token is null in DB");
                        }
                    }
                    break;
            }
            // Closes the cursor for every outcome, including the error branches, since nothing
            // reads it after this method.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Log label for a token: 101 yields "TOKEN_GET_FOLDER_INFO", 102 yields
     * "TOKEN_GET_FOLDER_TOKEN", and any other value yields an empty string.
     */
    public String token2str(int token) {
        String name = "";
        switch (token) {
            case TOKEN_GET_POLICY:
                name = "TOKEN_GET_FOLDER_INFO";
                break;
            case TOKEN_GET_FOLDER_TOKEN:
                name = "TOKEN_GET_FOLDER_TOKEN";
                break;
        }
        return name;
    }
}
