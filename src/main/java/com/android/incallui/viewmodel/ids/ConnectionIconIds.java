package com.android.incallui.viewmodel.ids;

/** IDs for the icon to be shown for connection service label. */
public enum ConnectionIconIds {
  /**
   * NONE is declared first, so it has ordinal 0.
   */
  NONE,
  MOBILE_SIM,
  MOBILE_SIM_ONE,
  MOBILE_SIM_TWO,
  WATCH_SIM;
}
