/*
 * Binds theater mode to the global key "setting_theater_mode_on" and reports it as enabled only
 * when the stored integer is exactly 1; any other value reads as off.
 */
package com.android.incallui.modelimpl.settings.global.value;

import com.android.incallui.model.settings.global.value.TheaterModeSettingValue;

/**
 * Reads/writes for Theater Mode
 */
public class TheaterModeSettingValueImpl extends TheaterModeSettingValue {

    private static final String SETTING_THEATER_MODE_ON = "setting_theater_mode_on";

    @Override
    public boolean isEnabled() {
        return get() == 1;
    }

    @Override
    public String getKey() {
        return SETTING_THEATER_MODE_ON;
    }
}
