/*
 * Lifecycle contract for a set of executors. Setup, stand-by, teardown and foreground or
 * background call changes must be implemented, while audio-state and can-add-call updates default
 * to no-ops.
 */
package com.android.incallui.viewmodel.lifecycle;

import android.telecom.CallAudioState;

import com.android.incallui.model.call.CallModel;

public interface ExecutorsLifecycle {

    void setUp();

    void standBy();

    void tearDown();

    void onForegroundCallChanged(CallModel callModel);

    void onBackgroundCallChanged(CallModel callModel);

    default void onCallAudioStateChanged(CallAudioState callAudioState) {
        /** no-op */
    }

    default void onCanAddCallChanged(boolean canAddCall) {
        /** no-op */
    }
}
