package com.android.incallui.view;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

/**
 * Lets an observer follow the owner's lifecycle. Every callback is a no-op by default, so an
 * implementer overrides only the events it needs. Dispatch goes by the annotation, not the method
 * name.
 */
public interface CallViewOwnerLifecycleObserver extends LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    default void onOwnerCreated() {
        // For override purpose
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    default void onOwnerStarted() {
        // For override purpose
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    default void onOwnerResumed() {
        // For override purpose
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    default void onOwnerPaused() {
        // For override purpose
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    default void onOwnerStopped() {
        // For override purpose
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    default void onOwnerDestroyed() {
        // For override purpose
    }
}
