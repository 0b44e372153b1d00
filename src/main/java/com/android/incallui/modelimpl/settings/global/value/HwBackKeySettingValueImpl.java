/*
 * Binds the back key value to the global key "setting_recent_key_short_press" and reports it as
 * enabled only when the stored integer is exactly 1, so 0 or 2 read as off.
 */
package com.android.incallui.modelimpl.settings.global.value;

import com.android.incallui.model.settings.global.value.HwBackKeySettingValue;

/**
 * Reads/writes for HW backkey setting
 */
public class HwBackKeySettingValueImpl extends HwBackKeySettingValue {

    private final String SETTING_RECENT_KEY_SHORT_PRESS = "setting_recent_key_short_press";

    @Override
    public boolean isEnabled() {
        return get() == 1;
    }

    @Override
    public String getKey() {
        return SETTING_RECENT_KEY_SHORT_PRESS;
    }
}
