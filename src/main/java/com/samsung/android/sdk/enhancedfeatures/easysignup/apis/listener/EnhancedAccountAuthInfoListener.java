/*
 * Receives registered service info on success; BaseTransaction can report errors to it either as a
 * bare code or as a ready EnhancedAccountErrorResponse passed through as is.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountRegisteredServiceInfo;

/** Listener; the callers implement it. */
public interface EnhancedAccountAuthInfoListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(EnhancedAccountRegisteredServiceInfo info);

}
