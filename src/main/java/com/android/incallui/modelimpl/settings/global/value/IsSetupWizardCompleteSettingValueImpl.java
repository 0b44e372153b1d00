/*
 * Supplies only the global key "device_provisioned"; it does not override isEnabled, so how the
 * stored value is read comes from the inherited class.
 */
package com.android.incallui.modelimpl.settings.global.value;

import com.android.incallui.model.settings.global.value.IsSetupWizardCompleteSettingValue;

/**
 * Reads/writes for device provisioning (setup wizard completion)
 */
public class IsSetupWizardCompleteSettingValueImpl extends IsSetupWizardCompleteSettingValue {

    private static final String DEVICE_PROVISIONED = "device_provisioned";

    @Override
    public String getKey() {
        return DEVICE_PROVISIONED;
    }
}
