/*
 * Result of updating an article: its id and update time, with the request id and caller data from
 * BaseResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.article;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

public class UpdateArticleResponse extends BaseResponse {
    protected String article_id;
    /**
     * Boxed Long, so it stays null until it is set.
     */
    protected Long updated_at;

    public String getArticleId() {
        return article_id;
    }

    public Long getUpdatedAt() {
        return updated_at;
    }

    public void setArticleId(String articleId) {
        this.article_id = articleId;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updated_at = updatedAt;
    }

}
