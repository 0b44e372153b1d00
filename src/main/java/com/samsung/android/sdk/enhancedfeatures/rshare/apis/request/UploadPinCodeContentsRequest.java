/*
 * Builds an upload request with share type 3, with no recipient checks, and sets an unset duration
 * to "0" before the shared parent build runs.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.request;

import android.text.TextUtils;

public final class UploadPinCodeContentsRequest extends BasicUploadRequest {

    public static class Builder extends BasicUploadRequest.Builder {

        private String DEFAULT_VALUE_DURATION_TIME = "0";

        @Override
        public UploadPinCodeContentsRequest build() {
            mRequest = new UploadPinCodeContentsRequest();
            mRequest.setShareType(3);

            // TextUtils.isEmpty is true for both null and "", so either becomes "0", while a value
            // such as "60" is kept unchanged.
            if (TextUtils.isEmpty(mDurationTime)) {
                mDurationTime = DEFAULT_VALUE_DURATION_TIME;
            }

            // The cast needs the parent build to return an instance of this class, as created
            // above, or it throws ClassCastException.
            return (UploadPinCodeContentsRequest) super.build();
        }
    }
}
