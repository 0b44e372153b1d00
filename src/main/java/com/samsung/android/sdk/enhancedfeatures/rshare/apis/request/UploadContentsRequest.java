/*
 * Upload request variant for sharing with a group: its builder creates the instance with share
 * type 2 and will not build without a group id.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public final class UploadContentsRequest extends BasicUploadRequest {

    public static class Builder extends BasicUploadRequest.Builder {
        private final String TAG = "UploadContentsRequest.Builder";

        public UploadContentsRequest build() {
            this.mRequest = new UploadContentsRequest();
            this.mRequest.setShareType(2);
            // A null or empty group id is logged and rejected before the base builder runs, so
            // recipients alone are not enough for this request type.
            if (TextUtils.isEmpty(this.mGroupID)) {
                RLog.e("no group to share", this.TAG);
                throw new IllegalArgumentException("cannot build share request for folder sync, select some contact or group to share");
            }
            return (UploadContentsRequest) super.build();
        }
    }
}
