/*
 * Stand-in for the analytics SDK's com.samsung.context.sdk.samsunganalytics.LogBuilders: builds
 * an event log as a map of fields.
 */
package com.samsung.context.sdk.samsunganalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * EventBuilder stores each field under a short key, with the dimension map kept as text; build
 * returns a copy of the fields.
 */
public class LogBuilders {

    public static class EventBuilder {
        private final Map<String, String> mLog = new HashMap<>();

        public EventBuilder setScreenView(String screenId) {
            mLog.put("pn", screenId);
            return this;
        }

        public EventBuilder setEventName(String eventName) {
            mLog.put("en", eventName);
            return this;
        }

        public EventBuilder setEventValue(long value) {
            mLog.put("ev", String.valueOf(value));
            return this;
        }

        public EventBuilder setDimension(Map<String, String> dimension) {
            mLog.put("cd", String.valueOf(dimension));
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(mLog);
        }
    }
}
