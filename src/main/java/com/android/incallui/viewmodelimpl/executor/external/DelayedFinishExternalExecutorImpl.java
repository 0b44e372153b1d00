/*
 * Decides how the screen finishes when external calls are handled. The constructor points the
 * inherited call and screen repositories at their external variants. The override then checks the
 * foreground call: without an external call it finishes at once, and with one it defers to the
 * parent's delayed finish.
 */
package com.android.incallui.viewmodelimpl.executor.external;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.viewmodelimpl.executor.screencontrol.DelayedFinishExecutorImpl;

import java.util.Optional;

/**
 * DelayedFinishExternalExecutorImpl
 */
public class DelayedFinishExternalExecutorImpl extends
        DelayedFinishExecutorImpl {

    public DelayedFinishExternalExecutorImpl(ModelsFactory modelsFactory) {
        super(modelsFactory);

        // Both repositories are replaced after super(...), so the inherited delayed-finish logic
        // reads external call and screen state rather than what the parent set.
        mCallRepository = modelsFactory.provideExternalCallRepository();
        mScreenRepository = modelsFactory.provideExternalScreenRepository();
    }

    @Override
    public void executeDelayedFinish() {
        // A missing foreground call model maps to false, so an empty repository takes the
        // immediate-finish branch.
        final boolean isExternalCall = Optional.ofNullable(
                CallRepositoryUtils.getForegroundCallModel(mCallRepository))
                .map(CallModel::isExternalCall)
                .orElse(false);

        if (!isExternalCall) {
            Logger.info(provideTag(), "executeDelayedFinish: no external call");
            // Calls the attempt directly, bypassing the parent's delayed path.
            executeAttemptFinish();
        } else {
            super.executeDelayedFinish();
        }
    }

    @Override
    protected String provideTag() {
        return "DelayedFinishExternalExecutorImpl";
    }
}
