/*
 * Enumerates the in-call button identifiers and offers lookups: matching against a varargs list,
 * conversion from an integer ordinal with INVALID as the fallback, and a check against a fixed set
 * of toggle buttons kept in the nested ButtonSet.
 */
package com.android.incallui.viewmodel.ids;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** ButtonIds */
public enum ButtonIds {
  INVALID,
  UPGRADE,
  BLUETOOTH,
  TOGGLE_MUTE,
  TOGGLE_DIALPAD,
  UNHOLD,
  SWAP,
  MANAGE_CONFERENCE,
  CONFERENCE_SPLIT,
  CONFERENCE_DROP,
  CONFERENCE_DELETE,
  SEND_MESSAGE,
  START_RTT,
  STOP_RTT,
  RTT_CHAT,
  PULL_EXTERNAL_CALL,
  OPTION_MENU,
  VIEW_CONTACT,
  ADD_CONTACT,
  BLOCK_NUMBER,
  VOICE_CALL_AGAIN,
  RTT_CALL_AGAIN,
  REJECT_MESSAGE_HANDLE_NORMAL,
  REJECT_MESSAGE_HANDLE_BLOCK_REPORT,
  REJECT_MESSAGE_ADD_REMINDER,
  ACCEPT,
  ACCEPT_AS_VOICE,
  REJECT,
  END_CALL,
  CONNECT_TO_PHONE,
  CONNECT_TO_WEARABLE,
  CONTROL_VOLUME;

  /** Returns whether any button ID matches the ones provided as parameters. */
  public boolean anyMatch(ButtonIds... buttonIds) {
    return Arrays.stream(buttonIds).anyMatch(any -> any == this);
  }

  public static boolean isToggleButton(ButtonIds buttonId) {
    return ButtonSet.TOGGLE_BUTTON.contains(buttonId);
  }

  /** Return ButtonIds value from integer value */
  public static ButtonIds getButtonId(int id) {
    // Matches by ordinal, so the integer must follow declaration order; for example 3 yields
    // TOGGLE_MUTE, while -1 or 32 yields INVALID.
    return Arrays.stream(ButtonIds.values())
        .filter(buttonId -> buttonId.ordinal() == id)
        .findFirst()
        .orElse(INVALID);
  }

  public static class ButtonSet {
    static final List<ButtonIds> TOGGLE_BUTTON;

    static {
      List<ButtonIds> btn = new ArrayList<>();

      btn.add(ButtonIds.TOGGLE_MUTE);
      btn.add(ButtonIds.BLUETOOTH);

      // Wrapped unmodifiable so the shared toggle set, only mute and Bluetooth, cannot change
      // after class initialization.
      TOGGLE_BUTTON = Collections.unmodifiableList(btn);
    }

    /** Clients do not instantiate this. */
    private ButtonSet() {}
  }
}
