/*
 * Keys that name each LiveData entry the depot can register, look up or remove.
 */
package com.android.incallui.viewmodel.depot;

public enum LiveDataItemId {
    VOLUME,
    OPTION_MENU,
    OPTION_MENU_STATE,
    DIALPAD_COMMAND,
    DIALPAD_STATE,
    PULL_EXTERNAL_CALL,
    TOGGLE_MUTE,
    TOGGLE_WEARABLE,
    TOGGLE_DIALPAD,
    SWAP_CALL,
    UNHOLD,
    BLUETOOTH_AUDIO,
    END_CALL,
    END_CALL_RTT_MENU,
    RTT_CHAT,
    START_RTT,
    STOP_RTT
}
