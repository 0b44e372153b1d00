/*
 * Single callback for a de-authentication, given an EnhancedAccountDeAuthResponse, which has no
 * fields of its own.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.listener;

import com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response.EnhancedAccountDeAuthResponse;

/** Listener; the callers implement it. */
public interface EnhancedAccountAuthListener {
    void onDeAuth(EnhancedAccountDeAuthResponse enhancedAccountDeAuthResponse);

}
