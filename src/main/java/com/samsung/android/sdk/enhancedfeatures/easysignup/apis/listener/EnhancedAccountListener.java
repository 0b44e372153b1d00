/*
 * Receives an EnhancedAccountResponseInfo on success or an error response;
 * BaseTransaction.notifyError sends it locally found errors as a code with a null message.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountResponseInfo;

/** Listener; the callers implement it. */
public interface EnhancedAccountListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(EnhancedAccountResponseInfo info);

}
