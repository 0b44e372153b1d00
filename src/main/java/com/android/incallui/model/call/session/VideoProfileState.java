/*
 * Wraps VideoProfile state integers in named constants, with helpers that test the transmit,
 * audio-only and bidirectional cases.
 */
package com.android.incallui.model.call.session;

import android.telecom.VideoProfile;

import java.util.Arrays;

/** Enum that indicates latest VideoProfile state. */
public enum VideoProfileState {

  UNKNOWN(-1),
  AUDIO_ONLY(VideoProfile.STATE_AUDIO_ONLY),
  TX_ONLY(VideoProfile.STATE_TX_ENABLED),
  RX_ONLY(VideoProfile.STATE_RX_ENABLED),
  BIDIRECTIONAL(VideoProfile.STATE_BIDIRECTIONAL),
  /**
   * Shares BIDIRECTIONAL's value, so findVideoProfileState never returns it; it is reached only by
   * direct reference.
   */
  BIDIRECTIONAL_CS(VideoProfile.STATE_BIDIRECTIONAL);

  public final int videoState;

  public final int getVideoState() {
    return videoState;
  }

  public final boolean isUnknown() {
    return this == UNKNOWN;
  }

  /**
   * Returns {@code true} if transmission is enabled, {@code false} otherwise.
   * @return Whether transmission is enabled or not
   */
  public final boolean isTxEnabled() {
    return this == TX_ONLY || isBidirectional();
  }

  public final boolean isAudioOnly() {
    return this == AUDIO_ONLY;
  }

  /**
   * True for TX_ONLY, RX_ONLY and both bidirectional constants; false for AUDIO_ONLY and UNKNOWN.
   */
  public final boolean isVideoEnabled() {
    return !isAudioOnly() && this != UNKNOWN;
  }

  public final boolean isBidirectional() {
    return this == BIDIRECTIONAL || this == BIDIRECTIONAL_CS;
  }

  VideoProfileState(int videoState) {
    this.videoState = videoState;
  }

  public static VideoProfileState findVideoProfileState(int videoState) {
    // Clears the paused bit first, so a paused bidirectional state (3 | 4 = 7) still matches
    // BIDIRECTIONAL. Values with no match become AUDIO_ONLY, and UNKNOWN is never returned.
    int maskForLEDPattern = videoState & ~VideoProfile.STATE_PAUSED;
    return Arrays.stream(VideoProfileState.values())
        .filter(it -> it.videoState == maskForLEDPattern)
        .findFirst()
        .orElse(AUDIO_ONLY);
  }

  /**
   * Formats the given argument, not this constant's own videoState.
   */
  public final String videoStateToString(int videoState) {
    return this + "(" + VideoProfile.videoStateToString(videoState) + ")";
  }

}
