/*
 * Attaches a touch history id to the foreground call's extras through putExtrasForTouchState; when
 * there is no foreground call, the id is dropped.
 */
package com.android.incallui.viewmodelimpl.executor.common;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.viewmodel.executor.common.SaLoggingControlExecutor;

import java.util.Optional;

public class SaLoggingControlExecutorImpl implements SaLoggingControlExecutor {

    private final CallDataSource mCallRepository;

    public SaLoggingControlExecutorImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
    }

    @Override
    public void setTouchHistoryId(int touchHistoryId) {
        // The id is written to the call model current at the time of the call, not to one
        // remembered earlier.
        Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .ifPresent(callModel -> {
                    callModel.putExtrasForTouchState(touchHistoryId);
                });
    }
}
