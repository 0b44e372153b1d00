/*
 * Turns a public create-article request into an SSF ArticleInfoRequest, sends it through
 * SocialManager.createArticle and reports the server's answer to a CreateArticleListener. The
 * three-argument start stores the listener, request and app id, then calls start(), which reads
 * those fields, so those fields must be set first. The SsfListener field receives the reply and
 * chooses onError or onSuccess by HTTP status.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.article.CreateArticleListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.article.CreateArticleRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.CreateArticleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleInfoRequest;
import com.samsung.android.sdk.ssf.social.io.ArticleInfoResponse;
import com.samsung.android.sdk.ssf.social.io.MetaCounter;
import com.samsung.android.sdk.ssf.social.io.MetaData;

public class CreateArticleTransaction extends Transaction {

    /**
     * Typed copy of the listener, on which the callbacks below call onError and onSuccess.
     */
    private CreateArticleListener mListener;
    private CreateArticleRequest mRequest;

    /**
     * Passed to the createArticle call, so the reply comes back to this transaction's listener.
     */
    private SsfListener mSsfListener = new SsfListener() {

        @Override
        public void onProgress(int reqId, int progress, Object userData) {
            //Do nothing
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {

            // Only status 200 counts as success. A 201 or 204 reply, for example, takes this
            // branch and goes to onError with the SSF result code and server error details.
            if (result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);
                errorResponse.setUserData(userData);
                mListener.onError(errorResponse);
            } else {
                CreateArticleResponse apiResponse = new CreateArticleResponse();
                // The cast expects an ArticleInfoResponse on success, and the created article's id
                // and time are copied out of it.
                ArticleInfoResponse ssfResponse = (ArticleInfoResponse) response;

                apiResponse.setArticleId(ssfResponse.getArticleId());
                apiResponse.setCreatedAt(ssfResponse.getCreatedTime());
                apiResponse.setReqId(reqId);
                apiResponse.setUserData(userData);
                mListener.onSuccess(apiResponse);
            }
        }
    };

    public CreateArticleTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        ArticleInfoRequest createRequest = new ArticleInfoRequest();
        createRequest.setAppId(mAppId);
        createRequest.setSid(mRequest.getServiceId());
        createRequest.setName(mRequest.getName());
        createRequest.setPermissionSetId(mRequest.getPermissionSetId());
        createRequest.setDescription(mRequest.getDescription());
        createRequest.setPushNotification(mRequest.getPushNotification());
        createRequest.setGroupId(mRequest.getGroupId());
        // Meta data is copied only when the request has it; otherwise the SSF request goes out
        // without any.
        if (mRequest.getMetaData() != null) {
            MetaData metaData = new MetaData();
            metaData.setValue(mRequest.getMetaData().getValue());
            metaData.setMetaKey(mRequest.getMetaData().getMetaKey());
            createRequest.setMetaData(metaData);
        }

        // The meta counter follows the same rule, with its key, value and only-once flag copied
        // across.
        if (mRequest.getMetaCounter() != null) {
            MetaCounter metaCounter = new MetaCounter();
            metaCounter.setMetaKey(mRequest.getMetaCounter().getMetaKey());
            metaCounter.setValue(mRequest.getMetaCounter().getValue());
            metaCounter.setOnlyOnce(mRequest.getMetaCounter().getOnlyOnce());
            createRequest.setMetaCounter(metaCounter);
        }

        // The request id and user data from the public request go to SSF, and the values handed
        // back to the callback are put on the response.
        SocialManager.createArticle(CommonApplication.getSsfClient(null), createRequest, mRequest.getReqId(), mRequest.getUserData(),
                mSsfListener, null);
    }

    public void start(EnhancedSocial social, CreateArticleRequest request, CreateArticleListener listener) {
        // The listener is stored both in the base class field and in the typed field that the
        // callbacks use.
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        mAppId = social.getAppId();

        start();
    }
}
