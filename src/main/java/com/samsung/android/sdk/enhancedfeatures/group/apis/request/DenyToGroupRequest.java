/*
 * Carries the data for denying a group request: group id, member id, requester id and a message.
 * The Builder hands all four to the private constructor unchecked, so any field not set reads back
 * as null. The getters keep the underscore names of their fields.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class DenyToGroupRequest extends BaseRequest {
    private String groupId;
    private String member_id;
    private String message;
    private String requester_id;

    /**
     * Assigns the fields in a different order than they are declared. The order does not matter,
     * since each step is a plain copy from the builder.
     */
    private DenyToGroupRequest(Builder builder) {
        super(builder);
        this.member_id = builder.member_id;
        this.requester_id = builder.requester_id;
        this.message = builder.message;
        this.groupId = builder.groupId;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public String getMember_id() {
        return this.member_id;
    }

    public String getMessage() {
        return this.message;
    }

    public String getRequester_id() {
        return this.requester_id;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String groupId;
        private String member_id;
        private String message;
        private String requester_id;

        public DenyToGroupRequest build() {
            return new DenyToGroupRequest(this);
        }

        public Builder setGroupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder setMember_id(String member_id) {
            this.member_id = member_id;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setRequester_id(String requester_id) {
            this.requester_id = requester_id;
            return this;
        }
    }
}
