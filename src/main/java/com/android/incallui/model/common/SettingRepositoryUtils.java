/*
 * Reads two on/off values, the without-phone-connection setting and theater mode, from a system
 * global settings data source; dataSource must be non-null, since it is dereferenced directly.
 */
package com.android.incallui.model.common;

import com.android.incallui.model.settings.global.SystemGlobalSettingDataSource;

public class SettingRepositoryUtils {
    private SettingRepositoryUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static boolean isWithoutPhoneConnectionMode(SystemGlobalSettingDataSource dataSource) {
        return dataSource.getWithoutPhoneConnectionSettingValue().isEnabled();
    }

    public static boolean isTheaterModeOn(SystemGlobalSettingDataSource dataSource) {
        return dataSource.getTheaterModeSettingValue().isEnabled();
    }
}
