/*
 * Told whether an activate or deactivate call worked; ActivateUserTransaction calls onSuccess,
 * which takes no data, only on HTTP status 200.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.ssf.SsfResult;

/** Listener; the callers implement it. */
public interface EnhancedAccountActivateUserListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess();

}
