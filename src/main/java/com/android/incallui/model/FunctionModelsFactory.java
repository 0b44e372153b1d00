/*
 * Declares providers for the function-specific data sources: TTY mode, the wearable data layer,
 * companion device info, and the Bixby action handler.
 */
package com.android.incallui.model;

import com.android.incallui.model.bixby2.BixbyActionHandlerDataSource;
import com.android.incallui.model.tty.TtyModeDataSource;
import com.android.incallui.model.wearable.CompanionInfoDataSource;
import com.android.incallui.model.wearable.WearableDataLayerDataSource;

public interface FunctionModelsFactory {

    TtyModeDataSource provideTtyModeRepository();

    WearableDataLayerDataSource provideWearableDataLayerRepository();

    CompanionInfoDataSource provideCompanionInfoRepository();

    BixbyActionHandlerDataSource provideBixbyActionHandlerRepository();
}
