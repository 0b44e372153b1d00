/*
 * Gives view models access to the lifecycle owner, the live-data depot, the models factory and the
 * model delegate.
 */
package com.android.incallui.viewmodel.context;

import com.android.incallui.model.ModelDelegate;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodel.depot.LiveDataDepot;

public interface ViewModelContext {

    ViewModelStateOwner getViewModelStateOwner();

    LiveDataDepot getLiveDataDepot();

    ModelsFactory getModelsFactory();

    ModelDelegate getModelDelegate();
}
