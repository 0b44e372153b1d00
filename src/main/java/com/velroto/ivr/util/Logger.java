/*
 * Gates android.util.Log calls by one static level. The starting value, 0, silences everything;
 * errors need level 1, warnings 2, info 3 and debug 4.
 */
package com.velroto.ivr.util;

import android.util.Log;

public class Logger {

    public static final String TAG = "VelrotoIVRCommon";

    // 0 表示关闭日志；数值越大输出越详细（1 错误 ... 4 调试）
    private static int level = 0;
    private static long timestamp = 0;

    /**
     * @param level 日志等级，取值 1-5
     * @param tag 输入 "Velroto"，才能修改日志等级
     */
    public static void setLevel(int level, String tag) {
        // The level changes only when tag is exactly "Velroto"; any other tag is ignored silently.
        // An out-of-range value is reported through Log.e even at level 0.
        if ("Velroto".equals(tag)) {
            if (level >= 1 && level <= 5) {
                Logger.level = level;
            } else {
                Log.e(TAG, "Logger level value invalid!");
            }
        }
    }

    public static void debug(String tag, String msg) {
        if (level >= 4) {
            Log.d(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable error) {
        // A null msg is skipped here, unlike in the other methods.
        if (level >= 1 && msg != null) {
            Log.e(tag, msg, error);
        }
    }

    public static void debugAll(String tag, String... msg) {
        for (String line : msg) {
            if (level >= 4) {
                Log.d(tag, line);
            }
        }
    }

    public static void info(String tag, String msg) {
        if (level >= 3) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (level >= 2) {
            Log.w(tag, msg);
        }
    }

    public static void errorMessage(String tag, String msg) {
        if (level >= 1) {
            Log.e(tag, msg);
        }
    }
}
