package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

/** Listener; the callers implement it. */
public interface DownloadContentsListener {
    void onDownloadCompleted(DownloadContentsResponse arg0);

    void onDownloadStarted(ShareResponse arg0);

    void onError(EnhancedShareErrorResponse arg0);

    void onFileDownloaded(ShareResponse arg0);

    void onProgress(DownloadProgressResponse arg0);

}
