/*
 * Assembles share API responses from Android Bundles. Three getError overloads build an
 * EnhancedShareErrorResponse from a code plus an optional message, detail and payload.
 * getShareProgress copies progress counters out of a Bundle into a ProgressResponse. Each call
 * creates a new response, and no state is kept between calls.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;

public class Utils {
    public static EnhancedShareErrorResponse getError(int errorCode, Bundle extras, Bundle data) {
        EnhancedShareErrorResponse enhancedShareErrorResponse = new EnhancedShareErrorResponse();
        enhancedShareErrorResponse.setErrorCode(errorCode);
        // The detail is set only when extras is non-null and holds the key; otherwise the
        // response's detail is not touched.
        if (extras != null && extras.containsKey("extra_error_detail")) {
            enhancedShareErrorResponse.setErrorDetail(extras.getString("extra_error_detail"));
        }
        // In this overload the message always comes from the code through RShare.result2str and
        // never from the Bundles.
        enhancedShareErrorResponse.setErrorMessage(RShare.result2str(errorCode));
        enhancedShareErrorResponse.setData(data);
        return enhancedShareErrorResponse;
    }

    public static EnhancedShareErrorResponse getError(int errorCode, String message) {
        EnhancedShareErrorResponse enhancedShareErrorResponse = new EnhancedShareErrorResponse();
        enhancedShareErrorResponse.setErrorCode(errorCode);
        // Only a null message falls back to the text RShare.result2str gives for the code; an
        // empty string is kept as given.
        if (message == null) {
            enhancedShareErrorResponse.setErrorMessage(RShare.result2str(errorCode));
        } else {
            enhancedShareErrorResponse.setErrorMessage(message);
        }
        return enhancedShareErrorResponse;
    }

    public static EnhancedShareErrorResponse getError(int errorCode, String message, String detail) {
        EnhancedShareErrorResponse enhancedShareErrorResponse = new EnhancedShareErrorResponse();
        enhancedShareErrorResponse.setErrorCode(errorCode);
        if (message == null) {
            enhancedShareErrorResponse.setErrorMessage(RShare.result2str(errorCode));
        } else {
            enhancedShareErrorResponse.setErrorMessage(message);
        }
        // The detail is set even when it is null, unlike the Bundle overload.
        enhancedShareErrorResponse.setErrorDetail(detail);
        return enhancedShareErrorResponse;
    }

    /**
     * progress must be non-null because every field is read from it, while data is attached as
     * given. Absent keys read as Bundle defaults: 0 for the numbers and null for the file name.
     */
    public static ProgressResponse getShareProgress(Bundle progress, Bundle data) {
        ProgressResponse progressResponse = new ProgressResponse();
        progressResponse.setData(data);
        progressResponse.setCurrentProgressFileName(progress.getString("extra_progress_file_name"));
        progressResponse.setCurrentFileCount(progress.getInt("extra_progress_file_count"));
        progressResponse.setTotalFileCount(progress.getInt("extra_progress_total_file_count"));
        long totalBytes = progress.getLong("extra_media_size");
        progressResponse.setOverallTotalBytes(totalBytes);
        long progressBytes = progress.getLong("extra_progress_media_bytes");
        // Overall progress is capped at the total, so 1,500 reported bytes against a 1,200-byte
        // total gives 1,200.
        progressResponse.setOverallProgressBytes(progressBytes <= totalBytes ? progressBytes : totalBytes);
        progressResponse.setCurrentProgressBytes(progress.getLong("extra_progress_byte"));
        progressResponse.setCurrentProgressTotalBytes(progress.getLong("extra_progress_total_file_length"));
        progressResponse.setRequestToken(progress.getLong("extra_req_token"));
        progressResponse.setShareId(progress.getLong("media_id"));
        return progressResponse;
    }
}
