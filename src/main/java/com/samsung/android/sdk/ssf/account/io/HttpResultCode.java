package com.samsung.android.sdk.ssf.account.io;

/** How an XML request ended. */
public enum HttpResultCode {
    SUCCESS,
    NO_CONTENT,
    NO_CONNECTION,
    ERROR
}
