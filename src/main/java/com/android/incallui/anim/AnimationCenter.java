/*
 * Keeps one AnimationElement per element id and passes each animate or revert command to all of
 * them. It registers itself with the InCallPresenter singleton when constructed, and only clear()
 * unregisters it, so clear must be called to stop state updates. On each in-call state change it
 * reads the first displayed call. It starts the end animation when that call newly disconnects,
 * reverts it when the call leaves the disconnected state, and runs the active animation on a move
 * from outgoing to in-call. The previous call state and an end-animation flag carry over between
 * state changes.
 */
package com.android.incallui.anim;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.Log;
import com.android.incallui.util.SystemServiceUtils;

import java.util.concurrent.ConcurrentHashMap;

public class AnimationCenter implements InCallPresenter.InCallStateListener {

    private static final String TAG = "AnimationCenter";

    /**
     * Keyed by getElementId(); add() keeps at most one element per id.
     */
    private final ConcurrentHashMap<Integer, AnimationElement>
            elements = new ConcurrentHashMap<>();

    /**
     * True from animateForEnd until revertForEnd, so onStateChange neither restarts a running end
     * animation nor reverts one that is not running.
     */
    private boolean isAlreadyEndAnimationRunning = false;

    /**
     * State of the first displayed call as last seen by onStateChange; the presenter's oldState
     * parameter is not used for this.
     */
    private int oldState;

    public AnimationCenter() {
        InCallPresenter.getInstance().addListener(this);
    }

    private void animateForActive() {
        for (final AnimationElement element : elements.values()) {
            element.animateForActive();
        }
    }

    private void revertForEnd() {
        Log.d(TAG, "revertForEnd...", true);
        for (final AnimationElement element : elements.values()) {
            element.revertForEnd();
        }
        isAlreadyEndAnimationRunning = false;
    }

    /**
     * An element already registered under the same id is cleared and dropped before the new one is
     * stored, e.g. adding a second VOICE_CALL_CARD_COMMON element discards the first.
     */
    public void add(final AnimationElement lElements) {
        final int elementId = lElements.getElementId();
        if (elements.containsKey(elementId)) {
            elements.get(elementId).clear();
            elements.remove(elementId);
        }
        elements.put(elementId, lElements);
    }

    public void animateForAnswer(final int toTopPadding) {
        for (final AnimationElement element : elements.values()) {
            element.animateForAnswer(toTopPadding);
        }
    }

    public void animateForDialpad(final boolean visible) {
        for (final AnimationElement element : elements.values()) {
            element.animateForDialpad(visible);
        }
    }

    public void animateForEnd() {
        Log.d(TAG, "animateForEnd...", true);
        for (final AnimationElement element : elements.values()) {
            element.animateForEnd();
        }
        isAlreadyEndAnimationRunning = true;
    }

    public void animateForManager(final boolean visible) {
        for (final AnimationElement element : elements.values()) {
            element.animateForManager(visible);
        }
    }

    public void clear() {
        InCallPresenter.getInstance().removeListener(this);
        for (final AnimationElement element : elements.values()) {
            element.clear();
        }
        elements.clear();
    }

    /**
     * Returns null when no element has that id.
     */
    public AnimationElement getElement(int elementId) {
        return elements.containsKey(elementId) ? elements.get(elementId) : null;
    }

    public void onDialpadVisibilityChange(final boolean isVisible) {
        for (final AnimationElement element : elements.values()) {
            element.onDialpadVisibilityChange(isVisible);
        }
    }

    @Override
    public void onStateChange(InCallPresenter.InCallState oldState,
                              InCallPresenter.InCallState newState, CallList callList) {

        // Reads the call from the CallList singleton; with no call to display it returns before
        // recording anything, so this.oldState keeps its earlier value.
        final Call call = CallList.getInstance().getFirstCallToDisplay(null);
        if (call == null) {
            return;
        }
        final int newVoiceCallState = call.getState();
        Log.d(TAG, "onStateChange: [" + Call.State.toString(this.oldState) +
                "] -> [" + Call.State.toString(newVoiceCallState) + "]", true);

        boolean isForegroundActiveCall = CallList.getInstance().hasLiveCallToDisplay();

        boolean isIncomingRejectedCall = CallList.getInstance().isIncomingRejectedCall();
        if (isIncomingRejectedCall) {
            Log.d(TAG, "- incoming call is rejected", true);
        }
        boolean isIncomingMissedCall = CallList.getInstance().isIncomingMissedCall();
        if (isIncomingMissedCall) {
            Log.d(TAG, "- incoming call is missed", true);
        }

        // The end animation needs a move into DISCONNECTED from any other state, no end animation
        // already running, no other live call to display, and neither the rejected nor the missed
        // incoming-call flag set.
        if (!isAlreadyEndAnimationRunning && (this.oldState != Call.State.DISCONNECTED) &&
                newVoiceCallState == Call.State.DISCONNECTED &&
                !isForegroundActiveCall && !isIncomingRejectedCall && !isIncomingMissedCall) {
            SystemServiceUtils.boostCPU(InCallApp.getInstance());
            animateForEnd();
        } else if (isAlreadyEndAnimationRunning &&
                newVoiceCallState != Call.State.DISCONNECTED) {
            // Reached only while an end animation is running and the displayed call's state is no
            // longer DISCONNECTED.
            SystemServiceUtils.boostCPU(InCallApp.getInstance());
            revertForEnd();
        }

        if (Call.State.isOutgoing(this.oldState) && Call.State.isInCall(newVoiceCallState)) {
            SystemServiceUtils.boostCPU(InCallApp.getInstance());
            animateForActive();
        }

        // Every element then gets the raw state transition, after the shared animations above have
        // started.
        for (final AnimationElement element : elements.values()) {
            element.onStateChange(this.oldState, newVoiceCallState);
        }

        // Recorded last so the checks and elements above compare against the previous state.
        this.oldState = newVoiceCallState;
    }

    public void remove(int elementId) {
        if (elements.containsKey(elementId)) {
            elements.get(elementId).clear();
            elements.remove(elementId);
        }
    }

    public void revertForAnswer() {
        for (final AnimationElement element : elements.values()) {
            element.revertForAnswer();
        }
    }

    public void revertForManager(final boolean top) {
        for (final AnimationElement element : elements.values()) {
            element.revertForManager(top);
        }
    }

}
