/*
 * Receives the service's on or off state as an EnhancedAccountServiceResponse; isServiceOn is true
 * when the service was switched on.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountServiceResponse;

/** Listener; the callers implement it. */
public interface EnhancedAccountServiceListener {
    void onServiceStatus(EnhancedAccountServiceResponse response);

}
