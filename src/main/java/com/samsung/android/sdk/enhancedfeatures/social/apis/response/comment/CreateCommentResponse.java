/*
 * Holds the result of creating a comment: the new comment's id and its creation time. Each setter
 * stores its value, and the matching getter returns it unchanged.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.response.comment;

import com.samsung.android.sdk.enhancedfeatures.social.apis.response.BaseResponse;

public class CreateCommentResponse extends BaseResponse {

    /*
     * The id of the created comment
     */
    protected String comment_id;
    /*
     * The date of the creation
     */
    protected Long created_at;

    public CreateCommentResponse() {
    }

    public String getCommentId() {
        return comment_id;
    }

    /**
     * Returns the boxed value as stored, so it is null until setCreatedAt is called.
     */
    public Long getCreatedAt() {
        return created_at;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

    public void setCreatedAt(Long created_at) {
        this.created_at = created_at;
    }

}
