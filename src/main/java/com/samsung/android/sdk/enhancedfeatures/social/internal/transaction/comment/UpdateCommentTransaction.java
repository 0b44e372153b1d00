/*
 * Sends an edit of an existing comment's text and permission set through
 * SocialManager.updateComment, then turns the callback into an UpdateCommentResponse or an
 * ErrorResponse for an UpdateCommentListener. The three-argument start stores the request and
 * listener and then calls the no-argument start, which builds the outgoing request from them. The
 * reply arrives in mSsfListener, which chooses success or failure by HTTP status alone.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.comment;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment.UpdateCommentListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.comment.UpdateCommentRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.UpdateCommentResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.CommentInfoRequest;
import com.samsung.android.sdk.ssf.social.io.CommentInfoResponse;

public class UpdateCommentTransaction extends Transaction {
    /**
     * Hides the base class's mListener. The three-argument start sets both fields to the same
     * object, so the base class and the callback share one listener.
     */
    private UpdateCommentListener 	mListener;
    private UpdateCommentRequest 	mRequest;

    public UpdateCommentTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {

        CommentInfoRequest commentInfoRequest = new CommentInfoRequest();
        commentInfoRequest.setPermissionSetId(mRequest.getPermissionSetId());
        commentInfoRequest.setComment(mRequest.getComment());
        // The comment id goes as its own argument, not inside CommentInfoRequest. The request's
        // reqId and userData are passed along so that onResponse can put them on the reply.
        SocialManager.updateComment(
                CommonApplication.getSsfClient(null),
                commentInfoRequest,
                mRequest.getCommentId(),
                mRequest.getReqId(),
                mRequest.getUserData(),
                mSsfListener,
                null);
    }

    public void start(EnhancedSocial handler, UpdateCommentRequest request, UpdateCommentListener listener) {
        mListener = listener;
        super.mListener = listener;
        mRequest = request;
        // Runs only after mRequest is assigned. The no-argument start reads mRequest with no null
        // check, so calling it first throws NullPointerException.
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {
            // Only exactly 200 counts as success. Any other code, such as 201 or 500, goes to
            // onError with the SDK's result code and the server's error code and message.
            if (result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setUserData(userData);

                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);

                mListener.onError(errorResponse);

            } else {

                UpdateCommentResponse updateCommentResponse = new UpdateCommentResponse();
                // The success path assumes the payload is a CommentInfoResponse. Any other type
                // throws ClassCastException here.
                CommentInfoResponse commentInfoResponse = (CommentInfoResponse)response;
                updateCommentResponse.setCommentId(commentInfoResponse.getCommentId());
                updateCommentResponse.setUpdatedAt(commentInfoResponse.getUpdatedTime());
                updateCommentResponse.setReqId(reqId);
                updateCommentResponse.setUserData(userData);

                mListener.onSuccess(updateCommentResponse);
            }
        }
    };
}
