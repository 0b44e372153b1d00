/*
 * Deletes one article by id through SocialManager.deleteArticle and reports the outcome to a
 * SocialCommonListener. The four-argument start saves the listener, request id, user data and
 * article id, then calls start(), which sends them. On reply, a non-200 status becomes an
 * ErrorResponse, and a 200 becomes a plain BaseResponse holding only the request id and user data.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article;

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

public class DeleteArticleTransaction extends Transaction {

    /**
     * Id of the article to delete, set by the four-argument start before start() sends it.
     */
    private String article;
    private SocialCommonListener mListener;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int reqId, int progress, Object userData) {
            //Do nothing
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {
            // Success means exactly HTTP 200, and the response object is not read on either path.
            if (result.httpStatusCode != 200) {
                ErrorResponse deleteErrorResponse = new ErrorResponse();
                deleteErrorResponse.setReqId(reqId);
                deleteErrorResponse.setResultCode(result.resultCode);
                deleteErrorResponse.setServerErrorCode(result.serverErrorCode);
                deleteErrorResponse.setServerErrorMessage(result.serverErrorMsg);
                deleteErrorResponse.setUserData(userData);
                mListener.onError(deleteErrorResponse);
            } else {
                BaseResponse successResponse = new BaseResponse();
                successResponse.setReqId(reqId);
                successResponse.setUserData(userData);
                mListener.onSuccess(successResponse);
            }
        }
    };

    public DeleteArticleTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        SocialManager.deleteArticle(CommonApplication.getSsfClient(null), article, mReqId, mUserData,
                mSsfListener, null);
    }

    public void start(EnhancedSocial social, String id, BaseRequest request,
            SocialCommonListener listener) {
        super.mListener = listener;
        mListener = listener;
        // A null request is allowed: the request id becomes -1 and the user data null, and these
        // are what the SSF call receives.
        if (request == null) {
            mReqId = -1;
            mUserData = null;
        } else {
            mReqId = request.getReqId();
            mUserData = request.getUserData();
        }

        // Must be assigned before start(), which passes it straight to deleteArticle.
        article = id;
        start();
    }

}
