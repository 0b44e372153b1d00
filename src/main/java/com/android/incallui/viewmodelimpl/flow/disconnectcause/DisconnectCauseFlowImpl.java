/*
 * Turns a call's disconnect cause into a user-visible screen. onDisconnect() skips a repeat of the
 * same call object and conference children, then remembers the call. processDisconnectCause()
 * drops causes that are null or have display type NONE. handleDisconnectCause() starts a
 * confirmation activity for FULL_TOAST; every other type starts the activity from
 * DisconnectCauseConstants' intent, carrying the message and display type. standBy() forgets the
 * remembered call.
 */
package com.android.incallui.viewmodelimpl.flow.disconnectcause;

import android.content.Intent;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.disconnectcause.CallDisconnectCause;
import com.android.incallui.model.common.LogStringUtils;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.flow.disconnectcause.DisconnectCauseConstants;
import com.android.incallui.viewmodel.flow.disconnectcause.DisconnectCauseFlow;

public class DisconnectCauseFlowImpl implements DisconnectCauseFlow {
    private final String TAG = "DisconnectCauseFlow";

    private final SystemDataSource mSystemRepository;
    private final ScreenDataSource mScreenRepository;
    /**
     * Last call accepted by onDisconnect(), compared by reference. Null after construction and
     * after standBy(), so the same call can be handled again after a standby.
     */
    private CallModel mCall;

    public DisconnectCauseFlowImpl(ModelsFactory modelsFactory) {
        mSystemRepository = modelsFactory.provideSystemRepository();
        mScreenRepository = modelsFactory.provideScreenRepository();
    }

    @Override
    public void setUp() {}

    @Override
    public void standBy() {
        mCall = null;
    }

    @Override
    public void tearDown() {}

    @Override
    public void onDisconnect(CallModel call) {
        // Skip the disconnected call if it's already handled.
        if (mCall == call) {
            Logger.dbg(TAG, "onDisconnect - skip, already handle");
            return;
        }
        // Skip children of a conference call.
        if (call.isChildOfConference()) {
            Logger.dbg(TAG, "onDisconnect - skip, " + LogStringUtils.callModelBasicToString(call));
            return;
        }
        // Recorded before the cause is checked, so a call whose cause is null or NONE still counts
        // as handled and a repeat is skipped.
        mCall = call;

        Logger.dbg(TAG, "onDisconnect, " + LogStringUtils.callModelBasicToString(call));

        processDisconnectCause(call);
    }

    private void processDisconnectCause(CallModel call) {
        final CallDisconnectCause callDisconnectCause = call.getCallDisconnectCause();
        if (callDisconnectCause == null
                || callDisconnectCause.getDisplayType() == CallDisconnectCause.DisplayType.NONE) {
            Logger.dbg(
                    TAG,
                    "processDisconnectCause - skip, empty description, "
                            + LogStringUtils.callModelDisconnectCauseToString(call));
            return;
        }

        handleDisconnectCause(callDisconnectCause);
    }

    private void handleDisconnectCause(CallDisconnectCause callDisconnectCause) {
        // The full-screen check only feeds this log line and does not change which screen is
        // started.
        Logger.dbg(
                TAG,
                "handleDisconnectCause, isFullScreen: "
                        + isFullScreenActivityStarted()
                        + ","
                        + callDisconnectCause);

        final String message = callDisconnectCause.getDescription();
        final CallDisconnectCause.DisplayType displayType = callDisconnectCause.getDisplayType();
        if (displayType == CallDisconnectCause.DisplayType.FULL_TOAST) {
            // FULL_TOAST bypasses the intent path and passes only the message.
            mSystemRepository.startConfirmationActivity(message, 2);
        } else {
            final Intent intent = DisconnectCauseConstants.getIntent(mSystemRepository);
            intent.putExtra("message", message);
            intent.putExtra(
                    "display_type",
                    callDisconnectCause.getDisplayType().ordinal());
            mSystemRepository.startActivity(intent);
        }
    }

    /**
     * True only when a full-screen model exists and its activity is neither destroyed nor
     * finishing.
     */
    private boolean isFullScreenActivityStarted() {
        final FullScreenModel fullScreenModel = mScreenRepository.getFullScreenModel();
        return fullScreenModel != null
                && !fullScreenModel.isActivityDestroyed()
                && !fullScreenModel.isActivityFinishing();
    }
}
