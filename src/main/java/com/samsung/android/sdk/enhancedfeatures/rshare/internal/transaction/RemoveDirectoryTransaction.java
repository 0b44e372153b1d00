/*
 * Removes a private directory on the server with one asynchronous request and reports the result
 * to a ShareListener. start sends the removal at once, with no local lookup, and mSsflistener
 * handles the reply. A non-200 answer is turned into an SDK error code and passed to postpone,
 * which reports at most one error. A 200 answer can lower the cached quota usage and then reports
 * success, and mStopped is the only state shared between these paths.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RQuota;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.file.FileManager;

import java.util.Locale;

public class RemoveDirectoryTransaction extends Transaction {

    private static final String TAG = RemoveDirectoryTransaction.class.getSimpleName();

    /**
     * The only request token this class sends; the listener's success branch acts on it alone.
     */
    private static final int TOKEN_DELETE_ORS_SSF = 103;

    /**
     * Set once by postpone; it stops a second error callback from being posted.
     */
    private boolean mStopped = false;

    private String mDirectoryName;
    private String mGcmPriority;
    private ShareListener removeListener;

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2f);

    /**
     * Quota is lowered only when this is true and the server response carries a non-null param.
     */
    private boolean mReduceQuota;

    private long mMediaSize;

    public RemoveDirectoryTransaction(Context context, String directoryName, String appid,
            String cid, ShareListener removeListener, long mediaSize, boolean reduceQuota) {
        super(context, null);
        mShareAppid = appid;
        mShareCid = cid;
        mDirectoryName = directoryName;
        this.removeListener = removeListener;
        mReduceQuota = reduceQuota;
        mMediaSize = mediaSize;
    }

    private SsfListener mSsflistener = new SsfListener() {
        @Override
        public void onResponse(int id, Object param, SsfResult result, Object userData) {
            // Non-200 responses never reach the success switch: each branch below either logs or
            // hands a mapped code to postpone, and then the method returns.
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
                    // The base code comes from resultCode (12000 to -11, 11000 to -12, otherwise
                    // -1) and is then overridden by the server code: 12001 becomes -3, and any
                    // negative server code is kept as is. For example, resultCode 11000 with
                    // serverErrorCode 12001 gives -3.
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
                    if (param != null && mReduceQuota) {
                        restoreQuota(mMediaSize);
                    }
                    // The success response carries mMediaToken and is posted through
                    // CommonApplication.post instead of being called inside this callback.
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
            long usage = bundle.getLong("byte_usage");
            // The result is clamped at zero, so usage 200 minus size 500 stores 0 rather than a
            // negative value.
            long restored = usage - mediaSize;
            if (restored <= 0)
                restored = 0;
            RLog.i(String.format(Locale.US, "Restore usage %d -> %d", usage, restored), TAG);
            RQuota.putQuota(restored, null);
        }
    }

    /**
     * The first call wins: it sets mStopped and posts one error tagged with the directory name,
     * and later calls only log. A null listener still marks the transaction stopped.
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

    @Override
    public void start() {
        RLog.i("mDirectoryName = " + mDirectoryName, TAG);
        // This is the only step: the reply reaches mSsflistener with id TOKEN_DELETE_ORS_SSF, and
        // the configured timeout applies to this request.
        FileManager.removeDirectoryPrivate(CommonApplication.getSsfClient(null), TOKEN_DELETE_ORS_SSF, mMediaToken,
                mSsflistener, null, mDirectoryName, mConnectionTimeout);
    }

    public String token2str(int token) {
        String name;
        switch (token) {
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
