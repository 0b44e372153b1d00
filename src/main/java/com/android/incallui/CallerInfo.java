/*
 * Builds and holds the caller details shown during a call: contact name, numbers, labels, photo
 * and ringtone URIs, the send-to-voicemail flag and which user profile the contact belongs to. The
 * getCallerInfo overloads query a contacts URI or read a given cursor. They reset the
 * lookup-dependent fields on a new or reused CallerInfo, copy whatever known columns the first row
 * has, then derive the user type from the contact id and resolve a raw contact id with a second
 * Data query. doSecondaryLookupIfNecessary and doTwoPhoneLookupIfNecessary rerun the lookup
 * against other URIs only when the first result found no contact. markAsEmergency and
 * markAsVoiceMail overwrite display fields for special numbers, and the voicemail flag set by the
 * latter changes how a later cursor read treats the name.
 */
package com.android.incallui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.contacts.common.compat.CompatUtils;
import com.android.contacts.common.util.PhoneNumberHelper;
import com.android.contacts.common.util.TelephonyManagerUtils;
import com.android.dialer.calllog.ContactLookupUtils;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.InCallUtilsMultiSIM;
import com.android.incallui.util.LocationTimeUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.wrapper.ContentProviderWrapper;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/**
 * Public fields are mutable and filled in place by getCallerInfo; the same instance can be passed
 * back in to be refreshed, so any field not reset there keeps its earlier value.
 */
public class CallerInfo {
    /**
     * determineUserType maps contact ids from this value up to 1,500,000,000 to USER_TYPE_WORK.
     */
    private static final long ENTERPRISE_CONTACT_ID_BASE = 1000000000;
    /**
     * Added to the base this gives 1,500,000,000, where determineUserType's Knox range starts.
     */
    private static final long KNOX_CONTACT_ID_OFFSET = 500000000;
    /**
     * Compared with the display_name_source column when getCallerInfo decides whether to take the
     * cursor's display name.
     */
    private static final int PHONENUMBER = 20;
    /**
     * Added to the base this gives 1,700,000,000, where determineUserType's Secure Folder range
     * starts.
     */
    private static final long SECUREFOLDER_CONTACT_ID_OFFSET = 700000000;
    private static final String TAG = "CallerInfo";
    /**
     * Values stored in userType, as returned by determineUserType: 0 ordinary, 1 work, 2 Knox, 3
     * Secure Folder.
     */
    public static final long USER_TYPE_CURRENT = 0;
    public static final long USER_TYPE_KNOX = 2;
    public static final long USER_TYPE_SECURE_FOLDER = 3;
    public static final long USER_TYPE_WORK = 1;
    /**
     * Used on M-compatible platforms or for SIP lookups, where the contact id column is
     * contact_id.
     */
    private static final String[] DEFAULT_PHONELOOKUP_PROJECTION = new String[]{"contact_id", "display_name", "lookup", "number", "normalized_number", "label", "type", "photo_uri", "custom_ringtone", "send_to_voicemail"};
    /**
     * The same columns with _id in place of contact_id, for non-SIP lookups before M; kept in step
     * with getContactIdColumnNameForUri.
     */
    private static final String[] BACKWARD_COMPATIBLE_NON_SIP_DEFAULT_PHONELOOKUP_PROJECTION = new String[]{"_id", "display_name", "lookup", "number", "normalized_number", "label", "type", "photo_uri", "custom_ringtone", "send_to_voicemail"};
    /**
     * Per instance: the constructor clears it and markAsVoiceMail sets it, which also affects the
     * name check in getCallerInfo.
     */
    private boolean mIsVoiceMail = false;
    public Drawable cachedPhoto;
    public Bitmap cachedPhotoIcon;
    public String callMessage;
    public String callSubject;
    public boolean canViewContactDetails;
    public String cdnipNumber;
    public String cnapName;
    /**
     * Id of the matched data row, read from data_id; getRawContactId selects the raw contact by
     * it.
     */
    public long contactDataId;
    public Uri contactDisplayPhotoUri;
    public boolean contactExists;
    /**
     * Set only for a nonzero, non-enterprise person id, otherwise left as before; zero makes
     * getRawContactId switch to a per-user data URI.
     */
    public long contactIdOrZero;
    public Uri contactRefUri;
    public Uri contactRingtoneUri;
    /**
     * Read from display_name_source; 0 when the cursor lacks that column.
     */
    private int displayNameSource;
    public String geoDescription;
    public boolean isCachedPhotoCurrent;
    public String localTime;
    public String lookupKeyOrNull;
    public String name;
    public String nameAlternative;
    public boolean needUpdate;
    public String normalizedNumber;
    public String numberLabel;
    public int numberPresentation;
    public int numberType;
    public String originalNumber;
    public String phoneLabel;
    public String phoneNumber;
    public int photoResource;
    public boolean queryCompleted;
    public String queryNumber;
    public String radNumber;
    /**
     * Raw contact id found through contactDataId; 0 when nothing matches or the query fails.
     */
    public long rawId;
    public boolean shouldSendToVoicemail;
    public long userType;
    private boolean mIsEmergency;
    public String twophoneNumber;
    /**
     * User id parsed from the contact URI; stored by getCallerInfo only under support_twophone,
     * and also set by doTwoPhoneLookupIfNecessary.
     */
    public int queryUserID;
    /**
     * Person id read through the column matching the URI's own user id; reset to 0 on each cursor
     * read.
     */
    public long contactIdForTwophone;
    public boolean reuseCache;

    // Work, Knox and Secure Folder contacts live in offset contact id ranges.
    private static long determineUserType(long contactId) {
        // Example: 1,200,000,000 gives 1, 1,600,000,000 gives 2, 1,800,000,000 gives 3 and 42
        // gives 0; ids below the base, including 0 when no contact was found, fall through to 0.
        long userType = 0;
        // Profile ids are shifted down by a fixed constant so the range tests apply to the shifted
        // value; the same constant is the upper bound of the Secure Folder check.
        if (ContactsContract.isProfileId(contactId)) {
            contactId -= 9223372034707292160L;
            Log.d(TAG, "isProfileId", true);
        }
        Log.d(TAG, "contactId " + contactId, true);
        if (contactId >= ENTERPRISE_CONTACT_ID_BASE && contactId < 1500000000) {
            return 1L;
        }
        if (contactId >= 1500000000 && contactId < 1700000000) {
            return 2L;
        }
        // Anything at or above 1,700,000,000 but below that constant is Secure Folder; everything
        // else stays 0.
        if (contactId < 1700000000 || contactId >= 9223372034707292160L) {
            return userType;
        }
        return 3L;
    }

    public CallerInfo() {
        this.mIsEmergency = false;
        this.mIsVoiceMail = false;
        this.userType = 0L;
        this.twophoneNumber = null;
        this.queryUserID = 0;
        this.contactIdForTwophone = 0L;
        this.reuseCache = false;
    }

    /**
     * Replaces the display name with the emergency label, keeps the dialled number as both current
     * and original number, and makes isEmergencyNumber return true; returns this for chaining.
     */
    CallerInfo markAsEmergency(Context context, String numberInDial) {
        Log.v(TAG, "markAsEmergency", true);
        this.name = context.getString(R.string.emergency_call_dialog_number_for_display);
        this.phoneNumber = numberInDial;
        this.originalNumber = numberInDial;
        this.photoResource = R.drawable.emergency_ic_nocallerid;
        this.mIsEmergency = true;
        return this;
    }

    CallerInfo markAsVoiceMail(Context context, String phoneNumberOrMailboxTag) {
        // Set first, so the flag holds even if reading the voicemail number below throws.
        this.mIsVoiceMail = true;
        String phoneTag = TelephonyManagerUtils.getVoiceMailAlphaTag(context);
        try {
            // With feature_ctc the alpha tag becomes the name and the real voicemail number the
            // phone number; otherwise a non-empty alpha tag replaces the phone number and the name
            // is left alone.
            if (InCallUIFeature.hasFeature("feature_ctc")) {
                this.name = phoneTag;
                this.phoneNumber = getVoiceMailNumber(context);
            } else if (!TextUtils.isEmpty(phoneTag)) {
                this.phoneNumber = phoneTag;
            } else {
                Log.v(TAG, "markAsVoiceMail voiceMailAlphaTag is null", true);
            }
            // In every branch originalNumber gets the actual voicemail number, whatever the
            // display fields were set to.
            this.originalNumber = getVoiceMailNumber(context);
        } catch (SecurityException e) {
            Log.e(TAG, "Cannot access VoiceMail.", e);
        }
        return this;
    }

    public boolean isEmergencyNumber() {
        return this.mIsEmergency;
    }

    public boolean isVoiceMailNumber() {
        return this.mIsVoiceMail;
    }

    /**
     * Retries only when the first lookup found no contact and the number is a URI-style number
     * whose user part is a global phone number; the retry queries phone_lookup_enterprise with
     * that user part and returns a fresh CallerInfo, otherwise previousResult comes back
     * unchanged.
     */
    static CallerInfo doSecondaryLookupIfNecessary(Context context, String number, CallerInfo previousResult) {
        Uri lookupUri;
        if (!previousResult.contactExists && PhoneNumberHelper.isUriNumber(number)) {
            String normalizedSipNumber = PhoneNumberHelper.getUsernameFromUriNumber(number);
            if (PhoneNumberUtils.isGlobalPhoneNumber(normalizedSipNumber)) {
                lookupUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "phone_lookup_enterprise").buildUpon().appendPath(normalizedSipNumber).appendQueryParameter("INCLUDE_PROFILE", "true").build();
                return getCallerInfo(context, lookupUri);
            }
        }
        return previousResult;
    }

    /**
     * With no contact found, repeats the lookup against user 0 when isActiveTwoPhone is true, else
     * against the id from getTwoPhoneUserId. When a contact was found, canViewContactDetails is
     * set only for current user 0 with two-phone inactive, or a nonzero current user with it
     * active; getCallerInfo has already cleared it.
     */
    static CallerInfo doTwoPhoneLookupIfNecessary(Context context, String number, CallerInfo previousResult, Call call) {
        int userId;
        Uri lookupUri;
        if (!previousResult.contactExists) {
            if (InCallUtils.isActiveTwoPhone()) {
                userId = 0;
            } else {
                userId = InCallUtils.getTwoPhoneUserId(context);
            }
            if (InCallUIFeature.hasFeature("support_twophone")) {
                lookupUri = ContentProviderWrapper.maybeAddUserId(Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "phone_lookup_with_profile"), userId);
            } else {
                lookupUri = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "phone_lookup_enterprise");
            }
            // The sip parameter is read back by getContactIdColumnNameForUri when the person id
            // column is chosen without the two-phone feature.
            Uri uri = lookupUri.buildUpon().appendPath(number).appendQueryParameter("INCLUDE_PROFILE", "true").appendQueryParameter("sip", String.valueOf(PhoneNumberHelper.isUriNumber(number))).build();
            if (call != null) {
                // With a call, a CallerInfo built from it is refilled in place; without one a new
                // instance is created.
                previousResult = getCallerInfo(context, uri, CallerInfoUtils.buildCallerInfo(context, call));
            } else {
                previousResult = getCallerInfo(context, uri);
            }
            if (previousResult != null) {
                previousResult.queryUserID = userId;
                // rawId is computed again because queryUserID changed after getCallerInfo had
                // already used it.
                previousResult.rawId = getRawContactId(context, previousResult.contactDataId, previousResult.contactIdOrZero, previousResult.queryUserID, previousResult.userType);
                Log.v(TAG, "previousResult.queryUserID" + previousResult.queryUserID);
            }
        } else if ((InCallUtils.getCurrentUserId(context) == 0 && !InCallUtils.isActiveTwoPhone()) || (InCallUtils.getCurrentUserId(context) != 0 && InCallUtils.isActiveTwoPhone())) {
            previousResult.canViewContactDetails = true;
        }
        return previousResult;
    }

    /**
     * Queries all columns of contactRef; the cursor-reading overload closes the cursor.
     */
    private static CallerInfo getCallerInfo(Context context, Uri contactRef) {
        Cursor cursor = context.getContentResolver().query(contactRef, null, null, null, null);
        return getCallerInfo(context, contactRef, cursor);
    }

    public static CallerInfo getCallerInfo(Context context, Uri contactRef, Cursor cursor) {
        return getCallerInfo(context, contactRef, cursor, null);
    }

    /**
     * Fills info, or a new instance, from the first row of cursor and closes the cursor.
     * Lookup-dependent fields are reset first so a reused instance drops an old photo, label, type
     * or existence flag, but name, numbers, contactIdOrZero and lookupKeyOrNull survive when the
     * cursor is null, empty or lacks a column. Each column is read only if present, so any
     * projection works, and a null cursor still yields an instance with contactExists false.
     */
    public static CallerInfo getCallerInfo(Context context, Uri contactRef, Cursor cursor, CallerInfo info) {
        int userId;
        if (info == null) {
            info = new CallerInfo();
        }
        info.photoResource = 0;
        info.phoneLabel = null;
        info.numberType = 0;
        info.numberLabel = null;
        info.cachedPhoto = null;
        info.isCachedPhotoCurrent = false;
        info.contactExists = false;
        info.userType = 0L;
        info.canViewContactDetails = false;
        info.displayNameSource = 0;
        info.contactIdForTwophone = 0L;
        // The user id is the prefix of a "content://<userId>@authority" URI.
        String[] tmpValues = contactRef.toString().split("@");
        int userId2 = 0;
        try {
            String userIdString = tmpValues[0].replace("content://", "");
            if (!TextUtils.isEmpty(userIdString)) {
                userId = Integer.parseInt(userIdString);
            } else {
                userId = 0;
            }
            Log.v(TAG, "==> query user id " + userId);
            userId2 = userId;
        } catch (Exception e) {
            Log.e(TAG, "Exception : get user id");
        }
        Log.v(TAG, "getCallerInfo() based on cursor...");
        int personIdColumn = -1;
        if (cursor != null) {
            Log.d(TAG, "getCallerInfo() contact query result - cursor.getCount(): " + cursor.getCount(), true);
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex("display_name_source");
                if (columnIndex != -1) {
                    info.displayNameSource = cursor.getInt(columnIndex);
                }
                int nameIndex = cursor.getColumnIndex("display_name");
                // 20 is DisplayNameSources.PHONE. A contact named only by its number keeps the
                // existing name unless the info's voicemail flag is set.
                if (info.displayNameSource != PHONENUMBER || info.mIsVoiceMail) {
                    if (nameIndex != -1) {
                        Log.d(TAG, "getCallerInfo() contact query result - name exist", true);
                        info.name = cursor.getString(nameIndex);
                    }
                }
                // When NameNumberUtils.isKorIsoWithNationalNumber accepts the number held before
                // the lookup, it is saved in originalNumber before the cursor's number overwrites
                // phoneNumber.
                if (!TextUtils.isEmpty(info.phoneNumber) && NameNumberUtils.isKorIsoWithNationalNumber(info.phoneNumber, context)) {
                    info.originalNumber = info.phoneNumber;
                }
                int numberIndex = cursor.getColumnIndex("number");
                if (numberIndex != -1) {
                    info.phoneNumber = cursor.getString(numberIndex);
                }
                int normalizedIndex = cursor.getColumnIndex("normalized_number");
                if (normalizedIndex != -1) {
                    info.normalizedNumber = cursor.getString(normalizedIndex);
                }
                // Type and label are taken only when both columns exist; phoneLabel is the
                // localized type label, or the custom label for a custom type.
                int labelColumn = cursor.getColumnIndex("label");
                if (labelColumn != -1) {
                    int typeColumn = cursor.getColumnIndex("type");
                    if (typeColumn != -1) {
                        info.numberType = cursor.getInt(typeColumn);
                        info.numberLabel = cursor.getString(labelColumn);
                        info.phoneLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), info.numberType, info.numberLabel).toString();
                    }
                }
                // Rows marked is_sim = 1 get no phone label, even one just derived above.
                int isSdnIndex = cursor.getColumnIndex("is_sim");
                if (isSdnIndex != -1 && cursor.getInt(isSdnIndex) == 1) {
                    info.phoneLabel = null;
                }
                // Here the person id column is matched against URIs prefixed with a user id:
                // secondaryUserId is 0 for current user 0 and the two-phone id otherwise, while
                // contactIdForTwophone uses the id parsed from contactRef itself. A URI without
                // the matching prefix yields -1, so personId stays 0.
                if (InCallUIFeature.hasFeature("support_twophone") && InCallUISystemDB.isTwoPhoneRegistered()) {
                    int secondaryUserId = 0;
                    if (InCallUtils.getCurrentUserId(context) != 0) {
                        secondaryUserId = InCallUtils.getTwoPhoneUserId(context);
                    }
                    personIdColumn = getColumnIndexForTwoPhonePersonId(contactRef, cursor, secondaryUserId);
                    int i = getColumnIndexForTwoPhonePersonId(contactRef, cursor, userId2);
                    if (i != -1) {
                        info.contactIdForTwophone = cursor.getLong(i);
                    }
                } else {
                    personIdColumn = getColumnIndexForPersonId(contactRef, cursor);
                }
                long personId = 0;
                if (personIdColumn != -1) {
                    personId = cursor.getLong(personIdColumn);
                    // A zero or enterprise id leaves contactIdOrZero and lookupKeyOrNull
                    // unchanged, but personId still feeds determineUserType below, so such a
                    // contact can get userType 1 while the earlier id stays.
                    if (personId != 0 && !ContactsContract.Contacts.isEnterpriseContactId(personId)) {
                        info.contactIdOrZero = personId;
                        Log.v(TAG, "==> got info.contactIdOrZero: " + info.contactIdOrZero);
                        int lookupKeyIndex = cursor.getColumnIndex("lookup");
                        if (lookupKeyIndex != -1) {
                            info.lookupKeyOrNull = cursor.getString(lookupKeyIndex);
                        }
                    }
                } else {
                    Log.v(TAG, "Couldn't find contactId column for " + contactRef);
                }
                int dataIndex = cursor.getColumnIndex("data_id");
                if (dataIndex != -1) {
                    info.contactDataId = cursor.getLong(dataIndex);
                }
                // A null or missing photo_uri clears any earlier photo URI rather than keeping it.
                int pohotoUriIndex = cursor.getColumnIndex("photo_uri");
                if (pohotoUriIndex != -1 && cursor.getString(pohotoUriIndex) != null) {
                    info.contactDisplayPhotoUri = Uri.parse(cursor.getString(pohotoUriIndex));
                    Log.d(TAG, "getCallerInfo() contact query result - photo exist", true);
                } else {
                    info.contactDisplayPhotoUri = null;
                }
                // A null or missing value gives null, an empty string gives Uri.EMPTY and anything
                // else is parsed, so an empty value stays distinguishable from a missing one.
                int customRingtoneIndex = cursor.getColumnIndex("custom_ringtone");
                if (customRingtoneIndex == -1 || cursor.getString(customRingtoneIndex) == null) {
                    info.contactRingtoneUri = null;
                } else if (TextUtils.isEmpty(cursor.getString(customRingtoneIndex))) {
                    info.contactRingtoneUri = Uri.EMPTY;
                } else {
                    info.contactRingtoneUri = Uri.parse(cursor.getString(customRingtoneIndex));
                }
                int sendToVoiceMailIndex = cursor.getColumnIndex("send_to_voicemail");
                // Only the value 1 turns this on; a missing column means false.
                info.shouldSendToVoicemail = sendToVoiceMailIndex != -1 && cursor.getInt(sendToVoiceMailIndex) == 1;
                // Set as soon as a first row exists, even when no id column matched.
                info.contactExists = true;
                info.userType = determineUserType(personId);
                // Uses lookupKeyOrNull, which keeps its previous value when this row's id was not
                // accepted above.
                info.nameAlternative = ContactLookupUtils.getDisplayNameFromLookupKey(context, info.lookupKeyOrNull, info.userType);
            }
            cursor.close();
        }
        // cnapName comes from the call currently displayed, not from the cursor, and queryUserID
        // is overwritten only under this feature.
        if (InCallUIFeature.hasFeature("support_twophone")) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null && call.getCnapName() != null) {
                info.cnapName = call.getCnapName();
            }
            info.queryUserID = userId2;
        }
        // Runs on every call, even when no row was read, using whatever contactDataId and
        // contactIdOrZero the instance holds.
        info.rawId = getRawContactId(context, info.contactDataId, info.contactIdOrZero, info.queryUserID, info.userType);
        info.needUpdate = false;
        // An empty name becomes null.
        info.name = normalize(info.name);
        info.contactRefUri = contactRef;
        return info;
    }

    /**
     * Like the two-argument query but refills the given CallerInfo instead of creating one.
     */
    private static CallerInfo getCallerInfo(Context context, Uri contactRef, CallerInfo callerInfo) {
        Cursor cursor = context.getContentResolver().query(contactRef, null, null, null, null);
        return getCallerInfo(context, contactRef, cursor, callerInfo);
    }

    /**
     * Chooses the contact id column by URI prefix: contact_id for data and data/phones URIs, the
     * version-dependent name for phone_lookup URIs, and -1 for any other URI, including ones with
     * a user id before the authority.
     */
    private static int getColumnIndexForPersonId(Uri contactRef, Cursor cursor) {
        String columnName;
        Log.v(TAG, "- getColumnIndexForPersonId: contactRef URI = '" + contactRef + "'...");
        String url = contactRef.toString();
        if (url.startsWith("content://com.android.contacts/data/phones")) {
            Log.v(TAG, "'data/phones' URI; using RawContacts.CONTACT_ID");
            columnName = "contact_id";
        } else if (url.startsWith("content://com.android.contacts/data")) {
            Log.v(TAG, "'data' URI; using Data.CONTACT_ID");
            columnName = "contact_id";
        } else if (url.startsWith("content://com.android.contacts/phone_lookup")) {
            Log.v(TAG, "'phone_lookup' URI; using PhoneLookup._ID");
            columnName = getContactIdColumnNameForUri(contactRef);
        } else {
            Log.v(TAG, "Unexpected prefix for contactRef '" + url + "'");
            columnName = null;
        }
        int columnIndex = columnName != null ? cursor.getColumnIndex(columnName) : -1;
        Log.v(TAG, "==> Using column '" + columnName + "' (columnIndex = " + columnIndex + ") for person_id lookup...");
        return columnIndex;
    }

    private static int getColumnIndexForTwoPhonePersonId(Uri contactRef, Cursor cursor, int userId) {
        String columnName;
        Log.v(TAG, "- getColumnIndexForTwoPhonePersonId: contactRef URI = '" + contactRef + "'... userId = " + userId);
        String url = contactRef.toString();
        if (url.startsWith("content://" + userId + "@com.android.contacts/data/phones")) {
            Log.v(TAG, "'data/phones' URI; using RawContacts.CONTACT_ID");
            columnName = "contact_id";
        } else if (url.startsWith("content://" + userId + "@com.android.contacts/data")) {
            Log.v(TAG, "'data' URI; using Data.CONTACT_ID");
            columnName = "contact_id";
        } else if (url.startsWith("content://" + userId + "@com.android.contacts/phone_lookup")) {
            Log.v(TAG, "'phone_lookup' URI; using PhoneLookup._ID");
            columnName = "_id";
        } else {
            Log.v(TAG, "Unexpected prefix for contactRef '" + url + "'");
            columnName = null;
        }
        int columnIndex = columnName != null ? cursor.getColumnIndex(columnName) : -1;
        Log.v(TAG, "==> Using column '" + columnName + "' (columnIndex = " + columnIndex + ") for person_id lookup...");
        return columnIndex;
    }

    /**
     * contact_id on M-compatible platforms or when the URI's sip parameter is true, otherwise _id;
     * the same test picks the projection in getDefaultPhoneLookupProjection.
     */
    public static String getContactIdColumnNameForUri(Uri uri) {
        if (CompatUtils.isMCompatible()) {
            return "contact_id";
        }
        if (uri.getBooleanQueryParameter("sip", false)) {
            return "contact_id";
        }
        return "_id";
    }

    public static String[] getDefaultPhoneLookupProjection(Uri uri) {
        if (CompatUtils.isMCompatible()) {
            return DEFAULT_PHONELOOKUP_PROJECTION;
        }
        if (uri.getBooleanQueryParameter("sip", false)) {
            return DEFAULT_PHONELOOKUP_PROJECTION;
        }
        return BACKWARD_COMPATIBLE_NON_SIP_DEFAULT_PHONELOOKUP_PROJECTION;
    }

    /**
     * Prefers the stored phoneNumber and uses fallbackNumber only when that is null or empty.
     */
    public void updateGeoDescription(Context context, String fallbackNumber) {
        String number = !TextUtils.isEmpty(this.phoneNumber) ? this.phoneNumber : fallbackNumber;
        this.geoDescription = InCallUIExtension.getGeoDescription(context, number);
    }

    /**
     * Parses the number for the current country ISO of the configuration locale and asks the
     * offline geocoder for a description in that locale. Returns null for an empty number or when
     * parsing fails.
     */
    public static String getGeoDescription(Context context, String number) {
        Log.v(TAG, "getGeoDescription('" + pii(number) + "')...", true);
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        String geoDescription = null;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        PhoneNumberOfflineGeocoder geocoder = PhoneNumberOfflineGeocoder.getInstance();
        Locale locale = context.getResources().getConfiguration().locale;
        String countryIso = TelephonyManagerUtils.getCurrentCountryIso(context, locale);
        Phonenumber.PhoneNumber pn = null;
        try {
            Log.v(TAG, "parsing '" + pii(number) + "' for countryIso '" + countryIso + "'...");
            pn = phoneUtil.parse(number, countryIso);
            Log.v(TAG, "- parsed number: " + pii(pn));
        } catch (NumberParseException e) {
            Log.v(TAG, "getGeoDescription: NumberParseException for incoming number '" + pii(number) + "'");
        }
        if (pn != null) {
            geoDescription = geocoder.getDescriptionForNumber(pn, locale);
            Log.v(TAG, "- got description: '" + geoDescription + "'", true);
        }
        return geoDescription;
    }

    /**
     * Same number choice as updateGeoDescription: stored phoneNumber first, fallbackNumber only
     * when it is null or empty.
     */
    public void updateLocalTime(Context context, String fallbackNumber) {
        String number = !TextUtils.isEmpty(this.phoneNumber) ? this.phoneNumber : fallbackNumber;
        this.localTime = LocationTimeUtils.getLocalTime(context, number);
    }

    /**
     * Null and non-empty strings pass through unchanged; only the empty string maps to null.
     */
    private static String normalize(String s) {
        if (s == null || s.length() > 0) {
            return s;
        }
        return null;
    }

    private static String pii(Object pii) {
        return Log.pii(pii);
    }

    private static long getRawContactId(Context context, long dataId, long contactId, int userId, long userType) {
        Cursor cursor = null;
        long rawContactId = 0L;
        try {
            Uri uri = ContactsContract.Data.CONTENT_URI.buildUpon().build();
            if (contactId == 0L) {
                int knoxId = InCallUtils.getKnoxId(context);
                if (!InCallUIFeature.hasFeature("support_twophone") || !InCallUISystemDB.isTwoPhoneRegistered()
                        || userType == 1L || userType == 2L || userType == 3L) {
                    userId = knoxId;
                }
                if (userId > -1) {
                    uri = Uri.parse("content://" + userId + "@com.android.contacts/data");
                }
            }
            String[] selectionArgs = {"" + dataId};
            String[] projection = {"raw_contact_id"};
            cursor = context.getContentResolver().query(uri, projection, "_id = ?", selectionArgs, null);
            if (cursor != null && cursor.moveToNext()) {
                rawContactId = cursor.getLong(cursor.getColumnIndex("raw_contact_id"));
            }
        } catch (Exception e) {
            Log.e(TAG, "getRawContactId Exception", true);
            rawContactId = 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Log.v(TAG, "rawId " + rawContactId + " " + dataId, true);
        return rawContactId;
    }

    /**
     * Under feature_multisim with a displayed call, the number comes from that call's phone id;
     * otherwise from the default TelephonyManager.
     */
    private static String getVoiceMailNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
        if (InCallUIFeature.hasFeature("feature_multisim")) {
            Call call = InCallUtils.getCallToDisplay(CallList.getInstance(), null, false);
            if (call != null) {
                int phoneid = InCallUtilsMultiSIM.getPhoneId(call);
                return InCallUtilsMultiSIM.getVoiceMailNumber(phoneid);
            }
            return telephonyManager.getVoiceMailNumber();
        }
        return telephonyManager.getVoiceMailNumber();
    }

    @Override
    public String toString() {
        // Prints only null or non-null for name and phoneNumber, never their values.
        return new StringBuilder(128).append(super.toString() + " { ").append("name " + (this.name == null ? "null" : "non-null")).append(", phoneNumber " + (this.phoneNumber == null ? "null" : "non-null")).append(" }").toString();
    }
}
