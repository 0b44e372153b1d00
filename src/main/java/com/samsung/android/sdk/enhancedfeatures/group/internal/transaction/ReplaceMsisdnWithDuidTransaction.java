/*
 * Sends a member request whose member_id is the MSISDN read from EasySignUpInterface for the
 * stored context, and reports the server's reply to a ReplaceMsisdnWithDuidListener. The
 * three-argument start records the listener and request, and the no-argument start builds the
 * GroupMemberRequest and calls GroupManager.replaceMsisdnWithDuid. On an HTTP 200 reply,
 * mSsfListener copies duid and groups_count from the returned MemberResponse into a
 * ReplaceMsisdnWithDuidResponse; any other status becomes an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.ReplaceMsisdnWithDuidListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.ReplaceMsisdnWithDuidRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ReplaceMsisdnWithDuidResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.EasySignUpInterface;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupMemberRequest;
import com.samsung.android.sdk.ssf.group.io.MemberResponse;

import java.net.HttpURLConnection;

public class ReplaceMsisdnWithDuidTransaction extends Transaction {
	private ReplaceMsisdnWithDuidListener mListener;
	private ReplaceMsisdnWithDuidRequest mRequest;
	
	public ReplaceMsisdnWithDuidTransaction(Context context) {
		super(context);
	}
	
	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
		
		@Override
		public void onResponse(int reqId, Object responseEntity, SsfResult result, Object userData) {
			// Any status other than 200 is reported as an error carrying the result code and the
			// server's error code and message.
			if( result.httpStatusCode != HttpURLConnection.HTTP_OK) {
				ErrorResponse errResponse = new ErrorResponse();
				errResponse.setReqId(reqId);
				errResponse.setResultCode(result.resultCode);
				errResponse.setServerErrorCode(result.serverErrorCode);
				errResponse.setServerErrorMessage(result.serverErrorMsg);
				errResponse.setUserData(userData);
				mListener.onError(errResponse);
			} else {
				ReplaceMsisdnWithDuidResponse response = new ReplaceMsisdnWithDuidResponse();
				// The success path requires GroupManager to deliver a MemberResponse for this
				// call; any other entity type throws ClassCastException inside the callback.
				MemberResponse res = (MemberResponse)responseEntity;
				
				response.setDuid(res.duid);
				response.setGroupsCount(res.groups_count);
				response.setReqId(reqId);
				response.setUserData(userData);
				
				mListener.onSuccess(response);
			}
		}
	};

	public void start(EnhancedGroup group, ReplaceMsisdnWithDuidRequest req, ReplaceMsisdnWithDuidListener listener) {
		mListener = listener;
		super.mListener = mListener;
		// mRequest must be set before start(), which reads its type, request id and user data.
		mRequest = req;
		start();
	}

	@Override
	public void start() {
		GroupMemberRequest requestBody = new GroupMemberRequest();
		// member_id comes from EasySignUpInterface using the inherited mContext, not from the
		// request, so only the type is supplied by the caller.
		requestBody.member_id = EasySignUpInterface.getMsisdn(mContext);
		requestBody.type = mRequest.getType();
		
		GroupManager.replaceMsisdnWithDuid(CommonApplication.getSsfClient(null), mRequest.getReqId(), requestBody, mSsfListener, mRequest.getUserData(), null);			
	}
}
