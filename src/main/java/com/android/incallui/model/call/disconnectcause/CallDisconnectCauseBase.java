/*
 * Turns a platform DisconnectCause into an immutable snapshot implementing CallDisconnectCause.
 * The constructor copies the code, label and reason, and keeps the description only for a few
 * codes. It splits the reason string into a telephony error reason and a SIP error code, then maps
 * that reason to a number through TelephonyDisconnectCode. It also asks the subclass for a
 * DisplayType. All fields are final and set once, so the getters just return stored values.
 */
package com.android.incallui.model.call.disconnectcause;

import android.telecom.DisconnectCause;
import android.text.TextUtils;

import com.android.incallui.common.builder.LogStringBuilder;
import com.android.incallui.common.logmodule.Logger;

import java.util.Optional;

public abstract class CallDisconnectCauseBase implements CallDisconnectCause {

  /**
   * Built from the runtime class, so log lines carry the concrete subclass's name.
   */
  private final String TAG = getClass().getSimpleName();

  private static final String EMPTY = "";
  public static final String REASON_NO_END_SCREEN = "NO_END_SCREEN";
  public static final String REASON_CONNECT_USING_BLUETOOTH = "CONNECT_USING_BLUETOOTH";
  public static final String REASON_CONNECT_USING_BLUETOOTH_WPC = "CONNECT_USING_BLUETOOTH_WPC";
  public static final String REASON_POWER_OFF = "POWER_OFF";

  private final int mCode;
  private final String mDescription;
  private final String mLabel;
  private final String mReason;
  private final DisplayType mDisplayType;
  private final String mTelephonyDisconnectReason;
  private final int mTelephonyDisconnectCode;
  private final int mSipErrorCode;

  public CallDisconnectCauseBase(DisconnectCause disconnectCause) {
    // mCode must be assigned before parseDescription runs, because canUseDisconnectCauseCode reads
    // it.
    mCode = disconnectCause.getCode();
    mDescription = parseDescription(disconnectCause);
    mLabel = parseLabel(disconnectCause);
    mReason = parseReason(disconnectCause);
    // Runs inside the base constructor, so a subclass override executes before the subclass's own
    // fields are initialized. At this point only mCode, mDescription, mLabel and mReason of this
    // class are set.
    mDisplayType = findDisplayType();
    mTelephonyDisconnectReason = parseDisconnectTelephonyErrorReason(disconnectCause);
    mTelephonyDisconnectCode = TelephonyDisconnectCode.findDisconnectCode(
        mTelephonyDisconnectReason);
    mSipErrorCode = parseSipErrorCode(disconnectCause);

    Logger.dbg(TAG, toString());
  }

  @Override
  public final int getCode() {
    return mCode;
  }

  @Override
  public final String getDescription() {
    return mDescription;
  }

  @Override
  public final String getLabel() {
    return mLabel;
  }

  @Override
  public final String getReason() {
    return mReason;
  }

  @Override
  public final int getTelephonyDisconnectCode() {
    return mTelephonyDisconnectCode;
  }

  public final String getTelephonyDisconnectReason() {
    return mTelephonyDisconnectReason;
  }

  public final int getSipErrorCode() {
    return mSipErrorCode;
  }

  @Override
  public final DisplayType getDisplayType() {
    return mDisplayType;
  }

  protected abstract DisplayType findDisplayType();

  private String parseLabel(DisconnectCause disconnectCause) {
    return Optional.ofNullable(disconnectCause.getLabel())
        .map(CharSequence::toString)
        .orElse(EMPTY);
  }

  private String parseDescription(DisconnectCause disconnectCause) {
    // The description is kept only for CALL_PULLED, ERROR or RESTRICTED codes. Any other code, or
    // a null description, gives the empty string.
    return Optional.ofNullable(disconnectCause.getDescription())
        .filter(it -> canUseDisconnectCauseCode(disconnectCause.getCode()))
        .map(CharSequence::toString)
        .orElse(EMPTY);
  }

  private String parseReason(DisconnectCause disconnectCause) {
    return Optional.ofNullable(disconnectCause.getReason())
        .orElse(EMPTY);
  }

  /* The telephony error reason is the last comma-separated element of the reason. */
  private String parseDisconnectTelephonyErrorReason(DisconnectCause disconnectCause) {
    String reason = disconnectCause.getReason();
    String errorReason = "";
    if (reason == null || reason.length() == 0) {
      return errorReason;
    }

    // Only the exact separator ", " is collapsed, so "486, A" and "486,A" split into the same two
    // pieces.
    reason = reason.replace(", ", ",");

    String[] reasons = reason.split(",");

    // The last piece is taken even when there is only one, so a reason without commas is returned
    // whole, while "A,B,C" gives "C".
    errorReason = reasons[reasons.length - 1];
    if (errorReason == null) {
      errorReason = "";
    }

    return errorReason;
  }

  /* The SIP error code is the first element of the reason when it has more than one element. */
  private int parseSipErrorCode(DisconnectCause disconnectCause) {
    String reason = disconnectCause.getReason();
    String sipErrorCodeString = null;
    if (reason == null || reason.length() == 0) {
      return 0;
    }

    reason = reason.replace(", ", ",");

    String[] reasons = reason.split(",");

    // A single-piece reason yields no SIP code: "486" alone returns 0, while "486,A" returns 486.
    if (reasons.length > 1) {
      sipErrorCodeString = reasons[0];
    }

    return TextUtils.isEmpty(sipErrorCodeString) ? 0 : parseInt(sipErrorCodeString);
  }

  private int parseInt(String sipErrorCodeString) {
    // A non-numeric first piece, such as "A" in "A,B", is logged and read as 0, so 0 means both
    // absent and unparsable.
    try {
      return Integer.parseInt(sipErrorCodeString);
    } catch (NumberFormatException e) {
      Logger.e(TAG, "parseInt( " + sipErrorCodeString + ") - " + e);
      return 0;
    }
  }

  private boolean canUseDisconnectCauseCode(int code) {
    return code == DisconnectCause.CALL_PULLED || mCode == DisconnectCause.ERROR
        || mCode == DisconnectCause.RESTRICTED;
  }

  @Override
  public String toString() {
    // Codes are written as they are, while reason, label and description go through
    // Logger.makePrivateString.
    return new LogStringBuilder("CallDisconnectCause")
        .append(mTelephonyDisconnectReason + "(" + mTelephonyDisconnectCode + ")")
        .append(mSipErrorCode, "SipError")
        .append(mCode, "Code")
        .append(Logger.makePrivateString(mReason), "Reason")
        .append(Logger.makePrivateString(mLabel), "Label")
        .append(Logger.makePrivateString(mDescription), "Description")
        .build();
  }
}
