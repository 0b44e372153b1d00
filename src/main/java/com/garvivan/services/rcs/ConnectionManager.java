package com.garvivan.services.rcs;

import android.content.Context;
import android.util.Log;

import com.garvivan.services.rcs.capability.CapabilitiesService;

import java.util.EnumSet;
import java.util.Set;

/**
 * One process-wide connection to the RCS service APIs the app uses: connects them when the RCS
 * service is started and keeps track of which are bound.
 */
public class ConnectionManager {

    private static final String TAG = "RcsConnectionManager";

    public enum RcsServiceName {
        CAPABILITY
    }

    private static ConnectionManager instance;

    private final RcsServiceControl control;

    private final EnumSet<RcsServiceName> managed;

    private final Set<RcsServiceName> connected = EnumSet.noneOf(RcsServiceName.class);

    private final CapabilitiesService capabilityApi;

    private ConnectionManager(Context context, RcsServiceControl control, EnumSet<RcsServiceName> services) {
        this.control = control;
        this.managed = services;
        capabilityApi = new CapabilitiesService(context, new RcsServiceListener() {
            @Override
            public void onServiceConnected() {
                connected.add(RcsServiceName.CAPABILITY);
            }

            @Override
            public void onServiceDisconnected(ReasonCode code) {
                connected.remove(RcsServiceName.CAPABILITY);
            }
        });
    }

    public static synchronized ConnectionManager createInstance(Context context, RcsServiceControl control,
            EnumSet<RcsServiceName> services) {
        if (instance == null) {
            instance = new ConnectionManager(context, control, services);
        }
        return instance;
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    /**
     * Connects the managed APIs if the RCS service is started; otherwise nothing is bound.
     */
    public void start() {
        try {
            if (!control.isServiceStarted()) {
                Log.d(TAG, "RCS service not started");
                return;
            }
        } catch (RcsServiceException e) {
            Log.d(TAG, "RCS service not available: " + e.getMessage());
            return;
        }
        if (managed.contains(RcsServiceName.CAPABILITY)) {
            capabilityApi.connect();
        }
    }

    public boolean isServiceConnected(RcsServiceName service) {
        return connected.contains(service);
    }

    public CapabilitiesService getCapabilityApi() {
        return capabilityApi;
    }
}
