package com.samsung.android.sdk.enhancedfeatures.social.apis.response;

/**
 * One reply of a comment, as GetCommentResponse lists them: only its comment id.
 */
public class CommentInfo {
    protected String comment_id;

    public String getCommentId() {
        return comment_id;
    }

    public void setCommentId(String comment_id) {
        this.comment_id = comment_id;
    }

}
