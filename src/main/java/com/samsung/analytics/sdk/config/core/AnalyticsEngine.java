package com.samsung.analytics.sdk.config.core;

import android.app.Application;
import android.content.SharedPreferences;

import com.samsung.analytics.config.Configuration2;
import com.samsung.analytics.sdk.config.core.log.DebugLog;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the logs of one tracking id on the device: events, screens and settings are appended to
 * a local queue file, one JSON object a line, and setting prefs are kept in shared preferences.
 * Nothing is sent anywhere.
 */
public class AnalyticsEngine {
  private final File queueFile;
  private final SharedPreferences prefs;

  public AnalyticsEngine(Application application, Configuration2 configuration) {
    DebugLog.setDebugMode(configuration.isDebugEnabled());
    queueFile = new File(application.getFilesDir(), "sa_" + configuration.getName() + ".log");
    prefs = application.getSharedPreferences("sa_" + configuration.getName(), 0);
  }

  /**
   * Returns 0 when the log is queued, -1 for an empty log, -2 when it cannot be written.
   */
  public int track(Map<String, String> log, boolean sync) {
    if (log == null || log.isEmpty()) {
      return -1;
    }
    synchronized (this) {
      try (FileWriter writer = new FileWriter(queueFile, true)) {
        writer.write(new JSONObject(log).toString());
        writer.write('\n');
      } catch (IOException e) {
        DebugLog.log("cannot queue log: " + e);
        return -2;
      }
    }
    DebugLog.log("queued " + log);
    return 0;
  }

  public void report(Map<String, Set<String>> settings) {
    SharedPreferences.Editor editor = prefs.edit();
    for (Map.Entry<String, Set<String>> entry : settings.entrySet()) {
      editor.putStringSet(entry.getKey(), entry.getValue());
    }
    editor.apply();
  }
}
