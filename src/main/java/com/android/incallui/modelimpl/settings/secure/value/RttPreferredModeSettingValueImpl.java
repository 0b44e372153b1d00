/*
 * Binds the value to the secure key "preferred_rtt_mode" and reports it as enabled only when the
 * stored integer equals 4; every other value reads as off.
 */
package com.android.incallui.modelimpl.settings.secure.value;

import com.android.incallui.model.settings.secure.value.RttPreferredModeSettingValue;

public class RttPreferredModeSettingValueImpl extends RttPreferredModeSettingValue {

    @Override
    public boolean isEnabled() {
        return get() == 4;
    }

    @Override
    public String getKey() {
        return "preferred_rtt_mode";
    }
}
