/*
 * Sends an update of a share's contents to the server and reports the new share code to a
 * ShareListener. start() copies each ContentItem of the request into a ContentForShare and fills
 * an UpdateSharedContentsRequest with the contents token, request id, device time zone and
 * mSsfListener. It then hands that request to ShareManager. mSsfListener maps the result to a
 * ShareResponse for onSuccess, or via stop to an EnhancedShareErrorResponse for onError, and both
 * are delivered through CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UpdateShareCodeRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.data.ContentItem;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.share.ShareManager;
import com.samsung.android.sdk.ssf.share.io.ContentForShare;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsRequest;
import com.samsung.android.sdk.ssf.share.io.UpdateSharedContentsResponse;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class UpdateShareCodeTransaction extends Transaction {

    private ShareListener mListener = null;
    private UpdateShareCodeRequest mRequest = null;
    private static final String TAG = UpdateShareCodeTransaction.class.getSimpleName();

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

    public UpdateShareCodeTransaction(Context context, UpdateShareCodeRequest request, ShareListener listener) {
        super(context);
        this.mRequest = request;
        this.mListener = listener;
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(final int reqWhat, final int bytes, Object userData) {

        }

        @Override
        public void onResponse(final int reqWhat, final Object data, SsfResult result, Object userData) {
            // On a non-200 status resultCode is checked first, and only the last branch looks at
            // serverErrorCode.
            if (result.httpStatusCode != HttpURLConnection.HTTP_OK) {
                RLog.i("Http status code = " + result.httpStatusCode, TAG);
                if (result.resultCode == 0) {
                    stopByError(-1,
                            "Error but VolleyError is null");
                } else if (result.resultCode == 11001) {
                    stopByError(-2,
                            "Network timeout occurs.");
                } else if (result.resultCode == 11002) {
                    RLog.e(new Throwable(result.serverErrorMsg), TAG);
                    // Reported with status 300, unlike the other failures, which go out with 401
                    // through stopByError or the final stop call.
                    stop(300, -10,
                            "No network connection");
                } else {
                    // The code defaults to -1, and 12000 or 11000 give -11 or -12. serverErrorCode
                    // 12001 then replaces it with -3, and any negative server code replaces it
                    // with that code. Example: resultCode 11000 with serverErrorCode 0 gives -12,
                    // while serverErrorCode -20 gives -20.
                    int errorCode = -1;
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
            } else {
                final UpdateSharedContentsResponse res = (UpdateSharedContentsResponse) data;
                // A 200 answer with no parsed body is reported as error -11 instead of as success.
                if (res != null) {
                    CommonApplication.post(new Runnable() {
                        public void run() {
                            ShareResponse response = new ShareResponse();
                            // reqWhat, the callback's request type, is echoed back as the
                            // response's request token.
                            response.setRequestToken(reqWhat);
                            response.setContentsTokenDetails(res.getContents());
                            response.setContentToken(res.contentToken());

                            // Only the first share code entry and its expiry time are used; an
                            // empty list leaves both unset on the response.
                            if (!res.share_code.isEmpty()) {
                                response.setShareCode(res.share_code.get(0).share_code);
                                response.setExpiryTime(res.share_code.get(0).expired_time);
                            }

                            response.setContentsTotalToUpload(res.contents_total_to_upload);
                            mListener.onSuccess(response);
                        }
                    });
                } else {
                    stopByError(-11,
                            "Server Internal error. can not parse to received data.");
                }
            }
        }
    };

    /**
     * Tags the error with the request id so the caller can match it to its request. The status
     * appears only in the message text, e.g. "st=401 r=-2" for a timeout.
     */
    private void stop(int status, int result, String resultMsg) {
        final String msg_err = String.format(Locale.US, "Fail to UpdateShareCodeTransaction, st=%d r=%d ", status,
                result);
        final EnhancedShareErrorResponse error = Utils.getError(result, resultMsg, msg_err);
        error.setRequestToken(mRequest.getReqId());
        if (mListener != null) {
            CommonApplication.post(new Runnable() {
                public void run() {
                    mListener.onError(error);
                }
            });
        }
        RLog.i(msg_err, TAG);
    }

    private void stopByError(Integer result, String resultMsg) {
        stop(401, result, resultMsg);
    }

    @Override
    public void cancel(int id) {
        RLog.i("UpdateShareCodeTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int id) {
        RLog.i("UpdateShareCodeTransaction paused ", TAG);
    }

    @Override
    public void start() {
        UpdateSharedContentsRequest updateShareRequest = new UpdateSharedContentsRequest();
        ArrayList<ContentForShare> contents = new ArrayList<>();
        // Each ContentItem becomes one ContentForShare holding its original, content type and
        // extra attributes, kept in the same order. An empty list sends an empty body.
        for(ContentItem item : mRequest.getContents()) {
            contents.add(new ContentForShare(item.getOriginal(), item.getContentType(), item.getExtraAttr()));
        }
        updateShareRequest.setReqId(mRequest.getReqId());
        updateShareRequest.setSsfClient(CommonApplication.getSsfClient(null));
        updateShareRequest.setTimeout(mConnectionTimeout);
        updateShareRequest.setContentsToken(mRequest.getContentsToken());
        // Sends the ID of the device's default time zone, for example "Europe/Berlin".
        updateShareRequest.setTimeZone(TimeZone.getDefault().getID());
        updateShareRequest.setCallback(mSsfListener);
        updateShareRequest.setBody(new UpdateSharedContentsRequest.Body(contents));
        // The result comes back to mSsfListener.onResponse, which was set as the callback just
        // above.
        ShareManager.updateSharedContents(updateShareRequest);
    }
}
