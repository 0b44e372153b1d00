/*
 * Adapts a Telecom Call for the model layer. On the read side it gives the raw Telecom state,
 * video call, RTT state, child ids, disconnect cause and canned responses. It also builds new
 * CallModelDetails, VideoProfileState and CallModelExtras objects and derives a CallModelState and
 * an EndingCallState. On the write side it carries call actions such as answer, reject, hold,
 * unhold, merge, conference, split, DTMF tones, account selection, putting extras and sending call
 * events.
 */
package com.android.incallui.model.call;

import android.os.Bundle;
import android.telecom.InCallService;
import android.telecom.PhoneAccountHandle;

import com.android.incallui.model.call.disconnectcause.CallDisconnectCause;
import com.android.incallui.model.call.session.VideoProfileState;

import java.util.List;

/**
 * Encapsulate TelecomCall processing.
 * For model-variable creation logic
 */
public interface TelecomCallAdapter {
    /**
     * Raw Telecom state int, as distinct from the CallModelState that
     * findCallModelStateFromTelecomCall derives.
     */
    int getTelecomCallState();

    boolean isDisconnected();

    InCallService.VideoCall getVideoCall();

    boolean isLineCtrlChanged();

    boolean hasBeenRttCall();

    RttCallModel getRttCallModel();

    boolean isRttRequestDirection();

    boolean isRttActive();

    void sendRttRequest();

    void stopRtt();

    boolean hasConferenceableCalls();

    List<Integer> getTelecomCallChildrenIdList();

    boolean hasParent();

    boolean isDisconnectingOrDisconnected();

    CallModelDetails getNewCallModelDetails();

    List<String> getCannedTextResponses();

    VideoProfileState getNewVideoProfileState();

    CallDisconnectCause getCallDisconnectCause();

    CallModelExtras getNewCallModelExtras();

    EndingCallState findEndingCallState();

    CallModelState findCallModelStateFromTelecomCall();

    void putExtraAnswerWithSpeaker();

    void putExtrasForTouchState(int touchState);

    void putExtras(Bundle extras);

    void pullExternalCall();

    void playDtmfTone(char digit);

    void stopDtmfTone();

    void sendCallEvent(String event, Bundle extras);

    void phoneAccountSelected(PhoneAccountHandle selectedAccount, boolean setDefault);

    void disconnect();

    void mergeConference();

    void hold();

    void swapConference();

    void unhold();

    void setDisconnecting();

    void answer(int videoState);

    void reject(boolean rejectWithMessage, String message);

    void splitFromConference();

    void conference();

    boolean isCallOnHoldByRemote();

    boolean isDisconnectRequestedByUser();

    boolean isForwardedCall();

    void clearOnDisconnect();
}
