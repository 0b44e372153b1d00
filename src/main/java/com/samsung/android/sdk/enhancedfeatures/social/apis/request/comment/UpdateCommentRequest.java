/*
 * Carries the comment text, comment id and permission set id for a comment update. A nested
 * Builder collects them, and its build call passes it to the private constructor, which calls the
 * BaseRequest constructor and then copies the three values.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.request.comment;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

public class UpdateCommentRequest extends BaseRequest {

    private String comment;

    private String comment_id;

    private int permission_set_id;

    private UpdateCommentRequest(UpdateCommentRequest.Builder builder) {
        super(builder);
        this.comment = builder.comment;
        this.comment_id = builder.comment_id;
        this.permission_set_id = builder.permission_set_id;
    }

    public String getComment() {
        return comment;
    }

    public String getCommentId() {
        return comment_id;
    }

    public int getPermissionSetId() {
        return permission_set_id;
    }

    /**
     * No field is checked. An unset comment or comment_id stays null, and an unset
     * permission_set_id stays 0, which cannot be told apart from an explicit 0.
     */
    public static class Builder extends BaseRequest.Builder<UpdateCommentRequest.Builder> {


        private String comment;

        private String comment_id;

        private int permission_set_id;

        @Override
        public UpdateCommentRequest build() {
            return new UpdateCommentRequest(this);
        }

        public UpdateCommentRequest.Builder setComment(String comment) {
            this.comment = comment;
            return this;
        }

        public UpdateCommentRequest.Builder setCommentId(String comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        public UpdateCommentRequest.Builder setPermissionSetId(int permission_set_id) {
            this.permission_set_id = permission_set_id;
            return this;
        }
    }

}
