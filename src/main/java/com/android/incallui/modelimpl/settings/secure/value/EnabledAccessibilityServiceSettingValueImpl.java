/*
 * Binds the value to the platform key Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES; with no
 * isEnabled override, how the value is read is inherited from the base class.
 */
package com.android.incallui.modelimpl.settings.secure.value;

import android.provider.Settings;

import com.android.incallui.model.settings.secure.value.EnabledAccessibilityServiceSettingValue;

/**
 * Reads/writes for Accessibility Services
 */
public class EnabledAccessibilityServiceSettingValueImpl
        extends EnabledAccessibilityServiceSettingValue {

    @Override
    public String getKey() {
        return Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES;
    }
}
