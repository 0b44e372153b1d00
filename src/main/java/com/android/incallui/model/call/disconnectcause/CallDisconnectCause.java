/*
 * Defines the read-only view of a call disconnect cause: numeric codes, texts, a reason and a
 * DisplayType that each implementation picks.
 */
package com.android.incallui.model.call.disconnectcause;

import java.util.Arrays;

/** Interface of Call Disconnect Cause */
public interface CallDisconnectCause {

  enum DisplayType {
    NONE,
    DEFAULT,
    CONNECT_TO_PHONE_ICON,
    FULL_TOAST;

    public boolean isDefault() {
      return this == DEFAULT || this == CONNECT_TO_PHONE_ICON;
    }

    /**
     * Looks up a constant by ordinal; any ordinal outside 0 to 3, such as -1 or 9, falls back to
     * NONE.
     */
    public static DisplayType find(int ordinal) {
      return Arrays.stream(DisplayType.values())
          .filter(e -> e.ordinal() == ordinal)
          .findFirst()
          .orElse(NONE);
    }
  }

  int getCode();

  String getDescription();

  String getLabel();

  String getReason();

  int getTelephonyDisconnectCode();

  DisplayType getDisplayType();
}
