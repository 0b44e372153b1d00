/*
 * Callbacks for downloading shared contents: start and per-file events carry a ShareResponse,
 * progress a DownloadProgressResponse, completion a DownloadContentsResponse and failure an
 * EnhancedShareErrorResponse. ContentDownloadWorkerTask calls onError itself when the request
 * token is already busy.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadContentsResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.DownloadProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

/** Listener; the callers implement it. */
public interface DownloadContentsListener {
    void onDownloadCompleted(DownloadContentsResponse response);

    void onDownloadStarted(ShareResponse response);

    void onError(EnhancedShareErrorResponse error);

    void onFileDownloaded(ShareResponse response);

    void onProgress(DownloadProgressResponse progress);

}
