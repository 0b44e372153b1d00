/*
 * Carries the result of a social search: the inherited SsfResult status fields plus lists of
 * articles, comments, their meta data and meta counters, and paging numbers. Each accessor reads
 * or assigns one field directly, and setters keep the caller's list reference without copying it,
 * so later changes to that list show through the getters. The class has only the implicit
 * no-argument constructor, which SocialResponseListener relies on when it builds its type argument
 * by reflection.
 */
package com.samsung.android.sdk.ssf.social.io;

import com.samsung.android.sdk.ssf.SsfResult;

import java.util.List;

public class SearchSocialResponse extends SsfResult {

    /**
     * Each list is null until its setter is called, and getters never substitute an empty list, so
     * callers must null-check before iterating.
     */
    protected List<ArticleInfoResponse> article_list;
    protected List<ArticleMetaCounterResponse> article_meta_counter_list;
    protected List<ArticleMetaDataResponse> article_meta_data_list;
    protected List<CommentInfoResponse> comment_list;
    protected List<CommentMetaCounterResponse> comment_meta_counter_list;
    protected List<CommentMetaDataResponse> comment_meta_data_list;
    /**
     * The paging ints default to 0 and are stored as given; no code here derives one from another,
     * so for example pages_remain is not computed from total and offset.
     */
    protected int count;
    protected int display_count;
    protected int offset;
    protected int pages_remain;
    protected int total;

    public List<ArticleInfoResponse> getArticleList() {
        return this.article_list;
    }

    public List<ArticleMetaCounterResponse> getArticleMetaCounterList() {
        return this.article_meta_counter_list;
    }

    public List<ArticleMetaDataResponse> getArticleMetaDataList() {
        return this.article_meta_data_list;
    }

    public List<CommentInfoResponse> getCommentList() {
        return this.comment_list;
    }

    public List<CommentMetaCounterResponse> getCommentMetaCounterList() {
        return this.comment_meta_counter_list;
    }

    public List<CommentMetaDataResponse> getCommentMetaDataList() {
        return this.comment_meta_data_list;
    }

    public int getCount() {
        return this.count;
    }

    public int getDisplayCount() {
        return this.display_count;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getPagesRemain() {
        return this.pages_remain;
    }

    public int getTotal() {
        return this.total;
    }

    public void setArticleList(List<ArticleInfoResponse> articleList) {
        this.article_list = articleList;
    }

    public void setArticleMetaCounterList(List<ArticleMetaCounterResponse> articleMetaCounterList) {
        this.article_meta_counter_list = articleMetaCounterList;
    }

    public void setArticleMetaDataList(List<ArticleMetaDataResponse> articleMetaDataList) {
        this.article_meta_data_list = articleMetaDataList;
    }

    public void setCommentList(List<CommentInfoResponse> commentList) {
        this.comment_list = commentList;
    }

    public void setCommentMetaCounterList(List<CommentMetaCounterResponse> commentMetaCounterList) {
        this.comment_meta_counter_list = commentMetaCounterList;
    }

    public void setCommentMetaDataList(List<CommentMetaDataResponse> commentMetaDataList) {
        this.comment_meta_data_list = commentMetaDataList;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisplayCount(int displayCount) {
        this.display_count = displayCount;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPagesRemain(int pagesRemain) {
        this.pages_remain = pagesRemain;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
