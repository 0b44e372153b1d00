/*
 * Supplies view-model context whose LiveData depot is a fresh LiveDataDepotImpl, passing the
 * models factory to the base context.
 */
package com.android.incallui.viewmodelimpl.context;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodel.context.BaseViewModelContext;
import com.android.incallui.viewmodel.depot.LiveDataDepot;
import com.android.incallui.viewmodelimpl.depot.LiveDataDepotImpl;

/**
 * Implementation of ViewModelContext.
 */
public class ViewModelContextImpl extends BaseViewModelContext {
    public ViewModelContextImpl(ModelsFactory modelsFactory) {
        super(modelsFactory);
    }

    /**
     * Get the LiveDataDepotImpl instance.
     */
    @Override
    public LiveDataDepot provideLiveDataDepot() {
        // Each call builds a new, empty depot, so callers that must share registrations have to
        // keep the returned instance.
        return new LiveDataDepotImpl();
    }
}
