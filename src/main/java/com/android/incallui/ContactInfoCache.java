/*
 * Keeps per-call contact display data in a map keyed by call id and tells registered callbacks as
 * each asynchronous stage finishes. findInfo registers the caller's callback in mCallBacks and
 * starts a caller-info query. It then builds a first entry at once from the partial CallerInfo
 * through findInfoQueryComplete; FindInfoCallback later sends the finished query down the same
 * path. After the local query, a contact miss starts a remote PhoneNumberService lookup and a hit
 * with a display photo URI starts an async photo load. Each completion path updates the shared
 * ContactCacheEntry, notifies the call's callbacks, and drops the callback set once nothing is
 * pending. The singleton's maps have no locking, and findInfo and findInfoWithCache check that
 * they run on the main looper thread.
 */
package com.android.incallui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.android.bind.ContactUtilsProvider;
import com.android.bind.PhoneNumberServiceProvider;
import com.android.contacts.common.ContactsUtils;
import com.android.contacts.common.util.PhoneNumberHelper;
import com.android.incallui.calllogmemo.CallLogMemoController;
import com.android.incallui.common.MoreStrings;
import com.android.incallui.coreapps.CoreAppsManager;
import com.android.incallui.coreapps.SemsManager;
import com.android.incallui.gif.GifDrawable;
import com.android.incallui.operator.chn.SpamCallInfo;
import com.android.incallui.operator.chn.SpamCallServiceMgr;
import com.android.incallui.operator.usa.InCallUIExtension;
import com.android.incallui.secutils.YellowPageCallerid;
import com.android.incallui.service.EcidClient;
import com.android.incallui.service.PhoneNumberService;
import com.android.incallui.smartcall.SmartCallController;
import com.android.incallui.smartcall.SmartCallInfo;
import com.android.incallui.smartcall.SmartCallUtil;
import com.android.incallui.util.CallTypeUtils;
import com.android.incallui.util.ContactAgentUtils;
import com.android.incallui.util.GraphicResourceUtils;
import com.android.incallui.util.ImsCommonUtils;
import com.android.incallui.util.InCallUtils;
import com.android.incallui.util.LocationTimeUtils;
import com.android.incallui.util.NameNumberUtils;
import com.android.incallui.util.PhoneModeUtils;
import com.android.incallui.util.SecCallerInfoUtils;
import com.android.incallui.util.SystemServiceUtils;
import com.android.incallui.wrapper.ContentProviderWrapper;
import com.android.internal.telephony.PhoneConstants;
import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.samsung.android.feature.SemCscFeature;
import com.galvanor.nameid.CallProtectInfo;
import com.galvanor.nameid.CallProtectInfoQueryHandler;
import com.galvanor.nameid.NameIdCallbacks;
import com.galvanor.nameid.NameIdHelper;

import java.util.Calendar;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Helper class to fetch the contact information and photos for calls
 * off of the main thread.
 */
public class ContactInfoCache implements ContactsAsyncHelper.OnImageLoadCompleteListener {
    private static final String TAG = ContactInfoCache.class.getSimpleName();

    /**
     * Token passed to ContactsAsyncHelper.startObtainPhotoAsync; onImageLoadComplete receives it
     * but does not branch on it.
     */
    private static final int TOKEN_UPDATE_PHOTO_FOR_CALL_STATE = 0;

    /**
     * Created lazily by getInstance and then shared by every caller in the process.
     */
    private static ContactInfoCache sCache = null;

    /**
     * Always the application context (see getInstance), so the singleton does not hold on to a
     * shorter-lived context.
     */
    private final Context mContext;

    // The actual cache (HashMap)
    private final HashMap<String, ContactCacheEntry> mInfoMap = Maps.newHashMap();

    /**
     * May be null, so findInfoQueryComplete checks it before starting a remote lookup.
     */
    private final PhoneNumberService mPhoneNumberService;

    /**
     * A call id is present here only while a lookup for it is in progress; findInfo uses a missing
     * set to decide that a cached entry is final and that a new search must start.
     */
    private final HashMap<String, Set<ContactInfoCacheCallback>> mCallBacks =
            Maps.newHashMap();

    /**
     * Loaded on first use by getDefaultContactPhotoDrawable and reused after that.
     */
    private Drawable mDefaultContactPhotoDrawable;
    /**
     * Loaded on first use by getConferenceDrawable.
     */
    private Drawable mConferencePhotoDrawable;
    /**
     * Checked for null before contact-interaction lookups in PhoneNumberServiceListener.
     */
    private ContactUtils mContactUtils;

    /**
     * Private because instances come only from getInstance.
     */
    private ContactInfoCache(Context context) {
        mContext = context;
        mPhoneNumberService = PhoneNumberServiceProvider.newPhoneNumberService(mContext);
        mContactUtils = ContactUtilsProvider.getContactUtils(context);
    }

    /**
     * Ends the notification life of a lookup: later send*Notifications calls for this id find no
     * set. The cached entry in mInfoMap stays, so the next findInfo returns it at once without
     * searching again.
     */
    private void clearCallbacks(String callId) {
        mCallBacks.remove(callId);
    }

    /**
     * Builds an entry synchronously from the call's own data, with no cache insertion and no photo
     * loading, for callers that need display fields straight away.
     */
    public static ContactCacheEntry buildCacheEntryFromCall(Context context, Call call,
            boolean isIncoming) {
        ContactCacheEntry entry = new ContactCacheEntry();
        // The CallerInfo is built before the null check below, so it comes from the call data
        // alone, with no contact query.
        final CallerInfo info = CallerInfoUtils.buildCallerInfo(context, call);
        boolean isIncomingCall = false;

        // A null call counts as not incoming; the presentation passed to populateCacheEntry below
        // also defaults to allowed in that case.
        if (call == null) {
            isIncomingCall = false;
        } else if (call.isIncomingDirection()) {
            isIncomingCall = true;
        } else {
            isIncomingCall = false;
        }

        // During an IMS conference only outgoing numbers are reformatted; incoming numbers keep
        // their raw form.
        if (ImsCommonUtils.isIMSConferenceCall()) {
            if (info.phoneNumber != null && isIncomingCall == false) {
                info.phoneNumber = PhoneNumberUtils.formatNumber(info.phoneNumber);
            }
        }

        // With this feature the number gets a prefix check for the call, and the entry records the
        // current sub-number index from InCallUtils.
        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            info.phoneNumber = InCallUtils.checkPrefixForOSMN(call, info.phoneNumber);
            entry.subNumberNo = InCallUtils.getSubNumberNo();
        }
        populateCacheEntry(context, info, entry, call != null ? call.getNumberPresentation()
                : PhoneConstants.PRESENTATION_ALLOWED, isIncoming);
        return entry;
    }

    /**
     * Fills callerInfoCacheEntry in place when one exists, so fields set by other stages (spam,
     * smart call, memo) carry over into the rebuilt entry. Returns the entry that the caller must
     * store in mInfoMap.
     */
    private ContactCacheEntry buildEntry(Context context, String callId, CallerInfo info,
            int presentation, boolean isIncoming,
            ContactCacheEntry callerInfoCacheEntry, Call call) {

        Drawable photo = null;
        boolean isPersonalPhotoAvailable = false;

        if (callerInfoCacheEntry == null) {
            callerInfoCacheEntry = new ContactCacheEntry();
        }

        if (InCallUIFeature.hasFeature("multi_number_cmcc")) {
            info.phoneNumber = InCallUtils.checkPrefixForOSMN(call, info.phoneNumber);
            callerInfoCacheEntry.subNumberNo = InCallUtils.getSubNumberNo();
        }
        // Text fields are set first; the photo, lookup URI, gradient and ringtone below are
        // layered on top.
        populateCacheEntry(context, info, callerInfoCacheEntry, presentation, isIncoming);

        // Set the photo, if available, from the photo resource or the cached photo.
        if (info.photoResource != 0) {
            // An explicit resource photo takes priority over both the cached photo and the display
            // photo URI.
            photo = context.getResources().getDrawable(info.photoResource);
            isPersonalPhotoAvailable = true;
        } else if (info.isCachedPhotoCurrent) {
            // If the cached photo is up to date, there is no need to try and resolve the photo
            // from its photo id or URI. If there is no photo, and there was no resource set from
            // the above, we use the default one, otherwise use the cached photo.
            if (info.cachedPhoto != null) {
                photo = info.cachedPhoto;
                isPersonalPhotoAvailable = true;
            } else {
                photo = getDefaultContactPhotoDrawable();
            }
        } else {
            // Without a display photo URI, fall back to the default photo.
            if (info.contactDisplayPhotoUri == null) {
                photo = getDefaultContactPhotoDrawable();
                callerInfoCacheEntry.displayPhotoUri = null;
            } else {
                // The drawable stays null here; findInfoQueryComplete later loads the image from
                // this URI, and onImageLoadComplete fills in the photo.
                callerInfoCacheEntry.displayPhotoUri = info.contactDisplayPhotoUri;
            }
        }

        // && binds tighter than ||, so no lookup URI is built when the key is null, or when
        // running below M and the contact id is 0. For example, key "abc" with id 0 above M still
        // gives a lookup URI.
        if (info.lookupKeyOrNull == null || !ContactsUtils.IS_ABOVE_M
                        && info.contactIdOrZero == 0L) {
            Log.v(TAG, "lookup key is null or contact ID is 0 on M. Don't create a lookup uri.");
            callerInfoCacheEntry.lookupUri = null;
        } else {
            callerInfoCacheEntry.lookupUri = ContactsContract.Contacts.getLookupUri(
                    info.contactIdOrZero, info.lookupKeyOrNull);
        }
        // A finished query with no photo URI means no photo will arrive, so the default gradient
        // pair derived from the call id is set now rather than waiting for onImageLoadComplete.
        if (info.queryCompleted
                && info.contactDisplayPhotoUri == null) {
            callerInfoCacheEntry.isGradientColorExists = true;
            callerInfoCacheEntry.isDefaultGradientColor = true;
            int[] gradientColorSet = GraphicResourceUtils.getGradientDefaultColors(callId);
            callerInfoCacheEntry.gradientStartColor = gradientColorSet[0];
            callerInfoCacheEntry.gradientEndColor = gradientColorSet[1];
        }

        // When refreshing a reused entry, organisation info is dropped only if the number no
        // longer matches a contact, while the GIF photo is always dropped so it can be fetched
        // again.
        if (info.reuseCache == true) {
            if (info.contactExists == false) {
                callerInfoCacheEntry.callOrgInfo = null;
            }
            callerInfoCacheEntry.gifPhoto = null;
        }

        // Only replace the photo when not reusing the cache or when there is no display photo.
        if ((info.reuseCache == false) || (info.reuseCache == true &&
                info.contactDisplayPhotoUri == null)) {
            callerInfoCacheEntry.photo = photo;
            callerInfoCacheEntry.isPersonalPhotoAvailable = isPersonalPhotoAvailable;
        }
        // Unlike the photo, the lookup key and ringtone are always overwritten, even when reusing
        // the cache.
        callerInfoCacheEntry.lookupKey = info.lookupKeyOrNull;
        callerInfoCacheEntry.contactRingtoneUri = info.contactRingtoneUri;
        // A contact with no ringtone falls back to the system default ringtone URI, so the field
        // is not left null after this point.
        if (callerInfoCacheEntry.contactRingtoneUri == null ||
                callerInfoCacheEntry.contactRingtoneUri == Uri.EMPTY) {
            callerInfoCacheEntry.contactRingtoneUri = RingtoneManager.getDefaultUri(
                    RingtoneManager.TYPE_RINGTONE);
        }

        return callerInfoCacheEntry;
    }

    /**
     * Called twice per search: once synchronously from findInfo with the partial CallerInfo and
     * didLocalLookup false, and once from FindInfoCallback with the finished query and
     * didLocalLookup true. The first pass gives the UI something to show at once; the second may
     * rebuild the entry and starts the follow-up remote or photo lookup.
     */
    private void findInfoQueryComplete(Call call, CallerInfo callerInfo,
            boolean isIncoming, boolean didLocalLookup) {
        String callId = call.getId();
        int presentation = call.getNumberPresentation();

        if (callerInfo.contactExists || callerInfo.isEmergencyNumber() ||
                callerInfo.isVoiceMailNumber()) {
            // Contacts, emergency and voicemail numbers are always shown.
            presentation = PhoneConstants.PRESENTATION_ALLOWED;
        }

        // Registers contacts found locally with the ECID client by call id.
        if (InCallUIFeature.hasFeature("ecid_enable") && callerInfo.contactExists) {
            EcidClient.addContact(callId);
        }

        // The current entry is passed into buildEntry so it is updated in place instead of
        // replaced.
        ContactCacheEntry contactInfo = mInfoMap.get(callId);
        // The first pass (didLocalLookup false) always builds the entry. On the completed pass it
        // is rebuilt when a contact matched, when reusing the cache, when the earlier entry had no
        // name, under the ECID operator flags, or when the earlier entry was a yellow-page match.
        // Otherwise only a missing default gradient is filled in.
        if (!didLocalLookup
                || callerInfo.contactExists
                || callerInfo.reuseCache
                || (contactInfo != null
                        && TextUtils.isEmpty(contactInfo.namePrimary))
                || ((InCallUIFeature.hasFeature("feature_spr")
                        || InCallUIFeature.hasFeature("feature_vzw"))
                    && InCallUIFeature.hasFeature("ecid_enable"))
                || (InCallUIFeature.hasFeature("yellowpage_callerid_info")
                    && contactInfo != null
                    && contactInfo.isYellowPage)) {
            contactInfo = buildEntry(mContext, callId, callerInfo, presentation, isIncoming,
                    contactInfo, call);
            mInfoMap.put(callId, contactInfo);
        } else if (callerInfo.queryCompleted && callerInfo.contactDisplayPhotoUri == null
                && contactInfo != null && contactInfo.isGradientColorExists == false) {
            // Here the entry is kept, but the query found no photo URI, so the default gradient
            // colors derived from the call id are set and the entry is marked complete.
            Log.d(TAG, "set default color");
            contactInfo.isGradientColorExists = true;
            contactInfo.isDefaultGradientColor = true;
            int[] gradientColorSet = GraphicResourceUtils.getGradientDefaultColors(callId);
            contactInfo.gradientStartColor = gradientColorSet[0];
            contactInfo.gradientEndColor = gradientColorSet[1];
            contactInfo.queryCompleted = true;
            mInfoMap.put(callId, contactInfo);
        }
        // Inform any listeners that we've now got a ContactInfo
        sendInfoNotifications(callId, contactInfo);

        // The synchronous first pass runs this block only when the CallerInfo already has
        // reuseCache set; normally the follow-up lookups start only after the real query result
        // arrives.
        if (didLocalLookup || callerInfo.reuseCache) {  // Done with the local lookup.

            // If the contact is not found locally, look it up remotely.
            if (!callerInfo.contactExists
                    && mPhoneNumberService != null && contactInfo != null) {
                // A local miss with a remote service and an entry goes to the remote lookup, whose
                // listener replaces the entry and clears callbacks itself.
                Log.d(TAG, "Contact lookup. Local contacts miss, checking remote");

                // One listener object serves as the number-lookup and image-lookup listener, tied
                // to this call id.
                final PhoneNumberServiceListener listener = new PhoneNumberServiceListener(callId);
                mPhoneNumberService.getPhoneNumberInfo(
                        contactInfo.number, listener, listener, isIncoming);
            } else if ((contactInfo != null) && (contactInfo.displayPhotoUri != null)) {

                // Callbacks are kept here because onImageLoadComplete still has to notify them.
                Log.d(TAG, "Contact lookup. Local contact found, starting image load");
                // Load the image with a callback to update the image state.
                // When the load is finished, onImageLoadComplete() will be called.
                // Change the Uri for obtaining correct photo.
                if (InCallUIFeature.hasFeature("support_twophone") && InCallUISystemDB.isTwoPhoneRegistered()) {
                    contactInfo.displayPhotoUri = convertUriForTwoPhone(contactInfo.displayPhotoUri, callerInfo);
                } else if (callerInfo.userType != 0) {
                    // For example, a URI whose text contains "_corp" has that text removed before
                    // the user id is added for the user type.
                    String uriRemovedNumTemp = (contactInfo.displayPhotoUri.toString()).replace("_corp", "");
                    contactInfo.displayPhotoUri = ContentProviderWrapper.maybeAddUserId(
                                    Uri.parse(uriRemovedNumTemp), InCallUtils.getUserId(mContext,
                                            (int) callerInfo.userType));
                }

                Log.d(TAG, "displayPhotoUri " + contactInfo.displayPhotoUri);
                // The call id is the cookie, so onImageLoadComplete can find the entry to update.
                ContactsAsyncHelper.startObtainPhotoAsync(TOKEN_UPDATE_PHOTO_FOR_CALL_STATE,
                        mContext, contactInfo.displayPhotoUri, this, callId);
            } else {
                if (callerInfo.contactExists) {
                    Log.d(TAG, "Contact lookup done. Local contact found, no image. name :"
                            + callerInfo.name);
                } else {
                    Log.d(TAG, "Contact lookup done. Local contact not found and" +
                            " no remote lookup service available.");
                }
                // Nothing else is pending for this call, so its callback set is removed here.
                clearCallbacks(callId);
            }

            // Sent for incoming calls only, after the local lookup has finished, with the entry
            // built above.
            if (InCallUIFeature.hasFeature("dcm_sda_support_feature")) {
                if (isIncoming) {
                    Log.d(TAG, "Contact lookup done. Send intent to Example Carrier SDA for incoming call",
                            true);
                    InCallUtils.sendNotificationToSmartDeviceAgent(call, contactInfo);
                }
            }
        }
        Log.d(TAG, "findInfoQueryComplete didLocalLookup: " + didLocalLookup, true);
    }

    /**
     * Synchronized so that two first calls cannot create two instances.
     */
    public static synchronized ContactInfoCache getInstance(Context context) {
        if (sCache == null) {
            sCache = new ContactInfoCache(context.getApplicationContext());
        }
        return sCache;
    }

    /**
     * Picks a name for a caller with no usable name. A call subject wins for unknown or restricted
     * presentation. Restricted otherwise uses the private-number string (an operator variant under
     * two flags), and payphone uses a payphone string. Every other case, including allowed, keeps
     * the "unknown" string, for example an allowed call with neither name nor number.
     */
    private static String getPresentationString(Context context, int presentation,
            String callSubject) {
        String name = context.getString(
                StringManager.getInstance().getStringId(context, "unknown"));
        if (!TextUtils.isEmpty(callSubject)
                && (presentation == PhoneConstants.PRESENTATION_UNKNOWN ||
                        presentation == PhoneConstants.PRESENTATION_RESTRICTED)) {
            name = callSubject;
        } else {
            if (presentation == PhoneConstants.PRESENTATION_RESTRICTED) {
                if (InCallUIFeature.hasFeature("feature_sbm")
                        || InCallUIFeature.hasFeature("feature_dcm")) {
                    name = context.getString(R.string.private_num_sbm);
                } else {
                    name = context.getString(
                            StringManager.getInstance().getStringId(context, "private_num"));
                }
            } else {
                if (presentation == PhoneConstants.PRESENTATION_PAYPHONE) {
                    if (InCallUIFeature.hasFeature("feature_sbm")) {
                        name = context.getString(R.string.payphone_sbm);
                    } else {
                        name = context.getString(R.string.payphone);
                    }
                }
            }
        }
        return name;
    }

    /**
     * Fills cce's text fields from info in three steps: choose name, number, location and label by
     * whether a name exists and by presentation; apply feature-gated overrides (roaming, two-phone
     * and others); then copy everything into cce. It also writes back into info (name,
     * originalNumber, twophoneNumber), so callers see those changes on the CallerInfo.
     */
    public static void populateCacheEntry(Context context, CallerInfo info,
            ContactCacheEntry cce, int presentation,boolean isIncoming) {
        // A null CallerInfo throws NullPointerException here, before anything in cce is touched.
        Preconditions.checkNotNull(info);
        String displayName = null;
        String displayNumber = null;
        String displayLocation = null;
        String displayLabel = null;
        int labelType = -1;
        boolean isSipCall = false;
        String callMessage = null;
        String yellowPageName = null;
        String phoneNumber = info.phoneNumber;

       // SIP detection uses the full string; then a leading "sip:" is cut off, so "sip:alice@host"
       // is shown as "alice@host".
       if (!TextUtils.isEmpty(phoneNumber)) {
            isSipCall = PhoneNumberHelper.isSipNumber(phoneNumber);
            if (phoneNumber.startsWith("sip:")) {
                phoneNumber = phoneNumber.substring(4);
            }
        }

        // In this branch the name is empty, so the fallbacks run in order: presentation string,
        // CNAP name, then the number with several optional name sources.
        if (TextUtils.isEmpty(info.name)) {
            // No valid "name" in the CallerInfo, so fall back to "number" or "presentation".
            if (TextUtils.isEmpty(phoneNumber)) {
                // No name *or* number! Display a generic "unknown" string
                // (or potentially some other default based on the presentation.)
                displayName = getPresentationString(context, presentation, info.callSubject);
                Log.d(TAG, "  ==> no name *or* number! displayName = " + displayName);
            } else if (presentation != PhoneConstants.PRESENTATION_ALLOWED) {
                displayName = getPresentationString(context, presentation, info.callSubject);
                Log.d(TAG, "  ==> presentation not allowed! displayName = " + displayName);
            } else if (!TextUtils.isEmpty(info.cnapName)
                    && !InCallUIFeature.hasFeature("cnap_supplementary_service")) {
                // The CNAP name is also written back into info.name, so later consumers of the
                // CallerInfo see it as the caller's name.
                displayName = info.cnapName;
                info.name = info.cnapName;
                displayNumber = phoneNumber;
                Log.d(TAG, "  ==> cnapName available: displayName '" + displayName
                        + "', displayNumber '" + displayNumber + "'");
            } else {
                if ( !info.reuseCache ) {
                    displayLocation = info.geoDescription;
                    Log.d(TAG, "Geodescrption: " + info.geoDescription, true);
                }
                // Abbreviated dialing codes give a name but leave the number to the steps below.
                if (InCallUIFeature.hasFeature("abbreviated_dialing_codes_enable")
                        && InCallUIExtension.isAbbreviatedDialingCodes(phoneNumber)) {
                    displayName = InCallUIExtension.getAbbreviatedDialingCodes(phoneNumber);
                }
                // For an IMS conference, name and number come from the conference helper; if both
                // are null on a voice call, the values saved when the conference started are used,
                // and the raw number is the last fallback.
                if (ImsCommonUtils.isIMSConferenceCallForContactInfoCache(phoneNumber)) {
                    displayName = ImsCommonUtils.getNameForIMSConference();
                    displayNumber = ImsCommonUtils.getNumberForIMSConference();
                    if(displayName == null && displayNumber == null && CallTypeUtils.isVoiceCall()) {
                        displayName = InCallUISystemDB.getName4startIMSConference();
                        displayNumber = InCallUISystemDB.getNumber4startIMSConference();
                        if (displayNumber == null) {
                            Log.d(TAG, "populateCacheEntry IMSCC displayNumber :" + phoneNumber);
                            displayNumber = phoneNumber;
                        }
                    }
                } else {
                    displayNumber = phoneNumber;
                }
                // A yellow-page match sets the name and a yellow-pages label and marks the entry,
                // which later makes findInfoQueryComplete rebuild it.
                if(InCallUIFeature.hasFeature("yellowpage_callerid_info")) {
                    yellowPageName = YellowPageCallerid.getYellowPageNameFromNumber(context, "",
                            phoneNumber);
                    Log.d(TAG, "populateCacheEntry yellowPageName:" + yellowPageName);
                    if (!TextUtils.isEmpty(yellowPageName)) {
                        cce.isYellowPage = true;
                        displayLabel = context.getString(R.string.yellow_pages);
                        displayName = yellowPageName;
                    }
                }
                // Reads spamCallInfo already stored in cce, so this label depends on the entry
                // passed in and not only on info.
                if(InCallUIFeature.hasFeature("support_spam_call")
                        && cce.spamCallInfo != null && cce.spamCallInfo.spamTagType == 2) {
                    displayLabel = context.getString(R.string.yellow_pages);
                }
                // FDN lookup runs only for unknown numbers and with dashes stripped, e.g.
                // "555-0100" is searched as "5550100"; a found name overrides any set above.
                if (InCallUIFeature.hasFeature("fdn_contact_search")
                        && !info.contactExists) {
                    String fdnName = SecCallerInfoUtils.getNameFromFDN(context,
                            phoneNumber.replace("-", ""));
                    if (fdnName != null && !TextUtils.isEmpty(fdnName)) {
                        Log.d(TAG, "populateCacheEntry getNameFromFDN:" + fdnName);
                        displayName = fdnName;
                    }
                }
                // SDN is the last name source and applies only when nothing above set a name and
                // the number is not an emergency number.
                if (!PhoneNumberUtils.isEmergencyNumber(phoneNumber)
                        && InCallUIFeature.hasFeature("ltn_sdnname_display")
                        && !info.contactExists && TextUtils.isEmpty(displayName)) {
                    String sdnName = SecCallerInfoUtils.getNameFromSDN(context,
                            phoneNumber.replace("-", ""));
                    if (sdnName != null && !TextUtils.isEmpty(sdnName)) {
                        Log.d(TAG, "populateCacheEntry getNameFromSDN:" + sdnName);
                        displayName = sdnName;
                    }
                }

                 Log.d(TAG, "  ==>  no name; falling back to number: displayNumber '"
                     + Log.pii(displayNumber) + "', displayLocation '" + displayLocation + "'", true);
            }
        } else {
            // A valid name is still hidden when presentation is not allowed.
            if (presentation != PhoneConstants.PRESENTATION_ALLOWED) {
                displayName = getPresentationString(context, presentation, info.callSubject);
                Log.d(TAG, "  ==> valid name, but presentation not allowed!"
                        + " displayName = " + displayName);
            } else {
                displayName = info.name;
                cce.nameAlternative = info.nameAlternative;
                displayNumber = phoneNumber;
                displayLabel = info.phoneLabel;
                labelType = info.numberType;
                // The location is shown with a contact name only when geo descriptions are
                // enabled, the flag below is set, and the cache is not being reused.
                if ( !info.reuseCache && !InCallUIFeature.hasFeature("geo_description_disable") &&
                        InCallUIFeature.hasFeature("feature_spr") ) {
                    displayLocation = info.geoDescription;
                    Log.d(TAG, "Geodescrption: " + info.geoDescription, true);
                }
                if (InCallUIFeature.hasFeature("abbreviated_dialing_codes_enable")
                        && InCallUIExtension.isAbbreviatedDialingCodes(phoneNumber)) {
                    displayName = InCallUIExtension.getAbbreviatedDialingCodes(phoneNumber);
                }
                // For emergency numbers under this flag, the number is replaced by the ECM card
                // string.
                if (InCallUIFeature.hasFeature("usa_cdma_emergency_concept")
                    && info.isEmergencyNumber()) {
                   displayNumber = InCallUIExtension.getECMCardString();
                }
                // During a VoLTE group call the conference name and number replace the contact's,
                // with the saved start values as fallback on voice calls.
                if(ImsCommonUtils.isAvailableIMSConferenceInfo()) {
                   if (CallTypeUtils.isVolteGroupCall()) {
                      displayName = ImsCommonUtils.getNameForIMSConference();
                      displayNumber = ImsCommonUtils.getNumberForIMSConference();
                      if(displayName == null && displayNumber == null) {
                         if (CallTypeUtils.isVoiceCall()) {
                            displayName = InCallUISystemDB.getName4startIMSConference();
                            displayNumber = InCallUISystemDB.getNumber4startIMSConference();
                         }
                       }
                   }
                }

                Log.d(TAG, "  ==>  name is present in CallerInfo: displayName '"
                        + displayName + "', displayNumber '"
                            + displayNumber + "'"
                            + " info.name :" + info.name);
            }
        }
        // The call message is kept only when the feature is on and the message is non-empty.
        if (InCallUIFeature.hasFeature("ims_call_message") && !TextUtils.isEmpty(info.callMessage)) {
            callMessage = info.callMessage;
        }
        // When the helper returns a replacement, the real number is kept in info.originalNumber
        // and the replacement is displayed.
        if (InCallUIFeature.hasFeature("emergency_find_lost_phone")) {
            String fakeNumber = NameNumberUtils.changeNameForSKT(phoneNumber);
            if (!TextUtils.isEmpty(fakeNumber)) {
                info.originalNumber = phoneNumber;
                displayNumber = fakeNumber;
            }
        }
        // These roaming overrides run after the name branches, so they can replace anything chosen
        // above.
        if (InCallUtils.isRoamingArea() || InCallUtils.isFakeRAD()) {
            if (InCallUIFeature.hasFeature("roaming_auto_dial")) {
                if (!TextUtils.isEmpty(info.radNumber)) {
                    Log.d(TAG, "in roaming area - display rad number : " + info.radNumber);
                    // The roaming auto-dial number is formatted for the device's country ISO
                    // first; if that yields null, it is formatted with the default rules.
                    displayNumber = PhoneNumberUtils.formatNumber(info.radNumber,
                            SystemServiceUtils.getCountryIso(context));
                    if (displayNumber == null) {
                        displayNumber = PhoneNumberUtils.formatNumber(info.radNumber);
                    }
                } else {
                    Log.d(TAG, "in roaming area - display rad number is null", true);
                }
            }
            // The helper's replacement is computed from the raw phone number, not from
            // displayNumber.
            if (InCallUIFeature.hasFeature("feature_kor")) {
                String fakeNumber = NameNumberUtils.changeNameForRAD(phoneNumber);
                if (InCallUIFeature.hasFeature("feature_skt")) {
                    if (!TextUtils.isEmpty(displayNumber)) {
                        // Before any replacement, the current display number is stored, formatted,
                        // as the original number.
                        info.originalNumber = PhoneNumberUtils.formatNumber(displayNumber);
                    }
                    if (!TextUtils.isEmpty(fakeNumber)) {
                        String fakeNumberStripped = PhoneNumberUtils.stripSeparators(phoneNumber);
                        // For the two numbers matched here, the replacement goes into the number
                        // field and the stripped number is saved as original; for any other number
                        // the replacement becomes the name and the stripped number is formatted as
                        // the display number.
                        if ((fakeNumberStripped.equals("+82255501000") && InCallUtils.isFindService())
                                || fakeNumberStripped.equals("+82105550100")) {
                           displayNumber = fakeNumber;
                           fakeNumber = displayName;
                           displayName = fakeNumber;
                           info.originalNumber = fakeNumberStripped;
                        } else {
                            displayName = fakeNumber;
                            displayNumber = PhoneNumberUtils.formatNumber(fakeNumberStripped);
                        }
                    }
                } else {
                    // Under the other two flags checked here, only the name is replaced, and only
                    // when the helper returned a value.
                    if (InCallUIFeature.hasFeature("feature_ktt")
                            || InCallUIFeature.hasFeature("feature_lgt")) {
                        if (!TextUtils.isEmpty(fakeNumber)) {
                            displayName = fakeNumber;
                        }
                    }
                }
            }
            Log.d(TAG, "in roaming area - display number is " + displayNumber);
        }
        // With two-phone active, a non-emergency two-phone number is formatted and shown in place
        // of the number.
        if (InCallUIFeature.hasFeature("support_twophone") && InCallUtils.isActiveTwoPhone()) {
            if (!TextUtils.isEmpty(info.twophoneNumber) && !info.isEmergencyNumber()) {
                info.twophoneNumber = PhoneNumberUtils.formatNumber(info.twophoneNumber);
                Log.d(TAG, "in two phone service - display two phone number : "
                        + info.twophoneNumber);
                displayNumber = info.twophoneNumber;
            }
            // In two phone service, use canViewContactDetails from value of CallerInfo
            cce.canViewContactDetails = info.canViewContactDetails;
        }
        // All choices above are copied into cce here; fields not assigned in this method keep
        // whatever the entry already held.
        cce.namePrimary = displayName;
        cce.nameAlternative = info.nameAlternative;
        cce.number = displayNumber;
        cce.originalNumber = info.originalNumber;
        // A reused entry keeps its earlier location, which matches the skipped geo description
        // above.
        if ( !info.reuseCache ) {
            cce.location = displayLocation;
        }
        cce.label = displayLabel;
        cce.labelType = labelType;
        cce.isSipCall = isSipCall;

        cce.userType = info.userType;

        cce.contactExists = info.contactExists;
        if (info.contactExists) {
            // Found in the local contacts
            cce.contactLookupResult = 2;
        }
        // Overwrites the two-phone assignment above with the same value from info.
        cce.canViewContactDetails = info.canViewContactDetails;

        cce.isEmergency = info.isEmergencyNumber();
        cce.isVoiceMail = info.isVoiceMailNumber();
        cce.presentation = presentation;
        cce.personId = info.contactIdOrZero;
        cce.personDataId = info.contactDataId;
        // Copied from info; only FindInfoCallback sets it to true, so entries built on the
        // synchronous first pass take whatever the partial CallerInfo holds.
        cce.queryCompleted = info.queryCompleted;
        cce.time = info.localTime;

        // Under CNAP supplementary service the CNAP name becomes the message; with multimedia
        // caller ID it is kept only when the display check passes.
        if (InCallUIFeature.hasFeature("cnap_supplementary_service")) {
            cce.message = info.cnapName;
            if (InCallUIFeature.hasFeature("ims_support_multimedia_caller_id")) {
                if (InCallUtils.CheckDisplayPLettrering()) {
                    cce.message = info.cnapName;
                } else {
                    cce.message = null;
                }
            }
        }

        if(InCallUIFeature.hasFeature("cdnip_supplementary_service")) {
            cce.cdnipNumber = info.cdnipNumber;
        }
        if(InCallUIFeature.hasFeature("ims_call_message")) {
            cce.callMessage = callMessage;
        }

        // Runs whether or not a name was found, so yellowPageName is recorded even for contacts; a
        // null number skips the lookup.
        if (InCallUIFeature.hasFeature("yellowpage_callerid_info")) {
            if (phoneNumber != null) {
                yellowPageName = YellowPageCallerid.getYellowPageNameFromNumber(
                        context, "", phoneNumber);
                Log.d(TAG, "populateCacheEntry yellowPageName:" + yellowPageName);
                if (!TextUtils.isEmpty(yellowPageName)) {
                    cce.isYellowPage = true;
                    cce.yellowPageName = yellowPageName;
                }
            }
        }
    }

    public void maybeInsertCnapInformationIntoCache(Context context, Call call, CallerInfo info) {
    }

    /**
     * Handles the result of the asynchronous contact query.
     */
    private class FindInfoCallback implements CallerInfoAsyncQuery.OnQueryCompleteListener {
        /**
         * Passed to findInfoQueryComplete and to the follow-up lookups as the call direction.
         */
        private final boolean mIsIncoming;
        /**
         * True only for searches started by findInfoWithCache; copied onto the CallerInfo so the
         * entry is refreshed instead of rebuilt from scratch.
         */
        private final boolean mReuseCache;

        public FindInfoCallback(boolean isIncoming, boolean reuseCache) {
            mIsIncoming = isIncoming;
            mReuseCache = reuseCache;
        }

        /**
         * Handles the finished local query. It merges the result into the cache first, so that the
         * follow-up queries started below (smart call, spam, geo, GIF, call protect, organisation,
         * memo, agent) find an entry for the call.
         */
        @Override
        public void onQueryComplete(int token, Object cookie, CallerInfo callerInfo) {
            // The cookie must be the Call; without it there is no call id to update, so the result
            // is dropped.
            if (cookie == null) {
                Log.d(TAG,"FindInfoCallback : onQueryComplete : cookie is null...");
                return;
            }

            final Call call = (Call) cookie;

            Log.d(TAG, "FindInfoCallback : onQueryComplete - " + callerInfo, true);
            // Marking completion here lets later redial checks and gradient defaults treat this
            // entry as final.
            callerInfo.queryCompleted = true;
            callerInfo.reuseCache = mReuseCache;
            findInfoQueryComplete((Call) cookie, callerInfo, mIsIncoming, true);
            // A fake smart-call call writes its spam setting globally and starts a smart-call
            // query, skipping the normal eligibility checks below.
            if (call.getSecCall() != null
                    && call.getSecCall().getFakeSmartCall()) {
                Settings.Global.putInt(InCallApp.getInstance().getContentResolver(),
                        "spam_call_enable", call.getSecCall()
                                .getFakeSmartCallSetting() ? 1 : 0);
                call.setSmartCallSearching(true);
                SmartCallController.getInstance().notifyListenersOfSmartQueryStart();
                SmartCallController.getInstance().startQuery(call.getNumber(), call.getId());
            } else {
                // A smart-call query runs only for unknown, non-voicemail, non-video,
                // non-emergency numbers without a CNAP name or existing smart-call info.
                if (InCallUIFeature.hasFeature("support_smart_call")
                        && !callerInfo.contactExists
                        && !callerInfo.isVoiceMailNumber()
                        && TextUtils.isEmpty(callerInfo.cnapName)
                        && !call.isVideoCall(mContext)
                        && !CallTypeUtils.checkEmergencyCall(call)
                        && !SmartCallUtil.isSmartCallInfoExist(call)) {
                    // Emergency and ultra power saving modes both block the network query.
                    boolean isEmergencyMode = PhoneModeUtils.isEmergencyMode()
                            || PhoneModeUtils.isUltraPowerSavingMode();
                    Log.d(TAG,"FindInfoCallback : mSpamEnable : "
                        + SmartCallUtil.isSpamEnable(), true);
                    if (SmartCallUtil.isSpamEnable() && !isEmergencyMode && call.getNumber() != null ) {
                        Log.d(TAG,"FindInfoCallback : SmartCallController - startQuery", true);
                        call.setSmartCallSearching(true);
                        SmartCallController.getInstance().notifyListenersOfSmartQueryStart();
                        SmartCallController.getInstance().startQuery(call.getNumber(), call.getId());
                    }
                } else {
                    // Otherwise searching is marked off, and a matched contact clears any stale
                    // smart-call info so listeners redraw without it.
                    call.setSmartCallSearching(false);
                    if (InCallUIFeature.hasFeature("support_smart_call") && callerInfo.contactExists) {
                        ContactCacheEntry cacheEntry = mInfoMap.get(call.getId());
                        if(cacheEntry != null) {
                            cacheEntry.smartCallInfo = null;
                            SmartCallController.getInstance().notifyListenersOfSmartInfoQueryComplete();
                        }
                    }
                }
            }
            // The spam check has its own eligibility rules and also excludes conference calls; a
            // matched contact clears stale spam info instead.
            if (InCallUIFeature.hasFeature("support_spam_call")) {
                Log.d(TAG,"FindInfoCallback : mSpamEnable : "
                    + SmartCallUtil.isSpamEnable(), true);
                if(!callerInfo.contactExists && !callerInfo.isVoiceMailNumber()
                        && TextUtils.isEmpty(callerInfo.cnapName)
                        && !CallTypeUtils.checkEmergencyCall(call)
                        && !PhoneModeUtils.isEmergencyMode()
                        && SmartCallUtil.isSpamEnable()
                        && !call.isConferenceCall()) {
                    SpamCallServiceMgr.getInstance().doCheck(
                            call, call.getNumber(), mIsIncoming);
                } else if (callerInfo.contactExists) {
                    ContactCacheEntry cacheEntry = mInfoMap.get(call.getId());
                    if(cacheEntry != null) {
                        cacheEntry.spamCallInfo = null;
                        SmartCallController.getInstance().notifyListenersOfSmartInfoQueryComplete();
                    }
                }
            }

            // A fresh search with geo descriptions enabled looks up the location only for unnamed
            // numbers, or for any number under the flag checked here; the result arrives later
            // through updateGeoDescription.
            if (!mReuseCache && !InCallUIFeature.hasFeature("geo_description_disable")) {
                if (TextUtils.isEmpty(callerInfo.name)
                        || InCallUIFeature.hasFeature("feature_spr")) {
                    // The queried number is used, not the display number, since formatting or
                    // overrides may have changed the latter.
                    String callNumber = callerInfo.queryNumber;

                    CallerInfoUtils.updateGeoDescriptionAsync(mContext, call.getId(), callNumber);
                    if (InCallUIFeature.hasFeature("show_local_time")) {
                        callerInfo.updateLocalTime(mContext, callNumber);
                    }
                }
            } else {
                // On reused or geo-disabled searches, the location is still fetched when local
                // time is shown and the number is international.
                if (InCallUIFeature.hasFeature("phone_number_locator")
                        && InCallUIFeature.hasFeature("show_local_time")) {
                    if (!TextUtils.isEmpty(LocationTimeUtils.getLocalTime(mContext, callerInfo.queryNumber))
                            && LocationTimeUtils.isInternational(mContext, callerInfo.queryNumber)) {
                        CallerInfoUtils.updateGeoDescriptionAsync(mContext, call.getId(), callerInfo.queryNumber);
                    }
                }
            }
            // Start the animated GIF lookup for this call
            CoreAppsManager.getInstance().startAgif(mContext, call.getId(), call.getNumber());

            // Call-protect info is queried by raw contact id, but only when the name-ID service is
            // bound and the number is neither emergency nor voicemail.
            if (InCallUIFeature.hasFeature("callprotect_enable") && !callerInfo.isEmergencyNumber()
                    && !callerInfo.isVoiceMailNumber() && NameIdHelper.isBound()) {
                Log.d(TAG, "FindInfoCallback done : CallProtectAsyncQueryHandler startquery");
                CallProtectInfoQueryHandler.getInstance().queryCallProtectInfo(
                        callerInfo.rawId, call.getId());
            }

            if (!callerInfo.contactExists) {
                Log.d(TAG, "FindInfoCallback done : contactExists "
                        + callerInfo.contactExists, true);
            } else {
                // Organisation details exist only for matched contacts, so the query needs the raw
                // id, user id and user type.
                Log.d(TAG, "FindInfoCallback done : OrgAsyncHandler startquery", true);
                OrgAsyncHandler.getInstance().startQuery(callerInfo.rawId, call.getId(),
                        callerInfo.queryUserID, callerInfo.userType);
            }
            // Memo lookup runs for unknown non-emergency numbers; otherwise the entry is marked
            // complete so nothing waits for a memo.
            if (InCallUIFeature.hasFeature("show_calllog_memo")) {
                if (!callerInfo.contactExists
                        && !callerInfo.isEmergencyNumber()) {
                    Log.d(TAG, "FindInfoCallback done : CallLogMemoController startQuery", true);
                    CallLogMemoController.getInstance().startQuery(call);
                } else {
                    ContactCacheEntry cacheEntry = mInfoMap.get(call.getId());
                    if (cacheEntry != null) {
                        cacheEntry.callLogMemoQueryCompleted = true;
                    }
                }
            }
            // Caller details go to the contact agent when the SEMS agent is not installed,
            // otherwise to SemsManager.
            if (!SemsManager.isAgentInstalled()) {
                ContactAgentUtils.startContactAgentAsync(callerInfo.phoneNumber, mIsIncoming,
                        callerInfo.contactExists);
            } else {
                SemsManager.getInstance().requestPublicBuddyInfo(callerInfo.phoneNumber,
                        callerInfo.contactExists);
            }

            // In bike mode a contact ringtone, if any, is handed to the bike-mode controller as a
            // string.
            if (InCallUIFeature.hasFeature("bike_mode")) {
                if (callerInfo.contactRingtoneUri != null) {
                    Log.d(TAG, "set contactRingtoneUri", true);
                    if (InCallPresenter.getInstance() != null
                            && InCallPresenter.getInstance().getBikeModeController() != null) {
                        InCallPresenter.getInstance().getBikeModeController()
                                .setContactRingtoneUri(callerInfo.contactRingtoneUri.toString());
                    }
                }
            }
        }
    }

    /**
     * Receives updates for one call id; the methods fire in whatever order the info, photo, GIF
     * and interaction stages finish, each time with the same mutable entry.
     */
    public interface ContactInfoCacheCallback {
        void onContactInfoComplete(String callId, ContactCacheEntry entry);
        void onImageLoadComplete(String callId, ContactCacheEntry entry);
        void onContactInteractionsInfoComplete(String callId, ContactCacheEntry entry);
        void onGifImageLoadComplete(String callId, ContactCacheEntry entry);
    }

    /**
     * A mutable record shared by reference between the cache and callbacks, so later stages update
     * what earlier listeners already hold. Many fields are set by code outside this class; see
     * populateCacheEntry for the core ones.
     */
    public static class ContactCacheEntry {
        public String namePrimary;
        public String nameAlternative;
        public String number;
        public String originalNumber;
        public String location;
        public String label;
        public int labelType;
        public Drawable photo;
        public boolean isSipCall;
        public Uri contactUri;
        public Uri displayPhotoUri;
        public String lookupKey;
        public Uri lookupUri;

        // Contact Interactions
        public Address locationAddress;
        /**
         * Each pair is an open and close time, set from remote contact interactions.
         */
        public List<Pair<Calendar, Calendar>> openingHours;

        /**
         * Defaults to 1, set to 2 for a local contact match, or to the lookup source reported by a
         * remote result.
         */
        public int contactLookupResult = 1;

        // Contact Status
        public long userType = 0;

        // Whether the photo or the contact interactions are still loading.
        public boolean isLoadingPhoto;
        /**
         * Set while PhoneNumberServiceListener waits for contact interactions; image handlers keep
         * callbacks alive while it is true.
         */
        public boolean isLoadingContactInteractions;

        // Whether the number was found in the contacts DB.
        public boolean contactExists;
        /**
         * Copied from CallerInfo in populateCacheEntry.
         */
        public boolean canViewContactDetails;

        /**
         * True when the photo is the caller's own, not a default or business image.
         */
        public boolean isPersonalPhotoAvailable;
        /**
         * Never left null by buildEntry, which falls back to the default ringtone.
         */
        public Uri contactRingtoneUri;

        public boolean isEmergency;
        public boolean isVoiceMail;
        /**
         * May be raised to allowed by findInfoQueryComplete for contacts, emergency and voicemail
         * numbers.
         */
        public int presentation;

        /**
         * For Linkedin
         */
        public String email;
        public boolean isLinkedin;
        public boolean isLinkedinDirectConnection;
        public boolean isLinkedinUpdated;
        /**
         * Contact id, 0 when no contact matched.
         */
        public long personId;
        public long personDataId;
        /**
         * Marks that the asynchronous query finished; redial reuse skips entries with this set.
         */
        public boolean queryCompleted;
        public String time;
        public String message;
        public String callOrgInfo;
        public String cdnipNumber;
        public String callMessage;
        public boolean numberChanged = false;
        public CallProtectInfo callProtectInfo;
        /**
         * Call Log Memo
         */
        public String callLogMemo;
        /**
         * True once no memo lookup is pending for this call.
         */
        public boolean callLogMemoQueryCompleted;
        // Hide Status
        public boolean hide_status = false;
        public boolean isChangedHideStatus = false;

        /**
         * -1 means not set.
         */
        public int countryCode = -1;
        public long nationalNumber = -1;

        // For Agif
        public String agifNumber = null;
        public boolean isEnableAgif = false;
        /**
         * -1 means not set.
         */
        public long agifStartTime = -1;

        public String yellowPageName;
        public boolean isYellowPage;

        public Uri recentSendingUrl = null;

        // Sub-number No.
        public int subNumberNo = 0;

        public SmartCallInfo smartCallInfo;

        /**
         * Start and end colors for the call screen background, either derived from the photo or a
         * default pair picked by call id.
         */
        public int gradientStartColor;
        public int gradientEndColor;
        public boolean isGradientColorExists;
        public boolean isDefaultGradientColor;
        /**
         * Set by onGifImageLoadComplete and cleared when a reused entry is refreshed.
         */
        public GifDrawable gifPhoto;
        public boolean isGif;

        /**
         * Also read by populateCacheEntry to choose the yellow-pages label.
         */
        public SpamCallInfo spamCallInfo;

        /**
         * Names, numbers and location pass through MoreStrings.toSafeString, and the memo is
         * reduced to "has memo" or "no memo", so the output can go to logs.
         */
        @Override
        public String toString() {
            return MoreObjects.toStringHelper(this)
                    .add("name", MoreStrings.toSafeString(namePrimary))
                    .add("nameAlternative", MoreStrings.toSafeString(nameAlternative))
                    .add("number", MoreStrings.toSafeString(number))
                    .add("originalNumber", MoreStrings.toSafeString(originalNumber))
                    .add("location", MoreStrings.toSafeString(location))
                    .add("label", label)
                    .add("labelType", labelType)
                    .add("photo", photo)
                    .add("isSipCall", isSipCall)
                    .add("contactUri", contactUri)
                    .add("displayPhotoUri", displayPhotoUri)

                    .add("locationAddress", locationAddress)
                    .add("openingHours", openingHours)
                    .add("contactLookupResult", contactLookupResult)

                    .add("userType", userType)
                    .add("contactRingtoneUri", contactRingtoneUri)

                    .add("contactExists", contactExists)
                    .add("canViewContactDetails", canViewContactDetails)
                    .add("isPersonalPhotoAvailable", isPersonalPhotoAvailable)

                    .add("isEmergency", isEmergency)
                    .add("isVoiceMail", isVoiceMail)
                    .add("presentation", presentation)

                    // Linkedin
                    .add("email", email)
                    .add("isLinkedin", isLinkedin)
                    .add("isLinkedinDirectConnection", isLinkedinDirectConnection)
                    .add("isLinkedinUpdated", isLinkedinUpdated)

                    .add("cdnipNumber", MoreStrings.toSafeString(cdnipNumber))
                    .add("callOrgInfo",MoreStrings.toSafeString(callOrgInfo))
                    .add("callLogMemo", TextUtils.isEmpty(callLogMemo) ? "no memo" : "has memo")
                    .toString();
        }
    }

    /**
     * Implementation of the OnImageLoadCompleteListener interface.
     */
    @Override
    public void onImageLoadComplete(
            int token, Drawable photo, Bitmap photoIcon, boolean isGif, Object cookie) {
        // Receives results both from ContactsAsyncHelper and from remote image fetches via
        // onImageFetchComplete.
        Log.d(this, "Image load complete with context: ", mContext);

        // The cookie is always the call id string passed by this class.
        final String callId = (String) cookie;
        final ContactCacheEntry entry = mInfoMap.get(callId);

        if (entry == null) {
            // Normally this should never happen, but if it does for some reason,
            // just log a message and (trivially) return.
            Log.e(this, "Image Load received for empty search entry.");

            // With no entry for the call there is nothing to update, so the lookup's callbacks are
            // dropped.
            clearCallbacks(callId);
            return;
        }

        // Cleared before notifying so listeners, and the contact-interaction handler, see the
        // photo as done.
        entry.isLoadingPhoto = false;

        entry.isGif = isGif;
        Log.d(this, "setting photo for entry: " + entry, true);
        final boolean hasPhoto;
        // A ready drawable is preferred, then a bitmap wrapped as a BitmapDrawable; with neither,
        // the photo is cleared.
        if (photo != null) {
            Log.v(this, "direct drawable: ", photo);
            entry.photo = photo;
            hasPhoto = true;
        } else if (photoIcon != null) {
            Log.v(this, "photo icon: ", photoIcon);
            entry.photo = new BitmapDrawable(mContext.getResources(), photoIcon);
            hasPhoto = true;
        } else {
            Log.v(this, "unknown photo");
            entry.photo = null;
            hasPhoto = false;
        }

        // Colors are derived from the loaded photo; if that returns null, for example with no
        // photo, the default pair for the call id is used and flagged as default.
        entry.isGradientColorExists = true;
        entry.isDefaultGradientColor = false;
        int[] gradientColorSet = GraphicResourceUtils.getGradientColors(entry.photo);
        if (gradientColorSet == null) {
            entry.isDefaultGradientColor = true;
            gradientColorSet = GraphicResourceUtils.getGradientDefaultColors(callId);
        }
        entry.gradientStartColor = gradientColorSet[0];
        entry.gradientEndColor = gradientColorSet[1];

        entry.isPersonalPhotoAvailable = hasPhoto;

        // Register receipt of image loading completion.
        sendImageNotifications(callId, entry);

        // Clear the callbacks once nothing else is loading.
        if (!entry.isLoadingContactInteractions && !isGif) {
            // Callbacks stay while interactions are loading or when this load was a GIF, since a
            // GIF result may still follow through onGifImageLoadComplete.
            clearCallbacks(callId);
        }
    }

    /**
     * Returns the cached contact information for the call id, or null if there is none.
     */
    public ContactCacheEntry getInfo(String callId) {
        // Returns null both for unknown calls and after clearCache.
        return mInfoMap.get(callId);
    }

    /*
     * Callback to handle the event after the GIF image has been loaded.
     */
    @Override
    public void onGifImageLoadComplete(int token, GifDrawable gifPhoto, boolean isGif,
            Object cookie) {
        // GIF counterpart of onImageLoadComplete; the cookie is again the call id.
        Log.d(this, "Gif Image load complete with context: ", mContext);

        final String callId = (String) cookie;
        final ContactCacheEntry entry = mInfoMap.get(callId);

        if (entry == null) {
            // Normally this should never happen, but if it does for some reason,
            // just log a message and (trivially) return.
            Log.e(this, "Gif Image Load received for empty search entry.");

            clearCallbacks(callId);
            return;
        }

        // Only the GIF drawable is set here; the static photo and gradient are left alone.
        entry.isLoadingPhoto = false;
        entry.isGif = isGif;
        Log.d(this, "setting gifPhoto for entry: " + entry, true);
        if (gifPhoto != null) {
            Log.v(this, "direct gif drawable: ", gifPhoto);
            entry.gifPhoto = gifPhoto;
        } else {
            Log.v(this, "unknown gifPhoto");
            entry.gifPhoto = null;
        }

        // Register receipt of image loading completion.
        sendGifImageNotifications(callId, entry);

        // Clear the callbacks once the contact interactions are no longer loading.
        if (!entry.isLoadingContactInteractions) {
            // Unlike the static image path, the GIF flag does not delay clearing.
            clearCallbacks(callId);
        }
    }

    /*
     * Callback to handle the event after the contact info query from the notification thread has
     * completed.
     */
    private void sendInfoNotifications(String callId, ContactCacheEntry entry) {
        // If the set changes while it is being iterated, the ConcurrentModificationException ends
        // the loop; it is logged and the remaining callbacks are not called.
        try {
            final Set<ContactInfoCacheCallback> callBacks = mCallBacks.get(callId);
            if (callBacks != null) {
                for (ContactInfoCacheCallback callBack : callBacks) {
                    callBack.onContactInfoComplete(callId, entry);
                }
            }
        } catch (ConcurrentModificationException e) {
            Log.d(TAG, "ConcurrentModificationException. ", e);
        }
    }

    /*
     * Callback to handle the event after the image query from the notification thread
     * (or potentially the contact interactions query thread if no image was available)
     * has completed.
     */
    private void sendImageNotifications(String callId, ContactCacheEntry entry) {
        // Calls each callback registered for the id; with no set, nothing happens.
        final Set<ContactInfoCacheCallback> callBacks = mCallBacks.get(callId);
        if (callBacks != null) {
            for (ContactInfoCacheCallback callBack : callBacks) {
                callBack.onImageLoadComplete(callId, entry);
            }
        }
    }

    /*
     * Callback to handle the event after the GIF image query has completed.
     */
    private void sendGifImageNotifications(String callId, ContactCacheEntry entry) {
        final Set<ContactInfoCacheCallback> callBacks = mCallBacks.get(callId);
        if (callBacks != null) {
            for (ContactInfoCacheCallback callBack : callBacks) {
                callBack.onGifImageLoadComplete(callId, entry);
            }
        }
    }

    /*
     * Callback to handle the event after the contact interactions query from the notification
     * thread has completed.
     */
    private void sendContactInteractionsNotifications(String callId, ContactCacheEntry entry) {
        // Called when remote contact interactions arrive for the call.
        final Set<ContactInfoCacheCallback> callBacks = mCallBacks.get(callId);
        if (callBacks != null) {
            for (ContactInfoCacheCallback callBack : callBacks) {
                callBack.onContactInteractionsInfoComplete(callId, entry);
            }
        }
    }

    /**
     * Drops both the entry and any pending callbacks, so late async results for this call find no
     * entry and return early.
     */
    public void clearCache(String callId) {
        Log.d(TAG, "clearCache", true);
        mInfoMap.remove(callId);
        mCallBacks.remove(callId);
    }

    /**
     * Clears every call's data; late async results then find no entries.
     */
    public void clearCache() {
        Log.d(TAG, "clearCache", true);
        mInfoMap.clear();
        mCallBacks.clear();
    }

    /**
     * Loaded once from resources and shared by every entry that needs a default photo.
     */
    public Drawable getDefaultContactPhotoDrawable() {
        if (mDefaultContactPhotoDrawable == null) {
            mDefaultContactPhotoDrawable =
                    mContext.getResources().getDrawable(R.drawable.img_no_image_automirrored);
        }
        return mDefaultContactPhotoDrawable;
    }

    /**
     * Loaded once and reused for conference calls.
     */
    public Drawable getConferenceDrawable() {
        if (mConferencePhotoDrawable == null) {
            mConferencePhotoDrawable = mContext.getResources().getDrawable(
                    R.drawable.img_conference_automirrored);
        }
        return mConferencePhotoDrawable;
    }

    /**
     * Handles the remote lookup for one call and, through the same object, its image fetch and
     * contact interactions.
     */
    class PhoneNumberServiceListener implements
            PhoneNumberService.NumberLookupListener, PhoneNumberService.ImageLookupListener,
            ContactUtils.Listener {

        private final String mCallId;
        PhoneNumberServiceListener(String callId) {
            mCallId = callId;
        }

        @Override
        public void onPhoneNumberInfoComplete(final PhoneNumberService.PhoneNumberInfo info) {
            // A null result means the remote service also missed, which ends the lookup.
            if (info == null) {
                Log.d(TAG, "Contact lookup done. Remote contact not found.");
                clearCallbacks(mCallId);
                return;
            }

            // A fresh entry replaces the local one; only location and ringtone are carried over,
            // so other fields from the local entry are not kept.
            final ContactCacheEntry entry = new ContactCacheEntry();
            entry.namePrimary = info.getDisplayName();
            entry.number = info.getNumber();
            entry.contactLookupResult = info.getLookupSource();

            final int type = info.getPhoneType();
            final String label = info.getPhoneLabel();
            entry.labelType = type;
            // A custom type keeps the remote label as is; other types map to the platform's
            // localized type label.
            if (type == ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM) {
                entry.label = label;
            } else {
                final CharSequence typeStr = ContactsContract.CommonDataKinds.Phone.getTypeLabel(
                        mContext.getResources(), type, label);
                entry.label = (typeStr == null) ? null : typeStr.toString();
            }

            final ContactCacheEntry oldEntry = mInfoMap.get(mCallId);
            if (oldEntry != null) {
                // With geo descriptions disabled the location is set to an empty string rather
                // than copied.
                if( InCallUIFeature.hasFeature("geo_description_disable") ) {
                    entry.location = "";
                } else {
                    entry.location = oldEntry.location;
                }
                entry.contactRingtoneUri = oldEntry.contactRingtoneUri;
            }

            // A business without an image URL gets a business placeholder photo right away, since
            // no fetch will follow.
            if (info.getImageUrl() == null && info.isBusiness()) {
                Log.d(TAG, "Business has no image. Using default.");
                entry.photo = mContext.getResources().getDrawable(R.drawable.img_business);
            }

            mInfoMap.put(mCallId, entry);

            // Always send the InfoComplete event with the remote result.
            sendInfoNotifications(mCallId, entry);

            // Returns whether an interactions lookup is now pending; onContactInteractionsFound
            // clears the flag later.
            if (mContactUtils != null) {
                // Check contact interaction info for the updated phone number
                entry.isLoadingContactInteractions =
                        mContactUtils.retrieveContactInteractionsFromLookupKey(info.getLookupKey(),
                                this);
            }

            // A remote image is pending when the info has an image URL.
            entry.isLoadingPhoto = info.getImageUrl() != null;
            // With neither an image nor interactions pending, the lookup is finished here.
            if (!entry.isLoadingPhoto && !entry.isLoadingContactInteractions) {
                clearCallbacks(mCallId);
            }
        }

        @Override
        public void onImageFetchComplete(Bitmap bitmap) {
            // Passes the bitmap with token 0, no drawable and not a GIF, so the shared image
            // handler may clear callbacks.
            onImageLoadComplete(0, null, bitmap, false, mCallId);
        }

        @Override
        public void onContactInteractionsFound(Address address, List<Pair<Calendar, Calendar>>
                openingHours) {
            // Reads the entry stored by onPhoneNumberInfoComplete, since that is the one being
            // updated.
            final ContactCacheEntry entry = mInfoMap.get(mCallId);

            if (entry == null) {
                // Normally this should never happen, but if it does for some reason,
                // just log a message and (trivially) return.
                Log.e(this, "Contact context received for empty search entry.");

                clearCallbacks(mCallId);
            } else {
                // Cleared before notifying so that the check below and the image handler see
                // interactions as done.
                entry.isLoadingContactInteractions = false;
                Log.v(ContactInfoCache.this, "Setting contact interactions for entry: ", entry);

                entry.locationAddress = address;
                entry.openingHours = openingHours;
                sendContactInteractionsNotifications(mCallId, entry);

                // Callbacks are kept if a remote photo is still loading.
                if (!entry.isLoadingPhoto) {
                    clearCallbacks(mCallId);
                }
            }
        }
    }

    /**
     * Builds a photo URI for the two-phone contact id under the contacts authority, keeping only
     * whether the original pointed to a display photo. For example, id 42 with an original
     * containing "display_photo" gives .../contacts/42/display_photo; any other original gives
     * .../contacts/42/photo.
     */
    Uri convertUriForTwoPhone(Uri originalPhotoUri, CallerInfo ci) {
        Uri photoUri = null;
        if (originalPhotoUri == null) {
            return null;
        }
        Uri ContactContentURI = Uri.withAppendedPath(ContactsContract.AUTHORITY_URI, "contacts");
        photoUri = Uri.withAppendedPath(ContactContentURI, String.valueOf(ci.contactIdForTwophone));

        if (TextUtils.isEmpty(originalPhotoUri.toString())
                || !originalPhotoUri.toString().contains("display_photo")) {
            photoUri = Uri.withAppendedPath(photoUri, "photo");
        } else {
            photoUri = Uri.withAppendedPath(photoUri, "display_photo");
        }
        // The query user id is then added to the URI, so the photo is read for that user.
        photoUri = ContentProviderWrapper.maybeAddUserId(photoUri, ci.queryUserID);
        return photoUri;
    }
    /**
     * Stores the entry as given; the redial path can store null when the earlier call had no
     * entry.
     */
    public void putContactInfoCache(String key, ContactCacheEntry entry) {
        mInfoMap.put(key, entry);
    }

    /**
     * Receives the async geo description result; ignored when the call has no entry or
     * descriptions are disabled.
     */
    public void updateGeoDescription(String callId, String geoDescription) {
        ContactCacheEntry entry = mInfoMap.get(callId);
        if(entry != null) {
            if (!InCallUIFeature.hasFeature("geo_description_disable")) {
                entry.location = geoDescription;
            }
            // The entry is the same object already in the map, so listeners holding it see the new
            // location.
            mInfoMap.put(callId, entry);
        }
    }

    /**
     * Starts or joins the lookup for a call. A cached entry is reported at once, and the callback
     * is added to the pending set when a search is still running; otherwise a new search begins.
     */
    public void findInfo(Call call, boolean isIncoming,
            ContactInfoCacheCallback callback) {
        // A failed thread check is caught and logged, so execution continues.
        try {
            // Verify that we are called on the main thread.
            Preconditions.checkState(Looper.getMainLooper().getThread() == Thread.currentThread());
            Preconditions.checkNotNull(callback);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException : " + e);
        }

        // A redial of the same number reuses the earlier call's entry and refreshes it through
        // findInfoWithCache instead.
        if (startContactInfoSearchForRedialCall(call, isIncoming, callback)) {
            Log.d(TAG, "Contact lookup. skip findInfo for redialCall.");
            return;
        }

        final String callId = call.getId();
        final ContactCacheEntry cacheEntry = mInfoMap.get(callId);
        final Set<ContactInfoCacheCallback> callBacks = mCallBacks.get(callId);

        // If we have sufficient information for the call (e.g. in the
        // CallLog), use that. We will still look up the contact information
        // but we can show some results immediately.
        if (cacheEntry != null) {
            Log.d(TAG, "Contact lookup. In memory cache hit; lookup "
                    + ((callBacks == null) ? "complete" : "still running"));
            // Reports the cached entry straight away, before any further updates from a search
            // still in progress.
            callback.onContactInfoComplete(callId, cacheEntry);
            // If no other callbacks are in flight, we're done.
            if (callBacks == null) {
                // With no search in progress, the cached entry is final.
                return;
            }
        }

        // Joins the running search; the callback gets the next notifications sent for this call.
        if (callBacks != null) {
            callBacks.add(callback);
        } else {
            Log.d(TAG, "Contact lookup. In memory cache miss; searching provider.");
            // Create a new callback set for this search. The callback will
            // be triggered when the search is complete.
            final Set<ContactInfoCacheCallback> newCallBacks = Sets.newHashSet();
            // New set for this call; its presence tells other callers that a search is in
            // progress.
            newCallBacks.add(callback);
            // Registered before the query and the synchronous first pass, so the first-pass
            // notification reaches this callback.
            mCallBacks.put(callId, newCallBacks);
            // When the name-ID service applies, the query callback is wrapped so that service can
            // add its data before FindInfoCallback runs.
            if ((SemCscFeature.getInstance().getBoolean("CscFeature_Contact_SupportGalvaNor") && NameIdHelper.isGalvanorInstalled()) ||
                (InCallUIFeature.hasFeature("callprotect_enable") && NameIdHelper.isAttCallProtectInstalled())) {
                Log.d(TAG, "Galvanor Enabled, NameId Info lookup. ", true);
                // Returns a partial CallerInfo now and reports the full result later to the
                // callback.
                final CallerInfo callerInfo = CallerInfoUtils.getCallerInfoForCall(mContext, call,
                        new NameIdCallbacks.NameIdFindInfoCallback(mContext, isIncoming,
                                new FindInfoCallback(isIncoming, false)));
                // The synchronous first pass builds an entry from the partial data and notifies
                // the new callback.
                findInfoQueryComplete(call, callerInfo, isIncoming, false);
            }
            else {
                final CallerInfo callerInfo = CallerInfoUtils.getCallerInfoForCall(mContext, call,
                        new FindInfoCallback(isIncoming, false));
                findInfoQueryComplete(call, callerInfo, isIncoming, false);
            }
        }
    }

    /**
     * Like findInfo, but it sends no immediate callback, skips the synchronous first pass and
     * redial check, and marks the query as a cache reuse, so the existing entry is refreshed when
     * the result arrives.
     */
    public void findInfoWithCache(Call call, boolean isIncoming,
            ContactInfoCacheCallback callback) {
        try {
            // Verify that we are called on the main thread.
            Preconditions.checkState(Looper.getMainLooper().getThread() == Thread.currentThread());
            Preconditions.checkNotNull(callback);
        } catch (IllegalStateException e) {
            Log.e(TAG, "IllegalStateException : " + e);
        }
        final String callId = call.getId();
        final ContactCacheEntry cacheEntry = mInfoMap.get(callId);
        final Set<ContactInfoCacheCallback> callBacks = mCallBacks.get(callId);

        if (cacheEntry != null) {
            Log.d(TAG, "findInfoForContactChanges Contact lookup. In memory cache hit; lookup ");
        }

        // A search already in progress just gains this callback.
        if (callBacks != null) {
            callBacks.add(callback);
        } else {
            final Set<ContactInfoCacheCallback> newCallBacks = Sets.newHashSet();
            newCallBacks.add(callback);
            mCallBacks.put(callId, newCallBacks);
            // Use cached entry and start local search to gather updates.
            if ((SemCscFeature.getInstance().getBoolean("CscFeature_Contact_SupportGalvaNor") && NameIdHelper.isGalvanorInstalled())) {
                Log.d(TAG, "Galvanor Enabled, NameId Info lookup. ", true);
                CallerInfoUtils.getCallerInfoForCall(mContext, call,
                        new NameIdCallbacks.NameIdFindInfoCallback(mContext, isIncoming,
                                new FindInfoCallback(isIncoming, true)));
            }
            else {
                CallerInfoUtils.getCallerInfoForCall(mContext, call,
                        new FindInfoCallback(isIncoming, true));
            }
        }
    }

    /**
     * Returns true when the call dials the same number as the saved redial call, after copying
     * that call's entry and starting a refresh; false leaves findInfo to search normally.
     */
    private boolean startContactInfoSearchForRedialCall(Call call, boolean isIncoming,
            ContactInfoCacheCallback callback) {
        boolean result = false;
        if (call != null) {
            Log.d(TAG, "perf - startContactInfoSearchForRedialCall " + call, true);
            // A call already marked as query-started is not reused again, so this path runs at
            // most once per call.
            if (call.isQueryStarted()) {
                Log.d(TAG, "skip startContactInfoSearchForRedialCall - querystarted", true);
                return false;
            } else {
                // A finished entry for this call needs no reuse.
                ContactCacheEntry info = getInfo(call.getId());
                if (info != null && info.queryCompleted) {
                    Log.d(TAG, "skip startContactInfoSearchForRedialCall - query completed", true);
                    return false;
                }
            }
            CallList callList = CallList.getInstance();
            Call redialCall = callList.getRedialCall();
            if (call != null && redialCall != null) {
                String formatedRedialNumber = PhoneNumberUtils.normalizeNumber(redialCall
                        .getNumber());
                String formatedNumber = PhoneNumberUtils.normalizeNumber(call.getNumber());
                Log.d(TAG, "startContactInfoSearchForRedialCall " + formatedRedialNumber + " "
                        + formatedNumber);
                // Numbers are compared after normalizeNumber removes formatting, so "555-0100" and
                // "5550100" match.
                if (TextUtils.equals(formatedRedialNumber, formatedNumber)) {
                    Log.d(TAG,
                            "skip startContactInfoSearchForRedialCall - number is same with previous call", true);
                    ContactCacheEntry previousEntry = getInfo(redialCall.getId());
                    Log.d(TAG, "skip startContactInfoSearchForRedialCall previousEntry   "
                            + previousEntry, true);
                    // Marks the call so later findInfo calls skip this redial path.
                    call.queryStarted();
                    // The new call id gets the earlier call's entry object, so both ids share one
                    // entry.
                    putContactInfoCache(call.getId(), previousEntry);
                    if (InCallUIFeature.hasFeature("agif_call_service")
                            && previousEntry != null) {
                        // The GIF enable state is reset on the reused entry so it can be evaluated
                        // again for the new call.
                        CoreAppsManager.getInstance().resetEnableState(previousEntry);
                    }
                    // Refreshes the reused entry with a cache-reuse query and registers the
                    // callback.
                    findInfoWithCache(call, isIncoming, callback);
                    // The redial record is consumed: its timeout is cleared and it is unset, so it
                    // matches only once.
                    CallList.getInstance().clearDisconnectedTimeoutEvent();
                    CallList.getInstance().setRedialCall(null);
                    result = true;
                }
            }
        }
        return result;
    }
}
