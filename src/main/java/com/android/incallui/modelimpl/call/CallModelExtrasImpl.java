/*
 * Turns the two Bundles of a telecom call, its intent extras and its call extras, into fixed typed
 * values exposed through CallModelExtras. The constructor stores both bundles, then runs one
 * private parser per field. Each parser wraps its bundle in Optional, so a null bundle yields a
 * default instead of an exception, and a few fields fall back from one bundle to the other or read
 * a nested OEM extras bundle. After construction the getters just return the stored fields.
 * getEmpty gives an instance with no bundles, and equals and hashCode compare the parsed values,
 * not the bundles.
 */
package com.android.incallui.modelimpl.call;

import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.PhoneAccountHandle;
import android.telecom.PhoneAccountSuggestion;

import com.android.incallui.common.builder.EqualsBuilder;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.call.CallTechnologyType;
import com.android.incallui.model.call.session.GroupCallType;
import com.android.incallui.model.common.LogStringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

public class CallModelExtrasImpl implements CallModelExtras {

    private static final String TAG = "CallModelExtrasImpl";

    /**
     * Builds a new instance on every call, holding the no-bundle defaults; unlike the Call.Details
     * path, it parses nothing and writes no log lines.
     */
    public static CallModelExtrasImpl getEmpty() {
        return new CallModelExtrasImpl();
    }

    /**
     * Both bundles may be null. They are read only by the parse methods during construction and by
     * the eng log string; no getter returns them, and equals and hashCode ignore them.
     */
    private final Bundle mExtras;
    private final Bundle mIntentExtras;
    private final List<PhoneAccountHandle> mPhoneAccountHandleList;
    private final PhoneAccountHandle mCallBackPhoneAccountHandle;
    private final CallTechnologyType mCallTechnologyType;
    private final boolean mIsAssistedDialing;
    private final String mRadDisplayNumberForOutgoing;
    private final int mCmcDeviceType;
    private final int mCmcPdCallType;
    private final boolean mIsConferenceParticipant;
    private final boolean mIsAnsweredWithSpeaker;
    private final boolean mIsStartCallWithRtt;
    /**
     * Kept apart from mBixbyClientTaskId because Bundle.getInt returns 0 both for a stored 0 and
     * for a missing key, so only this flag, taken from containsKey, tells the two apart.
     */
    private final boolean mHasBixbyClientTaskId;
    private final int mBixbyClientTaskId;
    private final long mUserSelectedContactId;
    private final boolean mIsGroupCall;
    private final boolean mIsSingleGroupCall;
    private final boolean mIsRttDisabled;
    private final Uri mOriginalHandle;
    private final int mAudioRxTrackId;
    private final String mOutgoingGroupCallInfo;
    private final GroupCallType mGroupCallType;
    /**
     * Is -1 both when the call extras are null and when they lack the phone id key, since both
     * paths default to -1.
     */
    private final int mExtraPhoneId;
    private final boolean mIsDualHeadset;
    private final Icon mCallComponentIcon;
    private final String mCallComponentLabel;

    /**
     * callDetails must not be null; either bundle it returns may be null, and the parsers turn
     * that into defaults.
     */
    CallModelExtrasImpl(final Call.Details callDetails) {
        this(callDetails.getIntentExtras(), callDetails.getExtras());
    }

    private CallModelExtrasImpl(final Bundle intentExtras, final Bundle extras) {
        // Both bundles must be assigned before any parse call, since every parser reads these
        // final fields; a parser run earlier would see null and silently return its default. The
        // parsers read only the bundles, not each other's fields, so their order among themselves
        // does not matter.
        mIntentExtras = intentExtras;
        mExtras = extras;
        mPhoneAccountHandleList = parsePhoneAccountHandleList();
        mCallBackPhoneAccountHandle = parseCallBackPhoneAccountHandle();
        mIsAssistedDialing = parseExtraAssistedDialing();
        mIsStartCallWithRtt = parseStartCallWithRtt();
        mHasBixbyClientTaskId = parseHasBixbyClientTaskId();
        mBixbyClientTaskId = parseBixbyClientTaskId();
        mUserSelectedContactId = parseUserSelectedContactId();
        mCallTechnologyType = parseCallTechnologyType();
        mIsConferenceParticipant = parseExtraIsConferenceParticipant();
        mIsAnsweredWithSpeaker = parseExtraIsAnsweredWithSpeaker();
        mRadDisplayNumberForOutgoing = parseRadDisplayNumber();
        mCmcDeviceType = parseCmcDeviceType();
        mCmcPdCallType = parseCmcPdCallType();
        mIsGroupCall = parseExtraIsGroupCall();
        mIsSingleGroupCall = parseExtraIsSingleGroupCall();
        mIsRttDisabled = parseExtraIsRttDisabled();
        mOriginalHandle = parseExtraOriginalHandle();
        mAudioRxTrackId = parseExtraAudioRxTrackId();
        mOutgoingGroupCallInfo = parseOutgoingGroupCallInfo();
        // The raw int is 0 when the extras or the key are missing, and
        // GroupCallType.findGroupCallType maps it to the enum value.
        mGroupCallType = GroupCallType.findGroupCallType(parseExtraGroupCallType());
        mExtraPhoneId = parseExtraPhoneId();
        mIsDualHeadset = parseExtraIsDualHeadset();
        mCallComponentIcon = parseExtraCallComponentIcon();
        mCallComponentLabel = parseExtraCallComponentLabel();

        // Must stay after the CMC fields are set, because it logs mCmcDeviceType and
        // mCmcPdCallType and would otherwise print 0 for both.
        printCmcExtras();

        // Logs both raw bundles through bundleToString, so a null bundle shows as {NULL} and an
        // empty one as {EMPTY}.
        Logger.eng(TAG, callExtraBundlesToString());
    }

    /**
     * Every value except mGroupCallType matches what the parsers return for two null bundles;
     * mGroupCallType is set to INVALID directly instead of being mapped from 0 by
     * findGroupCallType.
     */
    private CallModelExtrasImpl() {
        mExtras = null;
        mIntentExtras = null;
        mPhoneAccountHandleList = new ArrayList<>();
        mCallBackPhoneAccountHandle = null;
        mCallTechnologyType = CallTechnologyType.NONE;
        mIsAssistedDialing = false;
        mRadDisplayNumberForOutgoing = null;
        mCmcDeviceType = 0;
        mCmcPdCallType = 0;
        mIsConferenceParticipant = false;
        mIsAnsweredWithSpeaker = false;
        mIsStartCallWithRtt = false;
        mHasBixbyClientTaskId = false;
        mBixbyClientTaskId = 0;
        mUserSelectedContactId = -1L;
        mIsGroupCall = false;
        mIsSingleGroupCall = false;
        mIsRttDisabled = false;
        mOriginalHandle = null;
        mAudioRxTrackId = 0;
        mOutgoingGroupCallInfo = null;
        mGroupCallType = GroupCallType.INVALID;
        mExtraPhoneId = -1;
        mIsDualHeadset = false;
        mCallComponentIcon = null;
        mCallComponentLabel = null;
    }

    @Override
    public List<PhoneAccountHandle> getPhoneAccountHandleList() {
        // Never null from either constructor, but may be empty; the stored list is returned as is,
        // without a copy.
        return mPhoneAccountHandleList;
    }

    @Override
    public PhoneAccountHandle getCallBackPhoneAccountHandle() {
        return mCallBackPhoneAccountHandle;
    }

    @Override
    public CallTechnologyType getCallTechnologyType() {
        return mCallTechnologyType;
    }

    @Override
    public boolean isAssistedDialing() {
        return mIsAssistedDialing;
    }

    @Override
    public String getRadDisplayNumberForOutgoing() {
        return mRadDisplayNumberForOutgoing;
    }

    @Override
    public int getCmcType() {
        return mCmcDeviceType;
    }

    @Override
    public int getCmcPdCallType() {
        return mCmcPdCallType;
    }

    @Override
    public boolean isParticipantCall() {
        return mIsConferenceParticipant;
    }

    @Override
    public boolean isAnsweredWithSpeaker() {
        return mIsAnsweredWithSpeaker;
    }

    @Override
    public boolean isStartCallWithRtt() {
        return mIsStartCallWithRtt;
    }

    @Override
    public boolean hasBixbyClientTaskId() {
        return mHasBixbyClientTaskId;
    }

    @Override
    public int getBixbyClientTaskId() {
        return mBixbyClientTaskId;
    }

    @Override
    public long getUserSelectedContactId() {
        return mUserSelectedContactId;
    }

    @Override
    public int getExtraPhoneId() {
        return mExtraPhoneId;
    }

    @Override
    public boolean isDualHeadset() {
        return mIsDualHeadset;
    }

    @Override
    public Icon getCallComponentIcon() {
        return mCallComponentIcon;
    }

    @Override
    public String getCallComponentLabel() {
        return mCallComponentLabel;
    }

    @Override
    public boolean isGroupCall() {
        return mIsGroupCall;
    }

    @Override
    public boolean isSingleGroupCall() {
        return mIsSingleGroupCall;
    }

    @Override
    public boolean isRttDisabled() {
        return mIsRttDisabled;
    }

    @Override
    public Uri getOriginalHandle() {
        return mOriginalHandle;
    }

    @Override
    public int getAudioRxTrackId() {
        return mAudioRxTrackId;
    }

    @Override
    public String getOutgoingGroupCallInfo() {
        return mOutgoingGroupCallInfo;
    }

    @Override
    public GroupCallType getGroupCallType() {
        return mGroupCallType;
    }

    @Override
    public String toString() {
        return LogStringUtils.toString(this);
    }

    /**
     * Used only for the eng log in the constructor; the result has the form
     * CallModelExtraBundles[Extras{...}, IntentExtras{...}].
     */
    private String callExtraBundlesToString() {
        return "CallModelExtraBundles"
                + "[Extras" + bundleToString(mExtras) + ", "
                + "IntentExtras" + bundleToString(mIntentExtras) + "]";

    }

    /**
     * Reads the suggested phone accounts from the intent extras. A null bundle and a missing list
     * both become an empty ArrayList, so the stream always runs. Each element is cast to
     * PhoneAccountSuggestion, and suggestions whose handle is null are dropped, so three
     * suggestions with one null handle give a list of two.
     */
    private List<PhoneAccountHandle> parsePhoneAccountHandleList() {
        return Optional.ofNullable(mIntentExtras)
                .map(bundle -> bundle.getParcelableArrayList(
                        "android.telecom.extra.SUGGESTED_PHONE_ACCOUNTS"))
                .orElseGet(ArrayList::new).stream()
                .map(parcelable -> (PhoneAccountSuggestion) parcelable)
                .map(PhoneAccountSuggestion::getPhoneAccountHandle)
                .filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Null when the intent extras or the key are missing, since Optional.map turns a null
     * getParcelable result into an empty Optional.
     */
    private PhoneAccountHandle parseCallBackPhoneAccountHandle() {
        return Optional.ofNullable(mIntentExtras)
                .map(bundle -> (PhoneAccountHandle) bundle.getParcelable(
                        "com.samsung.telecom.extra.CALL_BACK_PHONE_ACCOUNT_HANDLE"))
                .orElse(null);
    }

    private boolean parseExtraAssistedDialing() {
        return Optional.ofNullable(mIntentExtras)
                .map(bundle -> bundle.getBoolean("android.telecom.extra.USE_ASSISTED_DIALING"))
                .orElse(false);
    }

    private boolean parseStartCallWithRtt() {
        return Optional.ofNullable(mIntentExtras)
                .map(bundle -> bundle.getBoolean("android.telecom.extra.START_CALL_WITH_RTT",
                        false)).orElse(false);
    }

    /**
     * True whenever the key is present, whatever its value, so it can be true while
     * parseBixbyClientTaskId returns 0.
     */
    private boolean parseHasBixbyClientTaskId() {
        return Optional.ofNullable(mIntentExtras).map(bundle -> bundle
                .containsKey("bixbyClient_taskId")).orElse(false);
    }

    private int parseBixbyClientTaskId() {
        return Optional.ofNullable(mIntentExtras).map(bundle -> bundle.getInt("bixbyClient_taskId"))
                .orElse(0);
    }

    /**
     * -1 only when the intent extras are null; a bundle that lacks the key gives 0, because
     * Bundle.getLong without a default returns 0.
     */
    private long parseUserSelectedContactId() {
        return Optional.ofNullable(mIntentExtras).map(bundle ->
                bundle.getLong("com.samsung.android.contact.extra.USER_SELECTED_CONTACT_ID"))
                .orElse(-1L);
    }

    /**
     * The call extras win only when they say true. filter turns a false value into an empty
     * Optional, as does a null bundle, and either case falls through to the intent extras. So call
     * extras false with intent extras true gives true, while both false or both bundles null gives
     * false.
     */
    private boolean parseExtraIsGroupCall() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getBoolean("com.samsung.telephony.extra.IS_GROUP_CALL", false))
                .filter(bool -> bool)
                .orElseGet(this::parseExtraIsGroupCallFromIntentExtra);
    }

    private boolean parseExtraIsGroupCallFromIntentExtra() {
        return Optional.ofNullable(mIntentExtras)
                .map(bundle -> bundle.getBoolean("com.samsung.telephony.extra.IS_GROUP_CALL", false))
                .orElse(false);
    }

    /**
     * Takes the phone number string from the intent extras only when they flag a group call. When
     * they do not, or the flag is set but the number is missing, the value comes from the nested
     * OEM extras bundle of the call extras instead, and it is null if that bundle or its number is
     * absent.
     */
    private String parseOutgoingGroupCallInfo() {
        return Optional.ofNullable(mIntentExtras)
                .filter(bundle -> bundle.getBoolean("com.samsung.telephony.extra.IS_GROUP_CALL", false))
                .map(bundle -> bundle.getString("android.intent.extra.PHONE_NUMBER"))
                .orElseGet(this::parseOutgoingGroupCallInfoFromOemExtra);
    }

    private String parseOutgoingGroupCallInfoFromOemExtra() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getBundle("android.telephony.ims.extra.OEM_EXTRAS"))
                .map(bundle -> bundle.getString("android.intent.extra.PHONE_NUMBER"))
                .orElse(null);
    }

    private boolean parseExtraIsSingleGroupCall() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getBoolean(
                        "com.samsung.telephony.extra.SEM_EXTRA_IS_SINGLE_GROUP_CALL", false))
                .orElse(false);
    }

    private boolean parseExtraIsRttDisabled() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getBoolean(
                        "com.samsung.telecom.extra.IS_DISABLED_RTT", false))
                .orElse(false);
    }

    private boolean parseExtraIsAnsweredWithSpeaker() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getBoolean("com.samsung.incallui.extra.ANSWER_WITH_SPEAKER",
                        false))
                .orElse(false);
    }

    /**
     * When the extras exist but lack the key, getInt gives 0, and that 0 is still passed to
     * findCallTechnologyType. NONE is used directly only for null extras or a null mapping result.
     */
    private CallTechnologyType parseCallTechnologyType() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getInt("android.telecom.extra.CALL_TECHNOLOGY_TYPE"))
                .map(CallTechnologyType::findCallTechnologyType).orElse(CallTechnologyType.NONE);
    }

    private boolean parseExtraIsConferenceParticipant() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getBoolean("com.samsung.telephony.extra.MT_CONFERENCE", false))
                .orElse(false);
    }

    /**
     * Reads the CMC type from two places, the nested OEM extras bundle and the top level of the
     * call extras, each defaulting to 0.
     */
    private int parseCmcDeviceType() {
        final int deviceType = Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getBundle("android.telephony.ims.extra.OEM_EXTRAS"))
                .map(bundle -> bundle.getInt("com.samsung.telephony.extra.CMC_TYPE", 0))
                .orElse(0);

        final int modelCmcType = Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getInt("com.samsung.telephony.extra.CMC_TYPE", 0))
                .orElse(0);
        // A top-level CMC type of 1 takes precedence over the OEM extras value.
        if (modelCmcType == 1) {
            return modelCmcType;
        }

        // Any top-level value other than 1 is ignored. Top-level 1 with OEM 2 gives 1, top-level 3
        // with OEM 2 gives 2, and top-level 3 with no OEM bundle gives 0.
        return deviceType;
    }

    /**
     * Read only from the nested OEM extras bundle, so the result is 0 when the call extras or that
     * bundle are missing.
     */
    private int parseCmcPdCallType() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getBundle("android.telephony.ims.extra.OEM_EXTRAS"))
                .map(bundle -> bundle.getInt("com.samsung.telephony.extra.CMC_PD_CALL_TYPE", 0))
                .orElse(0);
    }

    private void printCmcExtras() {
        Logger.dbg(TAG, "parseCmcDeviceType: "
                + mCmcDeviceType + ", PdCallType: "
                + mCmcPdCallType);
    }

    private String parseRadDisplayNumber() {
        return Optional.ofNullable(mIntentExtras)
                .map(bundle -> bundle.getString("com.samsung.telecom.extra.RAD_ORIGINAL_NUMBER"))
                .orElse(null);
    }

    private Uri parseExtraOriginalHandle() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> (Uri) bundle.getParcelable("com.samsung.telecom.extra.ORIGINAL_HANDLE"))
                .orElse(null);
    }

    private int parseExtraAudioRxTrackId() {
        return Optional.ofNullable(mExtras).map(
                bundle -> bundle.getInt("com.samsung.telephony.extra.AUDIO_RX_TRACK_ID", 0)).orElse(0);
    }

    private int parseExtraGroupCallType() {
        return Optional.ofNullable(mExtras).map(bundle -> bundle.getInt(
                "com.samsung.telephony.extra.SEM_EXTRA_GROUP_CALL_TYPE", 0)).orElse(0);
    }

    private int parseExtraPhoneId() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getInt("com.samsung.android.clientconnection.PHONE_ID", -1))
                .orElse(-1);
    }

    private boolean parseExtraIsDualHeadset() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getBoolean(
                        "com.samsung.android.clientconnection.IS_DUAL_HEADSET", false))
                .orElse(false);
    }

    private Icon parseExtraCallComponentIcon() {
        // The cast runs inside the map lambda, so a non-Icon parcelable under this key throws
        // ClassCastException out of the chain. It is caught here, logged as a warning and turned
        // into null, so construction continues.
        try {
            return Optional.ofNullable(mExtras).map(bundle -> (Icon) bundle
                    .getParcelable("com.samsung.android.clientconnection.CALL_COMPONENT_ICON"))
                    .orElse(null);
        } catch (final ClassCastException e) {
            Logger.warn(TAG, "parseExtraCallComponentIcon: " + e);
            return null;
        }
    }

    private String parseExtraCallComponentLabel() {
        return Optional.ofNullable(mExtras)
                .map(bundle -> bundle.getString(
                        "com.samsung.android.clientconnection.CALL_COMPONENT_LABEL"))
                .orElse(null);
    }

    /**
     * Null and empty bundles get fixed markers instead of braces. Otherwise entries are joined as
     * key=value in keySet order and null keys are skipped. The incoming call address value goes
     * through Logger.makePrivateString instead of being appended raw. Example: keys a=1 and b=true
     * give {a=1, b=true}.
     */
    private String bundleToString(final Bundle bundle) {
        if (bundle == null) {
            return "{NULL}";
        }
        if (bundle.size() <= 0) {
            return "{EMPTY}";
        }

        final StringBuilder string = new StringBuilder();
        string.append('{');
        for (final String key : bundle.keySet()) {
            if (key == null) {
                continue;
            }
            // The builder holds only the opening brace until the first entry is written, so a
            // length above 1 means a separator is needed; skipped null keys never add one.
            if (string.length() > 1) {
                string.append(", ");
            }

            Object value;
            if (key.equals("android.telecom.extra.INCOMING_CALL_ADDRESS")) {
                value = Logger.makePrivateString(bundle.get(key));
            } else {
                value = bundle.get(key);
            }

            string.append(key).append('=').append(value);
        }
        return string.append('}').toString();
    }

    @Override
    public boolean equals(Object obj) {
        // Any CallModelExtras implementation is compared through its getters, so an instance can
        // equal one of another class with the same values. Anything else falls back to Object
        // identity, which is always false here because this object is itself a CallModelExtras.
        if (obj instanceof CallModelExtras) {
            return isEquals((CallModelExtras) obj);
        }
        return super.equals(obj);
    }

    @Override
    public int hashCode() {
        // Hashes the same 24 parsed fields that isEquals compares and leaves out the two raw
        // bundles. A field added to one of the two methods must be added to the other, so that
        // equal objects keep hashing alike.
        return Objects.hash(mCallTechnologyType, mPhoneAccountHandleList,
                mCallBackPhoneAccountHandle, mIsConferenceParticipant, mIsAnsweredWithSpeaker,
                mRadDisplayNumberForOutgoing, mCmcDeviceType, mCmcPdCallType, mIsAssistedDialing,
                mIsGroupCall, mIsSingleGroupCall, mIsRttDisabled, mIsStartCallWithRtt,
                mHasBixbyClientTaskId, mBixbyClientTaskId, mUserSelectedContactId,
                mOriginalHandle, mAudioRxTrackId, mOutgoingGroupCallInfo, mGroupCallType,
                mExtraPhoneId, mIsDualHeadset, mCallComponentIcon, mCallComponentLabel);
    }

    /**
     * Pairs each field with the other object's matching getter, including mCmcDeviceType with
     * getCmcType and mIsConferenceParticipant with isParticipantCall, whose names differ.
     */
    private boolean isEquals(final CallModelExtras modelExtras) {
        return new EqualsBuilder()
                .append(mCallTechnologyType, modelExtras.getCallTechnologyType())
                .append(mPhoneAccountHandleList, modelExtras.getPhoneAccountHandleList())
                .append(mCallBackPhoneAccountHandle,
                        modelExtras.getCallBackPhoneAccountHandle())
                .append(mIsConferenceParticipant, modelExtras.isParticipantCall())
                .append(mIsAnsweredWithSpeaker, modelExtras.isAnsweredWithSpeaker())
                .append(mRadDisplayNumberForOutgoing,
                        modelExtras.getRadDisplayNumberForOutgoing())
                .append(mCmcDeviceType, modelExtras.getCmcType())
                .append(mCmcPdCallType, modelExtras.getCmcPdCallType())
                .append(mIsAssistedDialing, modelExtras.isAssistedDialing())
                .append(mIsGroupCall, modelExtras.isGroupCall())
                .append(mIsSingleGroupCall, modelExtras.isSingleGroupCall())
                .append(mIsRttDisabled, modelExtras.isRttDisabled())
                .append(mIsStartCallWithRtt, modelExtras.isStartCallWithRtt())
                .append(mHasBixbyClientTaskId, modelExtras.hasBixbyClientTaskId())
                .append(mBixbyClientTaskId, modelExtras.getBixbyClientTaskId())
                .append(mUserSelectedContactId, modelExtras.getUserSelectedContactId())
                .append(mOriginalHandle, modelExtras.getOriginalHandle())
                .append(mAudioRxTrackId, modelExtras.getAudioRxTrackId())
                .append(mOutgoingGroupCallInfo, modelExtras.getOutgoingGroupCallInfo())
                .append(mGroupCallType, modelExtras.getGroupCallType())
                .append(mExtraPhoneId, modelExtras.getExtraPhoneId())
                .append(mIsDualHeadset, modelExtras.isDualHeadset())
                .append(mCallComponentIcon, modelExtras.getCallComponentIcon())
                .append(mCallComponentLabel, modelExtras.getCallComponentLabel())
                .build();
    }
}
