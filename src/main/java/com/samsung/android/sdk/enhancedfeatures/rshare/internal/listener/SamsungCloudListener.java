/*
 * Base UploadBinaryListener for an internal cloud step: success and error write a log line, and
 * progress is ignored. A subclass overrides the callbacks it needs.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadBinaryListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadBinaryResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

/**
 * Listener of an internal cloud lookup step: logs each callback; a step overrides those it acts
 * on.
 */
public abstract class SamsungCloudListener implements UploadBinaryListener {
    private static final String TAG = SamsungCloudListener.class.getSimpleName();

    @Override
    public void onSuccess(UploadBinaryResponse response) {
        RLog.d("cloud step success", TAG);
    }

    /**
     * Empty, so progress values are dropped unless a subclass overrides this.
     */
    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {
        // Dereferences errorResponse for its code and message, so a null argument throws
        // NullPointerException.
        RLog.e("cloud step error " + errorResponse.getErrorCode() + " " + errorResponse.getErrorMessage(), TAG);
    }
}
