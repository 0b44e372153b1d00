/*
 * Builds the power-manager wrapper below from a given PowerManager, so callers obtain it through
 * the factory interface.
 */
package com.android.incallui.modelimpl.system.powermanager;

import android.os.PowerManager;

import com.android.incallui.model.system.powermanager.PowerManagerModel;
import com.android.incallui.model.system.powermanager.PowerManagerModelFactory;

public class PowerManagerModelFactoryImpl implements PowerManagerModelFactory {
    @Override
    public PowerManagerModel createPowerManagerModel(PowerManager powerManager) {
        return new PowerManagerModelImpl(powerManager);
    }
}
