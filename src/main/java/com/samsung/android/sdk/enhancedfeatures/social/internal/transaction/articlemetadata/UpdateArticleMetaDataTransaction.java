/*
 * Changes the value of one article metadata entry through SocialManager.updateArticleMetaData. The
 * start overload stores the caller's UpdateArticleMetaDataRequest and listener; then start()
 * builds the SSF request and sends it, so it needs that request already stored. A reply with HTTP
 * 200 becomes a BaseResponse, and any other status becomes an ErrorResponse that carries the SSF
 * codes.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetadata;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetadata.UpdateArticleMetaDataRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaDataRequest;

public class UpdateArticleMetaDataTransaction extends Transaction {

    private UpdateArticleMetaDataRequest mRequest;
    private SocialCommonListener mListener;

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int currentProgress, Object tag) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object tag) {
            // Only exactly 200 is success. Every other status code is reported through onError.
            if(result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setUserData(tag);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                mListener.onError(errorResponse);
            }
            else {
                BaseResponse response = new BaseResponse();
                response.setReqId(reqId);
                response.setUserData(tag);
                mListener.onSuccess(response);
            }
        }
    };

    public UpdateArticleMetaDataTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {

        // Only the value goes into the request body. Unlike the create path, the article id and
        // meta key go as separate arguments to updateArticleMetaData.
        ArticleMetaDataRequest request = new ArticleMetaDataRequest();
        request.setValue(mRequest.getValue());

        // The request id and user data are taken from the caller's request object rather than from
        // Transaction's mReqId and mUserData.
        SocialManager.updateArticleMetaData(CommonApplication.getSsfClient(null),request,
                mRequest.getArticleId(), mRequest.getMetaKey(), mRequest.getReqId(),
                mRequest.getUserData(),mSsfListener,null);
    }

    public void start(EnhancedSocial enhancedSocial, UpdateArticleMetaDataRequest request,
                      SocialCommonListener mListener) {
        // This field shadows Transaction's field, so both get the same listener. The SSF callback
        // reads this one.
        this.mListener = mListener;
        super.mListener = mListener;

        this.mRequest = request;

        start();
    }
}
