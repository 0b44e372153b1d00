/*
 * Lets a component receive a VendorConfiguration through injection.
 */
package com.android.incallui.model.feature;

import com.android.incallui.model.feature.ui.VendorConfiguration;

public interface RequireUxConfiguration {

  public void injectUxConfiguration(VendorConfiguration configuration);
}
