/*
 * Four executor lifecycle hooks, each a default no-op, so an implementer overrides only the stages
 * it needs.
 */
package com.android.incallui.viewmodel.lifecycle;

public interface ExecutorLifecycle {

    default void setUp() {
        /** no-op */
    }

    default void bringUp() {
        /** no-op */
    }

    default void standBy() {
        /** no-op */
    }

    default void tearDown() {
        /** no-op */
    }
}
