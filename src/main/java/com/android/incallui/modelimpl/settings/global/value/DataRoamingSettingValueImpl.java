/*
 * Binds the data roaming value to the global key "data_roaming" and reports it as enabled only
 * when the stored integer is exactly 1.
 */
package com.android.incallui.modelimpl.settings.global.value;

import com.android.incallui.model.settings.global.value.DataRoamingSettingValue;

/**
 * Reads/writes for roaming
 */
public class DataRoamingSettingValueImpl extends DataRoamingSettingValue {

    private static final String DATA_ROAMING = "data_roaming";

    @Override
    public boolean isEnabled() {
        // Any other stored value, such as 0 or 2, reads as off.
        return get() == 1;
    }

    @Override
    public String getKey() {
        return DATA_ROAMING;
    }
}
