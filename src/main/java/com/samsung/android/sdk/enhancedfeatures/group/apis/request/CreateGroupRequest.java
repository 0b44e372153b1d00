/*
 * Carries the inputs for creating a group: a name, a service id, a type, an option number,
 * metadata, a message and the initial members. The Builder copies each value into the private
 * constructor with no validation, so unset strings stay null and unset ints stay 0.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupRequest extends BaseRequest {
    private String group_name;
    private String meta_data;
    private String message;
    private int option;
    private int sid;
    private String type;
    private List<MemberRequest> members = new ArrayList();

    private CreateGroupRequest(Builder builder) {
        super(builder);
        this.group_name = builder.group_name;
        this.sid = builder.sid;
        this.type = builder.type;
        this.option = builder.option;
        this.meta_data = builder.meta_data;
        this.message = builder.message;
        // Replaces the field's initial list with the builder's list, so the request and the
        // builder share one list object.
        this.members = builder.members;
    }

    public String getGroupName() {
        return this.group_name;
    }

    public List<MemberRequest> getMembers() {
        return this.members;
    }

    public String getMessage() {
        return this.message;
    }

    public String getMetaData() {
        return this.meta_data;
    }

    public int getOption() {
        return this.option;
    }

    public int getServiceId() {
        return this.sid;
    }

    public String getType() {
        return this.type;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String group_name;
        private String meta_data;
        private String message;
        private int option;
        private int sid;
        private String type;
        /**
         * Starts as an empty list, so a request built without setMembers returns an empty list.
         * setMembers(null) replaces it with null, and any list given is kept by reference, not
         * copied.
         */
        private List<MemberRequest> members = new ArrayList();

        public CreateGroupRequest build() {
            return new CreateGroupRequest(this);
        }

        public Builder setGroupName(String group_name) {
            this.group_name = group_name;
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

        public Builder setMetaData(String meta_data) {
            this.meta_data = meta_data;
            return this;
        }

        /**
         * Stays 0 if this is never called, and any int passes through unchecked.
         */
        public Builder setOption(int option) {
            this.option = option;
            return this;
        }

        public Builder setServiceId(int sid) {
            this.sid = sid;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
