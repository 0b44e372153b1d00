/*
 * Asks the server for its timestamp for a group's folder and passes it to a ShareListener inside a
 * ShareResponse. start() queries the group-info content provider for the group's folder token and
 * ORS region URL. QueryHandler.onQueryComplete then calls FileManager.getTimeStamp with those
 * values and this instance's tag. mSsfListener maps non-200 results to negative codes and a 200
 * body to onSuccess. Each reported failure goes through stopByError, which acts once per instance:
 * it sets mStopped, cancels requests under mTag and posts onError.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.TimeStampResponse;

import java.net.HttpURLConnection;

public class GetServerTimeStampTransaction extends Transaction {
    private static final String TAG = GetServerTimeStampTransaction.class.getSimpleName();
    /**
     * Request id passed to getTimeStamp and matched in onResponse.
     */
    private static final int TOKEN_GET_TIME_STAMP = 101;
    /**
     * Token of the group-info query handled in onQueryComplete.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;
    private String mGroupId;
    /**
     * Filled from the group-info row; this and mOrsRegionUrl must both be non-null before the
     * timestamp call is made.
     */
    private String mFolderToken;
    private String mOrsRegionUrl;
    private ShareListener mServerTimeStampListener = null;
    /**
     * Set by the first stopByError; after that, later errors and no-network results are only
     * logged.
     */
    private boolean mStopped = false;
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30 * 1000, 2, 2.0f);
    /**
     * These names must match the columns read with getColumnIndexOrThrow in onQueryComplete.
     */
    private static final String[] GROUP_PROJECTION = {"folder_token", "ors_region_url"};
    private QueryHandler mQueryHandler;
    /**
     * Tag given to getTimeStamp and used by stopByError to cancel this instance's requests; it
     * holds the creation time in milliseconds.
     */
    private Object mTag;

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int id, Object data, SsfResult resultObject, Object userData) {
            // Logged for every response, before the status is checked.
            RLog.i("FileInformation received successfully", TAG);
            if (resultObject.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + resultObject.httpStatusCode, TAG);

                // Fallback code when neither resultCode nor serverErrorCode below maps to a
                // specific value.
                int errCode = -1;
                /**
                 * Parse errors based on SSFResultObject
                 */
                if (resultObject.resultCode == 0) {
                    stopByError(-1, "Error but VolleyError is null");
                } else if ((resultObject.resultCode == 10006)) {
                    // This is just for releasing thread
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (resultObject.resultCode == 11001) { /* Connection Timeout */
                    stopByError(-2, "Network timeout occurs.");
                } else if (resultObject.resultCode == 11002) { /* No Network Connections */
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        RLog.e(new Throwable(resultObject.serverErrorMsg), TAG);
                        stopByError(-10, "No network connection");
                    }
                } else {
                    // resultCode picks a first code, and serverErrorCode overrides it when it is
                    // 12001 or negative. Example: resultCode 12000 with serverErrorCode -7 reports
                    // -7, and resultCode 11000 with serverErrorCode 0 reports -12.
                    if (resultObject.resultCode == 12000) {
                        errCode = -11;
                    } else if (resultObject.resultCode == 11000) {
                        errCode = -12;
                    }
                    if (resultObject.serverErrorCode == 12001L) {
                        errCode = -3;
                    } else if (resultObject.serverErrorCode < 0) {
                        errCode = (int) resultObject.serverErrorCode;
                    }
                    RLog.e("HTTP ERROR [" + resultObject.httpStatusCode + " : " + resultObject.serverErrorMsg + "]", TAG);
                    stopByError(errCode, resultObject.serverErrorMsg);
                }
            } else {
                // Only TOKEN_GET_TIME_STAMP is handled; any other id gets no callback.
                switch (id) {
                    case TOKEN_GET_TIME_STAMP:
                        final TimeStampResponse response = (TimeStampResponse) data;
                        // A null body is reported as error -1, while a null listener simply gets
                        // nothing.
                        if (response == null) {
                            stopByError(-1, "Timestamp response is null");
                        } else if (mServerTimeStampListener != null) {
                            CommonApplication.post(new Runnable() {
                                @Override
                                public void run() {
                                    ShareResponse shareResponse = new ShareResponse();
                                    // Only serverTimestamp is copied into the response.
                                    shareResponse.initServerTimeStampResponse(response.serverTimestamp);
                                    mServerTimeStampListener.onSuccess(shareResponse);
                                }
                            });
                        }
                        break;
                }
            }
        }

        @Override
        public void onProgress(int id, int percent, Object userData) {

        }
    };

    public GetServerTimeStampTransaction(Context context, String groupId, ShareListener listener) {
        super(context);
        this.mGroupId = groupId;
        this.mServerTimeStampListener = listener;
        // Autoboxed to a Long; the same object goes to getTimeStamp and to cancelAll, so
        // cancellation targets requests carrying this tag.
        mTag = System.currentTimeMillis();
        // The handler gets the application's main looper, so its messages are handled on the main
        // thread.
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
    }

    /**
     * Reports at most one error per instance: the first call sets mStopped, cancels requests under
     * mTag and posts onError, and later calls only log. The error code is set inside the posted
     * runnable, just before onError.
     */
    private void stopByError(final int errorCode, String errString) {
        if (mStopped) {
            RLog.i("Already stopped mTag=" + mTag, TAG);
        } else {
            mStopped = true;
            // Cancels requests carrying mTag, the tag given to getTimeStamp in onQueryComplete.
            RequestManager.getRequestQueue().cancelAll(mTag);
            Bundle b = new Bundle();
            // The message travels in the error's data Bundle under "extra_error_message".
            b.putString("extra_error_message", errString);
            final EnhancedShareErrorResponse error = new EnhancedShareErrorResponse();
            error.setData(b);
            if (mServerTimeStampListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        error.setErrorCode(errorCode);
                        mServerTimeStampListener.onError(error);
                    }
                });
            }
        }
    }

    @Override
    public void cancel(int id) {
        // Only logs; it neither sets mStopped nor cancels requests under mTag.
        RLog.i("GetServerTimeStampTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int id) {
        // Only logs; mStopped is left unchanged.
        RLog.i("GetServerTimeStampTransaction paused ", TAG);
    }

    @Override
    public void start() {
        // The timestamp call always needs the folder token and region URL, so start() always
        // begins with the lookup of CONTENT_URI/group_id/<mGroupId>.
        Uri uri = Uri.withAppendedPath(Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI,
                "group_id"), mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, uri, GROUP_PROJECTION, null, null, null);
    }

    private class QueryHandler extends RQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        public QueryHandler(ContentResolver cr, Looper looper) {
            super(cr, looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);

            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    // No row for the group reports -48, and no server request is made.
                    if ((cursor == null) || (cursor.getCount() <= 0)) {
                        RLog.e("Cursor is null for groupID " + mGroupId, TAG);
                        stopByError(-48, "Group Id is null in DB");
                    } else {
                        // If several rows match, only the first is read.
                        cursor.moveToFirst();
                        // extract the folder token and ORS Region URL
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));

                        // If either value is missing, -47 is reported instead of calling the
                        // server.
                        if (mFolderToken != null && mOrsRegionUrl != null) {
                            // mTag travels with the request so stopByError can cancel it; the
                            // result comes back to mSsfListener with id TOKEN_GET_TIME_STAMP.
                            FileManager.getTimeStamp(CommonApplication.getSsfClient(null), mFolderToken, mGroupId, TOKEN_GET_TIME_STAMP, mTag, mSsfListener, mOrsRegionUrl ,mConnectionTimeout);
                        } else {
                            RLog.e("Folder Token is null for the group ID " + mGroupId, TAG);
                            stopByError(-47, "folder token is null in DB");
                        }
                    }
                    break;
            }
            // Closes the cursor for every outcome, including the error branches.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Log label for a token: 101 yields "TOKEN_GET_TIME_STAMP", 102 yields
     * "TOKEN_GET_FOLDER_TOKEN", and any other value yields an empty string.
     */
    public String token2str(int token) {
        String name = "";
        switch (token) {
            case TOKEN_GET_TIME_STAMP:
                name = "TOKEN_GET_TIME_STAMP";
                break;
            case TOKEN_GET_FOLDER_TOKEN:
                name = "TOKEN_GET_FOLDER_TOKEN";
                break;
        }
        return name;
    }
}
