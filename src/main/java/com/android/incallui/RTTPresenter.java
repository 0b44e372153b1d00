/*
 * Drives an RTTUi from call events. When the UI becomes ready it registers for call-state,
 * call-detail and RTT update callbacks, picks a current call and sets up the visualizer. It
 * removes those registrations when the UI goes away. The current call is chosen as the outgoing
 * call, else the active call, else the background call, and keypad tones use the same order. State
 * changes track hold transitions in a flag, so the message box and voice bar switch only when hold
 * status actually changes. Detail changes close the RTT view when a call is no longer
 * packet-switched.
 */
package com.android.incallui;

import android.telephony.PhoneNumberUtils;

import com.android.incallui.rtt.IRttUpdateListener;
import com.android.incallui.rtt.RTTUtil;
import com.android.incallui.rtt.RttController;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;

public class RTTPresenter extends Presenter<RTTUi> implements InCallPresenter.InCallDetailsListener,
        InCallPresenter.InCallStateListener, IRttUpdateListener {

    /**
     * Current call, refreshed on UI ready and on each state change using the outgoing, active,
     * background order; null when none of those exist.
     */
    private Call mCall;
    /**
     * Last hold status seen by onStateChange, true while the call is held locally or by the other
     * party, so the hold and resume UI steps run once per transition rather than on every state
     * event.
     */
    private boolean isRttCallOnHold = false;

    /**
     * Specifies whether the Keypad is visible.
     */
    private boolean mIsKeypadShowing = false;

    /**
     * Listeners are added before the call is picked, so state, detail and RTT callbacks can arrive
     * from here on. onUiUnready removes the same three listeners and releases the visualizer set
     * up at the end.
     */
    @Override
    public void onUiReady(RTTUi ui) {
        Log.d(this, "onUiReady()...");
        super.onUiReady(ui);
        InCallPresenter.getInstance().addListener(this);
        InCallPresenter.getInstance().addDetailsListener(this);
        RttController.getInstance().addRttUpdateListener(this);

        mCall = CallList.getInstance().getOutgoingCall();
        if (mCall == null) {
            mCall = CallList.getInstance().getActiveCall();
        }

        if (mCall == null) {
            mCall = CallList.getInstance().getBackgroundCall();
        }
        RttController.getInstance().setupVisualizer();

    }

    /**
     * If the call is not packet-switched while the RTT view is shown, this marks a network
     * downgrade, shows the downgrade dialog and hides the RTT view. The HD icon and merge button
     * are refreshed for every call, whatever its domain.
     */
    @Override
    public void onDetailsChanged(Call call, android.telecom.Call.Details details) {
        Log.d(this, "onDetailsChanged... call : "+call);

        if (!CallTypeUtils.isPSDomain(call)) {
            Log.d(this, "onDetailsChanged... CS domain");
            InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
            if (inCallActivity != null && inCallActivity.isRttVisible()) {
                Log.d(this, "onDetailsChanged remove RTT ");
                RTTUtil.setNetworkDowngrade(true);
                RttController.getInstance().showRttErrorDialog(RttController.RttDialogType.RTT_NETWORK_DOWNGRADE_DIALOG);
                inCallActivity.displayRTT(false, false);

                // Only a session flagged as temporary RTT loses its RTT capability here; otherwise
                // the capability flag is left as it was.
                if (RTTUtil.getTempRTT()) {
                    RTTUtil.setTempRTT(false);
                    RTTUtil.setRttCapability(false);
                }
            }
        }
        getUi().updateHdIcon();
        getUi().updateMergeCallButton(call);
    }

    @Override
    public void onUiUnready(RTTUi ui) {
        Log.d(this, "onUiUnready()...");
        super.onUiUnready(ui);
        InCallPresenter.getInstance().removeListener(this);
        InCallPresenter.getInstance().removeDetailsListener(this);
        RttController.getInstance().removeRttUpdateListener(this);
        RttController.getInstance().releaseVisualizer();

    }

    private void showVoiceBar() {
        RTTUi ui = getUi();
        if (ui != null) {
            ui.showVoiceBar();
        }
    }

    @Override
    public void onUiResume() {
    }

    /**
     * Both RttController callbacks here do nothing when no UI is attached; this one refreshes the
     * RTT message after the bubble completes.
     */
    @Override
    public void onMOBubbleComplete() {
        RTTUi ui = getUi();
        if (ui != null) {
            ui.updateRTTMessage();
        }
    }

    /**
     * Refreshes the message list whenever RttController reports a change to its data.
     */
    @Override
    public void onRttDataSetChanged() {
        RTTUi ui = getUi();
        if (ui != null) {
            ui.updateMessage();
        }
    }

    /**
     * Re-picks the current call, then acts only for an RTT call whose RTT view is not hidden.
     * Example: an active call goes on local hold with the keypad open, so the keypad is closed
     * first. Then, because isRttCallOnHold was false, it becomes true, the voice bar is shown, the
     * message box is disabled and the pending message is reset. On resume the flag flips back and
     * the box is enabled again.
     */
    @Override
    public void onStateChange(InCallPresenter.InCallState oldState, InCallPresenter.InCallState newState,
            CallList callList) {
        mCall = CallList.getInstance().getOutgoingCall();
        if (mCall == null) {
            mCall = CallList.getInstance().getActiveCall();
        }

        if (mCall == null) {
            mCall = CallList.getInstance().getBackgroundCall();
        }
        Log.d(this, "onStateChange mCall = " + mCall);
        if (mCall != null) {
            if (RTTUtil.isRTTCall(mCall) && !mCall.isRttHidden()) {
                Log.d(this, "onStateChange mCall.getState() = " + mCall.getState() +
                        " mCall.isTheOtherPartyOnHold(): " + mCall.isTheOtherPartyOnHold());

                // State 8 is the local hold state
                if (mCall.getState() == Call.State.ONHOLD && isKeypadShowing() && getUi() != null) {
                    // The flag goes from true to false, matching the toggleKeypad(false) call that
                    // closes the keypad on screen.
                    setKeypadVisibility(!mIsKeypadShowing);
                    getUi().toggleKeypad(false);
                }

                // Either local hold or the remote party holding counts as hold for the UI.
                if (mCall.getState() == Call.State.ONHOLD || mCall.isTheOtherPartyOnHold()) {// UI hold
                    if (!isRttCallOnHold) {
                        isRttCallOnHold = true;
                        showVoiceBar();
                        enableRttMsgBox(false);
                        if (getUi() != null) {
                            getUi().resetRttSendMessage();
                        }
                    }
                } else {
                    if (isRttCallOnHold) {
                        isRttCallOnHold = false;
                        showVoiceBar();
                        enableRttMsgBox(true);
                    }
                }
                // Under these feature flags the on-hold layout appears only when the other party
                // holds and the call is not locally held, disconnecting or disconnected; every
                // other case hides it.
                if (InCallUIFeature.hasFeature("vzw_volte_ui") && getUi() != null) {
                    if (InCallUIFeature.hasFeature("us_show_on_hold") &&
                            mCall.isTheOtherPartyOnHold() && mCall.getState() != Call.State.ONHOLD &&
                            mCall.getState() != Call.State.DISCONNECTING && mCall.getState() != Call.State.DISCONNECTED) {
                        getUi().showOnholdLayout(true);
                    } else {
                        getUi().showOnholdLayout(false);
                    }
                }
            }
        }
        Log.d(this, "RTTPresenter mCall = " + mCall);
    }

    private void enableRttMsgBox(boolean enable) {
        if (getUi() != null) {
            getUi().enableRttMsgBox(enable);
        }
    }

    private void enableRttVoiceBar(boolean enable) {
        RTTUi ui = getUi();
        if (ui != null) {
            ui.enableRttVoiceBar(enable);
        }
    }

    /**
     * Handle dtmf keypresses.
     */
    public final void processDtmf(char c) {
            // Finds the target call in the outgoing, active, background order, echoes a keypad
            // character into the RTT text field, then sends the tone.
            Log.d(this, "Processing dtmf key " + c);
            Call call = CallList.getInstance().getOutgoingCall();
            if (call == null){
                call = CallList.getInstance().getActiveCall();
            }
            if (call == null){
                call = CallList.getInstance().getBackgroundCall();
            }

            // Only the twelve keypad characters (digits, star, pound) are acted on; anything else
            // is logged and dropped.
            if (PhoneNumberUtils.is12Key(c) && call!= null) {
                Log.d(this, "updating display and sending dtmf tone for '" + c + "'");
                // Append the key to the text box.

                if (getUi() != null) {
                    getUi().appendDigitsToField(c);
                }

                // The CS video check looks only at the outgoing or active call. For a CS video
                // call the digit goes through its video adapter instead of Telecom; otherwise the
                // tone plays on the call found above.
                Call mCall = CallList.getInstance().getOutgoingCall();
                if (mCall == null) {
                    mCall = CallList.getInstance().getActiveCall();
                }

                // For CS video calls send the DTMF through the video adapter, otherwise play the tone.
                if (mCall != null && CallTypeUtils.isCSVideoCall(mCall)) {
                    mCall.getVideoAdapter().sendDTMF(String.valueOf(c));
                } else {
                    TelecomAdapter.getInstance().playDtmfTone(call.getId(), c);
                }
            } else {
                Log.d(this, "ignoring dtmf request for '" + c + "'");
            }
    }


    /**
     * Stops playing the remote DTMF tone for a call.
     */
    public void stopDtmf() {
            // Uses the same call-selection order as processDtmf and does nothing when there is no
            // call.
            Call call = CallList.getInstance().getOutgoingCall();
            if (call == null){
                call = CallList.getInstance().getActiveCall();
            }
            if (call == null){
                call = CallList.getInstance().getBackgroundCall();
            }
            if (call != null){
                Log.d(this, "stopping remote tone");
                TelecomAdapter.getInstance().stopDtmfTone(call.getId());
            }
    }

    /**
     * Records the flag only; the keypad on screen changes through toggleKeypad or the UI.
     */
    public void setKeypadVisibility(boolean isVisible) {
        Log.d(this, "setKeypadVisibility()..." + isVisible);
        mIsKeypadShowing = isVisible;
    }

    public boolean isKeypadShowing() {
        Log.d(this, "isKeypadShowing()..." + mIsKeypadShowing);
        return mIsKeypadShowing;
    }

    public void hideSoftInput(boolean is) {
        if (getUi() != null) {
            getUi().hideSoftInput(is);
        }
    }

    /**
     * Flips the keypad flag and shows or hides the keypad. The message box is enabled only when
     * the keypad is closed and the displayed call is not held locally or remotely. Example: the
     * keypad was open on an active call, so the flag becomes false, the keypad hides and the box
     * is enabled. With the call on hold the box stays disabled.
     */
    public void toggleKeypad() {
        setKeypadVisibility(!mIsKeypadShowing);
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        boolean isHold = call != null &&
                (call.getState() == Call.State.ONHOLD || call.isTheOtherPartyOnHold());
        if (getUi() != null) {
            getUi().toggleKeypad(isKeypadShowing());
        }
        if (getUi() != null) {
            getUi().enableRttMsgBox(isKeypadShowing() || isHold ? false : true);
        }
    }

    /**
     * Forwards visualizer bytes to the voice bar; they are dropped when no UI is attached.
     */
    public void updateVoiceBar(byte[] data) {
        RTTUi ui = getUi();
        if (ui != null) {
            ui.updateVoiceBar(data);
        }
    }
}
