/*
 * Runs a social search through the SSF SocialManager and reports the outcome to a
 * SocialSearchListener. start(EnhancedSocial, request, listener) stores the request and listener,
 * then start() copies the request into an SSF SearchSocialRequest and issues the call with
 * mSsfListener as the callback. The callback turns a non-200 HTTP status into an ErrorResponse
 * passed to onError. Otherwise it converts each non-empty SSF list into SDK response objects:
 * articles, article metadata and counters, comments with their nested counters, and comment
 * metadata and counters. It then delivers a single SocialSearchResponse through onSuccess.
 * mRequest and mListener must be set before start() runs, because start() and the callback read
 * them directly.
 */
package com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.search;

import android.content.Context;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;
import com.samsung.android.sdk.enhancedfeatures.social.apis.EnhancedSocial;
import com.samsung.android.sdk.enhancedfeatures.social.apis.listener.search.SocialSearchListener;
import com.samsung.android.sdk.enhancedfeatures.social.apis.request.search.SocialSearchRequest;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.ErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.GetArticleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.GetArticleMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetadata.GetArticleMetaDataResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.GetCommentResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetacounter.GetCommentMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetadata.GetCommentMetaDataResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.search.SocialSearchResponse;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.Transaction;
import com.samsung.android.sdk.enhancedfeatures.social.internal.transaction.article.GetArticleTransaction;
import com.samsung.android.sdk.ssf.SsfListener;
import com.samsung.android.sdk.ssf.SsfResult;
import com.samsung.android.sdk.ssf.social.SocialManager;
import com.samsung.android.sdk.ssf.social.io.ArticleInfoResponse;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaCounterResponse;
import com.samsung.android.sdk.ssf.social.io.ArticleMetaDataResponse;
import com.samsung.android.sdk.ssf.social.io.CommentInfoResponse;
import com.samsung.android.sdk.ssf.social.io.CommentMetaCounterResponse;
import com.samsung.android.sdk.ssf.social.io.CommentMetaDataResponse;
import com.samsung.android.sdk.ssf.social.io.SearchSocialRequest;
import com.samsung.android.sdk.ssf.social.io.SearchSocialResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * The starter for SocialSearch transaction
 */
public class SocialSearchTransaction extends Transaction {
    /**
     * Search parameters, set by start(EnhancedSocial, ...) and read only by start() when building
     * the SSF request.
     */
    private SocialSearchRequest mRequest;
    /**
     * Listener that gets either onError or onSuccess for each response; this field hides the base
     * class's field of the same name, which is why start(...) assigns both.
     */
    private SocialSearchListener mListener;

    /**
     * Only hands the context to Transaction; the request and listener arrive later through
     * start(EnhancedSocial, ...).
     */
    public SocialSearchTransaction(Context context) {
        super(context);
    }

    /**
     * Copies each search field one-to-one, with no conversion or defaults; a field added to
     * SocialSearchRequest reaches the server only if it is also copied here.
     */
    @Override
    public void start() {
        SearchSocialRequest ssfRequest = new SearchSocialRequest();
        ssfRequest.setDisplayCount(mRequest.getDisplayCount());
        ssfRequest.setOffset(mRequest.getOffset());
        ssfRequest.setFilter(mRequest.getFilter());
        ssfRequest.setAppId(mRequest.getAppId());
        ssfRequest.setSid(mRequest.getSid());
        ssfRequest.setOwnerId(mRequest.getOwnerId());
        ssfRequest.setDescription(mRequest.getDescription());
        ssfRequest.setArticleId(mRequest.getArticleId());

        ssfRequest.setCommentId(mRequest.getCommentId());
        ssfRequest.setName(mRequest.getName());
        ssfRequest.setMetaKey(mRequest.getMetaKey());
        ssfRequest.setParentId(mRequest.getParentId());
        ssfRequest.setGroupId(mRequest.getGroupId());
        ssfRequest.setCreatedSince(mRequest.getCreatedSince());
        ssfRequest.setOrder(mRequest.getOrder());
        ssfRequest.setMetaCounterList(mRequest.getMetaCounterList());

        // The request's reqId and userData go into the SSF call, and the callback copies the reqId
        // and userData it receives into whichever response it builds.
        SocialManager.searchSocial(CommonApplication.getSsfClient(null), ssfRequest, mRequest.getReqId(), mRequest.getUserData(),
                mSsfListener, null);
    }

    /**
     * Entry point for callers; the order matters, because start() reads mRequest immediately and
     * the callback later reads mListener.
     */
    public void start(EnhancedSocial social, SocialSearchRequest request, SocialSearchListener listener) {
        // Sets Transaction's own listener field too, since the field declared in this class hides
        // it.
        super.mListener = listener;
        mListener = listener;
        mRequest = request;
        start();
    }

    /**
     * Created once per transaction as a field initializer; it reads mListener when a response
     * arrives, so it uses the listener most recently passed to start(...).
     */
    private SsfListener mSsfListener = new SsfListener() {

        // Progress updates are ignored; only the final response produces a listener call.
        @Override
        public void onProgress(int reqId, int percent, Object userData) {
            // Nothing for downloading data
        }

        @Override
        public void onResponse(int reqId, Object response, SsfResult result, Object userData) {

            // Any status other than exactly 200 is a failure, including other 2xx codes such as
            // 201; for example a 404 yields an ErrorResponse carrying the SSF result code and
            // server error code and message, and the response object is never read.
            if (result.httpStatusCode != 200) {
                ErrorResponse errorResponse = new ErrorResponse();

                errorResponse.setReqId(reqId);
                errorResponse.setUserData(userData);

                errorResponse.setResultCode(result.resultCode);
                errorResponse.setServerErrorCode(result.serverErrorCode);
                errorResponse.setServerErrorMessage(result.serverErrorMsg);

                mListener.onError(errorResponse);
                // Returning here ensures the listener gets only onError and never also onSuccess
                // for the same response.
                return;
            }

            SocialSearchResponse socialSearchResponse = new SocialSearchResponse();
            // On status 200 the response object is expected to be a SearchSocialResponse and is
            // cast without a type check.
            SearchSocialResponse ssfResponse = (SearchSocialResponse) response;

            socialSearchResponse.setReqId(reqId);
            socialSearchResponse.setUserData(userData);

            // Paging values (total, count, displayCount, offset, pagesRemain) are passed through
            // unchanged.
            socialSearchResponse.setTotal(ssfResponse.getTotal());
            socialSearchResponse.setCount(ssfResponse.getCount());
            socialSearchResponse.setDisplayCount(ssfResponse.getDisplayCount());
            socialSearchResponse.setOffset(ssfResponse.getOffset());
            socialSearchResponse.setPagesRemain(ssfResponse.getPagesRemain());

            // A null list and an empty list are treated alike: the setter is not called and the
            // list stays unset on the SDK response; the same rule applies to every list converted
            // below.
            if ((ssfResponse.getArticleList() != null) && (ssfResponse.getArticleList().size() > 0)) {
                List<GetArticleResponse> articleResponseList = new ArrayList<GetArticleResponse>();

                for (ArticleInfoResponse ssfArticleResponse : ssfResponse.getArticleList()) {
                    GetArticleResponse articleResponse = new GetArticleResponse();

                    articleResponse.setArticleId(ssfArticleResponse.getArticleId());
                    articleResponse.setAppId(ssfArticleResponse.getAppId());
                    articleResponse.setSid(ssfArticleResponse.getSid());
                    articleResponse.setName(ssfArticleResponse.getName());
                    articleResponse.setPermissionSetId(ssfArticleResponse.getPermissionSetId());
                    articleResponse.setDescription(ssfArticleResponse.getDescription());
                    articleResponse.setCommentCount(ssfArticleResponse.getCommentCount());
                    articleResponse.setOwnerId(ssfArticleResponse.getOwnerId());
                    articleResponse.setGroupId(ssfArticleResponse.getGroupId());
                    articleResponse.setPushNotification(ssfArticleResponse.getPushNotification());
                    // The SSF field createdTime is exposed as createdAt here and in every
                    // conversion below.
                    articleResponse.setCreatedAt(ssfArticleResponse.getCreatedTime());

                    if ((ssfArticleResponse.getArticleMetaCounterList() != null) && (ssfArticleResponse.getArticleMetaCounterList().size() > 0)) {
                        // Per-article counters go through the shared
                        // GetArticleTransaction.counters converter, and only when that article
                        // actually has counters.
                        articleResponse.setArticleMetaCounterList(GetArticleTransaction.counters(ssfArticleResponse.getArticleMetaCounterList()));
                    }

                    articleResponseList.add(articleResponse);
                }

                socialSearchResponse.setArticleList(articleResponseList);
            }

            // Article metadata arrives as a flat top-level list rather than nested under each
            // article; each entry keeps its articleId so callers can match it to an article.
            if ((ssfResponse.getArticleMetaDataList() != null) && (ssfResponse.getArticleMetaDataList().size() > 0)) {
                List<GetArticleMetaDataResponse> articleMetaDataResponseList = new ArrayList<GetArticleMetaDataResponse>();
                for (ArticleMetaDataResponse ssfArticleMetaDataResponse : ssfResponse.getArticleMetaDataList()) {
                    GetArticleMetaDataResponse articleMetaDataResponse = new GetArticleMetaDataResponse();

                    articleMetaDataResponse.setArticleId(ssfArticleMetaDataResponse.getArticleId());
                    articleMetaDataResponse.setMetaKey(ssfArticleMetaDataResponse.getMetaKey());
                    articleMetaDataResponse.setValue(ssfArticleMetaDataResponse.getValue());
                    articleMetaDataResponse.setCreatedAt(ssfArticleMetaDataResponse.getCreatedTime());

                    articleMetaDataResponseList.add(articleMetaDataResponse);
                }

                socialSearchResponse.setArticleMetaDataList(articleMetaDataResponseList);
            }

            // Top-level article counters are built inline and include articleId, unlike the nested
            // per-article counters at the article level, which use the shared converter.
            if ((ssfResponse.getArticleMetaCounterList() != null) && (ssfResponse.getArticleMetaCounterList().size() > 0)) {
                List<GetArticleMetaCounterResponse> counterResponseList = new ArrayList<GetArticleMetaCounterResponse>();

                for (ArticleMetaCounterResponse ssfCounterResponse : ssfResponse.getArticleMetaCounterList()) {
                    GetArticleMetaCounterResponse articleMetaCounterResponse = new GetArticleMetaCounterResponse();

                    articleMetaCounterResponse.setArticleId(ssfCounterResponse.getArticleId());
                    articleMetaCounterResponse.setMetaKey(ssfCounterResponse.getMetaKey());
                    articleMetaCounterResponse.setValue(ssfCounterResponse.getValue());
                    articleMetaCounterResponse.setOnlyOnce(ssfCounterResponse.isOnlyOnce());
                    articleMetaCounterResponse.setCreatedAt(ssfCounterResponse.getCreatedTime());

                    counterResponseList.add(articleMetaCounterResponse);
                }

                socialSearchResponse.setArticleMetaCounterList(counterResponseList);
            }

            // Comments are converted in server order, each with its own nested counters when
            // present.
            if ((ssfResponse.getCommentList() != null) && (ssfResponse.getCommentList().size() > 0)) {
                List<GetCommentResponse> commentList = new ArrayList<GetCommentResponse>();
                for (CommentInfoResponse ssfCommentResponse : ssfResponse.getCommentList()) {
                    GetCommentResponse commentResponse = new GetCommentResponse();

                    commentResponse.setArticleId(ssfCommentResponse.getArticleId());
                    commentResponse.setCommentId(ssfCommentResponse.getCommentId());
                    commentResponse.setComment(ssfCommentResponse.getComment());
                    commentResponse.setOwnerId(ssfCommentResponse.getOwnerId());
                    commentResponse.setPermissionSetId(ssfCommentResponse.getPermissionSetId());
                    commentResponse.setParentId(ssfCommentResponse.getParentId());
                    commentResponse.setPushNotification(ssfCommentResponse.getPushNotification());
                    commentResponse.setCreatedAt(ssfCommentResponse.getCreatedTime());

                    // Set CommentMetaCounter
                    if ((ssfCommentResponse.getCommenMetaCounterList() != null) && (ssfCommentResponse.getCommenMetaCounterList().size() > 0)) {
                        // Nested comment counters get no commentId, because they already belong to
                        // the comment being built.
                        List<GetCommentMetaCounterResponse> commentMetaCounterList = new ArrayList<GetCommentMetaCounterResponse>();

                        for (CommentMetaCounterResponse ssfCounterResponse : ssfCommentResponse.getCommenMetaCounterList()) {
                            GetCommentMetaCounterResponse commentMetaCounterResponse = new GetCommentMetaCounterResponse();

                            commentMetaCounterResponse.setMetaKey(ssfCounterResponse.getMetaKey());
                            commentMetaCounterResponse.setValue(ssfCounterResponse.getValue());
                            commentMetaCounterResponse.setOnlyOnce(ssfCounterResponse.isOnlyOnce());
                            commentMetaCounterResponse.setCreatedAt(ssfCounterResponse.getCreatedTime());

                            commentMetaCounterList.add(commentMetaCounterResponse);
                        }

                        commentResponse.setCommentMetaCounterList(commentMetaCounterList);
                    }

                    commentList.add(commentResponse);
                }

                socialSearchResponse.setCommentList(commentList);
            }
            // Comment metadata is a flat list; each entry keeps its commentId to link it back to a
            // comment.
            if ((ssfResponse.getCommentMetaDataList() != null) && (ssfResponse.getCommentMetaDataList().size() > 0)) {
                List<GetCommentMetaDataResponse> commentMetaDataResponseList = new ArrayList<GetCommentMetaDataResponse>();
                for (CommentMetaDataResponse ssfCommentMetaDataResponse : ssfResponse.getCommentMetaDataList()) {
                    GetCommentMetaDataResponse commentMetaDataResponse = new GetCommentMetaDataResponse();

                    commentMetaDataResponse.setCommentId(ssfCommentMetaDataResponse.getCommentId());
                    commentMetaDataResponse.setMetaKey(ssfCommentMetaDataResponse.getMetaKey());
                    commentMetaDataResponse.setValue(ssfCommentMetaDataResponse.getValue());
                    commentMetaDataResponse.setCreatedAt(ssfCommentMetaDataResponse.getCreatedTime());

                    commentMetaDataResponseList.add(commentMetaDataResponse);
                }

                socialSearchResponse.setCommentMetaDataList(commentMetaDataResponseList);
            }

            // Top-level comment counters do set commentId, because they are not attached to any
            // comment object.
            if ((ssfResponse.getCommentMetaCounterList() != null) && (ssfResponse.getCommentMetaCounterList().size() > 0)) {
                List<GetCommentMetaCounterResponse> counterResponseList = new ArrayList<GetCommentMetaCounterResponse>();

                for (CommentMetaCounterResponse ssfCounterResponse : ssfResponse.getCommentMetaCounterList()) {
                    GetCommentMetaCounterResponse commentMetaCounterResponse = new GetCommentMetaCounterResponse();

                    commentMetaCounterResponse.setCommentId(ssfCounterResponse.getCommentId());
                    commentMetaCounterResponse.setMetaKey(ssfCounterResponse.getMetaKey());
                    commentMetaCounterResponse.setValue(ssfCounterResponse.getValue());
                    commentMetaCounterResponse.setOnlyOnce(ssfCounterResponse.isOnlyOnce());
                    commentMetaCounterResponse.setCreatedAt(ssfCounterResponse.getCreatedTime());

                    counterResponseList.add(commentMetaCounterResponse);
                }

                socialSearchResponse.setCommentMetaCounterList(counterResponseList);
            }
            // Reached only on status 200, after every non-empty list has been converted; the
            // listener gets exactly one onSuccess.
            mListener.onSuccess(socialSearchResponse);
        }

    };
}
