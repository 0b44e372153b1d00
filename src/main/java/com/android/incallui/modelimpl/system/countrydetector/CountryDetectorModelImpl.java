/*
 * Calls detectCountry on a CountryDetector reached through reflection. The class and method are
 * looked up by name on each call, and the result is wrapped in a CountryModelImpl. A null method
 * from ReflectUtil, a caught access or invocation failure, or a null result all yield null instead
 * of an exception.
 */
package com.android.incallui.modelimpl.system.countrydetector;

import com.android.incallui.common.util.ReflectUtil;
import com.android.incallui.model.system.countrydetector.CountryDetectorModel;
import com.android.incallui.model.system.countrydetector.CountryModel;

import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

/** CountryDetector Model for InCall. */
public class CountryDetectorModelImpl implements CountryDetectorModel {
    private static final String CLASS_PATH = "android.location.CountryDetector";

    private final Object mCountryDetector;

    CountryDetectorModelImpl(Object countryDetector) {
        mCountryDetector = countryDetector;
    }

    @Override
    public CountryModel detectCountry() {
        return Optional.ofNullable(
                        ReflectUtil.getMethod(ReflectUtil.classForName(CLASS_PATH), "detectCountry"))
                .map(
                        method -> {
                            try {
                                // A null return and a caught exception both become an empty
                                // Optional, so a CountryModelImpl is never built around null.
                                return method.invoke(mCountryDetector);
                            } catch (IllegalAccessException | InvocationTargetException e) {
                                return null;
                            }
                        })
                .map(CountryModelImpl::new)
                .orElse(null);
    }
}
