/*
 * Sends an action for a group push to the server and reports the outcome to a
 * ResponsePushListener. The three-argument start stores the listener and request and copies the
 * group id into the inherited mId. The no-argument start wraps the request's action in a
 * GroupAction and calls GroupManager.responseGroupPushInfo with both the request's own id and mId.
 * The reply arrives in mSsfListener, which builds an ErrorResponse for any non-200 status, or else
 * a BaseResponse with the request id and user data.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.ResponsePushListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ResponsePushRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupAction;

import java.net.HttpURLConnection;

public class ResponsePushTransaction extends Transaction {
	private ResponsePushListener mListener;
	private ResponsePushRequest mRequest;
	
	public ResponsePushTransaction(Context context) {
		super(context);
	}
	
	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
		
		@Override
		public void onResponse(int reqId, Object responseEntity, SsfResult result, Object userData) {
			// Only HTTP 200 counts as success; every other status, including other 2xx codes, goes
			// to onError.
			if( result.httpStatusCode != HttpURLConnection.HTTP_OK) {
				ErrorResponse errResponse = new ErrorResponse();
				errResponse.setReqId(reqId);
				errResponse.setResultCode(result.resultCode);
				errResponse.setServerErrorCode(result.serverErrorCode);
				errResponse.setServerErrorMessage(result.serverErrorMsg);
				errResponse.setUserData(userData);
				mListener.onError(errResponse);
			} else {
				BaseResponse response = new BaseResponse(); 
				response.setReqId(reqId);
				response.setUserData(userData);
				mListener.onSuccess(response);
			}
		}
	};

	public void start(EnhancedGroup group, ResponsePushRequest req, ResponsePushListener listener) {
		mListener = listener;
		super.mListener = mListener;
		mRequest = req;
		// The group id is read here because start() uses mId; this must come before the call
		// below.
		mId = group.getId();

		start();
	}
	
	@Override
	public void start() {
		GroupAction reqGroupAction = new GroupAction();
		reqGroupAction.action = mRequest.getAction();

		// Two ids are passed: the request's own id first, then the group id held in mId, so the
		// two must not be swapped.
		GroupManager.responseGroupPushInfo(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(), mId, reqGroupAction, mSsfListener, mRequest.getUserData(), null);
	}
}
