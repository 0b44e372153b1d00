package com.android.incallui.common.classdef;

/**
 * Three-state value where UNSPECIFIED is the unset case, with checks for it and for TRUE.
 */
public enum Status {
    UNSPECIFIED,
    TRUE,
    FALSE;

    public boolean isUnspecified() {
        return (this == Status.UNSPECIFIED);
    }

    public boolean isTrue() {
        return (this == Status.TRUE);
    }
}
