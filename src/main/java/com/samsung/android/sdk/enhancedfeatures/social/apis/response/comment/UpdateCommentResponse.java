/*
 * Carries the outcome of updating a comment: the comment's id and the time of its last update.
 * Setters fill the fields and getters return them as stored.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

public class UpdateCommentResponse extends BaseResponse {

    /* id of the comment */
    protected String comment_id;
    /* The date of the last update */
    protected Long updated_at;

    public UpdateCommentResponse() {
    }

    public String getCommentId() {
        return comment_id;
    }

    /**
     * Stays null until setUpdatedAt runs, since the field is a boxed Long.
     */
    public Long getUpdatedAt() {
        return updated_at;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setUpdatedAt(Long updated_at) {
        this.updated_at = updated_at;
    }

}
