package com.android.incallui.model.call.disconnectcause;

import android.telecom.DisconnectCause;

/** Interface for a factory to create an instance implementing {@link CallDisconnectCause}. */
public interface CallDisconnectCauseFactory {
  /**
   * Creates an instance implementing {@link CallDisconnectCause} from {@link DisconnectCause}.
   *
   * @param disconnectCause {@link DisconnectCause}.
   *
   * @return an instance implementing {@link CallDisconnectCause}.
   */
  CallDisconnectCause from(DisconnectCause disconnectCause);
}
