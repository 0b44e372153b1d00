package com.android.incallui.viewmodel.ids;

/** Touch History types to keep undo history. */
public enum TouchHistoryIds {
  /**
   * Each id is a separate bit, so ids can be combined: UPGRADE_BUTTON | HOLD_BUTTON = 0x5.
   */
  UPGRADE_BUTTON(0x1),
  MUTE_BUTTON(0x2),
  HOLD_BUTTON(0x4);

  public final int id;

  TouchHistoryIds(int i) {
    id = i;
  }
}
