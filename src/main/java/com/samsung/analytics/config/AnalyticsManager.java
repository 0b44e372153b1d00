/*
 * Keeps one process-wide analytics front end that passes tracking and report calls to an engine
 * built from an application and a configuration. configure creates the instance and getInstance
 * returns it afterwards. In debug mode, getInstance returns null until configure has run. The
 * engine is built only when the validator accepts the inputs and either debug is enabled or
 * collection is allowed. Otherwise it stays null, and track and report catch the resulting
 * NullPointerException.
 */
package com.samsung.analytics.config;

import android.app.Application;

import com.samsung.analytics.sdk.config.core.AnalyticsEngine;
import com.samsung.analytics.sdk.config.core.check.ConfigValidator;
import com.samsung.analytics.sdk.config.core.log.DebugLog;
import com.samsung.analytics.sdk.config.core.log.ExceptionLogger;

import java.util.Map;
import java.util.Set;

public class AnalyticsManager
{
  /**
   * Volatile, so the unsynchronized read in getInstance sees an instance published inside create.
   */
  private static volatile AnalyticsManager instance;
  private AnalyticsEngine engine = null;

  private AnalyticsManager(Application application, Configuration2 configuration)
  {
    if (ConfigValidator.isValid(application, configuration))
    {
      if (configuration.isDebugEnabled())
        this.engine = new AnalyticsEngine(application, configuration);
      else if (ConfigValidator.isCollectionAllowed())
        this.engine = new AnalyticsEngine(application, configuration);
    }
  }

  public static AnalyticsManager getInstance()
  {
    if (instance == null)
    {
      DebugLog.log("call after setConfiguration() method");
      // Outside debug mode an unconfigured instance is created instead of failing.
      if (!DebugLog.isDebugMode())
        return create(null, null);
    }
    return instance;
  }

  private static AnalyticsManager create(Application application, Configuration2 configuration)
  {
    synchronized (AnalyticsManager.class)
    {
      // An instance without an engine is replaced, so a later configure can still succeed. One
      // with an engine is kept, and later configurations are ignored.
      if ((instance == null) || (instance.engine == null))
      {
        instance = new AnalyticsManager(application, configuration);
      }
    }
    return instance;
  }

  public static void configure(Application application, Configuration2 configuration)
  {
    create(application, configuration);
  }

  public int track(Map<String, String> map)
  {
    int result;
    try
    {
      result = this.engine.track(map, false);
    }
    catch (NullPointerException e)
    {
      ExceptionLogger.log(getClass(), e);
      // A call that throws NullPointerException, such as one made when no engine was built,
      // returns -100 instead of a count.
      result = -100;
    }
    return result;
  }

  public void report(Map<String, Set<String>> map)
  {
    try
    {
      this.engine.report(map);
    }
    catch (NullPointerException e)
    {
      ExceptionLogger.log(getClass(), e);
    }
  }
}
