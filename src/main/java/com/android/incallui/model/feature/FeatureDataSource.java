/*
 * Merges the vendor configuration and every feature-group interface into one type, so a single
 * object can answer all feature queries.
 */
package com.android.incallui.model.feature;

import com.android.incallui.model.feature.vendor.VendorConfigurationDataSource;

public interface FeatureDataSource
    extends VendorConfigurationDataSource,
        CallerInfoFeatureDataSource,
        DeviceFeatureDataSource,
        GuiFeatureDataSource,
        UiFeatureDataSource,
        FunctionFeatureDataSource {}
