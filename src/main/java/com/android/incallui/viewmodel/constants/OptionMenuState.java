/*
 * Call phases; only outgoing and in-call phases allow the option menu.
 */
package com.android.incallui.viewmodel.constants;

public enum OptionMenuState {
  INVALID,
  OUTGOING,
  INCALL,
  INCOMING;

  public boolean canUseOptionMenu() {
    return this == INCALL || this == OUTGOING;
  }
}
