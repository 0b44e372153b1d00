/*
 * Package-private factory that creates the views the managers inject. Every call returns a new
 * instance, built from the given context and lifecycle owner, or from the lifecycle owner alone
 * for the analytics log view. The device feature delegate is read once from the owner interface
 * when the factory is constructed.
 */
package com.android.incallui.view.manager;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import com.android.incallui.view.dialog.SelectPhoneAccountDialogView;
import com.android.incallui.view.dialog.SelectPhoneAccountDialogViewImpl;
import com.android.incallui.view.dialog.WaitingCallDialogView;
import com.android.incallui.view.dialog.WaitingCallDialogViewImpl;
import com.android.incallui.view.lifecycle.ViewOwnerInterface;
import com.android.incallui.view.notificationscreen.NotificationVoiceAssistantViewImpl;
import com.android.incallui.view.notificationscreen.SamsungAnalyticsLogViewImpl;
import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;

class ViewsFactory {

    private final DeviceFeatureDelegate mDeviceFeatureDelegate;

    ViewsFactory(ViewOwnerInterface viewOwnerInterface) {
        mDeviceFeatureDelegate = viewOwnerInterface.getDeviceFeatureDelegate();
    }

    /**
     * Each call builds a separate view, so calling twice yields two independently bound instances.
     */
    NotificationVoiceAssistantViewImpl provideNotificationVoiceAssistantView(
            Context context,
            LifecycleOwner lifecycleOwner
    ) {
        return new NotificationVoiceAssistantViewImpl(context, lifecycleOwner);
    }

    /**
     * Returned as its interface type, whereas the notification views are returned as concrete
     * classes.
     */
    SelectPhoneAccountDialogView provideSelectPhoneAccountDialogView(
            Context context,
            LifecycleOwner lifecycleOwner
    ) {
        return new SelectPhoneAccountDialogViewImpl(context, lifecycleOwner);
    }

    WaitingCallDialogView provideWaitingCallDialogView(
            Context context,
            LifecycleOwner lifecycleOwner
    ) {
        return new WaitingCallDialogViewImpl(context, lifecycleOwner);
    }


    /**
     * Takes no Context; the lifecycle owner is all this view is built from.
     */
    SamsungAnalyticsLogViewImpl provideSamsungAnalyticsLogView(
            LifecycleOwner lifecycleOwner
    ) {
        return new SamsungAnalyticsLogViewImpl(lifecycleOwner);
    }
}
