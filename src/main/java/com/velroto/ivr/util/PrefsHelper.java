/*
 * Wraps one SharedPreferences file, opened once at construction, reading values with
 * caller-supplied defaults and writing each value through its own editor and commit. Instances
 * come only from Builder.build, which fills in a missing name and tag before the private
 * constructor runs.
 */
package com.velroto.ivr.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * SharedPreferences 简易工具
 */
public class PrefsHelper {

    private final Context context;
    private final String prefsName;
    private final String tag;
    private final int mode;
    private SharedPreferences preferences;

    private PrefsHelper(Builder builder) {
        this.prefsName = builder.name;
        this.tag = builder.tag;
        this.context = builder.context;
        this.mode = builder.mode;
        // The preferences object is fetched once, and every getter and setter reuses it.
        this.preferences = context.getSharedPreferences(prefsName, mode);
    }

    public String getString(String key, String defValue) {
        return this.preferences.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return this.preferences.getInt(key, defValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        // commit writes synchronously, so the call blocks until this single value is stored.
        editor.commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static class Builder{

        private Context context;
        private String name;
        /**
         * Left unset, mode stays 0, which is Context.MODE_PRIVATE.
         */
        private int mode;
        private String tag;

        public Builder(Context context){
            // Only the application context is kept, so a builder or helper created from an
            // Activity does not hold on to that Activity.
            this.context = context.getApplicationContext();
        }

        private void applyDefaults(Builder builder) {
            if (TextUtils.isEmpty(builder.name)) {
                // An empty name falls back to the package name, so helpers built without setName
                // share one preferences file.
                builder.name = builder.context.getPackageName();
            }
            if (TextUtils.isEmpty(builder.tag)) {
                builder.tag = "#xFF00";
            }
        }

        public PrefsHelper.Builder setName(String name){
            this.name = name;
            return this;
        }

        public PrefsHelper.Builder setMode(int mode){
            this.mode = mode;
            return this;
        }

        public PrefsHelper build() {
            applyDefaults(this);
            return new PrefsHelper(this);
        }
    }
}
