/*
 * Progress of a conference merge. Only START counts as progressing and only FAILED as failed, so
 * IDLE and COMPLETE answer false to both.
 */
package com.android.incallui.model.call;

public enum MergeState {
    IDLE,
    START,
    COMPLETE,
    FAILED;

    public final boolean isProgressing() {
        return this == MergeState.START;
    }

    public final boolean isFailed() {
        return this == MergeState.FAILED;
    }
}
