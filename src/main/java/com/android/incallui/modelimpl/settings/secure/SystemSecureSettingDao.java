/*
 * Adapts the SettingDataAccessObject contract to the Android secure settings table, in the same
 * shape as the global DAO. Each method passes its key and value unchanged to the matching
 * Settings.Secure static method, using the resolver given at construction. Value objects that
 * receive this DAO therefore read and write secure keys. The getters that take a default return it
 * when the key is absent or does not parse as that type.
 */
package com.android.incallui.modelimpl.settings.secure;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

import com.android.incallui.model.settings.common.SettingDataAccessObject;

public class SystemSecureSettingDao implements SettingDataAccessObject {
    /**
     * The resolver every read and write goes through; getUriFor is the one method that does not
     * use it.
     */
    private final ContentResolver mContentResolver;

    public SystemSecureSettingDao(ContentResolver contentResolver) {
        mContentResolver = contentResolver;
    }

    @Override
    public Uri getUriFor(String key) {
        // Built from the key alone, so it can be used to observe one secure setting for changes.
        return Settings.Secure.getUriFor(key);
    }

    // from Settings.Secure
    @Override
    public int getInt(String key, int defaultValue) {
        return Settings.Secure.getInt(mContentResolver, key, defaultValue);
    }

    @Override
    public boolean putInt(String key, int value) {
        return Settings.Secure.putInt(mContentResolver, key, value);
    }

    @Override
    public long getLong(String key, long defaultValue) {
        return Settings.Secure.getLong(mContentResolver, key, defaultValue);
    }

    @Override
    public boolean putLong(String key, long value) {
        return Settings.Secure.putLong(mContentResolver, key, value);
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        return Settings.Secure.getFloat(mContentResolver, key, defaultValue);
    }

    @Override
    public boolean putFloat(String key, float value) {
        return Settings.Secure.putFloat(mContentResolver, key, value);
    }

    @Override
    public String getString(String key) {
        return Settings.Secure.getString(mContentResolver, key);
    }

    @Override
    public boolean putString(String key, String value) {
        return Settings.Secure.putString(mContentResolver, key, value);
    }
}
