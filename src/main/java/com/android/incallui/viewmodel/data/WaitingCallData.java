package com.android.incallui.viewmodel.data;

import com.android.incallui.viewmodel.ids.WaitingCallTypeIds;

import java.util.Objects;

/**
 * One choice of the waiting call dialog: what to do with the current calls, the video state to
 * answer with, and the label shown for it.
 */
public class WaitingCallData {

  private final WaitingCallTypeIds mType;
  private final int mVideoState;
  private String mLabel;

  public WaitingCallData(WaitingCallTypeIds type, int videoState) {
    mType = type;
    mVideoState = videoState;
  }

  public WaitingCallTypeIds getType() {
    return mType;
  }

  public int getVideoState() {
    return mVideoState;
  }

  public WaitingCallData setLabel(String label) {
    mLabel = label;
    return this;
  }

  public String getLabel() {
    return mLabel;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof WaitingCallData) {
      WaitingCallData data = (WaitingCallData) object;
      return mType == data.getType() && mVideoState == data.getVideoState()
          && Objects.equals(mLabel, data.getLabel());
    }
    return super.equals(object);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "@" + Integer.toHexString(hashCode())
        + ", mType: " + mType
        + ", mVideoState: " + mVideoState;
  }
}
