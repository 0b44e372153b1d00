package com.android.incallui.viewmodel.ids;

/** UI callStates class for decline message item. */
public enum DeclineMessageIds {
  /**
   * INVALID is declared first, so it has ordinal 0.
   */
  INVALID,
  NORMAL,
  REPORT_NUMBER,
  BLOCK_NUMBER,
  ADD_REMINDER,
  COMPOSE_MESSAGE,
  ANSWER_MEMO,
  ANSWER_MEMO_SUB_HEADER;
}
