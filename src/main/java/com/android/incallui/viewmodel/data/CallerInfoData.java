package com.android.incallui.viewmodel.data;

import android.net.Uri;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.callerinfo.CallerInfoPriority;

import java.util.Objects;
import java.util.Optional;

/**
 * The model that represents information about the caller.
 */
public class CallerInfoData implements Cloneable {

  /**
   * Tag used to identify this class in log output.
   */
  private static final String TAG = "CallerInfoData";

  // Determines the priority of this CallerInfoData
  private CallerInfoPriority mCallerInfoPriority = CallerInfoPriority.UNKNOWN;

  // The id of the call this caller info belongs to.
  private String mId;

  // The call address
  private final String mNumber;

  // The contact's display name.
  private String mDisplayName;

  // The number that is displayed on the screen
  private String mDisplayNumber;

  // The caller name presentation
  private String mCallerNamePresentation;

  // The organization of the caller
  private String mOrganizationInfo;

  // The label of the call
  private String mPhoneType;

  // The id of the label drawable for this caller info
  private Integer mPhoneTypeIcon;

  // The id of the profile drawable for this caller info
  private Integer mProfileIcon;

  // True if it has been determined that the query was complete on this CallerInfoData.
  // False otherwise.
  private boolean mIsCompleted;

  // The contact uri of the caller.
  private Uri mContactUri;

  // True if it is determined this caller info represents a contact; false otherwise
  private boolean mIsContact;

  // True if it is determined this caller info represents a voicemail; false otherwise.
  private boolean mIsVoiceMail;

  // True if the address for this call could be a conference call; false otherwise.
  private boolean mIsConference;

  // True if the address for this call is an emergency number; false otherwise.
  private boolean mIsEmergency;

  // True if the status of this caller info should be hidden; false otherwise.
  private boolean mIsHideStatus;

  // True if this CallerInfoData represents companion app data; false otherwise.
  private boolean mIsCompanionData;

  // True if the display name is a number and should be wrapped left-to-right.
  private boolean mNameIsNumber;

  // The photo data
  private CallerInfoPhotoData mDisplayPhoto;

  /**
   * The display number starts out as the raw number until setDisplayNumber replaces it. The flags
   * all start false and the priority starts as UNKNOWN.
   */
  public CallerInfoData(String id, String number) {
    mId = id;
    mNumber = number;
    mDisplayNumber = number;
  }

  public String getId() {
    return mId;
  }

  public String getNumber() {
    return mNumber;
  }

  public CallerInfoPhotoData getDisplayPhoto() {
    return mDisplayPhoto;
  }

  public CallerInfoData setDisplayPhoto(CallerInfoPhotoData displayPhoto) {
    mDisplayPhoto = displayPhoto;
    return this;
  }

  /**
   * Returns the display name wrapped for bidi display; forced left-to-right if the name is a
   * number.
   */
  public String getDisplayName() {
    // A null or empty name is returned as is, with no bidi marks added. Callers can still test the
    // result with TextUtils.isEmpty.
    if (TextUtils.isEmpty(mDisplayName)) {
      return mDisplayName;
    }
    // A name that is a number is forced left-to-right, so digits and a leading '+' keep their
    // order in a right-to-left locale. If no formatter is available, the unwrapped name is
    // returned.
    if (mNameIsNumber) {
      return Optional.ofNullable(BidiFormatter.getInstance())
          .map(formatter -> formatter.unicodeWrap(mDisplayName, TextDirectionHeuristics.LTR))
          .orElse(mDisplayName);
    }
    // Any other name takes its direction from its first strong character and falls back to
    // left-to-right.
    return Optional.ofNullable(BidiFormatter.getInstance())
        .map(formatter -> formatter.unicodeWrap(mDisplayName, TextDirectionHeuristics.FIRSTSTRONG_LTR))
        .orElse(mDisplayName);
  }

  public CallerInfoData setDisplayName(String displayName) {
    mDisplayName = displayName;
    return this;
  }

  /**
   * Returns the display number without bidi wrapping.
   */
  public String getDisplayRawNumber() {
    // Use this when the exact stored text is needed, such as for comparison or lookup.
    // getDisplayNumber may add directional marks around the value.
    return mDisplayNumber;
  }

  public String getDisplayNumber() {
    // A conference address takes its direction from its first strong character. Other numbers are
    // forced left-to-right. Either way the result can differ from getDisplayRawNumber.
    if (mIsConference) {
      return Optional.ofNullable(BidiFormatter.getInstance()).map(
          formatter -> formatter
              .unicodeWrap(mDisplayNumber, TextDirectionHeuristics.FIRSTSTRONG_LTR))
          .orElse(mDisplayNumber);
    }
    return Optional.ofNullable(BidiFormatter.getInstance())
        .map(formatter -> formatter.unicodeWrap(mDisplayNumber, TextDirectionHeuristics.LTR))
        .orElse(mDisplayNumber);
  }

  public CallerInfoData setDisplayNumber(String displayNumber) {
    mDisplayNumber = displayNumber;
    return this;
  }

  public String getCallerNamePresentation() {
    return mCallerNamePresentation;
  }

  public CallerInfoData setCallerNamePresentation(String callerNamePresentation) {
    mCallerNamePresentation = callerNamePresentation;
    return this;
  }

  public String getOrganizationInfo() {
    return mOrganizationInfo;
  }

  public CallerInfoData setOrganizationInfo(String organizationInfo) {
    mOrganizationInfo = organizationInfo;
    return this;
  }

  public String getPhoneType() {
    return mPhoneType;
  }

  public CallerInfoData setPhoneType(String phoneType) {
    mPhoneType = phoneType;
    return this;
  }

  public Integer getPhoneTypeIcon() {
    return mPhoneTypeIcon;
  }

  public CallerInfoData setPhoneTypeIcon(Integer phoneTypeIcon) {
    mPhoneTypeIcon = phoneTypeIcon;
    return this;
  }

  public Integer getProfileIcon() {
    return mProfileIcon;
  }

  public CallerInfoData setProfileIcon(Integer profileIcon) {
    mProfileIcon = profileIcon;
    return this;
  }

  public Uri getContactUri() {
    return mContactUri;
  }

  public CallerInfoData setContactUri(Uri contactUri) {
    mContactUri = contactUri;
    return this;
  }

  /**
   * Marks this {@link CallerInfoData} so that its display name is treated as a number and
   * wrapped left-to-right.
   */
  public CallerInfoData markAsNameIsNumber() {
    // The mark* methods only ever set their flag to true, so a flag cannot be cleared on the same
    // instance.
    mNameIsNumber = true;
    return this;
  }

  public boolean isCompleted() {
    return mIsCompleted;
  }

  /**
   * Marks this {@link CallerInfoData} as having completed the remote query(s).
   */
  public CallerInfoData markAsComplete() {
    mIsCompleted = true;
    return this;
  }

  /**
   * Marks this {@link CallerInfoData} as pointing to a contact.
   */
  public CallerInfoData markAsContact() {
    mIsContact = true;
    return this;
  }

  public boolean isContact() {
    return mIsContact;
  }

  /**
   * Marks this {@link CallerInfoData} as pointing to an emergency contact.
   */
  public CallerInfoData markAsEmergency() {
    mIsEmergency = true;
    return this;
  }

  public boolean isEmergency() {
    return mIsEmergency;
  }

  /**
   * Marks this {@link CallerInfoData} as pointing to a voicemail.
   */
  public CallerInfoData markAsVoiceMail() {
    mIsVoiceMail = true;
    return this;
  }

  private boolean isVoiceMail() {
    return mIsVoiceMail;
  }

  /**
   * Marks this {@link CallerInfoData} as possibly representing a conference call.
   */
  public CallerInfoData markAsConference() {
    mIsConference = true;
    return this;
  }

  public boolean isConference() {
    return mIsConference;
  }

  /**
   * Marks this {@link CallerInfoData} as having its status hidden.
   */
  public CallerInfoData markAsHideStatus() {
    mIsHideStatus = true;
    return this;
  }

  public boolean isHideStatus() {
    return mIsHideStatus;
  }

  /**
   * Marks this {@link CallerInfoData} as having data that is coming from a companion app.
   */
  public CallerInfoData markAsCompanionData() {
    mIsCompanionData = true;
    return this;
  }

  public boolean isCompanionData() {
    return mIsCompanionData;
  }

  /**
   * Sets the priority of this caller info data.
   */
  public CallerInfoData setCallerInfoType(CallerInfoPriority callerInfoType) {
    mCallerInfoPriority = callerInfoType;
    return this;
  }

  public CallerInfoPriority getCallerInfoType() {
    return mCallerInfoPriority;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof CallerInfoData) {
      // Typed comparison over the fields listed below.
      return equals((CallerInfoData) object);
    }
    return super.equals(object);
  }

  private boolean equals(CallerInfoData data) {
    // The display name and number are compared in their bidi-wrapped forms. So the name-is-number
    // and conference flags affect equality through these values.
    return Objects.equals(mId, data.getId()) &&
        Objects.equals(mNumber, data.getNumber()) &&
        Objects.equals(getDisplayName(), data.getDisplayName()) &&
        Objects.equals(getDisplayNumber(), data.getDisplayNumber()) &&
        Objects.equals(mCallerNamePresentation, data.getCallerNamePresentation()) &&
        Objects.equals(mOrganizationInfo, data.getOrganizationInfo()) &&
        Objects.equals(mPhoneType, data.getPhoneType()) &&
        Objects.equals(mPhoneTypeIcon, data.getPhoneTypeIcon()) &&
        Objects.equals(mProfileIcon, data.getProfileIcon()) &&
        Objects.equals(mIsCompleted, data.isCompleted()) &&
        Objects.equals(mDisplayPhoto, data.getDisplayPhoto()) &&
        Objects.equals(mContactUri, data.getContactUri()) &&
        Objects.equals(mIsContact, data.isContact()) &&
        Objects.equals(mIsVoiceMail, data.isVoiceMail()) &&
        Objects.equals(mIsConference, data.isConference()) &&
        Objects.equals(mIsEmergency, data.isEmergency()) &&
        Objects.equals(mIsHideStatus, data.isHideStatus()) &&
        Objects.equals(mIsCompanionData, data.isCompanionData());
  }

  @Override
  public String toString() {
    // The number, name and other personal text pass through Logger.makePrivateString before they
    // reach logs.
    return "CallerInfoData@" + Integer.toHexString(hashCode()) +
        ", mAddress: " + Logger.makePrivateString(mNumber) +
        ", mDisplayName: " + Logger.makePrivateString(getDisplayName()) +
        ", mDisplayNumber: " + Logger.makePrivateString(getDisplayNumber()) +
        ", mCallerNamePresentation: " +
        Logger.makePrivateString(mCallerNamePresentation) +
        ", mOrganizationInfo: " + Logger.makePrivateString(mOrganizationInfo) +
        ", mPhoneType: " + Logger.makePrivateString(mPhoneType) +
        ", mPhoneTypeIcon: " + mPhoneTypeIcon +
        ", mProfileIcon: " + mProfileIcon +
        ", mIsCompleted: " + mIsCompleted +
        ", mContactUri: " + mContactUri +
        ", mIsContact: " + mIsContact +
        ", mIsVoiceMail: " + mIsVoiceMail +
        ", mIsConference: " + mIsConference +
        ", mIsEmergency: " + mIsEmergency +
        ", mIsHideStatus: " + mIsHideStatus +
        ", mIsCompanionData: " + mIsCompanionData +
        ", mDisplayPhoto: " + mDisplayPhoto +
        ", mCallerInfoPriority: " + mCallerInfoPriority;
  }

  @Override
  public CallerInfoData clone() {
    try {
      // This is a shallow copy, so the photo data and contact uri are shared with the original.
      // Because the class implements Cloneable, the catch branch cannot be reached.
      return (CallerInfoData) super.clone();
    } catch (CloneNotSupportedException e) {
      return this;
    }
  }
}
