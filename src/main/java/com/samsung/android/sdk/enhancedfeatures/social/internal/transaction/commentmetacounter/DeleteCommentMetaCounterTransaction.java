/*
 * Deletes a named meta counter from a comment with SocialManager.deleteCommentMetaCounter and
 * tells a SocialCommonListener whether it worked. The five-argument start takes the comment id and
 * meta key as plain strings. It also fills the inherited mReqId and mUserData from an optional
 * BaseRequest, then calls the no-argument start. The reply comes back through mSsfListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetacounter;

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

public class DeleteCommentMetaCounterTransaction extends Transaction {
    private SocialCommonListener 	mListener;
    /**
     * Set only by the five-argument start. The no-argument start forwards these fields as they
     * are, so calling it first passes null for both.
     */
    private String 					comment_id;
    private String 					meta_key;

    public DeleteCommentMetaCounterTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {

        SocialManager.deleteCommentMetaCounter(
                CommonApplication.getSsfClient(null),
                comment_id,
                meta_key,
                mReqId,
                mUserData,
                mSsfListener,
                null);
    }

    public void start(EnhancedSocial handler, String comment_id, String meta_key, BaseRequest baseRequest, SocialCommonListener listener) {
        mListener = listener;
        super.mListener = listener;
        // A null BaseRequest is allowed. In that case -1 is handed to the SDK as the request id
        // and userData is null.
        if (baseRequest == null) {
            mReqId = -1;
            mUserData = null;
        }
        else {
            mReqId = baseRequest.getReqId();
            mUserData = baseRequest.getUserData();
        }

        this.comment_id = comment_id;
        this.meta_key = meta_key;
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {
            // Only status 200 is success. Every other code builds an ErrorResponse from the SDK
            // result.
            if (result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setUserData(userData);

                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);

                mListener.onError(errorResponse);

            } else {

                // A successful delete reports just the reqId and userData from the callback.
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setReqId(reqId);
                baseResponse.setUserData(userData);
                mListener.onSuccess(baseResponse);
            }
        }
    };
}
