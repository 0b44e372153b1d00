/*
 * Notification-screen view model for external calls, which reports EXTERNAL_NOTIFICATION_SCREEN as
 * its type and logs under its own tag.
 */
package com.android.incallui.viewmodelimpl.screen.notification;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.viewmodel.constants.ViewModelType;

public class ExternalNotificationScreenViewModelImpl extends NotificationScreenViewModelImpl {
    private static final String TAG = "ExternalNotificationScreenViewModelImpl";

    @Override
    protected ViewModelType getViewModelType() {
        return ViewModelType.EXTERNAL_NOTIFICATION_SCREEN;
    }

    @Override
    public void setModelsFactory(ModelsFactory modelsFactory) {
        // Replaces the base version, so the factory is stored but no Bixby accept or reject
        // listener is registered for this type.
        Logger.dbg(getTag(), "@Notification: setModelsFactory, hashCode: " + hashCode());
        mModelsFactory = modelsFactory;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
