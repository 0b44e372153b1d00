/*
 * Reports a comment's meta counter after an update: the comment id, counter key, new integer value
 * and update time, each stored and returned without change.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.commentmetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

public class UpdateCommentMetaCounterResponse extends BaseResponse {

    /* Id of the comment */
    protected String comment_id;
    /* key of the meta counter */
    protected String meta_key;
    /* The date of the update */
    protected Long updated_at;
    /* The value of the meta counter */
    protected int value;

    public UpdateCommentMetaCounterResponse() {
    }

    public String getCommentId() {
        return comment_id;
    }

    public String getMetaKey() {
        return meta_key;
    }

    /**
     * Stays null until setUpdatedAt runs, unlike value, which defaults to 0.
     */
    public Long getUpdatedAt() {
        return updated_at;
    }

    public int getValue() {
        return value;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setMetaKey(String meta_key) {
        this.meta_key = meta_key;
    }

    public void setUpdatedAt(Long updated_at) {
        this.updated_at = updated_at;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
