/*
 * Lazily creates four function-level data sources: an action handler, TTY mode, the wearable data
 * layer and companion info. Each one is kept after its first request. Only the TTY and wearable
 * repositories are registered with the parent ModelsFactory for lifecycle callbacks, and they are
 * registered at creation. The application context taken in the constructor is shared by every
 * repository except the action handler.
 */
package com.android.incallui.modelimpl;

import android.content.Context;

import com.android.incallui.model.FunctionModelsFactory;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.bixby2.BixbyActionHandlerDataSource;
import com.android.incallui.model.tty.TtyModeDataSource;
import com.android.incallui.model.wearable.CompanionInfoDataSource;
import com.android.incallui.model.wearable.WearableDataLayerDataSource;
import com.android.incallui.modelimpl.bixby2.BixbyActionHandlerRepository;
import com.android.incallui.modelimpl.tty.TtyModeRepository;
import com.android.incallui.modelimpl.wearable.CompanionInfoRepository;
import com.android.incallui.modelimpl.wearable.WearableDataLayerRepository;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.Wearable;

class FunctionModelsFactoryImpl implements FunctionModelsFactory {
  private final ModelsFactory mModelsFactory;
  private final Context mAppContext;

  private BixbyActionHandlerDataSource mBixbyActionHandlerRepository;
  private TtyModeDataSource mTtyModeRepository;
  private WearableDataLayerDataSource mWearableDataLayerRepository;
  private CompanionInfoDataSource mCompanionInfoDataRepository;

  FunctionModelsFactoryImpl(ModelsFactory modelsFactory) {
    this.mModelsFactory = modelsFactory;
    // The context is captured once and passed to the TTY, wearable and companion repositories when
    // each of them is built.
    mAppContext = modelsFactory.getApplicationContext();
  }

  @Override
  public BixbyActionHandlerDataSource provideBixbyActionHandlerRepository() {
    if (mBixbyActionHandlerRepository == null) {
      mBixbyActionHandlerRepository =
          new BixbyActionHandlerRepository();
    }
    return mBixbyActionHandlerRepository;
  }

  @Override
  public TtyModeDataSource provideTtyModeRepository() {
    if (mTtyModeRepository == null) {
      mTtyModeRepository = new TtyModeRepository(mAppContext);
      // Registration sits inside the null check, so repeated calls do not add duplicate lifecycle
      // callbacks for the same repository.
      mModelsFactory.registerDataSourceLifecycleCallbacks((TtyModeRepository) mTtyModeRepository);
    }
    return mTtyModeRepository;
  }

  @Override
  public WearableDataLayerDataSource provideWearableDataLayerRepository() {
    if (mWearableDataLayerRepository == null) {
      // Both clients come from the Wearable API using the application context. They are fetched
      // only when the repository is first built, and then handed to it.
      MessageClient messageClient = Wearable.getMessageClient(mAppContext);
      CapabilityClient capabilityClient = Wearable.getCapabilityClient(mAppContext);
      mWearableDataLayerRepository = new WearableDataLayerRepository(messageClient, capabilityClient);
      mModelsFactory.registerDataSourceLifecycleCallbacks((WearableDataLayerRepository) mWearableDataLayerRepository);
    }
    return mWearableDataLayerRepository;
  }

  @Override
  public CompanionInfoDataSource provideCompanionInfoRepository() {
    if (mCompanionInfoDataRepository == null) {
      // Built on first request with the application context. This repository is not registered for
      // lifecycle callbacks.
      mCompanionInfoDataRepository =  new CompanionInfoRepository(mAppContext);
    }
    return mCompanionInfoDataRepository;
  }
}
