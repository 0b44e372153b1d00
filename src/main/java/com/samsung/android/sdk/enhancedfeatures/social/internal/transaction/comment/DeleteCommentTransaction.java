/*
 * Deletes one comment by id through SocialManager.deleteComment. The start overload stores the
 * listener and comment id, fills Transaction's mReqId and mUserData from the optional BaseRequest,
 * and then calls start(), which sends them. The SSF callback turns HTTP 200 into a BaseResponse
 * and any other status into an ErrorResponse with the SSF result code and server error details.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.comment;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;

public class DeleteCommentTransaction extends Transaction {

    private SocialCommonListener mListener;
    private String comment_id;

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int currentProgress, Object tag) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object tag) {
            // Only exactly 200 counts as success. Every other status goes to onError.
            if(result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setUserData(tag);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                mListener.onError(errorResponse);
            }
            else {
                BaseResponse response = new BaseResponse();
                response.setReqId(reqId);
                response.setUserData(tag);
                mListener.onSuccess(response);
            }
        }
    };

    public DeleteCommentTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        SocialManager.deleteComment(CommonApplication.getSsfClient(null),comment_id, mReqId,
                mUserData, mSsfListener,null);
    }

    public void start(EnhancedSocial enhancedSocial, String comment_id, BaseRequest request,
                      SocialCommonListener mListener) {
        // This field shadows Transaction's field of the same name, so both are set. The callback
        // reads this one.
        this.mListener = mListener;
        super.mListener = mListener;

        // A null request is accepted: the request id becomes -1 and user data null. For example,
        // deleting "c9" with no request sends reqId -1.
        if (request == null) {
            mReqId = -1;
            mUserData = null;
        }
        else {
            mReqId = request.getReqId();
            mUserData = request.getUserData();
        }
        this.comment_id = comment_id;

        start();
    }
}
