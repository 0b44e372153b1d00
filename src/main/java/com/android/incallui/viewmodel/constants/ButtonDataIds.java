/*
 * Plain identifiers for button data entries, with no fields or behavior.
 */
package com.android.incallui.viewmodel.constants;

public enum ButtonDataIds {
  INVALID,
  VIEW_CONTACT,
  DIALPAD,
  BLUETOOTH,
  SPEAKER,
  HOLD,
  VOICE_CALL_AGAIN_PRIMARY,
  VIDEO_CALL_AGAIN,
}
