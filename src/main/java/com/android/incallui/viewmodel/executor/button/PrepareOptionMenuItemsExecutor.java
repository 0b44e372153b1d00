package com.android.incallui.viewmodel.executor.button;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

/**
 * Handles the {@link OptionMenuControlData} and contains other data the dialog needed for {@link
 * com.android.incallui.viewmodel.dialog.DialogDisplayDataController}.
 */
public interface PrepareOptionMenuItemsExecutor extends ExecutorLifecycle {

  /**
   * Gets the live data containing menu item data for dialog display.
   *
   * <p>Updating triggers when there are new calls from {@link
   * com.android.incallui.viewmodel.depot.call.primary.PrimaryCallDepot}.
   */
  LiveData<OptionMenuControlData> getOptionMenuControlLiveData();

  /** Check whether needs update related to option menu control. */
  void checkAndUpdate();

  /** Gets option menu control data if existed. */
  default OptionMenuControlData getOptionMenuControlData() {
    return getOptionMenuControlLiveData().getValue();
  }
}
