/*
 * Holds a single group id for a group info lookup, plus the inherited request number and user
 * data. The Builder leaves the id null when setId is never called.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class GetGroupInfoRequest extends BaseRequest {
    private String id;

    private GetGroupInfoRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
    }

    public String getId() {
        return this.id;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;

        public GetGroupInfoRequest build() {
            return new GetGroupInfoRequest(this);
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }
    }
}
