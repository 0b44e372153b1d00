/*
 * Read-only view of extra per-call data: the call-back phone account and the list of candidate
 * accounts, the original handle and extra phone id, the call component's icon and label, the
 * technology and group call types, and flags for RTT, answering with the speaker, assisted
 * dialing, participant calls and dual headsets. Every member is a getter or a boolean query, and
 * none of them changes state.
 */
package com.android.incallui.model.call;

import android.graphics.drawable.Icon;
import android.net.Uri;
import android.telecom.PhoneAccountHandle;

import com.android.incallui.model.call.session.GroupCallType;

import java.util.List;

public interface CallModelExtras {
    int getAudioRxTrackId();

    PhoneAccountHandle getCallBackPhoneAccountHandle();

    Icon getCallComponentIcon();

    String getCallComponentLabel();

    /**
     * Returns the CallTechnologyType enum rather than a raw radio type int.
     */
    CallTechnologyType getCallTechnologyType();

    int getCmcPdCallType();

    int getCmcType();

    GroupCallType getGroupCallType();

    long getUserSelectedContactId();

    String getRadDisplayNumberForOutgoing();

    String getOutgoingGroupCallInfo();

    boolean isGroupCall();

    boolean isSingleGroupCall();

    boolean isRttDisabled();

    boolean isStartCallWithRtt();

    boolean isAnsweredWithSpeaker();

    boolean isParticipantCall();

    boolean isAssistedDialing();

    boolean isDualHeadset();

    List<PhoneAccountHandle> getPhoneAccountHandleList();

    int getExtraPhoneId();

    Uri getOriginalHandle();

    int getBixbyClientTaskId();

    boolean hasBixbyClientTaskId();
}
