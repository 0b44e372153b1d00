package com.android.incallui.viewmodel.ids;

import java.util.Arrays;

/** Option Menu types. Tells which voice or video option menu should be displayed. */
public enum OptionMenuIds {
  INVALID,
  VOICE,
  VIDEO,
  VIDEO_INACTIVE,
  VIDEO_GROUP_CALL,
  VOICE_RTT;

  /** Returns whether type is taken from video section by default. */
  public boolean isVideoOptionMenu() {
    // INVALID, VOICE and VOICE_RTT are not video menus.
    return anyMatch(VIDEO, VIDEO_INACTIVE, VIDEO_GROUP_CALL);
  }

  /** Returns whether any type matches the ones provided as parameters. */
  private boolean anyMatch(OptionMenuIds... videoOptionMenuIds) {
    return Arrays.stream(videoOptionMenuIds).anyMatch(any -> any == this);
  }
}
