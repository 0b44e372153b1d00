/*
 * Hands out typed value objects for secure settings. The constructor takes the concrete
 * SystemSecureSettingDao, so every object from this repository reads and writes the secure table,
 * even though the field holds only the interface type. Each getter builds a new value object on
 * every call and passes it the shared DAO before returning it, so nothing is cached between calls.
 */
package com.android.incallui.modelimpl.settings.secure;

import com.android.incallui.model.settings.common.SettingDataAccessObject;
import com.android.incallui.model.settings.secure.SystemSecureSettingDataSource;
import com.android.incallui.model.settings.secure.value.EnabledAccessibilityServiceSettingValue;
import com.android.incallui.model.settings.secure.value.RttAlwaysVisibleOnSettingValue;
import com.android.incallui.model.settings.secure.value.RttPreferredModeSettingValue;
import com.android.incallui.modelimpl.settings.secure.value.EnabledAccessibilityServiceSettingValueImpl;
import com.android.incallui.modelimpl.settings.secure.value.RttAlwaysVisibleOnSettingValueImpl;
import com.android.incallui.modelimpl.settings.secure.value.RttPreferredModeSettingValueImpl;

public class SystemSecureSettingRepository implements SystemSecureSettingDataSource {

    /**
     * Shared by all value objects created here and never replaced.
     */
    private final SettingDataAccessObject mDao;

    public SystemSecureSettingRepository(SystemSecureSettingDao dao) {
        mDao = dao;
    }

    @Override
    public EnabledAccessibilityServiceSettingValue getEnabledAccessibilityService() {
        // A fresh object per call; callers that need the value again may call the getter again.
        EnabledAccessibilityServiceSettingValueImpl model
                = new EnabledAccessibilityServiceSettingValueImpl();
        model.setDao(mDao);
        return model;
    }

    @Override
    public RttPreferredModeSettingValue getRttPreferredModeSettingValue() {
        RttPreferredModeSettingValueImpl model = new RttPreferredModeSettingValueImpl();
        model.setDao(mDao);
        return model;
    }

    @Override
    public RttAlwaysVisibleOnSettingValue getRttAlwaysVisibleOnSettingValue() {
        RttAlwaysVisibleOnSettingValueImpl model = new RttAlwaysVisibleOnSettingValueImpl();
        model.setDao(mDao);
        return model;
    }
}
