/*
 * Binds the without-phone-connection mode to the global key
 * "setting_without_phone_connection_mode_on" and reports it as enabled only when the stored
 * integer is exactly 1, so 0, 2 or any other value reads as off.
 */
package com.android.incallui.modelimpl.settings.global.value;

import com.android.incallui.model.settings.global.value.WithoutPhoneConnectionSettingValue;

/**
 * Reads/writes for Without Phone Connection
 */
public class WithoutPhoneConnectionSettingValueImpl extends WithoutPhoneConnectionSettingValue {

    private static final String WITHOUT_PHONE_CONNECTION_MODE_ON = "setting_without_phone_connection_mode_on";

    @Override
    public boolean isEnabled() {
        return get() == 1;
    }

    @Override
    public String getKey() {
        return WITHOUT_PHONE_CONNECTION_MODE_ON;
    }
}
