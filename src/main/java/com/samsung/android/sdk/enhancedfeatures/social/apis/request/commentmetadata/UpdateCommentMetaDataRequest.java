/*
 * Holds the comment id, the meta key and the new string value for changing a comment's metadata
 * entry. The nested Builder collects them, and build passes it to the private constructor, which
 * first calls the BaseRequest constructor and then copies each string.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetadata;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

public class UpdateCommentMetaDataRequest extends BaseRequest {

    private String comment_id;

    private String meta_key;

    private String value;

    private UpdateCommentMetaDataRequest(UpdateCommentMetaDataRequest.Builder builder) {
        super(builder);
        this.comment_id = builder.comment_id;
        this.meta_key = builder.meta_key;
        this.value = builder.value;
    }

    public String getCommentId() {
        return comment_id;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public String getValue() {
        return value;
    }

    /**
     * build does no validation, so missing values come through as null. Each build makes a fresh
     * request, so later changes to the Builder leave earlier requests untouched.
     */
    public static class Builder extends BaseRequest.Builder<UpdateCommentMetaDataRequest.Builder> {


        private String comment_id;

        private String meta_key;

        private String value;

        @Override
        public UpdateCommentMetaDataRequest build() {
            return new UpdateCommentMetaDataRequest(this);
        }

        public UpdateCommentMetaDataRequest.Builder setCommentId(String comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        public UpdateCommentMetaDataRequest.Builder setMetaKey(String meta_key) {
            this.meta_key = meta_key;
            return this;
        }

        public UpdateCommentMetaDataRequest.Builder setValue(String value) {
            this.value = value;
            return this;
        }
    }


}
