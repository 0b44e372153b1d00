/*
 * Drives the in-call button panel: it tracks which call the buttons refer to, decides whether the
 * panel is enabled and visible, and turns button taps into requests to TelecomAdapter, the audio
 * route, video, RTT and RCS helpers. onUiReady registers the presenter with the audio, in-call,
 * accessory and network sources, and onUiUnready removes the same registrations and dismisses any
 * dialogs it opened. InCallPresenter events reach onStateChange, which picks mCall from the
 * CallList and then calls updateUi to enable or disable the buttons. Most tap handlers read mCall,
 * so a tap between state changes acts on the call chosen by the last onStateChange or
 * processVCCDtmf. Wi-Fi, VoWiFi and automatic-mute state live in fields that callbacks update and
 * that the UI reads through the delegate getters; the mute fields survive through the saved
 * instance state.
 */
package com.android.incallui;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telecom.CallAudioState;
import android.telecom.TelecomManager;
import android.telecom.VideoProfile;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import com.android.incallui.InCallPresenter.InCallState;
import com.android.incallui.accessory.AccessoryEventHandler;
import com.android.incallui.bike.BikeModeUtils;
import com.android.incallui.button.CallButtonUiDelegate;
import com.android.incallui.operator.dcm.AnswerMemoUtils;
import com.android.incallui.operator.usa.InCallUIConstants;
import com.android.incallui.phonevoicerecorder.PhoneVoiceRecorderManager;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.rtt.RttController;
import com.android.incallui.secrcs.RcsShareUI;
import com.android.incallui.util.AppLogging;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.DesktopModeManager;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.ModifyCallUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SoundEffect;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.util.VoWifiStateTracker;
import com.android.incallui.vt.VideoBanner;
import com.android.incallui.vt.config.VideoCallFeature;
import com.android.incallui.wrapper.BluetoothDevicePickerWrapper;

import java.util.List;
import java.util.Objects;

/**
 * Presenter for the Call Buttons fragment.
 */
public class CallButtonPresenter extends Presenter<CallButtonUi> implements
        AudioModeProvider.AudioModeListener, InCallPresenter.IncomingCallListener,
        InCallPresenter.InCallStateListener, InCallPresenter.CanAddCallListener,
        InCallPresenter.InCallDetailsListener, AccessoryEventHandler.AccessoryEventListener,
        InCallPresenter.InCallEventListener,
        CallButtonUiDelegate {

    private static final String TAG = "CallButtonPresenter";
    /**
     * Delay in milliseconds before the queued EVENT_DISPLAY_DIALPAD message is handled, used when
     * an outgoing voicemail call connects.
     */
    private static final int EVENT_DISPLAY_DIALPAD_DELAY = 500;
    /**
     * Message code for the delayed dialpad display; onStateChange checks hasMessages with it so no
     * more than one display is queued at a time.
     */
    private static final int EVENT_DISPLAY_DIALPAD = 1001;
    private static final String ACTION_CHECK_MUTE_ITEM = "com.samsung.accessory.intent.action.ACTION_CHECK_MUTE_ITEM";

    // The call to which the call buttons are currently associated.
    private Call mCall;
    /**
     * Last state handled by onStateChange, written only at its end, so a state repeated for a call
     * outside the outgoing and in-call branches is ignored instead of hiding the panel again.
     */
    private InCallState mOldState;

    /**
     * Bundle keys under which onSaveInstanceState stores the two automatic-mute fields and
     * onRestoreInstanceState reads them back.
     */
    private static final String KEY_AUTOMATICALLY_MUTED = "incall_key_automatically_muted";
    private static final String KEY_PREVIOUS_MUTE_STATE = "incall_key_previous_mute_state";

    // Whether or not we are currently muted automatically.
    private boolean mAutomaticallyMuted = false;

    // The mute state to restore once the automatic mute ends.
    private boolean mPreviousMuteState = false;

    //M: For Reject upgrade request
    private AlertDialog mModifyErrorDialog = null;

    //M: For Disable VoLTE dialog
    private AlertDialog mVoLTESettingErrorDialog = null;

    /**
     * Uptime in milliseconds of the last live video start from promotedClicked; a new start needs
     * more than 1000 ms since this value.
     */
    private long mPressedButtonTime = 0;

    /**
     * Set only from the VoWiFi tracker, at onUiReady and in mVoWifiStateListener; read through
     * isVoWiFiRegistered.
     */
    private boolean mIsVoWiFiRegistered = false;
    /**
     * Set from the active network type at onUiReady and by mNetworkStateReceiver; with no active
     * network it keeps its previous value.
     */
    private boolean mIsWiFiConnected = false;
    /**
     * Created on first use in bluetoothClicked and reused after that; onUiUnready dismisses it and
     * clears the reference so the next use builds a new dialog.
     */
    private BluetoothSelectorDialog mBluetoothSelectorDialog;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that creates the
     * presenter, so the delayed dialpad display runs on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EVENT_DISPLAY_DIALPAD:
                    // The state is checked again when the message is delivered, because the call
                    // may have ended during the 500 ms delay.
                    if (mCall != null && !Call.State.isDisconnectingOrDisconnected(mCall.getState())) {

                        Log.d(TAG, "EVENT_DISPLAY_DIALPAD", true);
                        displayDialpad(true /* show */, false /* animate */);
                    } else {
                        // call ended. we dont want to show keypad. Ignore.
                        Log.d(TAG, "skip EVENT_DISPLAY_DIALPAD", true);
                    }
                    break;
            }
        }
    };

    @Override
    public synchronized void onUiReady(CallButtonUi ui) {
        Log.d(TAG, "onUiReady()...");
        // The base class is given the UI first, so getUi() already returns it when listeners fire
        // and when refreshMuteState runs below.
        super.onUiReady(ui);

        // Each listener added here is removed in onUiUnready; adding one here without removing it
        // there would keep the presenter receiving events after its UI is gone.
        AudioModeProvider.getInstance().addListener(this);
        final InCallPresenter inCallPresenter = InCallPresenter.getInstance();
        inCallPresenter.addListener(this);
        inCallPresenter.addIncomingCallListener(this);
        inCallPresenter.addDetailsListener(this);
        inCallPresenter.addCanAddCallListener(this);
        inCallPresenter.addInCallEventListener(this);
        AccessoryEventHandler.getInstance().addListener(this);

        // Applies a mute state restored from a saved instance now that a UI exists;
        // refreshMuteState returns early when getUi() is null.
        refreshMuteState();

        // M: [KINETO] Add VoWifi status listener
        if(VoWifiStateTracker.getInstance().isKinetoVowifiExist()) {
            VoWifiStateTracker.getInstance().registerForWfcRegistrationStatus(mVoWifiStateListener);
            // Seeds the flag with the current registration so the UI has a value before any
            // callback from the tracker.
            mIsVoWiFiRegistered = VoWifiStateTracker.getInstance().isVoWiFiRegistered();
        } else if (InCallUIFeature.hasFeature("att_volte_ui") &&
                InCallUIFeature.hasFeature("tablet_device")) {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) getContext().getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // Reads the current network once; later changes come through mNetworkStateReceiver.
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                mIsWiFiConnected = networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
            final InCallApp app = InCallApp.getInstance();
            // With a broadcast permission given, only senders that hold ACCESS_NETWORK_STATE can
            // deliver to this receiver, and a null scheduler runs onReceive on the main thread.
            app.registerReceiver(mNetworkStateReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    android.Manifest.permission.ACCESS_NETWORK_STATE, null);
        }
    }

    @Override
    public void onUiResume() {
        Log.d(TAG, "onUiResume");
        //M: For RCS
        updateRcsState();
    }

    @Override
    public synchronized void onUiUnready(CallButtonUi ui) {
        Log.d(TAG, "onUiUnready()...");
        // The UI is detached before listeners are removed, so a callback that still arrives finds
        // getUi() null and does nothing.
        super.onUiUnready(ui);

        AudioModeProvider.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeIncomingCallListener(this);
        InCallPresenter.getInstance().removeDetailsListener(this);
        InCallPresenter.getInstance().removeInCallEventListener(this);
        InCallPresenter.getInstance().removeCanAddCallListener(this);
        AccessoryEventHandler.getInstance().removeListener(this);

        // These branches use the same feature checks as onUiReady, so the tracker and receiver are
        // unregistered only in the configuration that registered them.
        if (VoWifiStateTracker.getInstance().isKinetoVowifiExist()) {
            VoWifiStateTracker.getInstance().unregisterForWfcRegistrationStatus();
        } else if (InCallUIFeature.hasFeature("att_volte_ui")
                && InCallUIFeature.hasFeature("tablet_device")
                && mNetworkStateReceiver != null) {
            InCallApp.getInstance().unregisterReceiver(mNetworkStateReceiver);
        }

        // Dialogs hold the activity, so each is dismissed and its reference dropped when the UI
        // goes away.
        if (mBluetoothSelectorDialog != null) {
            mBluetoothSelectorDialog.dismissDialog();
            mBluetoothSelectorDialog = null;
        }
        if (mModifyErrorDialog != null) {
            mModifyErrorDialog.dismiss();
            mModifyErrorDialog = null;
        }

        if (mVoLTESettingErrorDialog != null) {
            mVoLTESettingErrorDialog.dismiss();
            mVoLTESettingErrorDialog = null;
        }

        // Only the RTT feature creates the RTT error dialog, so it is dismissed only under that
        // feature.
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            RttController.getInstance().dismissRttErrorDialog();
        }
    }

    /**
     * Called when user taps End button
     */
    @Override
    public void endCallClicked() {
        // A local copy keeps the check and the disconnect on the same call even if mCall is
        // reassigned meanwhile.
        final Call call = mCall;
        // A missing call or one that CallList does not treat as live is ignored, so repeated taps
        // after the call ended send nothing.
        if (call == null || !CallList.getInstance().isLiveCall(call)) {
            Log.i(TAG, "ignore end call: " + call);
            return;
        }

        //M: Add for apSignalling Call Plus
        if (InCallUIFeature.hasFeature("ims_callplus") ||
                InCallUIFeature.hasFeature("ims_crane")) {
            // The flag is true only when the call is ended while still DIALING; any other state
            // clears it.
            if (call.getState() == Call.State.DIALING) {
                CallList.getInstance().setOutgoingCallPlusFlag(true);
            } else {
                CallList.getInstance().setOutgoingCallPlusFlag(false);
            }
        }

        // The dialpad is closed before the disconnect so it does not stay open over a call that is
        // ending.
        displayDialpad(false /* show */, false /* animate */);

        Log.i(TAG, "Disconnecting call: " + call);

        // The local state becomes DISCONNECTING before the telecom request, so updateUi disables
        // the End button at once instead of waiting for telecom to report back.
        call.setState(Call.State.DISCONNECTING);
        TelecomAdapter.getInstance().disconnectCall(call.getId());
        // The conference id list is updated from the ending call and the current background call,
        // then CallList is given the changed call.
        Call secCall = CallList.getInstance().getBackgroundCall();
        CallList.getInstance().getConfCallList().updateConfCallIds(call, secCall);
        CallList.getInstance().onUpdate(call);
    }

    public Call getCall() {
        return mCall;
    }

    /**
     * Enables or disables the call buttons for the given state and call.
     */
    private void updateUi(InCallState state, Call call) {
        Log.d(TAG, "Updating call UI for call: ", call);

        // Without a UI nothing can be enabled, so the method returns before any contact lookup.
        final CallButtonUi ui = getUi();
        if (ui == null) {
            return;
        }
        // Contact info is looked up only for a non-null call; without an entry the defaults below
        // apply.
        ContactInfoCache cache = null;
        ContactInfoCache.ContactCacheEntry entry = null;
        if (call != null) {
            cache = ContactInfoCache.getInstance(getContext());
            entry = cache.getInfo(call.getId());
        }
        // Defaults: not emergency and a valid number, so a call with no cache entry is treated as
        // an ordinary numbered call.
        boolean isEmergency = false, isValidNumber = true;

        // A number counts as valid only when presentation is neither restricted nor unknown and
        // the number is non-null and non-empty; for example, allowed presentation with an empty
        // number gives false.
        if (entry != null) {
            isEmergency = entry.isEmergency;
            if (entry.presentation == TelecomManager.PRESENTATION_RESTRICTED
                    || entry.presentation == TelecomManager.PRESENTATION_UNKNOWN) {
                isValidNumber = false;
            } else if (entry.number == null) {
                isValidNumber = false;
            } else if (entry.number != null) {
                if (entry.number.length() == 0) {
                    isValidNumber = false;
                } else {
                    isValidNumber = true;
                }
            }
        }
        // Base rule: enabled only for a connecting or connected state that is not incoming and has
        // a call. Every check below can only turn the button off, never back on.
        boolean shouldEnableEndButton = state.isConnectingOrConnected() && !state.isIncoming()
                && call != null;
        if (call != null) {
            // M: Since we enable end call button after the call is active, so we
            // should disable the end call button after call disconnected
            // message received.
            if (call.getState() == Call.State.DISCONNECTING) {
                shouldEnableEndButton = false;
            }

            if (call.getState() == Call.State.DISCONNECTED) {
                shouldEnableEndButton = false;
            }
        }

        if (call != null && call.getState() == Call.State.DISCONNECTED &&
                (isEmergency || !isValidNumber)) {
            shouldEnableEndButton = false;
        }

        //M: Add for Answer Memo
        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            Log.d(TAG, "updateUi : isAutoAnswered - " +
                    com.android.incallui.operator.dcm.AnswerMemoUtils.isAutoAnswered());
            if (com.android.incallui.operator.dcm.AnswerMemoUtils.isAutoAnswered()) {
                shouldEnableEndButton = false;
            }
        }


        //M: Add for Find lost phone
        if (InCallUIFeature.hasFeature("emergency_find_lost_phone")) {
            // The number is read here but only used when a call exists and is disconnecting or
            // disconnected.
            String number = NameNumberUtils.getPhoneNumber();
            if (call != null) {
                if ((call.getState() == Call.State.DISCONNECTING ||
                        call.getState() == Call.State.DISCONNECTED)
                        && (NameNumberUtils.isFindServiceNumber(number)
                                || InCallUtils.isFindService())) {
                    shouldEnableEndButton = false;
                }
            }
        }

        // Bike mode
        if (BikeModeUtils.isBikeCall()) {
            shouldEnableEndButton = false;
        }

        if (BikeModeUtils.isBikeMode() && call != null &&
                call.getState() == Call.State.DISCONNECTED) {
            shouldEnableEndButton = false;
        }

        Log.d(TAG, "- isEnabled: " + shouldEnableEndButton);
        ui.setEnabled(shouldEnableEndButton);

        // A disabled panel also hides the dialpad; updateCallButtons runs only when the panel is
        // enabled.
        if (!shouldEnableEndButton) {
            displayDialpad(false, false);
        } else {
            ui.updateCallButtons(call);
        }
    }

    @Override
    public void onStateChange(InCallState oldState, InCallState newState, CallList callList) {

        // The UI may be null here; mCall is still updated below so later taps and updateUi use the
        // right call.
        final CallButtonUi ui = getUi();

        if (newState == InCallState.PENDING_OUTGOING || newState == InCallState.OUTGOING) {
            // The outgoing call is preferred; the pending outgoing call is used only when there is
            // none.
            mCall = callList.getOutgoingCall();
            if (mCall == null) {
                mCall = callList.getPendingOutgoingCall();
            }

            //M: For CallPlus
            updateRcsState(mCall);

            if (ui != null) {
                // Only PENDING_OUTGOING closes the dialpad; OUTGOING leaves it as it is.
                if (newState == InCallState.PENDING_OUTGOING) {
                    displayDialpad(false /* show */, false /* animate */);
                }

                // M: [AGIF] remove outgoing and pending call buttons when agif is shown.
                if (InCallUIFeature.hasFeature("agif_calling_service")
                        && UiAdapter.getInstance().isShowAgifFragment()) {
                    ui.setVisible(false);
                } else {
                    ui.setVisible(true);
                }
            }
        } else if (newState == InCallState.INCALL || InCallPresenter.getInstance()
                .isFromPopupForAnswer()) {
            // In-call and popup-answer states show the call that InCallUtils picks for display,
            // which may be null.
            mCall = InCallUtils.getCallToDisplay(callList, null, false);

            // Do not update the buttons for an ended conference or a rejected/missed incoming call.
            if (mCall != null && CallList.getInstance().getConfCallList()
                    .isConfCallIdsExists(mCall)) {
                Log.d(TAG, "onStateChange - not update because of conference ended");
                return;
            }
            if (callList.isIncomingRejectedCall() || callList.isIncomingMissedCall()) {
                Log.d(TAG, "onStateChange - IncomingRejectedCall or IncomingMissedCall, return");
                return;
            }

            //M: For CallPlus
            updateRcsState(mCall);

            if (ui != null && mCall != null) {
                // Show the dialpad for an outgoing voicemail call.
                if (InCallUtils.isVoiceMailCall(mCall)
                        && oldState == InCallState.OUTGOING
                        && mCall.getState() != Call.State.DISCONNECTING
                        && mCall.getState() != Call.State.DISCONNECTED) {

                    if (!RTTUtil.isRTTCall(mCall) &&
                                !mHandler.hasMessages(EVENT_DISPLAY_DIALPAD)) {
                        mHandler.sendEmptyMessageDelayed(EVENT_DISPLAY_DIALPAD,
                                EVENT_DISPLAY_DIALPAD_DELAY);
                    }
                }

                //M: [AGIF] remove active and hold call buttons when agif is shown.
                if (InCallUIFeature.hasFeature("agif_calling_service")
                        && UiAdapter.getInstance().isShowAgifFragment()) {
                    ui.setVisible(false);
                } else {
                    ui.setVisible(true);
                }

            }
            // A held call never keeps the dialpad open.
            if (mCall != null && mCall.getState() == Call.State.ONHOLD) {
                displayDialpad(false, false);
            }

        } else if (mOldState != null && mOldState == newState) {
            Log.i(TAG, "do not update ui visibility when receive incoming state again");
        } else if (newState == InCallState.INCOMING) {
            if (ui != null) {
                // An incoming call hides the dialpad with animation and the whole panel, and the
                // buttons no longer refer to any call.
                displayDialpad(false /* show */, true /* animate */);
                ui.setVisible(false);
            }
            mCall = null;
        } else {
            mCall = null;
        }

        //M: AnswerMemo
        if (InCallUIFeature.hasFeature("automatic_answering_machine")) {
            Log.d(TAG, "onStateChange : isAutoAnswered - " +
                    com.android.incallui.operator.dcm.AnswerMemoUtils.isAutoAnswered());
            if (com.android.incallui.operator.dcm.AnswerMemoUtils.isAutoAnswered()) {
                // hide dialpad view
                displayDialpad(false /* show */, true /* animate */);
            }
        }

        // An IMS conference call always closes an open dialpad.
        if (ImsCommonUtils.isIMSConferenceCall() && isDialpadVisible()) {
            displayDialpad(false, false);
        }

        //vccLog. Video call has stated, connected or ended,
        if (mCall != null && CallTypeUtils.isCSVideoCall(mCall)) {
            if (mCall.getState() == Call.State.INCOMING
                    || mCall.getState() == Call.State.CALL_WAITING) {
                //vccLog
                AppLogging.insertLog(getContext(),
                        "com.android.incallui", "VCCI");
            } else if (mCall.getState() == Call.State.DIALING
                    || mCall.getState() == Call.State.CONNECTING) {
                //vccLog
                AppLogging.insertLog(getContext(),
                        "com.android.incallui", "VCCL");
            } else if (mCall.getState() == Call.State.DISCONNECTED
                    || mCall.getState() == Call.State.DISCONNECTING) {
                //vccLog.
                AppLogging.insertLog(getContext(),
                        "com.android.incallui", "VCCE");
            }
        }
        // updateUi runs after all visibility and dialpad changes, and mOldState is written last so
        // the repeat check compares with the previous call of this method.
        updateUi(newState, mCall);
        mOldState = newState;
    }

    @Override
    public void onIncomingCall(InCallState oldState, InCallState newState, Call call) {
        // An incoming call is handled by the full state logic, using the global CallList.
        onStateChange(oldState, newState, CallList.getInstance());
    }

    @Override
    public void onDetailsChanged(Call call, android.telecom.Call.Details details) {
        final CallButtonUi ui = getUi();
        if (ui == null) {
            return;
        }

        // Objects.equals also matches two nulls; only details of the call the buttons refer to
        // refresh them.
        if (Objects.equals(call, mCall)) {
            ui.updateCallButtons(call);
        }
    }
    @Override
    public void onCanAddCallChanged(boolean canAddCall) {
        // Update the add call button immediately
        if (getUi() == null || mCall == null) {
            return;
        }
        getUi().updateCallButtons(mCall);
    }

    @Override
    public void onAudioMode(int mode) {
        if (getUi() != null) {
            getUi().onAudioChanged(mode);
        }
    }

    @Override
    public void onSupportedAudioMode(int mask) {
        if (getUi() != null) {
            getUi().onSupportedAudioChanged(mask);
        }
    }

    @Override
    public void onMute(boolean muted) {
        // While mAutomaticallyMuted is true the UI is not told of mute changes, so it keeps
        // showing the state that refreshMuteState will restore.
        if (getUi() != null && !mAutomaticallyMuted) {
            getUi().onMuteChanged(muted);
        }
    }

    @Override
    public void muteClicked(boolean checked) {
        Log.d(TAG, "turning on mute: " + checked);
        // Only the request is sent here; the button state is not changed in this method.
        TelecomAdapter.getInstance().mute(checked);
        //Echolocate. UI sending mute request
        if (InCallUtils.isEcholocateEnabled("UI")) {
            // The enum ordinal of the pressed or released mute state is sent together with the
            // number from NameNumberUtils.
            int uicallstate = checked ? InCallUIConstants.UICallState.MUTE_PRESSED.ordinal()
                    : InCallUIConstants.UICallState.UNMUTE_PRESSED.ordinal();
            TelecomAdapter.getInstance().senduiCallState(NameNumberUtils.getEcholocatePhoneNumber()
                    , uicallstate);
        }
    }

    @Override
    public void holdClicked(boolean checked) {

        // With no associated call the tap does nothing.
        if (mCall == null) {
            return;
        }
        if (checked) {
            Log.i(TAG, "Putting the call on hold: " + mCall);
            TelecomAdapter.getInstance().holdCall(mCall.getId());
        } else {
            Log.i(TAG, "Removing the call from hold: " + mCall);
            TelecomAdapter.getInstance().unholdCall(mCall.getId());
        }
    }

    @Override
    public void speakerClicked() {
        int audioMode;
        // With a desktop station connected the speaker cannot be switched off; a toast is shown
        // and the route is unchanged.
        if (DesktopModeManager.isDesktopStationConnected() && isAudio(CallAudioState.ROUTE_SPEAKER)) {
            Log.i(TAG, "speakerClicked: can not turn off speaker in DeX station", true);
            InCallUtils.displayToast(getContext()
                    .getResources().getString(R.string.can_not_use_receiver));
            return;
        }
        // Toggles between speaker and wired-or-earpiece: from speaker it goes to
        // ROUTE_WIRED_OR_EARPIECE, and from any other route, Bluetooth included, it goes to
        // ROUTE_SPEAKER.
        if (getAudioMode() == CallAudioState.ROUTE_SPEAKER) {
            audioMode = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
            // With the folder closed and no wired headset, speaker stays on; the UI is told the
            // route is still ROUTE_SPEAKER so the toggle it already flipped springs back.
            if (InCallUtils.isFolerClosed() && !SystemServiceUtils.isWiredHeadsetOn()) {
                InCallUtils.displayToast(R.string.open_folder_for_speakeroff);
                getUi().onAudioChanged(CallAudioState.ROUTE_SPEAKER);
                return;
            }

        } else {
            audioMode = CallAudioState.ROUTE_SPEAKER;
        }

        setAudioMode(audioMode);

    }

    public void toggleBluetooth() {
        Log.d(TAG, "toggleBluetooth()...", true);

        // When Bluetooth is a supported route, the tap toggles it; otherwise the device picker is
        // opened to connect a headset.
        if (isSupported(CallAudioState.ROUTE_BLUETOOTH)) {

            if (isAudio(CallAudioState.ROUTE_BLUETOOTH)) {
                final boolean isWiredHeadsetAvailable =
                        isSupported(CallAudioState.ROUTE_WIRED_HEADSET);
                // Leaving Bluetooth during a live video call without a wired headset goes to
                // speaker; in every other case it goes to wired-or-earpiece.
                if (CallTypeUtils.isAliveVideoCall() && !isWiredHeadsetAvailable) {
                    setAudioMode(CallAudioState.ROUTE_SPEAKER);
                } else {
                    setAudioMode(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                }
            } else {
                setAudioMode(CallAudioState.ROUTE_BLUETOOTH);
            }
        } else {
            // Launch the Bluetooth Device Picker
            Intent intent =
                    new Intent("android.bluetooth.devicepicker.action.LAUNCH");
            intent.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", true);
            intent.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE",
                    BluetoothDevicePickerWrapper.FILTER_TYPE_AUDIO_AG);
            intent.putExtra("android.bluetooth.FromHeadsetActivity", true);
            try {
                // The private startActivity adds FLAG_ACTIVITY_NEW_TASK and catches
                // ActivityNotFoundException itself.
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, "toggleBluetooth: " + e);
            }

        }

    }

    @Override
    public boolean bluetoothClicked() {
        Log.i(this, "bluetoothClicked()...");
        // Returns false when Bluetooth is not a supported route and the picker is opened instead,
        // or when no live activity can host the selector dialog; otherwise true.
        boolean isBluetoothOn = true;
        if (isSupported(CallAudioState.ROUTE_BLUETOOTH)) {
            // The device selector is used only with the multi-profile feature, when Bluetooth is
            // not yet the route and more than one headset device is connected; otherwise the route
            // is toggled directly.
            if (InCallUIFeature.hasFeature("support_bluetooth_multi_profile")
                    && !isAudio(CallAudioState.ROUTE_BLUETOOTH)
                    && isMultipleBluetoothConnected()) {
                if (mBluetoothSelectorDialog == null) {
                    final InCallActivity inCallActivity =
                            InCallPresenter.getInstance().getActivity();
                    // The dialog needs a live activity; a finishing or destroyed one stops the tap
                    // with false.
                    if (inCallActivity == null || inCallActivity.isFinishing() ||
                            inCallActivity.isDestroyed()) {
                        return false;
                    }
                    mBluetoothSelectorDialog = new BluetoothSelectorDialog(inCallActivity);
                }
                mBluetoothSelectorDialog.showBluetoothDeviceList();
            } else {
                manageBluetoothClicked();
            }
        } else {
            isBluetoothOn = false;
            // Launch the Bluetooth Device Picker
            Intent intent = new Intent("android.bluetooth.devicepicker.action.LAUNCH");
            intent.putExtra("android.bluetooth.devicepicker.extra.NEED_AUTH", true);
            intent.putExtra("android.bluetooth.devicepicker.extra.FILTER_TYPE",
                    BluetoothDevicePickerWrapper.FILTER_TYPE_AUDIO_AG);
            intent.putExtra("android.bluetooth.FromHeadsetActivity", true);
            try {
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(this, "startActivity() failed: " + e);
            }
        }
        return isBluetoothOn;
    }

    @Override
    public boolean extraVolumeClicked(boolean checked) {
        // The toggle runs only when the requested state differs from the current one, and the
        // value is read again afterwards; for example, checked true while off toggles and returns
        // what SoundEffect reports, so the caller can sync its button.
        boolean extraVolumeOn = SoundEffect.isExtraVolOn();
        if (checked != extraVolumeOn) {
            SoundEffect.toggleExtraVolume();
            extraVolumeOn = SoundEffect.isExtraVolOn();
            Log.i(this, "extraVolumeClicked: " + extraVolumeOn);
        }
        return extraVolumeOn;

    }

    @Override
    public void dialpadClicked() {
        // The tap toggles: a visible dialpad is closed and a hidden one is opened.
        final boolean showDialpad = !isDialpadVisible();

        // Opening is refused while the conference call manager is showing; closing is still
        // allowed.
        if (UiAdapter.getInstance().getConferenceCallManagerShowingState() && showDialpad) {
            Log.i(TAG, "dialpadClicked: failed", true);
        } else {
            final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
            if (inCallActivity == null || inCallActivity.isFinishing() ||
                    inCallActivity.isDestroyed()) {
                return;
            }

            Log.i(TAG, "Show dialpad " + String.valueOf(showDialpad));

            displayDialpad(showDialpad, true /* animate */);
        }
    }

    @Override
    public void recordClicked() {
        // The recorder may be null, in which case the tap does nothing.
        PhoneVoiceRecorderManager recorder =
                InCallPresenter.getInstance().getRecorderMgr();
        if (recorder != null) {
            recorder.toggleRecord();
        }
    }

    @Override
    public boolean isAudio(int mode) {
        // Compares against the route AudioModeProvider currently reports.
        return mode == getAudioMode();
    }

    @Override
    public int getAudioMode() {
        return AudioModeProvider.getInstance().getAudioMode();
    }

    @Override
    public void setAudioMode(int mode) {
        Log.d(TAG, "Sending new Audio Mode: " + CallAudioState.audioRouteToString(mode));
        TelecomAdapter.getInstance().setAudioRoute(mode);
    }

    @Override
    public int getSupportedAudio() {
        return AudioModeProvider.getInstance().getSupportedModes();
    }

    @Override
    public boolean isSupported(int mode) {
        // Bitmask test that every bit of mode is in the supported mask; for example, with mask
        // ROUTE_EARPIECE|ROUTE_SPEAKER (1|8 = 9), ROUTE_WIRED_OR_EARPIECE (5) gives 5 & 9 = 1, not
        // 5, so it is unsupported.
        return mode == (mode & getSupportedAudio());
    }

    @Override
    public boolean isDialpadVisible() {
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        // A missing, finishing or destroyed activity counts as no dialpad shown.
        return inCallActivity != null
                && !inCallActivity.isFinishing()
                && !inCallActivity.isDestroyed() ? inCallActivity.isDialpadVisible() : false;
    }

    @Override
    public boolean isRttVisible() {
        // Without the RTT feature, and with no live activity, the RTT view is reported as hidden.
        if (InCallUIFeature.hasFeature("ims_support_rtt")) {
            final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
            if (inCallActivity == null || inCallActivity.isFinishing() ||
                    inCallActivity.isDestroyed()) {
                return false;
            }
            return inCallActivity.isRttVisible();
        }
        return false;
    }

    @Override
    public boolean isVoWiFiRegistered() {
        return mIsVoWiFiRegistered;
    }

    @Override
    public boolean isWiFiConnected() {
        return mIsWiFiConnected;
    }

    /**
     * Restores the mute state saved before the call was muted automatically.
     */
    @Override
    public void refreshMuteState() {
        // An active emergency call that was muted automatically is restored to unmuted.
        if (mAutomaticallyMuted && InCallUIFeature.hasFeature(
                "disable_add_call_mute_hold_during_emergency_call")) {
            if (mCall != null) {
                if (PhoneNumberUtils.isEmergencyNumber(mCall.getNumber())) {
                    if (mCall.getState() == Call.State.DIALING) {
                        mPreviousMuteState = false;
                        Log.d(TAG, "EmergencyCall unmute");
                    }
                }
            }
        }
        // The mute is restored only if it was automatic and the current mute differs; for example,
        // previous false and current true sends muteClicked(false).
        if (mAutomaticallyMuted
                && AudioModeProvider.getInstance().getMute() != mPreviousMuteState) {
            // Returning here skips clearing mAutomaticallyMuted, so a later call made with a UI
            // can still restore the state.
            if (getUi() == null) {
                return;
            }
            muteClicked(mPreviousMuteState);
        }
        // Reached in every other case, so the automatic mute is restored at most once.
        mAutomaticallyMuted = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both mute fields are saved so an automatic mute survives the presenter being recreated.
        outState.putBoolean(KEY_AUTOMATICALLY_MUTED, mAutomaticallyMuted);
        outState.putBoolean(KEY_PREVIOUS_MUTE_STATE, mPreviousMuteState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // A missing key keeps the current field value as the default; the base class restores
        // after these fields.
        mAutomaticallyMuted = savedInstanceState.getBoolean(
                KEY_AUTOMATICALLY_MUTED, mAutomaticallyMuted);
        mPreviousMuteState = savedInstanceState.getBoolean(
                KEY_PREVIOUS_MUTE_STATE, mPreviousMuteState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void promotedClicked() {
        if (mCall != null) {
            Log.d(TAG, "promotedClicked: " + mCall.getId());
            // Only with RCS; an active voice recording is stopped first when recording is a
            // feature.
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                if(InCallUIFeature.hasFeature("voice_call_recording")) {
                InCallPresenter.getInstance().stopRecord();
                }
                Log.d(TAG, "SystemClock.uptimeMillis(): " + SystemClock.uptimeMillis());
                Log.d(TAG, "mPressedButtonTime: " + mPressedButtonTime);
                // Live video starts only if more than 1000 ms passed since the last start and the
                // battery is above 5; for example, a press 400 ms after the last one with 50
                // percent battery does nothing, and any press at 5 or below shows the battery
                // error.
                if (SystemClock.uptimeMillis() - mPressedButtonTime > 1000 &&
                        RcsShareUI.getInstance().getBatteryLevel() > 5) {
                    RcsShareUI.getInstance().startLiveVideo(getContext(), mCall);
                    mPressedButtonTime = SystemClock.uptimeMillis();
                } else  if (RcsShareUI.getInstance().getBatteryLevel() <= 5) {
                    Log.d(TAG, " Battery low", true);
                    RcsShareUI.getInstance().showBatteryError(getContext());
                }
            }
        }
    }

    @Override
    public void shareClicked() {
        if (mCall != null) {
            Log.d(TAG, "shareClicked: " + mCall.getId());
            if (InCallUIFeature.hasFeature("ims_rcs")) {
                if(InCallUIFeature.hasFeature("voice_call_recording")) {
                InCallPresenter.getInstance().stopRecord();
                }
                // Sharing needs a battery level above 1; at 1 or below the ISH battery error is
                // shown instead.
                if (RcsShareUI.getInstance().getBatteryLevel() > 1) {
                    RcsShareUI.getInstance().startRcsSharingDialog(getContext(), mCall);
                } else {
                    Log.d(TAG, " Battery low for ISH", true);
                    RcsShareUI.getInstance().showISHBatteryError(getContext());
                }
            }
        }
    }

    private void startActivity(final Intent intent) {
        try {
            // setFlags replaces any flags already set; NEW_TASK is needed to start an activity
            // from a context that is not an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "startActivity: " + e);
        }
    }

    public void callPlusClicked(String intentAction, String number ) {

        Log.d(TAG, "callPlusClicked: ");
        // The number string is parsed as the intent data URI, and the caller supplies the action.
        Uri uri = Uri.parse(number);
        final Intent intent = new Intent(intentAction, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "callPlusClicked: " + e);
        }
    }

    @Override
    public void addCallClicked() {
        TelecomAdapter.getInstance().addCall();
    }


    @Override
    public void rttClicked() {
        // Ignored while a call swap is in progress; the call is picked fresh from CallList rather
        // than taken from mCall.
        if (!UiAdapter.getInstance().isSwapProcessing()) {
            final Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                // Under feature_vzw a call that is already RTT only shows the RTT view and unhides
                // it.
                if (InCallUIFeature.hasFeature("feature_vzw") && RTTUtil.isRTTCall(call)) {
                    RttController.getInstance().onRttClicked(call);
                    call.setRttHidden(false);
                } else if (call.isEmergencyCall() && !CallTypeUtils.isPSDomain(call)) {
                    RttController.getInstance().showRttErrorDialog(
                            RttController.RttDialogType.RTT_EMERGENCY_DOMAIN_SELECTION_DIALOG);
                } else {
                    // Otherwise an RTT upgrade is requested for the call's session id.
                    RttController.getInstance().sendRequestImsRttUpgrade(
                            call.getSecCall().getSessionId(), true);
                }
            }
        }
    }

    @Override
    public void switchToVideoCallClicked() {
        final Call call = InCallUtils.getCallToDisplay();
        if (call != null) {
            // A video switch is ignored while an RTT upgrade is being processed.
            if (InCallUIFeature.hasFeature("ims_support_rtt")
                    && RTTUtil.isRttUpgradeProcessing()) {
                Log.d(TAG, "switchToVideoCallClicked, isRttUpgradeProcessing", true);
            } else {
                if (InCallUIFeature.hasFeature("usa_gsm_volte_ui")) {
                    // Under usa_gsm_volte_ui the upgrade needs the capability flag, no conference
                    // unless att_volte_ui is present, and the other party not on hold; otherwise a
                    // toast explains the refusal.
                    if (call.can(268435456)
                            && (!call.isConferenceCall()
                                    || InCallUIFeature.hasFeature("att_volte_ui"))
                            && !call.isTheOtherPartyOnHold()) {
                        // In the data-limited flow the dummy modify request is set only when
                        // checkAndNotifyDataUsageLimit returns true.
                        if (VideoCallFeature.Flow.DATA_USAGE_LIMITED_GSM) {
                            if (InCallUtils.checkAndNotifyDataUsageLimit()) {
                                call.setModifyRequestDummy();
                            }
                        } else {
                            call.setModifyRequestDummy();
                        }
                    } else if (call.isConferenceCall()) {
                        InCallUtils.displayToast(
                                getContext().getResources().getString(
                                        R.string.usa_gsm_cannot_be_changed_during_conference),
                                Toast.LENGTH_LONG);
                    } else if (InCallUIFeature.hasFeature("tmo_volte_ui")) {
                        InCallUtils.displayToast(
                                getContext().getResources().getString(
                                R.string.usa_volte_reject_upgrade_request_tmo),
                        Toast.LENGTH_LONG);
                    } else {
                        // Objects.toString substitutes "Other party" when no caller name is known.
                        InCallUtils.displayToast(
                        getContext().getResources().getString(
                                R.string.usa_volte_reject_upgrade_request)
                                  .replace("%s", Objects.toString(
                                          NameNumberUtils.getPrimaryCallerName(), "Other party")),
                        Toast.LENGTH_LONG);
                    }
                } else {
                    // Outside the USA GSM UI, a bidirectional video request is sent only when
                    // InCallUtils allows the upgrade.
                    if (InCallUtils.canUpgradeToVideo()) {
                        ModifyCallUtils.sendSessionModifyRequest(
                        VideoProfile.STATE_BIDIRECTIONAL);
                    }
                }
                // The recording is stopped whenever the RTT check passed, even when the upgrade
                // was refused with a toast.
                if (InCallUIFeature.hasFeature("voice_call_recording")) {
                    InCallPresenter.getInstance().stopRecord();
                }
            }
        }
    }

    @Override
    public void onCoverStateChanged(boolean coverOpen) {
        // For voice calls only, the panel shows while the cover is closed and no call is arriving;
        // an open cover always hides it.
        if (CallTypeUtils.isVoiceCall()) {
            final CallButtonUi ui = getUi();
            if (ui != null) {
                boolean isCallArriving = CallList.getInstance().hasIncomingCall();
                ui.setVisible(!coverOpen && !isCallArriving);
            }
        }
    }

    @Override
    public void stopVideoRecordClicked() {
        // Hides the recording info before refreshing the button so the button reflects the stopped
        // state.
        UiAdapter.getInstance().showRecordingInfo(false);
        getUi().updateVideoRecordButton();
    }

    @Override
    public void cameraClicked() {
        // isCameraAvailable may itself show an error dialog when it returns false.
        if (isCameraAvailable()) {
            ModifyCallUtils.sendSessionModifyRequest(VideoProfile
                    .STATE_BIDIRECTIONAL);
        }
    }

    @Override
    public void oneWayCameraClicked() {
        // Same check as cameraClicked, but requests one-way transmit video.
        if (isCameraAvailable()) {
            ModifyCallUtils.sendSessionModifyRequest(VideoProfile
                    .STATE_TX_ENABLED);
        }
    }

    @Override
    public void modifyCallTypeButtonClicked() {
        // The call comes from VideoCallUtils rather than mCall.
        final Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);

            if (call != null) {
                // A conference call only gets a banner unless the USA ATT concept is on.
                if (call.isConferenceCall() && !VideoCallFeature.CONCEPT_USA_ATT()) {
                   VideoBanner.setVideoBanner(301);

                } else {
                    // The conference call manager is hidden before the modify request buttons are
                    // shown.
                    if (UiAdapter.getInstance().getConferenceCallManagerShowingState()) {
                        UiAdapter.getInstance().hideConferenceCallManager();
                    }
                    getUi().updateModifyRequestButtons(call);
                    VideoBanner.setVideoBanner(204);
                }
            } else {
                Log.i(TAG, "modifyCallTypeButtonClicked - Call is null.", true);
            }
    }

    @Override
    public InCallActivity getActivity() {
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        // A finishing or destroyed activity is reported as null, so callers only need a null
        // check.
        return (inCallActivity == null
                || inCallActivity.isFinishing() || inCallActivity.isDestroyed()) ? null
                        : inCallActivity;
    }

    @Override
    public void onHmtStateChanged(boolean enabled) {
        //Do Nothing;
    }

    @Override
    public void onSecondaryCallerInfoVisibilityChanged(boolean show, int anchorId) {
    }

    @Override
    public void onCallButtonUiReady() {
        // Forwards to the activity so it can act on a pending dialpad request once the buttons
        // exist.
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity == null || inCallActivity.isFinishing() || inCallActivity.isDestroyed()) {
            return;
        }
        inCallActivity.showDialpadRequest();
    }

    private void displayDialpad(boolean show, boolean animate) {
        //M: to fix InCallActivity being null
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        // Every dialpad change in this presenter goes through here, so a finishing or destroyed
        // activity is never asked to show or hide it.
        if (inCallActivity == null || inCallActivity.isFinishing()
                || inCallActivity.isDestroyed()) {
            return;
        }
        inCallActivity.displayDialpad(show, animate);
    }

    /**
     * M: check availiability to make a video call
     * @return true if flow allows to make a video call else false
     */
    private boolean isCameraAvailable() {
        boolean retVal = false;

        // Status 0, or status 3 on an ePDG call, allows the modify check; any other status goes to
        // the settings dialog.
        int volteAppStatus = ImsCommonUtils.isVoLTESettingsEnabled();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean isModifyPossible = false;

        if (call != null) {
            // Modify is possible when the call has the capability flag and the other party is not
            // on hold.
            isModifyPossible = (call.can(268435456)
                    && !call.isTheOtherPartyOnHold());
            Log.d(TAG, "isCameraAvailable, enabled: " + volteAppStatus
                    + ", modifyPossible: " + isModifyPossible, true);

            if (volteAppStatus == 0
                    || (volteAppStatus == 3
                        && CallTypeUtils.isEpdgCall())) {
                // A permitted status without modify capability shows the modify error dialog and
                // returns false.
                if (isModifyPossible) {
                    retVal = true;
                } else {
                    showModifyErrorDialog();
                }
            } else {
                // The settings dialog is skipped once the system setting
                // "volteSettingErrorShowNeverAgain" is non-zero; with no call at all neither
                // dialog is shown.
                if (Settings.System.getInt(getContext().getContentResolver(),
                        "volteSettingErrorShowNeverAgain", 0) == 0) {
                    showVoLTESettingErrorDialog(volteAppStatus);
                }
            }
        }

        return retVal;
    }

    private BroadcastReceiver mNetworkStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            // Each connectivity broadcast re-reads the active network; with none the flag keeps
            // its value but the UI is still told it.
            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null) {
                mIsWiFiConnected = (networkInfo.getType() == ConnectivityManager.TYPE_WIFI);
            }

            Log.v(TAG, "isWiFiConnected for SoftPhone = "
                    + mIsWiFiConnected, true);

            if (getUi() != null) {
                getUi().onWiFiConnected(mIsWiFiConnected);
            }
        }
    };

    private void showModifyErrorDialog() {
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity == null || inCallActivity.isFinishing() ||
                inCallActivity.isDestroyed()) {
            return;
        }
        // A null caller name becomes "Other party" in the message.
        String name = NameNumberUtils.getPrimaryCallerName();
        if (name == null) {
            name = "Other party";
        }
        String message = inCallActivity.getResources().getString(
                R.string.usa_vzw_reject_upgrade_request).replace("%s", name);
        // Outside the PS domain a different message without the name replaces the one built above.
        if (!CallTypeUtils.isPSDomain()) {
            message = inCallActivity.getResources().getString(
                    R.string.usa_vzw_reject_upgrade_request_cs_call);
        }
        // The reference is kept so onUiUnready can dismiss the dialog.
        mModifyErrorDialog = new AlertDialog.Builder(inCallActivity)
                            .setMessage(message)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        mModifyErrorDialog.show();
    }

    private void showVoLTESettingErrorDialog(int volteAppStatus) {
        final InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
        if (inCallActivity == null || inCallActivity.isFinishing() ||
                inCallActivity.isDestroyed()) {
            return;
        }
        String message = null;
        // Status 1 and 3 each pick one message; status 2 picks a message depending on feature_vzw.
        switch (volteAppStatus) {
            case 1:
                message = getContext().getResources().getString(
                        R.string.usa_vzw_reject_upgrade_request_video_setting_off);
                break;
            case 2:
                if (InCallUIFeature.hasFeature("feature_vzw")) {
                    message = getContext().getResources().getString(
                            R.string.usa_vzw_reject_upgrade_request_volte_setting_off);
                } else {
                    message = getContext().getResources().getString(
                            R.string.usa_mvno_reject_upgrade_request_volte_setting_off);
                }
                break;

            case 3:
                message = getContext().getResources().getString(
                        R.string.usa_vzw_reject_upgrade_request_data_setting_off);
                break;
            default:
                break;
        }

        AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(inCallActivity).setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
        // The reference is kept so onUiUnready can dismiss the dialog.
        mVoLTESettingErrorDialog = dialogBuilder.create();
        mVoLTESettingErrorDialog.show();

    }

    private boolean isMultipleBluetoothConnected() {
        boolean isMultipleBtConnected = false;
        // True only when the headset proxy exists and lists more than one connected device; for
        // example, two headsets give true and one gives false.
        BluetoothHeadset headset = InCallPresenter.getInstance().getBluetoothProfileManager()
                .getBluetoothHeadset();
        if (headset != null) {
            List<BluetoothDevice> deviceList = headset.getConnectedDevices();
            if (deviceList != null) {
                Log.d(this, "deviceList.size: " + deviceList.size());
                if (deviceList.size() > 1) {
                    isMultipleBtConnected = true;
                }
            }
        } else {
            Log.i(this, "bluetoothHeadset is null");
        }
        return isMultipleBtConnected;
    }

    private void manageBluetoothClicked() {
        // Leaving Bluetooth mirrors toggleBluetooth, except that under CONCEPT_KOR_COMMON a live
        // video call whose speaker was not on returns to wired-or-earpiece.
        if (isAudio(CallAudioState.ROUTE_BLUETOOTH)) {
            final boolean isWiredHeadsetSupported =
                    isSupported(CallAudioState.ROUTE_WIRED_HEADSET);
            if (CallTypeUtils.isAliveVideoCall() && !isWiredHeadsetSupported) {
                if (VideoCallFeature.CONCEPT_KOR_COMMON()
                        && !SecCallExtraUtils.wasVTSpeakerOn(getCall())) {
                    setAudioMode(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                } else {
                    setAudioMode(CallAudioState.ROUTE_SPEAKER);
                }
            } else {
                // do not route audio to EARPIECE when desktop mode is running even video call
                // because there is no real Earpiece.
                if (DesktopModeManager.isDesktopStationConnected()) {
                    setAudioMode(CallAudioState.ROUTE_SPEAKER);
                } else {
                    setAudioMode(CallAudioState.ROUTE_WIRED_OR_EARPIECE);
                }

            }
        } else {
            // From any non-Bluetooth route the tap selects Bluetooth.
            setAudioMode(CallAudioState.ROUTE_BLUETOOTH);
        }
    }

    /**
     * process the dtmf keys and carrier Servicing.
     *
     * @param ch is the dtmf keys.
     */
    public final void processVCCDtmf(char ch) {
        Log.d(this, "Processing VCC dtmf key " + ch);

        // mCall is replaced by the active call, which changes the call the other buttons act on
        // until the next onStateChange.
        mCall = CallList.getInstance().getActiveCall();

        // Only the twelve dial-pad keys (0 to 9, * and #) are played, and only with an active
        // call.
        if (!PhoneNumberUtils.is12Key(ch) || mCall == null) {
            Log.d(this, "ignoring dtmf request for '" + ch + "'");
            return;
        }
        Log.d(this, "updating display and sending dtmf tone for '" + ch + "'");
        TelecomAdapter.getInstance().playDtmfTone(mCall.getId(), ch);
    }

    public void stopVCCDtmf() {
        // Stops the tone on whichever call mCall now holds, normally the one set by
        // processVCCDtmf.
        if (mCall != null) {
            Log.d(this, "stopping remote tone");
            TelecomAdapter.getInstance().stopDtmfTone(mCall.getId());
        }
    }

    @Override
    public void onFullscreenModeChanged(boolean isFullscreenMode) {
        if (getUi() != null) {
            Log.d(TAG, "onFullscreenModeChanged " + isFullscreenMode, true);
            // Forwards the fullscreen flag only while a UI is attached.
            getUi().updateFullscreenMode(isFullscreenMode);
        }
    }
    @Override
    public void onSideSyncCallForwardStateChanged(boolean isForwarding) {
        if (getUi() != null) {
            // Refreshes the buttons for mCall, which may be null.
            getUi().updateCallButtons(mCall);
        }
    }

    private VoWifiStateTracker.VoWifiStateListener mVoWifiStateListener =
            new VoWifiStateTracker.VoWifiStateListener() {

        @Override
        public void onVoWifiStateChanged(boolean isRegistered) {
            Log.v(TAG, "onVoWifiStateChanged: " + isRegistered, true);
            // The flag is stored even without a UI so isVoWiFiRegistered stays current.
            mIsVoWiFiRegistered = isRegistered;
            if (getUi() != null) {
                getUi().onVoWifiStateChanged(isRegistered);
            }
        }

    };
    public void updateRcsState() {
        if (InCallUIFeature.hasFeature("ims_rcs")) {
            // Prefers the outgoing or active call; otherwise uses the active or background call,
            // which may be null and is then ignored by the overload.
            if (CallList.getInstance().getOutgoingOrActive() != null) {
                Log.d(TAG, "updateRcsState getOutgoingOrActive(): "
                       + CallList.getInstance().getOutgoingOrActive());
                updateRcsState(CallList.getInstance().getOutgoingOrActive());
            } else {
                Log.d(TAG, "updateRcsState getActiveOrBackgroundCall(): "
                       + CallList.getInstance().getActiveOrBackgroundCall());
                updateRcsState(CallList.getInstance().getActiveOrBackgroundCall());
            }
        }
    }

    // for rcs
    private void updateRcsState(Call call) {
        // Needs RCS, a call and an attached UI, since it hands the UI's button views to
        // RcsShareUI.
        if (InCallUIFeature.hasFeature("ims_rcs") &&
                 call != null && getUi() != null) {
            // When the Call Plus fragment is needed the RCS button views are prepared and set up;
            // otherwise only the live video state is prepared.
            if (RcsShareUI.getInstance().needToDisplayCallPlusFragment()) {
                Log.d(TAG, "updateRcsState: " + call, true);
                RcsShareUI.getInstance().prepareRcsUiElements(
                        getContext(), getUi().getPromotedButtonStub(),
                        getUi().getPromotedButton(), getUi().getAddCallButton(),
                        getUi().getExtraVolumeButton(), getUi().getShareButtonStub(),
                        getUi().getShareButton(), false, call, true);
               getUi().setupRcsCallButtons();
               // With the crane feature and the device not RCS capable, the buttons are refreshed
               // so the RCS-based button can be disabled.
               if (InCallUIFeature.hasFeature("ims_crane") &&
                       !RcsShareUI.getInstance().isSelfCapable()) {
                   Log.d(this, "RCS Deregistered, Disable Crane Button");
                   getUi().updateCallButtons(call);
               }
            } else {
                // for live video
                Log.d(TAG, "updateRcsState: prepare" , true);
                RcsShareUI.getInstance().prepareRcsState();
            }
        }
    }

}
