/*
 * Value set for the options menu: the items to show and the menu state, along with the item ids it
 * watches and two candidate lists.
 */
package com.android.incallui.viewmodel.depot.valueset;

import com.android.incallui.viewmodel.constants.OptionMenuState;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueSet;

import java.util.Arrays;
import java.util.List;

public interface OptionMenuItemDepot {

  interface Builder extends LiveDataValueSet.Builder<OptionMenuItemDepot> {}

  List<ButtonData> getOptionMenuItems();

  OptionMenuState getOptionMenuState();

  /**
   * Items whose changes trigger a rebuild; OPTION_MENU_STATE is watched here but appears in
   * neither candidate list.
   */
  List<LiveDataItemId> OBSERVABLE_LIVE_DATA_ITEM_SET =
      Arrays.asList(
          LiveDataItemId.OPTION_MENU_STATE,
          LiveDataItemId.TOGGLE_WEARABLE,
          LiveDataItemId.START_RTT,
          LiveDataItemId.STOP_RTT,
          LiveDataItemId.BLUETOOTH_AUDIO,
          LiveDataItemId.TOGGLE_MUTE,
          LiveDataItemId.VOLUME,
          LiveDataItemId.END_CALL_RTT_MENU,
          LiveDataItemId.TOGGLE_DIALPAD,
          LiveDataItemId.SWAP_CALL,
          LiveDataItemId.UNHOLD);

  /**
   * Candidates for a normal call; unlike the RTT list, it includes START_RTT and BLUETOOTH_AUDIO.
   */
  List<LiveDataItemId> NORMAL_CALL_OPTION_MENU_CANDIDATES =
      Arrays.asList(
          LiveDataItemId.TOGGLE_WEARABLE,
          LiveDataItemId.START_RTT,
          LiveDataItemId.STOP_RTT,
          LiveDataItemId.BLUETOOTH_AUDIO,
          LiveDataItemId.TOGGLE_DIALPAD,
          LiveDataItemId.SWAP_CALL,
          LiveDataItemId.UNHOLD);

  /**
   * Candidates for an RTT call, which adds TOGGLE_MUTE, VOLUME and END_CALL_RTT_MENU and drops
   * START_RTT and BLUETOOTH_AUDIO; UNHOLD comes first here but last in the normal list.
   */
  List<LiveDataItemId> RTT_CALL_OPTION_MENU_CANDIDATES =
      Arrays.asList(
          LiveDataItemId.UNHOLD,
          LiveDataItemId.TOGGLE_WEARABLE,
          LiveDataItemId.STOP_RTT,
          LiveDataItemId.TOGGLE_MUTE,
          LiveDataItemId.VOLUME,
          LiveDataItemId.END_CALL_RTT_MENU,
          LiveDataItemId.TOGGLE_DIALPAD,
          LiveDataItemId.SWAP_CALL);
}
