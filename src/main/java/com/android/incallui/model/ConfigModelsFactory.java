/*
 * Declares providers for the feature configuration data source and the vendor configuration data
 * source.
 */
package com.android.incallui.model;

import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.feature.vendor.VendorConfigurationDataSource;

public interface ConfigModelsFactory {

    FeatureDataSource provideFeatureRepository();

    VendorConfigurationDataSource provideVendorConfigurationRepository();
}
