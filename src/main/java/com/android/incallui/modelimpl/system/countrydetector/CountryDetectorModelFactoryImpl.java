/*
 * Wraps a country detector, typed as Object and used only through reflection, in a new
 * CountryDetectorModel on every call.
 */
package com.android.incallui.modelimpl.system.countrydetector;

import com.android.incallui.model.system.countrydetector.CountryDetectorModel;
import com.android.incallui.model.system.countrydetector.CountryDetectorModelFactory;

/** Factory of Model for CountryDetector. */
public class CountryDetectorModelFactoryImpl implements CountryDetectorModelFactory {
    @Override
    public CountryDetectorModel createCountryDetectorModel(Object countryDetector) {
        return new CountryDetectorModelImpl(countryDetector);
    }
}
