/*
 * Base class with default bodies for an internal link-file step. Only onError, onFileUploaded and
 * onSuccess write a log line, and the other four bodies are empty. A subclass inherits whatever it
 * does not override.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener.UploadShareContentsListener;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.util.RLog;

/**
 * Listener of an internal link-file step: logs each callback; a step overrides those it acts on.
 */
public abstract class LinkFileListener implements UploadShareContentsListener {
    private static final String TAG = LinkFileListener.class.getSimpleName();

    @Override
    public void onError(EnhancedShareErrorResponse errorResponse) {
        // Reads the code and message from errorResponse, so a null response throws
        // NullPointerException here; nothing beyond the log is notified.
        RLog.e("link file error " + errorResponse.getErrorCode() + " " + errorResponse.getErrorMessage(), TAG);
    }

    @Override
    public void onFileUploaded(UploadContentsResponse response) {
        RLog.d("link file uploaded", TAG);
    }

    /**
     * Empty, as are onProgress, onShareStarted and onUploadCompleted; a step that needs those
     * events must override them.
     */
    @Override
    public void onPreparingShare(ShareResponse response) {
    }

    @Override
    public void onProgress(ProgressResponse response) {
    }

    @Override
    public void onShareStarted(ShareResponse response) {
    }

    @Override
    public void onSuccess(UploadShareContentsResponse response) {
        RLog.d("link file success", TAG);
    }

    @Override
    public void onUploadCompleted(ShareResponse response) {
    }
}
