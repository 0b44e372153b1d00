package com.android.incallui.viewmodel.ids;

/** Waiting callStates class for incoming call section. */
public enum WaitingCallTypeIds {
  /**
   * INVALID is declared first, so it has ordinal 0.
   */
  INVALID,
  ANSWER,
  ANSWER_WITH_MERGE,
  HANGUP_ACTIVE_CALL_THEN_ANSWER,
  HANGUP_HOLDING_CALL_THEN_ANSWER,
  HANGUP_ALL_CALL_THEN_ANSWER
}
