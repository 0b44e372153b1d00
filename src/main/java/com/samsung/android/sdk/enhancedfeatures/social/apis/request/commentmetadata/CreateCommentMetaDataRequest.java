/*
 * Holds a comment id, a meta key and a string value for adding a metadata entry to a comment. The
 * caller chains the nested Builder's setters and then calls build, which passes the Builder to the
 * private constructor. That constructor calls the BaseRequest constructor and copies the three
 * strings.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetadata;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

public class CreateCommentMetaDataRequest extends BaseRequest {

    private String comment_id;

    private String meta_key;

    private String value;

    private CreateCommentMetaDataRequest(CreateCommentMetaDataRequest.Builder builder) {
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
     * Any setter left uncalled leaves its string null, and build accepts that. The same Builder
     * can be built again after more setter calls to get a separate request.
     */
    public static class Builder extends BaseRequest.Builder<CreateCommentMetaDataRequest.Builder> {


        private String comment_id;

        private String meta_key;

        private String value;

        @Override
        public CreateCommentMetaDataRequest build() {
            return new CreateCommentMetaDataRequest(this);
        }

        public CreateCommentMetaDataRequest.Builder setCommentId(String comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        public CreateCommentMetaDataRequest.Builder setMetaKey(String meta_key) {
            this.meta_key = meta_key;
            return this;
        }

        public CreateCommentMetaDataRequest.Builder setValue(String value) {
            this.value = value;
            return this;
        }
    }


}
