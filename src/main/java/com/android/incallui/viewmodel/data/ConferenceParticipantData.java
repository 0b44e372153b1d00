package com.android.incallui.viewmodel.data;

import android.text.TextUtils;

import com.android.incallui.common.logmodule.Logger;

import java.util.Objects;

/**
 * The model that represents data of an existing conference participant.
 */
public class ConferenceParticipantData {

  // The id of the participant
  private final Integer mId;

  // The caller info data that will provide data such as the photo and display name.
  private CallerInfoData mCallerInfoData;

  // The elapsed time of the participant's call.
  private long mElapsedTime;

  // Participant button actions
  private ButtonData mSplitButton;
  private ButtonData mDropButton;
  private ButtonData mDeleteButton;

  // Participant UI state information
  private boolean mShowHdIcon;
  private boolean mShowHeldState;
  private boolean mShowEndedState;
  private boolean mIsEnhancedConference;

  /**
   * The caller info must be non-null. getCallerInfoPhotoData, getDisplayNameOrNumber, equals and
   * toString all dereference it.
   */
  public ConferenceParticipantData(Integer id, CallerInfoData defaultCallerInfoData) {
    mId = id;
    mCallerInfoData = defaultCallerInfoData;
  }

  /**
   * Unique participant id.
   */
  public Integer getId() {
    return mId;
  }

  /**
   * Returns the information for the participant's caller info.
   */
  public CallerInfoPhotoData getCallerInfoPhotoData() {
    // May return null when the caller info has no photo set.
    return mCallerInfoData.getDisplayPhoto();
  }

  /**
   * Returns the participant's display name or number if it is not available.
   */
  public String getDisplayNameOrNumber() {
    String displayName = mCallerInfoData.getDisplayName();
    // A null or empty name falls back to the number. Both values come back in their bidi-wrapped
    // forms.
    return TextUtils.isEmpty(displayName) ? mCallerInfoData.getDisplayNumber() : displayName;
  }

  /**
   * Updates the time during which this call has been active.
   */
  public ConferenceParticipantData setElapsedTime(long elapsedTime) {
    mElapsedTime = elapsedTime;
    return this;
  }

  public long getElapsedTime() {
    return mElapsedTime;
  }

  /**
   * The data model for this conference participant's split button.
   */
  public ConferenceParticipantData setSplitButton(ButtonData splitButton) {
    mSplitButton = splitButton;
    return this;
  }

  public ButtonData getSplitButton() {
    return mSplitButton;
  }

  /**
   * The model for the drop button that will be displayed on the conference participant.
   */
  public ConferenceParticipantData setDropButton(ButtonData dropButton) {
    mDropButton = dropButton;
    return this;
  }

  public ButtonData getDropButton() {
    return mDropButton;
  }

  /**
   * The model for the delete button that will be displayed on the conference participant.
   */
  public ConferenceParticipantData setDeleteButton(ButtonData deleteButton) {
    mDeleteButton = deleteButton;
    return this;
  }

  public ButtonData getDeleteButton() {
    return mDeleteButton;
  }

  public ConferenceParticipantData setShowHdIcon(boolean showHdIcon) {
    mShowHdIcon = showHdIcon;
    return this;
  }

  public boolean getShowHdIcon() {
    return mShowHdIcon;
  }

  /**
   * Indicates whether the conference participant is on hold.
   */
  public ConferenceParticipantData setShowHeldState(boolean showHeldState) {
    mShowHeldState = showHeldState;
    return this;
  }

  public boolean getShowHeldState() {
    return mShowHeldState;
  }

  /**
   * Indicates whether the conference participant has ended their part of the call.
   */
  public ConferenceParticipantData setShowEndedState(boolean showEndedState) {
    mShowEndedState = showEndedState;
    return this;
  }

  public boolean getShowEndedState() {
    return mShowEndedState;
  }

  /**
   * Indicates whether this participant belongs to an enhanced conference.
   *
   * @param isEnhancedConference True if this conference participant supports enhanced conference;
   *     false otherwise.
   */
  public void setEnhancedConference(boolean isEnhancedConference) {
    // Unlike the other setters, this one returns nothing and cannot be chained.
    mIsEnhancedConference = isEnhancedConference;
  }

  public boolean getEnhancedConference() {
    return mIsEnhancedConference;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof ConferenceParticipantData) {
      return equals((ConferenceParticipantData) object);
    }
    return super.equals(object);
  }

  private boolean equals(ConferenceParticipantData conferenceParticipantData) {
    // Participants are compared by id, their displayed text and their photo, not by the caller
    // info object. Two participants whose caller info differs only in fields that are not shown
    // here count as equal.
    return Objects.equals(mId, conferenceParticipantData.getId()) &&
        Objects.equals(getDisplayNameOrNumber(),
            conferenceParticipantData.getDisplayNameOrNumber()) &&
        Objects.equals(getCallerInfoPhotoData(),
            conferenceParticipantData.getCallerInfoPhotoData()) &&
        Objects.equals(mElapsedTime, conferenceParticipantData.getElapsedTime()) &&
        Objects.equals(mSplitButton, conferenceParticipantData.getSplitButton()) &&
        Objects.equals(mDropButton, conferenceParticipantData.getDropButton()) &&
        Objects.equals(mDeleteButton, conferenceParticipantData.getDeleteButton()) &&
        Objects.equals(mShowHdIcon, conferenceParticipantData.getShowHdIcon()) &&
        Objects.equals(mShowHeldState, conferenceParticipantData.getShowHeldState()) &&
        Objects.equals(mShowEndedState, conferenceParticipantData.getShowEndedState()) &&
        Objects.equals(mIsEnhancedConference, conferenceParticipantData.getEnhancedConference());
  }

  @Override
  public String toString() {
    // The displayed name or number passes through makePrivateString before logging.
    return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) +
        ", id: " + mId +
        ", getDisplayNameOrNumber: " +
        Logger.makePrivateString(getDisplayNameOrNumber()) +
        ", getCallerInfoPhotoData: " + getCallerInfoPhotoData() +
        ", mElapsedTime: " + mElapsedTime +
        ", mSplitButton: " + mSplitButton +
        ", mDropButton: " + mDropButton +
        ", mDeleteButton: " + mDeleteButton +
        ", mShowHdIcon: " + mShowHdIcon +
        ", mShowHeldState: " + mShowHeldState +
        ", mShowEndedState: " + mShowEndedState +
        ", mIsEnhancedConference: " + mIsEnhancedConference;
  }
}
