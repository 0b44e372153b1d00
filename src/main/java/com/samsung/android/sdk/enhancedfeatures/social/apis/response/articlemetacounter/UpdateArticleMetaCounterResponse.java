/*
 * Result of updating one article counter: the article id, the meta key, the counter's int value
 * and its update time, with the BaseResponse fields inherited.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

public class UpdateArticleMetaCounterResponse extends BaseResponse {
    protected String article_id;
    protected String meta_key;
    /**
     * Boxed Long, so it stays null until set, while value is a primitive int that reads 0 until
     * set.
     */
    protected Long updated_at;
    protected int value;

    public String getArticleId() {
        return article_id;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public Long getUpdatedAt() {
        return updated_at;
    }

    public int getValue() {
        return value;
    }

    public void setArticleId(String articleId) {
        this.article_id = articleId;
    }

    public void setMetaKey(String metaKey) {
        this.meta_key = metaKey;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updated_at = updatedAt;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
