package com.android.incallui.wrapper;

import android.telephony.DisconnectCause;

import java.lang.reflect.Field;

/**
 * Telephony's disconnect causes by name.
 */
public class DisconnectCauseWrapper {

    /**
     * The android.telephony.DisconnectCause value named by the given text (e.g. "BUSY"), or
     * NOT_VALID for a name it lacks.
     */
    public static int disconnectCauseId(String name) {
        if (name == null) {
            return DisconnectCause.NOT_VALID;
        }
        Field field = ReflectUtil.getField(DisconnectCause.class, name);
        Object value = ReflectUtil.getFieldValue(null, DisconnectCause.NOT_VALID, field);
        return value instanceof Integer ? (Integer) value : DisconnectCause.NOT_VALID;
    }
}
