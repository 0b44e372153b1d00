/*
 * Builds a CountryDetectorModel from a service argument typed only as Object.
 */
package com.android.incallui.model.system.countrydetector;

public interface CountryDetectorModelFactory {
  CountryDetectorModel createCountryDetectorModel(Object sinkSystemService);
}
