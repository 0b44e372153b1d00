package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

/**
 * This class consists of folder information.
 *
 * @see {@link FolderInfoRequest#Builder}
 */
public final class FolderInfoRequest {

    /**
     * number of items to retrieve.
     */
    private int mContentCount;

    /**
     * Is deleted content.
     */
    private boolean mDeleted;

    /**
     * folder or file path without base folder name.
     */
    private String mFolderPath;

    /**
     * folder or file name.
     */
    private String mFolderorFileName;

    /**
     * The group id.
     */
    private String mGroupId;

    /**
     * name of starting folder or file.
     */
    private String mStartFileName;

    /**
     * modified time
     */
    private long mModifiedAfter;

    /**
     * server revision from this value API will return contents after this value
     */
    private int mRevision;

    /**
     * Returns count.
     */
    public int getContentCount() {
        // 0 when the builder never set a count.
        return mContentCount;
    }

    /**
     * Returns the start file name to retrieve content items from, retrieves all the remaining items after this content item
     */
    public String getContentStart() {
        return mStartFileName;
    }

    /**
     * Returns the folder path of item to retrieve the cursor value from the API
     */
    public String getFolderPath() {
        return mFolderPath;
    }

    /**
     * Returns the folder or file name to retrieve the cursor value from API
     */
    public String getFolderorFileName() {
        return mFolderorFileName;
    }

    public String getGroupId() {
        return mGroupId;
    }

    /**
     * Returns the value of CONTENT_MODIFIED_AFTER
     */
    public long getModifiedAfter() {
        // 0 when the builder never set a timestamp.
        return mModifiedAfter;
    }

    /**
     * Returns the revision value
     */
    public int getRevision() {
        // 0 when the builder never set a revision.
        return mRevision;
    }

    /**
     * Is deleted content.
     */
    public boolean isContentDeleted() {
        // false unless the builder set it.
        return mDeleted;
    }

    /**
     * Builder is helper class for building {@link FolderInfoRequest} object.
     */
    public static class Builder {
        /**
         * Used as the log tag when build rejects a request.
         */
        private String TAG = "ContentInfoRequest." + Builder.class.getSimpleName();

        private String mFolderorFileName;
        private String mFolderPath;
        private String mGroupId;
        private int mContentCount;
        private String mStartFileName;
        private long mModifiedAfter;
        private boolean mDeleted;
        private int mRevision;

        /**
         * Builds {@link FolderInfoRequest} object with given parameters.
         *
         * @return FolderInfoRequest object
         */
        public FolderInfoRequest build() {
            FolderInfoRequest request = new FolderInfoRequest();

            // The group id is the only mandatory field, and only null is rejected; an empty string
            // passes. Every other field keeps its default (null, 0 or false) when unset.
            if (mGroupId == null) {
                RLog.i("contentToken or mType is not set", TAG);
                throw new IllegalArgumentException("cannon build request, contentToken is mandatory");
            }

            request.mGroupId = mGroupId;
            request.mStartFileName = mStartFileName;
            request.mContentCount = mContentCount;
            request.mDeleted = mDeleted;
            request.mRevision = mRevision;
            request.mFolderorFileName = mFolderorFileName;
            request.mFolderPath = mFolderPath;
            request.mModifiedAfter = mModifiedAfter;

            return request;
        }

        /**
         * If number of items to return is greater than the return by the API.
         *
         * @param contentCount count value
         */
        public Builder setContentCount(int contentCount) {
            // No range check; zero and negative counts are accepted as given.
            mContentCount = contentCount;
            return this;
        }

        /**
         * Retrieves the content items which are deleted
         *
         * @param deleted Is deleted content
         */
        public Builder setContentDeletedStatus(boolean deleted) {
            mDeleted = deleted;
            return this;
        }

        /**
         * To retrieve the list if there is any item is modified to upload directly
         */
        public Builder setFolderOrFileName(String name) {
            mFolderorFileName = name;
            return this;
        }

        /**
         * To retrieve the item if modified to change the name and additionally enough to post only path of item
         */
        public Builder setFolderPath(String path) {
            mFolderPath = path;
            return this;
        }

        /**
         * Sets the groupId, needed to get data object from API.
         *
         * @param groupId groupId
         */
        public Builder setGroupId(String groupId) {
            mGroupId = groupId;
            return this;
        }

        /**
         * Revision value for operation to be performed on particular object with same revision. if revision is not matched then operation will not perform
         */
        public Builder setRevision(int revision) {
            // Stored unchecked; 0 is also the value when this is never called.
            mRevision = revision;
            return this;
        }

        /**
         * Start from the name of the first item to get a limited list.
         */
        public Builder setStartFileName(String name) {
            mStartFileName = name;
            return this;
        }

        /**
         * Retrieves the content which are modified after the time stamp.
         */
        public Builder setTimestamp(long timestamp) {
            // Stored as the modified-after value returned by getModifiedAfter.
            mModifiedAfter = timestamp;
            return this;
        }

    }

}
