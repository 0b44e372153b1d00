/*
 * Three-state flag where NOT_SET marks a value never assigned; map turns a plain boolean into TRUE
 * or FALSE.
 */
package com.android.incallui.common.classdef;

public enum CheckableBoolean {
    NOT_SET,
    TRUE,
    FALSE;

    public boolean isNotSet() {
        return (this == NOT_SET);
    }

    public boolean isTrue() {
        return (this == TRUE);
    }

    public static CheckableBoolean map(boolean isTrue) {
        return (isTrue ? TRUE : FALSE);
    }
}
