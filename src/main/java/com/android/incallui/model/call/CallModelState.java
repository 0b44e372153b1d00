/*
 * Lists the model states of a call, each with an int state code. Some constants share a code:
 * RINGING and RINGING_ANSWERED both use 2, and ACTIVE and ACTIVE_ON_HOLD both use 4. This makes
 * model states finer than codes. A code lookup therefore returns only the first constant declared
 * for that code. The predicates group constants by identity through anyMatch.
 */
package com.android.incallui.model.call;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Enumeration for model state of a call.
 */
public enum CallModelState {
    /**
     * The code -1 belongs only to INVALID, so findCallModelState(-1) returns INVALID.
     */
    INVALID(-1),
    NEW(0),
    RINGING(2),
    /**
     * This constant shares code 2 with RINGING, which is declared earlier, so
     * findCallModelState(2) never returns RINGING_ANSWERED.
     */
    RINGING_ANSWERED(2),
    SELECT_PHONE_ACCOUNT(8),
    CONNECTING(9),
    DIALING(1),
    ACTIVE(4),
    /**
     * This constant shares code 4 with ACTIVE, so a code lookup of 4 always returns ACTIVE.
     */
    ACTIVE_ON_HOLD(4),
    HOLDING(3),
    DISCONNECTING(10),
    DISCONNECTED(7),
    PULLING_CALL(11);

    /**
     * Ordered with ringing states first and PULLING_CALL last. It leaves out INVALID, NEW and
     * SELECT_PHONE_ACCOUNT.
     */
    public static final CallModelState[] PRIORITY_LIST = new CallModelState[] {
            RINGING,
            RINGING_ANSWERED,
            CONNECTING,
            DIALING,
            ACTIVE,
            ACTIVE_ON_HOLD,
            HOLDING,
            DISCONNECTING,
            DISCONNECTED,
            PULLING_CALL
    };

    /**
     * Holds every constant except INVALID, in an order that differs from declaration order. The
     * list is unmodifiable, so add or remove calls throw UnsupportedOperationException.
     */
    public static final List<CallModelState> CALL_MODEL_STATES = Collections.unmodifiableList(
            new ArrayList<CallModelState>() {{
                add(NEW);
                add(SELECT_PHONE_ACCOUNT);
                add(CONNECTING);
                add(PULLING_CALL);
                add(DIALING);
                add(RINGING);
                add(RINGING_ANSWERED);
                add(ACTIVE);
                add(ACTIVE_ON_HOLD);
                add(HOLDING);
                add(DISCONNECTING);
                add(DISCONNECTED);
            }});

    /**
     * This code is not unique per constant, so compare constants, not codes, to tell the states
     * apart.
     */
    public final int state;

    public final int getState() {
        return state;
    }

    public final boolean isRinging() {
        return anyMatch(RINGING, RINGING_ANSWERED);
    }

    public final boolean isRingingNotAnswered() {
        return (this == RINGING);
    }

    public final boolean isRingingAnswered() {
        return (this == RINGING_ANSWERED);
    }

    public final boolean isSelectPhoneAccount() {
        return (this == SELECT_PHONE_ACCOUNT);
    }

    public final boolean isConnecting() {
        return (this == CONNECTING);
    }

    public final boolean isDialing() {
        return (this == DIALING);
    }

    public final boolean isConnectingOrDialing() {
        return anyMatch(CONNECTING, DIALING);
    }

    /**
     * True for DIALING and the three in-call states. It is false for CONNECTING and
     * SELECT_PHONE_ACCOUNT, although isOutgoing counts both of them.
     */
    public final boolean isOffHook() {
        return isDialing() || isInCall();
    }

    public final boolean isOutgoing() {
        return anyMatch(SELECT_PHONE_ACCOUNT, CONNECTING, DIALING);
    }

    public final boolean isOutgoingOrIncall() {
        return isOutgoing() || isInCall();
    }

    public final boolean isActive() {
        return (this == ACTIVE);
    }

    public final boolean isActiveOrActiveOnHold() {
        return anyMatch(ACTIVE, ACTIVE_ON_HOLD);
    }

    public final boolean isHolding() {
        return (this == HOLDING);
    }

    public final boolean isHoldingOrOnHold() {
        return anyMatch(HOLDING, ACTIVE_ON_HOLD);
    }

    public final boolean isActiveOnHold() {
        return (this == ACTIVE_ON_HOLD);
    }

    public final boolean isInCall() {
        return anyMatch(ACTIVE, HOLDING, ACTIVE_ON_HOLD);
    }

    /**
     * True for every constant except those four, so SELECT_PHONE_ACCOUNT and PULLING_CALL count as
     * alive.
     */
    public final boolean isAlive() {
        return !anyMatch(INVALID, NEW, DISCONNECTING, DISCONNECTED);
    }

    public final boolean isDisconnected() {
        return this == DISCONNECTED;
    }

    public final boolean isDisconnecting() {
        return this == DISCONNECTING;
    }

    public final boolean isDisconnectingOrDisconnected() {
        return isDisconnecting() || isDisconnected();
    }

    CallModelState(int state) {
        this.state = state;
    }

    /**
     * Compares by identity. With no arguments, the stream is empty and the result is false.
     */
    public boolean anyMatch(CallModelState... states) {
        return Arrays.stream(states)
                .anyMatch(state -> state == CallModelState.this);
    }

    /**
     * Scans values() in declaration order. An unmatched code such as 5 or 6 falls back to NEW
     * rather than INVALID.
     */
    public static CallModelState findCallModelState(int state) {
        return Arrays.stream(CallModelState.values())
                .filter(s -> s.getState() == state)
                .findFirst().orElse(CallModelState.NEW);
    }
}
