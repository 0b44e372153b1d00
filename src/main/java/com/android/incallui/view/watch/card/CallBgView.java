/*
 * Sets the root view's background colour from the call session's state each time the session
 * LiveData emits, while the lifecycle owner is active. The view registers itself with the owner's
 * lifecycle on construction and unregisters when the owner is destroyed.
 */
package com.android.incallui.view.watch.card;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.ids.CallStateIds;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

/**
 * Colours the call card's background by call state: ringing, in call or on hold, and ended each
 * get their own colour.
 */
public class CallBgView implements ViewInterface, CallViewOwnerLifecycleObserver {
    private static final String TAG = "CallBgView";

    private static final int BG_COLOR_RINGING = 0xFF0B3D2E;
    private static final int BG_COLOR_DURING = 0xFF101820;
    private static final int BG_COLOR_HOLDING = 0xFF3A2E0B;
    private static final int BG_COLOR_ENDED = 0xFF3D0B0B;

    private final View mRootView;
    private final LifecycleOwner mLifecycleOwner;

    public CallBgView(View rootView, LifecycleOwner lifecycleOwner) {
        mRootView = ViewUtils.checkNotNull(rootView);
        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        // If the manager offers no session LiveData, nothing is observed and the background keeps
        // its current colour.
        controlUiManager.getLiveDataUi().getCallSessionLiveData()
                .ifPresent(this::setCallSessionLiveData);
    }

    @Override
    public void onOwnerDestroyed() {
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    private void setCallSessionLiveData(LiveData<CallSessionData> liveData) {
        // Observing with the owner ties the callback to its lifecycle. A null emission leaves the
        // last colour in place.
        liveData.observe(mLifecycleOwner, sessionData -> {
            if (sessionData != null) {
                Logger.dbg(TAG, "setCallSessionLiveData - " + sessionData.getCallStateIds());
                mRootView.setBackgroundColor(getBackgroundColor(sessionData.getCallStateIds()));
            }
        });
    }

    /**
     * Checks run in priority order. A state that is ringing and holding at once gets the ringing
     * colour, and one that is holding while disconnecting gets the holding colour. Anything that
     * matches none of them, such as an active call, gets BG_COLOR_DURING.
     */
    private int getBackgroundColor(CallStateIds callStateIds) {
        if (callStateIds.isRingingOrAnswering()) {
            return BG_COLOR_RINGING;
        } else if (callStateIds.isHolding()) {
            return BG_COLOR_HOLDING;
        } else if (callStateIds.isDisconnectingOrDisconnected()) {
            return BG_COLOR_ENDED;
        }
        return BG_COLOR_DURING;
    }
}
