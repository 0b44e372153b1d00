/*
 * Describes a counter entry to add to a comment: a comment id, a meta key, an integer value and an
 * only_once flag. The values are set on the nested Builder, and build passes the Builder to the
 * private constructor. That constructor calls the BaseRequest constructor and copies the four
 * fields, and the request then offers only getters.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

public class CreateCommentMetaCounterRequest extends BaseRequest {

    private String comment_id;

    private String meta_key;

    private int value;

    private boolean only_once;

    private CreateCommentMetaCounterRequest(CreateCommentMetaCounterRequest.Builder builder) {
        super(builder);
        this.comment_id = builder.comment_id;
        this.meta_key = builder.meta_key;
        this.value = builder.value;
        this.only_once = builder.only_once;
    }

    public String getCommentId() {
        return comment_id;
    }

    public String getMetaKey() {
        return meta_key;
    }

    public boolean getOnlyOnce() {
        return only_once;
    }

    public int getValue() {
        return value;
    }

    /**
     * build performs no checks, so omitted fields arrive as null, 0 or false. A value of 0 and an
     * unset value therefore look the same through getValue, and an explicit false looks the same
     * as an unset only_once.
     */
    public static class Builder extends BaseRequest.Builder<CreateCommentMetaCounterRequest.Builder> {


        private String comment_id;

        private String meta_key;

        private int value;

        private boolean only_once;

        @Override
        public CreateCommentMetaCounterRequest build() {
            return new CreateCommentMetaCounterRequest(this);
        }

        public CreateCommentMetaCounterRequest.Builder setCommentId(String comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        public CreateCommentMetaCounterRequest.Builder setMetaKey(String meta_key) {
            this.meta_key = meta_key;
            return this;
        }

        public CreateCommentMetaCounterRequest.Builder setOnlyOnce(boolean only_once) {
            this.only_once = only_once;
            return this;
        }

        public CreateCommentMetaCounterRequest.Builder setValue(int value) {
            this.value = value;
            return this;
        }
    }


}
