/*
 * Requests a group's push information from the server and reports the result to a
 * RequestPushListener. The three-argument start records the listener and request and copies the
 * group id from the EnhancedGroup into the inherited mId. The no-argument start then passes that
 * id, the request id and the user data to GroupManager.requestGroupPushInfo, and replies arrive in
 * mSsfListener.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.internal.listener.RequestPushListener;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;

import java.net.HttpURLConnection;

public class RequestPushTransaction extends Transaction {
	private RequestPushListener mListener;
	private BaseRequest mRequest;
	
	public RequestPushTransaction(Context context) {
		super(context);
	}
	
	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
		
		@Override
		public void onResponse(int reqId, Object responseEntity, SsfResult result, Object userData) {
			// Any status other than 200 becomes an ErrorResponse with the request id, codes,
			// message and user data.
			if( result.httpStatusCode != HttpURLConnection.HTTP_OK) {
				ErrorResponse errResponse = new ErrorResponse();
				errResponse.setReqId(reqId);
				errResponse.setResultCode(result.resultCode);
				errResponse.setServerErrorCode(result.serverErrorCode);
				errResponse.setServerErrorMessage(result.serverErrorMsg);
				errResponse.setUserData(userData);
				mListener.onError(errResponse);
			} else {
				// The success path forwards the raw response entity without wrapping it, so this
				// callback attaches no request id or user data.
				mListener.onSuccess(responseEntity);
			}
		}
	};

	public void start(EnhancedGroup group, BaseRequest req, RequestPushListener listener) {
		mListener = listener;
		super.mListener = mListener;
		mRequest = req;
		// mId must be set before start(), which sends it as the group id; a null group throws
		// here.
		mId = group.getId();
		start();
	}
	
	@Override
	public void start() {
		GroupManager.requestGroupPushInfo(CommonApplication.getSsfClient(null), mRequest.getReqId(), mId, 
				mSsfListener, mRequest.getUserData(), null);
	}
}
