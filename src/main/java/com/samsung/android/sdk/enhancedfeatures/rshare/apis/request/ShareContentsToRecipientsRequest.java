/*
 * Holds the parameters for sharing a contents token with a list of phone-number recipients,
 * assembled through the nested Builder. Setters only record values on the builder; build() checks
 * that a token and at least one recipient are present, then copies every field into a new request
 * that exposes them through getters only. The recipient list is handed over by reference, so
 * adding recipients to the builder after build() also changes the list seen by the earlier
 * request.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareContentsToRecipientsRequest {
    private String mContentsToken;
    private GcmType mGcmType;
    private int mReqId;
    private boolean mSendPush;
    private boolean mSilencePush;
    private List<String> mToList;
    private Bundle mUserData;

    /**
     * Builder defaults apply whenever a setter is not called: push is sent, not silenced, the GCM
     * type is NORMAL and the request id is 0.
     */
    public static class Builder {
        private String mContentsToken = null;
        private boolean mSilencePush = false;
        private GcmType mGcmType = GcmType.NORMAL;
        private boolean mSendPush = true;
        private List<String> mToList = null;
        private int mReqId = 0;
        private Bundle mUserData = null;

        /**
         * Creates the list on first use, so mixing calls matters: a later setToList replaces
         * everything added here, while calling this after setToList appends to the caller's list,
         * which must then be mutable. Numbers are not checked for null or emptiness.
         */
        public Builder addRecipient(String phoneNumber) {
            if (this.mToList == null) {
                this.mToList = new ArrayList();
            }
            this.mToList.add(phoneNumber);
            return this;
        }

        /**
         * The token is checked first, then the recipients, and the token fails on both null and
         * "". Example: token "abc" with neither addRecipient nor setToList called leaves mToList
         * null, so this throws "toList is empty". The request object created first is discarded
         * when either check throws.
         */
        public ShareContentsToRecipientsRequest build() {
            ShareContentsToRecipientsRequest request = new ShareContentsToRecipientsRequest();
            if (TextUtils.isEmpty(this.mContentsToken)) {
                throw new IllegalArgumentException("contentsToken is empty. please check value");
            } else if (this.mToList == null || this.mToList.isEmpty()) {
                throw new IllegalArgumentException("toList is empty. please check value");
            } else {
                request.mContentsToken = this.mContentsToken;
                request.mSilencePush = this.mSilencePush;
                request.mGcmType = this.mGcmType;
                request.mSendPush = this.mSendPush;
                request.mToList = this.mToList;
                request.mReqId = this.mReqId;
                request.mUserData = this.mUserData;
                return request;
            }
        }

        public Builder setContentsToken(String contentsToken) {
            this.mContentsToken = contentsToken;
            return this;
        }

        public Builder setGcmType(GcmType gcmType) {
            this.mGcmType = gcmType;
            return this;
        }

        public Builder setReqId(int reqId) {
            this.mReqId = reqId;
            return this;
        }

        public Builder setSendPush(boolean sendPush) {
            this.mSendPush = sendPush;
            return this;
        }

        public Builder setSilencePush(boolean silencePush) {
            this.mSilencePush = silencePush;
            return this;
        }

        /**
         * Replaces the whole list, including recipients added earlier; passing null or an empty
         * list makes build() throw.
         */
        public Builder setToList(List<String> toList) {
            this.mToList = toList;
            return this;
        }

        public Builder setUserData(Bundle userData) {
            this.mUserData = userData;
            return this;
        }
    }

    public String getContentsToken() {
        return this.mContentsToken;
    }

    public GcmType getGcmType() {
        return this.mGcmType;
    }

    public int getReqId() {
        return this.mReqId;
    }

    public List<String> getToList() {
        return this.mToList;
    }

    public Bundle getUserData() {
        return this.mUserData;
    }

    public boolean isSendPush() {
        return this.mSendPush;
    }

    public boolean isSilencePush() {
        return this.mSilencePush;
    }
}
