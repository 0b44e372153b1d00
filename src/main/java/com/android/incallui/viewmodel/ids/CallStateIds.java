package com.android.incallui.viewmodel.ids;

import com.android.incallui.model.call.CallModelState;

import java.util.Arrays;

/** CallStateIds */
public enum CallStateIds {
  UNKNOWN,
  DIALING,
  RINGING,
  HOLDING,
  ACTIVE,
  DISCONNECTED,
  CONNECTING,
  DISCONNECTING,
  PULLING_CALL,
  ANSWERING;

  /** Returns whether call is valid. */
  public boolean isAlive() {
    // UNKNOWN, DISCONNECTING and DISCONNECTED are not alive; every other state is, including
    // RINGING, HOLDING, PULLING_CALL and ANSWERING.
    return this != UNKNOWN && !isDisconnectingOrDisconnected();
  }

  /** Returns whether call is ringing. */
  public final boolean isRinging() {
    return this == RINGING;
  }

  /** Returns whether call is answering. */
  public final boolean isAnswering() {
    return this == ANSWERING;
  }

  /** Returns whether call is connecting. */
  public boolean isConnecting() {
    return this == CONNECTING;
  }

  /** Returns whether call is dialing. */
  public boolean isDialing() {
    return this == DIALING;
  }

  /** Returns whether call is active. */
  public boolean isActive() {
    return this == ACTIVE;
  }

  /** Returns whether call is holding. */
  public boolean isHolding() {
    return this == HOLDING;
  }

  /** Returns whether call is disconnecting. */
  public boolean isDisconnecting() {
    return this == DISCONNECTING;
  }

  /** Returns whether call is disconnected. */
  public boolean isDisconnected() {
    return this == DISCONNECTED;
  }

  /** Returns whether call is currently pulling. */
  public final boolean isPulling() {
    return this == PULLING_CALL;
  }

  /** Returns whether call is ringing or answering. */
  public final boolean isRingingOrAnswering() {
    return isRinging() || isAnswering();
  }

  /** Returns whether call is outgoing. */
  public final boolean isOutgoing() {
    return isConnecting() || isDialing();
  }

  /** Returns whether call is holding or active. */
  public final boolean isDuring() {
    // Only HOLDING and ACTIVE count; ANSWERING and PULLING_CALL do not.
    return isHolding() || isActive();
  }

  /** Returns whether call is disconnecting or disconnected. */
  public final boolean isDisconnectingOrDisconnected() {
    return isDisconnecting() || isDisconnected();
  }

  /** Returns whether any matches. */
  public final boolean anyMatch(CallStateIds... others) {
    return Arrays.stream(others).anyMatch(any -> any == this);
  }

  /** Returns the CallStates enums mapped to the CallStateIds */
  public static CallStateIds mapToCallStateIds(
      CallModelState callState, CallStateIds fallbackIfStateNotFound) {
    // A null callState throws NullPointerException here. ACTIVE_ON_HOLD becomes ACTIVE and
    // RINGING_ANSWERED becomes ANSWERING.
    switch (callState) {
      case CONNECTING:
        return CONNECTING;
      case DIALING:
        return DIALING;
      case RINGING:
        return RINGING;
      case RINGING_ANSWERED:
        return ANSWERING;
      case ACTIVE:
        return ACTIVE;
      case ACTIVE_ON_HOLD:
        return ACTIVE;
      case HOLDING:
        return HOLDING;
      case DISCONNECTING:
        return DISCONNECTING;
      case DISCONNECTED:
        return DISCONNECTED;
      case PULLING_CALL:
        return PULLING_CALL;
      // Any other model state gives the caller's fallback, which is the only path that can return
      // UNKNOWN.
      default:
        break;
    }
    return fallbackIfStateNotFound;
  }
}
