/*
 * Declares how a TelephonyManagerModel is built from a platform TelephonyManager and a country
 * detector model.
 */
package com.android.incallui.model.system.telephonymanager;

import android.telephony.TelephonyManager;

import com.android.incallui.model.system.countrydetector.CountryDetectorModel;

public interface TelephonyManagerModelFactory {
  TelephonyManagerModel createTelephonyManagerModel(
      TelephonyManager telephonyManager, CountryDetectorModel countryDetectorModel);
}
