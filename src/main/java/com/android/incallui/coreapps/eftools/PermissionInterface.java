/*
 * Two callbacks, one for a granted permission request and one for a denied request.
 */
package com.android.incallui.coreapps.eftools;

public interface PermissionInterface {
    void onPermissionGranted();
    void onPermissionDenied();
}
