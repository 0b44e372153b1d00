package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.CloudListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

/**
 * This class consists of locking object information.
 *
 * @see {@link LockObjectRequest#Builder}
 */
public class LockObjectRequest {

    /**
     * Parent folder name of object.
     */
    private String folderPath;

    /**
     * Object name.
     */
    private String fileName;

    /**
     * Object lock key.
     */
    private String lockKey;

    /**
     * group identifier.
     */
    private String groupId;

    /**
     * Identifier for single request.
     */
    private long requestToken;

    /**
     * Response Code.
     */
    private int rcode;

    /**
     * Response message
     */
    private String rmsg;

    /**
     * Returns groupId.
     *
     * @return groupId
     */
    public String getGroupId() {
        // Never null in a built request, because build rejects a missing group id.
        return groupId;
    }

    /**
     * Returns requestToken.
     *
     * @return requestToken
     */
    public long getRequestToken() {
        // -1 when the builder was not given a token.
        return requestToken;
    }

    /**
     * Returns filename.
     *
     * @return filename
     */
    public String getfileName() {
        return fileName;
    }

    /**
     * Returns folderpath.
     *
     * @return folderpath
     */
    public String getfolderPath() {
        return folderPath;
    }

    /**
     * Returns lockkey.
     *
     * @return lockkey
     */
    public String getlockKey() {
        return lockKey;
    }

    /**
     * Returns response code.
     *
     * @return response code
     */
    public int getrcode() {
        return rcode;
    }

    /**
     * Builder is helper class for building {@link LockObjectRequest} object.
     */
    public static class Builder {
        private CloudListener mLockObjectListener;
        private String TAG = "TouchObjectRequest." + Builder.class.getSimpleName();

        private String mFolderPath;
        private String mFileName;
        private String mLockKey;
        /**
         * -1 is the token carried when setRequestToken is never called.
         */
        private long requestToken = -1;
        private String mGroupId;

        /**
         * Builds {@link LockObjectRequest} object with given parameters.
         *
         * @return LockObjectRequest object
         */
        public LockObjectRequest build() {
            LockObjectRequest request = new LockObjectRequest();

            // Only the group id is checked, and only null is rejected; an empty string passes.
            // Folder path, file name and lock key may all be null.
            if (mGroupId == null) {
                RLog.i("groupid is null", TAG);
                throw new IllegalArgumentException("groupid is null");
            }

            request.folderPath = mFolderPath;
            request.fileName = mFileName;
            request.lockKey = mLockKey;
            request.requestToken = requestToken;
            request.groupId = mGroupId;

            return request;
        }


        /**
         * To lock a single object.
         *
         * @param fileName FileName of item to be locked
         */
        public Builder setFileName(String fileName) {
            mFileName = fileName;
            return this;
        }


        /**
         * To lock a single object.
         *
         * @param folderPath FolderPath of item to be locked
         */
        public Builder setFolderPath(String folderPath) {
            mFolderPath = folderPath;
            return this;
        }

        /**
         * Set the Group Id of Folder
         *
         * @param groupId Group Id
         */
        public Builder setGroupId(String groupId) {
            mGroupId = groupId;
            return this;
        }

        /**
         * Sets the CloudListener.
         *
         * @param listener listener
         */
        public Builder setListener(CloudListener listener) {
            mLockObjectListener = listener;
            return this;
        }

        /**
         * Lockkey is needed for unlock the object
         *
         * @param lockKey LockKey of item locked
         */
        public Builder setLockKey(String lockKey) {
            // Stored as given with no check.
            mLockKey = lockKey;
            return this;
        }


        /**
         * Sets the requestToken, needed to identify the request.
         *
         * @param requestToken requestToken
         */
        public void setRequestToken(long requestToken) {
            // Returns void, so it cannot be chained with the other setters. Call it as a separate
            // statement before build.
            this.requestToken = requestToken;
        }
    }

}
