/*
 * Creates a meta counter on a comment through SocialManager.createCommentMetaCounter and reports
 * the outcome to a SocialCommonListener. The three-argument start saves the request and listener
 * and then calls the no-argument start. That method copies the comment id, meta key, value and
 * only-once flag into a CommentMetaCounterRequest. The callback in mSsfListener branches on HTTP
 * status alone.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetacounter;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetacounter.CreateCommentMetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.CommentMetaCounterRequest;

public class CreateCommentMetaCounterTransaction extends Transaction {
    private SocialCommonListener 				mListener;
    private CreateCommentMetaCounterRequest 	mRequest;

    public CreateCommentMetaCounterTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {

        // All four fields travel inside the request object. The update transaction instead passes
        // the comment id and meta key as separate arguments.
        CommentMetaCounterRequest commentMetacounterRequest = new CommentMetaCounterRequest();
        commentMetacounterRequest.setCommentId(mRequest.getCommentId());
        commentMetacounterRequest.setMetaKey(mRequest.getMetaKey());
        commentMetacounterRequest.setValue(mRequest.getValue());
        commentMetacounterRequest.setOnlyOnce(mRequest.getOnlyOnce());

        SocialManager.createCommentMetaCounter(
                CommonApplication.getSsfClient(null),
                commentMetacounterRequest,
                mRequest.getReqId(),
                mRequest.getUserData(),
                mSsfListener,
                null);
    }

    public void start(EnhancedSocial handler, CreateCommentMetaCounterRequest request, SocialCommonListener listener) {
        mListener = listener;
        // The private field above hides the base class's listener field, so both are assigned.
        super.mListener = listener;
        mRequest = request;
        // mRequest must be assigned before this call, because the no-argument start reads it
        // without a null check.
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {
            // Any status but exactly 200, for example 204, is reported through onError with the
            // SDK's result and server error details.
            if (result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setUserData(userData);

                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);

                mListener.onError(errorResponse);

            } else {

                // Success carries no server data, only the reqId and userData that came back in
                // the callback. These two values are the caller's only way to match the reply to
                // its request.
                BaseResponse baseResponse = new BaseResponse();
                baseResponse.setReqId(reqId);
                baseResponse.setUserData(userData);
                mListener.onSuccess(baseResponse);
            }
        }
    };
}
