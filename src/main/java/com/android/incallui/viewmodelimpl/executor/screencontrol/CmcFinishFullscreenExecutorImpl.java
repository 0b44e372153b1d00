/*
 * Closes the full-screen call activity on one side when exactly one of the normal and external
 * call repositories holds a foreground call. It reads the foreground call from each call
 * repository and picks the screen repository of the side that has no call. If only the external
 * side has a call, the normal screen is finished, and the other way round. When both sides or
 * neither side has a call, nothing is finished.
 */
package com.android.incallui.viewmodelimpl.executor.screencontrol;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;
import com.android.incallui.viewmodel.executor.screencontrol.CmcFinishFullscreenExecutor;

import java.util.Optional;

public class CmcFinishFullscreenExecutorImpl implements CmcFinishFullscreenExecutor {
    private static final String TAG = "CmcFinishFullscreenExecutorImpl";

    /**
     * Normal and external repositories come in pairs: the call repository tells which side has a
     * call, and the screen repository on the other side is the one finished.
     */
    private final CallDataSource mCallRepository;
    private final CallDataSource mExternalCallRepository;
    private final ScreenDataSource mScreenRepository;
    private final ScreenDataSource mExternalScreenRepository;

    public CmcFinishFullscreenExecutorImpl(ModelsFactory modelsFactory) {
        mCallRepository = modelsFactory.provideCallRepository();
        mExternalCallRepository = modelsFactory.provideExternalCallRepository();
        mScreenRepository = modelsFactory.provideScreenRepository();
        mExternalScreenRepository = modelsFactory.provideExternalScreenRepository();
    }

    @Override
    public void executeFinishFullscreenOnCmc() {
        CallModel normalCall = CallRepositoryUtils.getForegroundCallModel(mCallRepository);
        CallModel externalCall = CallRepositoryUtils.getForegroundCallModel(mExternalCallRepository);

        // The two branches cover only the one-sided cases. Both-null and both-present fall through
        // without any action.
        if (normalCall == null && externalCall != null) {
            Logger.dbg(TAG, "executeFinishFullscreenOnCmc - normal screen");
            finishActivity(mScreenRepository);
        } else if (normalCall != null && externalCall == null) {
            Logger.dbg(TAG, "executeFinishFullscreenOnCmc - external screen");
            finishActivity(mExternalScreenRepository);
        }
    }

    /**
     * Each ScreenDataSource passed here is used as a FullScreenDataSource, as the method reference
     * below shows.
     */
    private void finishActivity(ScreenDataSource screenDataSource) {
        // A null repository or a null full-screen model leaves the Optional empty, so no finish is
        // requested.
        Optional.ofNullable(screenDataSource)
                .map(FullScreenDataSource::getFullScreenModel)
                .ifPresent(fullScreenModel -> {
                    Logger.dbg(TAG, "finish activity by external call");
                    fullScreenModel.requestFinishActivity();
                });
    }
}
