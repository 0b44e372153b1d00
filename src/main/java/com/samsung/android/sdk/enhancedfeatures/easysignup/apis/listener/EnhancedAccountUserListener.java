/*
 * Receives an EnhancedAccountUserResponse on success or an error response;
 * BaseTransaction.notifyError skips a null listener and sends a null message.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountUserResponse;

/** Listener; the callers implement it. */
public interface EnhancedAccountUserListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(EnhancedAccountUserResponse response);

}
