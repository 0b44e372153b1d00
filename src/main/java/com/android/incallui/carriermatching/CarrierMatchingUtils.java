/*
 * Picks which of two SIM slots an outgoing call that is waiting for a phone account should use,
 * then places or redirects that call. findSlotIdCarrierMatching reads the waiting call from
 * CallList and tries a fixed order of stages: video call or voicemail, then per-slot service
 * state, then the dialed prefix looked up in a carrier_match provider and compared with the active
 * SIMs' MCC/MNC, then the call log, and finally a preferred-voice-call system setting. The chosen
 * slot, a reason code, operator names and flags are kept in instance fields, which the getters and
 * the calling methods read afterwards. init, run at the start of each lookup, clears that state
 * and loads the active subscriptions, so the subscription-based helpers depend on a prior
 * findSlotIdCarrierMatching.
 */
package com.android.incallui.carriermatching;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telecom.PhoneAccount;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.ServiceState;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.InCallUISystemDB;
import com.android.incallui.TelecomAdapter;
import com.android.incallui.util.InCallUIAppLogging;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.wrapper.TelephonyManagerWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CarrierMatchingUtils {
    private static final String TAG = "CarrierMatchingUtils";

    // For carrier matching setting DB name
    private static final String CARRIER_MATCHING_STATUS = "carrier_matching_status";
    /**
     * Both keys are read with Settings.System.getInt. Only a stored value of 1 counts as enabled,
     * and a missing setting counts as disabled.
     */
    private static final String CARRIER_MATCHING_ALWAYS_ASK = "carrier_matching_always_ask";

    /**
     * Keys of the Bundle returned by the list variant of carrierMatchingBySimAndCallLog. The first
     * holds the three-int result array and the second holds the list entry that produced it.
     */
    private static final String KEY_RESULT_INFOR = "keyResultOfSimAndLog";
    private static final String KEY_RESULT_NEW_NUMBER = "keyNewNumber";

    /**
     * Slot indices used across the class. INVALID is also what every lookup returns when it finds
     * no slot.
     */
    private static final int INVALID = -1;
    private static final int SIM1 = 0;
    private static final int SIM2 = 1;

    /**
     * Values stored in carrierMatchingBy. The REASON_ codes further down share the same field, so
     * isCarrierMatchingBy can return any of them.
     */
    static final int NO_MATCHING = 0;
    static final int MATCHING_BY_SERVICE_STATE = 1;
    static final int MATCHING_BY_SIM_CARRIER = 2;
    static final int MATCHING_BY_CALL_LOG = 3;
    static final int MATCHING_BY_DEFAULT_SIM = 4;

    static final int REASON_TWO_SIM_NO_SERVICE = 7;

    /**
     * Column names of the carrier_match provider rows queried through carrierUri.
     */
    interface CarrierMatchColumns {
        final static String _ID= "_id";
        final static String PREFIX_NUMBER = "prefix_number";
        final static String MCC = "mcc";
        final static String MNC = "mnc";
        final static String OPERATOR = "operator";
    }

    /**
     * getSlotCarrierMatchingBySimCarrier reads MCC and MNC from these columns, while
     * getDialOperatorNameFromNumber reads OPERATOR.
     */
    private static final String[] CARRIER_PROJECTION = {
            CarrierMatchColumns.MCC,
            CarrierMatchColumns.MNC,
            CarrierMatchColumns.OPERATOR,
            CarrierMatchColumns.PREFIX_NUMBER,
    };

    /**
     * Written to result[2] when a prefix matches but both SIMs report the same numeric, so the
     * prefix cannot tell the slots apart. findSlotIdCarrierMatching turns it into
     * isNoMatchingBySimCarrier.
     */
    private static final int DISABLE_MATCHING_BY_SIM_CARRIER = 1;

    private static final int REASON_VIDEO_CALL = 5;
    private static final int REASON_VOICE_MAIL = 6;

    /**
     * Set by init from SubscriptionManager. Its list index is used as a slot index by
     * getNetworkOperatorName and getDialOperatorNameFromNumber.
     */
    private List<SubscriptionInfo> mSubscriptionInfoArrayList;

    /**
     * Holds mcc + mnc + ";" for each active subscription, built in init. For example, MCC 502 and
     * MNC 12 give "50212;". Equal entries for both slots mean both SIMs are on the same carrier.
     */
    private String[] simNumeric = new String[2];
    private int slotIdCarrierMatching = INVALID;
    private int carrierMatchingBy = NO_MATCHING;
    private String dialNumber;
    private String dialToOperatorName;
    private String callingByOperatorName;

    private boolean isNoMatchingBySimCarrier = false;
    private boolean isWaitingSwapUseSim = false;
    private boolean needShowDialingInfo = false;

    private Uri carrierUri = Uri.parse("content://com.android.contacts/carrier_match");

    /**
     * Rebuilt on each call, holding only the call-capable accounts that support the tel scheme, in
     * the order TelecomManager returns them. The index into this list is treated as the slot.
     */
    private List<PhoneAccountHandle> mAccountHandles = new ArrayList<>();
    private Context mContext;
    private ContentResolver mContentResolver;
    private TelecomManager mTelecomManager;
    private TelephonyManager mTelephonyManager;
    private TelephonyManagerWrapper mTelephonyManagerWrapper;

    /**
     * Only caches system services. Subscriptions are not loaded until init runs.
     */
    public CarrierMatchingUtils(Context context) {
        Log.d(TAG,"CarrierMatchingUtils()...");
        mContext = context;
        mContentResolver = mContext.getContentResolver();
        mTelecomManager = (TelecomManager) mContext.getSystemService(Context.TELECOM_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mTelephonyManagerWrapper = TelephonyManagerWrapper.getSystemService(mContext);
    }

    /**
     * Find the help knowledge by SIM carrier then it help for know e.g.
     * maybe user want to call by Celcom, though currently it is only have
     * Digi and Maxis then we will ignore it.
     * <p/>
     * Find the help knowledge by call log then it help for know e.g.
     * maybe last time user manual choice Maxis and XL before then we will
     * check to return XL or Maxis by looking call log.
     * <p/>
     * Both above loop all dialing number if have search by inner text
     *
     * @params list: String arraylist
     * @params defaultSlot: Slot that is skipped when matching by call log
     * @return Bundle: the bundle include all informations.
     */
    private Bundle carrierMatchingBySimAndCallLog(ArrayList<String> list, int defaultSlot) {
        Bundle bundle = new Bundle();
        // Result layout: [0] is the slot, [1] is the matching reason, and [2] is
        // DISABLE_MATCHING_BY_SIM_CARRIER or 0.
        int[] resultOfSimAndLog = new int[] { INVALID, NO_MATCHING, 0 };
        // Starts as the waiting call's number and is replaced by whichever list entry produced the
        // match. It is returned under KEY_RESULT_NEW_NUMBER.
        String dial = dialNumber;

        /* Search by SIM carrier */
        for (String content : list) {
            // Entries are tried in list order. The first entry whose prefix matches any active SIM
            // ends the loop, whether or not both SIMs share a carrier.
            resultOfSimAndLog[0] = getSlotCarrierMatchingBySimCarrier(content);
            if (resultOfSimAndLog[0] != INVALID) {
                dial = content;
                if (simNumeric[0].equals(simNumeric[1])) {
                    // Both SIMs are from the same carrier
                    resultOfSimAndLog[0] = INVALID;
                    resultOfSimAndLog[2] = DISABLE_MATCHING_BY_SIM_CARRIER;
                } else {
                    // We find by sim carrier then we will ignore history
                    // because history always last choice not first choice
                    resultOfSimAndLog[1] = MATCHING_BY_SIM_CARRIER;
                }
                break;
            }
        }

        /** If we can not find by SIM carrier then we must find by call log **/
        if (resultOfSimAndLog[1] == NO_MATCHING) {
            // When the prefix was ambiguous, only the entry that hit the prefix lookup is checked
            // in the call log. A logged slot equal to defaultSlot is not accepted.
            if (resultOfSimAndLog[2] == DISABLE_MATCHING_BY_SIM_CARRIER) {
                resultOfSimAndLog[0] = getSlotCarrierMatchingByCallLog(dial)[0];
                if (resultOfSimAndLog[0] != INVALID && resultOfSimAndLog[0] != defaultSlot) {
                    resultOfSimAndLog[1] = MATCHING_BY_CALL_LOG;
                }
            } else {
                // Tracks the largest call-log _id seen so far. Starting at Integer.MIN_VALUE lets
                // the first valid hit win. For example, if entry A logs slot 1 with _id 40 and
                // entry B logs slot 0 with _id 55, then B wins, dial becomes B and the slot is 0.
                int id = Integer.MIN_VALUE;
                int[] resultCarrier = null;
                /* We need find the most lasted by _ID */
                for (String content : list) {
                    resultCarrier = getSlotCarrierMatchingByCallLog(content);

                    if (resultCarrier[0] != INVALID
                            && resultCarrier[0] != defaultSlot) {
                        // Among all list entries, the one whose first call-log row has the
                        // largest _id wins. On equal _id the earlier entry is kept, since the
                        // test is strict.
                        if (resultCarrier[1] > id) {
                            id = resultCarrier[1];
                            resultOfSimAndLog[0] = resultCarrier[0];
                            resultOfSimAndLog[1] = MATCHING_BY_CALL_LOG;
                            dial = content;
                        }
                    }
                }
            }
        }

        // If nothing matched, the array stays {INVALID, NO_MATCHING, 0 or 1} and dial is the
        // original number, or the prefix-hit entry in the disabled case.
        bundle.putIntArray(KEY_RESULT_INFOR, resultOfSimAndLog);
        bundle.putString(KEY_RESULT_NEW_NUMBER, dial);
        return bundle;
    }

    /**
     * Single-number variant used when the call carries no list. Unlike the list variant, it has no
     * defaultSlot filter and runs the call-log lookup whenever no SIM-carrier reason was set,
     * including the same-carrier case.
     */
    private int[] carrierMatchingBySimAndCallLog(String number) {
        int[] resultOfSimAndLog = new int[] { INVALID, NO_MATCHING, 0 };
        resultOfSimAndLog[0] = getSlotCarrierMatchingBySimCarrier(number);
        if (resultOfSimAndLog[0] != INVALID) {
            if (simNumeric[0].equals(simNumeric[1])) {
                // Both SIMs are from the same carrier
                resultOfSimAndLog[0] = INVALID;
                resultOfSimAndLog[2] = DISABLE_MATCHING_BY_SIM_CARRIER;
            } else {
                // We find by sim carrier then we will ignore history
                // because history always last choice not first choice
                resultOfSimAndLog[1] = MATCHING_BY_SIM_CARRIER;
            }
        }

        if (resultOfSimAndLog[1] == NO_MATCHING ) {
            // Any slot found in the call log is accepted here and overrides the INVALID left by
            // the same-carrier case.
            resultOfSimAndLog[0] = getSlotCarrierMatchingByCallLog(number)[0];
            if (resultOfSimAndLog[0] != INVALID) {
                resultOfSimAndLog[1] = MATCHING_BY_CALL_LOG;
            }
        }

        Log.d(TAG, "carrierMatchingBySimAndCallLog return result[0] = "
                + resultOfSimAndLog[0] + " , result[1] = " + resultOfSimAndLog[1]
                + " , result[2] = " + resultOfSimAndLog[2]);
        return resultOfSimAndLog;
    }

    /**
     * The stored value is 1-based and is shifted to a 0-based slot. For example, 2 becomes slot 1.
     * A missing setting returns INVALID, and a stored 0 also becomes -1.
     */
    private int getDefaultIdToCalls() {
        int slotIndex = INVALID;

        try {
            int value = android.provider.Settings.System.getInt(
                    mContext.getContentResolver(), "prefered_voice_call");
            slotIndex = value - 1;
            Log.d(TAG, "getDefaultIdToCalls key = prefered_voice_call, value = " + slotIndex);
        } catch (Settings.SettingNotFoundException snfe) {
            Log.e(TAG, "getDefaultIdToCalls: " + snfe.getMessage());
        }
        return slotIndex;
    }

    private String getDialNumberCarrierMatching() {
        return dialNumber;
    }

    /**
     * Finds the operator name of the dialed prefix, limited to the MCC of the preferred slot's
     * SIM. It returns the OPERATOR column of the first matching row and also stores it in
     * dialToOperatorName. It returns "" when there is no prefix or no row.
     */
    private String getDialOperatorNameFromNumber(String number) {
        String prefix = getPrefixFromDialNumber(number);
        int id = getDefaultIdToCalls();

        // With no preference, or an INVALID one, the first subscription in the list supplies the
        // MCC.
        if (id < 0) {
            id = 0;
        }

        /** Default will get from SIM 1 slot id **/
        String mcc = mSubscriptionInfoArrayList.get(id).getMcc() + "";

        if (prefix != null) {
            String[] args = new String[] { prefix, mcc };
            Cursor cursor = mContext.getContentResolver().query(carrierUri,
                    CARRIER_PROJECTION, "prefix_number = ? AND mcc=?", args, null);
            if (cursor != null && cursor.getCount() > 0) {
                // Only the first row is used. The cursor is closed before returning from inside
                // the loop.
                while (cursor.moveToNext()) {
                    int columnOperator = cursor.getColumnIndex(CarrierMatchColumns.OPERATOR);
                    dialToOperatorName = cursor.getString(columnOperator);
                    cursor.close();
                    return dialToOperatorName;
                }
            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    /**
     * Derives the dialing prefix used as the carrier_match key. The number is converted to E.164
     * for the device's country ISO, formatted, and split into groups. The prefix is the first two
     * groups joined. For example, a formatted "+60 12-345 6789" becomes "+60 12 345 6789", which
     * gives "+6012". If E.164 conversion fails, only the KH, ID and MM rules produce a prefix, and
     * every other country yields null.
     */
    private String getPrefixFromDialNumber(String number) {
        String prefix = null;
        String countryIso = SystemServiceUtils.getCountryIso(mContext, Locale.getDefault());

        String e164Number = PhoneNumberUtils.formatNumberToE164(number, countryIso);
        if (e164Number == null) {
            Log.d(TAG, "getPrefixFromDialNumber e164Number is null ");

            // For KH, a 10-character number starting with "018" or a 13-character number starting
            // with "+85518" both map to the prefix "+85518".
            if (countryIso != null && countryIso.equals("KH") && ((number.length() == 10 && number.substring(0, 3).equals("018"))
                    || (number.length() == 13 && number.substring(0, 6).equals("+85518")))) {
                Log.d(TAG, "getPrefixFromDialNumber Seatel number ");
                prefix = "+85518";
            } else if (countryIso != null && countryIso.equals("ID")) {
                prefix = getPrefixFromDialNumberWithIDN(number);
            } else if (countryIso != null && countryIso.equals("MM")) {
                prefix = getPrefixFromDialNumberWithMYM(number);
            }
        } else {
            // A null formatted result returns the still-null prefix, which makes every lookup by
            // this number return INVALID.
            String formatNumber = PhoneNumberUtils.formatNumber(e164Number, countryIso);

            if (formatNumber == null) {
                Log.d(TAG, "getPrefixFromDialNumber formatNumber is null ");
                return prefix;
            }
            if (formatNumber.contains("-")) {
                formatNumber = formatNumber.replace("-", " ");
            }

            // Dashes were turned into spaces first, so both separators split groups. The formatted
            // number must have at least two groups for components[1] to exist.
            String components[] = formatNumber.split(" ");
            prefix = components[0] + components[1];
            // For VN, when the second group is a single character, the prefix becomes the first
            // five characters of the E.164 number instead. For example, "+84812345678" gives
            // "+8481".
            if (components[1] != null && components[1].length() == 1
                    && countryIso != null && countryIso.toUpperCase().equals("VN")) {
                // 08xx number for VN
                Log.d(TAG, "getPrefixFromDialNumber checking for 08xx number in VN ");
                prefix = e164Number.substring(0, 5);
            }
            // For MM, a "+" prefix shorter than six characters is widened to the first six
            // characters of the E.164 number. For example, "+959123456789" gives "+95912".
            if (countryIso != null && countryIso.toUpperCase().equals("MM")
                    && prefix.startsWith("+") && prefix.length() < 6) {
                // Short prefix in MM, take the first six characters of the E.164 number
                Log.d(TAG, "getPrefixFromDialNumber special format in MYM");
                prefix = e164Number.substring(0, 6);
            }
            Log.d(TAG, "getPrefixFromDialNumber result = " + prefix);
        }

        return prefix;
    }

    /**
     * Applied only when E.164 conversion failed for ID. A 15-character "+" number yields its first
     * six characters, and a 13-character number yields its first four, so "0812xxxxxxxxx" gives
     * "0812". Any other length gives null.
     */
    private String getPrefixFromDialNumberWithIDN(String number) {
        String prefix = null;
        if (number.startsWith("+") && number.length() == 15) {
            prefix = number.substring(0, 6);
        } else if (number.length() == 13) {
            prefix = number.substring(0, 4);
        }
        Log.d(TAG, "getPrefixFromDialNumberWithIDN result = " + prefix);
        return prefix;
    }

    /**
     * Same shape as the ID rule for MM, but with lengths 13 ("+" form, six characters kept) and 11
     * (four characters kept). Other lengths give null.
     */
    private String getPrefixFromDialNumberWithMYM(String number) {
        String prefix = null;
        if (number.startsWith("+") && number.length() == 13) {
            prefix = number.substring(0, 6);
        } else if (number.length() == 11) {
            prefix = number.substring(0, 4);
        }
        Log.d(TAG, "getPrefixFromDialNumberWithMYM result = " + prefix);
        return prefix;
    }

    /**
     * Find the id carrier by call log information
     * @params number @Dialing number
     * @return Id of the carrier
     */
    private int[] getSlotCarrierMatchingByCallLog(String number) {
        int slotIds[] = new int[] {INVALID, INVALID};
        Cursor cursor = null;
        final Uri callLogUri = Uri.parse("content://logs/call");
        String whereCallLog = "number = ? or e164_number = ?";
        String _ID = "_id";
        String CARRIER_ID = "sim_id";
        String[] COLUMNS = { _ID, CARRIER_ID};

        String[] args = new String[]{number, number};

        try {
            cursor = mContentResolver.query(callLogUri, COLUMNS, whereCallLog, args, null);

            if (cursor != null) {
                int callId = cursor.getColumnIndex(_ID);
                int columnSlot = cursor.getColumnIndex(CARRIER_ID);

                // The loop exits after the first row, so later log entries for the same number are
                // never read.
                while (cursor.moveToNext()) {
                    slotIds[1] = cursor.getInt(callId);
                    slotIds[0] = cursor.getInt(columnSlot);
                    cursor.close();
                    break;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.d(TAG, "getSlotCarrierMatchingByCallLog result[0]  " + slotIds[0]
                + " , result[1]  " + slotIds[1]);
        return slotIds;
    }

    /**
     * Looks up the carrier_match rows for the number's prefix. Each row's MCC/MNC is compared with
     * every active subscription, and the SIM slot index of the first pair that matches is
     * returned. A null prefix, no rows or no matching SIM gives INVALID.
     * mSubscriptionInfoArrayList must already be loaded by init.
     */
    private int getSlotCarrierMatchingBySimCarrier(String number) {
        String prefix = getPrefixFromDialNumber(number);

        Cursor cursor = null;
        if (prefix != null) {
            String strPrefixNumber = prefix;
            String[] args = new String[] { strPrefixNumber };

            try {
                cursor = mContext.getContentResolver().query(carrierUri,
                        CARRIER_PROJECTION, "prefix_number = ?", args, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        int columnMCC = cursor.getColumnIndex(CarrierMatchColumns.MCC);
                        int columnMNC = cursor.getColumnIndex(CarrierMatchColumns.MNC);
                        int carrierMNC = cursor.getInt(columnMNC);
                        int carrierMCC = cursor.getInt(columnMCC);
                        Log.d(TAG, "getSlotCarrierMatchingBySim carrierMNC : "
                                + carrierMNC + ", carrierMCC = " + carrierMCC);
                        for(SubscriptionInfo info : mSubscriptionInfoArrayList) {
                            int mnc = info.getMnc();
                            int mcc = info.getMcc();
                            if (carrierMCC == mcc && carrierMNC == mnc) {
                                /**
                                 * Found carrier by mnc and mcc then close cursor and
                                 * return the result
                                 */
                                cursor.close();
                                Log.d(TAG, "getSlotCarrierMatchingBySimCarrier result "
                                        + info.getSimSlotIndex());
                                return info.getSimSlotIndex();
                            }
                        }
                    }

                    cursor.close();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Log.d(TAG, "getSlotCarrierMatchingBySimCarrier INVALID");
        return INVALID;
    }

    /**
     * Clears the previous lookup's state before reloading subscriptions. simNumeric is rewritten
     * only for as many slots as there are active subscriptions.
     */
    private void init() {
        resetVariable();
        mSubscriptionInfoArrayList = SubscriptionManager.from(mContext).
                getActiveSubscriptionInfoList();
        for(int i = 0; i < mSubscriptionInfoArrayList.size(); i++){
            simNumeric[i] = mSubscriptionInfoArrayList.get(i).getMcc() + ""
                    + mSubscriptionInfoArrayList.get(i).getMnc() + ";";
            Log.d(TAG, "init " + i + " ,  simNumeric...  " + simNumeric[i]);
        }
    }

    /**
     * Decides, together with the no-service reason, whether isShouldShowDialog asks the user even
     * when a slot was matched.
     */
    private boolean isAlwaysAsk() {
        boolean isEnable = false;
        try {
            int value = android.provider.Settings.System.getInt(
                    mContentResolver, CARRIER_MATCHING_ALWAYS_ASK);
            isEnable = (value == 1) ? true : false;
            Log.d(TAG, "isEnableCarrierMatching key = "
                    + CARRIER_MATCHING_ALWAYS_ASK + ", value = " + isEnable);
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "isEnableCarrierMatching: " + e.getMessage());
        }
        return isEnable;
    }

    /**
     * Check the Dialing SIM can make a call
     * @params slotIdCarrierMatching @Primary or Default slot will matching.
     * @return Boolean Yes or No
     */
    private boolean isCanMakeCall(int slotIdCarrierMatching) {
        boolean isNotRoaming = true;
        int currentPhoneId = slotIdCarrierMatching;
        // Service state is queried per subscription id, so the slot (phone id) is converted first.
        int tempSubId = InCallUtilsMultiSIM.getSubIdUsingPhoneId(currentPhoneId);
        int serviceStatus = mTelephonyManagerWrapper.getServiceState(tempSubId);

        Log.d(TAG, "isCanMakeCall phoneId : " + currentPhoneId + "   subId : "
                + tempSubId + " serviceState : " + serviceStatus);

        if (serviceStatus != ServiceState.STATE_IN_SERVICE) {
            isNotRoaming = false;
        }

        if (InCallUtilsMultiSIM.shouldPreventCallForPsOnlySim(currentPhoneId)) {
            isNotRoaming = false;
            Log.d(TAG, "Can not make call by SmartFren/Bolt Sim");
        }

        return isNotRoaming;
    }

    /**
     * Static and based on the application context, so it can be checked before any instance
     * exists. It returns true only when the setting is 1, both multi-SIM features are present, the
     * device is multi-SIM and flight mode is off. A missing setting gives false.
     */
    public static boolean isEnableCarrierMatching() {
        boolean isEnable = false;

        try {
            int value = android.provider.Settings.System.getInt(
                    InCallApp.getInstance().getApplicationContext().getContentResolver(),
                    CARRIER_MATCHING_STATUS);
            isEnable = (value == 1) ? true : false;
            if (InCallUIFeature.hasFeature("feature_multisim_preferred_sim")
                    && InCallUIFeature.hasFeature("feature_multisim_carrier_match_sea")
                    && isEnable && InCallUtilsMultiSIM.checkMultiSim()
                    && !InCallUISystemDB.isFlightMode(InCallApp.getInstance().getApplicationContext())) {
                return true;
            } else {
                return false;
            }
        } catch (Settings.SettingNotFoundException e) {
            Log.e(TAG, "isEnableCarrierMatching: " + e.getMessage());
        }

        return isEnable;
    }

    /**
     * True when the list variant swapped dialNumber for a different entry, so the waiting call's
     * own number no longer matches. With no waiting call it returns false.
     */
    private boolean isMakeCallWithoutPrimaryNumber() {
        if (CallList.getInstance().getWaitingForAccountCall() != null) {
            String numberWaitingAccount =
                    CallList.getInstance().getWaitingForAccountCall().getNumber();
            return !Objects.equals(numberWaitingAccount, dialNumber);
        }
        return false;
    }

    /**
     * Places a separate call to dialNumber on the tel-capable account at index slot, instead of
     * completing the waiting call. A null or empty number does nothing. slot must be below the
     * number of tel-capable accounts for the get to succeed.
     */
    private void makeNewOutGoingWithNewNumber(int slot) {
        String newNumberDialing = getDialNumberCarrierMatching();
        if (newNumberDialing != null && !newNumberDialing.isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("noCheckCarrierMatching", true);
            mAccountHandles.clear();

            List<PhoneAccountHandle> accountHandles = mTelecomManager.getCallCapablePhoneAccounts();
            for (PhoneAccountHandle handle : accountHandles) {
                PhoneAccount phoneAccount = mTelecomManager.getPhoneAccount(handle);
                if (phoneAccount != null && phoneAccount.supportsUriScheme(PhoneAccount.SCHEME_TEL)) {
                    mAccountHandles.add(handle);
                }
            }

            bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, mAccountHandles.get(slot));
            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, newNumberDialing, null);
            mTelecomManager.placeCall(uri, bundle);
            // Runs only after the new call has been handed to TelecomManager.
            CallList.getInstance().clearDisconnectedTimeoutEvent();
        }
    }

    /**
     * The swap flag is set before checking for a call, so it becomes true even when there is no
     * outgoing call. onUpdate publishes the changed state to CallList listeners before Telecom is
     * asked to disconnect.
     */
    public void disconnectOutGoingCall(){
        isWaitingSwapUseSim = true;
        Call call = CallList.getInstance().getOutgoingCall();
        if (call != null) {
            // Mark the call as disconnecting
            call.setState(9);
            CallList.getInstance().onUpdate(call);
            TelecomAdapter.getInstance().disconnectCall(call.getId());
        }
    }

    /**
     * Each stage runs only while carrierMatchingBy is still NO_MATCHING, so the first stage that
     * sets a reason decides the slot. The results stay in fields until resetVariable or the next
     * call.
     */
    public void findSlotIdCarrierMatching() {
        Call call = CallList.getInstance().getWaitingForAccountCall();
        Log.d(TAG, "findSlotIdCarrierMatching()... call : " + call);
        if (call == null) {
            //  Do nothing
        } else {
            init();
            dialNumber = call.getNumber();
            ArrayList<String> list = call.getIntentExtras().getStringArrayList("listNumber");

            // Because in this case maybe we still find by Two SIM carrier. However, user want to
            // call by manual choice. Maybe we need to break because it return slotIdCarrierMatching !=
            // invalid => PrimaryLineFragment display carrier matching dialog.
            if (call.isVideoCall(mContext)) {
                Log.d(TAG, "No Matching for video call");
                // The slot comes straight from the preference and may be INVALID. The reason code
                // still stops all later stages.
                slotIdCarrierMatching = getDefaultIdToCalls();
                carrierMatchingBy = REASON_VIDEO_CALL;
            }

            // In case no matching on SIM carrier, check it is voice mail
            if (carrierMatchingBy == NO_MATCHING && dialNumber == null) {
                // A null number is taken as the voicemail case and is given the preferred slot
                // without any matching.
                Log.d(TAG, "No Matching for voice mail");
                slotIdCarrierMatching = getDefaultIdToCalls();
                carrierMatchingBy = REASON_VOICE_MAIL;
            }


            if (carrierMatchingBy == NO_MATCHING) {
                // Slots 0 and 1 are probed by fixed index. When both are ready, no reason is set
                // and prefix or call-log matching decides.
                boolean isSim1Ready = isCanMakeCall(SIM1);
                boolean isSim2Ready = isCanMakeCall(SIM2);
                Log.d(TAG, "Matching by Sim Service isSim1Ready " + isSim1Ready
                        + " , isSim2Ready " + isSim2Ready );
                // Will change dial on here if earlier only one slot can make a call
                // because there just one or two sim can make a call or no sim can
                // make a call on listing when make a call.
                if (isSim1Ready && !isSim2Ready) {
                    // Only SIM 1 can make a call
                    carrierMatchingBy = MATCHING_BY_SERVICE_STATE;
                    slotIdCarrierMatching = SIM1;
                }

                // Only SIM 2 can make a call
                if (!isSim1Ready && isSim2Ready) {
                    carrierMatchingBy = MATCHING_BY_SERVICE_STATE;
                    slotIdCarrierMatching = SIM2;
                }

                // No SIM can make a call
                if (!isSim1Ready && !isSim2Ready) {
                    // With neither slot in service the slot stays INVALID.
                    // REASON_TWO_SIM_NO_SERVICE makes isShouldShowDialog return true.
                    slotIdCarrierMatching = INVALID;
                    carrierMatchingBy = REASON_TWO_SIM_NO_SERVICE;
                }
                Log.d(TAG, "Service check carrierMatchingBy = " + carrierMatchingBy);
            }

            if (carrierMatchingBy == NO_MATCHING) {
                if (list == null || list.isEmpty()) {
                    // Use number to find
                    int[] resultInfor = carrierMatchingBySimAndCallLog(dialNumber);
                    slotIdCarrierMatching = resultInfor[0];
                    carrierMatchingBy = resultInfor[1];

                    // Also we want to know that why it can not find out, because different with
                    // Error in carrier matching.
                    if (resultInfor[2] == DISABLE_MATCHING_BY_SIM_CARRIER) {
                        isNoMatchingBySimCarrier = true;
                    }
                } else {
                    // INVALID as defaultSlot means any valid slot found in the call log is
                    // accepted.
                    Bundle bundle = carrierMatchingBySimAndCallLog(list, INVALID);
                    int[] resultInfor = bundle.getIntArray(KEY_RESULT_INFOR);
                    if (resultInfor != null) {
                        slotIdCarrierMatching = resultInfor[0];
                        carrierMatchingBy = resultInfor[1];
                        // Also we want to know that why it can not find out, because different with
                        // Error in carrier matching.
                        if (resultInfor[2] == DISABLE_MATCHING_BY_SIM_CARRIER) {
                            isNoMatchingBySimCarrier = true;
                        }
                    }
                    // dialNumber may become a different list entry here. That difference is what
                    // isMakeCallWithoutPrimaryNumber later detects.
                    dialNumber = bundle.getString(KEY_RESULT_NEW_NUMBER, dialNumber);
                }
            }

            // If can not matching with any reason then we will return the default sim
            // for dial to receiptant, currently only return default call 1 or default call 2
            // because user may not choose default dialing
            if (carrierMatchingBy == NO_MATCHING) {
                Log.d(TAG, "Can not matching with any reason so check default sim");
                // If the preference is missing as well, the slot stays INVALID and the reason
                // stays NO_MATCHING.
                slotIdCarrierMatching = getDefaultIdToCalls();
                if (slotIdCarrierMatching != INVALID) {
                    carrierMatchingBy = MATCHING_BY_DEFAULT_SIM;
                }
            }

            /* Display info on dialing dialog */
            dialToOperatorName = dialNumber != null ? getDialOperatorNameFromNumber(dialNumber) : "";
            // The caller's operator name and needShowDialingInfo are set only when some slot was
            // chosen.
            if (slotIdCarrierMatching != INVALID) {
                callingByOperatorName = getNetworkOperatorName(slotIdCarrierMatching);
                needShowDialingInfo = true;
            }
            Log.d(TAG, "findSlotIdCarrierMatching() ... dialToOperatorName = "
                    + dialToOperatorName + ", callingByOperatorName = "
                    + callingByOperatorName + " , slotIdCarrierMatching = "
                    + slotIdCarrierMatching + " , carrierMatchingBy "
                    + carrierMatchingBy);
        }
    }

    /**
     * Uppercased for display. It is null until a slot has been chosen by findSlotIdCarrierMatching
     * or setSlotIdCarrierMatching.
     */
    public String getCallingByOperatorName() {
        return callingByOperatorName != null ? callingByOperatorName.toUpperCase() : null;
    }

    String getDialToOperatorName() {
        return dialToOperatorName != null ? dialToOperatorName.toUpperCase() : null;
    }

    /**
     * Uses the carrier name of the subscription at list index slot. Any Throwable, such as an
     * index past the end of the list, falls back to TelephonyManager's current network operator
     * name.
     */
    String getNetworkOperatorName(int slot) {
        String operatorName = null;

        try {
            operatorName = mSubscriptionInfoArrayList.get(slot).getCarrierName().toString();
        } catch (Throwable th) {
            Log.e(TAG, "getNetworkOperatorName: " + th.getMessage());
            operatorName = mTelephonyManager.getNetworkOperatorName();
        }

        return operatorName;
    }

    public int getSlotIdCarrierMatching() {
        return slotIdCarrierMatching;
    }

    boolean isAirplaneModeOn() {
        return InCallUISystemDB.isFlightMode(mContext);
    }

    /**
     * Returns the raw code, which can be any NO_/MATCHING_ value or reason codes 5 to 7.
     */
    int isCarrierMatchingBy() {
        return carrierMatchingBy;
    }

    public boolean isFindingByHistory() {
        return carrierMatchingBy == MATCHING_BY_CALL_LOG;
    }

    public boolean isFindingByServiceState() {
        return carrierMatchingBy == MATCHING_BY_SERVICE_STATE;
    }

    public boolean isFindingBySimCarrier() {
        return carrierMatchingBy == MATCHING_BY_SIM_CARRIER;
    }

    boolean isNoMatchingBySimCarrier() {
        return isNoMatchingBySimCarrier;
    }

    /**
     * The dialog is shown when always-ask is on or no SIM has service. Video and voicemail calls
     * suppress it even when always-ask is on.
     */
    public boolean isShouldShowDialog() {
        boolean isShowDialog = isAlwaysAsk() || (carrierMatchingBy == REASON_TWO_SIM_NO_SERVICE);
        if (carrierMatchingBy == REASON_VIDEO_CALL || carrierMatchingBy == REASON_VOICE_MAIL) {
            isShowDialog = false;
        }
        Log.d(TAG, "isShouldShowDialog  " + isShowDialog);
        return isShowDialog;
    }

    public boolean isWaitingSwapUseSim() {
        return isWaitingSwapUseSim;
    }

    /**
     * INVALID does nothing. Otherwise the tel-capable account list is rebuilt. If list matching
     * picked a different number, the pending account selection is cancelled and a new call is
     * placed on slot. If not, the handle for slot is passed to the presenter as the waiting call's
     * account, and a slot beyond the list does nothing.
     */
    public void makeCallWithCarrierMatching(int slot) {
        Log.d(TAG, "makeCallWithCarrierMatching slotId = " + slot);

        InCallUIAppLogging.insertLog(mContext,"ACCM");

        if (slot != INVALID) {
            mAccountHandles.clear();
            List<PhoneAccountHandle> accountHandles = mTelecomManager.getCallCapablePhoneAccounts();
            for (PhoneAccountHandle handle : accountHandles) {
                PhoneAccount phoneAccount = mTelecomManager.getPhoneAccount(handle);
                if (phoneAccount != null && phoneAccount.supportsUriScheme(PhoneAccount.SCHEME_TEL)) {
                    mAccountHandles.add(handle);
                }
            }
            if (isMakeCallWithoutPrimaryNumber()) {
                Log.d(TAG, "isMakeCallWithoutPrimaryNumber");
                InCallPresenter.getInstance().cancelAccountSelection();
                makeNewOutGoingWithNewNumber(slot);
            } else if (mAccountHandles != null && mAccountHandles.size() > slot) {
                Log.d(TAG, "autoSelectAccountHandler make call");
                PhoneAccountHandle handle = mAccountHandles.get(slot);
                InCallPresenter.getInstance().handleAccountSelection(handle, false);
            }
        }
    }

    public boolean needShowDialingInfo() {
        return needShowDialingInfo;
    }

    /**
     * Also run by init. Subscriptions, simNumeric and mAccountHandles are left as they are.
     */
    public void resetVariable() {
        Log.d(TAG, "resetVariable ");
        slotIdCarrierMatching = INVALID;
        dialNumber = null;
        dialToOperatorName = null;
        callingByOperatorName = null;
        isWaitingSwapUseSim = false;
        needShowDialingInfo = false;
        carrierMatchingBy = NO_MATCHING;
        isNoMatchingBySimCarrier = false;
    }

    void setNeedShowDialingInfo(boolean isNeedShow) {
        needShowDialingInfo = isNeedShow;
    }

    /**
     * An INVALID slot keeps the previous operator name.
     */
    void setSlotIdCarrierMatching(int slot) {
        slotIdCarrierMatching = slot;
        // Also update the operator name of the chosen SIM
        if (slotIdCarrierMatching != INVALID && mContext != null) {
            callingByOperatorName = getNetworkOperatorName(slotIdCarrierMatching);
        }
    }

    public void setWaitingSwapUseSim(boolean isWaitingSwap) {
        Log.d(TAG, "SetWaitingSwapUseSim value " + isWaitingSwap);
        isWaitingSwapUseSim = isWaitingSwap;
    }

    /**
     * Places a new call to dialNumber on the other slot: slotIdCarrierMatching ^ 1 maps 0 to 1 and
     * 1 to 0. The handle is taken from the unfiltered call-capable account list, not from
     * mAccountHandles. It needs a valid slot and a non-null dialNumber.
     */
    public void swapUserSimToDialing() {
        Log.d(TAG, "swapUserSimToDialing slotIdCarrierMatching = " + slotIdCarrierMatching);

        if (slotIdCarrierMatching != INVALID && dialNumber != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("noCheckCarrierMatching", true);
            List<PhoneAccountHandle> accountHandles = mTelecomManager.getCallCapablePhoneAccounts();
            bundle.putParcelable(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accountHandles.
                    get(slotIdCarrierMatching ^ 1));

            Uri uri = Uri.fromParts(PhoneAccount.SCHEME_TEL, dialNumber, null);
            mTelecomManager.placeCall(uri, bundle);
        } else {
            Log.d(TAG, "Can not swapUserSimToDialing");
        }
    }
}
