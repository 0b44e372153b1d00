/*
 * Pairs an id with a type string for a delete-member-from-all-groups call. The Builder copies both
 * fields into the private constructor without validation, so either may be null.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class DeleteMemberFromAllGroupsRequest extends BaseRequest {
    private String id;
    private String type;

    private DeleteMemberFromAllGroupsRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.type = builder.type;
    }

    public String getId() {
        return this.id;
    }

    public String getType() {
        return this.type;
    }

    /**
     * The inherited setReqId and setUserData also return this Builder type, so they chain with
     * setId and setType.
     */
    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;
        private String type;

        public DeleteMemberFromAllGroupsRequest build() {
            return new DeleteMemberFromAllGroupsRequest(this);
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
