/*
 * Carries the inputs for adding members to a group: a group id, a list of member entries, and
 * optional memberId and message strings. Callers fill a Builder and call build(). build() checks
 * the group id, the list and every entry's id before calling the private constructor, so each
 * instance made this way has a non-empty id and at least one member with a non-empty id. The
 * request keeps the same list object that was passed to setMembers, so later edits to that list
 * show through getMembers.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

import android.text.TextUtils;

import java.util.List;

public class AddGroupMembersRequest extends BaseRequest {
    private String id;
    private String memberId;
    private String message;
    private List<MemberRequest> members;

    private AddGroupMembersRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.memberId = builder.memberId;
        this.message = builder.message;
        this.members = builder.members;
    }

    public String getId() {
        return this.id;
    }

    public String getMemberId() {
        return this.memberId;
    }

    public List<MemberRequest> getMembers() {
        return this.members;
    }

    public String getMessage() {
        return this.message;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;
        private String memberId;
        private List<MemberRequest> members;
        private String message;

        /**
         * TextUtils.isEmpty is true for both null and an empty string, so each check rejects
         * either one. memberId and message are never checked. A null element in the list fails
         * with NullPointerException at member.getId() instead of IllegalArgumentException.
         */
        public AddGroupMembersRequest build() {
            if (TextUtils.isEmpty(this.id)) {
                throw new IllegalArgumentException("Input shouldn't be null. id is null : AddGroupMembersRequest");
            } else if (this.members == null || this.members.size() == 0) {
                throw new IllegalArgumentException("Input shouldn't be null. members is null or size 0 : AddGroupMembersRequest");
            } else {
                for (MemberRequest member : this.members) {
                    if (TextUtils.isEmpty(member.getId())) {
                        throw new IllegalArgumentException("Input shouldn't be null. members id is null : AddGroupMembersRequest");
                    }
                }
                return new AddGroupMembersRequest(this);
            }
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMemberId(String memberId) {
            this.memberId = memberId;
            return this;
        }

        public Builder setMembers(List<MemberRequest> members) {
            this.members = members;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }
    }
}
