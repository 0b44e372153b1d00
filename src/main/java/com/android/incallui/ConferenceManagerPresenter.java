/*
 * Builds up to five conference rows from the call list and keeps their call times ticking. init
 * reads the active or held conference call, keeps its child calls that the call list still knows,
 * and pushes one row for each to the attached screen, hiding the rest. The separate and end
 * actions look up a row's call in the list from the last init, so a row index is only valid until
 * the next init. The CallTimer runs on the main looper and repaints each row's elapsed time once a
 * second until it is stopped or the screen detaches.
 */
package com.android.incallui;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Presenter of the conference manager: one row for each participant of the conference call, with
 * its call time, from which a participant can be split off or ended.
 */
public class ConferenceManagerPresenter extends Presenter<ConferenceManagerUi> {

    /**
     * Caps both the participants kept and the rows the screen is driven through; children past the
     * fifth are dropped.
     */
    private static final int MAX_CALLERS_IN_CONFERENCE = 5;
    private static final long CALL_TIME_UPDATE_INTERVAL_MS = 1000;

    private Context mContext;
    private final List<Call> mParticipants = new ArrayList<>();
    /**
     * CallTimer.start runs this callback at once and then on each one second boundary, so the
     * times appear without waiting a tick.
     */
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
        // Cleared first so a repeat init, as after a row's fade out, rebuilds from the call list
        // rather than adding to old rows.
        mParticipants.clear();
        Call conference = callList.getActiveOrBackgroundCall();
        if (conference != null && conference.isConferenceCall()) {
            for (String childId : conference.getChildCallIds()) {
                Call child = callList.getCallById(childId);
                // A child id the call list no longer resolves is skipped, so row indexes follow
                // only the calls actually found.
                if (child != null && mParticipants.size() < MAX_CALLERS_IN_CONFERENCE) {
                    mParticipants.add(child);
                }
            }
        }
        final ConferenceManagerUi ui = getUi();
        if (ui != null) {
            // The conference's own separate capability gates every row's separate button; a row's
            // call must also allow it.
            boolean canSeparate = conference != null
                    && conference.can(android.telecom.Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE);
            ui.update(context, mParticipants, canSeparate);
            // the row screens: one row a participant, the rows left over hidden
            for (int rowId = 0; rowId < MAX_CALLERS_IN_CONFERENCE; rowId++) {
                ui.setRowVisible(rowId, rowId < mParticipants.size());
                if (rowId < mParticipants.size()) {
                    updateRow(context, ui, rowId, mParticipants.get(rowId), canSeparate);
                }
            }
        }
    }

    private void updateRow(Context context, ConferenceManagerUi ui, int rowId, Call call,
            boolean canSeparate) {
        ContactInfoCache.ContactCacheEntry entry =
                ContactInfoCache.getInstance(context).getInfo(call.getId());
        // Falls back to the number when there is no cache entry or its primary name is empty.
        String name = entry != null && !TextUtils.isEmpty(entry.namePrimary)
                ? entry.namePrimary : call.getNumber();
        ui.displayCallerInfoForConferenceRow(rowId, name, call.getNumber(),
                entry != null ? entry.label : null, null,
                entry != null ? entry.displayPhotoUri : null, entry != null ? entry.photo : null,
                entry != null && entry.photo != null, false);
        ui.setupEndButtonForRow(rowId,
                call.can(android.telecom.Call.Details.CAPABILITY_DISCONNECT_FROM_CONFERENCE));
        ui.setupSeparateButtonForRow(rowId, canSeparate
                && call.can(android.telecom.Call.Details.CAPABILITY_SEPARATE_FROM_CONFERENCE));
    }

    public int getMaxCallersInConference() {
        return MAX_CALLERS_IN_CONFERENCE;
    }

    /**
     * Splits the participant of the row off the conference.
     */
    public void separateConferenceConnection(int rowId) {
        // Out of range indexes are ignored, which covers a tap on a row whose participant left
        // since the last init.
        if (rowId >= 0 && rowId < mParticipants.size()) {
            TelecomAdapter.getInstance().separateCall(mParticipants.get(rowId).getId());
        }
    }

    /**
     * Ends the participant of the row; the row fades out first.
     */
    public void endConferenceConnection(int rowId) {
        // The fade out starts before the disconnect request, and manageConferenceUpdateAfterAnim
        // rebuilds the rows once it ends.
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
        // Does nothing until init has stored a context at least once.
        if (mContext != null) {
            init(mContext, CallList.getInstance());
        }
    }

    public void startCallTimer() {
        // Restarting cancels any pending tick first, so a second call never doubles the updates.
        mCallTimer.start(CALL_TIME_UPDATE_INTERVAL_MS);
    }

    public void stopCallTimer() {
        mCallTimer.cancel();
    }

    private void updateCallTime() {
        final ConferenceManagerUi ui = getUi();
        if (ui == null) {
            // With no screen attached the timer stops itself instead of ticking on with nothing to
            // draw.
            mCallTimer.cancel();
            return;
        }
        for (int rowId = 0; rowId < mParticipants.size(); rowId++) {
            long connectTime = mParticipants.get(rowId).getConnectTimeMillis();
            // A connect time of zero or less shows an empty label; otherwise whole seconds are
            // formatted, e.g. a call connected 75000 ms ago gives 75 s, shown as 01:15.
            String elapsed = connectTime <= 0 ? "" : DateUtils.formatElapsedTime(
                    (System.currentTimeMillis() - connectTime) / 1000);
            ui.setPrimaryCallElapsedTime(rowId, elapsed);
        }
    }
}
