/*
 * Builds a PowerManagerModel from the platform PowerManager.
 */
package com.android.incallui.model.system.powermanager;

import android.os.PowerManager;

public interface PowerManagerModelFactory {
  PowerManagerModel createPowerManagerModel(PowerManager powerManager);
}
