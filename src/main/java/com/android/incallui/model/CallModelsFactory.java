/*
 * Declares providers for the call data sources: a regular one and an external one, plus the model
 * feature delegate and call model factory.
 */
package com.android.incallui.model;

import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModelFactory;
import com.android.incallui.model.call.ModelFeatureDelegate;

public interface CallModelsFactory {

    CallDataSource provideCallRepository();

    CallDataSource provideExternalCallRepository();

    ModelFeatureDelegate provideModelFeatureDelegate();

    CallModelFactory provideCallModelFactory();
}
