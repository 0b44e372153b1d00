/*
 * Single entry point for feature lookups: it builds five smaller repositories once in its
 * constructor and forwards each getter to the one that owns that feature. The caller-info, UI and
 * function repositories share the vendor configuration given here, while the device and GUI ones
 * take none. Because those repositories cache what they create, repeated calls on one
 * FeatureRepository return the same feature objects. A second FeatureRepository builds its own.
 */
package com.android.incallui.modelimpl.feature;

import android.content.Context;

import com.android.incallui.model.feature.CallerInfoFeatureDataSource;
import com.android.incallui.model.feature.DeviceFeatureDataSource;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.feature.FunctionFeatureDataSource;
import com.android.incallui.model.feature.GuiFeatureDataSource;
import com.android.incallui.model.feature.UiFeatureDataSource;
import com.android.incallui.model.feature.base.Feature;
import com.android.incallui.model.feature.function.RoamingAutoDialFeature;
import com.android.incallui.model.feature.ui.OptionMenuDeltaFeature;
import com.android.incallui.model.feature.ui.VendorConfiguration;

import java.util.Objects;

public class FeatureRepository implements FeatureDataSource {

  private final VendorConfiguration mVendorConfiguration;
  private final CallerInfoFeatureDataSource mCallerInfoFeatureRepository;
  private final DeviceFeatureDataSource mDeviceFeatureRepository;
  private final GuiFeatureDataSource mGuiFeatureRepository;
  private final UiFeatureDataSource mUiFeatureRepository;
  private final FunctionFeatureDataSource mFunctionFeatureRepository;

  public FeatureRepository(Context context, VendorConfiguration configuration) {
    // Throws NullPointerException when the context, or its application context, is null. The
    // context is only checked, never stored.
    Objects.requireNonNull(context.getApplicationContext());
    // Assigned before the sub-repositories are built because three of them receive it.
    mVendorConfiguration = configuration;
    mCallerInfoFeatureRepository = new CallerInfoFeatureRepository(mVendorConfiguration);
    mDeviceFeatureRepository = new DeviceFeatureRepository();
    mGuiFeatureRepository = new GuiFeatureRepository();
    mUiFeatureRepository = new UiFeatureRepository(mVendorConfiguration);
    mFunctionFeatureRepository = new FunctionFeatureRepository(mVendorConfiguration);
  }

  @Override
  public VendorConfiguration getVendorConfiguration() {
    return mVendorConfiguration;
  }

  @Override
  public Feature getCallerIdMatchingDigitWithAutoSimFeature() {
    return mCallerInfoFeatureRepository.getCallerIdMatchingDigitWithAutoSimFeature();
  }

  @Override
  public Feature getCallForwardingNumberFeature() {
    return mCallerInfoFeatureRepository.getCallForwardingNumberFeature();
  }

  @Override
  public Feature getDisablePhoneNumberFormattingFeature() {
    return mCallerInfoFeatureRepository.getDisablePhoneNumberFormattingFeature();
  }

  /**
   * Device features involve no configuration and are created on first call by
   * DeviceFeatureRepository.
   */
  @Override
  public Feature getESimFeature() {
    return mDeviceFeatureRepository.getESimFeature();
  }

  @Override
  public Feature getMultiSimFeature() {
    return mDeviceFeatureRepository.getMultiSimFeature();
  }

  /**
   * Call-waiting options come from GuiFeatureRepository, which is built without the configuration.
   */
  @Override
  public Feature getCallWaitingEndOptionFeature() {
    return mGuiFeatureRepository.getCallWaitingEndOptionFeature();
  }

  @Override
  public Feature getCallWaitingHoldOptionFeature() {
    return mGuiFeatureRepository.getCallWaitingHoldOptionFeature();
  }

  /**
   * Returns the OptionMenuDeltaFeature type rather than the base Feature, as
   * getRoamingAutoDialFeature does below.
   */
  @Override
  public OptionMenuDeltaFeature getOptionMenuDeltaFeature() {
    return mUiFeatureRepository.getOptionMenuDeltaFeature();
  }

  /**
   * The remaining getters all go to FunctionFeatureRepository, which passes the vendor
   * configuration to some of its features.
   */
  @Override
  public Feature getChnCDMACallFeature() {
    return mFunctionFeatureRepository.getChnCDMACallFeature();
  }

  @Override
  public Feature getEnableOperatorNameFeature() {
    return mFunctionFeatureRepository.getEnableOperatorNameFeature();
  }

  @Override
  public RoamingAutoDialFeature getRoamingAutoDialFeature() {
    return mFunctionFeatureRepository.getRoamingAutoDialFeature();
  }

  @Override
  public Feature getSupportOutgoingDialpadFeature() {
    return mFunctionFeatureRepository.getSupportOutgoingDialpadFeature();
  }

  @Override
  public Feature getSupportRttFeature() {
    return mFunctionFeatureRepository.getSupportRttFeature();
  }
}
