/*
 * Declares telecom operations on phone accounts, voicemail checks, call placement and ringer
 * silencing.
 */
package com.android.incallui.model.system.telecommanager;

import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import io.reactivex.Maybe;

import java.util.List;

public interface TelecomManagerModel {
  List<PhoneAccount> getPhoneAccountList();

  PhoneAccount getPhoneAccount(PhoneAccountHandle accountHandle);

  PhoneAccountHandle getUserSelectedOutgoingPhoneAccount();

  boolean isDefaultDialer3rdPartyApp();

  /**
   * It returns an RxJava Maybe, so a caller has to handle an empty completion as well as a true or
   * false value.
   */
  Maybe<Boolean> isVoiceMailNumber(
      PhoneAccountHandle accountHandle,
      String number,
      Uri voicemailUri);

  void placeCall(Uri callUri, Bundle bundle);

  void silenceRinger();
}
