/*
 * Holds a decline message id and its optional text as a mutable value with chained setters. Two
 * instances are equal only when both the id and the text match. The id stays INVALID until a
 * constructor or setId supplies one.
 */
package com.android.incallui.viewmodel.data;

import com.android.incallui.viewmodel.ids.DeclineMessageIds;

import java.util.Objects;

/**
 * The model that represents the user's message from their call rejection.
 */
public class DeclineMessageData {

  // Identifies the decline message.
  private DeclineMessageIds mId = DeclineMessageIds.INVALID;

  // The decline message text.
  private String mDeclineMessage;

  /**
   * Leaves the id at INVALID and the message text null.
   */
  public DeclineMessageData() {
  }

  public DeclineMessageData(DeclineMessageIds id) {
    mId = id;
  }

  public DeclineMessageData(DeclineMessageIds id, String declineMessage) {
    mId = id;
    mDeclineMessage = declineMessage;
  }

  public DeclineMessageData setDeclineMessage(String declineMessage) {
    mDeclineMessage = declineMessage;
    return this;
  }

  public String getDeclineMessage() {
    return mDeclineMessage;
  }

  public DeclineMessageData setId(DeclineMessageIds id) {
    mId = id;
    return this;
  }

  public DeclineMessageIds getId() {
    return mId;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof DeclineMessageData) {
      return equals((DeclineMessageData) object);
    }
    // Reached for null or any other type, so the result is always false.
    return super.equals(object);
  }

  private boolean equals(DeclineMessageData declineMessageData) {
    // Objects.equals lets a null message on either side match another null, so two messages with
    // the same id and no text are equal.
    return Objects.equals(mId, declineMessageData.getId()) &&
        Objects.equals(mDeclineMessage, declineMessageData.getDeclineMessage());
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() +
        "@" + Integer.toHexString(hashCode()) +
        ", mId: " + mId +
        ", mDeclineMessage: " + mDeclineMessage;
  }
}
