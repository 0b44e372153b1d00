/*
 * Deletes a shared content entry on the SSF server and reports the outcome to a ShareListener.
 * start sends one delete request with id 102 and mSsflistener as the callback. A 200 reply posts a
 * ShareResponse to onSuccess. Any other status is mapped to a negative error code and passed to
 * stop, which posts it to onError. The mStopped flag is shared by the callback and stop, so only
 * the first failure reaches the listener.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;

public class DeleteShareTransaction extends Transaction {

    /**
     * String form of the GcmType given to the constructor, sent along with the delete request.
     */
    private String mGcmPriority;
    /**
     * Token passed to the constructor, copied into every error response so the caller can match
     * the failure to its request.
     */
    private String mContentToken;

    private static final String TAG = RemoveShareTranasction.class.getSimpleName();
    /**
     * Set by the first stop call; after that stop only logs, and a later no-connection result is
     * not reported.
     */
    private boolean mStopped = false;

    private ShareListener removeListener;

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

    /**
     * Request id passed to deleteSharedContentsInfo and matched in onResponse and token2str.
     */
    private static final int TOKEN_DELETE_SHARE_SSF = 102;



    public DeleteShareTransaction(Context context, String token, GcmType gcmAppId,
                                  String shareAppId, String shareCid,
                                  ShareListener removeListener) {

        super(context, token);

        mShareAppid = shareAppId;
        mShareCid = shareCid;
        // mContentToken keeps the same token given to the base constructor, for use in error
        // responses.
        mContentToken = token;

        // gcmAppId must be non-null, since toString is called on it here.
        mGcmPriority = gcmAppId.toString();
        this.removeListener = removeListener;
    }

    private SsfListener mSsflistener = new SsfListener() {
        @Override
        public void onProgress(int requestId, int progress, Object userParam) {

            RLog.i("RemoveShare _ onProgress", TAG);
        }

        @Override
        public void onResponse(int requestId, Object contents, SsfResult result, Object userParam) {

            // Only status 200 counts as success; every other status goes through the error mapping
            // below.
            if (result.httpStatusCode == 200) {

                switch (requestId) {
                case TOKEN_DELETE_SHARE_SSF:

                    // The success response is built and delivered inside a posted Runnable rather
                    // than directly in the SSF callback.
                    CommonApplication.post(new Runnable() {

                        @Override
                        public void run() {

                            ShareResponse response = new ShareResponse();
                            response.initDeleteShareResponse(mMediaToken);
                            removeListener.onSuccess(response);
                        }
                    });

                    break;
                }
            } else {

                RLog.i("Http status code = " + result.httpStatusCode, TAG);

                int error = -1;

                // Result code 0 reports -1, 11001 reports -2, and 11002 reports -10 unless stop
                // has already run.
                if (result.resultCode == 0) {
                    stop(401, -1, "Error but VolleyError is null");
                } else if (result.resultCode == 10006) {

                    // Result code 10006 is only logged; stop is not called, so the listener gets
                    // no callback for it.
                    RLog.e("consume cancel error, this is just for release thread", TAG);

                } else if (result.resultCode == 11001) {
                    stop(401, -2, "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    if (mStopped) {
                        /* do not consider error when stopped manually */
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {

                        Throwable cause = new Throwable(result.serverErrorMsg);
                        RLog.e(cause, TAG);
                        stop(401, -10, "No network connection");
                    }
                } else {

                    // The error code is chosen in order: -1 by default, -11 for result 12000, -12
                    // for result 11000, then replaced by -3 when serverErrorCode is 12001 or by
                    // serverErrorCode itself when it is negative. For example, result 12000 with
                    // serverErrorCode -7 gives -7, and result 12000 with serverErrorCode 0 gives
                    // -11.
                    if (result.resultCode == 12000) {

                        error = -11;
                    } else if (result.resultCode == 11000) {

                        error = -12;
                    }


                    if (result.serverErrorCode == 12001) {
                        error = -3;
                    } else if (result.serverErrorCode < 0) {
                        error = (int) result.serverErrorCode;
                    }


                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.serverErrorMsg + "]", TAG);

                    stop(401, error, result.serverErrorMsg);
                }
            }
        }
    };




    /**
     * Only error and errorMsg feed the response, which Utils.getError builds and which then
     * carries mContentToken.
     */
    private void stop(final int response, final int error, final String errorMsg) {

        if (mStopped) {

            RLog.i("Already stopped mid=" + mMediaId, TAG);

        } else {

            // The flag is set before posting, so a second stop that arrives before the Runnable
            // runs is still ignored.
            mStopped = true;

            if (removeListener != null) {
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {

                        EnhancedShareErrorResponse errorResponse = Utils.getError(error, errorMsg);

                        errorResponse.setContentToken(mContentToken);

                        removeListener.onError(errorResponse);
                    }
                });
            }
        }
    }


    @Override
    public void start() {

        // The true flag and the priority string are passed to ShareManager as given; the reply
        // arrives in mSsflistener with request id 102.
        ShareManager.deleteSharedContentsInfo(CommonApplication.getSsfClient(null), TOKEN_DELETE_SHARE_SSF, mMediaToken,
                mSsflistener, true, mGcmPriority, mConnectionTimeout);

    }

    /**
     * Maps a request id to a readable name for logging; for example, 102 gives
     * "TOKEN_DELETE_SHARE_SSF" and 7 gives "TOKEN_UNKNOWN (7)".
     */
    public String token2str(int requestId) {
        String apiName = null;
        switch (requestId) {
            case TOKEN_DELETE_SHARE_SSF:
                apiName = "TOKEN_DELETE_SHARE_SSF";
                break;

            default:
                apiName = "TOKEN_UNKNOWN (" + requestId + ")";
        }
        return apiName;
    }

}
