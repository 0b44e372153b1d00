/*
 * Hands out one typed value object for each global setting: setup-wizard completion, theater mode,
 * data roaming, hardware back key and without-phone-connection. Each is an integer setting, so
 * isEnabled is true for any non-zero value.
 */
package com.android.incallui.model.settings.global;

import com.android.incallui.model.settings.global.value.DataRoamingSettingValue;
import com.android.incallui.model.settings.global.value.HwBackKeySettingValue;
import com.android.incallui.model.settings.global.value.IsSetupWizardCompleteSettingValue;
import com.android.incallui.model.settings.global.value.TheaterModeSettingValue;
import com.android.incallui.model.settings.global.value.WithoutPhoneConnectionSettingValue;

public interface SystemGlobalSettingDataSource {
    IsSetupWizardCompleteSettingValue getIsSetupWizardComplete();

    TheaterModeSettingValue getTheaterModeSettingValue();

    DataRoamingSettingValue getDataRoamingSettingValue();

    HwBackKeySettingValue getHwBackKeySettingValue();

    WithoutPhoneConnectionSettingValue getWithoutPhoneConnectionSettingValue();
}
