/*
 * Carries the fields for updating a group: its id, an owner id, a new name, an option number and
 * metadata. The Builder copies them unchecked into the private constructor, so strings not set
 * stay null and option stays 0. The request itself cannot tell an unset option from an explicit 0.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class UpdateGroupRequest extends BaseRequest {
    private String group_name;
    private String id;
    private String meta_data;
    private int option;
    private String owner_id;

    private UpdateGroupRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.owner_id = builder.owner_id;
        this.group_name = builder.group_name;
        this.option = builder.option;
        this.meta_data = builder.meta_data;
    }

    public String getGroupName() {
        return this.group_name;
    }

    public String getId() {
        return this.id;
    }

    public String getMetaData() {
        return this.meta_data;
    }

    public int getOption() {
        return this.option;
    }

    public String getOwnerId() {
        return this.owner_id;
    }

    /**
     * All setters, including the inherited setReqId and setUserData, return this Builder. A call
     * chain can therefore set fields in any order and end with build().
     */
    public static class Builder extends BaseRequest.Builder<Builder> {
        private String group_name;
        private String id;
        private String meta_data;
        private int option;
        private String owner_id;

        public UpdateGroupRequest build() {
            return new UpdateGroupRequest(this);
        }

        public Builder setGroupName(String group_name) {
            this.group_name = group_name;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setMetaData(String meta_data) {
            this.meta_data = meta_data;
            return this;
        }

        public Builder setOption(int option) {
            this.option = option;
            return this;
        }

        public Builder setOwnerId(String owner_id) {
            this.owner_id = owner_id;
            return this;
        }
    }
}
