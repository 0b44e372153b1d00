/*
 * Picks and caches the roaming center name data source according to the configured network
 * operator. The choice is made on the first request and kept, so later changes to the
 * configuration do not switch implementations.
 */
package com.android.incallui.modelimpl;

import com.android.incallui.model.CallerIdModelsFactory;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.callerid.roamingcenter.RoamingCenterNameDataSource;
import com.android.incallui.model.feature.vendor.OperatorConfig;
import com.android.incallui.modelimpl.callerid.roamingcenter.DummyRoamingCenterNameRepository;
import com.android.incallui.modelimpl.callerid.roamingcenter.RoamingCenterNameRepository;

class CallerIdModelsFactoryImpl implements CallerIdModelsFactory {
  private final ModelsFactory mModelsFactory;

  private RoamingCenterNameDataSource mRoamingCenterNameRepository;

  CallerIdModelsFactoryImpl(ModelsFactory modelsFactory) {
    this.mModelsFactory = modelsFactory;
  }

  @Override
  public RoamingCenterNameDataSource provideRoamingCenterNameRepository() {
    if (mRoamingCenterNameRepository == null) {
      // If the vendor configuration matches none of the three listed operators, the dummy
      // repository is used. A configuration that matches any one of them takes the else branch and
      // gets the real repository, built with the system repository and the vendor configuration.
      if (!mModelsFactory
          .provideFeatureRepository()
          .getVendorConfiguration()
          .getNetworkOperator()
          .anyMatch(
              OperatorConfig.NetworkOperator.SKT,
              OperatorConfig.NetworkOperator.KTT,
              OperatorConfig.NetworkOperator.LGT)) {
        mRoamingCenterNameRepository = new DummyRoamingCenterNameRepository();
      } else {
        mRoamingCenterNameRepository =
            new RoamingCenterNameRepository(
                mModelsFactory.provideSystemRepository(),
                mModelsFactory.provideFeatureRepository().getVendorConfiguration());
      }
    }
    return mRoamingCenterNameRepository;
  }
}
