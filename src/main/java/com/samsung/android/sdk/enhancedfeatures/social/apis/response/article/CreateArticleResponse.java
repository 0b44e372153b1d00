/*
 * Result of creating one article: the article id and its creation time, plus the request id and
 * caller data from BaseResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

public class CreateArticleResponse extends BaseResponse {
    protected String article_id;
    /**
     * Boxed Long, so it stays null until it is set.
     */
    protected Long created_at;

    public String getArticleId() {
        return article_id;
    }

    public Long getCreatedAt() {
        return created_at;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
    }

    public void setCreatedAt(Long created_at) {
        this.created_at = created_at;
    }

}
