/*
 * Deletes one metadata key from a comment through the SSF social manager and reports the outcome
 * to a SocialCommonListener. The five-argument start saves the listener, the comment id, the key,
 * and the request id and user data in inherited fields. It then calls the no-argument start, which
 * passes all of them to SocialManager.deleteCommentMetaData. The reply reaches mSsfListener: HTTP
 * 200 becomes a BaseResponse for onSuccess, and any other status becomes an ErrorResponse for
 * onError.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetadata;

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

public class DeleteCommentMetaDataTransaction extends Transaction {

    /**
     * The comment id and metadata key are kept between the five-argument start and the no-argument
     * start that sends them.
     */
    private String comment_id;
    private String meta_key;
    /**
     * This field hides the inherited listener field of the same name, which start sets through
     * super.
     */
    private SocialCommonListener mListener;

    public DeleteCommentMetaDataTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        SocialManager.deleteCommentMetaData(CommonApplication.getSsfClient(null), comment_id, meta_key, mReqId, mUserData, mSsfListener, null);
    }

    public void start(EnhancedSocial socialobj, String comment_id, String meta_key, BaseRequest req, SocialCommonListener listener) {
        super.mListener = listener;
        mListener = listener;
        // With no request, the request id falls back to -1 and user data to null, so start() still
        // has values to send.
        if (req == null) {
            mReqId = -1;
            mUserData = null;
        } else {
            mReqId = req.getReqId();
            mUserData = req.getUserData();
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
        public void onResponse(int reqId, Object responseData, SsfResult ssfResult, Object userData) {
            // Any status other than 200 is an error; a successful reply carries no payload, only
            // the request id and user data.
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
