/*
 * Supplies only the secure key "preferred_rtt_automatic_mode"; reading is left entirely to the
 * inherited class.
 */
package com.android.incallui.modelimpl.settings.secure.value;

import com.android.incallui.model.settings.secure.value.RttAlwaysVisibleOnSettingValue;

public class RttAlwaysVisibleOnSettingValueImpl extends RttAlwaysVisibleOnSettingValue {

    @Override
    public String getKey() {
        return "preferred_rtt_automatic_mode";
    }
}
