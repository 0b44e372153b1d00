/*
 * Lazily created singleton that maps a subscription id to the platform SmsManager for that
 * subscription.
 */
package com.samsung.android.sdk.enhancedfeatures.sdl;

import android.telephony.SmsManager;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.SmsManagerInterface;

/**
 * The SmsManager of one subscription.
 */
public class SdlSmsManagerRef implements SmsManagerInterface {
    private static SdlSmsManagerRef sSdlSmsManagerRef = null;

    private SdlSmsManagerRef() {
    }

    public static SdlSmsManagerRef getInstance() {
        if (sSdlSmsManagerRef == null) {
            sSdlSmsManagerRef = new SdlSmsManagerRef();
        }
        return sSdlSmsManagerRef;
    }

    @Override
    public SmsManager getSmsManagerForSubscriber(long subId) {
        // The long id is cast to int, so values outside int range wrap: 4294967297L becomes 1.
        return SmsManager.getSmsManagerForSubscriptionId((int) subId);
    }
}
