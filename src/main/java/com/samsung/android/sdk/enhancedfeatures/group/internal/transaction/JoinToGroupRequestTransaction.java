/*
 * Sends a request to join a group to the server and reports the outcome to a
 * JoinGroupRequestListener. The three-argument start stores the listener and request, then the
 * no-argument start copies the request's fields into a JoinGroupRequest body and passes it to
 * GroupManager.requestToJoinGroup with the request id and user data. The reply arrives in
 * mSsfListener, which turns it into an ErrorResponse or a BaseResponse carrying the same request
 * id and user data.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.JoinGroupRequestListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.JoinToGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.JoinGroupRequest;

import java.net.HttpURLConnection;

public class JoinToGroupRequestTransaction extends Transaction {
	private JoinGroupRequestListener mListener;
	private JoinToGroupRequest mRequest;
	
	public JoinToGroupRequestTransaction(Context context) {
		super(context);
	}  
	
	/**
	 * Callback given to GroupManager; it reads mListener, so the listener must be set before
	 * start() sends the request. Progress updates are ignored.
	 */
	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
		
		@Override
		public void onResponse(int reqId, Object responseEntity, SsfResult result, Object userData) {
			// Any HTTP status other than 200 counts as failure, so a 201 or 204 reply reaches
			// onError, not onSuccess.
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

	public void start(EnhancedGroup group, JoinToGroupRequest req, JoinGroupRequestListener listener) {
		mListener = listener;
		// The listener is kept both in this class's typed field, which the callback uses, and in
		// the inherited field.
		super.mListener = mListener;
		mRequest = req;
		// mRequest must be assigned before this call, because start() reads every body field from
		// it.
		start();
	}

	@Override
	public void start() {
		JoinGroupRequest requestBody = new JoinGroupRequest();
		requestBody.member_id = mRequest.getMember_id();
		requestBody.type = mRequest.getType();
		requestBody.requester_id  = mRequest.getRequester_id();
		requestBody.optional_id = mRequest.getOptional_id();
		requestBody.message = mRequest.getMessage();
		
		GroupManager.requestToJoinGroup(CommonApplication.getSsfClient(null), mRequest.getReqId(), requestBody, mSsfListener, mRequest.getUserData(), null);		
	}
}
