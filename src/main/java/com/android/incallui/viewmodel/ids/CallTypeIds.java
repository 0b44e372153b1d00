/*
 * Classifies a call's type; both modifying states count as video, so isVideoType and isVoiceType
 * are both false only for INVALID.
 */
package com.android.incallui.viewmodel.ids;

/** Call Type types */
public enum CallTypeIds {
  INVALID,
  VOICE,
  MODIFYING_ON_VOICE,
  MODIFYING_ON_VIDEO,
  VIDEO;

  public final boolean isInvalid() {
    return this == INVALID;
  }

  public final boolean isVideoType() {
    return this == VIDEO || this == MODIFYING_ON_VOICE || this == MODIFYING_ON_VIDEO;
  }

  public final boolean isVoiceType() {
    return this == VOICE;
  }
}
