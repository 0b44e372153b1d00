/*
 * Holds only a type string for the replace call, plus the inherited request number and user data.
 * The Builder stores the type as given, so it is null when setType is skipped.
 */
package com.samsung.android.sdk.enhancedfeatures.group.apis.request;

public class ReplaceMsisdnWithDuidRequest extends BaseRequest {
    private String type;

    private ReplaceMsisdnWithDuidRequest(Builder builder) {
        super(builder);
        this.type = builder.type;
    }

    public String getType() {
        return this.type;
    }

    public static class Builder extends BaseRequest.Builder<Builder> {
        private String type;

        public ReplaceMsisdnWithDuidRequest build() {
            return new ReplaceMsisdnWithDuidRequest(this);
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }
    }
}
