package com.android.incallui.model.system.telephonymanager;

import android.telecom.PhoneAccount;

import io.reactivex.Maybe;

/**
 * Read-side view of telephony state. Overloads taking subId ask about one subscription. Maybe
 * results can complete without a value, so callers must handle the empty case.
 */
public interface TelephonyManagerModel {
  String getLine1Number();

  String getNetworkOperator();

  String getNetworkOperatorName(int subId);

  String getOperatorAlpha(int subId);

  String getSimOperator();

  int getPhoneType();

  int getPhoneCount();

  boolean isDataEnabled();

  boolean isDeviceOnLte();

  boolean isDeviceOnUnknown();

  boolean isEmergencyNumber(String number);

  boolean isNetworkTypeOn3G(int subId);

  boolean isNetworkTypeOn5G(int subId);

  boolean isNetworkTypeOnLte(int subId);

  boolean isNetworkRoaming(int subId);

  Maybe<Boolean> isSmsCapable();

  Maybe<String> getVoiceMailAlphaTag();

  Maybe<String> getVoiceMailAlphaTag(int subId);

  Maybe<String> getVoiceMailNumber();

  /**
   * Formats the specified phone number.
   *
   * @param number the number to be formatted.
   * @return A {@link Maybe} of the formatted number.
   */
  Maybe<String> formatNumber(String number);

  /**
   * Formats a phone number to E164.
   *
   * @param number The number to be formatted
   * @return A {@link Maybe} of the formatted number.
   */
  Maybe<String> formatNumberToE164(String number);

  int getSimState();

  int getNetworkType(int subId);

  int getNetworkType();

  int getServiceState(int subId);

  /**
   * Phone id and subscription id are separate numbering schemes, so pass each only where that kind
   * is expected.
   */
  int getPhoneIdByPhoneAccount(PhoneAccount account);

  int getSubscriptionIdByPhoneAccount(PhoneAccount account);
}
