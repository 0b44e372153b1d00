package com.garvivan.services.rcs;

/**
 * The RCS service API is not bound to the IMS service.
 */
public class RcsServiceNotAvailableException extends RcsServiceException {

    public RcsServiceNotAvailableException() {
        super("RCS service not available");
    }
}
