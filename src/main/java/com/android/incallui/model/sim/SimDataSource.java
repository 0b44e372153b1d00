package com.android.incallui.model.sim;

import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.lifecycle.DataSourceLifecycle;

/** Cares about any data that relate to sim. */
public interface SimDataSource extends DataSourceLifecycle {

  /**
   * @param phoneAccountHandle info of call's phone account.
   * @return true if the account is roaming.
   */
  boolean isRoamingNetwork(@NonNull PhoneAccountHandle phoneAccountHandle);

  /**
   * @param phoneAccountHandle info of call's phone account.
   * @return phone ID from phone account.
   */
  @Nullable
  Integer getPhoneId(@NonNull PhoneAccountHandle phoneAccountHandle);

  /**
   * @param phoneAccountHandle info of call's phone account.
   * @return subscription ID from phone account.
   */
  @Nullable
  Integer getSubscriptionId(@NonNull PhoneAccountHandle phoneAccountHandle);

  /**
   * @param call is call model
   * @return the phone account info of call.
   */
  @Nullable
  PhoneAccount getPhoneAccount(@NonNull CallModel call);

  /**
   * @param phoneAccountHandle info of call's phone account.
   * @return the phone account from phone's account manager.
   */
  @Nullable
  PhoneAccount getPhoneAccount(@NonNull PhoneAccountHandle phoneAccountHandle);

  /**
   * @param phoneId is phone ID of a SIM card.
   * @return is the model of the sim, containing all data of sim etc.
   */
  @Nullable
  SimModel getSimModel(int phoneId);

  /**
   * @param phoneAccountHandle info of call's phone account.
   * @return is the model of the sim, containing all data of sim etc.
   */
  @Nullable
  SimModel getSimModel(@NonNull PhoneAccountHandle phoneAccountHandle);

  /**
   * @param call is call model
   * @return is the model of the sim, containing all data of sim etc.
   */
  @Nullable
  SimModel getSimModel(@NonNull CallModel call);
}
