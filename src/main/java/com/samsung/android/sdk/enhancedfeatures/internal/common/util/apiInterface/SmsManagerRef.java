/*
 * Gives one static entry point for getting a per-subscriber SmsManager. On the first call it picks
 * the SEM or the SDL implementation, depending on ApiInterface.isSemAvailable(), and caches it in
 * static fields. Later calls forward to that cached instance.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface;

import android.telephony.SmsManager;
import android.util.Log;

import com.samsung.android.sdk.enhancedfeatures.apiinterface.SmsManagerInterface;
import com.samsung.android.sdk.enhancedfeatures.sdl.SdlSmsManagerRef;
import com.samsung.android.sdk.enhancedfeatures.sem.SemSmsManagerRef;

/**
 * SmsManager interface class that picks the SEM or SDL implementation
 */
public class SmsManagerRef {
    private static final String TAG = SmsManagerRef.class.getSimpleName();
    /**
     * Set only after init() has stored an implementation, so the SEM/SDL choice and its log line
     * normally happen just once per process.
     */
    private static boolean sSmsManagerInstanceInited = false;
    private static SmsManagerInterface sSmsManagerInstance;

    public static SmsManager getSmsManagerForSubscriber(long subId) {
        if (!sSmsManagerInstanceInited)
            init();

        // If the chosen implementation's getInstance() returned null, every call returns null
        // rather than throwing.
        if (sSmsManagerInstance == null)
            return null;

        return sSmsManagerInstance.getSmsManagerForSubscriber(subId);
    }

    private static void init() {
        Log.d("Interface SE-SDL", "SmsManager");
        if (ApiInterface.isSemAvailable()) {
            sSmsManagerInstance = SemSmsManagerRef.getInstance();
        } else {
            sSmsManagerInstance = SdlSmsManagerRef.getInstance();
        }
        sSmsManagerInstanceInited = true;
    }
}
