/*
 * Decides whether a call should be recorded automatically, based on system settings and the call's
 * contact data. isAutoRecordOn checks the recording feature and the on/off setting.
 * shouldAutoRecordCall then branches on the stored recording type: every caller, only numbers
 * listed in the selected-number table of the call settings provider, or only callers without a
 * saved contact. Contact facts come from ContactInfoCache entries keyed by call id, and the
 * selected-number check queries the provider each time it runs.
 */
package com.android.incallui.phonevoicerecorder;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Log;

import com.android.incallui.Call;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;

public class AutoRecordManager {
    private static final String TAG = "AutoRecordManager";

    private static AutoRecordManager sInstance;

    private static final String AUTHORITY = "com.android.phone.callsettings";

    static final String AUTO_RECORD_CALL_SETTING_TYPE = "record_calls_automatically_type";

    private static final String AUTO_RECORD_CALL_SETTING = "record_calls_automatically_on_off";

    private static final String ENHANCED_SELECTED_TABLE = "enhanced_selected_table";

    private static final String ENHANCED_SELECTED_NUMBER = "enhanced_selected_number";


    private static final Uri ENHANCED_SELECTED_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
            + ENHANCED_SELECTED_TABLE);


    private static final int AUTO_RECORD_TYPE_ALL_CALLER = 0;

    private static final int AUTO_RECORD_TYPE_SELECTED_CALLER = 1;

    private static final int AUTO_RECORD_TYPE_UNSAVED_CALLER = 2;

    private static final String[] FROM = { BaseColumns._ID,
            ENHANCED_SELECTED_NUMBER };

    /**
     * Application context captured when the single instance is built; used for ContactInfoCache
     * lookups.
     */
    private Context mContext = InCallApp.getInstance();

    private AutoRecordManager() {
    }

    /**
     * Double-checked creation: the unlocked null check skips locking once the instance exists, and
     * the second check inside the lock stops two threads from each creating one.
     */
    public static AutoRecordManager getInstance() {
        if (sInstance == null) {
            synchronized (AutoRecordManager.class) {
                if (sInstance == null) {
                    sInstance = new AutoRecordManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Prefers the cached original number over the displayed number, then strips separators, so
     * "(555) 123-4567" becomes "5551234567". Returns "" when the cache has no entry for the call.
     */
    private String getOriginalNumber(Call call) {
        String originalNumber = "";
        ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache.getInstance(mContext).getInfo(
                call.getId());
        if (contactCacheEntry != null) {
            Log.d(TAG, "contactCacheEntry : " + contactCacheEntry);
            originalNumber = TextUtils.isEmpty(contactCacheEntry.originalNumber) ?
                    contactCacheEntry.number : contactCacheEntry.originalNumber;
            originalNumber = PhoneNumberUtils.stripSeparators(originalNumber);
        }
        return originalNumber;
    }

    /**
     * Returns false when the cache has no entry, so in unsaved-caller mode a call without contact
     * data is recorded.
     */
    private boolean isSavedNumber(Call call) {
        boolean isSaved = false;
        ContactInfoCache.ContactCacheEntry contactCacheEntry = ContactInfoCache.getInstance(mContext).getInfo(
                call.getId());
        if (contactCacheEntry != null) {
            isSaved = contactCacheEntry.contactExists;
            Log.d(TAG, "isSavedNumber " + isSaved);
        }
        return isSaved;
    }

    /**
     * Scans the selected-number table newest row first and returns true at the first stored number
     * that strictly matches after separator stripping. The cursor is closed on each return path,
     * and an empty table or a null cursor gives false.
     */
    private boolean isSelectedNumber(String number) {
        final String sortOrder = BaseColumns._ID + " desc";

        Cursor cursor = null;

        cursor = InCallApp.getInstance().getContentResolver().
                query(ENHANCED_SELECTED_CONTENT_URI, FROM,
                        null, null, sortOrder);
        
        if (cursor != null && cursor.moveToFirst()) {

            do {
                String targetNumber = PhoneNumberUtils.stripSeparators(cursor.getString(1));

                if (PhoneNumberUtils.compareStrictly(targetNumber, number, true)) {
                    Log.d(TAG, "isAutoRecordTarget : number is target - true");
                    cursor.close();
                    return true;
                }

            } while (cursor.moveToNext());

            Log.d(TAG, "isAutoRecordTarget : number is not target - false");
            cursor.close();
        } else {
            Log.d(TAG, "isAutoRecordTarget : cursor is NULL or  cursor.moveToFirst() is fail.");
            if (cursor != null) {
                cursor.close();
            }
            return false;
        }
        return false;

    }

    /**
     * When the setting is missing, the type defaults to selected callers (1).
     */
    int getAutoRecordType() {
        int autoRecordType = AUTO_RECORD_TYPE_SELECTED_CALLER;
        autoRecordType = Settings.System.getInt(
                                    InCallApp.getInstance().getContentResolver(),
                                    AUTO_RECORD_CALL_SETTING_TYPE,
                                    AUTO_RECORD_TYPE_SELECTED_CALLER);
        return autoRecordType;
    }

    /**
     * True only when the voice_call_recording feature exists and the setting is exactly 1; a
     * missing setting reads as 0, which means off.
     */
    boolean isAutoRecordOn() {
        boolean result = false;
        if (InCallUIFeature.hasFeature("voice_call_recording")) {
            if (1 == Settings.System.getInt(
                        InCallApp.getInstance().getContentResolver(),
                        AUTO_RECORD_CALL_SETTING, 0)) {
                result = true;
            }
        }

        return result;
    }

    /**
     * Decides only whom to record and does not consult the on/off setting. Type 0 always records,
     * type 1 requires a match in the selected table, type 2 requires no saved contact, and any
     * other value gives false.
     */
    boolean shouldAutoRecordCall(Call call, PhoneVoiceRecorderManager manager) {

        boolean shouldAutoRecord = false;
        switch (getAutoRecordType()) {
            case AUTO_RECORD_TYPE_ALL_CALLER:
                shouldAutoRecord = true;
                break;

            case AUTO_RECORD_TYPE_SELECTED_CALLER:
                shouldAutoRecord = isSelectedNumber(getOriginalNumber(call));
                break;

            case AUTO_RECORD_TYPE_UNSAVED_CALLER:
                if (isSavedNumber(call)) {
                    shouldAutoRecord = false;
                } else {
                    shouldAutoRecord = true;
                }
                break;

            default:
                shouldAutoRecord = false;
                break;
        }
        return shouldAutoRecord;
    }
}
