/*
 * Exposes a call's handle, caller name, presentation, status hints, capabilities, properties,
 * direction, disconnect cause, account, gateway, times and verification status. CallModel reads
 * capabilities and properties through it.
 */
package com.android.incallui.model.call;

import android.net.Uri;
import android.telecom.DisconnectCause;
import android.telecom.GatewayInfo;
import android.telecom.PhoneAccountHandle;
import android.telecom.StatusHints;

public interface CallModelDetails {
  /**
   * Compares against another details object through its own method, apart from Object.equals.
   */
  boolean isEquals(CallModelDetails call);

  Uri getHandle();

  PresentationIds getHandlePresentationIds();

  String getCallerDisplayName();

  PresentationIds getDisplayNamePresentationIds();

  StatusHints getStatusHints();

  CallModelCapability getCallModelCapabilities();

  CallModelProperty getCallModelProperties();

  CallDirection getCallDirection();

  DisconnectCause getDisconnectCause();

  long getConnectTimeMillis();

  PhoneAccountHandle getAccountHandle();

  GatewayInfo getGatewayInfo();

  long getCreationTimeMillis();

  CallerNumberVerificationStatus getVerificationStatus();
}
