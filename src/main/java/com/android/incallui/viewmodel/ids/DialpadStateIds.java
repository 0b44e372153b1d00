/*
 * Tracks dialpad state; isShowing counts opening and closing as showing.
 */
package com.android.incallui.viewmodel.ids;

public enum DialpadStateIds {
  UNKNOWN,
  CLOSED,
  CLOSING,
  OPENING,
  OPENED;

  public final boolean isShowing() {
    return this != UNKNOWN && this != CLOSED;
  }
}
