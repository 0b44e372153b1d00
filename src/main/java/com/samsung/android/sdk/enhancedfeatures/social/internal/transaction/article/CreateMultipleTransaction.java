/*
 * Creates several articles in one call. Each public CreateArticleRequest in a
 * CreateMultipleRequest is converted to an SSF ArticleInfoRequest, and the list is wrapped in one
 * ArticlesInfoRequest with the shared app id, service id and group id.
 * SocialManager.createMultiple then sends it. The SsfListener field takes the reply and either
 * builds an ErrorResponse or turns each returned ArticleDetails into an ArticleInfo for
 * CreateMultipleListener.onSuccess. start() reads fields that the three-argument start fills, so
 * it must run after them.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.CreateMultipleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.CreateArticleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.CreateMultipleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ArticleInfo;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.CreateMultipleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleDetails;
import com.samsung.android.sdk.ssf.social.io.ArticleInfoRequest;
import com.samsung.android.sdk.ssf.social.io.ArticlesInfoRequest;
import com.samsung.android.sdk.ssf.social.io.ArticlesInfoResponse;
import com.samsung.android.sdk.ssf.social.io.MetaCounter;
import com.samsung.android.sdk.ssf.social.io.MetaData;

import java.util.ArrayList;
import java.util.List;

public class CreateMultipleTransaction extends Transaction {

    /**
     * Typed listener that receives onError or onSuccess from the callback below.
     */
    private CreateMultipleListener mListener;
    private CreateMultipleRequest mRequest;

    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int reqId, int progress, Object userData) {
            //Do nothing
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {

            // Any status other than exactly 200 is treated as failure, and no article list is
            // built.
            if (result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(userData);
                mListener.onError(errorResponse);
            } else {
                CreateMultipleResponse multipleResponse = new CreateMultipleResponse();
                ArticlesInfoResponse ssfResponse = (ArticlesInfoResponse) response;

                // The count comes from the server's own field, not from the size of the returned
                // list, so the two can differ.
                multipleResponse.setArticlesCount(ssfResponse.getArticleCount());
                multipleResponse.setReqId(reqId);
                multipleResponse.setUserData(userData);

                // When the server returns a null or empty list, setArticles is never called, and
                // the response carries only the count, request id and user data.
                if (ssfResponse.getArticles() != null && ssfResponse.getArticles().size() > 0) {
                    List<ArticleInfo> articles = new ArrayList<>() ;
                    // Order is kept: three returned details, for example, become three ArticleInfo
                    // objects in the same order, each with its id, name and creation time.
                    for(ArticleDetails articleDetails : ssfResponse.getArticles()) {
                        ArticleInfo article = new ArticleInfo();
                        article.setArticleId(articleDetails.getArticleId());
                        article.setName(articleDetails.getName());
                        article.setCreatedAt(articleDetails.getCreatedTime());
                        articles.add(article);
                    }
                    multipleResponse.setArticles(articles);
                }
                mListener.onSuccess(multipleResponse);
            }
        }
    };

    public CreateMultipleTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        ArticlesInfoRequest createRequest = new ArticlesInfoRequest();
        // App id, service id and group id are set once on the batch. The per-article requests
        // built below get only their own name, permission, description, push flag and optional
        // meta values.
        createRequest.setAppId(mAppId);
        createRequest.setSid(mRequest.getServiceId());
        createRequest.setGroupId(mRequest.getGroupId());

        // With a null or empty article list, no list is set on the SSF request, and the request is
        // still sent.
        if (mRequest.getArticles() != null && mRequest.getArticles().size() > 0) {
            List<ArticleInfoRequest> articles = new ArrayList<>();
            for (CreateArticleRequest aRequest : mRequest.getArticles()) {
                ArticleInfoRequest aInfoRequest = new ArticleInfoRequest();
                aInfoRequest.setName(aRequest.getName());
                aInfoRequest.setPermissionSetId(aRequest.getPermissionSetId());
                aInfoRequest.setDescription(aRequest.getDescription());
                aInfoRequest.setPushNotification(aRequest.getPushNotification());
                // Meta data and the meta counter are copied per article only when present, as in
                // the single-create path.
                if (aRequest.getMetaData() != null) {
                    MetaData metaData = new MetaData();
                    metaData.setValue(aRequest.getMetaData().getValue());
                    metaData.setMetaKey(aRequest.getMetaData().getMetaKey());
                    aInfoRequest.setMetaData(metaData);
                }
                if (aRequest.getMetaCounter() != null) {
                    MetaCounter metaCounter = new MetaCounter();
                    metaCounter.setMetaKey(aRequest.getMetaCounter().getMetaKey());
                    metaCounter.setValue(aRequest.getMetaCounter().getValue());
                    metaCounter.setOnlyOnce(aRequest.getMetaCounter().getOnlyOnce());
                    aInfoRequest.setMetaCounter(metaCounter);
                }
                articles.add(aInfoRequest);
            }
            createRequest.setArticles(articles);
        }
        SocialManager.createMultiple(CommonApplication.getSsfClient(null), createRequest, mRequest.getReqId(), mRequest.getUserData(),
                mSsfListener, null);
    }

    public void start(EnhancedSocial social, CreateMultipleRequest request, CreateMultipleListener listener) {
        // The base class listener field and the typed field both get the same listener.
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        mAppId = social.getAppId();

        start();
    }
}
