/*
 * Static helpers that read and write booleans and longs, under keys the callers choose, in one
 * app-private preferences file. Every call fetches that file through getPreferences. Writes use
 * apply, so a later get in the same process sees the value at once while the disk write finishes
 * in the background.
 */
package com.samsung.android.provider.agifcallprovider.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The sticker provider's own settings (store support, last sync day), in one preferences file.
 */
public class PrefHelper {
    private static final String PREF_NAME = "agif_call_provider_pref";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * defaultValue comes back when the key has never been written.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPreferences(context).getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static long getLong(Context context, String key, long defaultValue) {
        return getPreferences(context).getLong(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).apply();
    }
}
