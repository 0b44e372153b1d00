/*
 * Reports lock-screen state from the platform KeyguardManager and asks it to dismiss the keyguard
 * for the in-call activity, which it gets from the FullScreenModel.
 */
package com.android.incallui.modelimpl.system.keyguardmanager;

import android.app.Activity;
import android.app.KeyguardManager;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.keyguardmanager.KeyguardManagerModel;

/** KeyguardManager Model for InCall. */
public class KeyguardManagerModelImpl implements KeyguardManagerModel {
    private static final String TAG = "KeyguardManagerModel";

    private final KeyguardManager mKeyguardManager;
    /**
     * May be null; only dismissKeyguard uses it, and it checks for null first.
     */
    private final FullScreenModel mFullScreenModel;

    public KeyguardManagerModelImpl(
            KeyguardManager keyguardManager, FullScreenModel fullScreenModel) {
        mKeyguardManager = keyguardManager;
        mFullScreenModel = fullScreenModel;
    }

    @Override
    public boolean isKeyguardLocked() {
        return mKeyguardManager.isKeyguardLocked();
    }

    @Override
    public boolean isKeyguardSecure() {
        return mKeyguardManager.isKeyguardSecure();
    }

    @Override
    public void dismissKeyguard() {
        // Dismissal is requested only when a FullScreenModel is present and the keyguard is
        // currently locked; otherwise the call does nothing and logs nothing.
        if (mFullScreenModel != null && isKeyguardLocked()) {
            Logger.info(TAG, "dismissKeyguard");
            Activity activity = mFullScreenModel.getInCallActivity();
            // Passing a null callback means the outcome of the dismiss request is not reported
            // back here.
            mKeyguardManager.requestDismissKeyguard(activity, null);
        }
    }
}
