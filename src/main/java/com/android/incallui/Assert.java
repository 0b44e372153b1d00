package com.android.incallui;

import android.os.Looper;

/** Assertion helpers. */
public class Assert {

    /**
     * This is a process-wide flag that affects only isMainThread and isWorkerThread. The other
     * checks always run.
     */
    private static boolean areThreadAssertsEnabled = true;

    /** Method to determine whether the thread-assertions are enabled at the moment. */
    public static boolean areThreadAssertsEnabled() {
        return areThreadAssertsEnabled;
    }

    public static void checkArgument(boolean expression) {
        checkArgument(expression, null);
    }

    /** Throws an {@link IllegalArgumentException} if the given condition is false. */
    public static void checkArgument(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalArgumentException(format(message, args));
        }
    }

    public static void checkState(boolean expression) {
        checkState(expression, null);
    }

    /** Throws an {@link IllegalStateException} if the given condition is false. */
    public static void checkState(boolean expression, String message, Object... args) {
        if (!expression) {
            throw new IllegalStateException(format(message, args));
        }
    }

    /**
     * Throws AssertionError, an Error, so catch (Exception) blocks will not catch it.
     */
    @Deprecated
    public static void fail() {
        throw new AssertionError("Fail");
    }

    @Deprecated
    public static void fail(String message) {
        throw new AssertionError(message);
    }

    private static String format(String message, Object... args) {
        // A null message skips String.format, so args are ignored. A message that does not match
        // its args throws an IllegalFormatException instead of the intended exception.
        if (message == null) {
            return null;
        } else {
            return String.format(message, args);
        }
    }

    public static void isMainThread() {
        isMainThread(null);
    }

    /** Throws an {@link IllegalStateException} if the current thread is not the main thread. */
    public static void isMainThread(String message, Object... args) {
        if (areThreadAssertsEnabled) {
            // Looper.myLooper() is null on a thread without a looper, so such threads fail this
            // check and pass isWorkerThread.
            checkState(Looper.getMainLooper().equals(Looper.myLooper()), message, args);
        }
    }

    public static <T> T isNotNull(T object) {
        return isNotNull(object, null);
    }

    /** Throws a {@link NullPointerException} if the object is {@code null}. */
    public static <T> T isNotNull(T object, String message, Object... args) {
        if (object == null) {
            throw new NullPointerException(format(message, args));
        }
        // Returns the argument unchanged so the check can be used inline in an expression.
        return object;
    }

    public static void isWorkerThread() {
        isWorkerThread(null);
    }

    /** Throws an {@link IllegalStateException} if the current thread is not a worker thread. */
    public static void isWorkerThread(String message, Object... args) {
        if (areThreadAssertsEnabled) {
            checkState(!Looper.getMainLooper().equals(Looper.myLooper()), message, args);
        }
    }

    /** Call this method to disable thread asserts in situations when you do not need to be strict. */
    public static void setAreThreadAssertsEnabled(boolean enabled) {
        areThreadAssertsEnabled = enabled;
    }
}
