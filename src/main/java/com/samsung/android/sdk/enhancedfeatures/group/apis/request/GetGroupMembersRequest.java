/*
 * Describes a page of a group's member list: a group id, an offset and a display count. The
 * Builder passes the values through unchecked, so both ints default to 0 and negative values are
 * kept as given.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class GetGroupMembersRequest extends BaseRequest {
    private int display;
    private String id;
    private int offset;

    private GetGroupMembersRequest(Builder builder) {
        super(builder);
        this.id = builder.id;
        this.display = builder.display;
        this.offset = builder.offset;
    }

    public int getDisplay() {
        return this.display;
    }

    public String getId() {
        return this.id;
    }

    public int getOffset() {
        return this.offset;
    }

    /**
     * All setters, including the inherited ones, return this Builder, so they chain in any order
     * before build().
     */
    public static class Builder extends BaseRequest.Builder<Builder> {
        private int display;
        private String id;
        private int offset;

        public GetGroupMembersRequest build() {
            return new GetGroupMembersRequest(this);
        }

        public Builder setDisplay(int display) {
            this.display = display;
            return this;
        }

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }
    }
}
