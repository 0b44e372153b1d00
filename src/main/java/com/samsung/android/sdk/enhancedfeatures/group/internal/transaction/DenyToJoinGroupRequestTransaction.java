/*
 * Sends a deny for a pending request to join a group and reports the outcome to a
 * DenyGroupRequestListener. The public start(group, request, listener) stores the request and
 * listener and then calls start(). start() builds the server request and hands it to GroupManager.
 * The reply arrives in mSsfListener, which turns it into an ErrorResponse or a BaseResponse for
 * the stored listener.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DenyGroupRequestListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DenyToGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.DenyJoinGroupRequest;

public class DenyToJoinGroupRequestTransaction extends Transaction {

    private DenyGroupRequestListener mListener;
    private DenyToGroupRequest mRequest;

    public DenyToJoinGroupRequestTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Copies the member, requester and message into the wire request; reqId, groupId and
        // userData go to GroupManager as separate arguments instead.
        DenyJoinGroupRequest request = new DenyJoinGroupRequest();
        request.member_id = mRequest.getMember_id();
        request.requester_id = mRequest.getRequester_id();
        request.message = mRequest.getMessage();

        // The result is not returned here: GroupManager delivers it later to mSsfListener, and
        // userData travels with the call so it can be echoed back.
        GroupManager.denyRequestToJoinGroup(CommonApplication.getSsfClient(null), mRequest.getReqId(),
                mRequest.getGroupId(), request, mSsfListener, mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {}

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {

            // Only HTTP 200 counts as success; any other status, including other 2xx codes, goes
            // to onError with the server's result code, error code and message.
            if (ssfResult.httpStatusCode != 200) {
                /** On Error() */
                ErrorResponse response = new ErrorResponse();
                response.setReqId(reqId);
                response.setResultCode(ssfResult.resultCode);
                response.setServerErrorCode(ssfResult.serverErrorCode);
                response.setServerErrorMessage(ssfResult.serverErrorMsg);
                response.setUserData(userData);
                mListener.onError(response);
            } else {
                /** On Success() */
                BaseResponse response = new BaseResponse();
                // A successful deny carries no payload, so the response holds only the echoed
                // reqId and userData.
                response.setReqId(reqId);
                response.setUserData(userData);
                mListener.onSuccess(response);
            }
        }
    };

    /** Implementation methods */
    public void start(EnhancedGroup group, DenyToGroupRequest request, DenyGroupRequestListener listener) {
        // Sets both the listener field inherited from Transaction and this class's typed field,
        // which the callback reads; both must be set before start() runs.
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        start();
    }
}
