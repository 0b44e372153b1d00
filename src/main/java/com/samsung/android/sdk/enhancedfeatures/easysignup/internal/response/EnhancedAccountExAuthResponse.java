/*
 * Carries the msisdn an authentication confirmed to EnhancedAccountExAuthListener.onSuccess; the
 * value is fixed at construction.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.response;

/** The number that an authentication confirmed. */
public class EnhancedAccountExAuthResponse {
    private final String msisdn;

    public EnhancedAccountExAuthResponse(String msisdn) {
        this.msisdn = msisdn;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
