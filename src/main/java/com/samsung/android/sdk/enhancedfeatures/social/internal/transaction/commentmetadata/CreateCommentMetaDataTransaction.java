/*
 * Creates a metadata entry on a comment through the SSF social manager and reports the outcome to
 * a SocialCommonListener. Callers use the three-argument start, which stores the listener and the
 * request and then calls the no-argument start. That method copies the comment id, key and value
 * into an SSF CommentMetaDataRequest and sends it. The reply arrives in mSsfListener, which turns
 * HTTP 200 into a BaseResponse for onSuccess and any other status into an ErrorResponse for
 * onError.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetadata;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetadata.CreateCommentMetaDataRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.CommentMetaDataRequest;

public class CreateCommentMetaDataTransaction extends Transaction {
    /**
     * Declaring this field here hides the inherited mListener, so the three-argument start must
     * set super.mListener separately, and the callback reads this copy.
     */
    private SocialCommonListener mListener;
    private CreateCommentMetaDataRequest mRequest;

    public CreateCommentMetaDataTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // start() dereferences mRequest, so it must run after the three-argument start; called
        // first, it throws NullPointerException.
        CommentMetaDataRequest request = new CommentMetaDataRequest();
        request.setCommentId(mRequest.getCommentId());
        request.setMetaKey(mRequest.getMetaKey());
        request.setValue(mRequest.getValue());
        // The request id and user data come from mRequest, not from the inherited fields.
        SocialManager.createCommentMetaData(CommonApplication.getSsfClient(null), request, mRequest.getReqId(), mRequest.getUserData(), mSsfListener, null);
    }

    /**
     * socialobj is not used. Both listener fields get the same object, and mRequest is stored
     * before start() reads it.
     */
    public void start(EnhancedSocial socialobj, CreateCommentMetaDataRequest request, SocialCommonListener listener) {
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {
        // Progress updates are ignored; only the final response reaches the listener.
        @Override
        public void onProgress(int reqId, int progress, Object userData) {

        }

        @Override
        public void onResponse(int reqId, Object responseData, SsfResult ssfResult, Object userData) {
            // Only status 200 counts as success, so 201 and 404 alike go to onError, with the
            // result code, server error code and message copied from the SsfResult.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse response = new ErrorResponse();
                response.setReqId(reqId);
                response.setUserData(userData);
                response.setResultCode(ssfResult.resultCode);
                response.setServerErrorCode(ssfResult.serverErrorCode);
                response.setServerErrorMessage(ssfResult.serverErrorMsg);
                mListener.onError(response);
            } else {
                BaseResponse response = new BaseResponse();
                response.setReqId(reqId);
                response.setUserData(userData);
                mListener.onSuccess(response);
            }
        }
    };

}
