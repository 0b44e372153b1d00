/*
 * Describes a lookup of cloud contents within one group. It carries a group id and a list of
 * paths, built through the nested Builder, which rejects incomplete input.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

import java.util.ArrayList;

public final class CloudContentsInfoRequest {

    private String mGroupId = null;
    private ArrayList<String> mPathList = null;

    public String getGroupId() {
        return mGroupId;
    }

    public ArrayList<String> getPathList() {
        return mPathList;
    }

    public static class Builder {
        private String TAG = CloudContentsInfoRequest.class.getSimpleName() + "." + Builder.class.getSimpleName();
        private String mGroupId = null;
        private ArrayList<String> mPathList = null;

        /**
         * The group id is checked before the path list, so when both are missing the group id
         * error is the one thrown.
         */
        public CloudContentsInfoRequest build() {
            CloudContentsInfoRequest request = new CloudContentsInfoRequest();

            if (TextUtils.isEmpty(mGroupId)) {
                throw new IllegalArgumentException("cannot build request, one of mGroupId does not null or empty");
            }
            request.mGroupId = mGroupId;
            RLog.i("groupId is " + mGroupId, TAG);

            // A list with at least one element is required. The list is stored by reference, not
            // copied, so later changes to the caller's list show up in the request.
            if (mPathList == null || mPathList.size() <= 0) {
                throw new IllegalArgumentException("cannot build request, contentsList at least one more or not null.");
            }
            request.mPathList = mPathList;
            RLog.i("contentsList size is " + mPathList.size(), TAG);

            return request;
        }

        public Builder setGroupId(String groupId) {
            mGroupId = groupId;
            return this;
        }

        public Builder setPathList(ArrayList<String> pathList) {
            mPathList = pathList;
            return this;
        }
    }
}
