/*
 * Updates a group's name, owner, option and metadata on the server and reports the outcome to an
 * UpdateGroupListener. The three-argument start stores the listener and request and copies the app
 * id from the EnhancedGroup into the inherited mAppId. The no-argument start then builds a
 * GroupUpdateRequest from mAppId and the request's fields and calls GroupManager.updateGroup. The
 * reply arrives in mSsfListener, which turns any non-200 status into an ErrorResponse, or else a
 * BaseResponse with the request id and user data.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.UpdateGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupUpdateRequest;

import java.net.HttpURLConnection;

public class UpdateGroupTransaction extends Transaction {
	private UpdateGroupListener mListener;
	private UpdateGroupRequest mRequest;
	
	public UpdateGroupTransaction(Context context) {
		super(context);
	}
	
	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
		
		@Override
		public void onResponse(int reqId, Object responseEntity, SsfResult result, Object userData) {
			// Only HTTP 200 is success; any other status reaches onError with the server's code
			// and message.
			if( result.httpStatusCode != HttpURLConnection.HTTP_OK ) {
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

	public void start(EnhancedGroup group, UpdateGroupRequest req, UpdateGroupListener listener) {
		mListener = listener;
		super.mListener = mListener;
		mRequest = req;
		// mAppId must be set before start(), because start() writes it into the body's app_id.
		mAppId = group.getAppId();
		start();
	}

	@Override
	public void start() {
		GroupUpdateRequest requestBody = new GroupUpdateRequest();
		requestBody.app_id = mAppId;
		requestBody.owner_id = mRequest.getOwnerId();
		requestBody.group_name = mRequest.getGroupName();
		requestBody.option = mRequest.getOption();
		requestBody.meta_data = mRequest.getMetaData();
		// The group id comes from the request, not from the group. updateGroup takes the listener
		// before the body, unlike the other GroupManager calls here, so keep that argument order.
		GroupManager.updateGroup(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(), mSsfListener, requestBody, mRequest.getUserData(), null);		
	}
}
