package com.android.incallui;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the conference manager: one row for each participant of the conference call, with
 * its call time, from which a participant can be split off or ended.
 */
public class ConferenceManagerPresenter extends Presenter<ConferenceManagerUi> {

    private static final int MAX_CALLERS_IN_CONFERENCE = 5;
    private static final long CALL_TIME_UPDATE_INTERVAL_MS = 1000;

    private Context mContext;
    private final List<Call> mParticipants = new ArrayList<>();
    private final CallTimer mCallTimer = new CallTimer(new Runnable() {
        @Override
        public void run() {
            updateCallTime();
        }
    });

    /**
     * Takes the participants of the active (or held) conference call.
     */
    public void init(Context context, CallList callList) {
        mContext = context;
        mParticipants.clear();
        Call conference = callList.getActiveOrBackgroundCall();
        if (conference != null && conference.isConferenceCall()) {
            for (String childId : conference.getChildCallIds()) {
                Call child = callList.getCallById(childId);
                if (child != null && mParticipants.size() < MAX_CALLERS_IN_CONFERENCE) {
                    mParticipants.add(child);
                }
            }
        }
        final ConferenceManagerUi ui = getUi();
        if (ui != null) {
            ui.update(context, mParticipants, conference != null
                    && conference.can(android.telecom.Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE));
        }
    }

    public int getMaxCallersInConference() {
        return MAX_CALLERS_IN_CONFERENCE;
    }

    /**
     * Splits the participant of the row off the conference.
     */
    public void separateConferenceConnection(int rowId) {
        if (rowId >= 0 && rowId < mParticipants.size()) {
            TelecomAdapter.getInstance().separateCall(mParticipants.get(rowId).getId());
        }
    }

    /**
     * Ends the participant of the row; the row fades out first.
     */
    public void endConferenceConnection(int rowId) {
        if (rowId >= 0 && rowId < mParticipants.size()) {
            if (getUi() != null) {
                getUi().displayConferenceDisconnectingAnimation(rowId);
            }
            TelecomAdapter.getInstance().disconnectCall(mParticipants.get(rowId).getId());
        }
    }

    /**
     * After a row's fade out, the rows are built again from the call list.
     */
    public void manageConferenceUpdateAfterAnim() {
        if (mContext != null) {
            init(mContext, CallList.getInstance());
        }
    }

    public void startCallTimer() {
        mCallTimer.start(CALL_TIME_UPDATE_INTERVAL_MS);
    }

    public void stopCallTimer() {
        mCallTimer.cancel();
    }

    private void updateCallTime() {
        final ConferenceManagerUi ui = getUi();
        if (ui == null) {
            mCallTimer.cancel();
            return;
        }
        for (int rowId = 0; rowId < mParticipants.size(); rowId++) {
            long connectTime = mParticipants.get(rowId).getConnectTimeMillis();
            String elapsed = connectTime <= 0 ? "" : DateUtils.formatElapsedTime(
                    (System.currentTimeMillis() - connectTime) / 1000);
            ui.setPrimaryCallElapsedTime(rowId, elapsed);
        }
    }
}
