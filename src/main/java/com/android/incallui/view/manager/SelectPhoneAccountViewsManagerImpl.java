/*
 * Views manager that, on setUp, creates a select-phone-account dialog view and hands it the dialog
 * launcher and the ControlUiManager.
 */
package com.android.incallui.view.manager;

import androidx.annotation.NonNull;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.dialog.SelectPhoneAccountDialogView;
import com.android.incallui.view.lifecycle.ViewOwnerInterface;
import com.android.incallui.viewmodel.ui.ControlUiManager;

public class SelectPhoneAccountViewsManagerImpl extends BaseViewsManager {
    @Override
    public String provideTag() {
        return "SelectPhoneAccountViewsManagerImpl";
    }

    public SelectPhoneAccountViewsManagerImpl(ViewOwnerInterface viewOwnerInterface) {
        super(viewOwnerInterface);
    }

    @Override
    public void tearDown() {
        // Replaces the base tearDown with a log line only. Registered lifecycles and the ready
        // flag are left as they are, so a later setUp on this instance skips injection.
        Logger.dbg(TAG, "tearDown, " + mIsExternalScreen, this);
    }

    @Override
    public void injectViews(@NonNull ControlUiManager controlUiManager) {
        Logger.dbg(TAG, "injectViews");
        SelectPhoneAccountDialogView view =
                mViewsFactory.provideSelectPhoneAccountDialogView(mContext, mLifecycleOwner);
        view.setDialogLauncher(mDialogLauncher);
        view.setControlUiManager(controlUiManager);
    }
}
