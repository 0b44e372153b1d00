/*
 * Replaces a group's member list on the server and reports the outcome to an
 * UpdateGroupMembersListener. The three-argument start stores the listener and request, then the
 * no-argument start converts each API member into the SSF io MemberRequest, collects them into a
 * GroupListRequest and calls GroupManager.updateGroupMembers. The reply arrives in mSsfListener,
 * which reports an ErrorResponse for any non-200 status, or else a BaseResponse with the request
 * id and user data.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.UpdateGroupMembersListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.UpdateGroupMembersRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupListRequest;
import com.samsung.android.sdk.ssf.group.io.MemberRequest;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class UpdateGroupMembersTransaction extends Transaction {
	private UpdateGroupMembersListener mListener;
	private UpdateGroupMembersRequest mRequest;
	
	public UpdateGroupMembersTransaction(Context context) {
		super(context);
	}
	
	private SsfListener mSsfListener = new SsfListener() {
		@Override
		public void onProgress(int reqId, int progress, Object userData) {
		}
		
		@Override
		public void onResponse(int reqId, Object responseEntity, SsfResult result, Object userData) {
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

	public void start(EnhancedGroup group, UpdateGroupMembersRequest req, UpdateGroupMembersListener listener) {
		mListener = listener;
		super.mListener = mListener;
		mRequest = req;
		// mRequest must be set before start(), which reads the members, group id, request id and
		// user data from it.
		start();
	}

	@Override
	public void start() {
		GroupListRequest requestBody = new GroupListRequest(); 
		// Members are copied only when the list is non-null and non-empty; with zero members,
		// setMembersList is never called and the body is sent as freshly constructed.
		if ( mRequest.getMembers() != null && mRequest.getMembers().size() != 0 ) {
			ArrayList<MemberRequest> members = new ArrayList<MemberRequest>();
			// The API-level MemberRequest is fully qualified because the io class has the same
			// simple name. Each one becomes an io MemberRequest with its id, optional id and
			// permission, so three members in give three entries out in the same order.
			for (com.samsung.android.sdk.enhancedfeatures.group.apis.request.MemberRequest e : mRequest.getMembers() ) {
				MemberRequest member = new MemberRequest();
				member.id = e.getId();
				member.optional_id = e.getOptionalId();
				member.permission = e.getPermission();
				members.add(member);
			}
			requestBody.setMembersList(members);
		}
		
		// The group id comes from the request's getId, not from the EnhancedGroup passed to start.
		GroupManager.updateGroupMembers(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(), requestBody, mSsfListener, mRequest.getUserData(), null);			
	}
}
