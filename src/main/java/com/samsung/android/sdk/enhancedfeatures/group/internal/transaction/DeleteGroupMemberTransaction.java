/*
 * Asks the server to remove a member from a group and reports the returned id and count to the
 * listener. The three-argument start stores request and listener and then calls start(), which
 * passes the request's id and member id straight to GroupManager with mSsfListener. onResponse
 * later routes the reply to onError for any non-200 status or to onSuccess otherwise.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupMemberListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupMemberRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.DeleteGroupMemberResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;
import com.samsung.android.sdk.ssf.group.io.GroupAddResponse;

public class DeleteGroupMemberTransaction extends Transaction {

    /**
     * Read by start() without a null check, so the three-argument start must set it first.
     */
    private DeleteGroupMemberRequest mRequest;
    private DeleteGroupMemberListener mListener;

    public DeleteGroupMemberTransaction(Context context) {
        super(context);
    }

    public void start(EnhancedGroup enhancedGroup, DeleteGroupMemberRequest deleteGroupMemberRequest,
                      DeleteGroupMemberListener deleteGroupMemberListener) {
        this.mListener = deleteGroupMemberListener;
        super.mListener = deleteGroupMemberListener;
        mRequest = deleteGroupMemberRequest;
        start();
    }

    @Override
    public void start() {
        // No payload object is built; only the two ids plus the request's reqId and userData go to
        // GroupManager.
        GroupManager.deleteGroupMembers(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(),
                mRequest.getMemberId(), mSsfListener, mRequest.getUserData(), null);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object userData) {

            // Only status 200 counts as success; any other status becomes an ErrorResponse with
            // the SSF result code and server error details.
            if (result.httpStatusCode != 200) {

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(userData);

                mListener.onError(errorResponse);
                return;
            }

            DeleteGroupMemberResponse deleteGroupMemberResponse = new DeleteGroupMemberResponse();
            // The reply is read as GroupAddResponse, the same type the add-members path uses; only
            // its id and count are copied, with reqId and userData from the callback.
            GroupAddResponse groupAddResponse = (GroupAddResponse) object;
            deleteGroupMemberResponse.setId(groupAddResponse.id);
            deleteGroupMemberResponse.setCount(groupAddResponse.count);
            deleteGroupMemberResponse.setReqId(reqId);
            deleteGroupMemberResponse.setUserData(userData);

            mListener.onSuccess(deleteGroupMemberResponse);
        }
    };
}
