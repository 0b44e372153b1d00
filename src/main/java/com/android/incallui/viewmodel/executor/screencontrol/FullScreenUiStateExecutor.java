/*
 * Accepts activity configuration and ambient mode changes and exposes full screen UI state as
 * LiveData. As a SharedDataObserverInjector it can also be handed the shared view model data
 * observer, and that injection does nothing unless overridden.
 */
package com.android.incallui.viewmodel.executor.screencontrol;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.data.FullScreenUiStateData;
import com.android.incallui.viewmodel.executor.shared.SharedDataObserverInjector;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface FullScreenUiStateExecutor extends ExecutorLifecycle, SharedDataObserverInjector {

    LiveData<FullScreenUiStateData> getFullScreenUiStateLiveData();

    void handleActivityConfiguration(ConfigurationData configurationData);
    void handleAmbientMode(boolean ambientMode);
}
