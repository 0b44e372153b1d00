package com.samsung.android.sdk.mobileservice.error;

/** The session is missing or not connected. */
public class SessionException extends Exception {
    public SessionException(String message) {
        super(message);
    }
}
