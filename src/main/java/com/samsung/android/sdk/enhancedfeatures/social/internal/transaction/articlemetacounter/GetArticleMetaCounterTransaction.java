/*
 * Fetches one article meta counter, optionally with its per-member entries, through SocialManager
 * and delivers it to a GetArticleMetaCounterListener. start with arguments stores the listener,
 * article id, meta key, member-list flag, request id and user data, then the no-argument start
 * sends them. On a 200 reply the SSF ArticleMetaCounterResponse is copied into a
 * GetArticleMetaCounterResponse, with each MemberDetails mapped to a MemberInfo; any other status
 * becomes an ErrorResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.articlemetacounter;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.articlemetacounter.GetArticleMetaCounterListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.MemberInfo;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.GetArticleMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaCounterResponse;
import com.samsung.android.sdk.ssf.social.io.MemberDetails;

import java.util.ArrayList;
import java.util.List;

public class GetArticleMetaCounterTransaction extends Transaction {


    /**
     * Shadows the inherited listener field of the same name; the SsfListener below reads this one.
     */
    private GetArticleMetaCounterListener mListener;
    private String article_id;
    private String meta_key;
    /**
     * Forwarded as-is to getArticleMetaCounter; the reply handler does not read it and copies
     * members whenever the reply contains any.
     */
    private boolean member_list;

    public GetArticleMetaCounterTransaction(Context context) {
        super(context);
    }

    private SsfListener mSsfListener = new SsfListener() {
        @Override
        public void onProgress(int reqId, int requestId, Object result) {
            //do nothing, progress callback
        }

        @Override
        public void onResponse(int reqId, Object result, SsfResult ssfResult, Object userData) {

            // Any status other than 200 is an error, and the return skips the mapping below.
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

            GetArticleMetaCounterResponse response = new GetArticleMetaCounterResponse();
            // A 200 reply is cast to ArticleMetaCounterResponse; unlike the update reply, this one
            // supplies the only-once flag and creation time.
            ArticleMetaCounterResponse articleMetaCounterResponse = (ArticleMetaCounterResponse) result;

            response.setReqId(reqId);
            response.setUserData(userData);
            response.setArticleId(articleMetaCounterResponse.getArticleId());
            response.setMetaKey(articleMetaCounterResponse.getMetaKey());
            response.setValue(articleMetaCounterResponse.getValue());
            response.setOnlyOnce(articleMetaCounterResponse.isOnlyOnce());
            response.setCreatedAt(articleMetaCounterResponse.getCreatedTime());

            // Members are mapped only when the list is non-null and non-empty, keeping order; for
            // example two MemberDetails give two MemberInfo entries, each with member id, value
            // and update time. With no members the response's member list is left unset.
            if (null != articleMetaCounterResponse.getMemberList() && articleMetaCounterResponse.getMemberList().size() > 0) {
                List<MemberInfo> members = new ArrayList<MemberInfo>();
                for (MemberDetails member_details : articleMetaCounterResponse.getMemberList()) {
                    MemberInfo info = new MemberInfo();
                    info.setMemberId(member_details.getMemberId());
                    info.setValue(member_details.getValue());
                    info.setUpdatedAt(member_details.getUpdatedTime());
                    members.add(info);
                }
                response.setMemberList(members);
            }
            mListener.onSuccess(response);
        }
    };

    @Override
    public void start() {
        SocialManager.getArticleMetaCounter(CommonApplication.getSsfClient(null), this.article_id, this.meta_key, this.member_list, mReqId, mUserData, mSsfListener, null);
    }

    public void start(EnhancedSocial enhancedSocial, String articleId, String metakey, boolean memberList, BaseRequest request, GetArticleMetaCounterListener listener) {
        mListener = listener;
        super.mListener = listener;

        // Without a BaseRequest the request id is -1 and user data null; otherwise both come from
        // the request.
        if (request != null) {
            mReqId = request.getReqId();
            mUserData = request.getUserData();
        } else {
            mReqId = -1;
            mUserData = null;
        }

        this.article_id = articleId;
        this.meta_key = metakey;
        this.member_list = memberList;
        start();
    }
}
