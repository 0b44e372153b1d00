/*
 * Builds the four-slot video call button row from VideoCallFeature flags and the current video
 * call. getButtonPlacement calls the four slot methods in order, one id per slot. The second and
 * fourth slots read live state (far-end recording, dialpad visibility, dialing state) on each
 * call, so calling again after a state change gives an updated row.
 */
package com.android.incallui.button;

import android.app.Activity;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.util.VideoCallUtils;
import com.android.incallui.vt.config.VideoCallFeature;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses which buttons are placed in the four slots of the video call button row.
 */
class VideoCallButtonChooser {
  Activity mAtivity;

  public VideoCallButtonChooser(Activity activity) {
    mAtivity = activity;
  }

  public List<Integer> getButtonPlacement() {
    List<Integer> placement = new ArrayList<>();

    placement.add(getFirstButton());
    placement.add(getSecondButton());
    placement.add(getThirdButton());
    placement.add(getFourthButton());

    // The OR of the ids is only logged; the returned list keeps the slot order.
    int value = 0;
    for (Integer i : placement) {
      value |= i;
    }
    Log.v(this, "placement: " + value, true);

    return placement;
  }

  public int getFirstButton() {
    if (VideoCallFeature.UI.CALL_TYPE_IN_BUTTON) {
      return CallButtonIds.BUTTON_VIDEO_CALL_CALL_TYPE;
    } else if (VideoCallFeature.UI.CAMERA_ON_OFF_IN_BUTTON) {
      return CallButtonIds.BUTTON_CAMERA_ON_OFF;
    } else {
      return CallButtonIds.BUTTON_HIDE_SHOW_ME;
    }
  }

  public int getSecondButton() {
    if (isFarEndRecord()) {
      return CallButtonIds.BUTTON_STOP_VIDEO_RECORD;
    } else {
      return CallButtonIds.BUTTON_SWITCH_CAMERA;
    }
  }

  public int getThirdButton() {
    return CallButtonIds.BUTTON_VIDEO_CALL_MUTE;
  }

  /**
   * The dialpad wins when visible, unless the outgoing-keypad flag is on and the call is still
   * dialing. Otherwise the slot gets add-call, Bluetooth (when the device has no receiver) or
   * speaker. With no video call, the state defaults to STATE_NEW.
   */
  public int getFourthButton() {
    Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
    int callState = call != null ? call.getState() : android.telecom.Call.STATE_NEW;
    if (this.isDialpadVisible() &&
        (!VideoCallFeature.UI.OUTGOING_KEYPAD_BUTTON || !Call.State.isDialing(callState))) {
      return CallButtonIds.BUTTON_DIALPAD;
    } else {
      if (VideoCallFeature.UI.ADD_CALL_IN_BUTTON) {
        return CallButtonIds.BUTTON_VIDEO_CALL_ADD_CALL;
      } else {
        if (isShowBluetoothButton()) {
          return CallButtonIds.BUTTON_BLUETOOTH;
        } else {
          return CallButtonIds.BUTTON_VIDEO_CALL_SPEAKER;
        }
      }
    }
  }

  /**
   * False when there is no activity or it is finishing or destroyed, so the dialpad is never
   * chosen then.
   */
  boolean isDialpadVisible() {
    InCallActivity activity = InCallPresenter.getInstance().getActivity();
    if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
      return false;
    }
    return activity.isDialpadVisible();
  }

  /**
   * False with no video call; otherwise the video adapter reports whether the far end is
   * recording, which puts stop-record in the second slot.
   */
  boolean isFarEndRecord() {
    Call call = VideoCallUtils.getCallForVT(CallList.getInstance(), null, false);
    return call != null && call.getVideoAdapter().isFarEndRecord();
  }

  boolean isShowBluetoothButton() {
    return InCallUIFeature.hasFeature("no_receiver_in_call");
  }
}
