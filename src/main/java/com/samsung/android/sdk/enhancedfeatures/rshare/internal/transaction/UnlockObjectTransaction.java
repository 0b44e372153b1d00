/*
 * Unlocks a file in a shared group folder in two asynchronous steps. start() queries the group
 * table for the row of mGroupId. The QueryHandler reads that row's folder token and region URL in
 * onQueryComplete, and only then sends FileManager.unlockObject with mSsfListener as callback.
 * mSsfListener turns the HTTP result into a CloudResponse for onSuccess, or through stop into an
 * EnhancedShareErrorResponse for onError, and both are handed to CommonApplication.post. The
 * request fields are copied in the constructor, and the query must finish before the unlock call
 * can go out.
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
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.LockObjectRequest;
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
import com.samsung.android.sdk.ssf.file.io.LockObjectResponse;

import java.net.HttpURLConnection;
import java.util.Locale;

public class UnlockObjectTransaction extends Transaction {
    private static final String TAG = UnlockObjectTransaction.class.getSimpleName();

    /**
     * Column order does not matter, since onQueryComplete looks both columns up by name.
     */
    private final static String[] GROUP_PROJECTION = { "folder_token", "ors_region_url" };
    private final static int TOKEN_UNLOCK_OBJECT = 101;
    private final static int TOKEN_GET_FOLDER_TOKEN = 102;

    private CloudListener mLockObjectListener = null;
    private boolean mStopped = false;

    private Pref mPref = Pref.getInstance();
    private QueryHandler mQueryHandler;

    /**
     * Filled only from the group query result and passed unchanged to unlockObject, together with
     * mOrsRegionUrl.
     */
    private String mFolderToken;
    private String mOrsRegionUrl;
    private LockObjectRequest mRequest;
    private String mFolderPath;
    private String mFileName;
    private String mLockKey;
    private String mGroupId;

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

    private Object mTag;

    /**
     * Carries the second step of the transaction: its callbacks run on the looper given in the
     * constructor and turn the group query result into the unlock call.
     */
    private class QueryHandler extends RQueryHandler {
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
                case TOKEN_UNLOCK_OBJECT:
                    break;
                case TOKEN_GET_FOLDER_TOKEN: {
                    // A null cursor or one with no rows means there is no group row for mGroupId,
                    // and the transaction ends with -48. When several rows match, only the first
                    // is read.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        // getColumnIndexOrThrow throws IllegalArgumentException if the column is
                        // missing from the cursor, instead of returning -1.
                        mFolderToken = cursor.getString(cursor
                                .getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor
                                .getColumnIndexOrThrow("ors_region_url"));

                        if (mFolderToken != null) {
                            // The file name goes out without its first character, e.g.
                            // "/photo.jpg" becomes "photo.jpg". The success branch of onResponse
                            // expects TOKEN_UNLOCK_OBJECT as its requestCode.
                            FileManager.unlockObject(CommonApplication.getSsfClient(null), mFolderPath,
                                    mFileName.substring(1), mLockKey, mFolderToken,
                                    mGroupId, TOKEN_UNLOCK_OBJECT, mTag,
                                    mSsfListener, mOrsRegionUrl, mConnectionTimeout);
                        } else {
                            RLog.e("Folder Token is null for the group ID " + mGroupId, TAG);
                            stopByError(-47, "folder token is null in DB");
                        }
                    } else {
                        RLog.e("Cursor is null for groupID " + mGroupId, TAG);
                        stopByError(-48, "GroupId is null in DB");
                    }
                    break;
                }
            }

            // Reached after every branch, including the error ones, so the cursor is released
            // whatever the outcome.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public UnlockObjectTransaction(Context context, LockObjectRequest request, CloudListener listener) {
        super(context);
        this.mRequest = request;
        this.mFolderPath = request.getfolderPath();
        this.mFileName = request.getfileName();
        this.mLockKey = request.getlockKey();
        this.mGroupId = request.getGroupId();
        this.mLockObjectListener = listener;
        // Start time in milliseconds, passed as the tag argument of unlockObject.
        this.mTag = System.currentTimeMillis();

        // Query callbacks run on the application's main looper, not on the thread that calls
        // start().
        mQueryHandler = new QueryHandler(context.getContentResolver(), CommonApplication.getContext().getMainLooper());
    }

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(final int ssfRequestType, final int progress, final Object userObject) {
        }

        @Override
        public void onResponse(final int requestCode, final Object data, final SsfResult result, Object userData) {
            // Any status other than 200 counts as failure. Branches are tried in order, so
            // resultCode decides first and serverErrorCode is read only in the final else.
            if (result.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                int errorCode = -1;
                if (result.resultCode == 0) {
                    stopByError(-1,
                            "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    // A 10006 result is only logged, so neither onError nor onSuccess reaches the
                    // listener for it.
                    RLog.e("consume cancel error, this is just for release thread",
                            TAG);
                } else if (result.resultCode == 11001) {
                    stopByError(-2,
                            "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    // When mStopped is true the no-connection result is only logged; otherwise it
                    // is reported with status 300 and code -10.
                    if (mStopped) {
                        RLog.i(
                                "NoConnectionError but it has already been paused", TAG);
                    } else {
                        RLog.e(new Throwable(result.serverErrorMsg), TAG);
                        stop(300, -10,
                                "No network connection");
                    }
                } else {
                    // The code starts at -1, and resultCode 12000 or 11000 sets -11 or -12.
                    // serverErrorCode then overrides it: 12001 gives -3, and any negative value is
                    // used as is. Example: resultCode 12000 with serverErrorCode -7 ends as -7,
                    // while serverErrorCode 0 leaves -11.
                    if (result.resultCode == 12000) {
                        errorCode = -11;
                    } else if (result.resultCode == 11000) {
                        errorCode = -12;
                    }
                    if (result.serverErrorCode == 12001L) {
                        errorCode = -3;
                    } else if (result.serverErrorCode < 0) {
                        errorCode = (int) result.serverErrorCode;
                    }

                    RLog.e("HTTP ERROR ["
                            + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);

                    stop(401, errorCode, result.serverErrorMsg);
                }
            }
            else {
                // On HTTP 200 only the unlock request is answered. data is cast to
                // LockObjectResponse, and its rcode and rmsg become the CloudResponse fields.
                if (requestCode == TOKEN_UNLOCK_OBJECT) {
                    final LockObjectResponse res = (LockObjectResponse) data;
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            CloudResponse response = new CloudResponse();
                            response.setServerCode(res.getRcode());
                            response.setServerMsg(res.getRmsg());
                            mLockObjectListener.onSuccess(response);
                        }
                    });
                }
            }
        }
    };

    /**
     * status goes only into the message text, while result and resultMsg build the error through
     * Utils.getError. Example: stop(300, -10, ...) gives "Fail unlocking object, st=300 r=-10 ".
     */
    private void stop(int status, int result, String resultMsg) {
        final String msg_err = String.format(Locale.US, "Fail unlocking object, st=%d r=%d ", status, result);
        final EnhancedShareErrorResponse error = Utils.getError(result, resultMsg, msg_err);

        // The error is built even with no listener, but it is only posted when one is set.
        if (mLockObjectListener != null) {
            CommonApplication.post(new Runnable() {
                public void run() {
                    mLockObjectListener.onError(error);
                }
            });
        }
        RLog.i(msg_err, mPref.getOrcaDuid());
        RLog.i(msg_err, TAG);
    }

    /**
     * Uses status 401 for every error that has no status of its own.
     */
    private void stopByError(Integer result, String resultMsg) {
        stop(401, result, resultMsg);
    }

    @Override
    public void cancel(int id) {
        RLog.i("UnlockObjectTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int id) {
        RLog.i("UnlockObjectTransaction paused ", TAG);
    }

    @Override
    public void start() {
        // Builds CONTENT_URI/group_id/<mGroupId>, so group "g1" yields .../group_id/g1. mGroupId
        // is also passed as the query cookie, which onQueryComplete does not read.
        Uri groupTokenUri = RShare.GroupInfo.CONTENT_URI;
        groupTokenUri = Uri.withAppendedPath(groupTokenUri, "group_id");
        groupTokenUri = Uri.withAppendedPath(groupTokenUri, mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, groupTokenUri,
                GROUP_PROJECTION, null, null, null);
    }

    /**
     * Returns the log label for a known token, and an empty string for any other value.
     */
    public String token2str(int token) {
        String name = "";
        switch (token) {
            case TOKEN_UNLOCK_OBJECT:
                name = "TOKEN_GET_FOLDER_INFO";
                break;
            case TOKEN_GET_FOLDER_TOKEN:
                name = "TOKEN_GET_FOLDER_TOKEN";
                break;
        }
        return name;
    }
}
