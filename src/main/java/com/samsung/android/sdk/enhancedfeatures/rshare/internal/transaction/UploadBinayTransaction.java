/*
 * Uploads one byte range of a file or stream to a URL and reports progress, success or failure to
 * an UploadBinaryListener. Construction fixes a transaction id and stores offset plus length in
 * the request's user data. start passes both, with mSsfListener, to
 * FileManager.uploadFileUsingToken. mSsfListener forwards byte progress and turns a 200 answer
 * into an UploadBinaryResponse. Other answers go to stop, which first cancels this transaction's
 * queued Volley requests and then posts the error; every listener call goes through
 * CommonApplication.post.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadBinaryListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.UploadBinaryRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadBinaryResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.UploadFileUsingTokenResponse;

import java.net.HttpURLConnection;

public class UploadBinayTransaction extends Transaction {
    private UploadBinaryListener mListener;
    private UploadBinaryRequest mRequest;
    /**
     * Identifies this upload's requests: cancel() compares it against each queued request's Long
     * tag.
     */
    private long mTransactionId;

    private static final String TAG = "UploadBinayTransaction";
    private static final int UPLOAD_BINARY_REQUEST_ID = 1;
    private static final String UPLOAD_BINARY_USERDATA_KEY_CONTENT_SIZE = "content_total_size";

    private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000, 2, 2.0F);

    public UploadBinayTransaction(Context context, UploadBinaryRequest request, UploadBinaryListener listener) {
        super(context);
        initTransaction(request, listener, 0);
    }
    public UploadBinayTransaction(Context context, UploadBinaryRequest request, UploadBinaryListener listener,
                                  long transactionId) {
        super(context);
        initTransaction(request, listener, transactionId);
    }

    private void initTransaction(UploadBinaryRequest request, UploadBinaryListener listener, long transactionId) {
        this.mListener = listener;
        this.mRequest = request;
        // Zero means no id was given, so System.nanoTime() is used; a non-zero id is kept as is.
        this.mTransactionId = (transactionId == 0 ? System.nanoTime() : transactionId);

        Bundle userData = request.getUserData();

        if (userData == null) {
            userData = new Bundle();
        }
        // Stores the end of the uploaded range, offset plus length, so offset 1000 and length 500
        // store 1500. The request's own bundle is updated, or a new one is attached when it had
        // none.
        userData.putLong(UPLOAD_BINARY_USERDATA_KEY_CONTENT_SIZE, request.getOffset() + request.getLength());
        request.setUserData(userData);
    }
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(final int ssfRequestType, final int bytes,
                Object userObject) {
            // Each progress callback posts the raw byte count, and no percentage is computed here.
            CommonApplication.post(new Runnable() {
                public void run() {
                    mListener.onProgress(bytes);
                }
            });
        }

        @Override
        public void onResponse(final int ssfRequestType, final Object data, final SsfResult result,
        Object userData) {
            RLog.i("FileInformation " + " response received ", TAG);
            // Any non-200 status is an error. The switch on resultCode sets the error code and, in
            // several cases, overwrites result.serverErrorMsg before it is passed on.
            if (result.httpStatusCode != HttpURLConnection.HTTP_OK) {
                int errorCode;
                switch(result.resultCode) {
                    case -6:
                        RLog.e("we can't find file in storage", TAG);
                        errorCode = -6;
                        result.serverErrorMsg = "file not found in storage.";
                        break;
                    case 0:
                        errorCode = -1;
                        result.serverErrorMsg = "Error but VolleyError is null";
                        break;
                    // The 11000 and 12000 cases keep the server's own message.
                    case 11000:
                        errorCode = -12;
                        break;
                    case 11001:
                        errorCode = -2;
                        result.serverErrorMsg = "Network timeout occurs.";
                        break;
                    case 11002:
                        RLog.e(new Throwable(result.serverErrorMsg), TAG);
                        errorCode = -10;
                        result.serverErrorMsg = "No network connection";
                        break;
                    case 12000:
                        errorCode = -11;
                        break;
                    case 12001:
                        errorCode = -3;
                        break;
                    // Any other resultCode uses serverErrorCode cast to int, so a long value
                    // outside int range is truncated to its low 32 bits.
                    default:
                        errorCode = (int) result.serverErrorCode;
                        break;
                }
                RLog.e("HTTP ERROR [" + result.httpStatusCode + " : " + result.resultCode+ " : "
                        + result.serverErrorMsg + " : " + errorCode + "]", TAG);
                // All failures from this listener are reported with status 401.
                stopByError(errorCode, result.serverErrorMsg);
            } else {
                // On 200 only UPLOAD_BINARY_REQUEST_ID produces a response; other request types
                // get no callback.
                if(ssfRequestType == UPLOAD_BINARY_REQUEST_ID) {
                    final UploadFileUsingTokenResponse uploadFileUsingTokenResponse =
                            (UploadFileUsingTokenResponse) data;
                    final UploadBinaryResponse res = new UploadBinaryResponse();
                    res.setContentRange(uploadFileUsingTokenResponse.getContent_range());
                    res.setRcode(uploadFileUsingTokenResponse.getRcode());
                    res.setRmsg(uploadFileUsingTokenResponse.getRmsg());
                    res.setImageResized(uploadFileUsingTokenResponse.isImage_resized());
                    res.setUrl(uploadFileUsingTokenResponse.getUrl());
                    res.setHash(uploadFileUsingTokenResponse.getHash());

                    CommonApplication.post(new Runnable() {

                        public void run() {
                            mListener.onSuccess(res);
                        }
                    });
                }
            }
        }
    };

    private void stop(int status, int result, String resultMessage) {
        // Cancels this transaction's remaining queued requests before the error is posted.
        this.cancel();
        final String msgError = "Fail to UploadBinayTransaction st= " + status + " r=" + result;
        final EnhancedShareErrorResponse error = Utils.getError(result, resultMessage, msgError);

        CommonApplication.post(new Runnable() {
            public void run() {
                mListener.onError(error);
            }
        });

        RLog.i(msgError, TAG);
    }

    private void stopByError(Integer result, String resultMessage) {
        stop(401, result, resultMessage);
    }

    @Override
    public void cancel() {
        super.cancel();
        RequestQueue requestQueue = RequestManager.getRequestQueue();
        // Cancel only the requests tagged with this transaction's id
        requestQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // A request with a null or non-Long tag is never cancelled here; a Long tag is
                // unboxed for the comparison.
                if (request.getTag() instanceof Long) {
                    return (mTransactionId == (Long) request.getTag());
                }
                return false;
            }
        });
    }

    @Override
    public void cancel(int id) {
        // Only logs, while the id-less cancel() is the one that removes queued requests.
        RLog.e("UploadBinayTransaction Cancel ", TAG);
    }

    @Override
    public void pause(int id) {
        RLog.e("UploadBinayTransaction paused ", TAG);
    }

    @Override
    public void start() {
        // mTransactionId is passed alongside the request id and is the same value cancel() matches
        // against request tags. The user data bundle carries the content total size set in
        // initTransaction.
        FileManager.uploadFileUsingToken(
                CommonApplication.getSsfClient(null),
                UPLOAD_BINARY_REQUEST_ID,
                mTransactionId,
                mSsfListener,
                mRequest.getUserData(),
                mRequest.getUrl(),
                mRequest.getContentType(),
                mRequest.getOffset(),
                mRequest.getLength(),
                mRequest.getFile(),
                mRequest.getInputStream(),
                mConnectionTimeout);
    }
}
