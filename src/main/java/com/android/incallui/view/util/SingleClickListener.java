/*
 * Click listener that drops clicks arriving within 300 ms of the last accepted click and passes
 * the rest to onSingleClick.
 */
package com.android.incallui.view.util;

import android.view.View;

import com.android.incallui.common.logmodule.Logger;

/** Throttling version of the click listener */
public abstract class SingleClickListener implements View.OnClickListener {
  private static final String TAG = "SingleClickListener";
  private static final long DURATION_MILLISECONDS_THROTTLE = 300L;
  private long mLastClickedMillis = 0L;

  @Override
  public void onClick(View v) {
    final long lastClickedMillis = mLastClickedMillis;
    long nowMillis = System.currentTimeMillis();
    // Only accepted clicks update the timestamp: clicks at 1000, 1200 and 1350 ms run the first,
    // drop the second (200 ms later) and run the third (350 ms later).
    if (nowMillis - lastClickedMillis < DURATION_MILLISECONDS_THROTTLE) {
      Logger.dbg(TAG, "onClick too quickly: ignored");
    } else {
      onSingleClick(v);
      mLastClickedMillis = nowMillis;
    }
  }

  public abstract void onSingleClick(View v);
}
