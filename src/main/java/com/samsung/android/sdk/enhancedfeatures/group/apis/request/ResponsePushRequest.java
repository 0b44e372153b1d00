/*
 * Carries an id and an integer action for a response-push call. The Builder passes both through
 * unchecked, so action is 0 and id is null unless they are set.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class ResponsePushRequest extends BaseRequest {
    private int action;
    private String id;

    private ResponsePushRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.action = builder.action;
    }

    public int getAction() {
        return this.action;
    }

    public String getId() {
        return this.id;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private int action;
        private String id;

        public ResponsePushRequest build() {
            return new ResponsePushRequest(this);
        }

        /**
         * Any int is accepted, and no range of action values is enforced here.
         */
        public Builder setAction(int action) {
            this.action = action;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }
    }
}
