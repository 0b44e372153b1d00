/*
 * Holds a fixed snapshot of a telecom call's details, taken either from Call.Details or as an
 * empty placeholder. Raw integer codes for presentation, direction and verification become model
 * types once, at construction. The framework capability and property bitmasks are paired with
 * integers read from the extras bundle, which is not kept afterwards. The handle presentation is
 * worked out again on every read from the number string, so special number texts override the
 * stored code. Equality compares field by field against any CallModelDetails, including the
 * recomputed handle presentation.
 */
package com.android.incallui.modelimpl.call;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telecom.Call;
import android.telecom.DisconnectCause;
import android.telecom.GatewayInfo;
import android.telecom.PhoneAccountHandle;
import android.telecom.StatusHints;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.incallui.model.call.CallDirection;
import com.android.incallui.model.call.CallModelCapability;
import com.android.incallui.model.call.CallModelDetails;
import com.android.incallui.model.call.CallModelProperty;
import com.android.incallui.model.call.CallerNumberVerificationStatus;
import com.android.incallui.model.call.PresentationIds;
import com.android.incallui.model.common.LogStringUtils;

import java.util.Objects;
import java.util.Optional;

public class CallModelDetailsImpl implements CallModelDetails {
    @Nullable
    private final Uri mHandle;
    /**
     * Mapped from the raw presentation code; getHandlePresentationIds returns it only when the
     * number string is not one of the special texts.
     */
    private final PresentationIds mHandlePresentationIds;
    @Nullable
    private final String mCallerDisplayName;
    private final PresentationIds mDisplayNamePresentationIds;
    @Nullable
    private final PhoneAccountHandle mAccountHandle;
    private final DisconnectCause mDisconnectCause;
    /**
     * Built from the framework bitmask together with the capability integer taken from extras,
     * which is the only use of extras for capabilities.
     */
    private final CallModelCapabilityImpl mCallModelCapabilities;
    private final CallModelPropertyImpl mCallModelProperties;
    private final long mConnectTimeMillis;
    private final GatewayInfo mGatewayInfo;
    private final StatusHints mStatusHints;
    private final long mCreationTimeMillis;
    private final CallDirection mCallDirection;
    private final CallerNumberVerificationStatus mVerificationStatus;

    /**
     * Placeholder with no handle, account, gateway, hints or extras, unknown presentations and
     * direction, and every numeric field zero; with null extras both extra flag values also come
     * out as 0.
     */
    public static CallModelDetailsImpl getEmpty() {
        return new CallModelDetailsImpl(null, PresentationIds.UNKNOWN.getPresentation(),
                null, PresentationIds.UNKNOWN.getPresentation(),
                null, null, 0, 0, 0L,
                null, null, null, 0,
                CallDirection.UNKNOWN.value, 0);
    }

    /**
     * The verification status getter exists only from API level 30, so older platforms pass 0,
     * which findVerificationStatus then maps like any other code.
     */
    CallModelDetailsImpl(Call.Details details) {
        this(details.getHandle(), details.getHandlePresentation(),
                details.getCallerDisplayName(), details.getCallerDisplayNamePresentation(),
                details.getAccountHandle(), details.getDisconnectCause(),
                details.getCallCapabilities(), details.getCallProperties(),
                details.getConnectTimeMillis(),
                details.getGatewayInfo(), details.getStatusHints(), details.getExtras(),
                details.getCreationTimeMillis(), details.getCallDirection(),
                Build.VERSION.SDK_INT >= 30 ? details.getCallerNumberVerificationStatus() : 0);
    }

    /**
     * Extras are only read here to derive the two extra flag integers; the bundle itself is not
     * stored.
     */
    private CallModelDetailsImpl(@Nullable Uri handle, int handlePresentation,
                                 @Nullable String callerDisplayName,
                                 int displayNamePresentation,
                                 @Nullable PhoneAccountHandle accountHandle,
                                 DisconnectCause disconnectCause,
                                 int capabilities, int properties, long connectTimeMillis,
                                 @Nullable GatewayInfo gatewayInfo, @Nullable StatusHints statusHints,
                                 @Nullable Bundle extras, long creationTimeMillis,
                                 int callDirection, int verificationStatus) {
        this.mHandle = handle;
        mHandlePresentationIds = PresentationIds.findPresentationIds(handlePresentation);
        this.mCallerDisplayName = callerDisplayName;
        mDisplayNamePresentationIds = PresentationIds.findPresentationIds(displayNamePresentation);
        this.mAccountHandle = accountHandle;
        this.mDisconnectCause = disconnectCause;
        this.mConnectTimeMillis = connectTimeMillis;
        this.mGatewayInfo = gatewayInfo;
        this.mStatusHints = statusHints;
        this.mCreationTimeMillis = creationTimeMillis;
        // The two integers are handed over separately; how they combine is decided by
        // CallModelCapabilityImpl.
        mCallModelCapabilities = new CallModelCapabilityImpl(capabilities,
                parseExtraSamsungCapabilities(extras));
        mCallModelProperties = new CallModelPropertyImpl(properties,
                parseExtraSamsungProperties(extras));
        mCallDirection = CallDirection.findCallDirection(callDirection);
        mVerificationStatus =
                CallerNumberVerificationStatus.findVerificationStatus(verificationStatus);
    }

    /**
     * Returns the integer under the extras key, or 0 when extras is null or the key is absent,
     * because Bundle.getInt falls back to the given default.
     */
    private int parseExtraSamsungCapabilities(@Nullable Bundle extras) {
        final String samsungExtraCapabilities = "com.samsung.telephony.extra.CAPABILITIES";
        return Optional.ofNullable(extras)
                .map((e) -> e.getInt(samsungExtraCapabilities, 0))
                .orElse(0);
    }

    /**
     * Same lookup as the capability parser but under the properties key; null extras or a missing
     * key yield 0.
     */
    private int parseExtraSamsungProperties(@Nullable Bundle extras) {
        final String samsungExtraProperties = "com.samsung.telephony.extra.PROPERTIES";
        return Optional.ofNullable(extras)
                .map((e) -> e.getInt(samsungExtraProperties, 0))
                .orElse(0);
    }

    @Override
    public boolean equals(Object obj) {
        // Any CallModelDetails, not just this class, is compared through isEquals; other objects
        // fall back to identity.
        return (obj instanceof CallModelDetails) ? isEquals((CallModelDetails) obj)
                : super.equals(obj);
    }

    @NonNull
    @Override
    public String toString() {
        // Formatting is left to the shared log helper so log output stays uniform across model
        // classes.
        return LogStringUtils.toString(this);
    }

    @Nullable
    @Override
    public Uri getHandle() {
        return mHandle;
    }

    @NonNull
    @Override
    public PresentationIds getHandlePresentationIds() {
        // Example: a handle of tel:PRIVATE has scheme-specific part "PRIVATE", so RESTRICTED is
        // returned even if the stored presentation says allowed; "UNA" gives UNKNOWN.
        String addressNumber = getOriginalAddressNumber();
        if (isCnapSpecialCaseRestricted(addressNumber)) {
            return PresentationIds.RESTRICTED;
        } else if (isAbsentNumber(addressNumber) || isCnapSpecialCaseUnknown(addressNumber)) {
            return PresentationIds.UNKNOWN;
        }
        // Reached for ordinary numbers and for a null number, since every special-case check is
        // false on null.
        return mHandlePresentationIds;
    }

    /**
     * Special-case number strings that override the handle presentation.
     */
    private boolean isCnapSpecialCaseRestricted(@Nullable String number) {
        // Matching is exact and case-sensitive, so "private" or " PRIVATE" falls through to the
        // stored presentation.
        return "PRIVATE".equals(number)
                || "P".equals(number)
                || "RES".equals(number)
                || "PRIVATENUMBER".equals(number)
                || "PRIVATE NUMBER".equals(number);
    }

    /**
     * Same exact, case-sensitive matching as the restricted list; these texts map to UNKNOWN.
     */
    private boolean isCnapSpecialCaseUnknown(@Nullable String number) {
        return "UNAVAILABLE".equals(number)
                || "UNKNOWN".equals(number)
                || "UNA".equals(number)
                || "U".equals(number);
    }

    /**
     * Absent-number texts are treated the same as the unknown list by getHandlePresentationIds.
     */
    private boolean isAbsentNumber(@Nullable String number) {
        return "ABSENT NUMBER".equals(number) || "ABSENTNUMBER".equals(number);
    }

    @Nullable
    private String getOriginalAddressNumber() {
        // The gateway's original address wins; the handle is used only when there is no gateway or
        // it yields no address.
        return Optional.ofNullable(getOriginalAddressNumberFromGatewayInfo())
                .orElse(getOriginalAddressNumberFromHandle());
    }

    @Nullable
    private String getOriginalAddressNumberFromGatewayInfo() {
        // Each map step turns a null result into empty; for an original address of tel:+15551234
        // the result is "+15551234".
        return Optional.ofNullable(getGatewayInfo())
                .map((gateway) -> gateway.getOriginalAddress())
                .map((uri) -> uri.getSchemeSpecificPart())
                .orElse(null);
    }

    @Nullable
    private String getOriginalAddressNumberFromHandle() {
        // Gives the part after the scheme, so a handle of tel:PRIVATE yields "PRIVATE".
        return Optional.ofNullable(getHandle())
                .map((handle) -> handle.getSchemeSpecificPart())
                .orElse(null);
    }

    @Nullable
    @Override
    public String getCallerDisplayName() {
        return mCallerDisplayName;
    }

    @NonNull
    @Override
    public PresentationIds getDisplayNamePresentationIds() {
        // Unlike the handle presentation, this is returned as stored with no special-case
        // override.
        return mDisplayNamePresentationIds;
    }

    @Nullable
    @Override
    public PhoneAccountHandle getAccountHandle() {
        return mAccountHandle;
    }

    @Override
    public DisconnectCause getDisconnectCause() {
        return mDisconnectCause;
    }

    @Override
    public long getConnectTimeMillis() {
        return mConnectTimeMillis;
    }

    @Nullable
    @Override
    public GatewayInfo getGatewayInfo() {
        return mGatewayInfo;
    }

    @Nullable
    @Override
    public StatusHints getStatusHints() {
        return mStatusHints;
    }

    @Override
    public long getCreationTimeMillis() {
        return mCreationTimeMillis;
    }

    @Override
    public CallDirection getCallDirection() {
        return mCallDirection;
    }

    @NonNull
    @Override
    public CallerNumberVerificationStatus getVerificationStatus() {
        return mVerificationStatus;
    }

    @NonNull
    @Override
    public CallModelCapability getCallModelCapabilities() {
        return mCallModelCapabilities;
    }

    @NonNull
    @Override
    public CallModelProperty getCallModelProperties() {
        return mCallModelProperties;
    }

    @Override
    public boolean isEquals(CallModelDetails info) {
        // Checks plain fields first and only then compares capabilities and properties through
        // their own equals.
        return isEqualsInfo(info)
                && isEqualCallModelCapabilities(info.getCallModelCapabilities())
                && isEqualCallModelProperties(info.getCallModelProperties());
    }

    private boolean isEqualsInfo(CallModelDetails info) {
        // Uses getHandlePresentationIds rather than the field, so two snapshots whose stored codes
        // differ but whose numbers are both "PRIVATE" still compare equal; the long fields are
        // boxed and compared by value.
        return Objects.equals(this.mHandle, info.getHandle())
                && Objects.equals(this.mCallerDisplayName, info.getCallerDisplayName())
                && Objects.equals(this.getHandlePresentationIds(), info.getHandlePresentationIds())
                && Objects.equals(this.mDisplayNamePresentationIds, info.getDisplayNamePresentationIds())
                && Objects.equals(this.mAccountHandle, info.getAccountHandle())
                && Objects.equals(this.mDisconnectCause, info.getDisconnectCause())
                && Objects.equals(this.mConnectTimeMillis, info.getConnectTimeMillis())
                && Objects.equals(this.mGatewayInfo, info.getGatewayInfo())
                && Objects.equals(this.mStatusHints, info.getStatusHints())
                && Objects.equals(this.mCreationTimeMillis, info.getCreationTimeMillis())
                && Objects.equals(this.mCallDirection, info.getCallDirection())
                && Objects.equals(this.mVerificationStatus, info.getVerificationStatus());
    }

    private boolean isEqualCallModelCapabilities(CallModelCapability capability) {
        // Objects.equals returns false for a null argument here, since the field is never null;
        // otherwise the result rests on CallModelCapabilityImpl's equals.
        return Objects.equals(this.mCallModelCapabilities, capability);
    }

    private boolean isEqualCallModelProperties(CallModelProperty property) {
        // Same rule as the capability comparison, using CallModelPropertyImpl's equals.
        return Objects.equals(this.mCallModelProperties, property);
    }
}
