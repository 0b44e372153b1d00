/*
 * LiveData holder whose setValue drops any write equal to the current value, so observers are
 * notified only when the value changes. setValue asks shouldSkip first, then stores the value and,
 * if debugging is switched on, logs it together with the frame that called setValue.
 */
package com.android.incallui.common.classdef;

import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.logmodule.Logger;

public class NonRedundantMutableLiveData<T> extends MutableLiveData<T> {
    private final static String TAG = "NonRedundantMutableLiveData";

    /**
     * Compile-time switch; while false, printDebugLog never reads the stack or logs anything.
     */
    private final static boolean DEBUG_SET_VALUE = false;

    @Override
    public void setValue(T value) {
        if (shouldSkip(getValue(), value)) {
            return;
        }

        super.setValue(value);

        printDebugLog(value);
    }

    /**
     * Override point for subclasses to change what counts as redundant; the default skips only
     * equal values.
     */
    protected boolean shouldSkip(T oldValue, T newValue) {
        if (isEquals(oldValue, newValue)) {
            return true;
        }

        return false;
    }

    private boolean isEquals(T first, T second) {
        // Null-aware equality: two nulls match, and a non-null first value defers to its own
        // equals.
        return (((first == null) && (second == null)) || ((first != null) && (first.equals(second))));
    }

    private void printDebugLog(T value) {
        if (DEBUG_SET_VALUE) {
            StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
            Logger.dbg(getClass().getSimpleName() + "@" + Logger.hashCode(this),
                    "newValue: " + value +
                        " callee: " + getCallee(traceElements));
        }
    }

    private String getCallee(StackTraceElement[] traceElements) {
        if (traceElements.length <= 4) {
            return null;
        }

        // Frame 0 is getStackTrace, 1 printDebugLog and 2 setValue, so index 3 is the caller of
        // setValue; traces of four or fewer frames give null.
        StackTraceElement element = traceElements[3];
        return element.getClassName() + "#" +
                element.getMethodName() + ", " +
                element.getFileName() + ", line: " +
                element.getLineNumber();
    }
}
