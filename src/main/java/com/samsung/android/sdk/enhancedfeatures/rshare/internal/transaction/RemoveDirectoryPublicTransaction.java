/*
 * Deletes a group's shared directory in two asynchronous steps. start looks up the group row by
 * group id to get the folder token and region URL. onQueryComplete then sends the remote
 * public-directory removal with that token, and mSsflistener receives the server answer. Failures
 * from either step go through postpone, which reports at most one error to the ShareListener. A
 * 200 answer can lower the cached quota usage and then reports success, with mStopped shared
 * between the query path and the network callback.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.db.RQueryHandler;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;

import java.util.Locale;

public class RemoveDirectoryPublicTransaction extends Transaction {

    private static final String TAG = RemoveDirectoryPublicTransaction.class.getSimpleName();

    /**
     * Request tokens let the query handler and the SsfListener tell which step a callback belongs
     * to; token2str turns them into names for the log.
     */
    private static final int TOKEN_GET_FOLDER_TOKEN = 102;
    private static final int TOKEN_DELETE_ORS_SSF = 103;

    /**
     * Column order does not matter because values are read by name with getColumnIndexOrThrow,
     * which throws if either column is missing from the result.
     */
    private static final String[] GROUP_PROJECTION = new String[] {
            "folder_token",
            "ors_region_url"
    };

    /**
     * Set once by postpone and never cleared, so after the first reported error any later failure
     * is only logged.
     */
    private boolean mStopped = false;

    private String mFolderToken;
    private String mOrsRegionUrl;
    private QueryHandler mQueryHandler;
    private String mDirectoryName;
    private String mGroupId;
    private ShareListener removeListener;

    /**
     * One timeout setting, applied to the remote removal request.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);

    /**
     * Together with a non-null response param, this decides whether a successful removal lowers
     * the cached byte usage by mMediaSize.
     */
    private boolean mReduceQuota;

    private long mMediaSize;

    public RemoveDirectoryPublicTransaction(Context context, String directoryName, String groupId, String appid,
            String cid, ShareListener removeListener, long mediaSize, boolean reduceQuota) {
        super(context, null);
        mShareAppid = appid;
        mShareCid = cid;
        mDirectoryName = directoryName;
        mGroupId = groupId;
        this.removeListener = removeListener;
        mReduceQuota = reduceQuota;
        mMediaSize = mediaSize;
        // The handler is bound to the context's resolver here, so start can be called right after
        // construction.
        mQueryHandler = new QueryHandler(context.getContentResolver());
    }

    private SsfListener mSsflistener = new SsfListener() {
        @Override
        public void onResponse(int id, Object param, SsfResult result, Object userData) {
            // Any non-200 status is an error: the branches below turn the SSF result into the SDK
            // error code given to postpone, and the method returns without touching quota or
            // reporting success.
            if (result.httpStatusCode != 200) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);

                int errorCode = -1;

                if (result.resultCode == 0) {
                    postpone(401, -1, "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    RLog.e("consume cancel error, this is just for release thread", TAG);
                } else if (result.resultCode == 11001) {
                    // Request timeout.
                    postpone(401, -2, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    // No network connection
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        RLog.e(new Throwable(result.serverErrorMsg), TAG);
                        postpone(401, -10, "No network connection");
                    }
                } else {
                    // The result code sets a base value (12000 gives -11, 11000 gives -12,
                    // otherwise -1), and the server code can override it: 12001 gives -3, and any
                    // negative server code is passed through unchanged. For example, resultCode
                    // 12000 with serverErrorCode -5 ends as -5.
                    if (result.resultCode == 12000) {
                        errorCode = -11;
                    } else if (result.resultCode == 11000) {
                        errorCode = -12;
                    }
                    if (result.serverErrorCode == 12001L) {
                        errorCode = -3;
                    } else if (result.serverErrorCode < 0) {
                        errorCode = (int)result.serverErrorCode;
                    }
                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);
                    postpone(401, errorCode, result.serverErrorMsg);
                }
                return;
            }

            switch (id) {
                case TOKEN_DELETE_ORS_SSF:
                    // Quota is adjusted only when the server returned a payload and the caller
                    // asked for the reduction.
                    if (param != null && mReduceQuota) {
                        restoreQuota(mMediaSize);
                    }
                    // Success is delivered through CommonApplication.post rather than called from
                    // inside this callback.
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse ret = new ShareResponse();
                            ret.initRemoveDirectoryResponse(mMediaToken);
                            removeListener.onSuccess(ret);
                        }
                    });
                    break;
            }
        }

        @Override
        public void onProgress(int id, int progress, Object userData) {
            RLog.i("RemoveShare _ onProgress", TAG);
        }
    };

    private void restoreQuota(long mediaSize) {
        Bundle bundle = RQuota.get();
        if (bundle != null) {
            // Usage never goes below zero: with usage 1000 and a media size of 1500 the stored
            // value becomes 0, which replaces the old value through RQuota.putQuota.
            long usage = bundle.getLong("byte_usage");
            long restored = usage - mediaSize;
            if (restored <= 0)
                restored = 0;
            RLog.i(String.format(Locale.US, "Restore usage %d -> %d", usage, restored), TAG);
            RQuota.putQuota(restored, null);
        }
    }

    /**
     * Single exit for all errors: the first call marks the transaction stopped and posts one error
     * tagged with the directory name, and later calls only log and return. A null listener still
     * marks the transaction stopped.
     */
    private void postpone(int httpStatusCode, final int errorcode, final String requestErrorString) {
        if (mStopped) {
            RLog.i("Already stopped mid=" + mMediaId, TAG);
            return;
        }

        mStopped = true;

        if (removeListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    EnhancedShareErrorResponse error = Utils.getError(errorcode, requestErrorString);
                    error.setDirectory(mDirectoryName);
                    removeListener.onError(error);
                }
            });
        }
    }

    /**
     * Used by the query path, so database failures follow the same one-shot reporting as network
     * errors.
     */
    private void stopByError(Integer errorCode, String errMsg) {
        postpone(401, errorCode, errMsg);
    }

    @Override
    public void start() {
        RLog.i("mDirectoryName = " + mDirectoryName, TAG);

        // Builds GroupInfo.CONTENT_URI/group_id/<groupId>; the group id is also passed as the
        // query cookie.
        Uri uri = Uri.withAppendedPath(
                Uri.withAppendedPath(RShare.GroupInfo.CONTENT_URI, "group_id"), mGroupId);
        mQueryHandler.startQuery(TOKEN_GET_FOLDER_TOKEN, mGroupId, uri, GROUP_PROJECTION, null, null, null);
    }

    private class QueryHandler extends RQueryHandler {

        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public void handleMessage(Message msg) {
            // Lets the base handler dispatch first, then logs which step the message belonged to.
            super.handleMessage(msg);
            RLog.i("QueryHandler " + token2str(msg.what), TAG);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            RLog.i("###onQueryComplete " + token2str(token), TAG);
            switch (token) {
                case TOKEN_GET_FOLDER_TOKEN:
                    // A missing or empty cursor means the group is not in the local table and is
                    // reported as -48; only the first row is read.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        mFolderToken = cursor.getString(cursor.getColumnIndexOrThrow("folder_token"));
                        mOrsRegionUrl = cursor.getString(cursor.getColumnIndexOrThrow("ors_region_url"));
                        // Both values must be present before any network call; if either is
                        // missing, -47 is reported and the flow ends here.
                        if (mFolderToken == null || mOrsRegionUrl == null) {
                            RLog.e("Folder Token is null for the group ID " + mGroupId, TAG);
                            stopByError(-47, "folder token is null in DB");
                            break;
                        }
                        // This is the second step: the reply comes back to mSsflistener under
                        // TOKEN_DELETE_ORS_SSF, the only id its success branch acts on.
                        FileManager.removeDirectoryPublic(CommonApplication.getSsfClient(null), TOKEN_DELETE_ORS_SSF, null,
                                mSsflistener, null, mDirectoryName, mFolderToken, mGroupId, mConnectionTimeout);
                    } else {
                        RLog.e("Cursor is null for groupID " + mGroupId, TAG);
                        stopByError(-48, "GroupID is null in DB");
                        break;
                    }
                    break;
            }
            // The cursor is closed after every outcome, including both error exits, because those
            // use break rather than return.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Unknown tokens keep their number, so 7 becomes TOKEN_UNKNOWN (7).
     */
    public String token2str(int token) {
        String name;
        switch (token) {
            case TOKEN_GET_FOLDER_TOKEN:
                name = "TOKEN_GET_FOLDER_TOKEN";
                break;
            case TOKEN_DELETE_ORS_SSF:
                name = "TOKEN_DELETE_ORS_SSF";
                break;
            default:
                name = "TOKEN_UNKNOWN (" + token + ")";
                break;
        }
        return name;
    }
}
