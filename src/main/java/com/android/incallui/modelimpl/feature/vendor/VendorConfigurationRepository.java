/*
 * Supplies a vendor configuration built from the device sales code, which is read from a system
 * property each time a configuration is requested.
 */
package com.android.incallui.modelimpl.feature.vendor;

import android.os.SemSystemProperties;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.feature.ui.VendorConfiguration;
import com.android.incallui.model.feature.vendor.VendorConfigurationDataSource;
import com.android.incallui.modelimpl.feature.ui.VendorConfigurationImpl;

public class VendorConfigurationRepository implements VendorConfigurationDataSource {

    @Override
    public VendorConfiguration getVendorConfiguration() {
        // A new configuration object is built on every call, so a changed property value shows up
        // on the next call.
        return new VendorConfigurationImpl(getDeviceSalesCode());
    }

    private String getDeviceSalesCode() {
        String salesCode = SemSystemProperties.get("ro.csc.sales_code");
        Logger.info("CallFeature: ", "DeviceSalesCode: " + salesCode);
        return salesCode;
    }
}
