package com.samsung.analytics.sdk.config.core.check;

import android.app.Application;
import android.text.TextUtils;

import com.samsung.analytics.config.Configuration2;
import com.samsung.analytics.sdk.config.core.log.DebugLog;

/**
 * Checks a configuration before an engine is built, and keeps it for the collection check.
 */
public class ConfigValidator {
  private static Configuration2 configuration;

  public static boolean isValid(Application application, Configuration2 config) {
    configuration = config;
    if (application == null || config == null) {
      DebugLog.log("application or configuration is null");
      return false;
    }
    if (TextUtils.isEmpty(config.getName())) {
      DebugLog.log("tracking id is empty");
      return false;
    }
    if (TextUtils.isEmpty(config.getVersion())) {
      DebugLog.log("version is empty");
      return false;
    }
    return true;
  }

  /**
   * Collection is allowed when the configuration enables it and its checker, if any, agrees.
   */
  public static boolean isCollectionAllowed() {
    return configuration != null && configuration.isCollectionEnabled()
        && (configuration.getChecker() == null || configuration.getChecker().check());
  }
}
