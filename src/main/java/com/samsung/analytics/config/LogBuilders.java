/*
 * Collects analytics fields into string maps and stamps each with its type code and the build time
 * in milliseconds. The event, screen and exception builders share LogBuilder, whose self-typed
 * generic lets inherited setters return the subclass. SettingBuilder packs key=value pairs into
 * one string field, and SettingPrefBuilder groups keys under each pref name.
 */
package com.samsung.analytics.config;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Builds the maps that AnalyticsManager.track and report take: events, screen views and
 * exceptions ("t" = ev, pv, ex), settings ("t" = st) and setting prefs.
 */
public class LogBuilders {

  /**
   * T is the subclass itself, so new EventBuilder().setScreenView("x").setEventName("y") compiles:
   * setScreenView returns an EventBuilder.
   */
  public static abstract class LogBuilder<T extends LogBuilder<T>> {
    protected final Map<String, String> log = new HashMap<String, String>();

    protected abstract T self();

    protected abstract String getType();

    public T setScreenView(String screenView) {
      log.put("pn", screenView);
      return self();
    }

    /**
     * Returns the builder's own map, not a copy. A later setter or second build changes maps
     * already handed out, and a second build overwrites "t" and "ts".
     */
    public Map<String, String> build() {
      log.put("t", getType());
      log.put("ts", String.valueOf(System.currentTimeMillis()));
      return log;
    }
  }

  public static class EventBuilder extends LogBuilder<EventBuilder> {
    public EventBuilder setEventName(String name) {
      log.put("en", name);
      return this;
    }

    /**
     * The value is stored as a decimal string, for example 42 becomes "42".
     */
    public EventBuilder setEventValue(long value) {
      log.put("ev", String.valueOf(value));
      return this;
    }

    public EventBuilder setEventDetail(String detail) {
      log.put("ed", detail);
      return this;
    }

    protected EventBuilder self() {
      return this;
    }

    protected String getType() {
      return "ev";
    }
  }

  public static class ScreenViewBuilder extends LogBuilder<ScreenViewBuilder> {
    public ScreenViewBuilder setScreenViewDetail(String detail) {
      log.put("pd", detail);
      return this;
    }

    protected ScreenViewBuilder self() {
      return this;
    }

    protected String getType() {
      return "pv";
    }
  }

  public static class ExceptionBuilder extends LogBuilder<ExceptionBuilder> {
    public ExceptionBuilder setMessage(String message) {
      log.put("exm", message);
      return this;
    }

    protected ExceptionBuilder self() {
      return this;
    }

    protected String getType() {
      return "ex";
    }
  }

  public static class SettingBuilder {
    private final StringBuilder settings = new StringBuilder();

    /**
     * Pairs are joined with '&' only after the first one, so set("a",1).set("b",true) gives
     * "a=1&b=true". Keys and values are appended as they are, and a null value becomes "null".
     */
    public SettingBuilder set(String key, Object value) {
      if (settings.length() > 0) {
        settings.append('&');
      }
      settings.append(key).append('=').append(value);
      return this;
    }

    public Map<String, String> build() {
      Map<String, String> log = new HashMap<String, String>();
      log.put("t", "st");
      log.put("sti", settings.toString());
      log.put("ts", String.valueOf(System.currentTimeMillis()));
      return log;
    }
  }

  public static class SettingPrefBuilder {
    private final Map<String, Set<String>> prefs = new HashMap<String, Set<String>>();

    /**
     * Keys for one pref go into a HashSet, so adding a key twice keeps it once and order is not
     * kept.
     */
    public SettingPrefBuilder addKey(String pref, String key) {
      Set<String> keys = prefs.get(pref);
      if (keys == null) {
        keys = new HashSet<String>();
        prefs.put(pref, keys);
      }
      keys.add(key);
      return this;
    }

    /**
     * Returns the live map, so later addKey calls change what was built.
     */
    public Map<String, Set<String>> build() {
      return prefs;
    }
  }
}
