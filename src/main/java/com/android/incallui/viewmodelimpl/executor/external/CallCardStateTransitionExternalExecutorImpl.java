/*
 * Binds the inherited call card state transition logic to the external call repository by swapping
 * in that repository's call flow after the parent constructor runs, and logs under its own tag.
 */
package com.android.incallui.viewmodelimpl.executor.external;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodelimpl.executor.card.CallCardStateTransitionExecutorImpl;

/**
 * CallCardStateTransitionExternalExecutorImpl
 */
public class CallCardStateTransitionExternalExecutorImpl extends
        CallCardStateTransitionExecutorImpl {
    private static final String TAG = "CallCardStateTransitionExternalExecutorImpl";

    public CallCardStateTransitionExternalExecutorImpl(ModelsFactory modelsFactory) {
        super(modelsFactory);

        // Assigned after super(...) so that whatever the parent constructor stored in mCallFlow is
        // overwritten by the external repository's flow.
        mCallFlow = modelsFactory.provideExternalCallRepository().getCallFlow();
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
