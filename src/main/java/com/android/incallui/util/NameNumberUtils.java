/*
 * Works out display names and numbers for the in-call screens, and rewrites raw numbers into forms
 * used for display, speech or lookup. Most getters take the call from InCallUtils.getCallToDisplay
 * on the shared CallList singleton and read that call's ContactInfoCache entry. They return null
 * when there is no call or no cache entry. Other methods work only on the string given: they map
 * fixed numbers to string resources behind carrier feature flags, strip prefixes, space out digits
 * and check characters. It also opens a firewall configuration dialog for a number and shows a
 * toast that names the caller.
 */
package com.android.incallui.util;

import android.content.Context;
import android.content.Intent;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.android.contacts.common.util.TelephonyManagerUtils;
import com.android.incallui.Call;
import com.android.incallui.CallList;
import com.android.incallui.ContactInfoCache;
import com.android.incallui.ContactInfoCache.ContactCacheEntry;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.R;

import java.util.Locale;

public class NameNumberUtils {

        /**
         * Mapped to a name by changeNameForSKT only while InCallUtils.isFindService() is true.
         */
        public static final String FIND_LOST_PHONE_TO_OWNER = "0000";

        /**
         * Implicit action used by configNumber; the intent names no component, so the system
         * resolves which activity opens.
         */
        private static final String ACTION_CONFIG_DIALOG = "com.sec.android.app.firewall.action.CONFIG_DIALOG";
        private static final int INTERNATIONAL_NUM_LENGTH = 10;
        private static final String LOG_TAG = "NameNumberUtils";

       /**
        * Like the other number constants here, it is compared only against numbers whose
        * separators have already been stripped.
        */
       public static final String FIND_LOST_PHONE = "1521044";

        public static final String NUM_LGU_ROAMING_CUSTOMER_CENTER =  "+82234167010";
        public static final String T_ROAMING_FIND_LOST_PHONE = "+82263439000";
        public static final String NUM_MOFAT_CALL_CENTER =  "+82232100404";
        public static final String NUM_T_ROAMING_CUSTOMER_CENTER = "+82263439000";
        public static final String NUM_OLLEH_ROAMING_CUSTOMER_CENTER = "+82221900901";
        public static final String ROAMING_FIND_LOST_PHONE = "+82101521044";
        public static final String NEW_FIND_LOST_PHONE = "1583";

        /**
         * Returns a string resource naming a fixed service number, or null. Separators are
         * stripped before comparing, so "010-1234-5678" is compared as "01012345678". Only the
         * first enabled feature among "feature_skt", "feature_ktt" and "feature_lgt" is checked,
         * in that order. A null displayName, or a number with no match under that feature, gives
         * null.
         */
        public static String changeNameForRAD(String displayName) {
            String radName = null;
            Context context = InCallApp.getInstance().getApplicationContext();
            if (displayName != null) {
                String number = PhoneNumberUtils.stripSeparators(displayName);
                if (InCallUIFeature.hasFeature("feature_skt")) {
                    if (number.equals(NUM_T_ROAMING_CUSTOMER_CENTER)) {
                        radName = context.getString(R.string.RAD_roaming_customer_center);
                    } else if (number.equals(NUM_MOFAT_CALL_CENTER)) {
                        radName = context.getString(R.string.RAD_mofat_call_center);
                    } else if (number.equals(T_ROAMING_FIND_LOST_PHONE)) {
                        radName = context.getString(R.string.emergency_lost);
                    }
                } else if (InCallUIFeature.hasFeature("feature_ktt")) {
                   if (number.equals(NUM_OLLEH_ROAMING_CUSTOMER_CENTER)) {
                        radName = context.getString(R.string.RAD_roaming_KT_customer_center);
                   }
                } else if (InCallUIFeature.hasFeature("feature_lgt")) {
                     if (NUM_LGU_ROAMING_CUSTOMER_CENTER.equals(number)) {
                        radName = context.getString(R.string.RAD_roaming_LGT_customer_center);
                     } else if (number.equals(NUM_MOFAT_CALL_CENTER)) {
                          radName = context.getString(R.string.RAD_mofat_call_center);
                    }
                }
            }
            // The raw displayName is logged whether or not a name was found.
            Log.d(LOG_TAG, "changeNameForRAD number = " + displayName);

            return radName;
        }

    /**
     * Gives a name for the lost-phone numbers regardless of feature flags. The owner number gets a
     * name only while the find service is active; otherwise, or for a null input, it returns null.
     */
    public static String changeNameForSKT(String displayName) {
            String sktName = null;
            Context context = InCallApp.getInstance().getApplicationContext();
            if (displayName != null) {
                String number = PhoneNumberUtils.stripSeparators(displayName);
                if (number.equals(FIND_LOST_PHONE)
                    || number.equals(NEW_FIND_LOST_PHONE)) {
                    sktName = context.getString(R.string.emergency_lost);
                } else if (number.equals(FIND_LOST_PHONE_TO_OWNER)) {
                    if (InCallUtils.isFindService()) {
                        sktName = context.getString(R.string.contact_device_owner);
                    }
                }
            }
            return sktName;
    }

    public static void configBlacklistNumber(Context context, String number) {
        configNumber(context, number, "blacklist");
    }

   /**
     * opens the firewall config dialog
     * for the given number and list
     */
    public static void configNumber(Context context, String number, String list) {
        if (!TextUtils.isEmpty(number)) {
            Log.d(LOG_TAG, "configNumber ...");
            Intent intent = new Intent();
            intent.setAction(ACTION_CONFIG_DIALOG);
            intent.putExtra("number", number);
            intent.putExtra("list", list);
            context.startActivity(intent);
        }
    }

      //Utility method to display the long toast.
    public static void displayToastLongwithName(int stringRes, Call ringingCall) {
        Log.d(LOG_TAG, "displayToastLongwithName: ", true);
        String callName = getCallerName(ringingCall);
        if (callName == null) {
              callName = "";
         }
         InCallApp app = InCallApp.getInstance();
         String message = app.getString(stringRes);
         // This is a literal replacement, not String.format, so only the exact token "%s" is
         // replaced. Tokens such as "%1$s" stay in the text.
         message = message.replace("%s", callName);
         if (message != null) {
            InCallUtils.displayToastLong(message);
         }
    }

   /**
    * An SRVCC conference is identified from the call's number and gets the fixed conference label.
    * Every other call is looked up in the contact cache by its id.
    */
   private static String getCallerName(Call call) {
        Log.d(LOG_TAG, "getCallerName", true);
        if (call == null) {
            return null;
        }

        Context context = InCallApp.getInstance().getApplicationContext();
        String callerName = null;
        if (context != null && CallTypeUtils.isSrvccConference(call.getNumber())) {
            Log.d(LOG_TAG, "getCallerName: isSrvccConference", true);
            callerName = context.getResources().getString(R.string.secConferenceCallName);
        } else {
            callerName = getCallerNameID(call.getId());
        }
        return callerName;
    }

  /**
   * Returns null when the cache has no entry for the id. When the entry has no primary name, the
   * cached number is returned instead. For a named contact with "cnap_supplementary_service" on, a
   * non-empty CNAP name taken from the entry's message field wins over the contact name.
   */
  private static String getCallerNameID(String callID) {
        Log.d(LOG_TAG, "getCallerNameID", true);
        String phoneNumberORcnapName = null;

        InCallApp app = InCallApp.getInstance();
        Context context = app.getApplicationContext();

        ContactCacheEntry contactCache = ContactInfoCache.getInstance(context).getInfo(callID);
        if (contactCache != null) {
            String name = contactCache.namePrimary;
            if (TextUtils.isEmpty(name)) {
                phoneNumberORcnapName = contactCache.number;
                Log.d(LOG_TAG, "getCallerName : number = " + phoneNumberORcnapName);
                return phoneNumberORcnapName;
            }
            // Caller is an actual contact - prefer the cnap name over
            // the contact name

            if (InCallUIFeature.hasFeature("cnap_supplementary_service")) {
                String cnapName = contactCache.message;
                if (!TextUtils.isEmpty(cnapName)) {
                    phoneNumberORcnapName = cnapName;
                     Log.d(LOG_TAG, "getCallerName : cnapName = " + phoneNumberORcnapName);
                } else {
                    Log.d(LOG_TAG, "getCallerName : name = " + name);
                    phoneNumberORcnapName = name;
                }

             } else {
                 Log.d(LOG_TAG, "getCallerName : name = " + name);
                 phoneNumberORcnapName = name;
             }
        }

        return phoneNumberORcnapName;
    }

    /**
     * Joins the numbers of the displayed call's child calls with commas and no spaces, skipping
     * missing children and empty numbers. For children numbered "111", "" and "222" the result is
     * "111,222". It returns null when no child has a number.
     */
    public static String getConferenceChildCallNumbers() {
        CallList calllist = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(calllist, null, true);
        String childCallNumbers = null;
        if (call != null && call.getChildCallIds() != null) {
            for (String callid : call.getChildCallIds()) {
                Call childCall = calllist.getCallById(callid);
                if (childCall != null) {
                        if (!TextUtils.isEmpty(childCall.getNumber())) {
                        if (childCallNumbers == null) {
                            childCallNumbers = childCall.getNumber();
                        } else {
                            childCallNumbers = childCallNumbers + "," + childCall.getNumber();
                        }
                    }
                }
            }

            Log.d(LOG_TAG, "getConferenceChildCallNumbers", true);
        }

        return childCallNumbers;
    }

    /**
     * Strips separators from the handle's scheme-specific part, so a handle "tel:010-1234" gives
     * "0101234". A call without a handle also gives null.
     */
    public static String getEcholocatePhoneNumber() {
        CallList calllist = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(calllist, null, false);

        if (call != null) {
            if (call.getHandle() != null) {
                return PhoneNumberUtils.stripSeparators(call.getHandle().getSchemeSpecificPart());
            }
        } else {
            Log.d(LOG_TAG, "Call is null.", true);
    }

        return null;
    }

    /**
     * Formats with the current country ISO from TelephonyManagerUtils, with the default locale
     * passed as fallback. Null or empty values are returned unchanged.
     */
    public static String getForwardingNumber(Call call, Context context) {
        String forwardingNumber = SecCallExtraUtils.getForwardingNumber(call);
        if (!TextUtils.isEmpty(forwardingNumber)) {
            forwardingNumber = PhoneNumberUtils.formatNumber(forwardingNumber,
                TelephonyManagerUtils.getCurrentCountryIso(context, Locale.getDefault()));
    }

        Log.d(LOG_TAG, "getForwardingNumber : " + forwardingNumber);
        return forwardingNumber;
    }

   public static String getOriginalNumber() {
        CallList calllist = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(calllist, null, false);
        String originalNumber = SecCallExtraUtils.getRadOriginalNumber(call);

        String twoPhoneOriginalNumber = SecCallExtraUtils.getTwoPhoneOriginalNumber(call);

        // The RAD original number is preferred whenever the converted flag is set or that number
        // is non-null. Otherwise the two-phone original number is used, and failing both the
        // result is null.
        if (SecCallExtraUtils.getIsRadNumberConverted(call) || originalNumber != null) {
            originalNumber = PhoneNumberUtils.stripSeparators(originalNumber);
        } else if (twoPhoneOriginalNumber != null) {
            originalNumber = PhoneNumberUtils.stripSeparators(twoPhoneOriginalNumber);
        } else {
            originalNumber = null;
        }
        return originalNumber;
    }

    /**
     * Starts from the cached number of the displayed call and overrides it in priority order.
     * First, the original number when "emergency_find_lost_phone" is on. Next, the original number
     * for emergency or voicemail entries. Next, getOriginalNumber when roaming auto dial applies
     * on "feature_lgt" in a roaming area with a converted number. Otherwise, the voicemail number
     * when the cached number equals the voicemail alpha tag.
     */
    public static String getPhoneNumber() {
        String phoneNumber = null;
        CallList calllist = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(calllist, null, false);
        InCallApp app = InCallApp.getInstance();

        if (call != null) {
            ContactCacheEntry contactCache = ContactInfoCache.getInstance(app).getInfo(call.getId());
            if (contactCache != null) {
                phoneNumber = contactCache.number;
                if (InCallUIFeature.hasFeature("emergency_find_lost_phone")
                       && !TextUtils.isEmpty(contactCache.originalNumber)) {
                       phoneNumber = contactCache.originalNumber;
                } else if (!TextUtils.isEmpty(contactCache.originalNumber)
                     && (contactCache.isEmergency || contactCache.isVoiceMail)) {
                    phoneNumber = contactCache.originalNumber;

                } else if (InCallUIFeature.hasFeature("roaming_auto_dial")
                  && InCallUtils.isRoamingArea()
                  && InCallUIFeature.hasFeature("feature_lgt")
                  && InCallUtils.isCallNumberConverted()) {

                    phoneNumber = getOriginalNumber();

                } else {
                    String myPhoneNumber = TelephonyManagerUtils.getVoiceMailAlphaTag(app);
                    if (!TextUtils.isEmpty(phoneNumber) && phoneNumber.equals(myPhoneNumber)) {
                    // show the own number as the VoiceMail Number
                        phoneNumber = InCallUtils.getVoiceMailNumber(app);
                    }
                }
            }
        }

        return phoneNumber;
    }

    /**
     * Uses the displayed call and gives the same result as getPrimaryCallerName(Call) called with
     * that call.
     */
    public static String getPrimaryCallerName() {
        String primaryName = null;
        InCallApp app = InCallApp.getInstance();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            ContactCacheEntry contactCache = ContactInfoCache.getInstance(app)
                    .getInfo(call.getId());
            if (contactCache != null) {
                if (TextUtils.isEmpty(contactCache.namePrimary)) {
                    primaryName = contactCache.number;
                } else {
                    primaryName = contactCache.namePrimary;
                }
            }
        }
        return primaryName;
    }

    /**
     * Returns the primary name, or the cached number when the name is empty, so an unnamed caller
     * still shows a number.
     */
    public static String getPrimaryCallerName(Call call) {
        String primaryName = null;
        InCallApp app = InCallApp.getInstance();

        if (call != null) {
            ContactCacheEntry contactCache = ContactInfoCache.getInstance(app)
                    .getInfo(call.getId());
            if (contactCache != null) {
                if (TextUtils.isEmpty(contactCache.namePrimary)) {
                    primaryName = contactCache.number;
                } else {
                    primaryName = contactCache.namePrimary;
                }
            }
        }
        return primaryName;
    }

   /**
    * Returns the cached original number unchanged, which may be null even when a cache entry
    * exists.
    */
   public static String getPrimaryOriginalPhoneNumber() {
        String number = null;
        InCallApp app = InCallApp.getInstance();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            ContactCacheEntry contactCache = ContactInfoCache.getInstance(app)
                    .getInfo(call.getId());
            if (contactCache != null) {
                number = contactCache.originalNumber;
            }
        }
        return number;
    }

    public static String getPrimaryPhoneNumber() {
        String number = null;
        InCallApp app = InCallApp.getInstance();
        Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
        if (call != null) {
            ContactCacheEntry contactCache = ContactInfoCache.getInstance(app)
                    .getInfo(call.getId());
            if (contactCache != null) {
                number = contactCache.number;
            }
        }
        return number;
    }

   /**
    * Only strings longer than 10 characters are rewritten. Each prefix is tested in list order
    * against the current result and replaced by "0". For example, "+821012345678" (13 characters)
    * matches "+82" and becomes "01012345678". Shorter or null input is returned as is.
    */
   public static String getRadDisplayNumber(String number) {
        String[] convNumbers = {
            "+82",
            "+0082",
            "0082",
            "+082",
            "082",
            "82",
            "00682",
            "+00682"
        };
        String result = number;
        if (result != null && result.length() > 10) {
            for (String prefix : convNumbers) {
                if (result.startsWith(prefix)) {
                    result = "0" + result.substring(prefix.length());
                    Log.d(LOG_TAG, "getRadDisplayNumber: " + result);
                }
            }
        }
        return result;
    }

   /**
    * The input must not be null. Only digits, '+', '*' and '#' are kept, and a space follows each
    * kept character unless it was the input's last character. For example, "010-12" gives "0 1 0 1
    * 2". If the last input character is dropped, a trailing space remains: "12-" gives "1 2 ".
    */
   public static String getTtsPhoneNumber(String phoneNumber) {

        int len = phoneNumber.length();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < len; i++) {
            char num = phoneNumber.charAt(i);
            if ((('0' <= num) && (num <= '9'))
                      || (num == '+') || (num == '*') || (num == '#')) {
                 buf = buf.append(num);
                 if (i < len - 1) {
                     buf = buf.append(' ');
                 }
            }
         }

         return buf.toString();
    }

    /**
     * Removes one leading "*77", so "*7712345" becomes "12345". Null and other strings pass
     * through unchanged.
     */
    public static String getTwoPhoneDisplayNumber(String number) {
        final String USSD_SECCODE = "*77";
        String result = number;
        if (result != null && result.startsWith(USSD_SECCODE)) {
            result = result.substring(USSD_SECCODE.length());
        }
        Log.d(LOG_TAG, "getTwoPhoneDisplayNumber: "  + result);
        return result;
    }

    /**
     * Compares after separators are stripped. A null input gives false, so the boxed result is
     * never null.
     */
    public static Boolean isFindServiceNumber(String displayName) {
            if (displayName != null) {
                    displayName = PhoneNumberUtils.stripSeparators(displayName);
                    if (displayName.equals(T_ROAMING_FIND_LOST_PHONE)
                            || displayName.equals(FIND_LOST_PHONE) || displayName.equals(NEW_FIND_LOST_PHONE)) {
                        return true;
                    }
            }
            return false;

    }

    /**
     * number must not be null. True only for a "+82" number when the ISO code is "KR". When
     * TelephonyManagerUtils.getCurrentCountryIso gives an empty code, the configuration locale's country is used
     * instead.
     */
    public static boolean isKorIsoWithNationalNumber(String number, Context context) {
        boolean result = false;
        String isoCode = TelephonyManagerUtils.getCurrentCountryIso(context, Locale.getDefault());
        if (TextUtils.isEmpty(isoCode)) {
            isoCode = context.getResources().getConfiguration().locale.getCountry();
        }
        if (number.startsWith("+82") && !TextUtils.isEmpty(isoCode)) {
            result = isoCode.equals("KR");
        }
        return result;
    }

    /**
     * Defaults to true, including when the call, the context or the cache entry is missing. It
     * becomes false only for a cached entry whose presentation is restricted or unknown, or whose
     * number is empty.
     */
    public static boolean isNumberExists(Call call) {
        boolean result = true;
        Context context = InCallApp.getInstance().getApplicationContext();
        if (call != null && context != null) {
            ContactCacheEntry contactCache = ContactInfoCache.getInstance(context)
                    .getInfo(call.getId());
            if (contactCache != null && (contactCache.presentation == TelecomManager.PRESENTATION_RESTRICTED 
            		|| contactCache.presentation == TelecomManager.PRESENTATION_UNKNOWN || TextUtils.isEmpty(contactCache.number))) {
            	result = false;
            }
        }
        return result;
    }

     public static boolean isOneSimMultiNumber() {
        boolean isOneSimMultiNum = false;
        CallList calllist = CallList.getInstance();
        Call call = InCallUtils.getCallToDisplay(calllist, null, false);
        // The flag is read from the extras of the displayed call.
        isOneSimMultiNum = SecCallExtraUtils.getIsOneSimMultiNumber(call);
        return isOneSimMultiNum;
    }

    /**
     * Matches only the exact strings "-1", "-2" and "-3", with no trimming, so " -1" gives false.
     */
    public static boolean isUnknownNumber(String numberStr) {
        return "-2".equals(numberStr)
            || "-3".equals(numberStr)
            || "-1".equals(numberStr);
    }

    /**
     * "%40" is the percent-encoded form of '@', so encoded addresses count too. Null gives false.
     */
    public static boolean isUriNumber(String number) {
        return number != null && (number.contains("@") || number.contains("%40"));
    }

   /**
    * Besides digits and dial characters, this also accepts formatting and separator characters:
    * '-', '(', ')', ',', '/', 'N', '.', space and ';'.
    */
   private static boolean isValidNumber(char ch) {
        if (((ch >= '0') && (ch <='9'))
          || (ch == '#') || (ch == '*')
          || (ch == '+') || (ch == '-')
          || (ch == '(') || (ch == ')')
          || (ch == ',') || (ch == '/')
          || (ch == 'N') || (ch == '.')
          || (ch == ' ') || (ch == ';')) {
           return true;
        }
          return false;
    }

      /**
       * Null gives false. An empty string gives true, because the loop finds no character to
       * reject. Any single character outside isValidNumber makes the whole number invalid.
       */
      public static boolean isValidPhoneNumber(String number) {
        boolean ret =  false;
        if (number == null) {
            return ret;
        }

        int len = number.length();
        for (int i = 0; i < len; i++) {
            if (!isValidNumber(number.charAt(i))) {
                return ret;
            }
        }

        ret = true;
        return ret;
    }

}
