/*
 * Creates a meta counter on an article through SocialManager and reports the outcome to a
 * SocialCommonListener. start with arguments stores the listener and request, then the no-argument
 * start copies article id, meta key, value and only-once flag into an SSF
 * ArticleMetaCounterRequest and sends it, with request id and user data taken from the request.
 * The reply is reduced to a plain BaseResponse or an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetacounter;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.SocialCommonListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetacounter.CreateArticleMetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaCounterRequest;

public class CreateArticleMetaCounterTransaction extends Transaction {


    /**
     * Shadows the inherited listener field of the same name; the SsfListener below calls this one.
     */
    private SocialCommonListener mListener;
    private CreateArticleMetaCounterRequest mRequest;

    public CreateArticleMetaCounterTransaction(Context context) {
        super(context);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int requestId, Object result) {
            //do nothing, progress callback
        }

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {

            // Non-200 replies become an ErrorResponse carrying the SSF codes and message; the
            // return stops the success notification.
            if (ssfResult.httpStatusCode != 200) {
                ErrorResponse response = new ErrorResponse();
                response.setReqId(reqId);
                response.setResultCode(ssfResult.resultCode);
                response.setServerErrorCode(ssfResult.serverErrorCode);
                response.setServerErrorMessage(ssfResult.serverErrorMsg);
                response.setUserData(userData);
                mListener.onError(response);
                return;
            }

            // Success carries no counter data back, only the request id and user data.
            BaseResponse response = new BaseResponse();
            response.setReqId(reqId);
            response.setUserData(userData);
            mListener.onSuccess(response);
        }
    };

    @Override
    public void start() {

        // Requires mRequest from start with arguments; every field of the SSF request is read from
        // it.
        ArticleMetaCounterRequest request = new ArticleMetaCounterRequest();
        request.setArticleId(mRequest.getArticleId());
        request.setMetaKey(mRequest.getMetaKey());
        request.setValue(mRequest.getValue());
        request.setOnlyOnce(mRequest.getOnlyOnce());

        SocialManager.createArticleMetaCounter(CommonApplication.getSsfClient(null), request, mRequest.getReqId(), mRequest.getUserData(), mSsfListener, null);
    }

    /**
     * Listener and request are stored before sending because both the reply handler and the
     * no-argument start read them.
     */
    public void start(EnhancedSocial enhancedSocial, CreateArticleMetaCounterRequest request, SocialCommonListener listener) {
        mListener = listener;
        super.mListener = listener;
        mRequest = request;
        start();
    }
}
