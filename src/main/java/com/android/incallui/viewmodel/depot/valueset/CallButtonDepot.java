/*
 * Value set that exposes the call buttons as a ButtonData list, together with fixed item-id lists
 * for the items it watches and for the button grid variants.
 */
package com.android.incallui.viewmodel.depot.valueset;

import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.depot.LiveDataItemId;
import com.android.incallui.viewmodel.depot.LiveDataValueSet;

import java.util.Arrays;
import java.util.List;

public interface CallButtonDepot {

  interface Builder extends LiveDataValueSet.Builder<CallButtonDepot> {}

  List<ButtonData> getButtonDataList();

  /**
   * Each item whose change should trigger a rebuild; it is the union of every GRID list below.
   */
  List<LiveDataItemId> OBSERVABLE_LIVE_DATA_SET =
      Arrays.asList(
          LiveDataItemId.VOLUME,
          LiveDataItemId.TOGGLE_MUTE,
          LiveDataItemId.RTT_CHAT,
          LiveDataItemId.END_CALL,
          LiveDataItemId.OPTION_MENU,
          LiveDataItemId.TOGGLE_WEARABLE,
          LiveDataItemId.PULL_EXTERNAL_CALL);

  /**
   * Four-button grid: volume, mute, options menu and end call.
   */
  List<LiveDataItemId> GRID_DEFAULT =
      Arrays.asList(
          LiveDataItemId.VOLUME,
          LiveDataItemId.TOGGLE_MUTE,
          LiveDataItemId.OPTION_MENU,
          LiveDataItemId.END_CALL);

  /**
   * Same as GRID_DEFAULT, with RTT_CHAT inserted between OPTION_MENU and END_CALL.
   */
  List<LiveDataItemId> GRID_WITH_RTT =
      Arrays.asList(
          LiveDataItemId.VOLUME,
          LiveDataItemId.TOGGLE_MUTE,
          LiveDataItemId.OPTION_MENU,
          LiveDataItemId.RTT_CHAT,
          LiveDataItemId.END_CALL);

  /**
   * Two-button grid holding only TOGGLE_WEARABLE and END_CALL.
   */
  List<LiveDataItemId> GRID_PHONE_CONNECTED =
      Arrays.asList(LiveDataItemId.TOGGLE_WEARABLE, LiveDataItemId.END_CALL);

  /**
   * Single-button grid for pulling an external call.
   */
  List<LiveDataItemId> GRID_EXTERNAL_PULL = Arrays.asList(LiveDataItemId.PULL_EXTERNAL_CALL);
}
