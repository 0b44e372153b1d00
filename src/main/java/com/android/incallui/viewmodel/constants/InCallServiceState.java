/*
 * Service lifecycle states as a plain enum, with no attached behavior.
 */
package com.android.incallui.viewmodel.constants;

public enum InCallServiceState {
  IDLE,
  READY,
  STAND_BY
}
