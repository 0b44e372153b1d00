/*
 * Deletes one meta counter, identified by article id and meta key, through SocialManager and
 * reports to a SocialCommonListener. start with arguments stores the listener, both ids, the
 * request id and user data in fields and calls the no-argument start, which sends them. The reply
 * becomes an ErrorResponse or a bare BaseResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetacounter;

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

public class DeleteArticleMetaCounterTransaction extends Transaction {


    /**
     * Shadows the inherited listener field of the same name; the SsfListener below uses this one.
     */
    private SocialCommonListener mListener;
    /**
     * Article id and meta key are set together by start with arguments and passed unchanged to the
     * delete call.
     */
    private String article_id;
    private String meta_key;

    public DeleteArticleMetaCounterTransaction(Context context) {
        super(context);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int requestId, Object result) {
            //do nothing, progress callback
        }

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {
            // Only status 200 is success; the error response copies the SSF result code and server
            // error details.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse response = new ErrorResponse();
                response.setReqId(reqId);
                response.setUserData(userData);
                response.setResultCode(ssfResult.resultCode);
                response.setServerErrorCode(ssfResult.serverErrorCode);
                response.setServerErrorMessage(ssfResult.serverErrorMsg);
                mListener.onError(response);
                return;
            }

            // A successful delete returns just the request id and user data.
            BaseResponse response = new BaseResponse();
            response.setReqId(reqId);
            response.setUserData(userData);
            mListener.onSuccess(response);
        }
    };

    @Override
    public void start() {
        SocialManager.deleteArticleMetaCounter(CommonApplication.getSsfClient(null), this.article_id, this.meta_key, mReqId, mUserData, mSsfListener, null);
    }

    public void start(EnhancedSocial enhancedSocial, String articleId, String metakey, BaseRequest request, SocialCommonListener listener) {
        mListener = listener;
        super.mListener = listener;

        // A null BaseRequest gives request id -1 and null user data; otherwise both come from the
        // request.
        if (request != null) {
            mReqId = request.getReqId();
            mUserData = request.getUserData();
        } else {
            mReqId = -1;
            mUserData = null;
        }

        this.article_id = articleId;
        this.meta_key = metakey;
        start();
    }
}
