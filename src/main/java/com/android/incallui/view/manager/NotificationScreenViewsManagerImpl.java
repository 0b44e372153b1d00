/*
 * Views manager for the notification screen. It builds its views on setUp and chooses a smaller
 * set when the owner reports an external screen. Both variants create a voice assistant view and
 * an analytics log view, each bound to the ControlUiManager's live data. Only the non-external
 * variant also creates a waiting-call dialog view wired to the dialog launcher and the dialog
 * control UI. preSetUp also asks for caller info to be displayed early, before any views exist.
 */
package com.android.incallui.view.manager;

import androidx.annotation.NonNull;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.dialog.WaitingCallDialogView;
import com.android.incallui.view.lifecycle.ViewOwnerInterface;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewmodel.ui.ControlUiManager;

public class NotificationScreenViewsManagerImpl extends BaseViewsManager {
    @Override
    public String provideTag() {
        // Safe to call from the base constructor because mIsExternalScreen is assigned there
        // before provideTag runs.
        return (isExternal()) ?
                "ExternalNotificationScreenViewsManagerImpl" :
                "NotificationScreenViewsManagerImpl";
    }

    public NotificationScreenViewsManagerImpl(ViewOwnerInterface viewOwnerInterface) {
        super(viewOwnerInterface);
    }

    @Override
    public void preSetUp(@NonNull ControlUiManager controlUiManager) {
        super.preSetUp(controlUiManager);

        // Runs after the base class has stored the manager, while no views have been injected yet.
        controlUiManager.getActionCommandUi().onEarlyDisplayCallerInfo();
    }

    public void setUpNotificationView(@NonNull ControlUiManager controlUiManager) {
        Logger.dbg(TAG, "setUpNotificationView");
        // Delegates to the base setUp, so a second call before tearDown injects nothing.
        setUp(controlUiManager);
    }

    @Override
    public void injectViews(@NonNull ControlUiManager controlUiManager) {
        Logger.dbg(TAG, "injectViews");
        if (isExternal()) {
            injectViewForNotificationExternal();
        } else {
            injectViewForNotification();
        }
    }

    private void injectViewForNotification() {
        // Reads the manager that setUp stored just before calling injectViews.
        ControlUiManager controlUiManager = ViewUtils.checkNotNull(getControlUiManager());

        mViewsFactory.provideNotificationVoiceAssistantView(mContext, mLifecycleOwner)
                .bindLiveData(controlUiManager);
        WaitingCallDialogView view = mViewsFactory.provideWaitingCallDialogView(mContext, mLifecycleOwner);
        view.setDialogLauncher(mDialogLauncher);
        view.setDialogControlUi(controlUiManager.getDialogControlUi());

        mViewsFactory.provideSamsungAnalyticsLogView(mLifecycleOwner)
                .bindLiveData(controlUiManager);
    }

    private void injectViewForNotificationExternal() {
        ControlUiManager controlUiManager = ViewUtils.checkNotNull(getControlUiManager());

        mViewsFactory.provideNotificationVoiceAssistantView(mContext, mLifecycleOwner)
                .bindLiveData(controlUiManager);

        mViewsFactory.provideSamsungAnalyticsLogView(mLifecycleOwner)
                .bindLiveData(controlUiManager);
    }
}
