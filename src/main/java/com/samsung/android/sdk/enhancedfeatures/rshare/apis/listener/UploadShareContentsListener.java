/*
 * Callbacks for uploading and then sharing contents, extending BasicListener. Compared with
 * UploadContentsListener, it adds onUploadCompleted with a ShareResponse, and its onSuccess
 * carries an UploadShareContentsResponse.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadShareContentsResponse;

/** Listener; the callers implement it. */
public interface UploadShareContentsListener extends BasicListener {
    /**
     * Same signature as BasicListener.onError, so one implementation satisfies both interfaces.
     */
    void onError(EnhancedShareErrorResponse error);

    void onFileUploaded(UploadContentsResponse response);

    void onPreparingShare(ShareResponse response);

    void onProgress(ProgressResponse progress);

    void onShareStarted(ShareResponse response);

    void onSuccess(UploadShareContentsResponse response);

    void onUploadCompleted(ShareResponse response);

}
