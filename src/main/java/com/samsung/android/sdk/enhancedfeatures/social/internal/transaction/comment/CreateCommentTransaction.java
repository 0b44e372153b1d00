/*
 * Posts a comment on an article through SocialManager.createComment and reports the new comment's
 * id and creation time to a CreateCommentListener. The start overload stores the caller's
 * CreateCommentRequest and listener. Then start() copies the request field by field into an SSF
 * CommentInfoRequest, including optional metadata and a metadata counter, and sends it. The SSF
 * callback maps HTTP 200 to a CreateCommentResponse and any other status to an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.comment;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment.CreateCommentListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.comment.CreateCommentRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.CreateCommentResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.CommentInfoRequest;
import com.samsung.android.sdk.ssf.social.io.CommentInfoResponse;
import com.samsung.android.sdk.ssf.social.io.MetaCounter;
import com.samsung.android.sdk.ssf.social.io.MetaData;

public class CreateCommentTransaction extends Transaction {


    /**
     * start() reads this field, so it must first be set through the overload, or start() fails on
     * a null request.
     */
    private CreateCommentRequest mRequest;
    private CreateCommentListener mListener;

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int currentProgress, Object tag) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object tag) {
            // A status of exactly 200 is success. Anything else, other 2xx codes included, becomes
            // an ErrorResponse.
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
                CreateCommentResponse response = new CreateCommentResponse();
                // The success payload is cast to CommentInfoResponse. Only its comment id and
                // created time are passed on, and the created time becomes createdAt.
                CommentInfoResponse commentInfoResponse = (CommentInfoResponse)object;
                response.setCommentId(commentInfoResponse.getCommentId());
                response.setCreatedAt(commentInfoResponse.getCreatedTime());
                response.setReqId(reqId);
                response.setUserData(tag);
                mListener.onSuccess(response);
            }
        }
    };

    public CreateCommentTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {

        CommentInfoRequest request = new CommentInfoRequest();
        request.setArticleId(mRequest.getArticleId());
        request.setComment(mRequest.getComment());
        request.setPermissionSetId(mRequest.getPermissionSetId());
        request.setParentId(mRequest.getParentId());
        request.setPushNotification(mRequest.getPushNotification());
        // Metadata is optional. When it is absent, the SSF request's metadata stays unset; when it
        // is present, its key and value are copied into a new SSF MetaData object.
        if (mRequest.getMetaData() != null) {
            MetaData metaData = new MetaData();
            metaData.setValue(mRequest.getMetaData().getValue());
            metaData.setMetaKey(mRequest.getMetaData().getMetaKey());
            request.setMetaData(metaData);
        }
        // The counter is copied the same way, including its only-once flag. A null counter leaves
        // the SSF field unset.
        if (mRequest.getMetaCounter() != null) {
            MetaCounter metaCounter = new MetaCounter();
            metaCounter.setMetaKey(mRequest.getMetaCounter().getMetaKey());
            metaCounter.setValue(mRequest.getMetaCounter().getValue());
            metaCounter.setOnlyOnce(mRequest.getMetaCounter().getOnlyOnce());
            request.setMetaCounter(metaCounter);
        }

        // The request id and user data come from the caller's request rather than from
        // Transaction's fields.
        SocialManager.createComment(CommonApplication.getSsfClient(null),request, mRequest.getReqId(),
                mRequest.getUserData(), mSsfListener, null);
    }

    public void start(EnhancedSocial enhancedSocial, CreateCommentRequest request,
                      CreateCommentListener mListener) {
        // This field shadows Transaction's listener field, so both are assigned.
        this.mListener = mListener;
        super.mListener = mListener;

        this.mRequest = request;

        start();
    }
}
