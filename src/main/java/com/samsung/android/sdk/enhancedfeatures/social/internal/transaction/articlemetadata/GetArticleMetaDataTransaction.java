/*
 * Reads one metadata entry of an article by article id and meta key through
 * SocialManager.getArticleMetaData and passes it to a GetArticleMetaDataListener. The start
 * overload stores the listener, the ids, the request id and the user data before it calls start(),
 * which sends them. A reply with status exactly 200 yields a GetArticleMetaDataResponse built from
 * the SSF payload; any other status yields an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetadata;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetadata.GetArticleMetaDataListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetadata.GetArticleMetaDataResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaDataResponse;

public class GetArticleMetaDataTransaction extends Transaction {

    private GetArticleMetaDataListener mListener;
    private String article_id;
    private String meta_key;

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int currentProgress, Object tag) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object tag) {
            // Any status other than exactly 200 counts as a failure, even other 2xx codes.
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
                GetArticleMetaDataResponse response = new GetArticleMetaDataResponse();
                // On success the payload is cast to ArticleMetaDataResponse. An object of another
                // type would throw ClassCastException here.
                ArticleMetaDataResponse articleMetaDataResponse = (ArticleMetaDataResponse)object;
                response.setReqId(reqId);
                response.setUserData(tag);
                // The article id, key, value and creation time come from the server's reply, not
                // from the ids this transaction sent. The SSF created time becomes createdAt.
                response.setArticleId(articleMetaDataResponse.getArticleId());
                response.setMetaKey(articleMetaDataResponse.getMetaKey());
                response.setValue(articleMetaDataResponse.getValue());
                response.setCreatedAt(articleMetaDataResponse.getCreatedTime());
                mListener.onSuccess(response);
            }
        }
    };

    public GetArticleMetaDataTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        SocialManager.getArticleMetaData(CommonApplication.getSsfClient(null),article_id,
                meta_key,mReqId,mUserData,mSsfListener,null);
    }

    public void start(EnhancedSocial enhancedSocial, String article_id, String meta_key,
                      BaseRequest request, GetArticleMetaDataListener mListener) {
        // The GetArticleMetaDataListener is also stored in Transaction's field of the same name,
        // which this field shadows.
        this.mListener = mListener;
        super.mListener = mListener;

        // With no request, the request id becomes -1 and user data null, and both are passed to
        // getArticleMetaData as they stand.
        if (request == null) {
            mReqId = -1;
            mUserData = null;
        }
        else {
            mReqId = request.getReqId();
            mUserData = request.getUserData();
        }
        this.article_id = article_id;
        this.meta_key = meta_key;

        start();
    }
}
