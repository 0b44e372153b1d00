/*
 * Fetches one article by id through SocialManager and reports the outcome to a GetArticleListener.
 * start with arguments stores the listener, article id, request id and user data in fields, then
 * the no-argument start sends the request. The inner SsfListener maps the reply to an
 * ErrorResponse for onError or a GetArticleResponse for onSuccess. The static counters helper does
 * the counter-list conversion and needs no transaction instance.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.GetArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.GetArticleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.GetArticleMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleInfoResponse;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaCounterResponse;

import java.util.ArrayList;
import java.util.List;

public class GetArticleTransaction extends Transaction {

    /**
     * Shadows the inherited listener field of the same name; the SsfListener below reads this one,
     * so start with arguments must set it before a reply is handled.
     */
    private GetArticleListener mListener;
    private String article;

    public GetArticleTransaction(final Context context) {
        super(context);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int resultCode, Object result) {
            //do nothing, progress callback
        }

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {

            // Any status other than exactly 200, even another 2xx code, is reported as an error
            // with the SSF result code, server error code and message; the return skips the
            // success mapping below.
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

            GetArticleResponse response = new GetArticleResponse();
            // A 200 reply is cast to ArticleInfoResponse and its fields are copied one by one,
            // with the created time stored as createdAt.
            ArticleInfoResponse articleInfoResponse = (ArticleInfoResponse) result;
            response.setArticleId(articleInfoResponse.getArticleId());
            response.setAppId(articleInfoResponse.getAppId());
            response.setSid(articleInfoResponse.getSid());
            response.setName(articleInfoResponse.getName());
            response.setPermissionSetId(articleInfoResponse.getPermissionSetId());
            response.setDescription(articleInfoResponse.getDescription());
            response.setCommentCount(articleInfoResponse.getCommentCount());
            response.setOwnerId(articleInfoResponse.getOwnerId());
            response.setGroupId(articleInfoResponse.getGroupId());
            response.setPushNotification(articleInfoResponse.getPushNotification());
            response.setCreatedAt(articleInfoResponse.getCreatedTime());
            // Counters are converted only when the list is non-null with at least one entry;
            // otherwise the response's counter list is left unset instead of being set to an empty
            // list.
            if ((articleInfoResponse.getArticleMetaCounterList() != null) && (articleInfoResponse.getArticleMetaCounterList().size() > 0)) {
                response.setArticleMetaCounterList(counters(articleInfoResponse.getArticleMetaCounterList()));
            }
            response.setReqId(reqId);
            response.setUserData(userData);

            mListener.onSuccess(response);
        }
    };

    /**
     * An article's counters as its response lists them. They carry no article id because the
     * owning article supplies it.
     */
    public static List<GetArticleMetaCounterResponse> counters(List<ArticleMetaCounterResponse> ssfCounters) {
        // Keeps the input order, one response per SSF counter; an empty input gives an empty list,
        // and the input must not be null because the loop dereferences it, which is why the caller
        // checks first.
        List<GetArticleMetaCounterResponse> counterResponseList = new ArrayList<GetArticleMetaCounterResponse>();

        for (ArticleMetaCounterResponse ssfCounterResponse : ssfCounters) {
            GetArticleMetaCounterResponse articleMetaCounterResponse = new GetArticleMetaCounterResponse();

            articleMetaCounterResponse.setMetaKey(ssfCounterResponse.getMetaKey());
            articleMetaCounterResponse.setValue(ssfCounterResponse.getValue());
            articleMetaCounterResponse.setOnlyOnce(ssfCounterResponse.isOnlyOnce());
            articleMetaCounterResponse.setCreatedAt(ssfCounterResponse.getCreatedTime());

            counterResponseList.add(articleMetaCounterResponse);
        }
        return counterResponseList;
    }

    @Override
    public void start() {
        SocialManager.getArticle(CommonApplication.getSsfClient(null), article, mReqId, mUserData, mSsfListener, null);
    }

    public void start(EnhancedSocial enhancedSocial, String articleId, BaseRequest request, GetArticleListener listener) {
        mListener = listener;
        super.mListener = listener;

        // Without a BaseRequest the request id falls back to -1 and user data to null, so
        // start(social, id, null, listener) sends request id -1.
        if (request != null) {
            mReqId = request.getReqId();
            mUserData = request.getUserData();
        } else {
            mReqId = -1;
            mUserData = null;
        }

        // Stored before the call because the no-argument start takes no parameters and reads the
        // article id from this field.
        article = articleId;
        start();
    }
}
