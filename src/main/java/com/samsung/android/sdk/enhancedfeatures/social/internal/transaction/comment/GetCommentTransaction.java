/*
 * Fetches one comment by id through SocialManager.getComment, passing childrenListFlag along
 * unchanged, and reports the comment to a GetCommentListener. The start overload stores the
 * listener, comment id and flag, fills Transaction's mReqId and mUserData from the optional
 * BaseRequest, and then calls start(). On HTTP 200 the callback copies the SSF
 * CommentInfoResponse, children included, into a GetCommentResponse; any other status becomes an
 * ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.comment;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.comment.GetCommentListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.CommentInfo;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.GetCommentResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.CommentId;
import com.samsung.android.sdk.ssf.social.io.CommentInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class GetCommentTransaction extends Transaction {

    private GetCommentListener mListener;
    private String commentId;
    /**
     * This flag is passed unchanged to getComment. The callback does not read it and maps children
     * whenever the reply contains any.
     */
    private boolean childrenListFlag;

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int currentProgress, Object tag) {

        }

        @Override
        public void onResponse(int reqId, Object object, SsfResult result, Object tag) {
            // Success means exactly 200. Other statuses, including other 2xx codes, are reported
            // as errors.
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
                GetCommentResponse response = new GetCommentResponse();
                // The payload is cast to CommentInfoResponse, and the fields below are copied one
                // to one, with the created time becoming createdAt.
                CommentInfoResponse commentInfoResponse = (CommentInfoResponse)object;
                response.setArticleId(commentInfoResponse.getArticleId());
                response.setCommentId(commentInfoResponse.getCommentId());
                response.setComment(commentInfoResponse.getComment());
                response.setOwnerId(commentInfoResponse.getOwnerId());
                response.setPermissionSetId(commentInfoResponse.getPermissionSetId());
                response.setParentId(commentInfoResponse.getParentId());
                response.setPushNotification(commentInfoResponse.getPushNotification());
                response.setCreatedAt(commentInfoResponse.getCreatedTime());
                response.setReqId(reqId);
                response.setUserData(tag);
                // Children are mapped only when the list is non-null and non-empty. Otherwise
                // setChildrenList is never called, so the response keeps whatever default it has.
                if (commentInfoResponse.getChildrenList() != null
                        && commentInfoResponse.getChildrenList().size() > 0) {
                    List<CommentInfo> childrenList = new ArrayList<>();
                    // Each child becomes a CommentInfo that holds only its comment id. For
                    // example, a reply with three child ids yields three CommentInfo objects, in
                    // the same order, with no other fields set.
                    for(CommentId commentIdObj : commentInfoResponse.getChildrenList()) {
                        CommentInfo info = new CommentInfo();
                        info.setCommentId(commentIdObj.getCommentId());
                        childrenList.add(info);
                    }
                    response.setChildrenList(childrenList);
                }
                mListener.onSuccess(response);
            }
        }
    };

    public GetCommentTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {
        SocialManager.getComment(CommonApplication.getSsfClient(null),commentId,childrenListFlag,
                mReqId,mUserData, mSsfListener,null);
    }

    public void start(EnhancedSocial enhancedSocial, String commentId, boolean childrenListFlag,
                      BaseRequest request, GetCommentListener mListener) {
        // The listener is stored both here and in Transaction's shadowed field.
        this.mListener = mListener;
        super.mListener = mListener;
        // With no request, the request id becomes -1 and user data null before getComment is
        // called.
        if (request == null) {
            mReqId = -1;
            mUserData = null;
        }
        else {
            mReqId = request.getReqId();
            mUserData = request.getUserData();
        }
        this.commentId = commentId;
        this.childrenListFlag = childrenListFlag;
        start();
    }
}
