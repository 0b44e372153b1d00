/*
 * Hands out typed value objects for secure settings. There are two integer settings, for RTT
 * always-visible and RTT preferred mode, and a string setting for enabled accessibility services
 * that defaults to empty.
 */
package com.android.incallui.model.settings.secure;

import com.android.incallui.model.settings.secure.value.EnabledAccessibilityServiceSettingValue;
import com.android.incallui.model.settings.secure.value.RttAlwaysVisibleOnSettingValue;
import com.android.incallui.model.settings.secure.value.RttPreferredModeSettingValue;

public interface SystemSecureSettingDataSource {
    RttAlwaysVisibleOnSettingValue getRttAlwaysVisibleOnSettingValue();

    RttPreferredModeSettingValue getRttPreferredModeSettingValue();

    EnabledAccessibilityServiceSettingValue getEnabledAccessibilityService();
}
