/*
 * Variant of the call flow group for external calls: it reads the external call repository, uses
 * its own log tag and registers no wake-up screen flow.
 */
package com.android.incallui.viewmodelimpl.flow;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodel.ViewModelsManager;

public class ViewModelExternalCallFlowGroupImpl extends ViewModelCallFlowGroupImpl {

    public ViewModelExternalCallFlowGroupImpl(
            ModelsFactory modelsFactory,
            ViewModelsManager.ViewModelsManagerInterface viewModelsManagerInterface) {
        super(modelsFactory, viewModelsManagerInterface);
    }

    @Override
    protected boolean isExternal() {
        return true;
    }

    @Override
    protected String provideTag() {
        return "ViewModelExternalCallFlowImpl";
    }

    /**
     * Empty, so the base constructor adds only the call session and disconnect-cause flows.
     */
    @Override
    protected void registerWakeUpScreenFlow() {}
}
