/*
 * Fetches the share policy from the server with ShareManager.getPolicy and passes the resulting
 * Bundle to a GetSharePolicyListener as a SharePolicyResponse. start() makes the single request.
 * mSsfListener then either posts onSuccess for a 200 response or maps the failure to a numbered
 * error, which stop() formats, logs and posts to onError. There is no database step and no request
 * tag.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.GetSharePolicyListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.SharePolicyResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Pref;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.share.ShareManager;

import java.net.HttpURLConnection;
import java.util.Locale;

public class GetSharePolicyTransaction extends Transaction {
    private static final String TAG = GetSharePolicyTransaction.class.getSimpleName();
    /**
     * Request id given to getPolicy and matched in onResponse.
     */
    private static final int TOKEN_GET_POLICY = 101;

    /**
     * May be null; both stop() and the success runnable check it before calling.
     */
    private GetSharePolicyListener mGetSharePolicyListener = null;

    private Pref mPref = Pref.getInstance();
    /**
     * Read only by the no-network branch; while it is false, that error is reported.
     */
    private boolean mStopped = false;


    public GetSharePolicyTransaction(Context context, String shareCID, String shareAppID, GetSharePolicyListener listener) {
        super(context);
        this.mShareCid = shareCID;
        this.mShareAppid = shareAppID;
        mGetSharePolicyListener = listener;
    }

    /**
     * Builds the error with Utils.getError, posts it when a listener is set and logs the status
     * twice. Example: stop(401, -11, msg) gives "Fail to show ORS policy, st=401 r=-11 ", with
     * Locale.US keeping the digits ASCII.
     */
    private void stop(int responseType, int responseError, String responseErrorStr) {
        final String eventStatus = String.format(Locale.US, "Fail to show ORS policy, st=%d r=%d ", responseType, responseError);
        final EnhancedShareErrorResponse error = Utils.getError(responseError, responseErrorStr, eventStatus);
        if (mGetSharePolicyListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mGetSharePolicyListener.onError(error);
                }
            });
        }

        // Logged once with the stored DUID as the second argument and once with TAG.
        RLog.i(eventStatus, mPref.getOrcaDuid());
        RLog.i(eventStatus, TAG);
    }

    /**
     * Every error path except no network uses type 401.
     */
    private void stopByError(Integer errorCode, String errString) {
        stop(401, errorCode, errString);
    }


    @Override
    public void cancel(int id) {
        // Only logs; the pending getPolicy request is left running.
        RLog.i("GetPolicyTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int id) {
        RLog.i("GetPolicyTransaction paused ", TAG);
    }

    @Override
    public void start() {
        // Unlike the ORS policy and timestamp requests, no connection timeout is passed here.
        ShareManager.getPolicy(CommonApplication.getSsfClient(null), TOKEN_GET_POLICY, mSsfListener);
    }


    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(int id, Object data, SsfResult resultObject, Object userData) {
            String errStr = "";
            // Any status other than 200 counts as failure; resultCode is examined only inside this
            // branch.
            if (resultObject.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + resultObject.httpStatusCode, TAG);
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
                    if (mStopped) {
                        RLog.i("NoConnectionError but it has already been paused", TAG);
                    } else {
                        RLog.e(new Throwable(resultObject.serverErrorMsg), TAG);
                        errStr = "No network connection";
                        // No network is the one case reported with type 300 and code -10.
                        stop(300, -10, errStr);
                    }
                } else {
                    // resultCode 12000 maps to -11 and 11000 to -12, and serverErrorCode 12001 or
                    // any negative value then overrides that. Example: resultCode 11000 with
                    // serverErrorCode 12001 reports -3, and with serverErrorCode 0 reports -12.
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
                    stop(401, errCode, resultObject.serverErrorMsg);
                }
            } else {
                // Only TOKEN_GET_POLICY gets a success callback.
                switch (id) {
                    case TOKEN_GET_POLICY:
                        // The body is cast to a Bundle, which the posted runnable wraps in a
                        // SharePolicyResponse.
                        final Bundle res = (Bundle) data;
                        CommonApplication.post(new Runnable() {
                            @Override
                            public void run() {
                                // The listener is checked inside the runnable, when the callback
                                // is delivered.
                                if (mGetSharePolicyListener != null) {
                                    mGetSharePolicyListener.onSuccess(new SharePolicyResponse(res));
                                }
                            }
                        });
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



}
