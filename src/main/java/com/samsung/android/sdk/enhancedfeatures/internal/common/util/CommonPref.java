/*
 * Stores SDK settings in the private SharedPreferences file coreapps_pref through static accessors
 * that open it with the context init keeps in sCtx, so init must run first. The five names in
 * isEncryptKey are kept with both name and value encrypted by AESCryptoV02; other names are stored
 * plain. init creates the random seed-for-seed entry and, once, converts those five entries from
 * the InSecurely cipher form to the current one, recording this in crypto_secured. getString also
 * moves a plain entry of those names into encrypted form when it reads one. setDeviceId, and
 * getDeviceId when no seed is stored yet, save characters 3 to 6 of the id as the device-based
 * seed that AESCryptoV02 appends to the seed-for-seed.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.SecretKey;

public class CommonPref
{
    /**
     * Plain boolean written after convertInsecureKeys; once true, init skips the conversion.
     */
    private static final String PREF_CRYPTO_SECURED = "crypto_secured";
    static final String PREF_CRYPTO_SALT = "crypto_salt";
    static final String PREF_CRYPTO_IV = "crypto_iv";

    /**
     * Holds the Base64 key bytes that begin each AESCryptoV02 seed; the name is not in
     * isEncryptKey, so the value is stored plain.
     */
    public static final String PREF_SEED_FOR_SEED = "S1D4S1D";

    private static final String PREF_DEVICE_ID = "device_id";
    private static final String PREF_DEVICE_BASED_SEED = "device_based_seed";

    /**
     * substring bounds select indexes 3 through 6, so device ids need at least 7 characters.
     */
    private static final int SEED_INDEX_START = 3;
    private static final int SEED_INDEX_END = 7;

    public static final String PREF_APP_ID = "app_id";
    public static final String PREF_APP_SECRET = "app_secret";
    public static final String PREF_SHOP_LATEST_POLLING_TIME = "panel_update_polling_time";
    public static final String PREF_IS_PROFILE_SYNC = "profile_sync";

    public static final String PREF_IS_ANONYMOUS = "is_anonymous";

    public static final String PREF_UPDATED_APP_VERSION = "updated_app_version";

    public static final String PREF_FIRST_PERMISSION_REQUEST = "first_permission_request";
    public static final String PREF_RANDOM_UUID = "random_uuid";

    public static final String PREF_GCMID = "gcm_id";
    public static final String PREF_GCM_REG_ID = "gcm_regId";

    public static final String PREF_SPPID = "spp_id";
    public static final String PREF_SPP_REG_ID = "spp_regId";

    public static final String PREF_IS_MESSAGE_SUPPORT = "is_message_support";

    //for EM
    public static final String PREF_EM_GROUP_CUSTOM_ID = "em_group_custom_id";
    public static final String PREF_EM_GROUP_OPTIONAL_ID = "em_group_optional_id";
    public static final String PREF_EM_FEATURE_CLASS = "em_feature_class";
    public static final String PREF_EM_SHOP_SERVICENAME = "em_shop_servicename";
    public static final String PREF_EM_SHOP_DIMEN_1 = "em_shop_dimen_1";
    public static final String PREF_EM_SHOP_DIMEN_2 = "em_shop_dimen_2";
    public static final String PREF_EM_SHOP_DIMEN_3 = "em_shop_dimen_3";
    public static final String PREF_EM_SHOP_DIMEN_4 = "em_shop_dimen_4";
    public static final String PREF_EM_SHOP_DIMEN_5 = "em_shop_dimen_5";
    public static final String PREF_EM_SHOP_DIMEN_6 = "em_shop_dimen_6";
    public static final String PREF_EM_SHOP_DIMEN_7 = "em_shop_dimen_7";
    public static final String PREF_EM_SHOP_DIMEN_8 = "em_shop_dimen_8";

    private static final String TAG = CommonPref.class.getSimpleName();
    private static final String PREF_FILE = "coreapps_pref";

    @SuppressLint("StaticFieldLeak")
	private static Context sCtx = null;

    /**
     * In-memory copies of the two registration ids; an empty copy makes the next getter read the
     * stored value again.
     */
    private static String sGcmRegId;
    private static String sSppRegId;

    public static final String PREF_EM_PROFILE_API_VERSION = "em_profile_api_version";

    // for ESU delta update
    public static final String PREF_ESU_IMSI = "esu_imsi";
    public static final String PREF_CID = "cid";
    public static final String PREF_MSISDN = "msisdn";

    public static void checkInitialDeviceId(Context ctx)
    {
        // Caches the telephony id and ANDROID_ID under the plain names "imei" and "android_id" the
        // first time each is missing.
        String deviceId = getString("imei", null);
        if (TextUtils.isEmpty(deviceId))
        {
            deviceId = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

            if (deviceId == null)
            {
                // Storing the text "null" keeps the entry non-empty, so TelephonyManager is not
                // asked again.
                deviceId = "null";
            }

            putString("imei", deviceId);
        }

        String androidId = getString("android_id", null);
        if (TextUtils.isEmpty(androidId))
        {
            androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null ANDROID_ID reaches putString as a removal, so it is looked up again on the
            // next call.
            putString("android_id", androidId);
        }

        SDKLog.d(deviceId + "." + androidId, TAG);
    }

    private static boolean checkSecurelyEncrypted()
    {
        return getBoolean(PREF_CRYPTO_SECURED, false);
    }

    public static synchronized boolean contains(String key)
    {
        boolean contain = false;
        if (key == null)
        {
            return contain;
        }

        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // For the five encrypted names only the encrypted name is checked, so a plain entry that
        // getString has not yet moved is not counted. Failed or empty encryption gives false.
        if (isEncryptKey(key, "contains"))
        {
            String encryptedKey = null;
            try
            {
                encryptedKey = AESCryptoV02.encrypt(key);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (!TextUtils.isEmpty(encryptedKey) && prefs.contains(encryptedKey))
            {
                contain = true;
            }
        }
        else
        {
            if (prefs.contains(key))
            {
                contain = true;
            }
        }

        return contain;
    }

    private static void convertInsecureKey(SharedPreferences prefs, String oldKey)
    {
        SDKLog.d("convertInsecureKeys. convert " + oldKey, TAG);
        // Rebuilds the name the InSecurely cipher would have given oldKey; if an entry exists
        // there, convertData re-encrypts both name and value under the current cipher.
        String oldEncryptedKey = AESCryptoV02.encryptInSecurely(oldKey);
        String oldEncryptedData = prefs.getString(oldEncryptedKey, null);

        if (!TextUtils.isEmpty(oldEncryptedData))
        {
            String newEncryptedKey = AESCryptoV02.convertData(oldEncryptedKey);
            String newEncryptedData = AESCryptoV02.convertData(oldEncryptedData);

            prefs.edit().remove(oldEncryptedKey).apply();
            prefs.edit().putString(newEncryptedKey, newEncryptedData).apply();
        }
        else
        {
            // An empty or missing value is dropped without a replacement.
            prefs.edit().remove(oldEncryptedKey).apply();
        }
    }

    private static void convertInsecureKeys(Context ctx)
    {
        SDKLog.d("convertInsecureKeys. convert all ", TAG);
        SharedPreferences prefs = ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        // copy old keys value
        convertInsecureKey(prefs, PREF_GCM_REG_ID);
        convertInsecureKey(prefs, PREF_SPP_REG_ID);
        convertInsecureKey(prefs, PREF_MSISDN);
        convertInsecureKey(prefs, PREF_DEVICE_ID);
        convertInsecureKey(prefs, PREF_ESU_IMSI);

        // The flag is written only after the five conversions, so init repeats the pass if the
        // process stops before this line. The name list must match isEncryptKey.
        prefs.edit().putBoolean(PREF_CRYPTO_SECURED, true).apply();
    }

    public static synchronized boolean getBoolean(String key, Boolean defValue)
    {
        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        boolean value;

        if (key == null)
        {
            // A null key returns the default without reading the file; defValue must be non-null,
            // since it is unboxed.
            value = defValue;
        }
        else
        {
            value = prefs.getBoolean(key, defValue);
            SDKLog.i("getBoolean - key : " + key + " , value : " + value, TAG);
        }

        return value;
    }

    public static String getDeviceId()
    {
        String deviceId;
        // Takes the class lock, the same monitor the static synchronized methods use. The
        // first-run caching, the read and the seed write happen as one step.
        synchronized (CommonPref.class)
        {
            checkInitialDeviceId(sCtx);
            deviceId = getString(PREF_DEVICE_ID, null);

            // With no stored id, the DeviceUtils value is returned as is, and is neither saved nor
            // used for the seed.
            if (TextUtils.isEmpty(deviceId))
            {
                deviceId = DeviceUtils.getDeviceId();
                SDKLog.d("getDeviceId = " + deviceId, TAG);
                return deviceId;
            }

            SDKLog.d("getDeviceId = " + deviceId, TAG);

            // The seed is written only when absent, so a changed id keeps the earlier seed; id
            // "ABCDEFGHIJ" stores "DEFG".
            if (!contains(PREF_DEVICE_BASED_SEED))
            {
                setPrefDeviceBasedSeed(deviceId.substring(SEED_INDEX_START, SEED_INDEX_END));
            }

        }

        return deviceId;
    }

    public static String getGcmRegId()
    {
        synchronized (CommonPref.class)
        {
            // An empty cache falls back to the stored entry, which getString decrypts.
            if (!TextUtils.isEmpty(sGcmRegId))
            {
                return sGcmRegId;
            }
            sGcmRegId = CommonPref.getString(CommonPref.PREF_GCM_REG_ID, null);
        }

        SDKLog.d("getGcmRegId = " + sGcmRegId, TAG);

        return sGcmRegId;
    }

    public static synchronized int getInt(String key, Integer defValue)
    {
        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        int value;
        if (key == null)
        {
            // A null key returns the default; prefs.getInt throws ClassCastException if the name
            // holds another type.
            value = defValue;
        }
        else
        {
            value = prefs.getInt(key, defValue);
        }

        return value;
    }

    public static synchronized long getLong(String key, long defValue)
    {
        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        long value;
        if (key == null)
        {
            // Same null-key rule as getInt.
            value = defValue;
        }
        else
        {
            value = prefs.getLong(key, defValue);
        }

        return value;
    }

    public static String getPrefDeviceBasedSeed()
    {
        // The name is not in isEncryptKey, so this read takes the plain path. AESCryptoV02 can
        // call it while building its seed without looping back into encryption.
        return getString(PREF_DEVICE_BASED_SEED, null);
    }

    public static String getSppRegId()
    {
        synchronized (CommonPref.class)
        {
            // Mirrors getGcmRegId for the SPP registration id.
            if (!TextUtils.isEmpty(sSppRegId))
            {
                return sSppRegId;
            }
            sSppRegId = CommonPref.getString(CommonPref.PREF_SPP_REG_ID, null);
        }

        SDKLog.d("getSppRegId = " + sSppRegId, TAG);

        return sSppRegId;
    }

    public static synchronized String getString(String key, String defValue)
    {
        String value = defValue;
        if (key == null)
        {
            return defValue;
        }

        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        // For the five encrypted names the entry is found by AESCryptoV02.encrypt(key), which has
        // to give the same text for the same name on every call.
        if (isEncryptKey(key, "get"))
        {
            try
            {
                String encryptedKey = AESCryptoV02.encrypt(key);

                if (!TextUtils.isEmpty(encryptedKey) && prefs.contains(encryptedKey))
                {
                    String encryptedData = prefs.getString(encryptedKey, defValue);
                    if (!TextUtils.isEmpty(encryptedData))
                    {
                        // The stored value is hex cipher text; decrypt returns it unchanged when
                        // no seed is available.
                        value = AESCryptoV02.decrypt(encryptedData);
                    }
                    else
                    {
                        value = defValue;
                    }
                }
                else
                {
                    // No encrypted entry exists, so the code falls back to a plain entry under the
                    // bare name.
                    if (prefs.contains(key))
                    {
                        // Convert unecrypted data to encrypted data
                        String data = prefs.getString(key, defValue);
                        value = data;
                        if (!TextUtils.isEmpty(data))
                        {
                            String newEncryptedData = AESCryptoV02.encrypt(data);
                            // commit writes synchronously and reports success. The plain entry is
                            // removed only after that, so a failed write leaves the plain copy
                            // readable. The plain value is returned either way.
                            boolean success = !TextUtils.isEmpty(encryptedKey) && !TextUtils.isEmpty(newEncryptedData) && prefs.edit().putString(encryptedKey, newEncryptedData).commit();

                            if (success)
                            {
                                prefs.edit().remove(key).apply();
                            }
                        }
                    }
                    else
                    {
                        value = defValue;
                    }
                }
            }
            catch (Exception e)
            {
                SDKLog.e("Error occured while trying to get string from key", TAG);
                // Returns whatever value held when the exception hit: the default, or the plain
                // value if migration failed partway.
                return value;
            }
        }
        else
        {
            if (prefs.contains(key))
            {
                try
                {
                    // A non-string value under this name makes getString throw ClassCastException,
                    // and the default is returned.
                    value = prefs.getString(key, defValue);
                }
                catch (Exception e)
                {
                    SDKLog.e("Error occured while trying to get string from key", TAG);
                    return value;
                }
            }
            else
            {
                value = defValue;
            }

        }

        return value;
    }

    /**
     * sCtx must be set first because contains and putString use it. The seed-for-seed is created
     * only once, from a secure random value, and is stored Base64-encoded as a plain entry. It has to exist before
     * convertInsecureKeys, which encrypts with a seed built from it.
     */
    public synchronized static void init(Context context)
    {
        sCtx = context;
        DeviceUtils.init(context);

        if (!contains(PREF_SEED_FOR_SEED))
        {
            // Only the derived key bytes are kept, encoded without line breaks; the random long
            // itself is discarded.
            long seed = new SecureRandom().nextLong();
            SecretKey key = SecureSHA1PRNGKeyDerivator.deriveKeySecurely(Long.toString(seed));
            putString(PREF_SEED_FOR_SEED, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP));
        }

        // After the first completed pass this is a single boolean read.
        if (!checkSecurelyEncrypted())
        {
            convertInsecureKeys(context);
        }
    }
    
    private static boolean isEncryptKey(String key, String type)
    {
        // Exact, case-sensitive match on five names; type only labels the log line.
        // convertInsecureKeys keeps its own copy of this list.
        if (PREF_GCM_REG_ID.equals(key) ||
            PREF_SPP_REG_ID.equals(key) ||
            PREF_MSISDN.equals(key) ||
            PREF_DEVICE_ID.equals(key) ||
            PREF_ESU_IMSI.equals(key))
       {
           SDKLog.d("This is Encrypt Key : " + key + " , type : " + type, TAG);
           return true;
       }
        
        return false;
    }

    public static synchronized void putBoolean(String key, Boolean value)
    {
        // A null key or value is ignored rather than removing the entry, unlike putString, where a
        // null value removes it.
        if (key == null || value == null)
        {
            return;
        }
        SDKLog.i("putBoolean - key : " + key + " , value : " + value, TAG);
        putBooleanInternal(key, value);
    }

    @SuppressLint("NewApi")
    private static void putBooleanInternal(String key, Boolean value)
    {
        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        // apply updates the in-memory copy at once and writes to disk in the background.
        prefs.edit().putBoolean(key, value).apply();
    }

    public static synchronized void putInt(String key, Integer value)
    {
        // A null key or value is ignored.
        if (key == null || value == null)
        {
            return;
        }
        putIntInternal(key, value);
    }

    @SuppressLint("NewApi")
    public static void putIntInternal(String key, Integer value)
    {
        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        prefs.edit().putInt(key, value).apply();
    }

    public static synchronized void putLong(String key, Long value)
    {
        // A null key or value is ignored.
        if (key == null || value == null)
        {
            return;
        }
        putLongInternal(key, value);
    }

    @SuppressLint("NewApi")
    public static void putLongInternal(String key, Long value)
    {
        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        prefs.edit().putLong(key, value).apply();
    }

    public static synchronized void putString(String key, String value)
    {
        if (key == null)
        {
            return;
        }
        if (value == null)
        {
            // remove resolves the encrypted name for the five encrypted keys.
            remove(key);
        }
        else
        {
            SDKLog.d("putString - key : " + key, TAG);
            if (isEncryptKey(key, "put"))
            {
                try
                {
                    // When no seed is available, encrypt returns both strings unchanged, so the
                    // pair is stored in plain form under the bare name.
                    String encryptedKey = AESCryptoV02.encrypt(key);
                    String encryptedValue = AESCryptoV02.encrypt(value);
                    putStringInternal(encryptedKey, encryptedValue);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    // If encryption throws, the plain pair is stored so the value is kept; a later
                    // getString moves it into encrypted form.
                    putStringInternal(key, value);
                }
            }
            else
            {
                putStringInternal(key, value);
            }
        }
    }

    @SuppressLint("NewApi")
    private static void putStringInternal(String key, String value)
    {
        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    @SuppressLint("NewApi")
    public static void remove(String key)
    {
        if (key == null)
        {
            return;
        }

        SDKLog.i("remove - key : " + key, TAG);

        SharedPreferences prefs = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        // For the five encrypted names only the encrypted entry is removed, and a plain entry
        // under the bare name stays.
        if (isEncryptKey(key, "remove"))
        {
            String encryptedKey = null;
            try
            {
                encryptedKey = AESCryptoV02.encrypt(key);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            if (encryptedKey != null)
            {
                SDKLog.d("encryptedKey = " + encryptedKey, TAG);
            }

            prefs.edit().remove(encryptedKey).apply();
        }
        else
        {
            prefs.edit().remove(key).apply();
        }
    }

    public static void setDeviceId(String deviceId)
    {
        if (TextUtils.isEmpty(deviceId))
        {
            // An empty id drops the device-based seed and the cached seed, so AESCryptoV02
            // rebuilds its seed on next use.
            AESCryptoV02.clearCryptoSeedPassword();
        }
        else
        {
            // The id needs at least 7 characters. Only the preference changes here; a seed
            // AESCryptoV02 has already cached stays in effect until clearCryptoSeedPassword.
            setPrefDeviceBasedSeed(deviceId.substring(SEED_INDEX_START, SEED_INDEX_END));
        }

        putString(PREF_DEVICE_ID, deviceId);
    }

    public static void setGcmRegId(String gcmRegId)
    {
        // The memory copy is updated before the write, so getGcmRegId sees the new id at once; a
        // null id clears both the copy and the stored entry.
        sGcmRegId = gcmRegId;
        CommonPref.putString(CommonPref.PREF_GCM_REG_ID, sGcmRegId);
    }

    public static void setPrefDeviceBasedSeed(String deviceBasedSeed)
    {
        putString(PREF_DEVICE_BASED_SEED, deviceBasedSeed);
    }

    public static void setSppRegId(String sppRegId)
    {
        // Same pattern as setGcmRegId.
        sSppRegId = sppRegId;
        CommonPref.putString(CommonPref.PREF_SPP_REG_ID, sSppRegId);
    }
}
