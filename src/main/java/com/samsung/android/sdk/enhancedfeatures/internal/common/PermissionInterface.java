package com.samsung.android.sdk.enhancedfeatures.internal.common;

/** Listener; the callers implement it. */
public interface PermissionInterface {
    void onPermissionDenied();

    void onPermissionGranted();

}
