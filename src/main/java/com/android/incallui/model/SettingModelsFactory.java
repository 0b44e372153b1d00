/*
 * Declares providers for SIM, global settings, secure settings and VoWiFi setting data sources.
 */
package com.android.incallui.model;

import com.android.incallui.model.settings.global.SystemGlobalSettingDataSource;
import com.android.incallui.model.settings.secure.SystemSecureSettingDataSource;
import com.android.incallui.model.sim.SimDataSource;
import com.android.incallui.model.vowifi.VoWifiSettingDataSource;

public interface SettingModelsFactory {
    /**
     * As an interface field, this is implicitly public static final and is shared by every
     * implementor.
     */
    int CACHE_SIZE = 5;

    SimDataSource provideSimRepository();

    SystemGlobalSettingDataSource provideSystemGlobalSettingRepository();

    SystemSecureSettingDataSource provideSystemSecureSettingRepository();

    VoWifiSettingDataSource provideVoWifiSettingRepository();
}
