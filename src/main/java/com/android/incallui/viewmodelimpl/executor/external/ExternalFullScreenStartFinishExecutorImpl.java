/*
 * Reuses the parent's full screen start and finish handling against the external screen
 * repository, which replaces the inherited one after construction, and logs under its own tag.
 */
package com.android.incallui.viewmodelimpl.executor.external;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodelimpl.executor.screencontrol.FullScreenStartFinishExecutorImpl;

/**
 * ExternalFullScreenStartFinishExecutorImpl
 */
public class ExternalFullScreenStartFinishExecutorImpl extends
        FullScreenStartFinishExecutorImpl {
    private static final String TAG = "ExternalFullScreenStartFinishExecutorImpl";

    public ExternalFullScreenStartFinishExecutorImpl(
            ModelsFactory modelsFactory) {
        super(modelsFactory);

        // Assigned after super(...), so it overwrites any screen repository the parent constructor
        // set.
        mScreenRepository = modelsFactory.provideExternalScreenRepository();
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
