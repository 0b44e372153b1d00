package com.android.incallui.viewmodel.data;

import android.text.TextUtils;

/**
 * One RTT chat bubble. Local bubbles carry the id -1, remote ones the call's id. The text grows
 * character by character as it is typed or received, and a finished bubble no longer takes text.
 */
public class RttChatMessageData {

  private final int mCallId;
  private final StringBuilder mMessage = new StringBuilder();
  private boolean mIsRemote;
  private boolean mIsFinishedMessage;

  public RttChatMessageData(int callId) {
    mCallId = callId;
  }

  public int getCallId() {
    return mCallId;
  }

  public CharSequence getMessage() {
    return mMessage;
  }

  public void append(char c) {
    mMessage.append(c);
  }

  public void backspace() {
    if (mMessage.length() > 0) {
      mMessage.deleteCharAt(mMessage.length() - 1);
    }
  }

  public void clear() {
    mMessage.setLength(0);
  }

  public boolean endsWith(String suffix) {
    return mMessage.toString().endsWith(suffix);
  }

  /**
   * Line breaks and spaces alone are not displayable.
   */
  public boolean hasDisplayableMessage() {
    return TextUtils.getTrimmedLength(mMessage) > 0;
  }

  public void setIsRemote(boolean isRemote) {
    mIsRemote = isRemote;
  }

  public boolean isRemote() {
    return mIsRemote;
  }

  public boolean isLocal() {
    return !mIsRemote;
  }

  public void setIsFinishedMessage(boolean isFinishedMessage) {
    mIsFinishedMessage = isFinishedMessage;
  }

  public boolean isFinishedMessage() {
    return mIsFinishedMessage;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "@" + Integer.toHexString(hashCode())
        + ", mCallId: " + mCallId
        + ", mIsRemote: " + mIsRemote
        + ", mIsFinishedMessage: " + mIsFinishedMessage
        + ", length: " + mMessage.length();
  }
}
