/*
 * Package-private contract between a call model and the object it delegates to. Query methods
 * expose state, number, subscription, video profile, extras and the disconnect-cause factory. The
 * on-prefixed methods are entry points for telecom callbacks and call events, some with an int or
 * boolean payload. addCallFlowHistory records a method name.
 */
package com.android.incallui.modelimpl.call;

import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.InCallExtras;
import com.android.incallui.model.call.MergeState;
import com.android.incallui.model.call.disconnectcause.CallDisconnectCauseFactory;
import com.android.incallui.model.call.session.VideoProfileState;

import java.util.List;

interface CallModelDelegate {
    CallModelState getCallModelState();

    void addCallFlowHistory(String functionName);

    void onStateChanged();

    void onParentChanged();

    void onChildrenChanged();

    Integer getSubscriptionId();

    String getNumber();

    void onStateChangedForEmergencyNumber();

    boolean isChildOfConference();

    void onEmergencyNumberChangedEventReceived(boolean isEmergencyNumber);

    VideoProfileState getVideoProfileState();

    void onVideoCallChanged();

    void onConferenceableCallsChanged();

    void onEndCallEventReceived();

    void onLineCtrlEventReceived();

    void onCmcSdCallPullEventReceived();

    void onAnswerRingingCallEventReceived(int videoState);

    void onAnswerFailEventReceived(int reason);

    void onDisconnectRequestFailEventReceived();

    void onCallOnHoldByRemoteEventReceived(int holdState);

    void onCannedTextResponsesLoaded(List<String> cannedTextResponses);

    void onRttAutoDowngradedEventReceived(int reason);

    /**
     * The only set-prefixed method here; the other changes arrive as on-prefixed event calls.
     */
    void setMergeState(MergeState mergeState);

    void onRttModeChanged(int rttMode);

    void onRttRequest(int requestId);

    void onRttInitiationFailure(int rttRequestResult);

    void onRttStatusChanged(boolean isRttActivated);

    CallDisconnectCauseFactory getCallDisconnectCauseFactory();

    InCallExtras getInCallExtras();

    void onConnectedChildrenNumbersUpdated();

    /**
     * Has no payload, so any new detail values must be read from the call itself.
     */
    void onDetailsChanged();
}
