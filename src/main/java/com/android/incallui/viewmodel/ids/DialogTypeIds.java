/*
 * Enumerates dialog kinds by identifier, from NONE through the upgrade-to-video error.
 */
package com.android.incallui.viewmodel.ids;

/** DialogTypeIds */
public enum DialogTypeIds {
  NONE,
  MERGE_NOT_ALLOW,
  MERGE_RTT,
  POST_CHAR_WAIT,
  POST_CHAR_PAUSE,
  SELECT_PHONE_ACCOUNT,
  RTT_CHAT_DELETION,
  RTT_CHAT_DELETION_GUIDE,
  RTT_ERROR_MESSAGE,
  UPGRADE_TO_VIDEO_ERROR;
}
