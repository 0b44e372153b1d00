package com.android.incallui.model.call.disconnectcause;

import android.telephony.DisconnectCause;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Turns the telephony reason at the end of a disconnect cause's reason, such as "BUSY", into its
 * android.telephony.DisconnectCause code.
 */
final class TelephonyDisconnectCode {

    private TelephonyDisconnectCode() {
    }

    /**
     * An empty or unknown reason gives DisconnectCause.NOT_VALID.
     */
    static int findDisconnectCode(String reason) {
        if (reason == null || reason.isEmpty()) {
            return DisconnectCause.NOT_VALID;
        }
        for (Field field : DisconnectCause.class.getFields()) {
            if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())
                    && field.getName().equals(reason)) {
                try {
                    return field.getInt(null);
                } catch (IllegalAccessException e) {
                    return DisconnectCause.NOT_VALID;
                }
            }
        }
        return DisconnectCause.NOT_VALID;
    }
}
