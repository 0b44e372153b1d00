package com.samsung.android.sdk.enhancedfeatures.apiinterface;

import android.telephony.SmsManager;

/** Platform calls that the sdl/ (older platform) and sem/ (newer platform) Refs implement. */
public interface SmsManagerInterface {
    SmsManager getSmsManagerForSubscriber(long subId);

}
