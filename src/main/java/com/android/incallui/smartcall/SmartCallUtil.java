/*
 * Helper functions for smart caller-ID data in the in-call UI. They start asynchronous lookups of
 * caller information and images, store the results on the ContactInfoCache entry of a call, and
 * read that cached SmartCallInfo back to produce names, status text, icons and a reputation state.
 * queryCallerInfo is where data enters: its listener parses the result cursor, writes the entry's
 * smartCallInfo, reports the info to TelecomAdapter once per call, broadcasts it and notifies
 * SmartCallController listeners. It then chains queryCallerImageInfo when an image URL is present.
 * Most getters come in overloads that go from the call currently shown
 * (InCallUtils.getCallToDisplay) to a Call, then to its cache entry, then to the SmartCallInfo,
 * and return -1 or null whenever a link is missing. The reputation code string maps through
 * getSmartCallReputation onto the SMART_CALL_* states 0 to 4, which drive icon and label choice
 * and the usage-logging helpers at the end.
 */
package com.android.incallui.smartcall;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.BlockedNumberContract;
import android.provider.Settings;
import android.text.TextUtils;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.InCallUIAppLogging;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.SecOpenThemeUtils;
import com.samsung.android.util.SemLog;

import java.util.ArrayList;
import java.util.List;

public class SmartCallUtil {
    /**
     * Debug logging through log() is switched on only for builds whose Build.TYPE is "eng".
     */
    private static final boolean DBG = "eng".equals(Build.TYPE);
    private static final String TAG = SmartCallUtil.class.getSimpleName();

    private static final String AUTHORITY= "com.android.phone.callsettings";
    private static final String AUTOREJECT_TABLE = "reject_num";
    private static final String AUTOREJECT_NUMBER = "reject_number";
    private static final String AUTOREJECT_CHECKED = "reject_checked";
    private static final String AUTOREJECT_MATCH = "reject_match";
    private static final String[] FROM = {
        "_id", AUTOREJECT_NUMBER, AUTOREJECT_CHECKED, AUTOREJECT_MATCH
        };
    /**
     * Content URI of the auto-reject table, built from AUTHORITY and AUTOREJECT_TABLE;
     * getAutoRejectNumber queries it with the FROM projection, whose first column _id is also the
     * sort key.
     */
    private static Uri mContentURI = Uri.parse("content://" + AUTHORITY
            + "/" + AUTOREJECT_TABLE);

    /**
     * Reputation states returned by getSmartCallReputation and getSmartCallState. The code also
     * uses -1 for missing or unrecognised data, and several checks rely on the numeric order: for
     * example "type <= SMART_CALL_SAFE_REGISTER" accepts -1, 0 and 1.
     */
    public static final int SMART_CALL_NOT_REGISTER = 0;
    public static final int SMART_CALL_SAFE_REGISTER = 1;
    public static final int SMART_CALL_SPAM_REGISTER = 2;
    public static final int SMART_CALL_RISK_REGISTER = 3;
    public static final int SMART_CALL_SHAREINFO_REGISTER = 4;

    /**
     * Broadcast action, and the permission a receiver must hold to get it; queryCallerInfo sends
     * the parsed info with both.
     */
    private static final String ACTION_SEND_SMART_CALL_ITEM =
          "com.samsung.accessory.callhandlerprovider.UPDATE_SMART_CALL_ITEM";
    private static final String PERMISSION_SEND_SMART_CALL_ITEM =
          "com.samsung.smartcall.permission.SMART_CALL_ITEM";
    public static final String SMART_CALL_REPORT_EXTRA_NAME = "smart_call_report_name";
    public static final String SMART_CALL_REPORT_EXTRA_NUMBER = "smart_call_report_number";
    public static final String SMART_CALL_REPORT_EXTRA_TYPE_CODE = "smart_call_report_type_code";
    public static final String SMART_CALL_REPORT_EXTRA_CATEGORY_CODE = "smart_call_report_category_code";
    public static final String SMART_CALL_REPORT_EXTRA_IS_TEST = "smart_call_report_is_test";
    public static final String SMART_CALL_REPORT_EXTRA_PROVIDER_URL = "smart_call_report_provider_url";

    public static final int BLOCK_MSG = 0;
    public static final int REPORT_MSG = 1;

    /**
     * Plain holder pairing a Call with a timeout flag; both fields are public and are set by
     * whoever creates the wrapper.
     */
    public static class SmartCallCookieWrapper {
        public Call call;
        public boolean isTimeout;
    }

    /**
     * Returns true only when the current user is allowed to block numbers and the platform block
     * list contains the number. A user without blocking rights, or an IllegalArgumentException
     * from the contract calls, yields false.
     */
    public static boolean checkAlreadyCallBlocked(Context context, String number) {
        try {
            if (BlockedNumberContract.canCurrentUserBlockNumbers(context)) {
                return BlockedNumberContract.isBlocked(context,
                        number);
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "IllegalArgumentException ");
        }
        return false;
    }

    /**
     * True when the entry has smart call info with an image URI and its reputation code parses to
     * SAFE or lower (0, 1 or a negative value). The code string is parsed without a guard, so a
     * non-numeric value makes Integer.valueOf throw NumberFormatException to the caller.
     */
    public static boolean existsSmartCallUri(ContactInfoCache.ContactCacheEntry entry) {
        if (entry != null && entry.smartCallInfo != null && entry.smartCallInfo.imageUri != null) {
            int smartCallReputationTypeCode = Integer.valueOf(entry.smartCallInfo.reputationTypeCode).intValue();
            if (smartCallReputationTypeCode <= SMART_CALL_SAFE_REGISTER) return true;
        }
        return false;
    }

    /**
     * Returns every auto-reject row with the FROM columns, highest _id first. The caller owns the
     * cursor and must close it, and ContentResolver.query may return null.
     */
    public static Cursor getAutoRejectNumber() {
        ContentResolver resolver = InCallApp.getInstance().getContentResolver();
        return resolver.query(mContentURI, FROM, null, null, FROM[0] + " desc");
    }

    /**
     * Picks one string array by feature flag: support_spam_call wins over
     * support_smart_call_whowho, and a default array is used when neither is present. The array is
     * then copied into a new mutable list.
     */
    public static List<String> getBlockReportMessage() {
        Context context = InCallApp.getInstance();
        List<String> LayoutMsgList = new ArrayList<String>();
        String[] msg;
        if (InCallUIFeature.hasFeature("support_spam_call")) {
            msg = context.getResources().
                getStringArray(R.array.spam_call_block_report_msg);
        } else if (InCallUIFeature.hasFeature(
                "support_smart_call_whowho")) {
            msg = context.getResources().
                getStringArray(R.array.whowho_call_block_report_msg);
        } else {
            msg = context.getResources().
                getStringArray(R.array.smart_call_block_report_msg);
        }
        for (String message : msg) {
            LayoutMsgList.add(message);
        }
        return LayoutMsgList;
    }

    /**
     * Single-item list holding the smart_call_block_msg string, in the same list form that
     * getBlockReportMessage returns.
     */
    public static List<String> getCoverBlockReportMessage() {
        Context context = InCallApp.getInstance();
        List<String> LayoutMsgList = new ArrayList<String>();
        LayoutMsgList.add(
                context.getResources().getString(R.string.smart_call_block_msg));
        return LayoutMsgList;
    }

    /**
     * Business text of the displayed call's cached smart call info. Returns null when there is no
     * displayed call, no cache entry, no info or no text.
     */
    public static String getSmartCallBizText() {
        // This getCallToDisplay call, with the same arguments, is how every no-argument method in
        // this class picks the call whose data is shown.
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        Context context = InCallApp.getInstance();
        String extraBizText = null;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(context).
                    getInfo(call.getId());
            if (entry != null && entry.smartCallInfo != null) {
                SmartCallInfo smartCallInfo = entry.smartCallInfo;
                if (smartCallInfo != null && smartCallInfo.businessText != null) {
                    Log.d(TAG, "getSmartCallBizText = " + smartCallInfo.businessText);
                    extraBizText = smartCallInfo.businessText;
                }
            }
        }
        return extraBizText;
    }

    /**
     * Extra-text lookup chain: the displayed call, then its cache entry by call id, then
     * SmartCallInfo.extraText. Any missing step gives null.
     */
    public static String getSmartCallExtraText() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        return getSmartCallExtraText(call);
    }

    public static String getSmartCallExtraText(Call call) {
        Context context = InCallApp.getInstance();
        if (call != null) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(context).
                    getInfo(call.getId());
            if (entry != null) {
                return getSmartCallExtraText(entry.smartCallInfo);
            }
        }
        return null;
    }

    public static String getSmartCallExtraText(SmartCallInfo smartCallInfo) {
        String extraText = null;
        if (smartCallInfo != null) {
            Log.d(TAG, "getSmartCallExtraText = " + smartCallInfo.extraText);
            extraText = smartCallInfo.extraText;
        }
        return extraText;
    }

    /**
     * Chooses the icon by provider id alone: "1200" gets voicecall_ic_whowho and every other id
     * gets the generic smart call icon. smartCallInfo is dereferenced directly, so it must be
     * non-null.
     */
    public static Drawable getSmartCallIconImage(SmartCallInfo smartCallInfo) {
        Context context = InCallApp.getInstance();
        Drawable iconImage = null;
        if (TextUtils.equals("1200", smartCallInfo.contentProviderId)) {
            iconImage = context.getResources().getDrawable(R.drawable.voicecall_ic_whowho, context.getTheme());
        } else {
            iconImage = context.getResources().getDrawable(R.drawable.voicecall_ic_smartcall, context.getTheme());
        }
        return iconImage;
    }

    /**
     * Name for the displayed call, or null when no call is shown; getSmartCallName(SmartCallInfo)
     * makes the actual choice.
     */
    public static String getSmartCallName() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        return call != null ? getSmartCallName(call) : null;
    }

    /**
     * Maps levels 1 to 3 to label strings; any other value gives null. Unlike
     * getSmartCallReputationLevelName, level 3 uses an alternate string when the hw_home_key
     * feature is present. queryCallerInfo uses this variant for the broadcast name.
     */
    public static String getSmartCallName(int type) {
        String name = null;
        Context context = InCallApp.getInstance().getApplicationContext();
        if (type == 1) {
            name = context.getString(R.string.smart_call_spam_level_1);
        } else if (type == 2) {
            name = context.getString(R.string.smart_call_spam_level_2);
        } else if (type == 3) {
            name =  InCallUIFeature.hasFeature("hw_home_key") ?
            context.getString(R.string.smart_call_spam_level_3_for_other_model):
            context.getString(R.string.smart_call_spam_level_3);
        }
        return name;
    }

    /**
     * Looks up the call's cache entry by id. A null call or a missing entry gives null; otherwise
     * the SmartCallInfo overload decides, and it also handles a null info.
     */
    public static String getSmartCallName(Call call) {
        Context context = InCallApp.getInstance();
        String name = null;
        if (call != null) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(context).
                    getInfo(call.getId());
            if (entry != null) {
                return getSmartCallName(entry.smartCallInfo);
            }
        }
        return name;
    }

    /**
     * For provider ids "1200" and "1001", the provider's name is returned as given, whatever the
     * reputation. For other providers the name is used only if it is non-empty and the state is
     * SAFE or lower; otherwise the generic level label is used. Example: code "3" with name "X"
     * gives state 3 and the level 3 label. Code "1" with an empty name gives the level 1 label,
     * and code "0" with an empty name gives null, because level 0 has no label.
     */
    public static String getSmartCallName(SmartCallInfo smartCallInfo) {
        String name = null;
        if (smartCallInfo != null) {
            if (TextUtils.equals("1200", smartCallInfo.contentProviderId)
                    || TextUtils.equals("1001",
                    smartCallInfo.contentProviderId)) {
                if (smartCallInfo.name != null) {
                    Log.d(TAG, "getSmartCallName = " + smartCallInfo.name);
                    name = smartCallInfo.name;
                }
            } else {
                int type = getSmartCallState(smartCallInfo);
                if (!TextUtils.isEmpty(smartCallInfo.name) && type <= SMART_CALL_SAFE_REGISTER) {
                    name = smartCallInfo.name;
                } else {
                    name = getSmartCallReputationLevelName(type);
                }
            }
        }
        return name;
    }

    /**
     * Maps states 1, 2 and 3 to the safe, unclear and spam drawables, loaded without a theme;
     * states 0, 4 and -1 give null.
     */
    public static Drawable getSmartCallRegisterImage(int type){
        Context context = InCallApp.getInstance();
        Drawable icon_image = null;
        if (type == SMART_CALL_SAFE_REGISTER) {
            icon_image = context.getResources()
            .getDrawable(R.drawable.voicecall_smartcall_ic_unsaved_safe);
        } else if (type == SMART_CALL_SPAM_REGISTER) {
            icon_image = context.getResources()
            .getDrawable(R.drawable.voicecall_smartcall_ic_unsaved_unclear);
        } else if (type == SMART_CALL_RISK_REGISTER) {
            icon_image = context.getResources()
            .getDrawable(R.drawable.voicecall_smartcall_ic_unsaved_spam);
        }
        return icon_image;
    }

    /**
     * Same mapping as the one-argument version, then passes the drawable and screen_size to
     * SecOpenThemeUtils.setFullScreenPhotoView and returns whatever that call returns.
     */
    public static Drawable getSmartCallRegisterImage(int type, int screen_size){
        Context context = InCallApp.getInstance();
        Drawable icon_image = null;
        if (type == SMART_CALL_SAFE_REGISTER) {
            icon_image = context.getResources()
                .getDrawable(R.drawable.voicecall_smartcall_ic_unsaved_safe);
            icon_image = SecOpenThemeUtils.setFullScreenPhotoView(context, icon_image, screen_size);
        } else if (type == SMART_CALL_SPAM_REGISTER) {
            icon_image = context.getResources()
                .getDrawable(R.drawable.voicecall_smartcall_ic_unsaved_unclear);
            icon_image = SecOpenThemeUtils.setFullScreenPhotoView(context, icon_image, screen_size);
        } else if (type == SMART_CALL_RISK_REGISTER) {
            icon_image = context.getResources()
                .getDrawable(R.drawable.voicecall_smartcall_ic_unsaved_spam);
            icon_image = SecOpenThemeUtils.setFullScreenPhotoView(context, icon_image, screen_size);
        }
        return icon_image;
    }

    /**
     * Derives the state from the info, then branches on provider id. "1200" uses the Whowho
     * mapping, which covers states 1, 2 and 4, so state 3 yields null there; other providers use
     * the 1, 2, 3 mapping with the app theme. smartCallInfo must be non-null, because its provider
     * id is read directly.
     */
    public static Drawable getSmartCallRegisterImage(SmartCallInfo smartCallInfo){
        Context context = InCallApp.getInstance();
        Drawable icon_image = null;
        int type = getSmartCallState(smartCallInfo);
        if (TextUtils.equals("1200", smartCallInfo.contentProviderId)) {
            icon_image = getSmartCallRegisterImageWhowho(type);
        } else {
            if (type == SMART_CALL_SAFE_REGISTER) {
                icon_image = context.getResources()
                .getDrawable(R.drawable.voicecall_smartcall_ic_unsaved_safe, context.getTheme());
            } else if (type == SMART_CALL_SPAM_REGISTER) {
                icon_image = context.getResources()
                .getDrawable(R.drawable.voicecall_smartcall_ic_unsaved_unclear, context.getTheme());
            } else if (type == SMART_CALL_RISK_REGISTER) {
                icon_image = context.getResources()
                .getDrawable(R.drawable.voicecall_smartcall_ic_unsaved_spam, context.getTheme());
            }
        }
        return icon_image;
    }

    /**
     * Drawables for states 1, 2 and 4 (SAFE, SPAM, SHAREINFO); RISK and every other value give
     * null.
     */
    public static Drawable getSmartCallRegisterImageWhowho(int type){
        Context context = InCallApp.getInstance();
        Drawable icon_image = null;
        if (type == SMART_CALL_SAFE_REGISTER) {
            icon_image = context.getResources()
                .getDrawable(R.drawable.voicecall_smartcall_ic_safe_whowho, context.getTheme());
        } else if (type == SMART_CALL_SPAM_REGISTER) {
            icon_image = context.getResources()
                .getDrawable(R.drawable.voicecall_smartcall_ic_spam_whowho, context.getTheme());
        } else if (type == SMART_CALL_SHAREINFO_REGISTER) {
            icon_image = context.getResources()
                .getDrawable(R.drawable.voicecall_smartcall_ic_sharing_information_whowho, context.getTheme());
        }
        return icon_image;
    }

    /**
     * Same state set as the one-argument Whowho version, but with the phone_smartcall drawables,
     * each passed through setFullScreenPhotoView with screen_size.
     */
    public static Drawable getSmartCallRegisterImageWhowho(int type, int screen_size){
        Context context = InCallApp.getInstance();
        Drawable icon_image = null;
        if (type == SMART_CALL_SAFE_REGISTER) {
            icon_image = context.getResources()
                .getDrawable(R.drawable.phone_smartcall_ic_relax, context.getTheme());
            icon_image = SecOpenThemeUtils.setFullScreenPhotoView(context, icon_image, screen_size);
        } else if (type == SMART_CALL_SPAM_REGISTER) {
            icon_image = context.getResources()
                .getDrawable(R.drawable.phone_smartcall_ic_spam, context.getTheme());
            icon_image = SecOpenThemeUtils.setFullScreenPhotoView(context, icon_image, screen_size);
        } else if (type == SMART_CALL_SHAREINFO_REGISTER) {
            icon_image = context.getResources()
                .getDrawable(R.drawable.phone_smartcall_ic_sharing_information, context.getTheme());
            icon_image = SecOpenThemeUtils.setFullScreenPhotoView(context, icon_image, screen_size);
        }
        return icon_image;
    }

    /**
     * Builds a report icon for states 1, 2 and 3 by handing the drawable, screen_size and a stroke
     * colour to GraphicResourceUtils.getSmartCallReportIcon. SPAM and RISK share the spam stroke
     * colour, and any other state gives null.
     */
    public static Drawable getSmartCallReportIcon(int type, int screen_size){
        Context context = InCallApp.getInstance();
        Drawable icon_image = null;
        if (type == SMART_CALL_SAFE_REGISTER) {
            icon_image = context.getResources()
            .getDrawable(R.drawable.phone_smartcall_ic_unsaved_safe);
            icon_image = GraphicResourceUtils.getSmartCallReportIcon(
                context.getResources(), icon_image, screen_size,
                context.getResources().getColor(R.color.smartcall_report_ui_icon_stroke_safe));
        } else if (type == SMART_CALL_SPAM_REGISTER) {
            icon_image = context.getResources()
            .getDrawable(R.drawable.phone_smartcall_ic_unsaved_spam);
            icon_image = GraphicResourceUtils.getSmartCallReportIcon(
                context.getResources(), icon_image, screen_size,
                context.getResources().getColor(R.color.smartcall_report_ui_icon_stroke_spam));
        } else if (type == SMART_CALL_RISK_REGISTER) {
            icon_image = context.getResources()
            .getDrawable(R.drawable.phone_smartcall_ic_unsaved_scam);
            icon_image = GraphicResourceUtils.getSmartCallReportIcon(
                context.getResources(), icon_image, screen_size,
                context.getResources().getColor(R.color.smartcall_report_ui_icon_stroke_spam));
        }
        return icon_image;
    }

    /**
     * Converts a reputation code string to a SMART_CALL_* state. Null gives -1, an empty string
     * gives NOT_REGISTER, and numeric codes 0 to 4 map onto the states of the same value, e.g. "2"
     * gives SPAM. Any other number, e.g. "7", falls through to -1, and a non-numeric string makes
     * Integer.valueOf throw NumberFormatException.
     */
    public static int getSmartCallReputation(String reputationTypeCode) {
        final int spamUnsavedSafe = 1;
        final int spamUnsavedUnclear = 2;
        final int spamUnsavedSpam = 3;
        final int shareInfoRegister = 4;
        final int spamUnsavedNotRegister = 0;
        if (reputationTypeCode != null) {
            Log.d(TAG,"getSmartCallReputation = " + reputationTypeCode);
            int type;
            if (!TextUtils.isEmpty(reputationTypeCode)) {
                type = Integer.valueOf(reputationTypeCode);
            } else {
                type = spamUnsavedNotRegister;
            }
            if (type == spamUnsavedSafe) {
                return SMART_CALL_SAFE_REGISTER;
            } else if (type == spamUnsavedUnclear){
                return SMART_CALL_SPAM_REGISTER;
            } else if (type == spamUnsavedSpam){
                return SMART_CALL_RISK_REGISTER;
            } else if (type == spamUnsavedNotRegister) {
                return SMART_CALL_NOT_REGISTER;
            } else if (type == shareInfoRegister) {
                return SMART_CALL_SHAREINFO_REGISTER;
            }
        }
        return -1;
    }

    /**
     * Level label without the hw_home_key variant used by getSmartCallName(int); levels other than
     * 1 to 3 give null.
     */
    public static String getSmartCallReputationLevelName(int type) {
        String name = null;
        Context context = InCallApp.getInstance().getApplicationContext();
        if (type == 1) {
            name = context.getString(R.string.smart_call_spam_level_1);
        } else if (type == 2) {
            name = context.getString(R.string.smart_call_spam_level_2);
        } else if (type == 3) {
            name = context.getString(R.string.smart_call_spam_level_3);
        }
        return name;
    }

    /**
     * State of the displayed call, or -1 when no call is shown.
     */
    public static int getSmartCallState() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        return call != null ? getSmartCallState(call) : -1;
    }

    /**
     * Resolves the call's cache entry by id and delegates to the SmartCallInfo overload. A null
     * call, a missing entry or missing info gives -1.
     */
    public static int getSmartCallState(Call call) {
        int type = -1;
        Context context = InCallApp.getInstance();
        if (call != null){
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(context).
                           getInfo(call.getId());
            if (entry != null && entry.smartCallInfo != null) {
                return getSmartCallState(entry.smartCallInfo);
            }
        }
        return type;
    }

    /**
     * Only non-empty codes reach getSmartCallReputation, so here a null info or an empty code
     * gives -1, never NOT_REGISTER.
     */
    public static int getSmartCallState(SmartCallInfo smartCallInfo) {
        int type;
        if (smartCallInfo != null && !TextUtils.isEmpty(smartCallInfo.reputationTypeCode)) {
            type = getSmartCallReputation(smartCallInfo.reputationTypeCode);
        } else {
            return -1;
        }
        return type;
    }

    /**
     * Picks the first available of: category name, display location, then a "city / region" pair.
     * The region is the country while roaming and the state otherwise. Both halves of the pair
     * must be non-empty: city "A" and state "B" give "A / B", but city "A" alone gives null.
     */
    public static String getSmartCallStatusText(SmartCallInfo smartCallInfo) {
        String extraText = null;
        if (smartCallInfo == null) {
            Log.d(TAG, "getSmartCallStatusText - smartCallInfo is null");
        } else if (!TextUtils.isEmpty(smartCallInfo.reputationCategoryName)) {
            extraText = smartCallInfo.reputationCategoryName;
        } else if(!TextUtils.isEmpty(smartCallInfo.addressDisplayLocation)) {
            extraText = smartCallInfo.addressDisplayLocation;
        } else {
            if (InCallUtils.isRoamingArea()) {
                if (!TextUtils.isEmpty(smartCallInfo.addressCity) &&
                        !TextUtils.isEmpty(smartCallInfo.addressCountry)) {
                    extraText = smartCallInfo.addressCity + " / " + smartCallInfo.addressCountry;
                }
            } else {
                if (!TextUtils.isEmpty(smartCallInfo.addressCity) &&
                        !TextUtils.isEmpty(smartCallInfo.addressState)) {
                    extraText = smartCallInfo.addressCity + " / " + smartCallInfo.addressState;
                }
            }
        }
        return extraText;
    }

    /**
     * True only when the displayed call has a cache entry that carries smart call info.
     */
    public static boolean isSmartCallInfoExist() {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);
        return isSmartCallInfoExist(call);
    }

    public static boolean isSmartCallInfoExist(Call call) {
        Context context = InCallApp.getInstance();
        if (call != null){
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(context).
                           getInfo(call.getId());
            if (entry != null && entry.smartCallInfo != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the global spam_call_enable setting, treating a missing value as 0; only the value 1
     * counts as enabled.
     */
    public static boolean isSpamEnable() {
        int spamState = Settings.Global.getInt(InCallApp.getInstance().
                getContentResolver(), "spam_call_enable", 0);
        if (spamState == 1) {
                return true;
        } else {
                return false;
        }
    }

    /**
     * True only for SPAM (2) or RISK (3); a null call, missing info or any other state gives
     * false.
     */
    public static boolean isSpamOrRiskRegister(Call call) {
        if (call == null) {
            return false;
        }
        int type = getSmartCallState(call);
        return (type == SMART_CALL_SPAM_REGISTER ||
                type == SMART_CALL_RISK_REGISTER )
                ? true:false;
        }

    private static void log(String msg) {
        if (DBG) SemLog.d(TAG, msg);
    }

    /**
     * Starts an image lookup through the controller's manager. The listener reads the localUri
     * column of the first row; if it is non-null, the listener stores it as imageUri on the cache
     * entry for callId and notifies image-query listeners. queryCallerInfo calls this after its
     * info result is handled.
     */
    public static void queryCallerImageInfo(final String imageUrl,
                                            final String number,
                                            String callId) {
        final SmartCallController controller =
            SmartCallController.getInstance();

        SmartCallerInfoListener listener = new SmartCallerInfoListener() {
            @Override
            public void onResult(Cursor cursor, String callId) {
                log("queryImageUri - onResult");
                if (cursor != null) {
                    // The entry is looked up by the callId the callback receives, not by the
                    // displayed call.
                    ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(
                        InCallApp.getInstance()).getInfo(callId);

                    if (cursor.moveToFirst()) {
                        log("queryImageUri - cursor != null");
                        int imageIdx = cursor.getColumnIndex("localUri");
                        // getColumnIndex returns -1 when the column is absent, so an absent column
                        // or a null value ends handling without notifying. A found value notifies
                        // listeners even when no entry or info exists to store it in.
                        if (imageIdx != -1 && cursor.getString(imageIdx) != null) {
                            if (entry != null && entry.smartCallInfo != null) {
                                entry.smartCallInfo.imageUri = cursor.getString(imageIdx);
                            }
                            controller.notifyListenersOfSmartImageQueryComplete();
                        }
                    }
                    // Closed whether or not a row was found; a null cursor is simply ignored.
                    cursor.close();
                }
            }
        };

        controller.getSmartCallManager().queryImageUri(imageUrl, listener, callId);
    }

    /**
     * Starts a caller-info lookup for number, and the listener below does all the cache, telecom,
     * broadcast and notification work. Nothing is returned, so callers learn of completion only
     * through SmartCallController listeners.
     */
    public static void queryCallerInfo(final String number, String callId) {
        final SmartCallController controller =
            SmartCallController.getInstance();

        SmartCallerInfoListener listener = new SmartCallerInfoListener() {
            @Override
            public void onResult(Cursor cursor, String callId) {
                // The displayed call is read when the result arrives and may differ from callId.
                // The log flag and the searching flag below are set on this call, while the cache
                // entry is looked up by callId.
                Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

                if (cursor != null) {
                    log("queryCallerInfo - cursor != null");
                    // A null parse result skips the cache update, the telecom report and the
                    // broadcast, but listeners are still notified and the cursor closed.
                    SmartCallInfo smartCallInfo = SmartCallInfo.getSmartCallInfo(cursor);
                    if (smartCallInfo != null) {
                        ContactInfoCache.ContactCacheEntry entry =
                                ContactInfoCache.getInstance(InCallApp.getInstance()).
                                            getInfo(callId);
                        if (entry != null) {
                            // With no cache entry for callId, the parsed info is not stored but is
                            // still reported and broadcast below.
                            entry.smartCallInfo = smartCallInfo;
                        }

                        // The getSmartCallLogInfoUpdated flag limits the telecom report to at most
                        // one per call. It is set before the report, so later results for the same
                        // call skip it.
                        if (InCallUIFeature.hasFeature("support_smart_call") &&
                                call != null && !call.getSmartCallLogInfoUpdated()) {
                            call.setSmartCallLogInfoUpdated(true);

                            log("add call log about smart call info reputationTypeCode : "
                                + smartCallInfo.reputationTypeCode);

                            // Under feature_usa, a result with no name and state NOT_REGISTER
                            // keeps its name and codes but sends an empty provider name, provider
                            // image URL and provider URL.
                            boolean isValidState = true;
                            if (InCallUIFeature.hasFeature("feature_usa")
                                    && TextUtils.isEmpty(smartCallInfo.name)) {
                                if (getSmartCallState(smartCallInfo) == 0) {
                                    isValidState = false;
                                }
                            }

                            String callkey = CallTypeUtils.getConnectionCallId(call);
                            // Each argument is replaced by "" when null (profileTag also when
                            // empty), so the telecom side never receives a null string.
                            TelecomAdapter.getInstance().setSmartCallInfo(
                                    (callkey == null ? "" : callkey),
                                    smartCallInfo.name != null ? smartCallInfo.name : "",
                                    smartCallInfo.reputationTypeCode != null ?
                                        smartCallInfo.reputationTypeCode : "",
                                    smartCallInfo.reputationCategoryCode != null ?
                                        smartCallInfo.reputationCategoryCode : "",
                                    smartCallInfo.imageUrl != null ?
                                        smartCallInfo.imageUrl : "",
                                    smartCallInfo.contentProviderName != null && isValidState ?
                                        smartCallInfo.contentProviderName : "",
                                    smartCallInfo.contentProviderImageUrl != null && isValidState ?
                                        smartCallInfo.contentProviderImageUrl : "",
                                    smartCallInfo.contentProviderUrl != null && isValidState ?
                                            smartCallInfo.contentProviderUrl : "",
                                    smartCallInfo.reputationCategoryName != null ?
                                            smartCallInfo.reputationCategoryName : "",
                                    !TextUtils.isEmpty(smartCallInfo.profileTag) ?
                                       smartCallInfo.profileTag : "");
                        }

                        // The broadcast name follows the non-listed-provider rule of
                        // getSmartCallName(SmartCallInfo). It is the real name when non-empty and
                        // the state is SAFE or lower, otherwise the level label from
                        // getSmartCallName(int); when both are empty, no name extra is put at all.
                        int smartCallState = getSmartCallState(smartCallInfo);
                        String smartCallName = getSmartCallName(smartCallState);

                        //Sending smart call info to Accessory
                        Intent AccSmartCallItemIntent = new Intent(ACTION_SEND_SMART_CALL_ITEM);
                        if (!TextUtils.isEmpty(smartCallInfo.name) && smartCallState <= SMART_CALL_SAFE_REGISTER) {
                            AccSmartCallItemIntent.putExtra(
                                    "SMART_CALL_NAME", smartCallInfo.name);
                        } else if (!TextUtils.isEmpty(smartCallName)) {
                            AccSmartCallItemIntent.putExtra(
                                    "SMART_CALL_NAME", smartCallName);
                        }
                        // Unlike the telecom report, these extras are put as they are and may be
                        // null.
                        AccSmartCallItemIntent.putExtra("SMART_CALL_NUMBER", number);
                        AccSmartCallItemIntent.putExtra(
                                "SMART_CALL_TYPE_CODE", smartCallInfo.reputationTypeCode);
                        AccSmartCallItemIntent.putExtra(
                                "SMART_CALL_CATEGORY_CODE", smartCallInfo.reputationCategoryCode);
                        AccSmartCallItemIntent.putExtra(
                                "SMART_CALL_IMAGE_URL", smartCallInfo.imageUrl);
                        AccSmartCallItemIntent.putExtra(
                                "SMART_CALL_ATTRIBUTION_NAME", smartCallInfo.contentProviderName);
                        AccSmartCallItemIntent.putExtra(
                                "SMART_CALL_ATTRIBUTION_IMAGE_URL", smartCallInfo.contentProviderImageUrl);
                        AccSmartCallItemIntent.putExtra(
                                "SMART_CALL_ATTRIBUTION_URL",smartCallInfo.contentProviderUrl);
                        // Only receivers holding PERMISSION_SEND_SMART_CALL_ITEM get this
                        // broadcast.
                        InCallApp.getInstance().sendBroadcast(
                                AccSmartCallItemIntent, PERMISSION_SEND_SMART_CALL_ITEM);
                    }

                    // Searching is cleared and listeners are notified before the image query
                    // starts. Listeners therefore hear of the text result first, and the image
                    // query later raises its own image-complete notification.
                    if (call != null) {
                        call.setSmartCallSearching(false);
                    }
                    controller.notifyListenersOfSmartInfoQueryComplete();
                    cursor.close();

                    // The image lookup needs a non-empty image URL and a non-null number. It runs
                    // after the info is cached, so its callback can find the entry's smartCallInfo
                    // to set imageUri on.
                    if (smartCallInfo != null && number != null && !TextUtils.isEmpty(smartCallInfo.imageUrl)) {
                        queryCallerImageInfo(smartCallInfo.imageUrl, number, callId);
                    }

                    // Logs a caller-ID event when the displayed call's cached info now has a name.
                    setSmartCallerIdAppLogging(InCallApp.getInstance());
                } else {
                    // With a null cursor, listeners are notified only if a call is displayed; with
                    // no displayed call, nothing is signalled.
                    if (call != null) {
                        call.setSmartCallSearching(false);
                        controller.notifyListenersOfSmartInfoQueryComplete();
                    }
                }
            }
        };

        controller.getSmartCallManager().queryCallerInfo(number, listener, callId);
    }

    /**
     * With the spam setting off, one "Accept without Smart Call" event is logged whether or not a
     * call is displayed. With it on, the displayed call's state picks a level 1 to 3 event; states
     * 0, 4 and -1, or no displayed call, log nothing.
     */
    public static void setSmartAnswerAppLogging(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

        if (!SmartCallUtil.isSpamEnable()) {
            InCallUIAppLogging.insertLog(context, "INWS", "Accept without Smart Call");
        } else {
            if (call != null) {
                int type = SmartCallUtil.getSmartCallState(call);
                if (type == 1){
                    InCallUIAppLogging.insertLog(context, "INSS", "Accept Spam level 1");
                } else if (type == 2){
                    InCallUIAppLogging.insertLog(context, "INSS", "Accept Spam level 2");
                } else if (type == 3){
                    InCallUIAppLogging.insertLog(context, "INSS", "Accept Spam level 3");
                }
            }
        }
    }

    /**
     * Logs the level given by the caller, 1 to 3, instead of reading a call; other values log
     * nothing.
     */
    public static void setSmartAppLogging(int type, Context context) {
        if (type == 1) {
            InCallUIAppLogging.insertLog(context, "INSC", "Spam level 1");
        } else if (type == 2) {
            InCallUIAppLogging.insertLog(context, "INSC", "Spam level 2");
        } else if (type == 3) {
            InCallUIAppLogging.insertLog(context, "INSC", "Spam level 3");
        }
    }

    /**
     * Block events exist only for levels 2 and 3, and are logged only when the spam setting is on
     * and a call is displayed.
     */
    public static void setSmartBlockSpamLevelAppLogging(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

        if (SmartCallUtil.isSpamEnable() && call != null) {
            int type = SmartCallUtil.getSmartCallState(call);
            if (type == 2) {
                InCallUIAppLogging.insertLog(context, "ENCB", "Block Spam level 2");
            } else if (type == 3) {
                InCallUIAppLogging.insertLog(context, "ENCB", "Block Spam level 3");
            }
        }
    }

    /**
     * Logs a caller-ID event when the spam setting is on and the displayed call's cached info has
     * a non-null name, whatever its reputation.
     */
    public static void setSmartCallerIdAppLogging(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

        if (SmartCallUtil.isSpamEnable() && call != null) {
            ContactInfoCache.ContactCacheEntry entry = ContactInfoCache.getInstance(context).
                    getInfo(call.getId());

            if (entry != null && entry.smartCallInfo != null
                    && entry.smartCallInfo.name != null) {
                InCallUIAppLogging.insertLog(context, "INSC", "Caller ID");
            }
        }
    }

    /**
     * Same structure as setSmartAnswerAppLogging, with reject events: the without-Smart-Call event
     * when the setting is off, otherwise a level 1 to 3 event for the displayed call.
     */
    public static void setSmartRejectAppLogging(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

        if (!SmartCallUtil.isSpamEnable()) {
            InCallUIAppLogging.insertLog(context, "INWS", "Reject without Smart Call");
        } else {
            if (call != null) {
                int type = SmartCallUtil.getSmartCallState(call);
                if (type == 1){
                    InCallUIAppLogging.insertLog(context, "INSS", "Reject Spam level 1");
                } else if (type == 2){
                    InCallUIAppLogging.insertLog(context, "INSS", "Reject Spam level 2");
                } else if (type == 3){
                    InCallUIAppLogging.insertLog(context, "INSS", "Reject Spam level 3");
                }
            }
        }
    }

    /**
     * Reject-message variant of the same structure, with event texts that carry the "Reject
     * Message" prefix.
     */
    public static void setSmartRejectMessageAppLogging(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

        if (!SmartCallUtil.isSpamEnable()) {
            InCallUIAppLogging.insertLog(context, "INWS", "Reject Message without Smart Call");
        } else {
            if (call != null) {
                int type = SmartCallUtil.getSmartCallState(call);
                if (type == 1){
                    InCallUIAppLogging.insertLog(context, "INSS", "Reject Message Spam level 1");
                } else if (type == 2){
                    InCallUIAppLogging.insertLog(context, "INSS", "Reject Message Spam level 2");
                } else if (type == 3){
                    InCallUIAppLogging.insertLog(context, "INSS", "Reject Message Spam level 3");
                }
            }
        }
    }

    /**
     * Report events only for levels 2 and 3, under the same setting and displayed-call conditions
     * as the block logging.
     */
    public static void setSmartReportSpamLevelAppLogging(Context context) {
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, true);

        if (SmartCallUtil.isSpamEnable() && call != null) {
            int smartCallState = SmartCallUtil.getSmartCallState(call);
            if (smartCallState == 2) {
                InCallUIAppLogging.insertLog(context, "ENCR", "Report Spam level 2");
            } else if (smartCallState == 3) {
                InCallUIAppLogging.insertLog(context, "ENCR", "Report Spam level 3");
            }
        }
    }
}
