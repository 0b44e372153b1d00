package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadCompletedResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadContentsResponse;

/** Listener; the callers implement it. */
public interface UploadContentsListener extends BasicListener {
    void onError(EnhancedShareErrorResponse arg0);

    void onFileUploaded(UploadContentsResponse arg0);

    void onPreparingShare(ShareResponse arg0);

    void onProgress(ProgressResponse arg0);

    void onShareStarted(ShareResponse arg0);

    void onSuccess(UploadCompletedResponse arg0);

}
