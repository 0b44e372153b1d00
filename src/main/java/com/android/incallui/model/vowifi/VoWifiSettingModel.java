package com.android.incallui.model.vowifi;

public interface VoWifiSettingModel {
  /**
   * Preference codes 0 to 4 and the on/off pair 0 and 1 are separate scales, and NONE and
   * WIFI_CALL_DISABLE share the value 0.
   */
  static final int NONE = 0;
  static final int WFC_WIFI_PREF = 1;
  static final int WFC_CS_PREF = 2;
  static final int WFC_NEVER_USE_CS = 3;
  static final int WFC_CS_ONLY = 4;

  static final int WIFI_CALL_DISABLE = 0;
  static final int WIFI_CALL_ENABLE = 1;

  /** Return whether WiFi Calling is preferred. */
  default boolean isPreferred() {
    return false;
  }

  /**
   * Return the Boolean value of the WiFi Calling Switch
   *
   * <p>true - ON, false - OFF
   */
  default boolean isEnabled() {
    return false;
  }

  default void setPreferred(boolean wfcPref) {}

  default void setEnabled(boolean enabled) {}
}
