/*
 * Stand-in for the device maker's android.util.secutil.Log: the platform log with extra "sec"
 * levels for security-sensitive text. Here every level goes to android.util.Log.
 */
package android.util.secutil;

public final class Log {
    public static int d(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int e(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int i(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int v(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int w(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }

    public static int wtf(String tag, String msg) {
        return android.util.Log.wtf(tag, msg);
    }

    public static int secD(String tag, String msg) {
        return android.util.Log.d(tag, msg);
    }

    public static int secE(String tag, String msg) {
        return android.util.Log.e(tag, msg);
    }

    public static int secI(String tag, String msg) {
        return android.util.Log.i(tag, msg);
    }

    public static int secV(String tag, String msg) {
        return android.util.Log.v(tag, msg);
    }

    public static int secW(String tag, String msg) {
        return android.util.Log.w(tag, msg);
    }
}
