package com.android.incallui.wrapper;

import com.android.internal.telephony.TelephonyProperties;

/**
 * Names of telephony system properties.
 */
public class TelephonyPropertiesWrapper {
    public static final String PROPERTY_OPERATOR_ISROAMING =
            TelephonyProperties.PROPERTY_OPERATOR_ISROAMING;
}
