package com.samsung.analytics.sdk.config.core.log;

import android.util.Log;

/**
 * Logs an exception that the SDK caught, with the class that caught it.
 */
public class ExceptionLogger {
  public static void log(Class<?> cls, Exception e) {
    Log.w("SamsungAnalytics", cls.getSimpleName() + ": " + e);
  }
}
