/*
 * Asks the server to generate share contents for a CreateShareCodeRequest and reports the outcome
 * to the ShareListener. start() first runs isAuth(), which posts its own error to the listener
 * when the user is not authenticated. Once the check passes, start() builds a ShareContentsRequest
 * body from the request, wraps it in a GenerateShareContentsRequest wired to mSsfListener, and
 * passes it to ShareManager.shareContents. The listener's onResponse either maps a non-200 result
 * to an error code and posts onError through stop(), or copies the response fields into a
 * ShareResponse and posts onSuccess. Every listener call goes through CommonApplication.post
 * rather than being made inside the callback.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.CreateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GcmType;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.GenerateShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsRequest;
import com.samsung.android.sdk.ssf.share.io.ShareContentsResponse;

import java.util.Locale;
import java.util.TimeZone;

public class CreateShareCodeTransaction extends Transaction {

    private static final String TAG = CreateShareCodeTransaction.class.getSimpleName();

    /**
     * Used as both the request id and the tag of the single request sent from start(), so
     * onResponse does not need to check reqId.
     */
    private static final int TOKEN_CREATE_SHARE_CODE = 104;
    private ShareListener mListener;
    private CreateShareCodeRequest mRequest;
    /**
     * One timeout object shared by the request built in start().
     */
    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int responseCode, Object user_data) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object user_data) {
            // The non-200 branch picks a code in this order. Result code 0 gives -1, 11001 gives
            // -2, and 11002 gives -10 with status 300. Any other result code goes to the last
            // branch. There, 12000 gives -11 and 11000 gives -12, but a server error code then
            // overrides that: 12001 gives -3, and a negative value is passed through unchanged.
            // For example, result code 12000 with server code -5 ends as -5.
            if (result.httpStatusCode != 200) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                // Default for the final branch when neither the result code nor the server error
                // code maps to anything.
                int resultCode = -1;

                if (result.resultCode == 0) {
                    stopByError(-1,
                            "Error but VolleyError is null");

                } else if (result.resultCode == 11001) {
                    stopByError(-2,
                            "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    RLog.e(new Throwable(result.serverErrorMsg), TAG);
                    stop(300,
                            -10,
                            "No network connection");
                } else {
                    if (result.resultCode == 12000) {
                        resultCode = -11;
                    } else if (result.resultCode == 11000) {
                        resultCode = -12;
                    }

                    // Checked after the result-code mapping so that a server error code takes
                    // precedence over it.
                    if (result.serverErrorCode == 12001L) {
                        resultCode = -3;
                    } else if (result.serverErrorCode < 0) {
                        resultCode = (int)result.serverErrorCode;
                    }

                    RLog.e("HTTP ERROR [" + result.httpStatusCode + " : "
                            + result.serverErrorMsg + "]", TAG);
                    stopByError(resultCode, result.serverErrorMsg);
                }
            } else {
                // Casting null does not throw, so the cast can come before the null check below.
                final ShareContentsResponse contentsResponse = (ShareContentsResponse)response;
                if (response == null) {
                    stopByError(-11,
                            "Server Internal error. can not parse to received data.");
                } else {
                    // The ShareResponse is built and delivered inside the posted Runnable, so the
                    // listener gets it through CommonApplication.post.
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            ShareResponse mShareCodeResponse = new ShareResponse();
                            mShareCodeResponse.setUrl(contentsResponse.getUrl());
                            mShareCodeResponse.setContentToken(contentsResponse.getContentToken());
                            mShareCodeResponse.setExpiryTime(contentsResponse.getExpiredTime());
                            mShareCodeResponse.setShareCode(contentsResponse.getShareCode());
                            mShareCodeResponse.setShareType(contentsResponse.share_type);
                            mListener.onSuccess(mShareCodeResponse);
                        }
                    });
                }

            }
        }

        // Reports the error with status 401 in the error text; the real HTTP status appears only
        // in the earlier log line.
        private void stopByError(Integer errorCode, String msg) {
            stop(401, errorCode, msg);
        }

        // Formats the status and code into a detail message, such as "st=401 r=-2". It turns this
        // message and msg into an EnhancedShareErrorResponse through Utils.getError, then posts
        // onError and logs the message.
        private void stop(int httpStatus, int errorCode, final String msg) {
            final String errMsg = String.format(Locale.US,
                    "Fail to CreateShareCodeTransaction, st=%d r=%d ", httpStatus, errorCode);
            final EnhancedShareErrorResponse errRes = Utils.getError(errorCode,
                    msg,
                    errMsg);

            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(errRes);
                }
            });
            RLog.i(errMsg, TAG);
        }

    };

    /**
     * Only stores the request and listener; nothing is sent until start() is called.
     */
    public CreateShareCodeTransaction(
            Context context,
            CreateShareCodeRequest request,
            ShareListener listener) {
        super(context);
        mListener = listener;
        mRequest = request;
    }

    @Override
    public void cancel(int reqid) {
        RLog.i("UpdateShareCodeTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int reqid) {
        RLog.i("UpdateShareCodeTransaction paused ", TAG);
    }

    @Override
    public void start() {
        // When isAuth() fails it has already posted an error to the listener, so start() only logs
        // and sends nothing.
        if (!isAuth()) {
            RLog.e("CreateShareCode isAuth failed", TAG);
        } else {
            ShareContentsRequest contentsRequest = new ShareContentsRequest();

            // A null or empty app name falls back to "remoteshare" as the content type.
            if (TextUtils.isEmpty(mRequest.getAppName())) {
                contentsRequest.type = "remoteshare";
            } else {
                contentsRequest.type = mRequest.getAppName();
            }

            contentsRequest.share_type = 3;
            // No content list is sent; only the expected count goes in, as a string, so a count of
            // 5 becomes "5".
            contentsRequest.contents = null;
            contentsRequest.contents_total_to_upload = Integer.toString(mRequest
                    .getContentsCount());
            contentsRequest.description = mRequest.getDescription();
            contentsRequest.title = mRequest.getTitle();

            // mGcmPriority is an inherited field; it is set here and sent below as its toString()
            // value.
            mGcmPriority = GcmType.NORMAL;

            GenerateShareContentsRequest req = new GenerateShareContentsRequest();
            req.setSsfClient(CommonApplication.getSsfClient(null));
            req.setReqId(TOKEN_CREATE_SHARE_CODE);
            req.setCallback(mSsfListener);
            req.setBody(contentsRequest);
            req.setUserData(null);
            // Sends the device's default time zone ID, for example "Europe/Berlin".
            req.setTimeZone(TimeZone.getDefault().getID());
            req.setSendPush(false);
            req.setTag(TOKEN_CREATE_SHARE_CODE);
            req.setGcmType(mGcmPriority.toString());
            req.setTimeout(mConnectionTimeout);
            req.setSilencePush(false);
            ShareManager.shareContents(req);
        }
    }

    /**
     * Returns true only when EasySignUpInterface.isAuth reports an authenticated user. It posts
     * error -13 when the user is not authenticated, and error -46 when the check throws
     * SecurityException. Callers therefore must not post a second error on a false result.
     */
    private boolean isAuth() {
        boolean isAuth = false;
        try {
            if (!EasySignUpInterface.isAuth(mContext)) {
                RLog.i("user not authenticated", TAG);
                final EnhancedShareErrorResponse errRes = Utils.getError(-13,
                        "authentication failed",
                        "unable to authenticate user");
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onError(errRes);
                    }
                });
            } else {
                isAuth = true;
            }
        } catch (SecurityException e) {
            RLog.i("Permission exception error", TAG);
            final EnhancedShareErrorResponse errRes = Utils.getError(-46,
                    "Permission exception error",
                    "Required permission not found");
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(errRes);
                }
            });
        }
        return isAuth;
    }

}
