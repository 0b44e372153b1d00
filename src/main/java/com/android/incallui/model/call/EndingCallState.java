/*
 * Describes how a call's ending is shown. INVALID answers false to both predicates.
 */
package com.android.incallui.model.call;

public enum EndingCallState {
    INVALID,
    NORMAL,
    NO_ENDING_SCREEN;

    public boolean isNoEndingScreen() {
        return this == EndingCallState.NO_ENDING_SCREEN;
    }

    public boolean isNormal() {
        return this == EndingCallState.NORMAL;
    }
}
