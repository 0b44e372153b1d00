/*
 * Asks the file service how many bytes have been stored so far for an upload URL, and reports the
 * answer to an UploadBinaryListener. start sends the request through FileManager, passing the URL
 * twice along with a shared timeout. The anonymous SsfListener receives the result. On failure it
 * turns the codes into a negative error number and routes it through stopByError and stop to
 * onError. On success it copies the response fields into an UploadBinaryResponse for onSuccess.
 * cancel clears Volley requests whose tag text matches the URL.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadBinaryListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.request.GetUploadedBytesRequest;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadBinaryResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.Utils;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.GetUploadedBytesOfUploadTokenResponse;

public class GetUploadedBytesTransaction extends Transaction {

	private static final String TAG = "GetUploadedBytesTransaction";

	/**
	 * Sent as the request id in start and checked again in onResponse before a successful response
	 * is used.
	 */
	private static final int GET_UPLOADED_BYTES_REQUEST_ID = 1;
	private final GetUploadedBytesRequest mRequest;
	private final UploadBinaryListener mListener;
	/**
	 * Built once in the constructor and reused by every start call.
	 */
	private ConnectTimeout mConnectionTimeout;
	private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int requestId, int completionPercentage, Object userData) {

        }

        @Override
        public void onResponse(int requestId, Object response,
                SsfResult result, Object userData) {
            RLog.i("FileInformation  response received ", TAG);
            // A 200 and the INCOMPLETED_FILE status both take the success branch, so an unfinished
            // upload still reaches onSuccess with its content range.
            if (result.httpStatusCode != 200 &&
                    result.httpStatusCode != GetUploadedBytesOfUploadTokenResponse.INCOMPLETED_FILE ) {

                int err;
                // Maps network result codes to listener error numbers; for example 11001 becomes
                // -2 and its message is replaced. Unlisted codes fall back to the server error
                // code.
                switch (result.resultCode) {
                    case 11000 :
                        err = -12;
                        break;
                    case 12000 :
                        err = -11;
                        break;
                    case 11001 :
                        err = -2;
                        result.serverErrorMsg = "Network timeout occurs.";
                        break;
                    case 11002 :
                        // Logged before the next lines overwrite serverErrorMsg, so the log keeps
                        // the original text.
                        RLog.e(new Throwable(result.serverErrorMsg), TAG);
                        err = -10;
                        result.serverErrorMsg = "No network connection";
                        break;
                    case 0 :
                        err = -1;
                        result.serverErrorMsg = "Error but VolleyError is null";
                        break;
                    case 12001 :
                        err = -3;
                        break;
                    default :
                        // serverErrorCode is a long, and this cast keeps only its low 32 bits.
                        err = (int) result.serverErrorCode;
                        break;
                }

                RLog.e("HTTP ERROR ["+result.httpStatusCode+" : " +
                        result.resultCode + " : " + result.serverErrorMsg + " : " + err + "]", TAG);

                // Every failure here is reported with st 401, which appears only in the log
                // message.
                stopByError(err, result.serverErrorMsg);
            } else if (requestId == GET_UPLOADED_BYTES_REQUEST_ID) {
                final GetUploadedBytesOfUploadTokenResponse res =
                        (GetUploadedBytesOfUploadTokenResponse) response;

                // Only content range, rcode, rmsg and URL are carried over to the listener's
                // response type.
                final UploadBinaryResponse uploadBinaryResponse = new UploadBinaryResponse();
                uploadBinaryResponse.setContentRange(res.getContentRange());
                uploadBinaryResponse.setRcode(res.getRcode());
                uploadBinaryResponse.setRmsg(res.getRmsg());
                uploadBinaryResponse.setUrl(res.getUrl());

                // The listener is called from a Runnable handed to CommonApplication.post, not
                // directly inside onResponse.
                CommonApplication.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onSuccess(uploadBinaryResponse);
                    }
                });
            }
        }
    };

	public GetUploadedBytesTransaction(Context context, GetUploadedBytesRequest requestInfo, UploadBinaryListener listener) {
		super(context);

		// 30 seconds, expressed in milliseconds.
		int defaultTimeoutForUploadByte = 30 * 1000;
		mConnectionTimeout = new ConnectTimeout(defaultTimeoutForUploadByte, 2, 2.0f);

		mListener = listener;
		mRequest = requestInfo;
	}

	/**
	 * Builds the error object from code r and text l through Utils.getError, posts onError, then
	 * logs. st is used only in the message text.
	 */
	private void stop(int st, int r, String l) {
		String message = "Fail to GetUploadedBytesTransaction st= " + st + " r=result";
		EnhancedShareErrorResponse errorResponse = Utils.getError(r, l, message);
		final EnhancedShareErrorResponse error = errorResponse;

		CommonApplication.post(new Runnable() {

			@Override
			public void run() {
				mListener.onError(error);
			}
		});
		RLog.i(message, TAG);
	}

	/**
	 * status is auto-unboxed when passed on, so a null status throws NullPointerException.
	 */
	private void stopByError(Integer status, String l) {
		stop(401, status, l);
	}

	@Override
	public void cancel() {
		super.cancel();
		RequestQueue requestQueue = RequestManager.getRequestQueue();
		requestQueue.cancelAll(new RequestQueue.RequestFilter() {

			@Override
			public boolean apply(Request<?> request) {
				// Matches when the tag's string equals the request URL, ignoring case; a null URL
				// or a null tag never matches.
				return mRequest.getUrl() != null && request.getTag() != null
						&& mRequest.getUrl().equalsIgnoreCase(request.getTag().toString());
			}
		});
	}

	@Override
	public void cancel(int status) {
		RLog.i("UploadBinaryTransaction Cancel ", TAG);
	}

	@Override
	public void pause(int status) {
		// Only logs; the request keeps running.
		RLog.i("UploadBinaryTransaction paused ", TAG);
	}

    @Override
    public void start() {
        // The outcome arrives later in mSsfListener.onResponse under
        // GET_UPLOADED_BYTES_REQUEST_ID.
        FileManager.getUploadedBytesOfUploadToken(CommonApplication.getSsfClient(null),
                GET_UPLOADED_BYTES_REQUEST_ID, mRequest.getUrl(), mSsfListener,
                mRequest.getUserData(), mRequest.getUrl(), mConnectionTimeout);

    }
}
