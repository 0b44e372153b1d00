/*
 * Declares the lifecycle hooks a view can take part in: configuration changes, pre-setup and setup
 * with a ControlUiManager, and teardown. Each hook defaults to doing nothing, so an implementer
 * overrides only the ones it needs.
 */
package com.android.incallui.view.lifecycle;

import android.content.res.Configuration;

import androidx.annotation.NonNull;

import com.android.incallui.viewmodel.ui.ControlUiManager;

public interface ViewLifecycle {
    default void onConfigurationChanged(Configuration configuration) {}
    default void preSetUp(@NonNull ControlUiManager controlUiManager) {}
    default void setUp(@NonNull ControlUiManager controlUiManager) {}
    default void tearDown() {}
}
