/*
 * Gives fragments and managers the device feature delegate, the control UI manager and an
 * external-screen flag.
 */
package com.android.incallui.call.incallfragment;

import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;
import com.android.incallui.viewmodel.ui.ControlUiManager;

public interface FragmentInterface {
  DeviceFeatureDelegate getDeviceFeatureDelegate();
  ControlUiManager getControlUiManager();
  boolean isExternalScreen();
}
