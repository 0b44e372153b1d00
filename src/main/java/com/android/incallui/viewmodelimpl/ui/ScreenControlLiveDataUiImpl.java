/*
 * Hands the UI LiveData streams for full-screen state and for app and service configuration, each
 * pulled from an executor inside the holders cached by setViewModelsManagerForLiveDataUi.
 * Full-screen state follows the view-model type: the two external types read it from the
 * external-call executors, and all others read it from the screen-control executors. Every getter
 * returns an Optional, which is empty until the manager has been set or when a provider along the
 * chain returns null.
 */
package com.android.incallui.viewmodelimpl.ui;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.data.FullScreenUiStateData;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.ScreenControlExecutors;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenUiStateExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.SaveConfigurationExecutor;
import com.android.incallui.viewmodel.ui.ScreenControlLiveDataUi;

import java.util.Optional;

public class ScreenControlLiveDataUiImpl implements ScreenControlLiveDataUi {

    private ViewModelType mViewModelType;
    private ScreenControlExecutors mScreenControlExecutors;
    private ExternalCallExecutors mExternalCallExecutors;

    ScreenControlLiveDataUiImpl(ViewModelType viewModelType) {
        mViewModelType = viewModelType;
    }

    /**
     * True only for EXTERNAL_FULL_SCREEN and EXTERNAL_NOTIFICATION_SCREEN; it decides which holder
     * supplies the full-screen state.
     */
    private boolean isExternalType() {
        return mViewModelType == ViewModelType.EXTERNAL_FULL_SCREEN
                || mViewModelType == ViewModelType.EXTERNAL_NOTIFICATION_SCREEN;
    }

    @Override
    public void setViewModelsManagerForLiveDataUi(ViewModelsManager viewModelsManager) {
        // Cached once; calling the getters before this leaves both holders null, so they return
        // empty Optionals.
        mScreenControlExecutors = viewModelsManager.getScreenControlExecutors();
        mExternalCallExecutors = viewModelsManager.getExternalCallExecutors();
    }

    @Override
    public Optional<LiveData<FullScreenUiStateData>> getFullScreenUiStateLiveData() {
        if (isExternalType()) {
            return Optional.ofNullable(mExternalCallExecutors)
                    .map(ExternalCallExecutors::provideExternalFullScreenUiStateExecutor)
                    .map(FullScreenUiStateExecutor::getFullScreenUiStateLiveData);
        } else {
            return Optional.ofNullable(mScreenControlExecutors)
                    .map(ScreenControlExecutors::provideFullScreenUiStateExecutor)
                    .map(FullScreenUiStateExecutor::getFullScreenUiStateLiveData);
        }
    }

    @Override
    public Optional<LiveData<ConfigurationData>> getAppConfigurationLiveData() {
        // Configuration comes from the screen-control executors whatever the view-model type, so
        // external view models also depend on that holder being set.
        return Optional.ofNullable(mScreenControlExecutors)
                .map(ScreenControlExecutors::provideSaveConfigurationExecutor)
                .map(SaveConfigurationExecutor::getAppConfigurationLiveData);
    }

    @Override
    public Optional<LiveData<ConfigurationData>> getServiceConfigurationLiveData() {
        // Uses the same save-configuration executor as the app getter and differs only in which of
        // its two streams is read.
        return Optional.ofNullable(mScreenControlExecutors)
                .map(ScreenControlExecutors::provideSaveConfigurationExecutor)
                .map(SaveConfigurationExecutor::getServiceConfigurationLiveData);
    }
}
