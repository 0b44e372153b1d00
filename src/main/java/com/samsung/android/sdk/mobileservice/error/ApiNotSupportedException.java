package com.samsung.android.sdk.mobileservice.error;

/** The agent does not support the API. */
public class ApiNotSupportedException extends Exception {
    public ApiNotSupportedException(String message) {
        super(message);
    }
}
