/*
 * Looks up the information of one shared file by its public token and auth code, and reports it to
 * a CloudListener. start hands the request to FileManager, with mSsfListener as the callback and
 * mTag as the request-queue tag. For a 200 response, onResponse copies the result into a
 * CloudResponse; for any other status, it maps the SSF result to an error type and goes through
 * stop. Every listener call is posted through CommonApplication.post rather than made on the
 * response thread, and mStopped lets stop deliver at most one error.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.transaction;

import android.content.Context;
import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.CloudResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.common.ConnectTimeout;
import com.samsung.android.sdk.ssf.common.model.RequestManager;
import com.samsung.android.sdk.ssf.file.FileManager;
import com.samsung.android.sdk.ssf.file.io.FileInfomationResponse;

public class GetFileInformationTransaction extends Transaction {

	private final static String TAG = GetFileInformationTransaction.class.getSimpleName();

	/**
	 * Request id for the file-info call; onResponse builds a success result only for this id. The
	 * progress id is passed along, but onProgress ignores it.
	 */
	private static final int TOKEN_GET_FILE_INFO = 100;
	private static final int TOKEN_GET_FILE_INFO_PROGRESS = 101;	

	/**
	 * Set once by stop and never cleared. It keeps a second error from being reported and keeps
	 * the no-connection branch silent after a stop.
	 */
	private boolean mStopped = false;
	private String mPublicToken,mAuthCode;
	private Object mTag;

	private CloudListener mFileInfoPublicTokenListener;
	private ConnectTimeout mConnectionTimeout = new ConnectTimeout(30000,2,2.0F);

	public GetFileInformationTransaction(Context context, String publicToken, String authCode, CloudListener listener) {
		super(context);
		mFileInfoPublicTokenListener = listener;
		mPublicToken = publicToken;
		mAuthCode = authCode;		
		// The tag is the public token with a fixed digit prefix, parsed as a Long. A token with a
		// non-digit, a null token, or one longer than 13 digits throws NumberFormatException, and
		// the raw token becomes the tag instead. For example, 14 digits plus the 6-digit prefix
		// give 20 digits, which is past the Long range. Transactions for the same token get equal
		// tags, so cancelAll in stop cancels the queued requests of all of them.
		try {
			mTag = Long.valueOf("700452" + mPublicToken);
		}catch(NumberFormatException e) {
			RLog.e("number format exception, set tag without prefix" + e, TAG);
			mTag = mPublicToken; 
		}
	}

	/**
	 * Only the first call has any effect. It cancels every queued request sharing mTag, then posts
	 * onError carrying the error type as its code and the message under "extra_error_message".
	 */
	private void stop(final int errorCode, final int intResult, final String exceptionString) {

		if (mStopped) {
			RLog.i("Already stopped mid=" +mMediaId, TAG);
		} else {
			mStopped = true;
			RequestManager.getRequestQueue().cancelAll(mTag);
			Bundle bundle = new Bundle();
			bundle.putString("extra_error_message",exceptionString);
			final EnhancedShareErrorResponse error = new EnhancedShareErrorResponse();
			error.setData(bundle);
			if (mFileInfoPublicTokenListener != null) {
				CommonApplication.post(new Runnable() {					
					public void run() {
						error.setErrorCode(intResult);
						error.setPublicToken(mPublicToken);
						mFileInfoPublicTokenListener.onError(error);
					}
				});
			}
		}
	}
	/**
	 * stop to do this transaction with error
	 * @param intResult Error Type
	 * @param exceptionString Error Message
	 */
	private void stopByError(int intResult, String exceptionString) {
		stop(401,intResult,exceptionString);
	}		

	/*
	 * CANCEL / PAUSE
	 */
	public void cancel(int cache) {
		RLog.i("GetFileInformationTransaction Cancel mPublicToken = " + mPublicToken, TAG);
	}

	public void pause(int cache) {
		RLog.i("GetFileInformationTransaction Pause mPublicToken = " +mPublicToken,TAG);
	}

	/*
	 * START
	 */
	public void start() {		
		FileManager.getFileInfoUsingPublicToken(CommonApplication.getSsfClient(null),TOKEN_GET_FILE_INFO, TOKEN_GET_FILE_INFO_PROGRESS, mTag, mSsfListener, mPublicToken, mAuthCode, mConnectionTimeout);
	}

	/*
	 * SSF LISTENER
	 */
	private SsfListener mSsfListener = new SsfListener() {

		@Override
		public void onProgress(int requestId, int progress, Object data) {
		}

		@SuppressWarnings("unchecked")
		public void onResponse(int requestId, Object data, SsfResult ssfResult, Object extra) {			
			RLog.i("FileInformation received successfully", TAG);
			// Any status other than 200 is handled as an error and returns before the request id
			// or data is looked at.
			if(ssfResult.httpStatusCode != 200) {
				RLog.i("Http status code = "+ssfResult.httpStatusCode, TAG);
				int errorType = -1;
				if (ssfResult.resultCode == 0) {
					// A result code of 0 on a failed status is reported as error type -1 through
					// stopByError.
					stopByError(errorType,"Error but VolleyError is null");
				} else if (ssfResult.resultCode == 10006) {
					RLog.e("consume cancel error, this is just for release thread", TAG);
				} else if (ssfResult.resultCode == 11001) {
					stopByError(-2,"Network timeout occurs.");
				} else if (ssfResult.resultCode == 11002) {
					// After a stop, this no-connection result is only logged, so the listener
					// never gets a second error; otherwise it goes to stop with error type -10.
					if (mStopped) {
						RLog.i("NoConnectionError but it has already been paused", TAG);
					} else {
						RLog.e(new Throwable(ssfResult.serverErrorMsg), TAG);
						stop(300,-10,"No network connection");
					}
				} else {
					// Result 12000 gives -11, 11000 gives -12, and anything else keeps -1. A
					// server error code of 12001 then overrides that with -3, and any negative
					// server code passes through as it is. For example, result 12000 with server
					// code -7 reports -7, and result 11000 with server code 5 reports -12.
					if (ssfResult.resultCode == 12000) {
						errorType = -11;
					}
					else if (ssfResult.resultCode == 11000) {
						errorType = -12;
					}
					if (ssfResult.serverErrorCode == 12001L) {
						errorType = -3;
					}
					else if (ssfResult.serverErrorCode < 0) {
						errorType =  (int) ssfResult.serverErrorCode;
					}
					RLog.e("HTTP ERROR ["+ssfResult.httpStatusCode+" : " +ssfResult.serverErrorMsg+"]", TAG);
					stopByError(errorType,ssfResult.serverErrorMsg);							   
				}											
				return;
			}

			// Only TOKEN_GET_FILE_INFO is handled, so a 200 response for any other id is dropped.
			// This path does not look at mStopped.
			switch (requestId) {
			case TOKEN_GET_FILE_INFO:
				FileInfomationResponse mResponse = (FileInfomationResponse)data;
				if (mFileInfoPublicTokenListener != null) {
					// The fields are copied out on the response thread; only the onSuccess call is
					// posted.
					final CloudResponse mSYSResponse = new CloudResponse();
					mSYSResponse.setDeleted(mResponse.getDeleted());
					mSYSResponse.setExpiredTime(mResponse.getExpired_Time());
					mSYSResponse.setOid(mResponse.getOid());
					mSYSResponse.setPath(mResponse.getPath());
					mSYSResponse.setRevision(mResponse.getRevision());
					mSYSResponse.setSize(mResponse.getSize());
					mSYSResponse.setTimestamp(mResponse.getTimestamp());
					mSYSResponse.setType(mResponse.getType());
					
					CommonApplication.post(new Runnable() {
						
						@Override
						public void run() {
							mFileInfoPublicTokenListener.onSuccess(mSYSResponse);
						}
					});
				}
				break;
			}
		}
	};

}
