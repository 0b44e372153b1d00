/*
 * Optional LiveData for screen control: the full-screen UI state, plus app and service
 * configuration as two separate streams. Each getter defaults to Optional.empty().
 */
package com.android.incallui.viewmodel.ui;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.data.FullScreenUiStateData;

import java.util.Optional;

public interface ScreenControlLiveDataUi {

    default void setViewModelsManagerForLiveDataUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForLiveDataUi is not implemented");
    }

    default Optional<LiveData<FullScreenUiStateData>> getFullScreenUiStateLiveData() {
        return Optional.empty();
    }

    default Optional<LiveData<ConfigurationData>> getAppConfigurationLiveData() {
        return Optional.empty();
    }

    /**
     * Has the same value type as the app configuration stream but is a separate source, so the two
     * can change independently.
     */
    default Optional<LiveData<ConfigurationData>> getServiceConfigurationLiveData() {
        return Optional.empty();
    }

}
