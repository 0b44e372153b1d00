/*
 * Lists boolean capability queries for a call; CallModel combines them, so isHoldAvailable needs
 * both canSupportHold and canHold, and canDowngradeToAudio negates canNotDowngradeVideoToAudio.
 */
package com.android.incallui.model.call;

public interface CallModelCapability {

  boolean canDisconnectFromConference();

  boolean canSeparateFromConference();

  boolean canMergeConference();

  boolean canManageConference();

  boolean canSwapConference();

  boolean canHold();

  boolean canSupportHold();

  boolean canMute();

  boolean canPullCall();

  boolean canControlWaitingCall();

  boolean canMergeWaitingCall();

  boolean canRespondViaText();

  boolean canSupportLocalVideoBidirectional();

  boolean canSupportRemoteVideoBidirectional();

  boolean canNotDowngradeVideoToAudio();

  boolean canGroupCall();

  boolean canSwapCdmaCall();
}
