/*
 * Describes what a views manager takes from its host. Context, lifecycle owner and device feature
 * delegate must be supplied. The root view and dialog launcher default to null, and the
 * external-screen flag defaults to false.
 */
package com.android.incallui.view.lifecycle;

import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import com.android.incallui.view.dialog.DialogLauncher;
import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;

public interface ViewOwnerInterface {
    Context getOwnerContext();
    LifecycleOwner getLifecycleOwner();
    DeviceFeatureDelegate getDeviceFeatureDelegate();

    @Nullable
    default View getOwnerRootView() {
        return null;
    }
    @Nullable
    default DialogLauncher getDialogLauncher() {
        return null;
    }
    default boolean isExternalScreen() {
        return false;
    }
}
