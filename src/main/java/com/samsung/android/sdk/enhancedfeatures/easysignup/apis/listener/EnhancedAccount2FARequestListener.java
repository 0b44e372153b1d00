/*
 * Receives the two-factor auth requests as a list on success, or an error response;
 * BaseTransaction.notifyError calls onError only for a non-null listener.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.request.EnhancedAccount2FARequestInfo;
import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import java.util.ArrayList;

/** Listener; the callers implement it. */
public interface EnhancedAccount2FARequestListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(ArrayList<EnhancedAccount2FARequestInfo> requests);

}
