/*
 * Static settings store for the contact module, kept in the private SharedPreferences file named
 * by PREF_FILE. Every method uses sCtx, so init must run before any other call. Two timestamps are
 * also cached in static fields, with -1 meaning "not loaded", and are reloaded lazily under the
 * class lock. Privacy level and per-item sharing flags come from the contacts app on devices that
 * CommonFeature reports as supported: through its shared preferences up to Android M, and through
 * content-provider MIME types after that. On other devices they come from the local file, and the
 * matching setters write only on those devices.
 */
package com.samsung.android.sdk.enhancedfeatures.contact.internal.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.samsung.android.sdk.enhancedfeatures.contact.apis.PrivacyConstants;
import com.samsung.android.sdk.enhancedfeatures.internal.common.CommonFeature;
import com.samsung.android.sdk.enhancedfeatures.internal.common.util.apiInterface.FloatingFeatureRef;

public class CPref {

    private static final String TAG = CPref.class.getSimpleName();
    private static final String PREF_FILE = "contact_pref";

    private static final String PRIVACY_VALUE = "privacy_value";
    private static final String TIME_STAMP = "timestamp";
    private static final String SENT_PUSH_TIME_STAMP = "sentpush_timestamp";
    private static final String KEY_CONTACT_TOKEN = "contact_token";
    private static final String KEY_CONTACT_TIME_STAMP = "contact_timestamp";
    private static final String STATUS_MESSAGE = "status_message";
    private static final String CONTACT_AGENT_IS_FIRST_UPLOAD = "is_first_upload";
    private static final String IS_STACKED_PUSH = "is_stacked_push";

    /**
     * -1 means the value is not cached. The stored value also defaults to -1, so when the key is
     * missing the cache stays unloaded and each getTimeStamp call reads the file again.
     */
    private static long sTimeStamp = -1;
    private static long sSentPushTimeStamp = -1;

    /**
     * Resolved once, when the class loads. It is the package whose context is opened on supported
     * devices up to Android M.
     */
    private static String sContactPackageName = FloatingFeatureRef.getContactPackageName();
    /**
     * Set only by init and used by every method here, so nothing here works until init has been
     * called.
     */
    static Context sCtx;
    /**
     * getType on shareWith returns the privacy index as a string. getType on sharedItem returns a
     * string with one '1'/other character per shareable item.
     */
    private static Uri shareWith = Uri.parse("content://com.samsung.contacts.detail.profilesharing/ShareWith");
    private static Uri sharedItem = Uri.parse("content://com.samsung.contacts.detail.profilesharing/SharedInfo");

    public static void init(Context context) {
        sCtx = context;
    }

    /**
     * Changes are written asynchronously through apply. The caches must also be reset to -1, or
     * the timestamp getters would keep returning the old values after the file is cleared.
     */
    public synchronized static void clearAllPreference() {
        SharedPreferences.Editor p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        p.clear();
        p.apply();
        sTimeStamp = -1;
        sSentPushTimeStamp = -1;
    }

    public static boolean contains(String key) {
        return sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).contains(key);
    }

    /**
     * Defaults to true when the key is missing, so a fresh install or a cleared file counts as a
     * first upload.
     */
    public static boolean isFirstUpload() {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE,	Context.MODE_PRIVATE);
        return pref.getBoolean(CONTACT_AGENT_IS_FIRST_UPLOAD, true);
    }

    public static void setFirstUpload(boolean flag) {
        SharedPreferences.Editor	p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        p.putBoolean(CONTACT_AGENT_IS_FIRST_UPLOAD, flag);
        p.apply();
    }

    /**
     * A missing key reads as PRIVACY_LIMITED_PUBLIC's value. The switch maps 0 to 4 onto
     * constants, and any other stored int also falls back to LIMITED_PUBLIC. For example, a stored
     * 7 returns PRIVACY_LIMITED_PUBLIC.
     */
    public static PrivacyConstants getPrivacy() {
        PrivacyConstants retVal = null;

        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE,	Context.MODE_PRIVATE);
        int value = pref.getInt(PRIVACY_VALUE, PrivacyConstants.PRIVACY_LIMITED_PUBLIC.getValue());

        switch (value) {
            case 0:
                retVal = PrivacyConstants.PRIVACY_PUBLIC;
                break;
            case 1:
                retVal = PrivacyConstants.PRIVACY_PRIVATE;
                break;
            case 2:
                retVal = PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
            case 3:
                retVal = PrivacyConstants.PRIVACY_SELECTED;
                break;
            case 4:
                retVal = PrivacyConstants.PRIVACY_FAVORITES;
                break;
            default:
                retVal = PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
        }
        return retVal;
    }


    /**
     * privacy must be non-null. Its getValue() int is stored, and getPrivacy switches back on that
     * int.
     */
    public static void setPrivacy(PrivacyConstants privacy) {
        SharedPreferences.Editor p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        p.putInt(PRIVACY_VALUE, privacy.getValue());
        p.apply();
    }

    /**
     * Double-checked lazy load. The outer check skips the lock once a value is cached. The inner
     * check runs under the same class lock as the synchronized setters, so a value set meanwhile
     * by setTimeStamp is not overwritten by an older read from the file.
     */
    public static long getTimeStamp() {
        if (sTimeStamp == -1) {
            synchronized (CPref.class) {
                if (sTimeStamp == -1) {
                    SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                    sTimeStamp = pref.getLong(TIME_STAMP, -1);
                }
            }
        }
        return sTimeStamp;
    }

    /**
     * The cache is updated before the asynchronous apply, so getTimeStamp returns the new value at
     * once, even while the disk write is still pending.
     */
    public synchronized static void setTimeStamp(long timestamp) {
        sTimeStamp = timestamp;

        SharedPreferences.Editor p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        p.putLong(TIME_STAMP, timestamp);
        p.apply();
    }

    /**
     * Same lazy, locked loading as getTimeStamp, here for the sent-push timestamp.
     */
    public static long getSentPushTimeStamp() {
        if (sSentPushTimeStamp == -1) {
            synchronized (CPref.class) {
                if (sSentPushTimeStamp == -1) {
                    SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
                    sSentPushTimeStamp = pref.getLong(SENT_PUSH_TIME_STAMP, -1);
                }
            }
        }
        return sSentPushTimeStamp;
    }

    public synchronized static void setSentPushTimeStamp(long timestamp) {
        sSentPushTimeStamp = timestamp;

        SharedPreferences.Editor p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        p.putLong(SENT_PUSH_TIME_STAMP, timestamp);
        p.apply();
    }

    /**
     * Returns the token only when its stored timestamp is strictly greater than the argument. With
     * a stored 1000, an argument of 999 returns the token and an argument of 1000 returns null.
     * When no timestamp is stored, the default of -1 makes any argument of -1 or more return null.
     */
    public synchronized static String getContactToken(long timeStamp) {
        String retVal = null;

        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);

        if (pref.getLong(KEY_CONTACT_TIME_STAMP, -1) > timeStamp) {
            retVal = pref.getString(KEY_CONTACT_TOKEN, null);
        }

        return retVal;
    }

    /**
     * Timestamp and token go into one editor, so one apply commits them together for
     * getContactToken's comparison.
     */
    public synchronized static void setContactToken(long timestamp, String token) {
        SharedPreferences.Editor p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        p.putLong(KEY_CONTACT_TIME_STAMP, timestamp);
        p.putString(KEY_CONTACT_TOKEN, token);
        p.apply();
    }

    public static void setStatusMessage(String statusMessage) {
        SharedPreferences.Editor p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        p.putString(STATUS_MESSAGE, statusMessage);
        p.apply();
    }

    public static String getStatusMessage() {
        SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE,	Context.MODE_PRIVATE);
        return pref.getString(STATUS_MESSAGE, null);
    }

    public static void setStackedPush(boolean isStacked) {
        SharedPreferences.Editor p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        p.putBoolean(IS_STACKED_PUSH, isStacked);
        p.apply();
    }

    /**
     * Works on any key, including the per-item keys written by
     * setContactAgentIndividualItemsEnabled and the profile index key.
     */
    public static synchronized void remove(String key) {
        SharedPreferences.Editor pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
        pref.remove(key);
        pref.apply();
    }

    /**
     * True only when the resolved mode is 1; unknown keys leave mode at 0 and give false. On
     * supported devices after Android M, each key reads one character of the sharedItem MIME
     * string: email at 0, organisation at 1, address at 2, date at 3. For example, with "1010" and
     * "address_checking", character 2 is '1', so the result is true. Creating the contacts package
     * context can throw NameNotFoundException.
     */
    public static boolean isIndividualItemsEnabled(String key) throws PackageManager.NameNotFoundException {
        int mode = 0;

        if (CommonFeature.getIsSupportedSamsungDevice()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Context newPackage = sCtx.createPackageContext(sContactPackageName, 0);
                // Reads the contacts app's "SharedItem" preferences through that app's package
                // context. A missing key reads as 0, which means off.
                SharedPreferences sharedPreferences = newPackage.getSharedPreferences("SharedItem", sCtx.MODE_WORLD_READABLE | sCtx.MODE_MULTI_PROCESS);
                mode = sharedPreferences.getInt(key, 0);
            } else {
                String profileStrSetting = sCtx.getContentResolver().getType(sharedItem);
                char[] profileSharedItemSetting = profileStrSetting.toCharArray();

                if (TextUtils.equals(key, "email_checking")) {
                    mode = (profileSharedItemSetting[0] == '1') ? 1 : 0;
                } else if (TextUtils.equals(key, "organisation_checking")) {
                    mode = (profileSharedItemSetting[1] == '1') ? 1 : 0;
                } else if (TextUtils.equals(key, "address_checking")) {
                    mode = (profileSharedItemSetting[2] == '1') ? 1 : 0;
                } else if (TextUtils.equals(key, "date_checking")) {
                    mode = (profileSharedItemSetting[3] == '1') ? 1 : 0;
                }
            }
        }  else {
            // Unsupported devices use the local file, where setContactAgentIndividualItemsEnabled
            // writes these keys.
            SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            mode = pref.getInt(key, 0);
        }
        if (mode == 1) {
            CLog.i("isIndividualItemsEnabled() key is " + key + " on", TAG);
            return true;
        } else {
            CLog.i("isIndividualItemsEnabled() key is " + key + " off", TAG);
            return false;
        }
    }

    /**
     * On supported devices the value is read from the contacts app instead, so this call only logs
     * and stores nothing.
     */
    public static void setContactAgentIndividualItemsEnabled(String key, int mode) {
        if (!CommonFeature.getIsSupportedSamsungDevice()) {
            SharedPreferences.Editor p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
            p.putInt(key, mode);
            p.apply();
            CLog.d("setContactAgentIndividualItemsEnabled key : " + key, " mode : " + mode, TAG);
        } else {
            CLog.i("This device is supported coreapps", TAG);
        }
    }

    /**
     * Chooses its source the same way as isIndividualItemsEnabled: the "showMyProfile_index"
     * string from the contacts app or the local file, or the shareWith MIME type after Android M.
     * A null or empty string becomes LIMITED_PUBLIC's value. A non-numeric string makes
     * Integer.valueOf throw NumberFormatException to the caller.
     */
    public static PrivacyConstants getPrivacySettings() throws PackageManager.NameNotFoundException {
        String curShowMyProfileIndexValueString;

        if (CommonFeature.getIsSupportedSamsungDevice()) {
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                Context newPackage = sCtx.createPackageContext(sContactPackageName, 0);
                SharedPreferences sharedPreferences = newPackage.getSharedPreferences("SharedItem", sCtx.MODE_WORLD_READABLE | sCtx.MODE_MULTI_PROCESS);
                curShowMyProfileIndexValueString = sharedPreferences.getString("showMyProfile_index", "");
            } else {
                curShowMyProfileIndexValueString = sCtx.getContentResolver().getType(shareWith);
            }
        }  else {
            SharedPreferences pref = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
            curShowMyProfileIndexValueString = pref.getString("showMyProfile_index", "");
        }

        if (TextUtils.isEmpty(curShowMyProfileIndexValueString))
            curShowMyProfileIndexValueString = String.valueOf(PrivacyConstants.PRIVACY_LIMITED_PUBLIC.getValue());

        int privacyValue = Integer.valueOf(curShowMyProfileIndexValueString);
        CLog.i("getPrivacySettings() privacyValue = " + privacyValue, TAG);
        PrivacyConstants retVal = null;
        // For example, "3" parses to 3 and gives PRIVACY_SELECTED, while "9" falls to the default,
        // PRIVACY_LIMITED_PUBLIC.
        switch (privacyValue) {
            case 0:
                retVal = PrivacyConstants.PRIVACY_PUBLIC;
                break;
            case 1:
                retVal = PrivacyConstants.PRIVACY_PRIVATE;
                break;
            case 2:
                retVal = PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
            case 3:
                retVal = PrivacyConstants.PRIVACY_SELECTED;
                break;
            case 4:
                retVal = PrivacyConstants.PRIVACY_FAVORITES;
                break;
            default:
                retVal = PrivacyConstants.PRIVACY_LIMITED_PUBLIC;
                break;
        }
        return retVal;
    }

    /**
     * Stored as a string that getPrivacySettings later parses as an integer, so it should hold
     * digits such as "2".
     */
    public static void setContactAgentPrivacySettings(String privacy) {
        if (!CommonFeature.getIsSupportedSamsungDevice()) {
            SharedPreferences.Editor p = sCtx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
            p.putString("showMyProfile_index", privacy);
            p.apply();
            CLog.d("setContactAgentPrivacySettings privacy is " + privacy, TAG);
        } else {
            CLog.i("This device is supported coreapps", TAG);
        }
    }
}
