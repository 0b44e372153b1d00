/*
 * Receives app info on success or an error response; BaseTransaction has a notifyError overload
 * that sends it a code with a null message.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountAppInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;

/** Listener; the callers implement it. */
public interface EnhancedAccountAppInfoListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(EnhancedAccountAppInfo info);

}
