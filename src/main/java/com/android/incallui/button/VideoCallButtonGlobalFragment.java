package com.android.incallui.button;

import android.view.View;

/**
 * Video call button fragment used when the USA video call UX is not active.
 */
public class VideoCallButtonGlobalFragment extends VideoCallButtonFragment {
  private static final String TAG = "VideoCallButtonGlobalFragment";

  /**
   * Adds the hide/show me stub after the base inflation, then marks the view ready to show.
   */
  @Override
  protected void onFinishInflate(View view) {
    super.onFinishInflate(view);
    inflateHideShowMeButtonStub(view);
    mIsReadyToShowView = true;
  }
}
