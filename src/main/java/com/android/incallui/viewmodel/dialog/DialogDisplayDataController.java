/*
 * Exposes the dialog display data as LiveData and a way to dismiss it.
 */
package com.android.incallui.viewmodel.dialog;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.data.DialogDisplayData;

public interface DialogDisplayDataController {

  LiveData<DialogDisplayData> getDialogDisplayLiveData();

  void dismissDialogDisplayData();

  /**
   * Dismisses only when a value exists and reports isShowing, so a null or hidden dialog leads to
   * no call.
   */
  default void onDismissDialogDisplayData() {
    DialogDisplayData dialogDisplayData = getDialogDisplayLiveData().getValue();
    if (dialogDisplayData != null && dialogDisplayData.isShowing()) {
      dismissDialogDisplayData();
    }
  }
}
