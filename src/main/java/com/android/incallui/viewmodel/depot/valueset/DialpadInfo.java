/*
 * Value set that pairs the current dialpad state id with the command that toggles the dialpad.
 */
package com.android.incallui.viewmodel.depot.valueset;

import com.android.incallui.viewmodel.depot.LiveDataValueSet;
import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.DialpadStateIds;

public interface DialpadInfo {
  DialpadStateIds getDialpadStateId();

  Command getToggleDialpadCommand();

  /** Builder for {@link DialpadInfo}. */
  interface Builder extends LiveDataValueSet.Builder<DialpadInfo> {}
}
