/*
 * Carries the folder path, file name, lock key, group id and request token for a touch-object
 * call, assembled by the nested Builder and read through getters. build() copies these five
 * builder values without any validation, so an unset string stays null and the token stays -1
 * unless setRequestToken was called.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;

public class TouchObjectRequest {
    private String fileName;
    private String folderPath;
    private String groupId;
    private String lockKey;
    private int rcode;
    private long requestToken;
    private String rmsg;

    public static class Builder {
        private String TAG = ("TouchObjectRequest." + Builder.class.getSimpleName());
        private String mFileName;
        private String mFolderPath;
        private String mGroupId;
        private String mLockKey;
        private CloudListener mTouchobjectListener;
        /**
         * -1 marks a token that was never set; build() copies it as is.
         */
        private long requestToken = -1;

        /**
         * Performs no checks, so any unset path, name, key or group id reaches the request as
         * null.
         */
        public TouchObjectRequest build() {
            TouchObjectRequest touchobjectRequest = new TouchObjectRequest();
            touchobjectRequest.folderPath = this.mFolderPath;
            touchobjectRequest.fileName = this.mFileName;
            touchobjectRequest.lockKey = this.mLockKey;
            touchobjectRequest.requestToken = this.requestToken;
            touchobjectRequest.groupId = this.mGroupId;
            return touchobjectRequest;
        }

        public Builder setFileName(String newName) {
            this.mFileName = newName;
            return this;
        }

        public Builder setFolderPath(String folderPath) {
            this.mFolderPath = folderPath;
            return this;
        }

        public Builder setGroupId(String groupId) {
            this.mGroupId = groupId;
            return this;
        }

        public Builder setListener(CloudListener cloudListener) {
            this.mTouchobjectListener = cloudListener;
            return this;
        }

        public Builder setLockKey(String lockKey) {
            this.mLockKey = lockKey;
            return this;
        }

        /**
         * Returns void, so it cannot be chained; call it as a separate statement before build().
         */
        public void setRequestToken(long requestToken) {
            this.requestToken = requestToken;
        }
    }

    public String getGroupId() {
        return this.groupId;
    }

    public long getRequestToken() {
        return this.requestToken;
    }

    public String getfileName() {
        return this.fileName;
    }

    public String getfolderPath() {
        return this.folderPath;
    }

    public String getlockKey() {
        return this.lockKey;
    }

    public int getrcode() {
        return this.rcode;
    }
}
