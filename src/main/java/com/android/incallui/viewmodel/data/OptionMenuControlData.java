package com.android.incallui.viewmodel.data;

import com.android.incallui.viewmodel.executor.command.Command;
import com.android.incallui.viewmodel.ids.OptionMenuIds;

import java.util.List;

/**
 * The option menu's items, which menu is active and selected, and the commands that show and
 * dismiss it. Built by OptionMenuControlDataBuilder.
 */
public interface OptionMenuControlData {

  OptionMenuIds getActiveOptionMenuIds();

  OptionMenuIds getSelectedOptionMenuIds();

  List<ButtonData> getMenuItemList();

  Command getShowCommand();

  void show();

  Command getDismissCommand();

  void dismiss();
}
