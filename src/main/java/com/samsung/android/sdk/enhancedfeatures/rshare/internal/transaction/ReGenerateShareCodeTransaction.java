/*
 * Asks the share server to create a new share code for an existing contents token, optionally
 * sending a new content list, and reports the newest code and its expiry to a ShareListener.
 * start() builds an UpdateSharedContentsRequest with create_share_code set and hands it to
 * ShareManager. mSsfListener sends failures to stop(), which maps them to SDK error codes, and on
 * success it posts a ShareResponse. stop() here cancels nothing; it only reports.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.ShareListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.ReGenerateShareCodeRequest;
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

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

public class ReGenerateShareCodeTransaction extends Transaction {

    private static final String TAG = ReGenerateShareCodeTransaction.class.getSimpleName();

    private ShareListener mListener;

    private ReGenerateShareCodeRequest mRequest;

    /**
     * Built in the constructor and attached to the request in start().
     */
    private ConnectTimeout mConnectionTimeout;

    public ReGenerateShareCodeTransaction(Context context, ReGenerateShareCodeRequest request, ShareListener listener) {
        super(context);

        this.mRequest = request;
        this.mListener = listener;

        mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0f);
    }

    /**
     * Only logs; neither cancel nor pause affects a request that has already been sent.
     */
    @Override
    public void cancel(int transactionId) {
        RLog.i("UpdateShareCodeTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int transactionId) {
        RLog.i("UpdateShareCodeTransaction paused ", TAG);
    }

    /**
     * Builds the error with a summary such as "st=300 r=-10", sets its request token from the
     * request's reqId and posts onError; when the listener is null it only logs.
     */
    private void stop(int reason, int err, String message) {
        String finalErrorMsg = String.format(Locale.US,
                "Fail to UpdateShareCodeTransaction, st=%d r=%d ", reason, err);
        final EnhancedShareErrorResponse error_response = Utils.getError(err, message, finalErrorMsg);
        error_response.setRequestToken(mRequest.getReqId());
        if (mListener != null) {
            CommonApplication.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onError(error_response);
                }
            });
        }
        RLog.i(finalErrorMsg, TAG);
    }

    private void stopByError(Integer err, String message) {
        stop(401, err, message);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onResponse(final int requestId, Object response, SsfResult ssfResult, Object userData) {

            // Result codes 0 and 11001 end with -1 and -2. Code 11002 ends with -10 under reason
            // 300, while the other failures use 401.
            if (ssfResult.httpStatusCode != 200) {
                RLog.i("Http status code = " + ssfResult.httpStatusCode, TAG);

                if (ssfResult.resultCode == 0) {
                    stopByError(-1, "Error but VolleyError is null");
                    return;
                } else if (ssfResult.resultCode == 11001) {
                    stopByError(-2, "Network timeout occurs.");
                    return;
                } else if (ssfResult.resultCode == 11002) {
                    RLog.e(new Throwable(ssfResult.serverErrorMsg), TAG);
                    stop(300, -10, "No network connection");
                    return;
                }

                // Starts from a base value chosen by resultCode, which serverErrorCode can
                // replace: 12001 gives -3, and a negative value is used as it is. For example,
                // resultCode 11000 with serverErrorCode 0 reports -12.
                int error_code = -1;

                if (ssfResult.resultCode == 12000)
                    error_code = -11;
                else if (ssfResult.resultCode == 11000)
                    error_code = -12;

                if (ssfResult.serverErrorCode == 12001L)
                    error_code = -3;
                else if (ssfResult.serverErrorCode < 0)
                    error_code = (int) ssfResult.serverErrorCode;

                RLog.e("HTTP ERROR [" + ssfResult.httpStatusCode + " : "
                        + ssfResult.serverErrorMsg + "]", TAG);
                stop(401, error_code, ssfResult.serverErrorMsg);

                return;
            }

            // A 200 reply that did not parse, or that parsed with an empty share_code list, ends
            // with -11.
            final UpdateSharedContentsResponse res = (UpdateSharedContentsResponse) response;
            if (res != null) {
                if (res.share_code.isEmpty()) {
                    stopByError(-11, "Server Internal error. Empty share code list ");
                }
                else {
                    CommonApplication.post(new Runnable() {
                        @Override
                        public void run() {
                            final ShareResponse response = new ShareResponse();
                            // The token is the request id that arrived with this response.
                            response.setRequestToken(requestId);
                            response.setContentsTokenDetails(res.getContents());
                            response.setContentToken(res.contentToken());
                            // Treats the last share code as the current one: with three entries,
                            // index 2 supplies both the code and the expiry time.
                            final int last_index = res.share_code.size() - 1;
                            response.setShareCode(res.share_code.get(last_index).share_code);
                            response.setExpiryTime(res.share_code.get(last_index).expired_time);
                            response.setContentsTotalToUpload(res.contents_total_to_upload);
                            mListener.onSuccess(response);

                        }
                    });
                }
            }else{
                stopByError(-11, "Server Internal error. can not parse to received data.");
            }
        }

        @Override
        public void onProgress(int id, int persent, Object data) {

        }

    };

    @Override
    public void start() {
        // Fills the request from the caller's ReGenerateShareCodeRequest and adds the reqId, the
        // contents token and the device's default time zone ID.
        UpdateSharedContentsRequest updateSharedContentsRequest = new UpdateSharedContentsRequest();
        ArrayList<ContentForShare> contentsList = new ArrayList<ContentForShare>();

        //does not add file contents for generate code.
        if (mRequest.getContents() == null) {
            RLog.i("does not add file contents for generate code.", TAG);
            // A null content list stays null in the body instead of becoming an empty list; a
            // non-null list, even an empty one, is converted item by item.
            contentsList = null;
        } else {
            RLog.i("added file contents for re-generate code", TAG);
            for (ContentItem item : mRequest.getContents()) {
                contentsList.add(new ContentForShare(item.getOriginal(), item.getContentType(), item
                        .getExtraAttr()));
            }
        }

        updateSharedContentsRequest.setReqId(mRequest.getReqId());
        updateSharedContentsRequest.setSsfClient(CommonApplication.getSsfClient(null));
        updateSharedContentsRequest.setTimeout(mConnectionTimeout);
        updateSharedContentsRequest.setContentsToken(mRequest.getContentsToken());
        updateSharedContentsRequest.setTimeZone(TimeZone.getDefault().getID());
        updateSharedContentsRequest.setCallback(mSsfListener);

        UpdateSharedContentsRequest.Body body = new UpdateSharedContentsRequest.Body(contentsList);
        // Always asks for a new share code to be created; the success path depends on this because
        // it reads share_code.
        body.setCreate_share_code(true);
        updateSharedContentsRequest.setBody(body);
        ShareManager.updateSharedContents(updateSharedContentsRequest);
    }
}
