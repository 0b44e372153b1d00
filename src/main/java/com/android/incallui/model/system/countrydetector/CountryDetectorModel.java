/*
 * Declares one method that detects the country, returning a CountryModel.
 */
package com.android.incallui.model.system.countrydetector;

public interface CountryDetectorModel {
  CountryModel detectCountry();
}
