/*
 * Key-value store over one private SharedPreferences file, "easysignup_pref", with typed getters
 * and putters and public key constants for callers. The context comes from CommonApplication when
 * the class loads and can be replaced through init; each access reopens the file through that
 * context. Getters return the default for a null key, and putters ignore a null key or value
 * without any error. Writes use apply, so they are visible to later reads at once but reach disk
 * later. Most reads and every putter log the key and value.
 */
package com.samsung.android.sdk.enhancedfeatures.easysignup.internal.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonApplication;

public class EPref {
    private static final String ESU_DB_MIGRATION_DONE = "esu_db_migration_done";
    public static final String PREF_ACCESS_TOKEN_TIME = "last_access_token_refresh_time";
    public static final String PREF_COUNTRY_NAME = "country_name";
    public static final String PREF_EXPIRE_ACCOUNT_TIME = "expire_account_time";
    private static final String PREF_FILE = "easysignup_pref";
    public static final String PREF_FOLDER_TOKEN_TIME = "last_folder_token_refresh_time";
    public static final String PREF_GCM_APP_ID = "PREFS_GCMID";
    public static final String PREF_HEARTBEAT_INTERVAL = "heart_beat_interval";
    public static final String PREF_IS_MO_SMS_SENT = "is_mo_sms_sent";
    public static final String PREF_LAST_HEARTBEAT_TIME = "last_heart_beat_time";
    public static final String PREF_LAST_POLICY_CHECK_TIME = "last_policy_check_time";
    public static final String PREF_POLICY_SET_TIME = "policy_set_time";
    public static final String PREF_SPP_APP_ID = "PREFS_SPPID";
    public static final String PREF_UPDATE_CHECK_TIME_INTERVAL = "update_check_time_interval";
    private static final String TAG = EPref.class.getSimpleName();
    /**
     * Context used for every preference access; set when the class loads, replaceable by init, and
     * used without a null check.
     */
    private static Context sCtx = null;

    static {
        sCtx = CommonApplication.getContext();
    }

    /**
     * A null key returns false without opening the file.
     */
    public static synchronized boolean contains(String key) {
        boolean found = false;
        synchronized (EPref.class) {
            if (key != null) {
                found = sCtx.getSharedPreferences(PREF_FILE, 0).contains(key);
            }
        }
        return found;
    }

    /**
     * With a null key the default is returned unchanged; otherwise defValue is unboxed to call
     * getBoolean, so callers must pass a non-null default.
     */
    public static synchronized boolean getBoolean(String key, Boolean defValue) {
        Boolean result;
        synchronized (EPref.class) {
            SharedPreferences sp = sCtx.getSharedPreferences(PREF_FILE, 0);
            if (key == null) {
                result = defValue;
            } else {
                result = Boolean.valueOf(sp.getBoolean(key, defValue.booleanValue()));
                ELog.i("getBoolean - key : " + key + " , value : " + result, TAG);
            }
        }
        return result.booleanValue();
    }

    /**
     * Reads the migration flag directly, with no lock and no logging; it stays false until true is
     * stored under that private key.
     */
    public static boolean getEsuDbMigrationDone() {
        return sCtx.getSharedPreferences(PREF_FILE, 0).getBoolean(ESU_DB_MIGRATION_DONE, false);
    }

    /**
     * Same null-key rule and non-null default requirement as getBoolean, applied to int values.
     */
    public static synchronized int getInt(String key, Integer defValue) {
        Integer result;
        synchronized (EPref.class) {
            SharedPreferences sp = sCtx.getSharedPreferences(PREF_FILE, 0);
            if (key == null) {
                result = defValue;
            } else {
                result = Integer.valueOf(sp.getInt(key, defValue.intValue()));
                ELog.i("getInt - key : " + key + " , value : " + result, TAG);
            }
        }
        return result.intValue();
    }

    /**
     * The default is a primitive here, so unlike getBoolean and getInt it can never be null.
     */
    public static synchronized long getLong(String key, long defValue) {
        Long result;
        synchronized (EPref.class) {
            SharedPreferences sp = sCtx.getSharedPreferences(PREF_FILE, 0);
            if (key == null) {
                result = Long.valueOf(defValue);
            } else {
                result = Long.valueOf(sp.getLong(key, defValue));
                ELog.i("getLong - key : " + key + " , value : " + result, TAG);
            }
        }
        return result.longValue();
    }

    /**
     * Reads only when the key exists, so a missing key keeps defValue. SharedPreferences throws
     * ClassCastException when the stored value is not a String; that is caught and logged, and
     * defValue is returned. This getter logs at debug level, not info.
     */
    public static synchronized String getString(String key, String defValue) {
        String result = defValue;
        synchronized (EPref.class) {
            if (key != null) {
                SharedPreferences sp = sCtx.getSharedPreferences(PREF_FILE, 0);
                if (sp.contains(key)) {
                    try {
                        result = sp.getString(key, defValue);
                    } catch (Exception e) {
                        ELog.e("Error occurred while trying to get string from key", TAG);
                    }
                }
                ELog.d("getString - key : " + key + " , value : " + result, TAG);
            }
        }
        return result;
    }

    /**
     * Swaps the context for all later calls; nothing is cached, since every access reopens the
     * file through sCtx.
     */
    public static synchronized void init(Context context) {
        synchronized (EPref.class) {
            sCtx = context;
        }
    }

    /**
     * A null key or null value writes nothing and logs nothing.
     */
    public static synchronized void putBoolean(String key, Boolean value) {
        synchronized (EPref.class) {
            if (!(key == null || value == null)) {
                ELog.i("putBoolean - key : " + key + ", value : " + Boolean.toString(value.booleanValue()), TAG);
                putBooleanInternal(key, value);
            }
        }
    }

    @SuppressLint({"NewApi"})
    private static void putBooleanInternal(String key, Boolean value) {
        // Mode 0 is MODE_PRIVATE; apply updates the in-memory map immediately and persists
        // asynchronously, so a get right after sees the new value.
        sCtx.getSharedPreferences(PREF_FILE, 0).edit().putBoolean(key, value.booleanValue()).apply();
    }

    public static synchronized void putInt(String key, Integer intValue) {
        synchronized (EPref.class) {
            if (!(key == null || intValue == null)) {
                ELog.i("putInt - key : " + key + " , value : " + intValue, TAG);
                putIntInternal(key, intValue);
            }
        }
    }

    @SuppressLint({"NewApi"})
    private static void putIntInternal(String key, Integer intValue) {
        sCtx.getSharedPreferences(PREF_FILE, 0).edit().putInt(key, intValue.intValue()).apply();
    }

    public static synchronized void putLong(String key, Long value) {
        synchronized (EPref.class) {
            if (!(key == null || value == null)) {
                ELog.i("putLong - key : " + key + " , value : " + value, TAG);
                putLongInternal(key, value);
            }
        }
    }

    @SuppressLint({"NewApi"})
    private static void putLongInternal(String key, Long value) {
        sCtx.getSharedPreferences(PREF_FILE, 0).edit().putLong(key, value.longValue()).apply();
    }

    /**
     * Logs at debug level, unlike the other putters.
     */
    public static synchronized void putString(String key, String value) {
        synchronized (EPref.class) {
            if (!(key == null || value == null)) {
                ELog.d("putString - key : " + key + " , value : " + value, TAG);
                putStringInternal(key, value);
            }
        }
    }

    @SuppressLint({"NewApi"})
    private static void putStringInternal(String key, String value) {
        sCtx.getSharedPreferences(PREF_FILE, 0).edit().putString(key, value).apply();
    }

    /**
     * Unlike the other accessors this is not synchronized; a null key is ignored and removing an
     * absent key changes nothing.
     */
    @SuppressLint({"NewApi"})
    public static void remove(String key) {
        if (key != null) {
            SharedPreferences sp = sCtx.getSharedPreferences(PREF_FILE, 0);
            sp.edit().remove(key).apply();
        }
    }
}
