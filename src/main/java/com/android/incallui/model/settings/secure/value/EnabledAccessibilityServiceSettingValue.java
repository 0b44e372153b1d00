/*
 * Abstract string setting for enabled accessibility services; subclasses provide getKey.
 */
package com.android.incallui.model.settings.secure.value;

import com.android.incallui.model.settings.value.StringSettingValue;

public abstract class EnabledAccessibilityServiceSettingValue extends StringSettingValue {
}
