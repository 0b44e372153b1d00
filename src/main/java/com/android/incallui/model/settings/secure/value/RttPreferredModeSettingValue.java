/*
 * Abstract integer setting for RTT preferred mode; subclasses provide getKey.
 */
package com.android.incallui.model.settings.secure.value;

import com.android.incallui.model.settings.value.IntegerSettingValue;

public abstract class RttPreferredModeSettingValue extends IntegerSettingValue {
}
