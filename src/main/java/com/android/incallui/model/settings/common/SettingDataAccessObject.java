/*
 * Reads and writes named settings by type and gives each name a URI. The numeric getters take a
 * default, the string getter does not, and each put returns a boolean.
 */
package com.android.incallui.model.settings.common;

import android.net.Uri;

public interface SettingDataAccessObject {
    Uri getUriFor(String name);

    int getInt(String name, int defaultValue);

    boolean putInt(String name, int value);

    long getLong(String name, long defaultValue);

    boolean putLong(String name, long value);

    float getFloat(String name, float defaultValue);

    boolean putFloat(String name, float value);

    String getString(String name);

    boolean putString(String name, String value);
}
