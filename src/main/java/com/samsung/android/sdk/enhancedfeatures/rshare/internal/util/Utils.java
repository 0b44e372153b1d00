package com.samsung.android.sdk.enhancedfeatures.rshare.internal.util;

import android.os.Bundle;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ProgressResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.internal.RShare;

public class Utils {
    /**
     * The first bundle may be null and only supplies the optional detail. The message always comes
     * from the code, and the second bundle is attached unchanged as data.
     */
    public static EnhancedShareErrorResponse getError(int i, Bundle bundle, Bundle bundle2) {
        EnhancedShareErrorResponse enhancedShareErrorResponse = new EnhancedShareErrorResponse();
        enhancedShareErrorResponse.setErrorCode(i);
        if (bundle != null && bundle.containsKey("extra_error_detail")) {
            enhancedShareErrorResponse.setErrorDetail(bundle.getString("extra_error_detail"));
        }
        enhancedShareErrorResponse.setErrorMessage(RShare.result2str(i));
        enhancedShareErrorResponse.setData(bundle2);
        return enhancedShareErrorResponse;
    }

    /**
     * A null message falls back to the text derived from the code.
     */
    public static EnhancedShareErrorResponse getError(int i, String str) {
        EnhancedShareErrorResponse enhancedShareErrorResponse = new EnhancedShareErrorResponse();
        enhancedShareErrorResponse.setErrorCode(i);
        if (str == null) {
            enhancedShareErrorResponse.setErrorMessage(RShare.result2str(i));
        } else {
            enhancedShareErrorResponse.setErrorMessage(str);
        }
        return enhancedShareErrorResponse;
    }

    public static EnhancedShareErrorResponse getError(int i, String str, String str2) {
        EnhancedShareErrorResponse enhancedShareErrorResponse = new EnhancedShareErrorResponse();
        enhancedShareErrorResponse.setErrorCode(i);
        // A null message falls back to the code's text, but the detail is stored as given, even
        // when it is null.
        if (str == null) {
            enhancedShareErrorResponse.setErrorMessage(RShare.result2str(i));
        } else {
            enhancedShareErrorResponse.setErrorMessage(str);
        }
        enhancedShareErrorResponse.setErrorDetail(str2);
        return enhancedShareErrorResponse;
    }

    /**
     * The first bundle must be non-null. Absent keys read as Bundle defaults: 0 for numbers and
     * null for the file name.
     */
    public static ProgressResponse getShareProgress(Bundle bundle, Bundle bundle2) {
        ProgressResponse progressResponse = new ProgressResponse();
        progressResponse.setData(bundle2);
        progressResponse.setCurrentProgressFileName(bundle.getString("extra_progress_file_name"));
        progressResponse.setCurrentFileCount(bundle.getInt("extra_progress_file_count"));
        progressResponse.setTotalFileCount(bundle.getInt("extra_progress_total_file_count"));
        long j = bundle.getLong("extra_media_size");
        progressResponse.setOverallTotalBytes(j);
        long j2 = bundle.getLong("extra_progress_media_bytes");
        // Overall progress is capped at the total. For example, 1200 bytes against a total of 1000
        // reports 1000. A missing total (0) makes the overall progress 0.
        progressResponse.setOverallProgressBytes(j2 <= j ? j2 : j);
        progressResponse.setCurrentProgressBytes(bundle.getLong("extra_progress_byte"));
        progressResponse.setCurrentProgressTotalBytes(bundle.getLong("extra_progress_total_file_length"));
        progressResponse.setRequestToken(bundle.getLong("extra_req_token"));
        progressResponse.setShareId(bundle.getLong("media_id"));
        return progressResponse;
    }
}
