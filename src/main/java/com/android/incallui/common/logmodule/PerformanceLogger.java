/*
 * Process-wide singleton that times named stages of a lifecycle and writes the gaps to the debug
 * log. setLogStart stamps the current time under a lifecycle@stage key. A later printLog for the
 * same pair logs the time since that stamp, plus the total since mStartTime, then retires the key
 * so the pair is reported once. Concurrent collections allow calls from several threads. Logging
 * and clear run only while mIsEnabled is true, and clear resets every collection, the start time
 * and the flag.
 */
package com.android.incallui.common.logmodule;

import android.content.Context;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PerformanceLogger {

    private final static String TAG = "SCallUI_PerformanceLogger";

    private final static boolean PERFORM_LOG_ENABLE = false;
    private final static boolean FILE_LOG_ENABLE = false;

    private final ConcurrentHashMap<String, Long> mTimeMap = new ConcurrentHashMap<>();
    /**
     * Keys already reported by printLog; once a key is listed here, setLogStart and printLog
     * ignore that pair until clear.
     */
    private final CopyOnWriteArrayList<String> mUsedKeyList =
            new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<String> mFileLogList =
            new CopyOnWriteArrayList<>();

    private boolean mIsEnabled = false;
    private Context mAppContext;
    /**
     * Reference point for the total each log line prints, computed as currentTime minus this
     * value.
     */
    private long mStartTime = 0L;

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and class
     * initialization ensures it is built only once.
     */
    private static class SingleTonHolder {
        private static final PerformanceLogger INSTANCE = new PerformanceLogger();
    }

    public static PerformanceLogger getInstance() {
        return SingleTonHolder.INSTANCE;
    }

    public void start(Context appContext) {
        mIsEnabled = false;
    }

    public void clear() {
        if (!mIsEnabled) {
            return;
        }

        Log.d(TAG, "clear");
        mIsEnabled = false;
        mStartTime = 0L;

        mTimeMap.clear();
        mUsedKeyList.clear();
        mFileLogList.clear();
    }

    public void setLogStart(String lifecycle, String stage) {
        if (!mIsEnabled) {
            return;
        }

        final String key = makeKey(lifecycle, stage);

        if (mUsedKeyList.contains(key)) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        Log.d(TAG, "[S] " + lifecycle + " - " + stage + " - total: "
                + (currentTime - mStartTime) + " ms");
        // Overwrites any earlier unreported stamp for the same pair, so the gap is measured from
        // the latest start.
        mTimeMap.put(makeKey(lifecycle, stage), currentTime);
    }

    public void printLog(String lifecycle, String stage, boolean needToCompare) {
        if (!mIsEnabled) {
            return;
        }

        final String key = makeKey(lifecycle, stage);

        if (mUsedKeyList.contains(key)) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        // -1 means no start was stamped, and the line then lacks the [E] prefix and current gap; a
        // stamp at 1000 ms and a print at 1250 ms give "current: 250 ms".
        long gapTime = getExecutionTime(lifecycle, stage, currentTime);
        String logMessage = lifecycle + " - " + stage
                + " - total: " + (currentTime - mStartTime) + " ms";

        String perfLog = ((gapTime >= 0) ? "[E] " + logMessage + ", current: " + gapTime + " ms"
                : logMessage);
        Log.d(TAG, perfLog);

        // Marking the key makes later printLog and setLogStart calls for this pair return early.
        mUsedKeyList.add(key);
    }

    public void printLog(String lifecycle, String stage) {
        if (!mIsEnabled) {
            return;
        }

        printLog(lifecycle, stage, false);
    }

    private long getExecutionTime(String lifecycle, String stage, long endTime) {
        final String key = makeKey(lifecycle, stage);
        if (!mTimeMap.containsKey(key)) {
            return -1;
        }

        Long startTime = mTimeMap.get(key);
        // Each stamp is consumed once; get can still return null if another thread removed the key
        // after containsKey, hence the null check below.
        mTimeMap.remove(key);

        return (startTime == null) ? -1 : (endTime - startTime);
    }

    private String makeKey(String lifecycle, String stage) {
        // Two pairs whose parts contain '@' can share a key, e.g. ("a@b", "c") and ("a", "b@c")
        // both give "a@b@c".
        return lifecycle + "@" + stage;
    }

    private void writeFile() {
    }

}
