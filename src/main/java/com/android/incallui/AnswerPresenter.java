/*
 * Handles the incoming-call screen: showing it, answering, declining and rejecting with a text
 * message. Every action reads the call it acts on from the CallList singleton when it runs; the
 * presenter keeps no call of its own. onAnswer either accepts a video-upgrade request through
 * InCallPresenter or asks TelecomAdapter to answer. When a call is already active,
 * onAnswerWithWaitingCheck shows a dialog instead of answering. hangUpThenAnswer,
 * controlWaitingCall and onAnswerWithMerge then answer after ending calls, by a plain answer, or
 * with the merge flag set.
 */
package com.android.incallui;

import android.content.Context;
import android.text.TextUtils;

import com.android.incallui.InCallPresenter.InCallState;
import com.android.incallui.util.InCallUtils;

import java.util.List;

/**
 * Presenter of the incoming call screen: answers (asking first what to do with the calls already
 * up), declines and rejects with a message.
 */
public class AnswerPresenter extends Presenter<AnswerUi>
        implements InCallPresenter.IncomingCallListener, InCallPresenter.InCallUiListener {

    private static final String TAG = "AnswerPresenter";

    // Which calls hangUpThenAnswer ends first.
    private static final int END_ACTIVE_CALL = 0;
    private static final int END_HELD_CALL = 1;
    private static final int END_ALL_CALLS = 2;

    @Override
    public void onUiReady(AnswerUi ui) {
        super.onUiReady(ui);
        // A call that was already ringing when the Ui became ready is shown now; onIncomingCall
        // handles calls that come later.
        Call call = CallList.getInstance().getIncomingCall();
        if (call != null) {
            processIncomingCall(call);
        }
    }

    @Override
    public void onIncomingCall(InCallState oldState, InCallState newState, Call call) {
        Log.d(TAG, "onIncomingCall: " + call);
        processIncomingCall(call);
    }

    @Override
    public void onUiShowing(boolean showing) {
        // Shows the answer Ui again each time the call screen comes into view while a call still
        // rings.
        if (showing && getUi() != null && CallList.getInstance().getIncomingCall() != null) {
            getUi().showAnswerUi(true);
        }
    }

    private void processIncomingCall(Call call) {
        final AnswerUi ui = getUi();
        if (ui == null || call == null) {
            return;
        }
        // Replies are looked up by call id; when there are none, the reply list keeps what it held
        // and the answer Ui still shows.
        List<String> textMessages = CallList.getInstance().getTextResponses(call.getId());
        if (textMessages != null) {
            ui.configureRejectMsgList(textMessages);
        }
        ui.showAnswerUi(true);
    }

    /**
     * The incoming (or waiting) call that this screen answers.
     */
    private Call getIncomingCall() {
        return InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
    }

    public void onAnswer(int videoState) {
        onAnswer(videoState, getContext());
    }

    /**
     * Answers the incoming call, or accepts the video upgrade that the call asks for.
     */
    public void onAnswer(int videoState, Context context) {
        final Call call = getIncomingCall();
        if (call == null) {
            Log.e(TAG, "onAnswer: no incoming call");
            return;
        }
        Log.i(TAG, "onAnswer " + call + ", videoState=" + videoState, true);
        // When the call carries a video-upgrade request it has received, answering accepts that
        // request with the chosen videoState instead of asking Telecom to answer.
        if (call.getSessionModificationState() == Call.SessionModificationState.RECEIVED_UPGRADE_TO_VIDEO_REQUEST) {
            InCallPresenter.getInstance().acceptUpgradeRequest(videoState, context);
        } else {
            TelecomAdapter.getInstance().answerCall(call.getId(), videoState);
        }
    }

    public void onAnswerWithWaitingCheck() {
        final Call call = getIncomingCall();
        // Falls back to videoState 0 when no incoming call is found.
        onAnswerWithWaitingCheck(call == null ? 0 : call.getVideoState());
    }

    /**
     * Answers at once when no other call is up; else asks which of the calls to hold or end.
     */
    public void onAnswerWithWaitingCheck(int videoState) {
        CallList callList = CallList.getInstance();
        Call activeCall = callList.getActiveCall();
        Call heldCall = callList.getBackgroundCall();
        final AnswerUi ui = getUi();
        // Only an active call brings up the dialog: with just a held call, or with no Ui to show a
        // dialog on, the call is answered at once.
        if (activeCall == null || ui == null) {
            onAnswer(videoState);
            return;
        }
        Context context = ui.getContext();
        String title = context.getString(R.string.waiting_call_dialog_message);
        // With an active and a held call the dialog offers three choices: end the active one, end
        // the held one, or end all. With only an active call it offers to hold or end that call.
        // The names fill "%s"; nonNull keeps String.replace from getting a null replacement, which
        // it rejects with a NullPointerException.
        if (heldCall != null) {
            ui.showWaitingCallDialog(title,
                    context.getString(R.string.waiting_call_dialog_Ending)
                            .replace("%s", nonNull(getCallerName(activeCall))),
                    context.getString(R.string.waiting_call_dialog_Ending)
                            .replace("%s", nonNull(getCallerName(heldCall))),
                    context.getString(R.string.end_all_calls), videoState);
        } else {
            // Both choices name the same call, so its name is looked up once.
            String activeName = nonNull(getCallerName(activeCall));
            ui.showWaitingCallDialog(title,
                    context.getString(R.string.waiting_call_dialog_Holding)
                            .replace("%s", activeName),
                    context.getString(R.string.waiting_call_dialog_Ending)
                            .replace("%s", activeName), videoState);
        }
    }

    /**
     * Answers the call with the given id: another call that is up is held.
     */
    public void controlWaitingCall(String callId, int videoState) {
        // Only an answer request goes out; no hold request is sent from here.
        TelecomAdapter.getInstance().answerCall(callId, videoState);
    }

    public void hangUpThenAnswer(int which) {
        final Call call = getIncomingCall();
        // Uses the same videoState 0 fallback as onAnswerWithWaitingCheck.
        hangUpThenAnswer(which, call == null ? 0 : call.getVideoState());
    }

    /**
     * Ends the active call (0), the held call (1) or both (2), then answers.
     */
    public void hangUpThenAnswer(int which, int videoState) {
        CallList callList = CallList.getInstance();
        Call activeCall = callList.getActiveCall();
        Call heldCall = callList.getBackgroundCall();
        Log.i(TAG, "hangUpThenAnswer: " + which, true);
        // The held call is ended first, then the active one; each step is skipped when its call is
        // missing. For example, which = 2 with only an active call ends that call and then
        // answers. A value other than 0, 1 or 2 ends nothing but still answers.
        if ((which == END_HELD_CALL || which == END_ALL_CALLS) && heldCall != null) {
            TelecomAdapter.getInstance().disconnectCall(heldCall.getId());
        }
        if ((which == END_ACTIVE_CALL || which == END_ALL_CALLS) && activeCall != null) {
            TelecomAdapter.getInstance().disconnectCall(activeCall.getId());
        }
        onAnswer(videoState);
    }

    /**
     * Answers, and merges the call with the active one once it is up.
     */
    public void onAnswerWithMerge(int videoState) {
        onAnswer(videoState);
        // Sets only a flag in InCallUtils; this method sends no merge request itself.
        InCallUtils.setMergeAfterAnswer(true);
    }

    public void onDecline(Context context) {
        final Call call = getIncomingCall();
        if (call != null) {
            Log.i(TAG, "onDecline " + call, true);
            // false and null: the call is rejected without sending a text.
            TelecomAdapter.getInstance().rejectCall(call.getId(), false, null);
        }
    }

    public void rejectCallWithMessage(String message) {
        final Call call = getIncomingCall();
        if (call != null) {
            Log.i(TAG, "rejectCallWithMessage " + call, true);
            TelecomAdapter.getInstance().rejectCall(call.getId(), true, message);
        }
        if (getUi() != null) {
            // The message panel is hidden even when no call was found to reject.
            getUi().showRejectCallWithMessage(false);
        }
    }

    /**
     * Plays the answer handle's move, as a tap on it would.
     */
    public void animateForAnswerCall(int handle) {
        if (getUi() != null) {
            // Passes no view, only the handle id, so the Ui plays the same move as a grab of that
            // handle.
            getUi().onGrabbedStateChange(null, handle);
        }
    }

    /**
     * The contact name of the call, else its number.
     */
    public String getCallerName(Call call) {
        if (call == null) {
            return null;
        }
        // Falls back from the cached contact name to the cached number, then to the call's own
        // number. That last step covers a cache entry that is missing because the lookup has not
        // finished.
        ContactInfoCache.ContactCacheEntry entry =
                ContactInfoCache.getInstance(InCallApp.getInstance()).getInfo(call.getId());
        if (entry != null && !TextUtils.isEmpty(entry.namePrimary)) {
            return entry.namePrimary;
        }
        return entry != null && !TextUtils.isEmpty(entry.number) ? entry.number : call.getNumber();
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
