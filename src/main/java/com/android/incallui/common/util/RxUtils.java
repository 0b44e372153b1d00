/*
 * Provides RxJava helpers. ofNullable turns a possibly null value into a Maybe. The transformers,
 * applied with compose, move subscription work to a background scheduler and deliver results on
 * the Android main thread. async always subscribes on the io scheduler, while the Maybe, Single
 * and Completable variants take the subscribe scheduler from the caller.
 */
package com.android.incallui.common.util;

import io.reactivex.CompletableTransformer;
import io.reactivex.Maybe;
import io.reactivex.MaybeTransformer;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.SingleTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class RxUtils {

    private RxUtils() {
        throw new AssertionError();
    }

    public static <V> Maybe<V> ofNullable(V value) {
        // A null value gives a Maybe that completes without emitting, so downstream code never
        // receives null.
        return value == null ? Maybe.empty() : Maybe.just(value);
    }

    public static <T> ObservableTransformer<T, T> async() {
        // subscribeOn sets where the upstream work runs, and observeOn switches emissions to the
        // main thread for UI updates.
        return observable -> observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeTransformer<T, T> asyncMaybe(Scheduler subscribeScheduler) {
        return maybe -> maybe.subscribeOn(subscribeScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> SingleTransformer<T, T> asyncSingle(Scheduler subscribeScheduler) {
        return single -> single.subscribeOn(subscribeScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    public static CompletableTransformer asyncCompletable(Scheduler subscribeScheduler) {
        return completable -> completable.subscribeOn(subscribeScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }
}
