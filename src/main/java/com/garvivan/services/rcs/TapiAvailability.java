package com.garvivan.services.rcs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Whether the device's IMS service, which serves the RCS terminal API, is installed and enabled.
 */
public class TapiAvailability {

    static final String IMS_SERVICE_PACKAGE = "com.sec.imsservice";

    private final Context context;

    private TapiAvailability(Context context) {
        this.context = context;
    }

    public static TapiAvailability getInstance(Context context) {
        return new TapiAvailability(context);
    }

    public boolean isAvailable() {
        return getImsServiceInfo() != null;
    }

    public boolean isActivated() {
        ApplicationInfo info = getImsServiceInfo();
        return info != null && info.enabled;
    }

    private ApplicationInfo getImsServiceInfo() {
        try {
            return context.getPackageManager().getApplicationInfo(IMS_SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
