/*
 * Lazily created singleton that returns the platform SmsManager for a given subscription id.
 */
package com.samsung.android.sdk.enhancedfeatures.sem;

import android.telephony.SmsManager;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.SmsManagerInterface;

/**
 * The SmsManager of one subscription.
 */
public class SemSmsManagerRef implements SmsManagerInterface {
    private static SemSmsManagerRef sSemSmsManagerRef = null;

    private SemSmsManagerRef() {
    }

    public static SemSmsManagerRef getInstance() {
        if (sSemSmsManagerRef == null) {
            sSemSmsManagerRef = new SemSmsManagerRef();
        }
        return sSemSmsManagerRef;
    }

    @Override
    public SmsManager getSmsManagerForSubscriber(long subId) {
        // The narrowing cast wraps ids beyond int range; for example, 4294967297L becomes
        // subscription 1.
        return SmsManager.getSmsManagerForSubscriptionId((int) subId);
    }
}
