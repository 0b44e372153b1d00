/*
 * Maps the platform Surface rotation constants to enum values.
 */
package com.android.incallui.viewmodel.ids;

import android.view.Surface;

import java.util.Arrays;

/** DisplayRotationIds */
public enum DisplayRotationIds {
  ROTATION_0(Surface.ROTATION_0),
  ROTATION_90(Surface.ROTATION_90),
  ROTATION_180(Surface.ROTATION_180),
  ROTATION_270(Surface.ROTATION_270);

  public int value;

  DisplayRotationIds(int value) {
    this.value = value;
  }

  /**
   * Linear search by Surface value; any integer that matches no constant falls back to ROTATION_0
   * instead of failing.
   */
  public static DisplayRotationIds getDisplayRotationIds(int rotationId) {
    return Arrays.stream(DisplayRotationIds.values())
        .filter(displayRotationIds -> displayRotationIds.value == rotationId)
        .findFirst()
        .orElse(ROTATION_0);
  }
}
