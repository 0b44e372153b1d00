/*
 * Changes a comment's meta counter through SocialManager.updateCommentMetaCounter and hands the
 * counter's new state to an UpdateCommentMetaCounterListener. The three-argument start stores the
 * request and listener, then calls the no-argument start, which builds the SDK call from that
 * request. mSsfListener gets the reply and turns it into either an ErrorResponse or an
 * UpdateCommentMetaCounterResponse, deciding by HTTP status alone.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetacounter;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.commentmetacounter.UpdateCommentMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetacounter.UpdateCommentMetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetacounter.UpdateCommentMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.CommentMetaCounterRequest;
import com.samsung.android.sdk.ssf.social.io.CommentMetaCounterResponse;

public class UpdateCommentMetaCounterTransaction extends Transaction {
    private UpdateCommentMetaCounterListener 	mListener;
    private UpdateCommentMetaCounterRequest 	mRequest;

    public UpdateCommentMetaCounterTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {

        // Only the increment and the cancel-action flag go into the request body. The comment id
        // and meta key identify the counter as separate arguments to updateCommentMetaCounter.
        CommentMetaCounterRequest commentMetacounterRequest = new CommentMetaCounterRequest();
        commentMetacounterRequest.setInc(mRequest.getInc());
        commentMetacounterRequest.setCancelAction(mRequest.getCancelAction());

        SocialManager.updateCommentMetaCounter(
                CommonApplication.getSsfClient(null),
                commentMetacounterRequest,
                mRequest.getCommentId(),
                mRequest.getMetaKey(),
                mRequest.getReqId(),
                mRequest.getUserData(),
                mSsfListener,
                null);
    }

    public void start(EnhancedSocial handler, UpdateCommentMetaCounterRequest request, UpdateCommentMetaCounterListener listener) {
        mListener = listener;
        // The private listener field hides the base class's field, so both get the same listener.
        super.mListener = listener;
        mRequest = request;
        // mRequest must be set first, because the no-argument start reads it with no null check
        // and would throw NullPointerException.
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {
            // Any status other than exactly 200, for example 409, goes to onError with the SDK's
            // result code and the server's error code and message.
            if (result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setUserData(userData);

                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);

                mListener.onError(errorResponse);

            } else {

                UpdateCommentMetaCounterResponse updateCommentMetaCounterResponse = new UpdateCommentMetaCounterResponse();
                // The success branch assumes the payload is a CommentMetaCounterResponse. A
                // different type throws ClassCastException.
                CommentMetaCounterResponse commentMetaCounterSetResponse = (CommentMetaCounterResponse)response;
                updateCommentMetaCounterResponse.setCommentId(commentMetaCounterSetResponse.getCommentId());
                updateCommentMetaCounterResponse.setMetaKey(commentMetaCounterSetResponse.getMetaKey());
                // The value and update time come from the server's reply. They are not computed on
                // this side from the request's getInc.
                updateCommentMetaCounterResponse.setValue(commentMetaCounterSetResponse.getValue());
                updateCommentMetaCounterResponse.setUpdatedAt(commentMetaCounterSetResponse.getUpdatedTime());
                updateCommentMetaCounterResponse.setReqId(reqId);
                updateCommentMetaCounterResponse.setUserData(userData);

                mListener.onSuccess(updateCommentMetaCounterResponse);
            }
        }
    };
}
