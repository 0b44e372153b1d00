/*
 * Full-screen view model for external calls. It keeps all of the base full-screen behaviour but
 * reports EXTERNAL_FULL_SCREEN as its type, so its UI helpers and its connection to the manager
 * are keyed to that type. Its two executor providers draw on the manager's external-call
 * executors, while saving configuration still uses the base screen-control path.
 */
package com.android.incallui.viewmodelimpl.screen.fullscreen;

import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.executor.card.DisplayCallStateExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.FullScreenUiStateExecutor;

import java.util.Optional;

public class ExternalFullScreenViewModelImpl extends FullScreenViewModelImpl {
    private static final String TAG = "ExternalFullScreenViewModelImpl";

    @Override
    protected ViewModelType getViewModelType() {
        return ViewModelType.EXTERNAL_FULL_SCREEN;
    }

    @Override
    protected FullScreenUiStateExecutor provideFullScreenUiStateExecutor() {
        // Returns null when no manager has been injected, and the base callers then skip the
        // UI-state step.
        return Optional.ofNullable(mViewModelsManager)
                .map(m -> m.getExternalCallExecutors()
                        .provideExternalFullScreenUiStateExecutor())
                .orElse(null);
    }

    @Override
    protected DisplayCallStateExecutor provideDisplayCallStateExecutor() {
        return Optional.ofNullable(mViewModelsManager)
                .map(m -> m.getExternalCallExecutors()
                        .provideDisplayCallStateExternalExecutor())
                .orElse(null);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
