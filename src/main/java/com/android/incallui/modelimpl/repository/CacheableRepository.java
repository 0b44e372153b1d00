/*
 * Puts a bounded least-recently-used cache keyed by K in front of a data source. concatValue
 * answers from the cache when it can; otherwise it runs the source on the base class's scheduler,
 * stores the first result and delivers it on the Android main thread. A caller-supplied empty
 * model is stored in place of errors and empty results, so that key is not queried again until it
 * is evicted or the cache is cleared, and this marker is filtered out before delivery. A cache
 * size of zero or less turns caching off.
 */
package com.android.incallui.modelimpl.repository;

import android.content.Context;
import android.util.LruCache;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.cache.Cacheable;

import io.reactivex.Maybe;
import io.reactivex.MaybeTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Optional;
import java.util.concurrent.ExecutorService;

public abstract class CacheableRepository<K, V> extends SchedulableRepository implements Cacheable<K> {

    private LruCache<K, V> mCache;
    private int mCacheSize;
    /**
     * Compared by reference (!=), not equals, so only this exact instance is treated as "no value"
     * and filtered out.
     */
    private V mEmptyModel;

    protected CacheableRepository(Context context, int cacheSize, ExecutorService executorService,
            V emptyModel) {
        super(context, executorService);
        setCacheSize(cacheSize);
        mEmptyModel = emptyModel;
    }

    /**
     * A cache hit is answered synchronously on the calling thread. A miss defers both a second
     * cache lookup and the source to the scheduler, and firstElement keeps the source from being
     * subscribed at all when that lookup finds a value, because Maybe.fromCallable completes empty
     * on null.
     */
    protected Maybe<V> concatValue(K key, Maybe<V> maybeSource) {
        V model = getFromCache(key);
        if (model != null) {
            return Maybe.just(model)
                    .filter(cacheModel -> mEmptyModel != cacheModel)
                    .observeOn(AndroidSchedulers.mainThread());
        }
        return Maybe.concat(getValueFromCache(key), maybeSource)
                .firstElement()
                .compose(putIntoCache(key))
                .filter(value -> mEmptyModel != value)
                .subscribeOn(getAvailableScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private Maybe<V> getValueFromCache(K key) {
        return Maybe.fromCallable(() -> getFromCache(key));
    }

    private boolean isCacheAvailable() {
        return mCacheSize > 0;
    }

    private V getFromCache(K key) {
        if (isCacheAvailable()) {
            return mCache.get(key);
        }
        return null;
    }

    private void putIntoCache(K key, V value) {
        // The isInCache guard keeps the first stored value, so a value re-emitted from the cache
        // or a later result never overwrites an existing entry, including a stored empty model.
        if (isCacheAvailable() && !isInCache(key)) {
            Logger.dbg(getTag(), "putIntoCache : " + value);
            mCache.put(key, value);
        }
    }

    public abstract String getTag();

    @Override
    public void setCacheSize(int cacheSize) {
        mCacheSize = cacheSize;
        if (cacheSize > 0) {
            if (mCache == null) {
                mCache = new LruCache<>(cacheSize);
            } else {
                mCache.resize(cacheSize);
            }
        } else {
            if (mCache != null) {
                mCache.evictAll();
            }
            mCache = null;
        }
    }

    @Override
    public void clearCache() {
        if (isCacheAvailable()) {
            mCache.evictAll();
        }
    }

    @Override
    public boolean isInCache(K key) {
        // The size check runs first because mCache is null whenever the size is zero or less.
        return isCacheAvailable() && Optional.ofNullable(mCache.get(key)).isPresent();
    }

    /**
     * An error or an empty completion stores the empty model so the key is remembered as having no
     * value; the error is only logged here and still reaches the subscriber.
     */
    private MaybeTransformer<V, V> putIntoCache(K key) {
        return upstream -> upstream.doOnSuccess(value -> putIntoCache(key, value))
                .doOnError(t -> {
                    Logger.error(getTag(), getTag() + " [doOnError]" + t);
                    putIntoCache(key, mEmptyModel);
                })
                .doOnComplete(() -> putIntoCache(key, mEmptyModel));
    }
}
