package com.samsung.android.sdk.enhancedfeatures.easysignup.apis.response;

/** Whether the service was switched on (true) or off. */
public class EnhancedAccountServiceResponse {
    private final boolean serviceOn;

    public EnhancedAccountServiceResponse(boolean serviceOn) {
        this.serviceOn = serviceOn;
    }

    public boolean isServiceOn() {
        return serviceOn;
    }
}
