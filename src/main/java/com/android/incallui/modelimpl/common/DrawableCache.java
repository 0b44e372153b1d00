/*
 * Memoizes the result of a `Maybe<Drawable>` producer, so each instance runs a successful or empty
 * lookup at most once. Later calls are answered immediately from the field. An empty result is
 * stored as the EMPTY sentinel, so it is not retried either. An error stores nothing, so the next
 * call runs the producer again. Work runs on the given scheduler and results arrive on the main
 * thread.
 */
package com.android.incallui.modelimpl.common;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.android.incallui.common.logmodule.Logger;

import io.reactivex.Maybe;
import io.reactivex.MaybeTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class DrawableCache {
    // Cached when the producer completed without a drawable.
    private static final Drawable EMPTY = new ColorDrawable(0);

    private Drawable mDrawable;
    private Scheduler mScheduler;
    private String mTag;

    public DrawableCache(final Scheduler scheduler, final String tag) {
        mScheduler = scheduler;
        mTag = tag;
    }

    public Maybe<Drawable> getDrawable(final Maybe<Drawable> producer) {
        // One read of the field keeps both checks consistent.
        final Drawable cachedDrawable = mDrawable;
        if (cachedDrawable == EMPTY) {
            return Maybe.empty();
        } else if (cachedDrawable != null) {
            return Maybe.just(cachedDrawable);
        }

        // The field is read again at subscribe time; `fromCallable` returning null completes
        // empty, and `concat` then falls through to the producer. `firstElement` stops after the
        // first value. If EMPTY was cached meanwhile, it is emitted, re-stored and then removed by
        // the filter, so subscribers see an empty result.
        return Maybe.concat(getDrawableFromCache(), producer)
                .firstElement()
                .<Drawable>compose(putIntoCache())
                .filter(drawable -> mDrawable != EMPTY)
                .subscribeOn(mScheduler)
                .observeOn(AndroidSchedulers.mainThread());
    }

    private MaybeTransformer<Drawable, Drawable> putIntoCache() {
        return drawableMaybe ->
                drawableMaybe
                        .doOnSuccess(
                                (Drawable drawable) -> {
                                    Logger.dbg(mTag, mTag + " [doOnSuccess]" + drawable);
                                    // A successful drawable replaces the cache.
                                    mDrawable = drawable;
                                })
                        .doOnComplete(
                                () -> {
                                    Logger.dbg(mTag, mTag + " [doOnComplete]");
                                    // Completing without a value caches the sentinel, so the
                                    // producer is not run again.
                                    this.mDrawable = EMPTY;
                                });
    }

    private Maybe<Drawable> getDrawableFromCache() {
        return Maybe.fromCallable(() -> mDrawable);
    }
}
