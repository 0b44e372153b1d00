/*
 * Base for one typed setting, named by getKey and kept through an optional DAO that subclasses use
 * to load and store it. The first read loads the value and caches it. Later reads reuse the cache
 * only when caching is enabled, and set writes to both the cache and the store.
 */
package com.android.incallui.model.settings.value;

import android.net.Uri;

import com.android.incallui.model.settings.common.SettingDataAccessObject;

import java.util.Optional;

public abstract class SettingValue<T> {
    private T mValue;
    private SettingDataAccessObject mDao;
    private boolean mIsCachingEnabled = false;

    public abstract T getDefaultValue();

    public abstract String getKey();

    // to disable in default, developer could override when it's needed.
    public boolean isEnabled() {
        return false;
    }

    public T get() {
        return get(mIsCachingEnabled);
    }

    public T getFromDB() {
        return get(false);
    }

    /**
     * A load that returns null leaves the cache empty, so the next read loads again. With caching
     * off, each reload bypasses the cache, which keeps only the first load or the last set and is
     * served as is once caching is turned on.
     */
    private T get(boolean isForceToCached) {
        if (mValue == null) {
            mValue = loadValueFromSettingsDB();
            return mValue;
        }

        if (!isForceToCached) {
            return loadValueFromSettingsDB();
        }
        return mValue;
    }

    public void set(T value) {
        mValue = value;
        storeValueIntoSettingsDB(value);
    }

    public void enableCache(boolean isEnabled) {
        mIsCachingEnabled = isEnabled;
    }

    protected abstract T loadValueFromSettingsDB();

    protected abstract void storeValueIntoSettingsDB(T value);

    /**
     * Returns null when no DAO has been set.
     */
    public Uri getUri() {
        return Optional.ofNullable(mDao).map(dao -> dao.getUriFor(getKey())).orElse(null);
    }

    protected Optional<SettingDataAccessObject> getDao() {
        return Optional.ofNullable(mDao);
    }

    public void setDao(SettingDataAccessObject dao) {
        this.mDao = dao;
    }
}
