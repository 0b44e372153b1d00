/*
 * Lists what a call button UI asks its owner for: audio route and support checks, dialpad, Wi-Fi
 * calling and RTT state, and a callback for each button press. The owner carries out each action.
 */
package com.android.incallui.button;

import com.android.incallui.InCallActivity;

/** Delegates all the call action button UIs need to perform to their respective owners. */
public interface CallButtonUiDelegate {

  InCallActivity getActivity();

  int getSupportedAudio();

  boolean isSupported(int mode);

  boolean isAudio(int mode);

  boolean isDialpadVisible();

  boolean isVoWiFiRegistered();

  boolean isWiFiConnected();

  boolean isRttVisible();

  int getAudioMode();

  void setAudioMode(int mode);

  boolean bluetoothClicked();

  void refreshMuteState();

  /**
   * Both this method and bluetoothClicked hand a boolean result back to the button UI.
   */
  boolean extraVolumeClicked(boolean mute);

  void addCallClicked();

  void shareClicked();

  void promotedClicked();

  void muteClicked(boolean mute);

  void dialpadClicked();

  void speakerClicked();

  void onCallButtonUiReady();

  void holdClicked(boolean held);

  void recordClicked();

  void endCallClicked();

  void switchToVideoCallClicked();

  void cameraClicked();

  void oneWayCameraClicked();

  void modifyCallTypeButtonClicked();

  void rttClicked();

  void stopVideoRecordClicked();
}
