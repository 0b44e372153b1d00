/*
 * Holds a TTY mode as one of four int constants, where zero means off.
 */
package com.android.incallui.model.tty;

public interface TtyModeModel {
  static final int TTY_OFF = 0;
  static final int TTY_FULL = 1;
  static final int TTY_HCO = 2;
  static final int TTY_VCO = 3;

  void setTtyMode(int newState);

  int getTtyMode();

  boolean isTtyMode();

  boolean hasBeenTtyMode();
}
