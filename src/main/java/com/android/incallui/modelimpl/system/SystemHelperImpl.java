/*
 * Wraps the application context to run content queries, show toasts on the main thread, launch
 * activities from outside an activity and resolve the country detector service name. Every
 * operation uses the one application context captured at construction. Toasts use a freshly built
 * wrapper of that context with the AppCompat DayNight theme. Empty toast text and a missing target
 * activity are logged instead of thrown.
 */
package com.android.incallui.modelimpl.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.widget.Toast;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ReflectUtil;
import com.android.incallui.model.system.SystemHelper;
import com.android.incallui.modelimpl.R;
import com.android.incallui.modelimpl.rxutils.RxContentResolver;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;
import java.util.Optional;

public class SystemHelperImpl implements SystemHelper {
    private static final String TAG = "SystemHelperImpl";

    private Context mAppContext;

    public SystemHelperImpl(Context context) {
        // Keeps the application context, not the passed one; requireNonNull makes construction
        // fail at once if there is none, which is why getAppContext can use Optional.of and is
        // never empty.
        mAppContext = context.getApplicationContext();
        Objects.requireNonNull(mAppContext);
    }

    public Optional<Context> getAppContext() {
        return Optional.of(mAppContext);
    }

    private Optional<ContextThemeWrapper> getThemeWrapperContext() {
        return Optional.of(new ContextThemeWrapper(mAppContext, R.style.Theme_AppCompat_DayNight));
    }

    Maybe<Cursor> getCursor(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        if (uri == null) {
            // A null uri yields an empty Maybe without touching the content resolver.
            return Maybe.empty();
        }

        return RxContentResolver.query(getAppContext().get().getContentResolver(),
                uri, projection, selection, selectionArgs, sortOrder);
    }

    void showToast(CharSequence text, int duration) {
        if (text == null || text.length() == 0) {
            Logger.error(TAG, "showToast text is null or empty");
            return;
        }

        // The toast is made and shown inside an action subscribed on the main thread, so a caller
        // on any thread returns at once and the toast appears later.
        Maybe.fromAction(() -> getThemeWrapperContext().ifPresent(
                (context) -> Toast.makeText(context, text, duration).show()))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe();
    }

    void showToast(int resId, int duration) {
        Maybe.fromAction(() -> getThemeWrapperContext().ifPresent(
                (context) -> Toast.makeText(context, resId, duration).show()))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe();
    }

    void startActivity(Intent intent) {
        try {
            // Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK;
            // addFlags changes the caller's own intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().ifPresent((appcontext) -> appcontext.startActivity(intent));
        } catch (android.content.ActivityNotFoundException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    void startActivity(Intent intent, Bundle extras) {
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getAppContext().ifPresent((appcontext) -> appcontext.startActivity(intent, extras));
        } catch (android.content.ActivityNotFoundException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    // The service name constant is read by reflection, with a fallback to its known value.
    Optional<Object> getCountryDetector() {
        // A null field from ReflectUtil falls through to orElse, and an inaccessible field returns
        // the same fallback name from the lambda. A field whose value is null also empties the
        // map, so orElse supplies the fallback in that case too.
        String countryDetectorServiceString = Optional.ofNullable(
                ReflectUtil.getField(Context.class, "COUNTRY_DETECTOR"))
                .map((field) -> {
                    try {
                        return (String) field.get(null);
                    } catch (IllegalAccessException e) {
                        // falls back to the default service name
                    }

                    return "country_detector";
                }).orElse("country_detector");

        return getSystemService(countryDetectorServiceString);
    }
}
