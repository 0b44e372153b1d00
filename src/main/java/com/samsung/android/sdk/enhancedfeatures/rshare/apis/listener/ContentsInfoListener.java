/*
 * Callback pair for a contents-info request: the result arrives as a ContentsInfoResponse in
 * onSuccess, and a failure as an EnhancedShareErrorResponse in onError.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.ContentsInfoResponse;
import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;

/** Listener; the callers implement it. */
public interface ContentsInfoListener {
    void onError(EnhancedShareErrorResponse response);

    void onSuccess(ContentsInfoResponse response);

}
