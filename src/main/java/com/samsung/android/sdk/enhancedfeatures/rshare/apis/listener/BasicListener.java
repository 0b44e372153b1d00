/*
 * Single-callback contract that reports a failure as an EnhancedShareErrorResponse; the two upload
 * listener interfaces extend it.
 */
package com.samsung.android.sdk.enhancedfeatures.rshare.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.rshare.apis.response.EnhancedShareErrorResponse;

/** Listener; the callers implement it. */
public interface BasicListener {
    void onError(EnhancedShareErrorResponse error);

}
