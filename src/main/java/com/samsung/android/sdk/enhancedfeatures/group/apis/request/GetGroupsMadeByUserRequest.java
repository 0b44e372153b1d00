/*
 * Holds only a type string, plus the inherited request number and user data, for listing the
 * groups a user made. build() does not check that setType was called.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class GetGroupsMadeByUserRequest extends BaseRequest {
    private String type;

    private GetGroupsMadeByUserRequest(Builder builder) {
        super(builder);
        this.type = builder.type;
    }

    public String getType() {
        return this.type;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String type;

        public GetGroupsMadeByUserRequest build() {
            return new GetGroupsMadeByUserRequest(this);
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
