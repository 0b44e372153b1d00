/*
 * Declares providers for the regular screen data source and the external screen data source.
 */
package com.android.incallui.model;

import com.android.incallui.model.screen.ScreenDataSource;

public interface ScreenModelsFactory {

    ScreenDataSource provideScreenRepository();

    ScreenDataSource provideExternalScreenRepository();
}
