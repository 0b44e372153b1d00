/*
 * Deletes one metadata entry, found by article id and meta key, through
 * SocialManager.deleteArticleMetaData. The start overload records the listener and the ids, puts
 * the request id and user data in Transaction's inherited fields, and then calls start(), which
 * reads them. Calling start() on its own would send whatever those fields already hold. The SSF
 * callback reports exactly 200 as success with a BaseResponse and any other status as an
 * ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetadata;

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

public class DeleteArticleMetaDataTransaction extends Transaction {

    private SocialCommonListener mListener;
    private String article_id;
    private String meta_key;

    /**
     * A success carries only the request id and tag. Nothing from the SSF object payload is read.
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

    public DeleteArticleMetaDataTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        SocialManager.deleteArticleMetaData(CommonApplication.getSsfClient(null),article_id,
                meta_key, mReqId, mUserData, mSsfListener,null);
    }

    public void start(EnhancedSocial enhancedSocial, String article_id, String meta_key,
                      BaseRequest request, SocialCommonListener mListener) {
        // This field shadows Transaction's listener field, so both are set. The callback uses this
        // one.
        this.mListener = mListener;
        super.mListener = mListener;

        // A null request is allowed: the request id falls back to -1 and user data to null. For
        // example, start(s, "a1", "k", null, l) sends reqId -1.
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
