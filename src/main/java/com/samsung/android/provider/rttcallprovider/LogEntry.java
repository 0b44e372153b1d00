/*
 * Holds one timestamp that DatabaseHelper.insertLog writes to the log_time column of logs.
 */
package com.samsung.android.provider.rttcallprovider;

public class LogEntry {
    long logTime;

    public LogEntry() {
    }

    public LogEntry(long logTime) {
        this.logTime = logTime;
    }

    public long getLogTime() {
        return logTime;
    }
}
