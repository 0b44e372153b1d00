/*
 * Wires the RTT main screen's disconnect button to call actions and listens for call session and
 * full screen state changes. The constructor hooks up the button and registers with the lifecycle
 * owner. bindLiveData must run before the button can act, since it supplies the ActionCommandUi
 * that the click handler uses. Non-null updates from either LiveData are logged and lead to
 * updateLayout, and onOwnerDestroyed unregisters from the lifecycle.
 */
package com.android.incallui.view.watch.rtt;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewimpl.R;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.FullScreenUiStateData;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import javax.annotation.Nullable;

/**
 * For RTT main view
 */
public class WatchRttMainViewImpl implements ViewInterface, CallViewOwnerLifecycleObserver {
    private static final String TAG = "RttFlow: WatchRttMainViewImpl";
    private ConstraintLayout mRootView;
    private LifecycleOwner mLifecycleOwner;
    @Nullable
    private ActionCommandUi mActionCommandUi;

    public WatchRttMainViewImpl(View rootView, LifecycleOwner lifecycleOwner) {
        // The root must be a ConstraintLayout or the cast throws ClassCastException.
        mRootView = (ConstraintLayout) ViewUtils.checkNotNull(rootView);

        // The layout must contain rtt_disconnect_button as an ImageButton, or the cast fails.
        final ImageButton rttDisconnectButton =
                (ImageButton) ViewUtils.checkNotNull(rootView.findViewById(R.id.rtt_disconnect_button));
        rttDisconnectButton.setOnClickListener(view -> {
            Logger.dbg(TAG, "onClick, Voice disconnect button");
            if (mActionCommandUi != null) {
                // The order is: report the end-call button event, disconnect the call, then hide
                // the RTT chat.
                mActionCommandUi.onSendEndCallButtonUIEvent();
                mActionCommandUi.onDisconnectCall();
                mActionCommandUi.onHideRttChat();
            } else {
                // A tap before bindLiveData only logs an error, and the call stays connected.
                Logger.error(TAG, "disconnectCall - mActionCommandUi is null");
            }
        });

        mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
        mLifecycleOwner.getLifecycle().addObserver(this);
    }

    @Override
    public void bindLiveData(ControlUiManager controlUiManager) {
        // Stored so that the disconnect handler, set up earlier in the constructor, can reach it
        // later.
        mActionCommandUi = controlUiManager.getActionCommandUi();

        controlUiManager.getLiveDataUi().getCallSessionLiveData()
                .ifPresent(liveData -> setCallSessionLiveData(liveData));

        controlUiManager.getLiveDataUi().getFullScreenUiStateLiveData()
                .ifPresent(liveData -> setFullScreenUiStateLiveData(liveData));
    }

    @Override
    public void onOwnerDestroyed() {
        mLifecycleOwner.getLifecycle().removeObserver(this);
    }

    private void setCallSessionLiveData(final LiveData<CallSessionData> liveData) {
        liveData.observe(mLifecycleOwner, callSessionData -> {
            // Null values are skipped, so only real session data triggers a log and a layout
            // update.
            if (callSessionData != null) {
                Logger.dbg(TAG, "setSessionLiveData - "  + callSessionData);
                updateLayout();
            }
        });
    }

    private void setFullScreenUiStateLiveData(final LiveData<FullScreenUiStateData> liveData) {
        liveData.observe(mLifecycleOwner, fullScreenUiState -> {
            // As with the session data, a null state is skipped without logging or updating.
            if (fullScreenUiState != null) {
                Logger.dbg(TAG, "setFullScreenUiStateLiveData - "  + fullScreenUiState);
                updateLayout();
            }
        });
    }

    private void updateLayout() {
    }
}
