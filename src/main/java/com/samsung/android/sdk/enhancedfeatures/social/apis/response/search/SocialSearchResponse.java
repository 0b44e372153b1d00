/*
 * Collects the outcome of a social search: six separate result lists covering articles, comments
 * and their meta counters and meta data, plus paging numbers for count, display count, offset,
 * pages remaining and total. Each field is filled only through its setter and read back unchanged.
 * Nothing here computes one value from another, so count, total and the list sizes agree only if
 * the caller sets them that way. Lists left unset stay null, and int fields stay 0.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.search;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.article.GetArticleResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter.GetArticleMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetadata.GetArticleMetaDataResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment.GetCommentResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetacounter.GetCommentMetaCounterResponse;
import com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetadata.GetCommentMetaDataResponse;

import java.util.List;

/**
 * Any mix of the lists may be null at once, since each one is set on its own.
 */
public class SocialSearchResponse extends BaseResponse {

    /* list of articles */
    protected List<GetArticleResponse> article_list;
    /*  list of article meta counter detail */
    protected List<GetArticleMetaCounterResponse> article_meta_counter_list;
    /* list of article meta data detail */
    protected List<GetArticleMetaDataResponse> article_meta_data_list;
    /* list of comment detail */
    protected List<GetCommentResponse> comment_list;
    /* list of comment meta counter detail */
    protected List<GetCommentMetaCounterResponse> comment_meta_counter_list;
    /* list of comment meta data detail */
    protected List<GetCommentMetaDataResponse> comment_meta_data_list;
    /* The number of items in the result */
    protected int count;
    /* The display count of the search */
    protected int display_count;
    /* The offset of the search */
    protected int offset;
    /**
     * Like the other paging numbers, this is stored as given and defaults to 0 when never set.
     */
    protected int pages_remain;
    /* The total number of found items */
    protected int total;

    public SocialSearchResponse() {
        super();
    }

    /**
     * Returns the stored list object itself, so changes made through it are seen by later calls to
     * this getter.
     */
    public List<GetArticleResponse> getArticleList() {
        return article_list;
    }

    public List<GetArticleMetaCounterResponse> getArticleMetaCounterList() {
        return article_meta_counter_list;
    }

    public List<GetArticleMetaDataResponse> getArticleMetaDataList() {
        return article_meta_data_list;
    }

    public List<GetCommentResponse> getCommentList() {
        return comment_list;
    }

    public List<GetCommentMetaCounterResponse> getCommentMetaCounterList() {
        return comment_meta_counter_list;
    }

    public List<GetCommentMetaDataResponse> getCommentMetaDataList() {
        return comment_meta_data_list;
    }

    public int getCount() {
        return count;
    }

    public int getDisplayCount() {
        return display_count;
    }

    public int getOffset() {
        return offset;
    }

    /**
     * Reads 0 both when the setter was never called and when it was given 0, and the two cases
     * cannot be told apart here.
     */
    public int getPagesRemain() {
        return pages_remain;
    }

    public int getTotal() {
        return total;
    }

    public void setArticleList(List<GetArticleResponse> article_list) {
        this.article_list = article_list;
    }

    public void setArticleMetaCounterList(List<GetArticleMetaCounterResponse> article_meta_counter_list) {
        this.article_meta_counter_list = article_meta_counter_list;
    }

    public void setArticleMetaDataList(List<GetArticleMetaDataResponse> article_meta_data_list) {
        this.article_meta_data_list = article_meta_data_list;
    }

    public void setCommentList(List<GetCommentResponse> comment_list) {
        this.comment_list = comment_list;
    }

    public void setCommentMetaCounterList(List<GetCommentMetaCounterResponse> comment_meta_counter_list) {
        this.comment_meta_counter_list = comment_meta_counter_list;
    }

    public void setCommentMetaDataList(List<GetCommentMetaDataResponse> comment_meta_data_list) {
        this.comment_meta_data_list = comment_meta_data_list;
    }

    /**
     * Nothing checks this against the sizes of the lists or against total.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public void setDisplayCount(int display_count) {
        this.display_count = display_count;
    }

    /**
     * Any int, including a negative one, is accepted without checks.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPagesRemain(int pages_remain) {
        this.pages_remain = pages_remain;
    }

    public void setTotal(int total) {
        this.total = total;
    }

}
