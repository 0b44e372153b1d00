/*
 * Updates an article's permission set, description and group through SocialManager and reports the
 * outcome to an UpdateArticleListener. start with arguments stores the listener and the
 * UpdateArticleRequest, then the no-argument start copies those three fields into an SSF
 * ArticleInfoRequest and sends it. The inner SsfListener turns the reply into an ErrorResponse or
 * an UpdateArticleResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.UpdateArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.UpdateArticleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.UpdateArticleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleInfoRequest;
import com.samsung.android.sdk.ssf.social.io.ArticleInfoResponse;

public class UpdateArticleTransaction extends Transaction {

    /**
     * Shadows the inherited listener field of the same name; the SsfListener below reads this one.
     */
    private UpdateArticleListener mListener;
    /**
     * Caller's request; start with arguments must set it before the no-argument start runs, since
     * that method dereferences it.
     */
    private UpdateArticleRequest mRequest;

    public UpdateArticleTransaction(Context context) {
        super(context);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int requestId, Object result) {
            //do nothing, progress callback
        }

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {

            // Only status 200 counts as success; anything else goes to onError with the SSF result
            // code, server error code and message.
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

            UpdateArticleResponse response = new UpdateArticleResponse();

            // On success only the article id and update time are read back from the reply.
            ArticleInfoResponse articleInfoResponse = (ArticleInfoResponse) result;
            response.setArticleId(articleInfoResponse.getArticleId());
            response.setUpdatedAt(articleInfoResponse.getUpdatedTime());
            response.setReqId(reqId);
            response.setUserData(userData);

            mListener.onSuccess(response);
        }
    };

    @Override
    public void start() {
        ArticleInfoRequest request = new ArticleInfoRequest();
        // Only permission set id, description and group id go into the request body; the article
        // id travels as a separate argument, and request id and user data come from the request
        // itself rather than from inherited fields.
        request.setPermissionSetId(mRequest.getPermissionSetId());
        request.setDescription(mRequest.getDescription());
        request.setGroupId(mRequest.getGroupId());
        SocialManager.updateArticle(CommonApplication.getSsfClient(null), request, mRequest.getArticleId(), mRequest.getReqId(), mRequest.getUserData(), mSsfListener, null);
    }

    public void start(EnhancedSocial enhancedSocial,  UpdateArticleRequest request, UpdateArticleListener listener) {

        mListener = listener;
        super.mListener = listener;
        mRequest = request;
        mAppId = enhancedSocial.getAppId();
        start();
    }
}
