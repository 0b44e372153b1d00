/*
 * Builds an upload request with share type 3 that must name exactly one target, either a recipient
 * list or a group ID. An unset duration then becomes "0" before the shared parent build runs. An
 * invalid target choice is logged and rejected with IllegalArgumentException, and no duration
 * defaulting happens in that case.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

public final class UploadPinCodeShareContentsRequest extends BasicUploadRequest {

    public static class Builder extends BasicUploadRequest.Builder {

        private String TAG = "UploadPinCodeShareContentsRequest.Builder";
        private String DEFAULT_VALUE_DURATION_TIME = "0";

        @Override
        public UploadPinCodeShareContentsRequest build() {
            mRequest = new UploadPinCodeShareContentsRequest();
            mRequest.setShareType(3);

            // Together with the next check this needs exactly one target: a non-null recipient
            // list or a non-empty group ID. For example, a null list with group "" fails here, and
            // a set list with group "g1" fails below. A non-null but empty list still counts as a
            // target.
            if (mRecipientList == null && TextUtils.isEmpty(mGroupID)) {
                RLog.e("can be shared at once only with group or contacts", TAG);
                throw new IllegalArgumentException(
                      "cannot build share request, select either contact or group to share");
            }
            if (mRecipientList != null && !TextUtils.isEmpty(mGroupID)) {
                RLog.e("can be shared at once only with group or contacts", TAG);
                throw new IllegalArgumentException(
                      "cannot build share request, select either contact or group to share");
            }
            // Runs only after both target checks pass; null or "" becomes "0".
            if (TextUtils.isEmpty(mDurationTime)) {
                mDurationTime = DEFAULT_VALUE_DURATION_TIME;
            }

            return (UploadPinCodeShareContentsRequest) super.build();
        }
    }
}
