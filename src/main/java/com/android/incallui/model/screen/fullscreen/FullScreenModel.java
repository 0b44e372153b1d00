/*
 * Describes the in-call screen as a lifecycle observer that passes lifecycle events to registered
 * listeners. It also starts activities for a result tagged with a request code, starts foreground
 * services as a user, and answers whether the activity is resumed, started, destroyed, finishing
 * or on top.
 */
package com.android.incallui.model.screen.fullscreen;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;

public interface FullScreenModel extends LifecycleObserver {

    interface FullScreenLifecycleListener {
        void onFullScreenLifecycleChanged(
                @NonNull FullScreenModel fullScreenModel, Lifecycle.Event event);
    }

    void addFullScreenLifecycleListener(FullScreenLifecycleListener listener);

    void removeFullScreenLifecycleListener(FullScreenLifecycleListener listener);

    void startActivityForResult(
            @NonNull Intent intent, @NonNull RequestCodeForActivityResult requestCode);

    void requestFinishActivity();

    void startForegroundServiceAsUser(@NonNull Intent intent);

    void onBringToForeground(boolean showDialpad);

    void clear();

    /**
     * Nullable, so callers must handle the case where no in-call activity is available.
     */
    @Nullable
    Activity getInCallActivity();

    boolean isActivityResumed();

    boolean isActivityStarted();

    boolean isActivityDestroyed();

    boolean isActivityFinishing();

    boolean isTopActivity();
}
