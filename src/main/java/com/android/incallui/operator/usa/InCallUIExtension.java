/*
 * Static helpers for the in-call screen that keep shared, process-wide state and answer questions
 * about the current calls. checkCscChameleonFile fills an abbreviated-dialing-codes table. It uses
 * a parsed external file plus generic resource pairs when both are available, and a
 * feature-selected default resource set otherwise. isAbbreviatedDialingCodes and
 * getAbbreviatedDialingCodes then look codes up in that table, so checkCscChameleonFile must run
 * before they return anything. Other static fields hold the service state, roaming flag and
 * operator name that callers push in through setters. The remaining methods compare call addresses
 * and capabilities, build labels and toasts, and read settings.
 */
package com.android.incallui.operator.usa;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.provider.Settings;
import android.telecom.DisconnectCause;
import android.telephony.PhoneNumberUtils;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;
import com.android.incallui.SecCall;
import com.android.incallui.StringManager;
import com.android.incallui.external.CscParser;
import com.android.incallui.service.SecServiceManager;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsWrapper;
import com.android.incallui.util.SecCallExtraUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.wrapper.DisconnectCauseWrapper;
import com.android.incallui.wrapper.ITelephonyWrapper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.io.File;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Objects;

/**
 * Utilities specific to the InCallUI.
 */
public class InCallUIExtension {
    /**
     * Passed as the extra argument to the debug and info log calls below.
     */
    private static final boolean DBG = true;
    private static final boolean VDBG = true;
    private static final String LOG_TAG = "InCallUIExtension";

    /**
     * Same value as TelephonyManager.PHONE_TYPE_CDMA; compared against both the device-level and
     * the per-call phone type.
     */
    private static final int PHONE_TYPE_CDMA = 2;

    /**
     * Bits are only ever ORed in. 0x01 means the file exists and 0x02 means a parser was obtained.
     * 0x04, 0x08 and 0x10 record which default table was loaded.
     */
    private static int mCscChameleonBit = 0;
    private static final int CSC_CHAMELEON_CLEAER_BIT = 0x00;
    private static final int CSC_CHAMELEON_FILE_EXISTS_BIT = 0x01;
    private static final int CSC_CHAMELEON_XML_PARSER_BIT = 0x02;
    /**
     * Equals FILE_EXISTS_BIT | XML_PARSER_BIT, the pair cscChameleonEnable requires.
     */
    private static final int CSC_CHAMELEON_ENABLE_BIT = 0x03;
    /**
     * These default-table bits sit above 0x03, so they never disturb the file and parser mask
     * test.
     */
    private static final int ABBREVIATED_DIALING_CODES_DEFAULT_SPRINT_BIT = 0x04;
    private static final int ABBREVIATED_DIALING_CODES_DEFAULT_VIRGIN_BIT = 0x08;
    private static final int ABBREVIATED_DIALING_CODES_DEFAULT_BOOST_BIT= 0x10;

    /**
     * Stays null until checkCscChameleonFile finds the file and gets an instance;
     * setAbbreviatedDialingCodesTable skips file items while it is null.
     */
    private static CscParser mParser = null;

    /**
     * Maps a short code to the number it stands for. Later puts overwrite earlier ones with the
     * same key, so file items replace generic pairs. Hashtable rejects null keys and values.
     */
    private static Hashtable<String, String> mAbbreviatedDialingCodesTable = new Hashtable<String, String>();

    /**
     * Starts as power-off, so isShowERI4Vowifi reports false until setServiceState passes
     * STATE_IN_SERVICE.
     */
    private static int mServiceState = ServiceState.STATE_POWER_OFF;
    private static boolean mRoaming;

    /**
     * Returns true when the entry describes a number that is neither a contact, an emergency number nor voicemail.
     */
    public static boolean checkContactCacheEntry(ContactInfoCache.ContactCacheEntry entry) {
        boolean res = false;
        // Without the feature, or with a null entry, res stays false.
        if (InCallUIFeature.hasFeature("usa_cdma_smc_fac_req") && entry != null) {
            boolean isContactInfoGood = entry.contactExists || entry.isEmergency || entry.isVoiceMail;
            res = !isContactInfoGood;
        }

        return res;
    }

    /**
     * Loaded first by setAbbreviatedDialingCodesTable so that file items with the same code
     * override these pairs.
     */
    private static void putGenericAbbreviatedDialingCodesTable() {
        Resources res = InCallApp.getInstance().getResources();

        putAbbreviatedDialingCodesTable(
                res.getStringArray(R.array.abbreviated_dialing_codes_table_chameleon_keys),
                res.getStringArray(R.array.abbreviated_dialing_codes_table_chameleon_values)
        );
    }

    private static void setAbbreviatedDialingCodesTable()
    {
        // Must precede the file loop; reversing it would let the generic pairs overwrite file
        // values.
        putGenericAbbreviatedDialingCodesTable();

        String cscItem = null;
        // Each element is a path handed to mParser.get; missing paths yield null and are skipped.
        String[] serverList = InCallApp.getInstance().getResources().getStringArray(R.array.abbreviated_dialing_codes_nodes);

        if(mParser != null) {
            String values[] = null;
            for (String itemPath:serverList) {
                // Each CSC item is expected as "code,number"
                cscItem = mParser.get(itemPath);
                // For example, "12,3456" gives key "12" and value "3456". "12,34,56" splits into
                // three parts and is skipped. "12," splits into one part because trailing empty
                // strings are dropped, so it is skipped too.
                if(cscItem != null && cscItem.contains(",")) {
                    values = cscItem.split(",");
                    if(values != null && values.length == 2 &&
                            !TextUtils.isEmpty(values[0]) &&
                            !TextUtils.isEmpty(values[1])) {
                        mAbbreviatedDialingCodesTable.put(values[0], values[1]);
                    }
                }
            }
        }
    }

    /**
     * Features are checked in priority order and at most one set is loaded. With none present,
     * keys stays null and the table is left unchanged.
     */
    private static void putAbbreviatedDialingCodesDefaultTable()
    {
        String[] keys = null;
        String[] values = null;
        Resources res = InCallApp.getInstance().getResources();

        if (InCallUIFeature.hasFeature("abbreviated_dialing_codes_table_sprint")) {
            keys = res.getStringArray(R.array.abbreviated_dialing_codes_table_sprint_keys);
            values = res.getStringArray(R.array.abbreviated_dialing_codes_table_sprint_values);
            mCscChameleonBit |= ABBREVIATED_DIALING_CODES_DEFAULT_SPRINT_BIT;
        } else if (InCallUIFeature.hasFeature("abbreviated_dialing_codes_table_virgin")) {
            keys = res.getStringArray(R.array.abbreviated_dialing_codes_table_virgin_keys);
            values = res.getStringArray(R.array.abbreviated_dialing_codes_table_virgin_values);
            mCscChameleonBit |= ABBREVIATED_DIALING_CODES_DEFAULT_VIRGIN_BIT;
        } else if (InCallUIFeature.hasFeature("abbreviated_dialing_codes_table_boost")) {
            keys = res.getStringArray(R.array.abbreviated_dialing_codes_table_boost_keys);
            values = res.getStringArray(R.array.abbreviated_dialing_codes_table_boost_values);
            mCscChameleonBit |= ABBREVIATED_DIALING_CODES_DEFAULT_BOOST_BIT;
        }

        putAbbreviatedDialingCodesTable(keys, values);
    }

    private static boolean existsCscChameleonFile(String filepath) {
        File file = new File(filepath);
        return file.exists();
    }

    /**
     * Public entry point that fills the table. Calling it again re-puts entries and overwrites
     * matching keys, but removes none.
     */
    public static void checkCscChameleonFile()
    {
        String cdcChameleonPath = CscParser.getChameleonPath();

        // When the file is missing, neither bit is set, so putCscChameleonDatabase falls back to
        // the default table.
        if (existsCscChameleonFile(cdcChameleonPath)) {
            mCscChameleonBit |= CSC_CHAMELEON_FILE_EXISTS_BIT;

            mParser = CscParser.getChameleonInstance(cdcChameleonPath);

            if (null != mParser) {
                mCscChameleonBit |= CSC_CHAMELEON_XML_PARSER_BIT;
            }
        }

        putCscChameleonDatabase();
    }

    /**
     * Chameleon data is used only when the feature is on and both the file and its parser are available.
     */
    private static boolean cscChameleonEnable()
    {
        boolean enaled = InCallUIFeature.hasFeature("csc_chameleon_enable");
        // Masks out the default-table bits before comparing. For example, a value of 0x05 gives
        // 0x05 & 0x03 = 0x01, which is not 0x03, so the result is false. Only 0x03 or 0x07 and the
        // like give true.
        boolean bitcheck = ((CSC_CHAMELEON_FILE_EXISTS_BIT | CSC_CHAMELEON_XML_PARSER_BIT) == (mCscChameleonBit & (CSC_CHAMELEON_FILE_EXISTS_BIT | CSC_CHAMELEON_XML_PARSER_BIT)));
        Log.d(LOG_TAG, "cscChameleonEnable - cscChameleonEnableFeature : " + enaled + " cscChameleonBit : " + bitcheck + " mCscChameleonBit : " + mCscChameleonBit, DBG);

        return ((enaled && bitcheck) ? true : false);
    }

    private static void putCscChameleonDatabase()
    {
        // The enabled path loads generic pairs plus file items; otherwise only the
        // feature-selected default set is loaded.
        if (cscChameleonEnable()) {
            setAbbreviatedDialingCodesTable();
        } else {
            putAbbreviatedDialingCodesDefaultTable();
        }
    }

    /**
     * Compares only the network portion returned by extractNetworkPortionAlt, so the key must
     * match that stripped form exactly.
     */
    public static boolean isAbbreviatedDialingCodes(String number) {
        if( number == null )
            return false;

        String ex = InCallUtilsWrapper.extractNetworkPortionAlt(number);
        if (ex == null || mAbbreviatedDialingCodesTable == null) {
            return false;
        }
        return mAbbreviatedDialingCodesTable.containsKey(ex);
    }

    /**
     * Returns null when number is null, when the network portion is null, or when the code is
     * absent, since Hashtable.get returns null. Callers can test isAbbreviatedDialingCodes first.
     */
    public static String getAbbreviatedDialingCodes(String number) {
        if (number == null) {
            return number;
        }
        String ex = InCallUtilsWrapper.extractNetworkPortionAlt(number);
        if (ex != null && mAbbreviatedDialingCodesTable != null) {
            return mAbbreviatedDialingCodesTable.get(ex);
        }
        return ex;
    }

    /**
     * Null arrays or arrays of unequal length add nothing. Pairs are matched by index, so keys[i]
     * maps to values[i], and every element must be non-null for Hashtable.put.
     */
    private static void putAbbreviatedDialingCodesTable(String[] keys, String[] values)
    {
        if (keys != null && values != null &&
                        keys.length == values.length) {
            for (int i=0; i < keys.length; i++) {
                mAbbreviatedDialingCodesTable.put(keys[i], values[i]);
            }
        }
    }

    /**
     * The label is replaced by the assisted-dialing string only when isAssistedDialing is true;
     * otherwise the caller's label is returned unchanged.
     */
    public static CharSequence getDialingLabelFromAssistedDialing(Context context, CharSequence dialingLabel) {
        if (isAssistedDialing(context))
            dialingLabel = context.getString(R.string.assisted_dialing);

        return dialingLabel;
    }

    /**
     * Check whether the current outgoing call uses assisted dialing
     *
     * @param context The context used to read the assisted dialing setting
     * @return true if the call was assisted and assisted dialing is enabled
     */
    private static boolean isAssistedDialing(Context context) {
        boolean iddEnabled = false;
        boolean assisted = false;
        boolean assistedDialing = false;
        if (context != null) {
            // Prefers the current outgoing call and falls back to the pending outgoing call when
            // there is none.
            Call call = CallList.getInstance().getOutgoingCall();

            if (call == null) {
                call = CallList.getInstance().getPendingOutgoingCall();
            }

            // With no call, or with an EPDG call, the result stays false.
            if (call != null && !call.isEpdgCall()) {
                assisted = InCallUtils.getAssisted(call) == 1 ? true : false;

                // When the setting is unset it counts as enabled on devices with the global
                // network feature and as disabled elsewhere.
                int deafultValue = InCallUIFeature.hasFeature("global_network_cdma_gsm_enable") ? 1 : 0;
                assistedDialing = Settings.System.getInt(context.getContentResolver(), "assisted_dialing", deafultValue) == 1 ? true : false;
                Log.d(LOG_TAG, "assisted : " + assisted + " assistedDialing : " + assistedDialing);

                // Both the call's own assisted flag and the user setting must be on.
                iddEnabled = assisted && assistedDialing ? true : false;
            }
        }
        return iddEnabled;
    }


    /**
     * Only a stored value of exactly 1 reads as true; for example 2 reads as false. Uses the
     * application context's resolver.
     */
    public static boolean getSecureSettingBoolean(String name, int defaultValue) {
        final ContentResolver cr = InCallApp.getInstance().getApplicationContext().getContentResolver();
        return Settings.Secure.getInt(cr, name, defaultValue) == 1;
    }

    /**
     * Same rule as the overload above, but reads through the caller's context.
     */
    public static boolean getSecureSettingBoolean(Context context, String name, int defaultValue) {
        final ContentResolver cr = context.getContentResolver();
        return Settings.Secure.getInt(cr, name, defaultValue) == 1;
    }

    /**
     * Returns true only while the service state is in service.
     */
    public static boolean isShowERI4Vowifi() {
        // The result depends only on mServiceState, which is whatever setServiceState last stored.
        boolean showEri;
        if(mServiceState != ServiceState.STATE_IN_SERVICE) {
            showEri = false;
            Log.i(LOG_TAG, "serviceState is not in STATE_IN_SERVICE,  mServiceState :" + mServiceState, DBG);
        } else {
            showEri = true;
        }
        Log.i(LOG_TAG, "isShowERI4Vowifi true mServiceState:" + mServiceState, DBG);
        return showEri;
    }

    public static int getServiceState() {
        return mServiceState;
    }
    /**
     * Static and shared by all callers; the last writer wins.
     */
    public static void setServiceState(int serviceState) {
        Log.i(LOG_TAG, "setServiceState state:" + serviceState, DBG);

        InCallUIExtension.mServiceState = serviceState;
    }

    public static boolean getRoaming() {
        return mRoaming;
    }
    public static void setRoaming(boolean roaming) {
        InCallUIExtension.mRoaming = roaming;
    }

    private static String mOperatorAlphaLong;
    public static String getOperatorAlphaLong() {
        return mOperatorAlphaLong;
    }
    /**
     * Stored as given, null included; getOperatorAlphaLong returns it unchanged.
     */
    public static void setOperatorAlphaLong(String operatorAlphaLong) {
        Log.i(LOG_TAG, "setOperatorAlphaLong operatorAlphaLong:" + operatorAlphaLong, DBG);

        InCallUIExtension.mOperatorAlphaLong = operatorAlphaLong;
    }

    /**
     * Asks TelephonyManager on every call rather than caching, so it reflects the device's current
     * default phone type.
     */
    private static int getPhoneType() {
        TelephonyManager teleMgr = (TelephonyManager)InCallApp.getInstance().
                                   getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        return teleMgr.getPhoneType();
    }

    /**
     * Returns true when the given capability flag was gained or lost between the old and new capabilities.
     */
    private static boolean callCapabilitiesChanged(int capabilities, int oldCapabilities, int changeCapability) {
        // True when the flag is gained or lost. With flag 0x4: old 0x0 and new 0x4 gives true
        // (gained); old 0x4 and new 0x0 gives true (lost); old 0x4 and new 0x4 gives false.
        if ((changeCapability != (changeCapability & oldCapabilities))
                && (changeCapability == (changeCapability & capabilities))) {
            return true;
        } else if ((changeCapability == (changeCapability & oldCapabilities))
                && (changeCapability != (changeCapability & capabilities))) {
            return true;
        }
        return false;
    }

    private static boolean canCallCapabilities(int capabilities, int flag) {
        // Every bit of flag must be present. For example, flag 0x6 with capabilities 0x4 gives
        // false.
        if (flag == (flag & capabilities)) {
            return true;
        }
        return false;
    }

    public static boolean needToNotifyDetailsChanged(android.telecom.Call call, android.telecom.Call.Details details, boolean isDetailsChanged) {
        // Starts from the caller's decision and can only raise it to true, never clear it.
        boolean res = isDetailsChanged;

        if (call != null) {
            Call callData = CallList.getInstance().getCallByTelecomCall(call);
            if (callData != null) {
                int phoneType = getPhoneType();
                // With this feature the call's own phone type replaces the device-level one.
                if (InCallUIFeature.hasFeature("chn_cdma_network_on_all_rat")) {
                    phoneType = callData.getPhoneType();
                }
                Log.i(LOG_TAG, "needToNotifyDetailsChanged - phoneType : " + phoneType);

                // PS-domain calls are judged on TTY mode alone, and only under the VZW VoLTE
                // feature; the CDMA capability check is skipped for them.
                if (CallTypeUtils.isPSDomain(callData)) {
                    if (InCallUIFeature.hasFeature("vzw_volte_ui")) {
                        int oldTtyMode = SecCallExtraUtils.getTtyType(callData);
                        int newTtyMode = SecCallExtraUtils.getTtyType(SecCallExtraUtils.getSecCallExtra(call));
                        res = oldTtyMode != newTtyMode ? true : res;
                    }
                } else if (phoneType == PHONE_TYPE_CDMA) {
                    SecCall secCall = callData.getSecCall();
                    if (secCall != null) {
                        int newCapabilities = details.getCallCapabilities();
                        int oldCapabilities = secCall.getCallCapabilities();
                        if (newCapabilities != oldCapabilities) {
                            // The new capabilities are stored before the bit test. Changes to
                            // other bits are absorbed silently, and the next comparison starts
                            // from the latest value.
                            secCall.setCallCapabilities(newCapabilities);
                            // Only a toggle of this one capability bit triggers notification.
                            boolean capabilityChanged = callCapabilitiesChanged(newCapabilities, oldCapabilities, 16777216);
                            if(capabilityChanged) {
                                res = true;
                            }
                        }
                    }
                }
            }
        }

        return res;
    }

    public static boolean isPhoneTypeCdma(Call call) {
        boolean isPhoneTypeCdma = false;
        // PS-domain calls always give false. Otherwise the device-level phone type decides, not
        // the call's own.
        if (call != null && !CallTypeUtils.isPSDomain(call)) {
            int phoneType = getPhoneType();
            Log.i(LOG_TAG, "isPhoneTypeCdma - phoneType : " + phoneType);
            if (phoneType == PHONE_TYPE_CDMA) {
                isPhoneTypeCdma = true;
            }
        }
        return isPhoneTypeCdma;
    }

    /**
     * Copies the current number and CNAP name onto the SecCall, so later comparisons see them as
     * the previous values. Requires call.getSecCall() to be non-null.
     */
    private static void updateCallAddress(Call call) {
        String address = null;
        String reAddress = null;
        String prevName = null;
        String currName = null;

        if (!InCallUIFeature.hasFeature("usa_cdma_smc_fac_req")) {
            return;
        }

        address = PhoneNumberUtils.stripSeparators(call.getSecCall().getAddress());
        reAddress = PhoneNumberUtils.stripSeparators(call.getNumber());
        prevName = call.getSecCall().getCallerDisplayName();
        currName = call.getCnapName();

        // For example, a stored "5551234" and a current "555-9999" (stripped to "5559999")
        // replaces the address and sets the changed flag. A stored null just takes the new address
        // without setting the flag.
        if (reAddress != null && !Objects.equals(address, reAddress)) {
            call.getSecCall().setAddress(reAddress);
            if (address != null) {
                call.getSecCall().setAddressChanged(true);
            }
        }

        // The name is overwritten even when the new CNAP name is null.
        if (!Objects.equals(prevName, currName)) {
            call.getSecCall().setCallerDisplayName(currName);
        }
    }

    /**
     * Only logs the stored address-changed flag; always reports no change.
     */
    public static boolean isAddressChanged(Call call) {
        if (call != null) {
            Log.d(LOG_TAG, "isAddressChanged : " + call.getSecCall().getAddressChanged(), DBG);
        }
        return false;
    }

    public static boolean isAddressChanged(Call prevCall, Call currCall) {
        boolean isAddressChanged = false;
        if (InCallUIFeature.hasFeature("usa_cdma_smc_fac_req")) {
            // Must run first: areCallsAddressSame updates currCall's SecCall before
            // isAddressChanged(currCall) reads its flag. Since that overload returns false, the
            // result follows areCallsAddressSame.
            boolean isSameAddress = areCallsAddressSame(prevCall, currCall);
            boolean addressChanged = isAddressChanged(currCall);
            Log.d(LOG_TAG, "!areCallsAddressSame : " + !isSameAddress + " / isAddressChanged : " + addressChanged, DBG);
            isAddressChanged = !isSameAddress || addressChanged;
        }

        return isAddressChanged;

    }

    public static boolean areCallsAddressSame(Call call1, Call call2) {
        // Defaults to true. It stays true without the feature, on non-CDMA devices, for PS video
        // calls under the US VoLTE feature, or when both calls are null.
        boolean ret = true;

        if (InCallUIFeature.hasFeature("usa_cdma_smc_fac_req")) {
            int phoneType = getPhoneType();
            Log.i(LOG_TAG, "areCallsAddressSame - phoneType : " + phoneType);

            if (phoneType != PHONE_TYPE_CDMA || (InCallUIFeature.hasFeature("us_volte_ui") && CallTypeUtils.isPSVideoCall(call2))) {
                return ret;
            }

            if (call1 != null || call2 != null){
                // Two calls with different non-null ids are never the same, and no address update
                // happens for them.
                if (call1 != null && call2 != null && call1.getId() != null && call2.getId() != null
                        && !call1.getId().equals(call2.getId())) {
                    ret = false;
                } else {
                    String prevAddress = null;
                    String address = null;
                    String prevName = null;
                    String currName = null;

                    // The previous values are read before updateCallAddress(call2) runs. When
                    // call1 and call2 are the same object, this order keeps the old address for
                    // comparison.
                    if (call1 != null) {
                        prevAddress = PhoneNumberUtils.stripSeparators(call1.getSecCall().getAddress());
                        prevName = call1.getSecCall().getCallerDisplayName();
                    }
                    if (call2 != null) {
                        address = PhoneNumberUtils.stripSeparators(call2.getNumber());
                        currName = call2.getCnapName();

                        /* update call address */
                        updateCallAddress(call2);
                    }
                    // If either address is null the calls count as the same. For example, a stored
                    // "5551234" with name "A" against a current "5559999" gives false. The next
                    // call then gives true, because the SecCall now holds "5559999".
                    if (address != null && prevAddress != null) {
                        if (!TextUtils.equals(prevAddress, address) || !TextUtils.equals(prevName, currName)) {
                            ret = false;
                        }
                    }
                }
            }
        }
        return ret;
    }

    public static String getLine1Number(Context context) {
        TelephonyManager telMgr =
                (TelephonyManager)context.
                    getSystemService(Context.TELEPHONY_SERVICE);
        // May be null or empty; getECMCardString substitutes the localized unknown string in that
        // case.
        String Number = telMgr.getLine1Number();
        return Number;
    }

    public static String getECMCardString() {
        return  getECMCardString(InCallApp.getInstance().getApplicationContext());
    }

    /**
     * The formatted own number, or "unknown", is inserted into the card_title_my_phone_number
     * format string.
     */
    public static String getECMCardString(Context context) {
        String phoneNumber = getLine1Number(context);
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneNumber = PhoneNumberUtils.formatNumber(phoneNumber);
        } else {
            int stringId = StringManager.getInstance().getStringId(context,"unknown");
            phoneNumber = context.getString(stringId);
        }

        return String.format(context.getString(R.string.card_title_my_phone_number), phoneNumber);
    }

    private static boolean isPhoneNumber(String number) {
        // Empty or null gives false; otherwise the platform's global-number syntax check decides.
        if (TextUtils.isEmpty(number))
            return false;
        else
            return PhoneNumberUtils.isGlobalPhoneNumber(number);
    }

    public static String getGeoDescription(Context context, String number) {
        Log.v(LOG_TAG, "getGeoDescription('" + number + "')...");

        String description_region = null;
        // Empty or null input returns null without touching the libphonenumber instances.
        if (!TextUtils.isEmpty(number)) {
            Log.d(LOG_TAG, "getGeoDescription: start" , DBG);
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
            PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();

            Locale locale = context.getResources().getConfiguration().locale;
            // The region used for parsing comes from the device locale via SystemServiceUtils;
            // numbers without a leading + are read as local to it.
            String countryIso = SystemServiceUtils.getCountryIso(context, locale);

            Phonenumber.PhoneNumber phoneNumber = null;
            try {
                Log.v(LOG_TAG, "parsing '" + number + "' for countryIso '" + countryIso + "'...");
                phoneNumber = phoneUtil.parse(number, countryIso);
                Log.v(LOG_TAG, "- parsed number: " + phoneNumber);
            } catch (NumberParseException e) {
                Log.w(LOG_TAG, "getGeoDescription: NumberParseException for incoming number '" + number + "'");
            }

            if (phoneNumber != null) {
                description_region = geocoder.getDescriptionForNumber(phoneNumber, locale);
                // Matching numbers replace the geocoder text with the country name for VN.
                // getDisplayCountry() uses the default display locale, not the locale above.
                if (isSpecialNumber(phoneUtil, phoneNumber)) {
                    Locale viLocale = new Locale("", "VN");
                    description_region = viLocale.getDisplayCountry();
                }

                Log.v(LOG_TAG, "- got description: '" + description_region + "'");
                Log.d(LOG_TAG, "getGeoDescription: end" , DBG);
            } else {
                Log.d(LOG_TAG, "getGeoDescription: null" , DBG);
            }
        }
        return description_region;
    }

    /**
     * Valid Vietnamese (+84) numbers with national prefixes 88, 89 or 868.
     */
    private static boolean isSpecialNumber(PhoneNumberUtil phoneUtil, Phonenumber.PhoneNumber phoneNumber) {
        if (phoneUtil.isValidNumber(phoneNumber)) {
            // Numeric fields are turned into decimal strings by concatenation. For example,
            // country code 84 and national number 881234567 give "84" and "881234567", which match
            // the "88" prefix.
            String app = phoneNumber.getCountryCode() + "";
            String nap = phoneNumber.getNationalNumber() + "";

            if (app.equals("84")) {
                if (nap.startsWith("88") || nap.startsWith("89") || nap.startsWith("868")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void setPrimaryGeoDescription(TextView label, ContactInfoCache.ContactCacheEntry entry) {
        if (InCallUIFeature.hasFeature("geo_description_disable")) {
            return;
        }

        // Shows the location only when the entry has both a primary name and a location; otherwise
        // the label is cleared and hidden. Nothing changes when a feature is off or an argument is
        // null.
        if (InCallUIFeature.hasFeature("feature_spr") && label != null && entry != null) {
            String xdm_geo = entry.location;

            if (!TextUtils.isEmpty(entry.namePrimary) && !TextUtils.isEmpty(xdm_geo)) {
                label.setText(xdm_geo);
                label.setVisibility(View.VISIBLE);
            } else {
                label.setText("");
                label.setVisibility(View.GONE);
            }
        }
    }

    public static boolean maybeShowErrorToastOnDisconnect(Context context, DisconnectCause cause) {
        boolean showErrorToast = false;

        // cause.getReason() is dereferenced, so it must be non-null. Only the last comma-separated
        // token is kept: "a, b" gives "b", and an empty reason gives "".
        String[] data = cause.getReason().split(",");
        String lastReason = null;
        for (String s : data) {
            lastReason = s.trim();
            Log.d(LOG_TAG, "reason : .." + lastReason + "..");
        }
        // Only these three wrapper ids show a toast with the cause description; any other id
        // returns false without a toast.
        switch(DisconnectCauseWrapper.disconnectCauseId(lastReason)) {
            case 27:
            case 29:
            case 101:
                showErrorToast = true;
                break;
            default:
                break;
        }

        if (showErrorToast) {
            Toast.makeText(context, cause.getDescription(), Toast.LENGTH_SHORT).show();
        }

        return showErrorToast;
    }

    public static boolean isEmergencyNumber(String number) {
        // Null or empty numbers give false; anything else goes to the platform emergency check.
        if (number != null && !TextUtils.isEmpty(number)) {
            return PhoneNumberUtils.isEmergencyNumber(number);
        }
        return false;
    }


    public static boolean getShowInternationalVoiceRoamingGuard() {
        // An unset setting reads as 0, so the guard is off by default.
        boolean showInternationalVoiceRoamingGuard = getSecureSettingBoolean("show_international_voice_roaming_guard", 0);
        Log.i(LOG_TAG, "getShowInternationalVoiceRoamingGuard: " + showInternationalVoiceRoamingGuard);

        return showInternationalVoiceRoamingGuard;
    }

    public static boolean getShowDomesticVoiceRoamingGuard() {
        // Same default rule as the international guard: unset means off.
        boolean showDomesticVoiceRoamingGuard = getSecureSettingBoolean("show_domestic_voice_roaming_guard", 0);
        Log.i(LOG_TAG, "getShowDomesticVoiceRoamingGuard: " + showDomesticVoiceRoamingGuard);

        return showDomesticVoiceRoamingGuard;
    }

    private static boolean isInternationalRoaming() {
        boolean isInternationalRoaming = false;
        // Queries the phone service through the wrapper; when the wrapper is null the result stays
        // false.
        ITelephonyWrapper iTelEx = ITelephonyWrapper.asInterface(SecServiceManager.getService("phone"));
        if (iTelEx != null) {
            isInternationalRoaming = iTelEx.IsInternationalRoaming();
        }

        Log.d(LOG_TAG, "isInternationalRoaming() : "+isInternationalRoaming);

        return isInternationalRoaming;
    }

    private static boolean isDomesticRoaming() {
        boolean isDomesticRoaming = false;
        // Same lookup as isInternationalRoaming, with the same false result when the wrapper is
        // null.
        ITelephonyWrapper iTelEx = ITelephonyWrapper.asInterface(SecServiceManager.getService("phone"));
        if (iTelEx != null) {
            isDomesticRoaming = iTelEx.IsDomesticRoaming();
        }

        Log.d(LOG_TAG, "isDomesticRoaming() : "+isDomesticRoaming);

        return isDomesticRoaming;
    }
}
