/*
 * Holds one article's id, name and creation time as a mutable bean with a getter and setter for
 * each field.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response;

public class ArticleInfo {
    protected String article_id;
    /**
     * Boxed Long, so it reads null until setCreatedAt is called, or when null is passed to it.
     */
    protected Long created_at;
    protected String name;

    public String getArticleId() {
        return article_id;
    }

    public Long getCreatedAt() {
        return created_at;
    }

    public String getName() {
        return name;
    }

    public void setArticleId(String articleId) {
        this.article_id = articleId;
    }

    public void setCreatedAt(Long createdAt) {
        this.created_at = createdAt;
    }

    public void setName(String name) {
        this.name = name;
    }

}
