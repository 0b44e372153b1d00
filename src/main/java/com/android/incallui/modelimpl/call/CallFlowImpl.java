/*
 * Decides which call models are the foreground and background calls and tells registered listeners
 * when that choice changes. Call additions, removals and state changes all end in
 * onCallModelsChanged, which rebuilds both choices from the repository's calls and notifies
 * listeners only when one of them changes. The foreground call is picked by walking
 * CallModelState.PRIORITY_LIST; the background call is a holding call other than that pick. A
 * disconnected foreground call is kept in mLastDisconnected so it can still be shown until a live
 * call replaces it. Audio-state, can-add-call and disconnect events are passed straight to their
 * own listener lists.
 */
package com.android.incallui.modelimpl.call;

import android.telecom.CallAudioState;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.common.CallModelUtils;

import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class CallFlowImpl implements CallFlow {

    private static final String TAG = "CallFlowImpl";

    private final CallDataSource mCallRepository;

    /**
     * The listener lists are copy-on-write, so a listener may register or unregister from inside a
     * callback without breaking the loop that is calling it. Each add method skips a listener that
     * is already present.
     */
    private final List<CallFlowEventListener> mCallFlowEventListeners = new CopyOnWriteArrayList<>();
    private final List<OnDisconnectCallListener> mOnDisconnectCallListeners = new CopyOnWriteArrayList<>();
    private final List<CallDataSource.CallAudioStateListener> mCallAudioStateListeners =
            new CopyOnWriteArrayList<>();
    private final List<CallDataSource.CanAddCallChangeListener> mCanAddCallChangeListeners =
            new CopyOnWriteArrayList<>();

    /**
     * Current foreground pick from the last recompute; it can be null when no call matches any
     * priority state.
     */
    private CallModel mPrimary;
    /**
     * A holding call that is never the same object as mPrimary, or null.
     */
    private CallModel mBackground;
    /**
     * Holds a disconnected foreground call so getForegroundCallModel can still return it after it
     * is no longer primary; cleared by a live primary, by clear, or when the last event listener
     * leaves.
     */
    private CallModel mLastDisconnected;

    /**
     * Only the CallDataSource view of the repository is kept.
     */
    CallFlowImpl(final CallRepository callRepository) {
        mCallRepository = callRepository;
    }

    @Override
    public void addCallFlowEventListener(final CallFlowEventListener callFlowEventListener,
                                         final int priority) {
        // A new listener is sent the current state right away: connected, then the background call
        // if any, then the foreground call, which may be the last disconnected one. Example: with
        // two listeners present, priority 0 puts it first, and priority 5 appends it at index 2.
        if (!mCallFlowEventListeners.contains(callFlowEventListener)) {
            Logger.d(getTag(), "addCallFlowEventListener, priority : " +
                    priority + ", " + callFlowEventListener);
            // Insert at the priority index when possible, otherwise append
            if (mCallFlowEventListeners.size() > priority) {
                mCallFlowEventListeners.add(priority, callFlowEventListener);
            } else {
                mCallFlowEventListeners.add(callFlowEventListener);
            }
            callFlowEventListener.onCallFlowConnected();
            if (mBackground != null) {
                callFlowEventListener.onBackgroundCallChanged(mBackground);
            }
            CallModel foreground = getForegroundCallModel();
            if (foreground != null) {
                callFlowEventListener.onForegroundCallChanged(foreground);
            }
        }
    }

    @Override
    public void removeCallFlowEventListener(final CallFlowEventListener callFlowEventListener) {
        if (mCallFlowEventListeners.contains(callFlowEventListener)) {
            Logger.d(getTag(), "removeCallFlowEventListener, " + callFlowEventListener);
            mCallFlowEventListeners.remove(callFlowEventListener);
            callFlowEventListener.onCallFlowDisconnected();
        }
        // This runs even when the listener was not registered; once no event listener is left, a
        // finished call is not replayed to the next listener that joins.
        if (mLastDisconnected != null && mCallFlowEventListeners.isEmpty()) {
            Logger.i(getTag(), "CallUIPerf: removeCallFlowEventListener, " +
                    "The last disconnected CallModel is cleared");
            mLastDisconnected = null;
        }
    }

    @Override
    public void addCallAudioStateListener(
            final CallDataSource.CallAudioStateListener callAudioStateListener) {
        if (!mCallAudioStateListeners.contains(callAudioStateListener)) {
            mCallAudioStateListeners.add(callAudioStateListener);
        }
    }

    @Override
    public void removeCallAudioStateListener(
            final CallDataSource.CallAudioStateListener callAudioStateListener) {
        mCallAudioStateListeners.remove(callAudioStateListener);
    }

    @Override
    public void addCanAddCallChangeListener(
            final CallDataSource.CanAddCallChangeListener canAddCallChangeListener) {
        if (!mCanAddCallChangeListeners.contains(canAddCallChangeListener)) {
            mCanAddCallChangeListeners.add(canAddCallChangeListener);
        }
    }

    @Override
    public void removeCanAddCallChangeListener(
            final CallDataSource.CanAddCallChangeListener canAddCallChangeListener) {
        mCanAddCallChangeListeners.remove(canAddCallChangeListener);
    }

    @Override
    public void addOnDisconnectCallListener(final OnDisconnectCallListener onDisconnectCallListener) {
        if (!mOnDisconnectCallListeners.contains(onDisconnectCallListener)) {
            mOnDisconnectCallListeners.add(onDisconnectCallListener);
        }
    }

    @Override
    public void removeOnDisconnectCallListener(
            final OnDisconnectCallListener onDisconnectCallListener) {
        mOnDisconnectCallListeners.remove(onDisconnectCallListener);
    }

    @Override
    public void clear() {
        // Each event listener is told it is disconnected before the list is emptied. Only the
        // event and audio-state lists are emptied here; the disconnect and can-add-call lists stay
        // as they are.
        Logger.info(getTag(), "CallUIPerf: " + (mCallFlowEventListeners.isEmpty() ?
                "clear - done" : "clear - " + mCallFlowEventListeners));

        for (CallFlowEventListener callFlowEventListener : mCallFlowEventListeners) {
            callFlowEventListener.onCallFlowDisconnected();
        }
        mCallFlowEventListeners.clear();
        mCallAudioStateListeners.clear();

        mPrimary = null;
        mBackground = null;
        mLastDisconnected = null;
    }

    @Override
    public CallModel getForegroundCallModel() {
        // Falls back to the saved disconnected call only when there is no primary; returns null
        // when both are null.
        return Optional.ofNullable(mPrimary).orElse(mLastDisconnected);
    }

    @Override
    public CallModel getBackgroundCallModel() {
        return mBackground;
    }

    @Override
    public void onCallAdded(final CallModel call) {
        Logger.info(getTag(), "onCallAdded, " + call);
        // The choice is rebuilt before this object subscribes to the new call's state changes. On
        // removal the order is reversed: it unsubscribes first and then rebuilds.
        onCallModelsChanged();
        call.addCallStateChangeListener(this);
    }

    @Override
    public void onCallRemoved(final CallModel call) {
        Logger.info(getTag(), "onCallRemoved, " + call);
        call.removeCallStateChangeListener(this);
        onCallModelsChanged();
    }

    @Override
    public void onCallStateChanged(final CallModel callModel) {
        // The audio route switches to speaker only on a ringing-to-active transition whose extras
        // mark the answer as a speaker answer.
        Optional.of(mCallRepository)
                .filter(callDataSource -> isAnsweredWithSpeaker(callModel))
                .map(CallDataSource::getCallAudioController)
                .ifPresent(callAudioController -> callAudioController.setAudioRoute(
                        CallAudioState.ROUTE_SPEAKER));

        // Disconnect listeners run only for a disconnected call that the repository still lists,
        // and they run before the foreground and background choice is rebuilt.
        if (mCallRepository.getCallModels().contains(callModel) && callModel.getCallModelState().isDisconnected()) {
            for (OnDisconnectCallListener onDisconnectCallListener : mOnDisconnectCallListeners) {
                onDisconnectCallListener.onDisconnect(callModel);
            }
        }
        onCallModelsChanged();
    }

    private boolean isAnsweredWithSpeaker(final CallModel callModel) {
        CallModelState previousCallModelState = callModel.getPreviousCallModelState();
        CallModelState currentCallModelState = callModel.getCallModelState();
        return previousCallModelState.isRinging() && currentCallModelState.isActive()
                && callModel.getCallModelExtras().isAnsweredWithSpeaker();
    }

    @Override
    public void onChildrenChanged(CallModel parent, List<Integer> childCallIds) {
        // Child ids are resolved through the repository, and ids with no model are dropped.
        // Example: ids [3, 7] with only 3 known give one child. A null list gives no children.
        parent.setChildrenCallModels(Optional.ofNullable(childCallIds)
                .orElse(Collections.emptyList())
                .stream()
                .map(this::getCallModel)
                .filter(Objects::nonNull)
                .collect(Collectors.toList()));
    }

    @Override
    public void onExternalCallChanged(final CallModel callModel) {
        Logger.info(getTag(), "onExternalCallChanged, " + callModel);
        // The event is forwarded only when the repository has a call service controller.
        Optional.ofNullable(mCallRepository.getCallServiceController())
                .ifPresent(callServiceController -> callServiceController.
                        onExternalCallChanged(callModel));
    }

    private CallModel getCallModel(int callId) {
        return mCallRepository.getCallModel(callId);
    }

    @Override
    public void onCallAudioStateChanged(final CallAudioState callAudioState) {
        Logger.info(getTag(), "onCallAudioStateChanged, " + callAudioState);
        for (CallDataSource.CallAudioStateListener callAudioStateListener : mCallAudioStateListeners) {
            callAudioStateListener.onCallAudioStateChanged(callAudioState);
        }
    }

    @Override
    public void onCanAddCallChanged(final boolean canAddCall) {
        Logger.info(getTag(), "CallFlow: onCanAddCallChanged, " + canAddCall);
        for (CallDataSource.CanAddCallChangeListener canAddCallChangeListener : mCanAddCallChangeListeners) {
            canAddCallChangeListener.onCanAddCallChanged(canAddCall);
        }
    }

    /**
     * Both picks are compared with equals. If either changed, both fields are replaced together,
     * and only the side that changed is announced.
     */
    private void onCallModelsChanged() {
        CallModel foregroundNext = findPrimaryCallModel();
        CallModel secondaryCallModel = findSecondaryHoldingCallModel();

        boolean isForegroundModelSet = !Objects.equals(mPrimary, foregroundNext);
        boolean isBackgroundModelSet = !Objects.equals(mBackground, secondaryCallModel);

        if (isForegroundModelSet || isBackgroundModelSet) {
            mBackground = secondaryCallModel;
            mPrimary = foregroundNext;
        }
        // Once a live primary exists the saved disconnected call is dropped. A primary that is
        // itself disconnected is saved. When the primary becomes null, any saved call is kept, so
        // the foreground falls back to it.
        if (mLastDisconnected != null &&
                CallModelUtils.getCallModelState(mPrimary).isAlive()) {
            mLastDisconnected = null;
        } else if (CallModelUtils.getCallModelState(mPrimary).isDisconnected()) {
            Logger.info(getTag(), "CallFlow: onCallModelsChanged, " +
                    "The last disconnected CallModel is saved : " + mPrimary);
            mLastDisconnected = mPrimary;
        }

        if (mCallFlowEventListeners.isEmpty()) {
            Logger.info(getTag(), "CallFlow: onCallModelsChanged - Listeners are empty, "
                    + foregroundNext);
        }

        // The background call is announced before the foreground call.
        if (isBackgroundModelSet) {
            Logger.info(getTag(), "CallFlow: onCallModelsChanged - Background :" + mBackground);
            for (CallFlowEventListener callFlowEventListener : mCallFlowEventListeners) {
                callFlowEventListener.onBackgroundCallChanged(getBackgroundCallModel());
            }
        }

        if (isForegroundModelSet) {
            // Listeners get the getForegroundCallModel value, so they may receive the last
            // disconnected call instead of null.
            CallModel foreground = getForegroundCallModel();
            Logger.info(getTag(), "CallFlow: onCallModelsChanged - Foreground :" + foreground);
            for (CallFlowEventListener callFlowEventListener : mCallFlowEventListeners) {
                callFlowEventListener.onForegroundCallChanged(foreground);
            }
        }
    }

    private CallModel findPrimaryCallModel() {
        return findSecondaryCallModel(null);
    }

    @Override
    public CallModel findSecondaryCallModel(final CallModel primary) {
        CallModel secondary = null;
        for (CallModelState callModelState : CallModelState.PRIORITY_LIST) {
            secondary = findFirstCallModelByCallModelState(callModelState, primary);
            if (secondary != null) {
                break;
            }
        }
        return secondary;
    }

    @Override
    public boolean isEmptyCallModel() {
        return mCallRepository.getCallModels().isEmpty();
    }

    private CallModel findSecondaryHoldingCallModel() {
        // If the foreground pick is the only holding call, there is no background call.
        return findFirstCallModelByCallModelState(CallModelState.HOLDING,
                findPrimaryCallModel());
    }

    @Override
    public CallModel findFirstCallModelByCallModelState(final CallModelState... callModelStates) {
        CallModel firstCallModel = null;
        for (CallModelState callModelState : callModelStates) {
            firstCallModel = findFirstCallModelByCallModelState(
                    callModelState, null);
            if (firstCallModel != null) {
                break;
            }
        }
        return firstCallModel;
    }

    @Override
    public List<CallModel> findCallModels(final CallModelState callModelState,
                                          final CallModel otherCallModel) {
        // Only top-level calls in exactly this state are kept, excluding otherCallModel by
        // identity. Conference children are left out and the repository's order is kept.
        return Optional.of(mCallRepository)
                .map(CallDataSource::getCallModels)
                .orElse(Collections.emptyList())
                .stream()
                .filter(call -> call.getCallModelState() == callModelState)
                .filter(call -> call != otherCallModel)
                .filter(call -> !call.isChildOfConference())
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    private CallModel findFirstCallModelByCallModelState(
            final CallModelState callModelState, final CallModel otherCallModel) {
        // Among the matches a conference call comes first. Otherwise the current mPrimary is kept
        // if it matches, which keeps the choice stable among calls in the same state. Otherwise
        // the repository's first match is used. Example: ACTIVE calls [B, A] with mPrimary A give
        // A.
        List<CallModel> callModels = findCallModels(callModelState, otherCallModel);

        if (callModels.isEmpty()) {
            return null;
        }

        CallModel conferenceCall = callModels
                .stream()
                .filter(CallModel::isConferenceCall)
                .findFirst()
                .orElse(null);

        if (conferenceCall != null) {
            return conferenceCall;
        }
        return callModels.contains(mPrimary) ? mPrimary : callModels.get(0);
    }

    /**
     * Every log line in this class uses this overridable tag.
     */
    protected String getTag() {
        return TAG;
    }
}
