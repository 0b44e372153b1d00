package com.android.incallui.model.sim;

import android.telecom.PhoneAccountHandle;

/** A model class for sim cards. */
public interface SimModel {
  // info of sim card
  int getSubscriptionId();

  int getPhoneId();

  // info of phone account which is mapped from sim card.
  PhoneAccountHandle getPhoneAccountHandle();

  /**
   * These two flags are separate queries; nothing here makes them exclusive.
   */
  boolean isCmcPhoneAccount();

  boolean isSimPhoneAccount();
}
