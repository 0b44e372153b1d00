/*
 * Reads one meta counter of a comment through SocialManager.getCommentMetaCounter and converts the
 * SDK's CommentMetaCounterResponse into a GetCommentMetaCounterResponse for a
 * GetCommentMetaCounterListener. The six-argument start stores the ids, the member_list flag, and
 * the optional BaseRequest's reqId and userData, then calls the no-argument start to send them.
 * mSsfListener receives the reply. It routes any status other than 200 to onError, and otherwise
 * copies the counter fields and each member entry across.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.commentmetacounter;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.commentmetacounter.GetCommentMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.MemberInfo;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetacounter.GetCommentMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.CommentMetaCounterResponse;
import com.samsung.android.sdk.ssf.social.io.MemberDetails;

import java.util.ArrayList;
import java.util.List;

public class GetCommentMetaCounterTransaction extends Transaction {
    private GetCommentMetaCounterListener mListener;
    private String 							comment_id;
    private String 							meta_key;
    /**
     * Forwarded unchanged to getCommentMetaCounter. Regardless of this flag, the callback copies
     * members only when the reply holds a non-empty list.
     */
    private boolean 						member_list;

    public GetCommentMetaCounterTransaction(Context context) {
        super(context);
    }

    @Override
    public void start() {

        SocialManager.getCommentMetaCounter(
                CommonApplication.getSsfClient(null),
                comment_id,
                meta_key,
                member_list,
                mReqId,
                mUserData,
                mSsfListener,
                null);
    }

    public void start(EnhancedSocial handler, String comment_id, String meta_key, boolean member_list, BaseRequest baseRequest, GetCommentMetaCounterListener listener) {
        mListener = listener;
        super.mListener = listener;
        // A null BaseRequest gives reqId -1 and null userData, and these are what the SDK
        // receives.
        if (baseRequest == null) {
            mReqId = -1;
            mUserData = null;
        }
        else {
            mReqId = baseRequest.getReqId();
            mUserData = baseRequest.getUserData();
        }

        this.comment_id = comment_id;
        this.meta_key = meta_key;
        this.member_list = member_list;

        // Must come after every field above is set, since the no-argument start reads them all
        // directly.
        start();
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int progress, Object userData) {
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {
            // Only exactly 200 is success. For example, a 404 becomes an ErrorResponse carrying
            // the SDK's result code and the server's error code and message.
            if (result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setReqId(reqId);
                errorResponse.setUserData(userData);

                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);

                mListener.onError(errorResponse);

            } else {

                GetCommentMetaCounterResponse commentMetaCounterResponse = new GetCommentMetaCounterResponse();
                // Assumes the success payload is a CommentMetaCounterResponse. Any other type
                // throws ClassCastException.
                CommentMetaCounterResponse commentMetaCounterSetResponse = (CommentMetaCounterResponse)response;
                commentMetaCounterResponse.setCommentId(commentMetaCounterSetResponse.getCommentId());
                commentMetaCounterResponse.setMetaKey(commentMetaCounterSetResponse.getMetaKey());
                commentMetaCounterResponse.setValue(commentMetaCounterSetResponse.getValue());
                commentMetaCounterResponse.setOnlyOnce(commentMetaCounterSetResponse.isOnlyOnce());
                commentMetaCounterResponse.setCreatedAt(commentMetaCounterSetResponse.getCreatedTime());

                // If the list is null or empty, setMemberList is never called, so the response
                // keeps its own default instead of receiving an empty list.
                if (commentMetaCounterSetResponse.getMemberList() != null && commentMetaCounterSetResponse.getMemberList().size() > 0) {
                    List<MemberInfo> memberList = new ArrayList<MemberInfo>();
                    MemberInfo memberresponse;

                    // Builds one MemberInfo per MemberDetails, in the SDK list's order. Three
                    // members in give three entries, each with member id, value and update time.
                    for (MemberDetails member : commentMetaCounterSetResponse.getMemberList()) {

                        memberresponse = new MemberInfo();
                        memberresponse.setMemberId(member.getMemberId());
                        memberresponse.setValue(member.getValue());
                        memberresponse.setUpdatedAt(member.getUpdatedTime());
                        memberList.add(memberresponse);
                    }

                    commentMetaCounterResponse.setMemberList(memberList);
                }

                // Set on both paths through the member check, so every successful reply carries
                // the callback's reqId and userData.
                commentMetaCounterResponse.setReqId(reqId);
                commentMetaCounterResponse.setUserData(userData);

                mListener.onSuccess(commentMetaCounterResponse);
            }
        }
    };
}
