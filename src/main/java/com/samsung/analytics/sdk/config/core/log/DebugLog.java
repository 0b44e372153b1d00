package com.samsung.analytics.sdk.config.core.log;

import android.util.Log;

/**
 * Debug messages of the analytics SDK; debug mode follows the configuration the engine runs with.
 */
public class DebugLog {
  private static final String TAG = "SamsungAnalytics";
  private static boolean debugMode = false;

  public static void setDebugMode(boolean enabled) {
    debugMode = enabled;
  }

  public static boolean isDebugMode() {
    return debugMode;
  }

  public static void log(String msg) {
    if (debugMode) {
      Log.d(TAG, msg);
    }
  }
}
