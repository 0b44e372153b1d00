/*
 * Removes a piece of shared content with two chained server calls and reports the outcome to a
 * ShareListener. start deletes the shared-contents record. When that answers 200, mSsflistener
 * removes the private directory, and when that also answers 200 it can lower the stored quota and
 * posts success with the content token. Each failure, including an IllegalStateException thrown by
 * the first call, goes through postpone, which reports at most one error. mStopped and mRestored
 * keep the error report and the quota update to one occurrence each.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShareApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.share.ShareManager;

import java.util.Locale;

public class RemoveShareTranasction extends Transaction {

    private static final String TAG = RemoveShareTranasction.class.getSimpleName();

    /**
     * Only 102 and 103 are sent as request ids, and the listener chains 102 into 103.
     */
    private static final int TOKEN_REMOVE_SHARE = 101;
    private static final int TOKEN_DELETE_SHARE_SSF = 102;
    private static final int TOKEN_DELETE_ORS_SSF = 103;

    private boolean mStopped = false;
    /**
     * Set on the first restoreQuota call, so a repeated success callback cannot subtract the size
     * or the file count twice.
     */
    private boolean mRestored = false;

    private String mDirectoryName;
    private String mGcmPriority;
    private ShareListener removeListener;
    private String mContentToken;

    /**
     * The same timeout object is passed to both requests in the chain.
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(75000, 0, 2f);

    private boolean mReduceQuota;

    private long mMediaSize;

    public RemoveShareTranasction(Context context, String contentToken, String directoryName, GcmType type,
            ShareListener removeListener, boolean reduceQuota, long mediaSize) {
        super(context, contentToken);
        mDirectoryName = directoryName;
        // The string form of the GCM type is sent with the delete request as its priority.
        mGcmPriority = type.toString();
        this.removeListener = removeListener;
        mMediaSize = mediaSize;
        mReduceQuota = reduceQuota;
        // Kept so error responses can name the content; the base class also receives this token.
        mContentToken = contentToken;
    }

    private SsfListener mSsflistener = new SsfListener() {
        @Override
        public void onResponse(int id, Object param, SsfResult result, Object userData) {
            // Any non-200 response stops the chain, so the second request is never sent if the
            // first one fails.
            if (result.httpStatusCode != 200) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);

                int errorCode = -1;

                if (result.resultCode == 0) {
                    postpone(401, -1, "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {
                    // Cancel results are only logged, so the listener gets neither an error nor a
                    // success.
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
                    // The error code starts at -1 and becomes -11 for result 12000 or -12 for
                    // 11000. The server code then overrides it: 12001 gives -3, and a negative
                    // server code is used unchanged.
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

            switch(id) {
                // The first request succeeded, so the second one is started under
                // TOKEN_DELETE_ORS_SSF and reuses this listener.
                case TOKEN_DELETE_SHARE_SSF:
                    FileManager.removeDirectoryPrivate(CommonApplication.getSsfClient(null), TOKEN_DELETE_ORS_SSF, mMediaToken,
                            mSsflistener, null, mDirectoryName, mConnectionTimeout);
                    break;
                case TOKEN_DELETE_ORS_SSF:
                    // Quota changes only after both requests succeed, and only if the caller asked
                    // for it and the server returned a param.
                    if (param != null && mReduceQuota) {
                        restoreQuota(mMediaSize);
                    }
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse ret = new ShareResponse();
                            // The response's content URLs are set to null.
                            ret.setContentToken(mMediaToken);
                            ret.setContentUrls(null);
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
        if (!mRestored) {
            mRestored = true;

            Bundle bundle = RQuota.get();
            if (bundle != null) {
                long usage = bundle.getLong("byte_usage");
                int fileCount = bundle.getInt("uploaded_file_count");
                // Byte usage is clamped at zero and the file count drops by one; for example,
                // usage 4000, count 3 and size 1500 become 2500 and 2.
                long restored = usage - mediaSize;
                if (restored <= 0)
                    restored = 0;
                int countResotred = fileCount - 1;

                bundle.putLong("byte_usage", restored);
                bundle.putInt("uploaded_file_count", countResotred);
                RLog.i(String.format(Locale.US, "Restore usage %d -> %d", usage, restored), TAG);
                RLog.i(String.format(Locale.US, "Restore fileCount %d -> %d", fileCount, countResotred), TAG);

                // Both updated values are written back in the same bundle through the quota DB
                // handler.
                RShareApplication.getRQuotaDbHandler().put(bundle);
            }
        }
    }

    /**
     * The first error wins: it sets mStopped and posts one error tagged with mContentToken, and
     * later calls only log.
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
                    error.setContentToken(mContentToken);
                    removeListener.onError(error);
                }
            });
        }
    }

    @Override
    public void start() {
        // The exception is caught here, so it is reported as error -47 instead of escaping start.
        try {
            ShareManager.deleteSharedContentsInfo(CommonApplication.getSsfClient(null), TOKEN_DELETE_SHARE_SSF,
                    mMediaToken, mSsflistener, true, mGcmPriority, mConnectionTimeout);
        } catch (IllegalStateException e) {
            RLog.e("JSON parser error. checking correct response value." + Log.getStackTraceString(e), TAG);
            postpone(401, -47, RShare.result2str(-47));
        }
    }

    /**
     * Only TOKEN_REMOVE_SHARE has a name here; any other token is logged with its number, for
     * example TOKEN_UNKNOWN (102).
     */
    public String token2str(int token) {
        String name;
        switch (token) {
            case TOKEN_REMOVE_SHARE:
                name = "TOKEN_REMOVE_SHARE";
                break;
            default:
                name = "TOKEN_UNKNOWN (" + token + ")";
                break;
        }
        return name;
    }
}
