package com.garvivan.services.rcs;

/**
 * Told when an RCS service API is bound to the device's IMS service or loses it.
 */
public interface RcsServiceListener {

    enum ReasonCode {
        CONNECTION_LOST, SERVICE_DISABLED, INTERNAL_ERROR
    }

    void onServiceConnected();

    void onServiceDisconnected(ReasonCode code);
}
