package com.garvivan.services.rcs;

import android.content.Context;

/**
 * Tells whether the device's RCS service is there and started, before an API binds to it.
 */
public class RcsServiceControl {

    private static RcsServiceControl instance;

    private final Context context;

    private RcsServiceControl(Context context) {
        this.context = context;
    }

    public static synchronized RcsServiceControl getInstance(Context context) {
        if (instance == null) {
            instance = new RcsServiceControl(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Throws when no RCS service is installed; false when it is installed but not activated.
     */
    public boolean isServiceStarted() throws RcsServiceException {
        TapiAvailability tapi = TapiAvailability.getInstance(context);
        if (!tapi.isAvailable()) {
            throw new RcsServiceNotAvailableException();
        }
        return tapi.isActivated();
    }
}
