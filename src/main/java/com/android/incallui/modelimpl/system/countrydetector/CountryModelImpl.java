/*
 * Reads the ISO country code from a Country object through reflection, resolving the class and its
 * getCountryIso method by name each time. The synchronous and asynchronous getters share one
 * private lookup. The async getter runs that lookup on the io scheduler and delivers the result on
 * the main thread.
 */
package com.android.incallui.modelimpl.system.countrydetector;

import com.android.incallui.common.util.ReflectUtil;
import com.android.incallui.model.system.countrydetector.CountryModel;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.util.Optional;

/** Country Model for InCall. */
public class CountryModelImpl implements CountryModel {
    private static final String CLASS_PATH = "android.location.Country";

    private final Object mCountry;

    public CountryModelImpl(Object country) {
        mCountry = country;
    }

    @Override
    public Maybe<String> getCountryIsoAsync() {
        // When the lookup yields null, fromCallable completes the Maybe without emitting a value.
        return Maybe.fromCallable(this::getCountryIsoInternal)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public String getCountryIso() {
        // Runs the reflective lookup on the calling thread, with no scheduler switch.
        return getCountryIsoInternal();
    }

    private String getCountryIsoInternal() {
        return Optional.ofNullable(
                        ReflectUtil.getMethod(ReflectUtil.classForName(CLASS_PATH), "getCountryIso"))
                .map(
                        method -> {
                            try {
                                // The returned value is cast to String; a null method, a null
                                // result, or a caught access or invocation exception gives null.
                                return (String) method.invoke(mCountry);
                            } catch (IllegalAccessException | InvocationTargetException e) {
                                return null;
                            }
                        })
                .orElse(null);
    }
}
