package com.android.incallui.model.callerid.roamingcenter;

import io.reactivex.Maybe;

/** Interface for roaming center name data source. */
public interface RoamingCenterNameDataSource {

  /**
   * Returns a roaming center name for the mobile phone number.
   *
   * @param number the mobile phone number to search.
   *
   * @return the roaming center name, empty by default.
   */
  default Maybe<String> getRoamingCenterName(String number) {
    // Without an override, subscribers see completion with no value and no error.
    return Maybe.empty();
  }
}
