/*
 * Adapts the SettingDataAccessObject contract to the Android global settings table, so a value
 * object holding this DAO reads and writes global keys without knowing which table it uses. Each
 * method passes its key and value unchanged to the matching Settings.Global static method, using
 * the resolver given at construction. The getters that take a default return it when the key is
 * absent or its text does not parse as that type.
 */
package com.android.incallui.modelimpl.settings.global;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

import com.android.incallui.model.settings.common.SettingDataAccessObject;

public class SystemGlobalSettingDao implements SettingDataAccessObject {

    /**
     * Every read and write except getUriFor goes through this resolver, kept for the object's
     * lifetime.
     */
    private final ContentResolver mContentResolver;

    public SystemGlobalSettingDao(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    @Override
    public Uri getUriFor(String key) {
        // Needs no resolver because the URI is built from the key alone, which makes it usable for
        // registering a content observer on one setting.
        return Settings.Global.getUriFor(key);
    }

    @Override
    public int getInt(String key, int defaultValue) {
        return Settings.Global.getInt(mContentResolver, key, defaultValue);
    }

    @Override
    public boolean putInt(String key, int value) {
        return Settings.Global.putInt(mContentResolver, key, value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return Settings.Global.getLong(mContentResolver, key, defaultValue);
    }

    @Override
    public boolean putLong(String key, long value) {
        return Settings.Global.putLong(mContentResolver, key, value);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return Settings.Global.getFloat(mContentResolver, key, defaultValue);
    }

    @Override
    public boolean putFloat(String key, float value) {
        return Settings.Global.putFloat(mContentResolver, key, value);
    }

    @Override
    public String getString(String key) {
        return Settings.Global.getString(mContentResolver, key);
    }

    @Override
    public boolean putString(String key, String value) {
        return Settings.Global.putString(mContentResolver, key, value);
    }
}
