package com.android.incallui.viewmodel.ids;

/** Answer Mode types */
public enum AnswerModeIds {
  NONE,
  VIDEO_THREE_WAY,
  RTT_NORMAL,
  RTT_THREE_WAY;

  /** Returns whether the answer mode is video three way. */
  public final boolean isVideoThreeWay() {
    return this == VIDEO_THREE_WAY;
  }
  /** Returns whether the answer mode is rtt three way. */
  public final boolean isRttThreeWay() {
    return this == RTT_THREE_WAY;
  }
  /** Returns whether the answer mode is rtt (normal or three way). */
  public final boolean isRttAnswerMode() {
    // RTT_THREE_WAY counts as RTT here too, so a three-way RTT answer passes both this check and
    // isRttThreeWay.
    return this == RTT_NORMAL || this == RTT_THREE_WAY;
  }
}
