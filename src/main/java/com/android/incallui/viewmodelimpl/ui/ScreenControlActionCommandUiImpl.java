/*
 * Forwards a full-screen start request from the UI to a full-screen launch executor, choosing
 * where that executor comes from by the view-model type fixed at construction. The executor
 * holders are filled only by setViewModelsManagerForActionCommandUi, so that call must come before
 * onStartFullScreen for any launch to happen.
 */
package com.android.incallui.viewmodelimpl.ui;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.ScreenControlExecutors;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenStartFinishExecutor;
import com.android.incallui.viewmodel.ui.ScreenControlActionCommandUi;

import java.util.Optional;

public class ScreenControlActionCommandUiImpl implements ScreenControlActionCommandUi {

    private static final String TAG = "ScreenControlActionCommandUi";

    private ViewModelType mViewModelType;
    private ScreenControlExecutors mScreenControlExecutors;
    private ExternalCallExecutors mExternalCallExecutors;

    ScreenControlActionCommandUiImpl(ViewModelType viewModelType) {
        mViewModelType = viewModelType;
    }

    @Override
    public void setViewModelsManagerForActionCommandUi(ViewModelsManager viewModelsManager) {
        // Both holders are read from the manager once and cached; a later call replaces them.
        mScreenControlExecutors = viewModelsManager.getScreenControlExecutors();
        mExternalCallExecutors = viewModelsManager.getExternalCallExecutors();
    }

    @Override
    public void onStartFullScreen() {
        Logger.dbg(TAG, "onStartFullScreen");
        // The two external types take their executor from the external-call set, and every other
        // type uses the screen-control set. If the chosen holder is null, or its provider returns
        // null, the Optional chain does nothing instead of throwing.
        if (mViewModelType == ViewModelType.EXTERNAL_FULL_SCREEN
                || mViewModelType == ViewModelType.EXTERNAL_NOTIFICATION_SCREEN) {
            Optional.ofNullable(mExternalCallExecutors)
                    .map(ExternalCallExecutors::provideFullScreenStartFinishExecutor)
                    .ifPresent(FullScreenStartFinishExecutor::executeFullScreenLaunch);
        } else {
            Optional.ofNullable(mScreenControlExecutors)
                    .map(ScreenControlExecutors::provideFullScreenStartFinishExecutor)
                    .ifPresent(FullScreenStartFinishExecutor::executeFullScreenLaunch);
        }
    }
}
