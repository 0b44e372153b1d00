/*
 * Integer ids for the call buttons, kept in source only and used as the values in button placement
 * lists. The ids from BUTTON_ADD_CALL to BUTTON_HIDE_SHOW_ME are single bits from 1 up to 1 << 15,
 * and several video-call ids are 1 << 15 plus a small offset.
 */
package com.android.incallui.button;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Buttons ids for all buttons that can be placed on the call fragment */
@Retention(RetentionPolicy.SOURCE)
public @interface CallButtonIds {
  int BUTTON_NONE = 0;
  int BUTTON_ADD_CALL = 1;
  int BUTTON_EXTRA_VOLUME = 1 << 1;
  int BUTTON_BLUETOOTH = 1 << 2;
  int BUTTON_SPEAKER = 1 << 3;
  int BUTTON_MUTE = 1 << 5;
  int BUTTON_DIALPAD = 1 << 4;
  int BUTTON_CAMERA = 1 << 6;
  int BUTTON_ONE_WAY_CAMERA = 1 << 7;
  int BUTTON_RECORD = 1 << 9;
  int BUTTON_SWITCH_VIDEO = 1 << 8;
  int BUTTON_HOLD = 1 << 10;
  int BUTTON_RTT = 1 << 11;
  int BUTTON_RCS_PROMOTED = 1 << 12;
  int BUTTON_RCS_SHARE = 1 << 13;
  /**
   * Base value that the next five video-call ids add their offsets of one to five to.
   */
  int BUTTON_HIDE_SHOW_ME = 1 << 15;
  int BUTTON_SWITCH_CAMERA = (1 << 15) + 1;
  int BUTTON_STOP_VIDEO_RECORD = (1 << 15) + 2;
  int BUTTON_CAMERA_ON_OFF = (1 << 15) + 3;
  int BUTTON_VIDEO_CALL_MUTE = (1 << 15) + 4;
  int BUTTON_VIDEO_CALL_SPEAKER = (1 << 15) + 5;
  int BUTTON_VIDEO_CALL_CALL_TYPE = 6;
  int BUTTON_VIDEO_CALL_ADD_CALL = 7;
}
