/*
 * Enumerates the call technologies a call can be tagged with, NONE included.
 */
package com.android.incallui.viewmodel.ids;

/** CallTechnologyIds */
public enum CallTechnologyIds {
  NONE,
  GSM,
  CDMA,
  SIP,
  THIRD_PARTY,
  IMS;
}
