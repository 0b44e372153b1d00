package com.samsung.android.sdk.mobileservice.error;

/** The service the API needs was not added to the session. */
public class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}
