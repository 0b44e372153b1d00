/*
 * Carries an id and a type string for listing the groups that id belongs to. The Builder copies
 * both into the private constructor without checks.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class GetGroupsUserBelongsRequest extends BaseRequest {
    private String id;
    private String type;

    private GetGroupsUserBelongsRequest(Builder builder) {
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
     * If left unset, id and type stay null and the inherited request number stays 0.
     */
    public static class Builder extends BaseRequest.Builder<Builder> {
        private String id;
        private String type;

        public GetGroupsUserBelongsRequest build() {
            return new GetGroupsUserBelongsRequest(this);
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
