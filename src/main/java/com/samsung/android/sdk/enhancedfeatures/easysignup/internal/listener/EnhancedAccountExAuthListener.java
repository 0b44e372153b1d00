/*
 * Receives the number an authentication confirmed as an EnhancedAccountExAuthResponse, or an
 * EnhancedAccountErrorResponse whose message may be null.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountErrorResponse;
import com.samsung.android.sdk.enhancedfeatures.easysignup.internal.response.EnhancedAccountExAuthResponse;

/** Listener; the callers implement it. */
public interface EnhancedAccountExAuthListener {
    void onError(EnhancedAccountErrorResponse error);

    void onSuccess(EnhancedAccountExAuthResponse response);

}
