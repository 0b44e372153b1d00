/*
 * Stand-in for the voice assistant's SDK class com.samsung.android.sdk.bixby2.action.ResponseCallback:
 * receives the result of an action handler.
 */
package com.samsung.android.sdk.bixby2.action;

public interface ResponseCallback {
    void onComplete(String response);
}
