package com.android.incallui.model.callerinfo;

/**
 * Reordering these constants changes their ordinal values.
 */
public enum CallerInfoPriority {
  EMERGENCY,
  CONFERENCE,
  GROUP_CALL,
  VOICE_MAIL, // Non-contact Voicemail numbers
  PRESENTATION,
  CONTACT,
  ROAMING_CENTER,
  CNAP,
  RAD,
  COMPANION,
  NUMBER, // Non-contact regular numbers
  FORMAT_NUMBER,  // Numbers requiring additional format
  UNKNOWN
}
