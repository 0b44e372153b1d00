/*
 * Callback pair for a share request: the result comes as a ShareResponse in onSuccess, and a
 * failure as an EnhancedShareErrorResponse in onError.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ShareResponse;

/** Listener; the callers implement it. */
public interface ShareListener {
    void onError(EnhancedShareErrorResponse errorResponse);

    void onSuccess(ShareResponse shareResponse);

}
