/*
 * Carries a group id and a member list for a membership check. build() does no validation, so
 * either value may be null and the list may be empty.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

import java.util.List;

public class CheckGroupMembersRequest extends BaseRequest {
    private String id;
    private List<MemberRequest> members;

    private CheckGroupMembersRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.members = builder.members;
    }

    public String getId() {
        return this.id;
    }

    public List<MemberRequest> getMembers() {
        return this.members;
    }

    /**
     * Extends the raw base builder, so setReqId and setUserData return BaseRequest.Builder. When
     * chaining, call them after setId and setMembers.
     */
    public static class Builder extends BaseRequest.Builder {
        private String id;
        private List<MemberRequest> members;

        public CheckGroupMembersRequest build() {
            return new CheckGroupMembersRequest(this);
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMembers(List<MemberRequest> members) {
            this.members = members;
            return this;
        }
    }
}
