/*
 * Constants shared by the smart-call code for reaching a caller-information content provider: URIs
 * built from one authority, key names for caller and image-cache data, request and event names,
 * report fields, preference keys and provider identifiers. Nothing here holds state; the nested
 * classes only group strings and codes so that senders and readers agree on them. Several groups
 * repeat the same values, such as the "call" and "sms" interaction strings, while Report uses
 * integer codes for the same idea.
 */
package com.android.incallui.smartcall;

import android.net.Uri;

public class SmartCallContract {

    static final String AUTHORITY =
            "com.samsung.android.smartcallprovider.directory.provider";

    /**
     * Ends in a slash so appended names become path segments; SMART_CALL_URI is the bare authority
     * root.
     */
    static final String CONTENT_AUTHORITY_SLASH = "content://" +
            AUTHORITY + "/";
    public static final Uri SMART_CALL_URI = Uri.parse(CONTENT_AUTHORITY_SLASH);
    static final String CONTENT_CALLER_INFO = "callerInfo";
    static final String CONTENT_CALL = "/call";

    static final String CONTENT_IMAGE_CACHE = "imageCache";
    public static final Uri CALLER_INFO_URI = Uri.parse(CONTENT_AUTHORITY_SLASH +
            CONTENT_CALLER_INFO + CONTENT_CALL);

    public static final Uri IMAGE_CACHE_URI = Uri.parse(CONTENT_AUTHORITY_SLASH +
            CONTENT_IMAGE_CACHE);

    /**
     * Reputation type codes 0 to 4 plus key names for caller fields; the field names match those
     * the controller fills on SmartCallInfo, such as name, phoneNumber and reputationTypeCode.
     */
    public static final class Caller {
        public static final int REPUTATION_TYPE_NONE = 0;
        public static final int REPUTATION_TYPE_SAFE = 1;
        public static final int REPUTATION_TYPE_SPAM = 2;
        public static final int REPUTATION_TYPE_RISK = 3;
        public static final int REPUTATION_TYPE_SHAREINFO = 4;

        public static final String CONTENT_PROVIDER_ID = "contentProviderId";
        public static final String CONTENT_PROVIDER_NAME = "contentProviderName";
        public static final String CONTENT_PROVIDER_URL = "contentProviderUrl";
        public static final String CONTENT_PROVIDER_IMAGE_URL = "contentProviderImageUrl";
        public static final String PHONE_NUMBER = "phoneNumber";
        public static final String NAME = "name";
        public static final String ENTITY_TYPE = "entityType";
        public static final String IMAGE_URL = "imageUrl";
        public static final String PROFILE_TAG = "profileTag";
        public static final String REPUTATION_TYPE_CODE = "reputationTypeCode";
        public static final String REPUTATION_CATEGORY_CODE = "reputationCategoryCode";
        public static final String REPUTATION_CATEGORY_NAME = "reputationCategoryName";
        public static final String EXTRA_TEXT = "extraText";
        public static final String BUSINESS_TEXT = "businessText";
        public static final String ADDRESS_DISPLAY_LOCATION = "addressDisplayLocation";
        public static final String ADDRESS_COUNTRY = "addressCountry";
        public static final String ADDRESS_STATE = "addressState";
        public static final String ADDRESS_CITY = "addressCity";
        public static final String MANAGER_MESSAGE = "managerMessage";
    }

    /**
     * Key names pairing a remote image URL with a local URI.
     */
    public static final class ImageCache {
        public static final String SRC_URL = "srcUrl";
        public static final String LOCAL_URI = "localUri";

    }
    /**
     * Request names: PHONE_EVENT and BLOCK_EVENT are lower-case event names, the rest upper-case
     * command names.
     */
    public static final class Call {
        public static final String PHONE_EVENT = "phone_event";

        public static final String BLOCK_EVENT = "block_event";

        public static final String GET_SPAM_CATEGORY = "GET_SPAM_CATEGORY";

        public static final String SET_TNC_AGREE = "SET_TNC_AGREE";

        public static final String GET_TNC_AGREE = "GET_TNC_AGREE";

        public static final String REPORT = "REPORT";
    }

    public static final class BundleKey {
        public static final String SMART_CALL = "smart_call";
    }

    /**
     * Booleans spelled as strings, for places that carry only text values.
     */
    public static final class PrimitiveType {
        public static final String TRUE = "true";
        public static final String FALSE = "false";
    }

    public static final class PhoneEvent {
        public static final String INTERACTION_TYPE = "interaction_type";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String IS_MISSED = "is_missed";
        public static final String DURATION = "duration";
        public static final String TIMESTAMP = "timestamp";
        public static final String IS_CONTACT = "is_contact";
        public static final String COUNTRY_HINT = "country_hint";
        public static final String IS_OUTGOING = "is_outgoing";
    }

    /**
     * The activity passes INTERACTION_TYPE_CALL or INTERACTION_TYPE_MESSAGE with a true or false
     * block flag to sendBlockEvent; the values equal Interaction.CALL_TYPE and SMS_TYPE.
     */
    public static final class BlockEvent {
        public static final String INTERACTION_TYPE = "interaction_type";
        public static final String PHONE_NUMBER = "phone_number";
        public static final String IS_BLOCKED = "is_blocked";
        public static final String  INTERACTION_TYPE_CALL = "call";
        public static final String  INTERACTION_TYPE_MESSAGE = "sms";
    }

    /**
     * Same "interaction_type" key and "call"/"sms" values as BlockEvent.
     */
    public static final class Interaction {
        public static final String TYPE = "interaction_type";
        public static final String CALL_TYPE = "call";
        public static final String SMS_TYPE = "sms";
    }

    /**
     * Interaction types here are ints 1 and 2, not the "call"/"sms" strings of BlockEvent, so the
     * two groups cannot be swapped.
     */
    public static final class Report {
        public static final int INTERACTION_TYPE_CALL = 1;
        public static final int INTERACTION_TYPE_SMS = 2;
        public static final String INTERACTION_TYPE = "INTERACTION_TYPE";
        public static final String TYPE = "TYPE";
        public static final String CATEGORY = "CATEGORY";
        public static final String CATEGORY_CODE = "CATEGORY_CODE";
        public static final String PHONE_NUMBER = "PHONE_NUMBER";
        public static final String NEW_NAME = "NEW_NAME";
        public static final String MESSAGE = "MESSAGE";
        public static final String ACCESS_TOKEN = "ACCESS_TOKEN";
    }

    /**
     * PREF_NAME is a preference name; the other constants are key names.
     */
    public static final class Policy {
        public static final String PREF_NAME = "SETTING";
        public static final String USER_DEVICE_ID = "USER_DEVICE_ID";
        public static final String TNC_AGREED = "TNC_AGREED";
        public static final String SPAM_CATEGORIES = "SPAM_CATEGORIES";
        public static final String SPAM_CATEGORIES_KEY = "SPAM_CATEGORIES_KEY";
        public static final String REFRESH_INTERVAL = "REFRESH_INTERVAL";
        public static final String CACHE_VERSION = "CACHE_VERSION";
        public static final String CACHE_URL = "CACHE_URL";
        public static final String SPAM_CODE_VERSION = "SPAM_CODE_VERSION";
        public static final String SPAM_CODE_URL = "SPAM_CODE_URL";
        public static final String NEXT_UPDATE_TIME = "NEXT_UPDATE_TIME";
        public static final String CACHE_UPDATE_NEED = "CACHE_UPDATE_NEED";
        public static final String SPAM_CODE_UPDATE_NEED = "SPAM_CODE_UPDATE_NEED";
        public static final String PARTNER_PROVIDED = "PARTNER_PROVIDED";
    }

    /**
     * Ids are strings, each paired with a display-name constant.
     */
    public static final class ContentProvider {
        public static final String GALVANOR_ID = "1000";
        public static final String GALVANOR_NAME = "White Pages";

        public static final String HIYA_ID = "1001";
        public static final String HIYA_NAME = "Hiya";

        public static final String WHOWHO_ID = "1200";
        public static final String WHOWHO_NAME = "Whowho";
    }
}
