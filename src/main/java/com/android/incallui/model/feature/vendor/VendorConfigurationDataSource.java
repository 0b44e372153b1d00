/*
 * Declares a source for the current VendorConfiguration through one accessor.
 */
package com.android.incallui.model.feature.vendor;

import com.android.incallui.model.feature.ui.VendorConfiguration;

public interface VendorConfigurationDataSource {

  VendorConfiguration getVendorConfiguration();
}
