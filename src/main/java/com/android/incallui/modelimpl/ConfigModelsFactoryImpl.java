/*
 * Provides the feature repository and the vendor configuration repository, each built on first
 * request and then reused. The feature repository is built from the vendor configuration, so
 * requesting it first also creates the vendor configuration repository.
 */
package com.android.incallui.modelimpl;

import android.content.Context;

import com.android.incallui.model.ConfigModelsFactory;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.feature.vendor.VendorConfigurationDataSource;
import com.android.incallui.modelimpl.feature.FeatureRepository;
import com.android.incallui.modelimpl.feature.vendor.VendorConfigurationRepository;

class ConfigModelsFactoryImpl implements ConfigModelsFactory {
  private final ModelsFactory mModelsFactory;
  private final Context mAppContext;

  private FeatureDataSource mFeatureRepository;
  private VendorConfigurationDataSource mVendorConfigurationRepository;

  ConfigModelsFactoryImpl(ModelsFactory modelsFactory) {
    this.mModelsFactory = modelsFactory;
    // The application context is captured here once and is later passed to the feature repository
    // when that repository is built.
    mAppContext = modelsFactory.getApplicationContext();
  }

  @Override
  public synchronized FeatureDataSource provideFeatureRepository() {
    if (mFeatureRepository == null) {
      // Calls provideVendorConfigurationRepository, so the vendor configuration repository always
      // exists once this branch returns.
      mFeatureRepository =
          new FeatureRepository(mAppContext, provideVendorConfigurationRepository().getVendorConfiguration());
    }
    return mFeatureRepository;
  }

  @Override
  public VendorConfigurationDataSource provideVendorConfigurationRepository() {
    if (mVendorConfigurationRepository == null) {
      mVendorConfigurationRepository = new VendorConfigurationRepository();
    }
    return mVendorConfigurationRepository;
  }
}
