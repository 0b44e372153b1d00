/*
 * Pairs a group id with an expiry value through a Builder that copies both without validation, so
 * an unset expiry reads as 0 and an unset group id as null.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

public class UpdateExpirationTimeRequest {
    private long expiry;
    private String groupId;

    public static class Builder {
        private String TAG = ("UpdateExpirationTimeRequest." + Builder.class.getSimpleName());
        private long mExpiry;
        private String mGroupId;

        public UpdateExpirationTimeRequest build() {
            UpdateExpirationTimeRequest updateExpirationTimeRequest = new UpdateExpirationTimeRequest();
            updateExpirationTimeRequest.expiry = this.mExpiry;
            updateExpirationTimeRequest.groupId = this.mGroupId;
            return updateExpirationTimeRequest;
        }

        /**
         * Stored as given, with no unit conversion or range check.
         */
        public Builder setExpiry(long expiry) {
            this.mExpiry = expiry;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.mGroupId = groupId;
            return this;
        }
    }

    public long getExpiry() {
        return this.expiry;
    }

    public String getGroupId() {
        return this.groupId;
    }
}
