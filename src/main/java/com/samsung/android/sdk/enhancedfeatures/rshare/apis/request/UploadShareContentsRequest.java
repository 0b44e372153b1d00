/*
 * Builds an upload request with share type 0 that must name exactly one target, either a recipient
 * list or a group ID, before the shared parent build runs. Unlike the pin code builders, it leaves
 * the duration as given.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public final class UploadShareContentsRequest extends BasicUploadRequest {

    public static class Builder extends BasicUploadRequest.Builder {

        private String TAG = "UploadShareContentsRequest.Builder";

        @Override
        public UploadShareContentsRequest build() {
            mRequest = new UploadShareContentsRequest();
            mRequest.setShareType(0);
            // Naming both targets is checked first, then naming neither, and each gets its own
            // message. A non-null list counts as a target even when it is empty, and a group ID
            // counts only when it is non-empty.
            if (mRecipientList != null &&  !TextUtils.isEmpty(mGroupID)) {
                RLog.e("can be shared at once only with group or contacts", TAG);
                throw new IllegalArgumentException(
                      "cannot build share request, select either contact or group to share");
            }
            if (mRecipientList == null && TextUtils.isEmpty(mGroupID)) {
                RLog.e("nobody to share", TAG);
                throw new IllegalArgumentException(
                      "cannot build share request, select some contact or group to share");
            }
            // The cast needs the parent build to return the instance created above.
            return (UploadShareContentsRequest) super.build();
        }
    }
}
