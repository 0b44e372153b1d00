/*
 * Changes the value of an existing comment metadata entry through the SSF social manager and
 * reports the outcome to a SocialCommonListener. The three-argument start stores the listener and
 * the request, then calls the no-argument start. That method puts only the value into an SSF
 * CommentMetaDataRequest and passes the comment id and key as separate arguments. mSsfListener
 * maps HTTP 200 to a BaseResponse for onSuccess and every other status to an ErrorResponse for
 * onError.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetadata;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetadata.UpdateCommentMetaDataRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.CommentMetaDataRequest;

public class UpdateCommentMetaDataTransaction extends Transaction {
    /**
     * This field hides the inherited mListener, so the three-argument start sets both.
     */
    private SocialCommonListener mListener;
    private UpdateCommentMetaDataRequest mRequest;

    public UpdateCommentMetaDataTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // Unlike the create path, the comment id and key are not set on the request body; they go
        // to updateCommentMetaData as their own arguments.
        CommentMetaDataRequest request = new CommentMetaDataRequest();
        request.setValue(mRequest.getValue());
        // The request id and user data come from mRequest, which must already be stored.
        SocialManager.updateCommentMetaData(CommonApplication.getSsfClient(null), request, mRequest.getCommentId(), mRequest.getMetaKey(), mRequest.getReqId(), mRequest.getUserData(), mSsfListener, null);
    }

    /**
     * socialobj is unused, and request is stored without a null check, so a null request fails
     * inside start().
     */
    public void start(EnhancedSocial socialobj, UpdateCommentMetaDataRequest request, SocialCommonListener listener) {
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {

        }

        @Override
        public void onResponse(int reqId, Object responseData, SsfResult ssfResult, Object userData) {
            // Only status 200 counts as success; any other code goes to onError with the SSF
            // result code and the server's error code and message.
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
