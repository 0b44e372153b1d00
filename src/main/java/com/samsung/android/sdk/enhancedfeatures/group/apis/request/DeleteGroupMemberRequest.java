/*
 * Names one member to remove from one group, by group id and member id. Its Builder copies both
 * strings unchecked, so either may be null.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class DeleteGroupMemberRequest extends BaseRequest {
    private String id;
    private String member_id;

    private DeleteGroupMemberRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.member_id = builder.member_id;
    }

    public String getId() {
        return this.id;
    }

    public String getMemberId() {
        return this.member_id;
    }

    /**
     * The inherited setReqId and setUserData return this Builder type, so all setters chain in any
     * order.
     */
    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;
        private String member_id;

        public DeleteGroupMemberRequest build() {
            return new DeleteGroupMemberRequest(this);
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMemberId(String member_id) {
            this.member_id = member_id;
            return this;
        }
    }
}
