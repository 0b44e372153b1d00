/*
 * Gives a country ISO code, either directly or as an RxJava Maybe.
 */
package com.android.incallui.model.system.countrydetector;

import io.reactivex.Maybe;

public interface CountryModel {
  String getCountryIso();

  Maybe<String> getCountryIsoAsync();
}
