/*
 * Lifecycle callbacks with empty defaults, so observers override only the ones they need.
 */
package com.android.incallui.viewmodel.context;

public interface ViewModelStateObserver {
    default void onPrepare() {
    }

    default void onSetUp() {

    }

    default void onStandBy() {

    }

    default void onTearDown() {

    }

    default void onBringUp() {

    }
}
