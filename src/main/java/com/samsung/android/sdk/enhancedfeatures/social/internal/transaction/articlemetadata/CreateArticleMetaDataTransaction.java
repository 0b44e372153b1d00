/*
 * Creates one metadata entry on an article. The start overload stores the caller's request and
 * listener, then calls start(), which copies the article id, meta key and value into an SSF
 * ArticleMetaDataRequest and sends it through SocialManager.createArticleMetaData. The SSF
 * callback then turns the result into either an ErrorResponse or a plain BaseResponse for the
 * caller's SocialCommonListener.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetadata;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetadata.CreateArticleMetaDataRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaDataRequest;

public class CreateArticleMetaDataTransaction extends Transaction {

    /**
     * Only the start overload sets this field, and start() reads from it, so it must be non-null
     * before start() runs.
     */
    private CreateArticleMetaDataRequest mRequest;

    private SocialCommonListener mListener;

    /**
     * Handles the SSF reply. Only an HTTP status of exactly 200 counts as success, so any other
     * code, 201 included, goes to onError with the SSF result code and the server error code and
     * message.
     */
    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int currentProgress, Object tag) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object tag) {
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

    public CreateArticleMetaDataTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {

        ArticleMetaDataRequest request = new ArticleMetaDataRequest();
        request.setArticleId(mRequest.getArticleId());
        request.setMetaKey(mRequest.getMetaKey());
        request.setValue(mRequest.getValue());

        // The request id and user data come from the caller's request object, not from
        // Transaction's mReqId and mUserData fields.
        SocialManager.createArticleMetaData(CommonApplication.getSsfClient(null),request,
                mRequest.getReqId(),mRequest.getUserData(), mSsfListener,null );
    }

    public void start(EnhancedSocial enhancedSocial, CreateArticleMetaDataRequest request,
                      SocialCommonListener mListener) {
        // This field shadows Transaction's field of the same name, so both are assigned. The SSF
        // callback reads this one.
        this.mListener = mListener;
        super.mListener = mListener;
        this.mRequest = request;

        start();
    }
}
