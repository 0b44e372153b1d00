package com.android.incallui.viewmodel.data;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.FragmentActivity;

import com.android.incallui.viewmodel.ids.DisplayRotationIds;

import java.util.Locale;
import java.util.Objects;
import java.util.Optional;

/**
 * The model that represents important information about the Application, Activity or Service
 * configuration. It does not represent actual running instances so data is copied from the actual
 * classes.
 */
public class ConfigurationData {

  public enum Type {
    TYPE_UNKNOWN,
    TYPE_ACTIVITY,
    TYPE_SERVICE,
    TYPE_APP
  }

  // The type of data, App, Activity, or Service.
  private Type mType = Type.TYPE_UNKNOWN;

  // The Display orientation of the display.
  private DisplayRotationIds mDisplayRotationId = DisplayRotationIds.ROTATION_0;

  // The relative orientation of the configuration data, such as portrait, landscape, etc.
  private int mOrientation = Configuration.ORIENTATION_UNDEFINED;

  // The current height of the application/activity/service screen
  private int mScreenHeightDp = 0;

  // The current width of the application/activity/service screen
  private int mScreenWidthDp = 0;

  // The smallest screen width of the configuration.
  private int mSmallestScreenWidthDp;

  // The screen density of the configuration.
  private int mDensityDpi;

  // Determines if the day or night theme should be used for the configuration resources.
  private boolean mIsNightMode;

  // The display name of the configuration's primary locale.
  private String mLocaleDisplayName = Locale.ENGLISH.getDisplayName();

  /**
   * Orientation stays undefined, the sizes stay 0, the type stays unknown, the rotation stays
   * ROTATION_0, and the locale name is English.
   */
  public ConfigurationData() {

  }

  /**
   * Only the configuration values are copied here. The type and rotation keep their defaults until
   * setType and setDisplayRotation are called.
   */
  public ConfigurationData(Configuration configuration) {
    setTo(configuration);
  }

  public ConfigurationData setType(Context context) {
    // A context that matches none of these types leaves the current type unchanged. For example,
    // an activity that is not a FragmentActivity stays TYPE_UNKNOWN.
    if (context instanceof Application) {
      mType = Type.TYPE_APP;
    } else if (context instanceof FragmentActivity) {
      mType = Type.TYPE_ACTIVITY;
    } else if (context instanceof Service) {
      mType = Type.TYPE_SERVICE;
    }
    return this;
  }

  private void setTo(Configuration configuration) {
    mOrientation = configuration.orientation;
    mScreenHeightDp = configuration.screenHeightDp;
    mScreenWidthDp = configuration.screenWidthDp;
    // An empty locale list gives null here, so English is used instead. The name is rendered in
    // the JVM's default locale.
    mLocaleDisplayName = Optional.ofNullable(configuration.getLocales().get(0))
        .orElse(Locale.ENGLISH).getDisplayName();
    mSmallestScreenWidthDp = configuration.smallestScreenWidthDp;
    // Only the night bits of uiMode are kept. For example, 0x21 & 0x30 = 0x20, which is night mode
    // yes. An undefined night mode counts as day.
    mIsNightMode = ((configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK) ==
        Configuration.UI_MODE_NIGHT_YES);
    mDensityDpi = configuration.densityDpi;
  }

  public ConfigurationData setDisplayRotation(int displayRotation) {
    // Stores the mapped id rather than the raw rotation value.
    mDisplayRotationId = DisplayRotationIds.getDisplayRotationIds(displayRotation);
    return this;
  }

  public Type getType() {
    return mType;
  }

  public String getLocaleDisplayName() {
    return mLocaleDisplayName;
  }

  @Override
  public String toString() {
    return this.getClass().getSimpleName() + "@" + Integer.toHexString(hashCode()) +
        ", mType: " + mType +
        ", mScreenHeightDp: " + mScreenHeightDp +
        ", mScreenWidthDp:" + mScreenWidthDp +
        ", mOrientation: " + mOrientation +
        ", mDisplayRotationId: " + mDisplayRotationId +
        ", mSmallestScreenWidthDp: " + mSmallestScreenWidthDp +
        ", mIsNightMode: " + mIsNightMode +
        ", mLocaleDisplayName: " + mLocaleDisplayName;
  }

  @Override
  public boolean equals(Object object) {
    if (object instanceof ConfigurationData) {
      return equals((ConfigurationData) object);
    }
    return super.equals(object);
  }

  private boolean equals(ConfigurationData configurationData) {
    return Objects.equals(mType, configurationData.mType) &&
        Objects.equals(mOrientation, configurationData.mOrientation) &&
        Objects.equals(mDisplayRotationId, configurationData.mDisplayRotationId) &&
        Objects.equals(mScreenHeightDp, configurationData.mScreenHeightDp) &&
        Objects.equals(mScreenWidthDp, configurationData.mScreenWidthDp) &&
        Objects.equals(mSmallestScreenWidthDp, configurationData.mSmallestScreenWidthDp) &&
        Objects.equals(mIsNightMode, configurationData.mIsNightMode) &&
        Objects.equals(mDensityDpi, configurationData.mDensityDpi) &&
        Objects.equals(mLocaleDisplayName, configurationData.mLocaleDisplayName);
  }

  public int getOrientation() {
    return mOrientation;
  }

  public ConfigurationData setOrientation(int orientation) {
    mOrientation = orientation;
    return this;
  }

  public DisplayRotationIds getDisplayRotationIds() {
    return mDisplayRotationId;
  }

  public boolean isOrientationLandscape() {
    // An undefined or square orientation is not treated as landscape.
    return mOrientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  public int getScreenHeightDp() {
    return mScreenHeightDp;
  }

  public int getScreenWidthDp() {
    return mScreenWidthDp;
  }

  int getSmallestScreenWidthDp() {
    return mSmallestScreenWidthDp;
  }

  int getDensityDpi() {
    return mDensityDpi;
  }

  boolean isNightMode() {
    return mIsNightMode;
  }

  public boolean isActivityType() {
    return Type.TYPE_ACTIVITY.equals(mType);
  }

  public boolean isAppType() {
    return Type.TYPE_APP.equals(mType);
  }

  public boolean isServiceType() {
    return Type.TYPE_SERVICE.equals(mType);
  }
}
