/*
 * Deletes a single group and tells the listener whether the call succeeded, with no server data in
 * the success result. The three-argument start stores request and listener and puts the
 * EnhancedGroup id in the inherited mId; start() then sends the request's id together with mId
 * through GroupManager. onResponse reports non-200 replies through onError.
 */
package com.samsung.android.sdk.enhancedfeatures.group.internal.transaction;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.group.apis.EnhancedGroup;
import com.samsung.android.sdk.enhancedfeatures.group.apis.listener.DeleteGroupListener;
import com.samsung.android.sdk.enhancedfeatures.group.apis.request.DeleteGroupRequest;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.group.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.group.GroupManager;

public class DeleteGroupTransaction extends Transaction {
    private DeleteGroupRequest mRequest;
    private DeleteGroupListener mListener;

    public DeleteGroupTransaction(Context context) {
        super(context);
    }

    public void start(EnhancedGroup enhancedGroup, DeleteGroupRequest deleteGroupRequest,
                      DeleteGroupListener deleteGroupListener) {
        this.mListener = deleteGroupListener;
        super.mListener = deleteGroupListener;
        mRequest = deleteGroupRequest;
        // start() passes mId as the second id, so it has to be set before start() is called.
        mId = enhancedGroup.getId();
        start();
    }

    @Override
    public void start() {
        GroupManager.deleteGroup(CommonApplication.getSsfClient(null), mRequest.getReqId(), mRequest.getId(), mId,
                mSsfListener, mRequest.getUserData(), null);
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

            // The reply object is not read, so a plain BaseResponse with the callback's reqId and
            // userData is all onSuccess receives.
            BaseResponse baseResponse = new BaseResponse();
            baseResponse.setReqId(reqId);
            baseResponse.setUserData(userData);

            mListener.onSuccess(baseResponse);
        }
    };
}
