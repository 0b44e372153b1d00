/*
 * Holds the settings for uploading a list of contents to one cloud directory. They are assembled
 * through the nested Builder and read back through getters. The builder starts with an empty
 * content list, an empty directory string, a request token of 0 and quota adding turned on. build
 * copies those values into a new request, and setters called before build replace the defaults.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import java.util.ArrayList;
import java.util.List;

public class UploadContentsToSamsungCloudRequest {

    private List<UploadContent> mUploadContentList;
    private String mUploadDirectory;
    private long mRequestToken;
    private boolean mAddQuota = true;

    public List<UploadContent> getUploadContentList () {
        return mUploadContentList;
    }

    public String getUploadDirectory () {
        return mUploadDirectory;
    }

    public long getRequestToken () {
        return mRequestToken;
    }

    public boolean isAddQuota () {
        return mAddQuota;
    }

    public static class Builder {

        private List<UploadContent> mUploadContentList = new ArrayList<>();
        private String mUploadDirectory = "";
        private long mRequestToken;
        private boolean mAddQuota = true;

        /**
         * Appends in call order; null and repeated entries are kept exactly as given.
         */
        public void addContent (UploadContent aUploadContent) {
            mUploadContentList.add (aUploadContent);
        }

        public UploadContentsToSamsungCloudRequest build () {
            UploadContentsToSamsungCloudRequest request = new UploadContentsToSamsungCloudRequest ();
            // The builder's own list is handed over rather than copied, so content added to the
            // builder after build also shows up in every request already built from it.
            request.mUploadContentList = mUploadContentList;
            request.mUploadDirectory = mUploadDirectory;
            request.mRequestToken = mRequestToken;
            request.mAddQuota = mAddQuota;
            return request;
        }

        public void setAddQuota (boolean aAddQuota) {
            mAddQuota  = aAddQuota;
        }

        public void setRequestToken (long aRequestToken) {
            mRequestToken = aRequestToken;
        }

        public void setUploadDirectory (String aUploadDirectory) {
            mUploadDirectory = aUploadDirectory;
        }
    }
}
