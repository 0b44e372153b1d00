/*
 * Sends every message to android.util.Log under one fixed tag, with a prefix in front of it:
 * either a string from the caller or the simple class name of a caller object, joined by " - ".
 * The level flags are computed once, at class load, from a system property and the platform's
 * isLoggable check. The e, i, v and w methods drop a message when their flag is false. The d and
 * wtf methods always write, and d writes at info level. Overloads taking userLoggable skip the
 * flag when it is true and fall back to the gated variant when it is false. pii replaces values
 * with a SHA-1 hex digest unless verbose logging is on.
 */
package com.android.incallui.remotecall.utils;

import android.os.SemSystemProperties;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Wrapper class for the android.util.Log.
 */
public class Log {
    /**
     * True only when the property reads exactly "1"; the default "0" leaves it false, and when
     * true every level flag below becomes true.
     */
    public static final boolean FORCE_LOGGING = "1".equals(SemSystemProperties.get(
            "persist.log.seclevel", "0"));
    /**
     * These flags are read once when the class loads, so later changes to the tag's log level are
     * not seen. They must stay declared after FORCE_LOGGING, because static fields initialize in
     * textual order and would otherwise read it as false.
     */
    public static final boolean INFO = Log.isLoggable(android.util.Log.INFO);
    public static final boolean VERBOSE = Log.isLoggable(android.util.Log.VERBOSE);
    public static final boolean WARN = Log.isLoggable(android.util.Log.WARN);
    public static final boolean ERROR = Log.isLoggable(android.util.Log.ERROR);
    public static final String TAG = "RemoteCall";

    public static final boolean DEBUG = true;
    public static final String TAG_DELIMETER = " - ";

    public static void d(Object cls, String msg) {
        d(getPrefix(cls), msg);
    }

    /**
     * The arg is joined by string concatenation, so a null arg prints as "null".
     */
    public static void d(Object cls, String msg, final Object arg) {
        d(getPrefix(cls), msg + arg);
    }

    public static void d(Object cls, String msg, boolean userLoggable) {
        d(getPrefix(cls), msg, userLoggable);
    }

    /**
     * Written at info level and checked against no flag, so debug output always appears.
     */
    public static void d(String prefix, String msg) {
        android.util.Log.i(TAG, delimit(prefix) + msg);
    }

    public static void d(String prefix, String msg, Throwable t) {
        android.util.Log.i(TAG, delimit(prefix) + msg, t);
    }

    /**
     * When userLoggable is true the message is written unconditionally; when false it goes through
     * i, which checks INFO.
     */
    public static void d(String prefix, String msg, Throwable t, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.i(TAG, delimit(prefix) + msg, t);
        } else {
            Log.i(prefix, msg, t);
        }
    }

    public static void d(String prefix, String msg, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.i(TAG, delimit(prefix) + msg);
        } else {
            Log.i(prefix, msg);
        }
    }

    /**
     * For example, prefix "Foo" and message "bar" produce "Foo - bar"; a null prefix produces
     * "null - bar".
     */
    private static String delimit(String prefix) {
        return prefix + TAG_DELIMETER;
    }

    public static void e(Object cls, String msg) {
        e(getPrefix(cls), msg);
    }

    public static void e(Object cls, String msg, Exception e) {
        e(getPrefix(cls), msg, (Throwable) e);
    }

    public static void e(String prefix, String msg) {
        if (ERROR) {
            android.util.Log.e(TAG, delimit(prefix) + msg);
        }
    }

    public static void e(String prefix, String msg, Exception e) {
        // The cast selects the Throwable overload; without it this call would resolve to this same
        // method and recurse until the stack overflows.
        e(prefix, msg, (Throwable) e);
    }

    public static void e(String prefix, String msg, Throwable t) {
        if (ERROR) {
            android.util.Log.e(TAG, delimit(prefix) + msg, t);
        }
    }

    public static void e(String prefix, String msg, Throwable t, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.e(TAG, delimit(prefix) + msg, t);
        } else {
            Log.e(prefix, msg, t);
        }
    }

    public static void e(String prefix, String msg, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.e(TAG, delimit(prefix) + msg);
        } else {
            Log.e(prefix, msg);
        }
    }

    /**
     * Every byte becomes exactly two lowercase hex digits, so the output length is twice the input
     * length.
     */
    private static String encodeHex(byte[] bytes) {
        final StringBuffer hex = new StringBuffer(bytes.length * 2);

        for (int i = 0; i < bytes.length; i++) {
            // Java bytes are signed, so masking turns -1 into 255, giving "ff" instead of "-1".
            final int byteIntValue = bytes[i] & 0xff;
            // Values below 16 get a leading zero, so 0x0a becomes "0a" rather than "a".
            if (byteIntValue < 0x10) {
                hex.append("0");
            }
            hex.append(Integer.toString(byteIntValue, 16));
        }

        return hex.toString();
    }

    /**
     * Builds a prefix from the simple class name of the given object.
     *
     * @param cls : Calling object
     * @return the simple class name, or an empty string for null
     */
    private static String getPrefix(Object cls) {
        return cls == null ? "" : cls.getClass().getSimpleName();
    }

    public static String getStackTraceString(Throwable tr) {
        return android.util.Log.getStackTraceString(tr);
    }

    public static void i(Object cls, String msg) {
        i(getPrefix(cls), msg);
    }

    public static void i(Object cls, String msg, boolean userLoggable) {
        i(getPrefix(cls), msg, userLoggable);
    }

    public static void i(String prefix, String msg) {
        if (INFO) {
            android.util.Log.i(TAG, delimit(prefix) + msg);
        }
    }

    public static void i(String prefix, String msg, Throwable t) {
        if (INFO) {
            android.util.Log.i(TAG, delimit(prefix) + msg, t);
        }
    }

    public static void i(String prefix, String msg, Throwable t, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.i(TAG, delimit(prefix) + msg, t);
        } else {
            Log.i(prefix, msg, t);
        }
    }

    public static void i(String prefix, String msg, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.i(TAG, delimit(prefix) + msg);
        } else {
            Log.i(prefix, msg);
        }
    }

    /**
     * Returns true if logging is forced, or if the platform allows TAG at this level.
     */
    public static boolean isLoggable(int level) {
        return FORCE_LOGGING || android.util.Log.isLoggable(TAG, level);
    }

    /**
     * Null always prints as "null". Other values print verbatim only when VERBOSE; otherwise they
     * print as "[" plus 40 hex characters (the 20-byte SHA-1 digest) plus "]". The bytes come from
     * the platform default charset.
     */
    public static String pii(Object pii) {
        return (pii == null || VERBOSE ? String.valueOf(pii) : "[" +
                secureHash(String.valueOf(pii).getBytes()) + "]");
    }

    private static String secureHash(byte[] input) {
        final MessageDigest messageDigest;

        try {
            messageDigest = MessageDigest.getInstance("SHA-1");
        } catch (NoSuchAlgorithmException e) {
            // Returning null here makes pii print "[null]".
            return null;
        }

        messageDigest.update(input);

        return encodeHex(messageDigest.digest());
    }

    public static void v(Object cls, String msg) {
        v(getPrefix(cls), msg);
    }

    public static void v(Object cls, String msg, final Object arg) {
        v(getPrefix(cls), msg + arg);
    }

    public static void v(Object cls, String msg, boolean userLoggable) {
        v(getPrefix(cls), msg, userLoggable);
    }

    /**
     * Unlike d, verbose output is dropped unless VERBOSE is set.
     */
    public static void v(String prefix, String msg) {
        if (VERBOSE) {
            android.util.Log.v(TAG, delimit(prefix) + msg);
        }
    }

    public static void v(String prefix, String msg, Throwable t) {
        if (VERBOSE) {
            android.util.Log.v(TAG, delimit(prefix) + msg, t);
        }
    }

    public static void v(String prefix, String msg, Throwable t, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.v(TAG, delimit(prefix) + msg, t);
        } else {
            Log.v(prefix, msg, t);
        }
    }

    public static void v(String prefix, String msg, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.v(TAG, delimit(prefix) + msg);
        } else {
            Log.v(prefix, msg);
        }
    }

    public static void w(Object cls, String msg) {
        w(getPrefix(cls), msg);
    }

    public static void w(String prefix, String msg) {
        if (WARN) {
            android.util.Log.w(TAG, delimit(prefix) + msg);
        }
    }

    public static void w(String prefix, String msg, Throwable t) {
        if (WARN) {
            android.util.Log.w(TAG, delimit(prefix) + msg, t);
        }
    }

    public static void w(String prefix, String msg, Throwable t, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.w(TAG, delimit(prefix) + msg, t);
        } else {
            Log.w(prefix, msg, t);
        }
    }

    public static void w(String prefix, String msg, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.w(TAG, delimit(prefix) + msg);
        } else {
            Log.w(prefix, msg);
        }
    }

    public static void wtf(Object cls, String msg) {
        wtf(getPrefix(cls), msg);
    }

    /**
     * Like d, wtf is not gated by any level flag.
     */
    public static void wtf(String prefix, String msg) {
        android.util.Log.wtf(TAG, delimit(prefix) + msg);
    }

    public static void wtf(String prefix, String msg, Throwable t) {
        android.util.Log.wtf(TAG, delimit(prefix) + msg, t);
    }

    public static void wtf(String prefix, String msg, Throwable t, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.wtf(TAG, delimit(prefix) + msg, t);
        } else {
            Log.wtf(prefix, msg, t);
        }
    }

    public static void wtf(String prefix, String msg, boolean userLoggable) {
        if (userLoggable) {
            android.util.Log.wtf(TAG, delimit(prefix) + msg);
        } else {
            Log.wtf(prefix, msg);
        }
    }
}
