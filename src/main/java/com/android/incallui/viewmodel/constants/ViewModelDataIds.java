/*
 * Plain identifiers for view-model data entries, with no behavior.
 */
package com.android.incallui.viewmodel.constants;

public enum ViewModelDataIds {
  PRIMARY_CALLER_INFO,
  SECONDARY_CALLER_INFO,
  RTT_CHAT_SHOWING,
  BLUETOOTH_DIALOG_SHOWING,
  FULL_SCREEN_UI_STATE
}
