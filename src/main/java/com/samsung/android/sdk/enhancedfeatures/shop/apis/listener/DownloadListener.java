/*
 * Callback contract that reports a download item's lifecycle by item id. It carries a status code
 * from the constants below, progress values, and cancellation.
 */
package com.samsung.android.sdk.enhancedfeatures.shop.apis.listener;

public interface DownloadListener {

    public static final int STATUS_PROGRESSING = 0;
    /**
     * Each code is the previous one plus one, so the codes run from 0 to 8 (STATUS_FAILED is 5,
     * STATUS_EXPIRED is 8). Inserting a constant shifts every later value.
     */
    public static final int STATUS_DOWNLOADING = STATUS_PROGRESSING + 1;
    public static final int STATUS_INSTALLING = STATUS_DOWNLOADING + 1;
    public static final int STATUS_CANCELLED = STATUS_INSTALLING + 1;
    public static final int STATUS_FINISHED = STATUS_CANCELLED + 1;
    public static final int STATUS_FAILED = STATUS_FINISHED + 1;
    public static final int DOWNLOAD_PROGRESS_CHANGED = STATUS_FAILED + 1;
    public static final int STATUS_DELETED = DOWNLOAD_PROGRESS_CHANGED + 1;
    public static final int STATUS_EXPIRED = STATUS_DELETED + 1;

    void updateStatus(String itemId, int status);

    void onProgress(String itemId, int progress);

    void onDownloadCancel(String itemId);

}
