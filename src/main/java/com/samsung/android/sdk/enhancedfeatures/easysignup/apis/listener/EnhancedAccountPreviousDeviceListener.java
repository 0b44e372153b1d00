/*
 * Receives a duid string on success, or an error response with a code and a message that may be
 * null.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

/** Listener; the callers implement it. */
public interface EnhancedAccountPreviousDeviceListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(String duid);

}
