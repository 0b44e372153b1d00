/*
 * Collects cloud items to upload, each paired with a tag in a CloudContent, along with a request
 * token, upload directory and user data. addCloudContent drops null or empty CloudInfo entries
 * with a warning, and build() fails only when no item was ever accepted, copying the list by
 * reference into the request.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

public final class UploadContentsFromSamsungCloudRequest {
    private ArrayList<CloudContent> mCloudContentList;
    private int mRequestToken = 0;
    private String mUploadDirectory;
    private Bundle mUserData;

    public static class Builder {
        private ArrayList<CloudContent> mCloudContentList;
        private final String TAG = "UploadContentsFromSamsungCloudRequest.Builder";
        private int mRequestToken = 0;
        private String mUploadDirectory;
        private Bundle mUserData;

        /**
         * Uses "" as the tag.
         */
        public Builder addCloudContent(CloudInfo cloudInfo) {
            return addCloudContent(cloudInfo, "");
        }

        /**
         * The list is created only when an item is accepted, so a non-null list always holds at
         * least one entry. Example: a call with null followed by one with a valid CloudInfo leaves
         * a list of size 1.
         */
        public Builder addCloudContent(CloudInfo cloudInfo, String tag) {
            if (cloudInfo == null || cloudInfo.isEmpty()) {
                RLog.w("cloudInfo item is null or empty", this.TAG);
            } else {
                if (this.mCloudContentList == null) {
                    this.mCloudContentList = new ArrayList();
                }
                this.mCloudContentList.add(new CloudContent(cloudInfo, tag));
            }
            return this;
        }

        /**
         * Checking for null is enough here, because the list exists only after an item was added.
         * Repeated build() calls share one list, so items added later also appear in earlier
         * requests.
         */
        public UploadContentsFromSamsungCloudRequest build() {
            UploadContentsFromSamsungCloudRequest request = new UploadContentsFromSamsungCloudRequest();
            if (this.mCloudContentList == null) {
                throw new IllegalArgumentException("cannon build request, cloudContents is null or empty");
            }
            request.mCloudContentList = this.mCloudContentList;
            RLog.i("mCloudContents count is " + request.mCloudContentList.size(), this.TAG);
            request.mRequestToken = this.mRequestToken;
            request.mUserData = this.mUserData;
            request.mUploadDirectory = this.mUploadDirectory;
            return request;
        }

        /**
         * Defaults to 0 when not set.
         */
        public Builder setRequestToken(int requestToken) {
            this.mRequestToken = requestToken;
            return this;
        }

        public Builder setUploadDirectory(String uploadDirectory) {
            this.mUploadDirectory = uploadDirectory;
            return this;
        }

        public Builder setUserData(Bundle userData) {
            this.mUserData = userData;
            return this;
        }
    }

    public ArrayList<CloudContent> getCloudContentList() {
        return this.mCloudContentList;
    }

    public int getRequestToken() {
        return this.mRequestToken;
    }

    public String getUploadDirectory() {
        return this.mUploadDirectory;
    }

    public Bundle getUserData() {
        return this.mUserData;
    }
}
