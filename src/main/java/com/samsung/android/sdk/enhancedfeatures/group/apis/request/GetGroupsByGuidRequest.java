/*
 * Carries a guid and a type string for looking up groups by that guid. The Builder stores both
 * without validation, so either may be null or empty.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class GetGroupsByGuidRequest extends BaseRequest {
    private String guid;
    private String type;

    private GetGroupsByGuidRequest(Builder builder) {
        super(builder);
        this.guid = builder.guid;
        this.type = builder.type;
    }

    public String getGuid() {
        return this.guid;
    }

    public String getType() {
        return this.type;
    }

    /**
     * The inherited setReqId and setUserData return this Builder, so they chain with setGuid and
     * setType.
     */
    public static class Builder extends BaseRequest.Builder<Builder> {
        private String guid;
        private String type;

        public GetGroupsByGuidRequest build() {
            return new GetGroupsByGuidRequest(this);
        }

        public Builder setGuid(String guid) {
            this.guid = guid;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
