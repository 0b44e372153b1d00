package com.garvivan.services.rcs;

/**
 * A call to an RCS service API failed.
 */
public class RcsServiceException extends Exception {

    public RcsServiceException(String message) {
        super(message);
    }
}
