/*
 * Callback contract for a single binary upload, which reports an integer progress value, the final
 * response, or an error response.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.UploadBinaryResponse;

public interface UploadBinaryListener {
    void onSuccess(UploadBinaryResponse response);

    void onProgress(int progress);

    void onError(EnhancedShareErrorResponse error);
}
