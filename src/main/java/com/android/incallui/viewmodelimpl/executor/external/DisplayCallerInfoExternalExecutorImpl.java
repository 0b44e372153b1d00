/*
 * Reuses the parent's caller info display but repoints its inherited call repository at the
 * external call repository right after construction.
 */
package com.android.incallui.viewmodelimpl.executor.external;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodelimpl.executor.card.DisplayCallerInfoExecutorImpl;

/**
 * DisplayCallerInfoExternalExecutorImpl
 */
public class DisplayCallerInfoExternalExecutorImpl extends
        DisplayCallerInfoExecutorImpl {

    public DisplayCallerInfoExternalExecutorImpl(ModelsFactory modelsFactory) {
        super(modelsFactory);

        mCallRepository = modelsFactory.provideExternalCallRepository();
    }
}
