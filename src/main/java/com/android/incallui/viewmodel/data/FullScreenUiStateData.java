/*
 * Holds the inputs a full-screen view lays itself out by: a ConfigurationData that supplies the
 * screen width and height in dp, the display rotation, and the ambient flag. Rotation and ambient
 * have setters that return this, while the configuration is fixed when the object is built. equals
 * compares all three. toFullString adds the configuration to the shorter toString output.
 */
package com.android.incallui.viewmodel.data;

import com.android.incallui.viewmodel.ids.DisplayRotationIds;

import java.util.Objects;

/**
 * The screen state a full-screen view lays itself out by: the configuration, the display rotation
 * and whether ambient mode is on.
 */
public class FullScreenUiStateData {

  private final ConfigurationData mConfigurationData;
  /**
   * Stays ROTATION_0 until setDisplayRotationIds is called, and ambient mode starts off.
   */
  private DisplayRotationIds mDisplayRotationIds = DisplayRotationIds.ROTATION_0;
  private boolean mIsAmbientMode;

  public FullScreenUiStateData() {
    // With no argument a new ConfigurationData is built, so the dp getters report whatever that
    // object holds by default.
    this(new ConfigurationData());
  }

  public FullScreenUiStateData(ConfigurationData configurationData) {
    mConfigurationData = configurationData;
  }

  public FullScreenUiStateData setDisplayRotationIds(DisplayRotationIds displayRotationIds) {
    mDisplayRotationIds = displayRotationIds;
    return this;
  }

  public DisplayRotationIds getDisplayRotationIds() {
    return mDisplayRotationIds;
  }

  public FullScreenUiStateData setAmbientMode(boolean isAmbientMode) {
    mIsAmbientMode = isAmbientMode;
    return this;
  }

  public boolean isAmbientMode() {
    return mIsAmbientMode;
  }

  public int getScreenWidthDp() {
    return mConfigurationData.getScreenWidthDp();
  }

  public int getScreenHeightDp() {
    return mConfigurationData.getScreenHeightDp();
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof FullScreenUiStateData) {
      FullScreenUiStateData data = (FullScreenUiStateData) object;
      // Objects.equals lets two null configurations count as equal instead of throwing.
      return Objects.equals(mConfigurationData, data.mConfigurationData)
          && mDisplayRotationIds == data.mDisplayRotationIds
          && mIsAmbientMode == data.mIsAmbientMode;
    }
    return super.equals(object);
  }

  @Override
  public String toString() {
    return getClass().getSimpleName()
        + "@" + Integer.toHexString(hashCode())
        + ", mDisplayRotationIds: " + mDisplayRotationIds
        + ", mIsAmbientMode: " + mIsAmbientMode;
  }

  public String toFullString() {
    return toString() + ", mConfigurationData: " + mConfigurationData;
  }
}
