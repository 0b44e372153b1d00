/*
 * Changes an article meta counter through SocialManager and reports the new state to an
 * UpdateArticleMetaCounterListener. start with arguments stores the listener and the
 * UpdateArticleMetaCounterRequest. The no-argument start builds an SSF ArticleMetaCounterRequest
 * holding only the increment and cancel-action values and sends it together with the article id
 * and meta key from the request. The reply becomes an UpdateArticleMetaCounterResponse with id,
 * key, value and update time, or an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetacounter;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetacounter.UpdateArticleMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.articlemetacounter.UpdateArticleMetaCounterRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.UpdateArticleMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaCounterRequest;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaCounterResponse;

public class UpdateArticleMetaCounterTransaction extends Transaction {



    /**
     * Shadows the inherited listener field of the same name; the SsfListener below calls this one.
     */
    private UpdateArticleMetaCounterListener mListener;
    private UpdateArticleMetaCounterRequest mRequest;

    public UpdateArticleMetaCounterTransaction(Context context) {
        super(context);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int requestId, Object result) {
            //do nothing, progress callback
        }

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {
            // Status 200 is the only success; everything else reports the SSF result code, server
            // error code and message.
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

            UpdateArticleMetaCounterResponse response = new UpdateArticleMetaCounterResponse();
            // Value and update time are copied from the reply as given; nothing is computed
            // locally from the increment that was sent.
            ArticleMetaCounterResponse articleMetaCounterResponse = (ArticleMetaCounterResponse) result;

            response.setArticleId(articleMetaCounterResponse.getArticleId());
            response.setMetaKey(articleMetaCounterResponse.getMetaKey());
            response.setValue(articleMetaCounterResponse.getValue());
            response.setUpdatedAt(articleMetaCounterResponse.getUpdatedTime());
            response.setReqId(reqId);
            response.setUserData(userData);

            mListener.onSuccess(response);
        }
    };

    @Override
    public void start() {


        ArticleMetaCounterRequest request = new ArticleMetaCounterRequest();
        // Only inc and cancel action go in the request body; article id and meta key are passed as
        // separate arguments, and request id and user data are read from mRequest, which start
        // with arguments must set first.
        request.setInc(mRequest.getInc());
        request.setCancelAction(mRequest.getCancelAction());
        SocialManager.updateArticleMetaCounter(CommonApplication.getSsfClient(null), request, mRequest.getArticleId(), mRequest.getMetaKey(), mRequest.getReqId(), mRequest.getUserData(), mSsfListener, null);
    }

    public void start(EnhancedSocial enhancedSocial, UpdateArticleMetaCounterRequest request, UpdateArticleMetaCounterListener listener) {

        mListener = listener;
        super.mListener = listener;
        mRequest = request;
        start();
    }
}
