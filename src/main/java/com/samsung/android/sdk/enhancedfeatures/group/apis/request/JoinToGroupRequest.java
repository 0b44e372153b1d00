/*
 * Carries the data for a join call: member id, requester id, an optional id, a type string and a
 * message. The Builder copies all five strings into the private constructor without validation, so
 * each one not set reads back as null.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class JoinToGroupRequest extends BaseRequest {
    private String member_id;
    private String message;
    private String optional_id;
    private String requester_id;
    private String type;

    /**
     * The constructor is private, so build() on the nested Builder is the only way to create an
     * instance.
     */
    private JoinToGroupRequest(Builder builder) {
        super(builder);
        this.member_id = builder.member_id;
        this.type = builder.type;
        this.requester_id = builder.requester_id;
        this.optional_id = builder.optional_id;
        this.message = builder.message;
    }

    public String getMember_id() {
        return this.member_id;
    }

    public String getMessage() {
        return this.message;
    }

    public String getOptional_id() {
        return this.optional_id;
    }

    public String getRequester_id() {
        return this.requester_id;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Every setter returns this Builder. The inherited setReqId and setUserData return it too
     * through the base's self-type, so calls chain in any order before build().
     */
    public static class Builder extends BaseRequest.Builder<Builder> {
        private String member_id;
        private String message;
        private String optional_id;
        private String requester_id;
        private String type;

        public JoinToGroupRequest build() {
            return new JoinToGroupRequest(this);
        }

        public Builder setMember_id(String member_id) {
            this.member_id = member_id;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOptional_id(String optional_id) {
            this.optional_id = optional_id;
            return this;
        }

        public Builder setRequester_id(String requester_id) {
            this.requester_id = requester_id;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
