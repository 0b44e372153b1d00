/*
 * Receives an EnhancedAccountMessageResponse on success or an error response; errors built by
 * BaseTransaction.notifyError from a code carry a null message.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountMessageResponse;

/** Listener; the callers implement it. */
public interface EnhancedAccountMessageListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(EnhancedAccountMessageResponse response);

}
