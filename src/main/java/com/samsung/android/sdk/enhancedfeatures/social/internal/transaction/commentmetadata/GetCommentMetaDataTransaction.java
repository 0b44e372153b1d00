/*
 * Reads one metadata entry of a comment, by comment id and key, through the SSF social manager and
 * hands it to a GetCommentMetaDataListener. The five-argument start stores the listener, the ids,
 * and the request id and user data, and then the no-argument start sends them. On HTTP 200,
 * mSsfListener casts the reply payload to CommentMetaDataResponse and copies its comment id, key,
 * value and created time into a GetCommentMetaDataResponse. Any other status yields an
 * ErrorResponse for onError.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetadata;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.commentmetadata.GetCommentMetaDataListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetadata.GetCommentMetaDataResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.CommentMetaDataResponse;

public class GetCommentMetaDataTransaction extends Transaction {
    private String comment_id;
    private String meta_key;
    /**
     * This field is typed as GetCommentMetaDataListener so onSuccess can take the metadata
     * response. It hides the inherited mListener, which start sets separately.
     */
    private GetCommentMetaDataListener mListener;

    public GetCommentMetaDataTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        // This method sends the ids stored by the five-argument start; calling it first would send
        // null ids.
        SocialManager.getCommentMetaData(CommonApplication.getSsfClient(null), this.comment_id, this.meta_key, mReqId, mUserData, mSsfListener, null);
    }

    public void start(EnhancedSocial socialobj, String comment_id, String meta_key, BaseRequest req, GetCommentMetaDataListener listener) {
        super.mListener = listener;
        mListener = listener;
        // A null request gives a request id of -1 and null user data.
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
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse response = new ErrorResponse();
                response.setReqId(reqId);
                response.setUserData(userData);
                response.setResultCode(ssfResult.resultCode);
                response.setServerErrorCode(ssfResult.serverErrorCode);
                response.setServerErrorMessage(ssfResult.serverErrorMsg);
                mListener.onError(response);
            } else {
                GetCommentMetaDataResponse response = new GetCommentMetaDataResponse();
                // The success payload must be a CommentMetaDataResponse; any other type throws
                // ClassCastException here.
                CommentMetaDataResponse getCommentMetaDataResponse = (CommentMetaDataResponse) responseData;
                response.setCommentId(getCommentMetaDataResponse.getCommentId());
                response.setMetaKey(getCommentMetaDataResponse.getMetaKey());
                response.setValue(getCommentMetaDataResponse.getValue());
                // The SSF getter is getCreatedTime while the public setter is setCreatedAt; both
                // carry the same value.
                response.setCreatedAt(getCommentMetaDataResponse.getCreatedTime());
                response.setReqId(reqId);
                response.setUserData(userData);
                mListener.onSuccess(response);
            }
        }
    };
}
