/*
 * One string value stored on an article under a meta key, with its creation time and the
 * BaseResponse fields; unlike the counter classes, value here is a String rather than an int.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.articlemetadata;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

public class GetArticleMetaDataResponse extends BaseResponse {
    protected String article_id;
    /**
     * Primitive long behind a Long getter and setter, so reads give 0 rather than null when it is
     * unset, and setCreatedAt(null) throws NullPointerException.
     */
    protected long created_at;
    protected String meta_key;
    protected String value;

    public String getArticleId() {
        return article_id;
    }

    public Long getCreatedAt() {
        return created_at;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public String getValue() {
        return value;
    }

    public void setArticleId(String article_id) {
        this.article_id = article_id;
    }

    public void setCreatedAt(Long created_at) {
        this.created_at = created_at;
    }

    public void setMetaKey(String meta_key) {
        this.meta_key = meta_key;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
