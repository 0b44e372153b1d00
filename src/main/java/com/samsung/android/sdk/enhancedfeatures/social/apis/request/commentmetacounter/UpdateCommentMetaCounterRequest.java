/*
 * Describes a change to an existing counter on a comment: the comment and meta key, the int amount
 * in inc, and a cancel_action flag. As with the other requests here, the nested Builder gathers
 * the values, and build hands it to the private constructor. That constructor calls the
 * BaseRequest constructor and copies the values one field at a time.
 */
package com.samsung.android.sdk.enhancedfeatures.social.apis.request.commentmetacounter;

import com.samsung.android.sdk.enhancedfeatures.social.apis.request.BaseRequest;

public class UpdateCommentMetaCounterRequest extends BaseRequest {

    private boolean cancel_action;

    private String comment_id;

    /**
     * Stored exactly as given, including 0 and negative numbers. Nothing in this class clamps or
     * checks the range.
     */
    private int inc;

    private String meta_key;

    private UpdateCommentMetaCounterRequest(UpdateCommentMetaCounterRequest.Builder builder) {
        super(builder);
        this.cancel_action = builder.cancel_action;
        this.comment_id = builder.comment_id;
        this.inc = builder.inc;
        this.meta_key = builder.meta_key;
    }

    public boolean getCancelAction() {
        return cancel_action;
    }

    public String getCommentId() {
        return comment_id;
    }

    public int getInc() {
        return inc;
    }

    public String getMetaKey() {
        return meta_key;
    }

    /**
     * Unset fields default to null, 0 and false, and build still returns a request. A caller that
     * forgets setInc therefore gets a request whose getInc returns 0.
     */
    public static class Builder extends BaseRequest.Builder<UpdateCommentMetaCounterRequest.Builder> {


        private boolean cancel_action;

        private String comment_id;

        private int inc;

        private String meta_key;

        @Override
        public UpdateCommentMetaCounterRequest build() {
            return new UpdateCommentMetaCounterRequest(this);
        }

        public UpdateCommentMetaCounterRequest.Builder setCancelAction(boolean cancel_action) {
            this.cancel_action = cancel_action;
            return this;
        }

        public UpdateCommentMetaCounterRequest.Builder setCommentId(String comment_id) {
            this.comment_id = comment_id;
            return this;
        }

        public UpdateCommentMetaCounterRequest.Builder setInc(int inc) {
            this.inc = inc;
            return this;
        }

        public UpdateCommentMetaCounterRequest.Builder setMetaKey(String meta_key) {
            this.meta_key = meta_key;
            return this;
        }
    }


}
