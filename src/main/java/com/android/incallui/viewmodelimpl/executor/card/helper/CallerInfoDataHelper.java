/*
 * Works out the name, number, photo and label shown for each call. It keeps one mutable
 * CallerInfoData per call id in a SparseArray, and every resolver reads and updates that entry in
 * place. Each public getCallerInfoDataFor... method is one resolution step that returns an RxJava
 * Maybe: it emits the shared entry when the step applies and completes empty otherwise. Most steps
 * skip a call whose entry already reports isCompleted, so the order in which steps are subscribed
 * decides which completing step wins. The contact, voicemail, roaming-center and CNAP steps end
 * with a forced formatting pass that rewrites only the display number.
 */
package com.android.incallui.viewmodelimpl.executor.card.helper;

import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.incallui.common.data.CompanionPrimaryCallerInfoData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.PresentationIds;
import com.android.incallui.model.callerid.roamingcenter.RoamingCenterNameDataSource;
import com.android.incallui.model.callerinfo.CallerInfoPriority;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.model.contactinfo.contact.ContactModel;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.feature.ui.UxClassificationConfig;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.wearable.WearableDataLayerDataSource;
import com.android.incallui.viewmodel.constants.StringResIds;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.data.CallerInfoPhotoData;
import com.android.incallui.viewmodel.ids.PhotoTypeIds;
import com.android.incallui.viewmodelimpl.R;

import io.reactivex.Maybe;

import java.util.Objects;
import java.util.Optional;

/**
 * One instance holds the cache for every call, and each resolver below mutates entries of that
 * shared cache rather than building separate results.
 */
public class CallerInfoDataHelper {
    private static final String TAG = "CallerInfoDataHelper";

    /**
     * Member Variable
     */
    private final ContactDataSource mContactRepository;
    /**
     * Supplies localized strings and the optional telephony and telecom models used for formatting
     * and voicemail checks.
     */
    private final SystemDataSource mSystemRepository;
    private final WearableDataLayerDataSource mWearableDataLayerRepository;
    private final RoamingCenterNameDataSource mRoamingCenterNameRepository;
    /**
     * When this feature is enabled, both formatting paths show the raw number instead of asking
     * the telephony model to format it.
     */
    private final Feature mDisablePhoneNumberFormattingFeature;
    /**
     * Decides between CDMA and non-CDMA wording for the unknown, restricted and empty-number
     * labels. It is set from vendor configuration in the constructor and can be replaced through
     * injectCallerLabelDependency.
     */
    private UxClassificationConfig.CallerLabelDependency mCallerLabelDependency;
    /**
     * Keyed by the int CallModel.getId(). Entries are created on first lookup and then changed in
     * place, so all Maybes for one call emit the same CallerInfoData object.
     */
    private SparseArray<CallerInfoData> mCallerInfoListByCallId = new SparseArray<>();

    /**
     * Constructor
     */
    public CallerInfoDataHelper(ModelsFactory modelsFactory) {
        mSystemRepository = modelsFactory.provideSystemRepository();
        mContactRepository = modelsFactory.provideContactRepository();
        mWearableDataLayerRepository = modelsFactory.provideWearableDataLayerRepository();
        mRoamingCenterNameRepository = modelsFactory.provideRoamingCenterNameRepository();

        // The feature repository is only needed here, so it is not kept as a field.
        final FeatureDataSource featureDataSource = modelsFactory.provideFeatureRepository();
        mDisablePhoneNumberFormattingFeature =
                featureDataSource.getDisablePhoneNumberFormattingFeature();
        mCallerLabelDependency =
                featureDataSource.getVendorConfiguration()
                        .getUxClassificationDelta()
                        .getCallerLabelDependency();
    }

    /**
     * After clearing, the next lookup for any call id builds a fresh entry, so earlier completion
     * marks no longer block the resolvers.
     */
    public void clear() {
        Logger.dbg(TAG, "clear");
        mCallerInfoListByCallId.clear();
    }

    public void injectCallerInfoListByCallId(
            SparseArray<CallerInfoData> callerInfoListByCallId) {
        // The given array is stored as is, not copied, so later lookups, creations and clear() all
        // act on the caller's own array.
        mCallerInfoListByCallId = callerInfoListByCallId;
    }

    public void injectCallerLabelDependency(UxClassificationConfig.CallerLabelDependency dependency) {
        // Replaces the vendor-configured dependency, which changes the CDMA check used by the
        // presentation and unknown steps from then on.
        mCallerLabelDependency = dependency;
    }

    /**
     * This is a lookup-or-create, so it never returns null. On a miss createCallerInfoData builds
     * and caches a new entry, so even read-only callers can add to the cache.
     */
    public CallerInfoData getCallerInfoDataByCallModel(CallModel callModel) {
        final CallerInfoData callerInfoData = mCallerInfoListByCallId.get(callModel.getId());
        return callerInfoData == null ? createCallerInfoData(callModel) : callerInfoData;
    }

    /**
     * Seeds a new entry with the call's string id and number, and records the call's own display
     * name as the name presentation. The put replaces any entry already cached for the id, which
     * drops its completed state and every earlier resolver change.
     */
    public CallerInfoData createCallerInfoData(CallModel callModel) {
        final CallerInfoData callerInfoData =
                new CallerInfoData(callModel.getStringId(), callModel.getNumber());
        callerInfoData.setCallerNamePresentation(getCallerDisplayName(callModel));
        mCallerInfoListByCallId.put(callModel.getId(), callerInfoData);
        return callerInfoData;
    }

    /**
     * Because it goes through getCallerInfoDataByCallModel, checking completion also creates the
     * cache entry when none exists yet.
     */
    private boolean isCallerInfoDataCompleted(CallModel callModel) {
        return getCallerInfoDataByCallModel(callModel).isCompleted();
    }

    public Maybe<CallerInfoData> getCallerInfoDataForEmergency(CallModel callModel) {
        // The step applies only to emergency numbers that carry no display name of their own. A
        // named emergency call is left to the CNAP or presentation steps. This step does not check
        // completion, so it can overwrite an entry another step already finished.
        if (!callModel.isEmergencyNumber()
                || !TextUtils.isEmpty(getCallerDisplayName(callModel))) {
            return Maybe.empty();
        }

        return Maybe.fromCallable(
                () -> {
                    Logger.dbg(TAG, "getCallerInfoDataForEmergency");
                    // A null number becomes "", so this path never sets a null display number.
                    final String number = Optional.ofNullable(callModel.getNumber()).orElse("");
                    return getCallerInfoDataByCallModel(callModel)
                            .setDisplayName(
                                    StringResIds.CallerNameLabelRes.EMERGENCY.getString(
                                            mSystemRepository))
                            .setDisplayNumber(number)
                            .markAsEmergency()
                            .markAsComplete()
                            .setCallerInfoType(CallerInfoPriority.EMERGENCY);
                });
    }

    public String getCallerDisplayName(CallModel callModel) {
        // Every name check in this class goes through this single delegate, so emergency,
        // presentation, CNAP and createCallerInfoData all agree on what counts as having a name.
        return CallModelUtils.getCallerDisplayName(callModel);
    }

    public boolean isConferenceCall(CallModel callModel) {
        // A call counts as a conference if any one of the three checks holds, including group
        // calls. The conference step below filters group calls back out.
        return callModel.isConferenceCall()
                || CallModelUtils.isGroupCall(callModel)
                || CallModelUtils.isCmcConferenceCall(callModel);
    }

    public Maybe<CallerInfoData> getCallerInfoDataForConference(CallModel callModel) {
        // Group calls are excluded here because getCallerInfoDataForGroupCall handles them, so at
        // most one of the two steps emits for a given call.
        if (!isConferenceCall(callModel) // not conference call
                || CallModelUtils.isGroupCall(callModel)) { // group call
            return Maybe.empty();
        }

        // fromCallable defers the cache mutation until subscription, so building the Maybe alone
        // changes nothing.
        return Maybe.fromCallable(
                () -> {
                    Logger.dbg(TAG, "getCallerInfoDataForConference");

                    final int childrenCount = callModel.getChildrenCount();
                    final CallerInfoData callerInfoData =
                            getCallerInfoDataByCallModel(callModel);

                    // 1. set default conference data
                    callerInfoData
                            .setDisplayPhoto(
                                    new CallerInfoPhotoData()
                                            .setPhotoTypeId(PhotoTypeIds.CONFERENCE))
                            .setDisplayName(
                                    StringResIds.CallerNameLabelRes.CONFERENCE.getString(
                                            mSystemRepository))
                            .setDisplayNumber("")
                            .markAsConference()
                            .markAsComplete()
                            .setCallerInfoType(CallerInfoPriority.CONFERENCE);

                    // 2. show the participant count as the display number
                    if (childrenCount > 0) {
                        // The conference number label is used as a format string with the
                        // participant count. For example, childrenCount 4 puts 4 into that label.
                        // With 0 children the display number stays the "" set above.
                        final String displayNumber =
                                String.format(
                                        StringResIds.PhoneNumberLabelRes.CONFERENCE.getString(
                                                mSystemRepository),
                                        childrenCount);
                        callerInfoData.setDisplayNumber(displayNumber);
                    }

                    return callerInfoData;
                });
    }

    public Maybe<CallerInfoData> getCallerInfoDataForGroupCall(CallModel callModel) {
        if (!CallModelUtils.isGroupCall(callModel)) { // not group call
            return Maybe.empty();
        }

        return Maybe.fromCallable(
                () -> {
                    Logger.dbg(TAG, "getCallerInfoDataForGroupCall");

                    // extract the group call members' number from extra
                    int childrenCount = callModel.getChildrenCount();
                    // With no child calls reported, the count falls back to 1 for a single group
                    // call, or to the number of members listed in the outgoing group-call extra.
                    if (childrenCount == 0) {
                        if (CallModelUtils.isSingleGroupCall(callModel)) {
                            Logger.dbg(TAG, "getCallerInfoDataForGroupCall: single group call");
                            childrenCount = 1;
                        } else {
                            // The outgoing group-call extra is read only while the call is
                            // outgoing or in call. In every other state it is treated as null and
                            // the count stays 0.
                            final String groupCallMembers =
                                    Optional.ofNullable(
                                            callModel.getCallModelState().isOutgoingOrIncall()
                                                    ? callModel.getCallModelExtras()
                                                    .getOutgoingGroupCallInfo()
                                                    : null).orElse(null);
                            // The split pattern is an escaped "$" because split takes a regular
                            // expression. For example, "a$b$c" gives 3 members, so childrenCount
                            // becomes 3.
                            final String[] members =
                                    Optional.ofNullable(groupCallMembers)
                                            .map(s -> s.split("\\$"))
                                            .orElse(null);
                            // When the extra is null the count keeps its earlier value of 0.
                            if (members != null && members.length > 0) {
                                childrenCount = members.length;
                            }
                        }
                    }

                    // The final count feeds both display branches below, so the video and voice
                    // labels always show the same number.
                    final int totalCallCount = childrenCount;
                    final CallerInfoData callerInfoData =
                            getCallerInfoDataByCallModel(callModel);

                    // 1. set default group call data
                    callerInfoData
                            .setDisplayPhoto(
                                    new CallerInfoPhotoData()
                                            .setPhotoTypeId(PhotoTypeIds.CONFERENCE))
                            .markAsConference()
                            .markAsComplete()
                            .setCallerInfoType(CallerInfoPriority.GROUP_CALL);

                    // 2. set display name and number according to the video state
                    if (callModel.isVideoStateEnabled()) {
                        // For video, the count is appended to the name in parentheses and the
                        // number line is cleared. For example, 3 members gives the group video
                        // label followed by "(3)".
                        callerInfoData.setDisplayName(
                                StringResIds.PhoneNumberLabelRes.GROUP_VIDEO_CALL.getString(
                                        mSystemRepository)
                                        + "(" + totalCallCount + ")");
                        callerInfoData.setDisplayNumber("");
                    } else {
                        callerInfoData.setDisplayName(
                                StringResIds.PhoneNumberLabelRes.GROUP_CALL.getString(
                                        mSystemRepository));
                        // For voice, the count goes into the number line through the same
                        // conference format string the conference step uses.
                        String displayNumber =
                                String.format(
                                        StringResIds.PhoneNumberLabelRes.CONFERENCE.getString(
                                                mSystemRepository),
                                        totalCallCount);
                        callerInfoData.setDisplayNumber(displayNumber);
                    }

                    return callerInfoData;
                });
    }

    public Maybe<CallerInfoData> getCallerInfoDataForPresentation(CallModel callModel) {
        // The step yields to any earlier step that already completed this entry.
        if (isCallerInfoDataCompleted(callModel)) {
            return Maybe.empty();
        }

        // 1. check the presentation
        final PresentationIds presentationId = callModel.getNumberPresentationIds();
        // Both null and "" count as an empty number.
        final boolean isEmptyNumber = TextUtils.isEmpty(callModel.getNumber());

        // 1-1. if the number is available and allowed, return empty
        if (!isEmptyNumber && presentationId == PresentationIds.ALLOWED) {
            // A visible, allowed number needs no presentation label, so later steps such as
            // contact lookup or formatting handle it.
            return Maybe.empty();
        }

        // 1-2. if the display name is available, return to next priority
        if (!TextUtils.isEmpty(getCallerDisplayName(callModel))) {
            // The number is hidden or missing but the call carries a name, so the CNAP step takes
            // over. It rechecks completion and the name, then runs the forced formatting pass.
            return getCallerInfoDataForCnap(callModel);
        }

        return Maybe.fromCallable(
                () -> {
                    // 2. if the number is empty or not-allowed, set the caller info data
                    // 2-1. set the default presentation data
                    final CallerInfoData callerInfoData =
                            getCallerInfoDataByCallModel(callModel);
                    // Photo and number are cleared and the generic EMPTY label is set first. It
                    // stays only when none of the branches below match, for example a non-empty
                    // number whose presentation is none of the listed values.
                    callerInfoData
                            .setDisplayPhoto(null)
                            .setDisplayNumber(null)
                            .setDisplayName(
                                    StringResIds.PhoneNumberLabelRes.EMPTY.getString(
                                            mSystemRepository))
                            .markAsComplete()
                            .setCallerInfoType(CallerInfoPriority.PRESENTATION);

                    // 2-2. update display name according to the presentation id
                    if (presentationId == PresentationIds.UNKNOWN) {
                        Logger.dbg(TAG, "getCallerInfoDataForPresentation: unknown");

                        // Unknown presentation uses the CDMA wording only when the caller-label
                        // dependency reports CDMA. The empty-number branch below picks its label
                        // the same way.
                        final String displayName =
                                mCallerLabelDependency.isCdma()
                                        ? StringResIds.PhoneNumberLabelRes.UNKNOWN_CDMA.getString(
                                        mSystemRepository)
                                        : StringResIds.PhoneNumberLabelRes.UNKNOWN.getString(
                                                mSystemRepository);

                        callerInfoData.setDisplayName(displayName);
                    } else if (presentationId == PresentationIds.RESTRICTED) {
                        Logger.dbg(TAG, "getCallerInfoDataForPresentation: restricted");

                        final String displayName =
                                mCallerLabelDependency.isCdma()
                                        ? StringResIds.PhoneNumberLabelRes.RESTRICTED_CDMA.getString(
                                        mSystemRepository)
                                        : StringResIds.PhoneNumberLabelRes.RESTRICTED.getString(
                                                mSystemRepository);

                        callerInfoData.setDisplayName(displayName);
                    } else if (presentationId == PresentationIds.PAYPHONE) {
                        Logger.dbg(TAG, "getCallerInfoDataForPresentation: payphone");

                        // Payphone has one label with no CDMA variant.
                        final String displayName =
                                StringResIds.PhoneNumberLabelRes.PAYPHONE.getString(
                                        mSystemRepository);

                        callerInfoData.setDisplayName(displayName);
                    } else if (isEmptyNumber) {
                        Logger.dbg(TAG, "getCallerInfoDataForPresentation: empty");

                        final String displayName =
                                mCallerLabelDependency.isCdma()
                                        ? StringResIds.PhoneNumberLabelRes.UNKNOWN_CDMA.getString(
                                                mSystemRepository)
                                        : StringResIds.PhoneNumberLabelRes.UNKNOWN.getString(
                                                mSystemRepository);

                        callerInfoData.setDisplayName(displayName);
                    }

                    return callerInfoData;
                });
    }

    public Maybe<CallerInfoData> getCallerInfoDataForVoiceMail(CallModel callModel) {
        if (isCallerInfoDataCompleted(callModel)) {
            return Maybe.empty();
        }

        // 1. check the voice mail number
        final CallModelDetails callModelDetails = callModel.getCallModelDetails();
        // Without a telecom model, or when isVoiceMailNumber emits false or nothing, the chain
        // completes empty. It also completes empty when no alpha tag is found for the
        // subscription, so a voicemail number without a tag is left to later steps.
        return mSystemRepository
                .getTelecomManagerModel()
                .map(
                        telecomManagerModel ->
                                telecomManagerModel.isVoiceMailNumber(
                                        callModelDetails.getAccountHandle(),
                                        callModel.getNumber(),
                                        callModelDetails.getHandle()))
                .orElse(Maybe.empty())
                .filter((isVoiceMail) -> isVoiceMail)
                .flatMap((isVoiceMail) -> getVoiceMailAlphaTag(callModel))
                .flatMap(
                        alphaTag -> {
                            Logger.dbg(TAG, "getCallerInfoDataForVoiceMail");

                            // The alpha tag becomes the name and the photo and number are cleared.
                            // The forced formatting pass that follows normally writes the number
                            // back. defaultIfEmpty keeps the null number only when that pass emits
                            // nothing.
                            return Maybe.just(
                                    getCallerInfoDataByCallModel(callModel)
                                            .setDisplayPhoto(null)
                                            .setDisplayName(alphaTag)
                                            .setDisplayNumber(null)
                                            .markAsVoiceMail()
                                            .markAsComplete()
                                            .setCallerInfoType(CallerInfoPriority.VOICE_MAIL));
                        })
                .flatMap(
                        callerInfoData ->
                                getCallerInfoDataForFormattingForcibly(callModel)
                                        .defaultIfEmpty(callerInfoData));
    }

    private Maybe<String> getVoiceMailAlphaTag(CallModel callModel) {
        // A null subscription id is passed on as -1.
        final int subscriptionId = Optional.ofNullable(callModel.getSubscriptionId()).orElse(-1);
        // The result is empty when the telephony model is absent.
        return mSystemRepository
                .getTelephonyManagerModel()
                .map(
                        telephonyManagerModel ->
                                telephonyManagerModel.getVoiceMailAlphaTag(subscriptionId))
                .orElse(Maybe.empty());
    }

    public Maybe<CallerInfoData> getCallerInfoDataForContact(CallModel callModel) {
        // The contact lookup is the only source here. If no ContactModel is emitted, the whole
        // step completes empty and the entry is left untouched.
        if (isCallerInfoDataCompleted(callModel)) {
            return Maybe.empty();
        }

        // 1. search on contact db
        return mContactRepository
                .getContactModelByCallModel(callModel)
                .flatMap(
                        contactModel -> {
                            // Name, number, phone type label, profile icon and contact uri all
                            // come from the contact row, and the entry is marked complete with
                            // CONTACT priority before any photo is chosen.
                            Logger.dbg(TAG, "getCallerInfoDataForContact");

                            // 1-1. update the processing caller info data
                            final CallerInfoData callerInfoData =
                                    getCallerInfoDataByCallModel(callModel)
                                            .setDisplayName(contactModel.getDisplayName())
                                            .setDisplayNumber(contactModel.getNumber())
                                            .setPhoneType(getPhoneType(contactModel))
                                            .setProfileIcon(getProfileIcon(contactModel))
                                            .setContactUri(contactModel.getContactIdUri())
                                            .markAsContact()
                                            .markAsComplete()
                                            .setCallerInfoType(CallerInfoPriority.CONTACT);
                            // A display name that the contacts provider derived from the phone
                            // number is flagged, so the name is known to be just the number.
                            if (contactModel.getDisplayNameSource()
                                    == ContactsContract.DisplayNameSources.PHONE) {
                                callerInfoData.markAsNameIsNumber();
                            }

                            // 1-2. if exist the photo, return
                            if (contactModel.getPhotoUri() != null) {
                                // A stored contact photo wins and the preset-image query is
                                // skipped.
                                callerInfoData.setDisplayPhoto(
                                        new CallerInfoPhotoData()
                                                .setPhotoTypeId(PhotoTypeIds.PHOTO)
                                                .setMainPhotoUri(contactModel.getPhotoUri()));
                                return Maybe.just(callerInfoData);
                            }

                            // 1-3. if there is no photo, check the default image
                            return mContactRepository.getContactPresetImage(callModel)
                                    .flatMap(drawable -> {
                                        // Only a photo-less contact reaches the preset image. It
                                        // is shown as NO_PHOTO carrying the drawable.
                                        Logger.dbg(TAG, " getCallerInfoDataForContact"
                                                + " getContactPresetImage: ");

                                        // 1-3-1. if exist the default image, use it
                                        callerInfoData.setDisplayPhoto(
                                                new CallerInfoPhotoData()
                                                        .setPhotoTypeId(PhotoTypeIds.NO_PHOTO)
                                                        .setPhotoDrawable(drawable));
                                        // When the preset query emits nothing, defaultIfEmpty
                                        // passes the entry on with its display photo left as it
                                        // was.
                                        return Maybe.just(callerInfoData);
                                    }).defaultIfEmpty(callerInfoData);
                        })
                .flatMap(
                        callerInfoData ->
                                getCallerInfoDataForFormattingForcibly(callModel)
                                        .defaultIfEmpty(callerInfoData));
    }

    private String getPhoneType(ContactModel contactModel) {
        // A custom label stored on the contact wins over any type-based label.
        String phoneTypeLabel = contactModel.getLabel();

        if (TextUtils.isEmpty(phoneTypeLabel)) {
            final int type = contactModel.getType();
            // Type 0 gets the generic phone label. Any other type is mapped through
            // getPhoneTypeLabelResource.
            if (type == 0) {
                phoneTypeLabel =
                        mSystemRepository.getString(R.string.phone_type_label_phone);
            } else {
                phoneTypeLabel =
                        mSystemRepository.getString(getPhoneTypeLabelResource(type));
            }
        }

        return phoneTypeLabel;
    }

    private Integer getProfileIcon(ContactModel contactModel) {
        // Only user types 1, 2 and 3 map to an icon. Every other value returns null, so the entry
        // gets no profile icon.
        Integer profileIconResId = null;

        final int userType = contactModel.getUserType();
        if (userType == 3) { // knox folder
            profileIconResId = R.drawable.knox_ic_setupwizard_folder;
        } else if (userType == 2) { // knox pre
            profileIconResId = R.drawable.knox_ic_setupwizard_pre;
        } else if (userType == 1) { // knox basic
            profileIconResId = R.drawable.knox_ic_setupwizard_basic;
        }

        return profileIconResId;
    }

    private int getPhoneTypeLabelResource(final int type) {
        final int typeLabelResource;
        // Types with their own strings in this module map to local resources.
        switch (type) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_MAIN: // type == 12
                typeLabelResource = R.string.phone_type_label_main;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME: // type == 1
                typeLabelResource = R.string.phone_type_label_home;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: // type == 2
                typeLabelResource = R.string.phone_type_label_mobile;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK: // type == 3
                typeLabelResource = R.string.phone_type_label_work;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK: // type == 4
                typeLabelResource = R.string.phone_type_label_work_fax;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME: // type == 5
                typeLabelResource = R.string.phone_type_label_home_fax;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_PAGER: // type == 6
                typeLabelResource = R.string.phone_type_label_pager;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_CALLBACK: // type == 8
                typeLabelResource = R.string.phone_type_label_callback;
                break;
            case ContactsContract.CommonDataKinds.Phone.TYPE_OTHER: // type == 7
                typeLabelResource = R.string.phone_type_label_other;
                break;
            default:
                Logger.error(TAG, "default:" + type);
                // Any other type falls back to the platform's label resource for that type, and
                // the unmapped value is logged as an error.
                typeLabelResource = ContactsContract.CommonDataKinds.Phone.getTypeLabelResource(type);
                break;
        }
        return typeLabelResource;
    }

    public Maybe<CallerInfoData> getCallerInfoDataForRAD(CallModel callModel) {
        // This step yields to any earlier step that already completed the entry. It never marks
        // the entry complete itself, so later steps still run after it.
        if (isCallerInfoDataCompleted(callModel)) {
            return Maybe.empty();
        }

        // A null RAD number becomes "" so that one emptiness check covers both null and "".
        final String radNumber = callModel.getRadNumber() != null ?
                callModel.getRadNumber() : "";
        if (TextUtils.isEmpty(radNumber)) {
            return Maybe.empty();
        }

        Logger.dbg(TAG, "getCallerInfoDataForRAD");

        // Only the display number and the RAD priority change here. The step completes empty when
        // the telephony model is absent or formatNumber emits nothing. The flatMap delays the
        // cache update until a formatted value arrives.
        return mSystemRepository
                .getTelephonyManagerModel()
                .map(telephonyManagerModel -> telephonyManagerModel.formatNumber(radNumber))
                .orElse(Maybe.empty())
                .flatMap(
                        formattedRadNumber ->
                                Maybe.just(
                                        getCallerInfoDataByCallModel(callModel)
                                                .setDisplayNumber(formattedRadNumber)
                                                .setCallerInfoType(CallerInfoPriority.RAD)));
    }

    public Maybe<CallerInfoData> getCallerInfoDataForFormatting(CallModel callModel) {
        // Like RAD, this step does not mark the entry complete, so it only supplies a fallback
        // number for an entry no naming step has finished.
        if (isCallerInfoDataCompleted(callModel)) {
            return Maybe.empty();
        }

        // 1-1. return, if the number is empty
        final String number = Optional.ofNullable(callModel.getNumber()).orElse("");
        // A call with no number gets nothing from this step. The presentation and unknown steps
        // cover that case.
        if (TextUtils.isEmpty(number)) {
            return Maybe.empty();
        }

        // 1-2. if formatting is disabled, use the original number
        if (mDisablePhoneNumberFormattingFeature.isEnabled()) {
            return Maybe.fromCallable(
                    () -> {
                        Logger.dbg(
                                TAG,
                                "getCallerInfoDataForFormatting:" + " formatting is disabled");
                        return getCallerInfoDataByCallModel(callModel)
                                .setDisplayNumber(number)
                                .setCallerInfoType(CallerInfoPriority.NUMBER);
                    });
        }

        // 1-3. if formatting is enabled, format and use
        return mSystemRepository
                .getTelephonyManagerModel()
                .map(telephonyManagerModel -> telephonyManagerModel.formatNumber(number))
                .orElse(Maybe.just(number))
                .flatMap(
                        formattedNumber -> {
                            // Without a telephony model the raw number is passed through via
                            // Maybe.just, and it is still tagged FORMAT_NUMBER. If formatNumber
                            // completes empty, the whole step completes empty.
                            Logger.dbg(TAG, "getCallerInfoDataForFormatting");

                            return Maybe.just(
                                    getCallerInfoDataByCallModel(callModel)
                                            .setDisplayNumber(formattedNumber)
                                            .setCallerInfoType(
                                                    CallerInfoPriority.FORMAT_NUMBER));
                        });
    }

    /**
     * Unlike the public steps, this pass skips the completion check and leaves the caller info
     * type alone. It can therefore rewrite the number of an entry a naming step has just
     * completed.
     */
    private Maybe<CallerInfoData> getCallerInfoDataForFormattingForcibly(
            CallModel callModel) {
        final String radNumber = callModel.getRadNumber() != null ?
                callModel.getRadNumber() : "";
        // A non-empty RAD number is preferred over the call's own number. For example, RAD "" and
        // number "5551234" formats "5551234", while any non-empty RAD value replaces it. With
        // neither present the number is "".
        final String number = TextUtils.isEmpty(radNumber)
                ? Optional.ofNullable(callModel.getNumber()).orElse("")
                : radNumber;

        // 1. if formatting is disabled, use the original number
        if (mDisablePhoneNumberFormattingFeature.isEnabled()) {
            return Maybe.fromCallable(
                    () -> {
                        Logger.dbg(
                                TAG,
                                "getCallerInfoDataForFormattingForcibly: "
                                        + "formatting is disabled");
                        // With formatting disabled, the chosen number is written as is. Only the
                        // display number changes.
                        return getCallerInfoDataByCallModel(callModel).setDisplayNumber(number);
                    });
        }

        // 2. if formatting is enabled, format and use
        return mSystemRepository
                .getTelephonyManagerModel()
                .map(telephonyManagerModel -> telephonyManagerModel.formatNumber(number))
                .orElse(Maybe.just(number))
                .flatMap(
                        formattedNumber -> {
                            Logger.dbg(TAG, "getCallerInfoDataForFormattingForcibly");

                            // If the telephony model is absent the unformatted number is written.
                            // An empty formatNumber result makes this pass emit nothing, and
                            // callers then keep their own entry through defaultIfEmpty.
                            return Maybe.just(
                                    getCallerInfoDataByCallModel(callModel)
                                            .setDisplayNumber(formattedNumber));
                        });
    }

    public Maybe<CallerInfoData> getCallerInfoDataForRoamingCenter(CallModel callModel) {
        // The step yields to an earlier completed entry. Otherwise the call number, or "" when
        // null, is looked up in the roaming-center source.
        if (isCallerInfoDataCompleted(callModel)) {
            return Maybe.empty();
        }

        final String number = Optional.ofNullable(callModel.getNumber()).orElse("");
        return mRoamingCenterNameRepository
                .getRoamingCenterName(number)
                .flatMap(
                        roamingCenterName -> {
                            // An empty or null name from the source counts as no match, so the
                            // entry stays unchanged and later steps can still run.
                            if (TextUtils.isEmpty(roamingCenterName)) {
                                return Maybe.empty();
                            }

                            Logger.dbg(TAG, "getCallerInfoDataForRoamingCenter");

                            // The roaming-center name becomes the display name and completes the
                            // entry. The number is then set by the forced formatting pass.
                            return Maybe.just(
                                    getCallerInfoDataByCallModel(callModel)
                                            .setDisplayName(roamingCenterName)
                                            .markAsComplete()
                                            .setCallerInfoType(
                                                    CallerInfoPriority.ROAMING_CENTER));
                        })
                .flatMap(
                        callerInfoData ->
                                getCallerInfoDataForFormattingForcibly(callModel)
                                        .defaultIfEmpty(callerInfoData));
    }

    public Maybe<CallerInfoData> getCallerInfoDataForCnap(CallModel callModel) {
        if (isCallerInfoDataCompleted(callModel)) {
            return Maybe.empty();
        }

        // The call's own display name is read once, outside the callable, and the same value is
        // written into the entry when the Maybe is subscribed.
        final String displayName = getCallerDisplayName(callModel);
        if (TextUtils.isEmpty(displayName)) {
            return Maybe.empty();
        }

        // The name and CNAP priority are applied on subscription. The forced formatting pass then
        // fills the number, and defaultIfEmpty keeps the entry if formatting emits nothing.
        return Maybe.fromCallable(
                () -> {
                    Logger.dbg(TAG, "getCallerInfoDataForCnap");

                    return getCallerInfoDataByCallModel(callModel)
                            .setDisplayName(displayName)
                            .markAsComplete()
                            .setCallerInfoType(CallerInfoPriority.CNAP);
                }).flatMap(
                        callerInfoData ->
                                getCallerInfoDataForFormattingForcibly(callModel)
                                        .defaultIfEmpty(callerInfoData));
    }

    public Maybe<CallerInfoData> getCallerInfoDataForUnknown(CallModel callModel) {
        // The step yields to an earlier completed entry. It applies only when the call has no
        // number at all.
        if (isCallerInfoDataCompleted(callModel)) {
            return Maybe.empty();
        }

        if (!TextUtils.isEmpty(callModel.getNumber())) {
            return Maybe.empty();
        }

        Logger.dbg(TAG, "getCallerInfoDataForUnknown");

        // The label uses the CDMA wording only when the caller-label dependency reports CDMA, the
        // same as the presentation step.
        final String displayName =
                mCallerLabelDependency.isCdma()
                        ? StringResIds.PhoneNumberLabelRes.UNKNOWN_CDMA.getString(mSystemRepository)
                        : StringResIds.PhoneNumberLabelRes.UNKNOWN.getString(mSystemRepository);
        // Maybe.just is built eagerly, so the entry is changed as soon as this method runs, even
        // if the result is never subscribed. The entry is not marked complete.
        return Maybe.just(
                getCallerInfoDataByCallModel(callModel)
                        .setDisplayName(displayName)
                        .setCallerInfoType(CallerInfoPriority.UNKNOWN));
    }

    public Maybe<CallerInfoData> getCallerInfoDataForWearableDataLayer(CallModel callModel) {
        // The completion check is skipped here. Companion data may replace a completed entry as
        // long as its current type orders at or above COMPANION.
        final CallerInfoData callerInfoData = getCallerInfoDataByCallModel(callModel);
        // Entries whose type orders below COMPANION in CallerInfoPriority keep their data, and the
        // step completes empty.
        if (callerInfoData.getCallerInfoType().compareTo(CallerInfoPriority.COMPANION) < 0) {
            return Maybe.empty();
        }

        final String companionCallerName =
                Optional.ofNullable(getCompanionPrimaryCallerName()).orElse("");
        final String currentCallerName =
                Optional.ofNullable(callerInfoData.getDisplayName()).orElse("");
        // The step applies only when the companion offers a non-empty name that differs from the
        // name already shown. Comparing against "" instead of null keeps a missing current name
        // from matching.
        if (TextUtils.isEmpty(companionCallerName)
                || Objects.equals(currentCallerName, companionCallerName)) {
            return Maybe.empty();
        }

        // use companion primary caller info data
        return Maybe.fromCallable(
                () -> {
                    Logger.dbg(TAG, "getCallerInfoDataForWearableDataLayer");

                    // The companion name replaces the display name and the number is cleared. No
                    // formatting pass follows, so the number stays null.
                    return getCallerInfoDataByCallModel(callModel)
                            .setDisplayName(companionCallerName)
                            .setDisplayNumber(null)
                            .markAsCompanionData()
                            .markAsComplete()
                            .setCallerInfoType(CallerInfoPriority.COMPANION);
                });
    }

    /**
     * This returns null when the wearable data layer has no companion data. The caller turns that
     * null into "", which disables the wearable step.
     */
    private String getCompanionPrimaryCallerName() {
        final CompanionPrimaryCallerInfoData companionPrimaryCallerInfoData =
                mWearableDataLayerRepository.getCompanionPrimaryCallerInfoData();
        if (companionPrimaryCallerInfoData == null) {
            return null;
        }

        // Labels are tried in a fixed order: incoming first, then active, then background. The
        // first non-empty one is used, and if all three are empty the last one is returned as it
        // is.
        String primaryCallerName = companionPrimaryCallerInfoData.getIncomingLabel();
        if (TextUtils.isEmpty(primaryCallerName)) {
            primaryCallerName = companionPrimaryCallerInfoData.getActiveLabel();
        }
        if (TextUtils.isEmpty(primaryCallerName)) {
            primaryCallerName = companionPrimaryCallerInfoData.getBackgroundLabel();
        }

        return primaryCallerName;
    }
}
