/*
 * Carries a group id and a list of member entries for updating members. Unlike the add-members
 * builder, this build() checks neither value, so a null id and a null or empty list pass through.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

import java.util.List;

public class UpdateGroupMembersRequest extends BaseRequest {
    private String id;
    private List<MemberRequest> members;

    private UpdateGroupMembersRequest(Builder builder) {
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

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;
        private List<MemberRequest> members;

        public UpdateGroupMembersRequest build() {
            return new UpdateGroupMembersRequest(this);
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        /**
         * The list is kept by reference, so later edits to it show through getMembers.
         */
        public Builder setMembers(List<MemberRequest> members) {
            this.members = members;
            return this;
        }
    }
}
