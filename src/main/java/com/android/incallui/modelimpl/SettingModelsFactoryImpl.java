/*
 * Creates settings-related repositories on first request and caches them in fields. The global and
 * secure setting repositories each wrap a DAO built on the application's content resolver. The SIM
 * repository is built from the owner's model delegate and registered for lifecycle calls. The
 * VoWifi repository runs on the scheduler's lite executor and is registered as cacheable, so the
 * owner's tearDown clears it. The owning factory supplies the context, the delegate, the scheduler
 * and the registries.
 */
package com.android.incallui.modelimpl;

import android.content.Context;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.SettingModelsFactory;
import com.android.incallui.model.settings.global.SystemGlobalSettingDataSource;
import com.android.incallui.model.settings.secure.SystemSecureSettingDataSource;
import com.android.incallui.model.sim.SimDataSource;
import com.android.incallui.model.vowifi.VoWifiSettingDataSource;
import com.android.incallui.modelimpl.settings.global.SystemGlobalSettingDao;
import com.android.incallui.modelimpl.settings.global.SystemGlobalSettingRepository;
import com.android.incallui.modelimpl.settings.secure.SystemSecureSettingDao;
import com.android.incallui.modelimpl.settings.secure.SystemSecureSettingRepository;
import com.android.incallui.modelimpl.sim.SimRepository;
import com.android.incallui.modelimpl.vowifi.VoWifiSettingRepository;

import java.util.concurrent.ExecutorService;

class SettingModelsFactoryImpl implements SettingModelsFactory {
  private final ModelsFactory mModelsFactory;
  private final Context mAppContext;
  private SystemGlobalSettingDataSource mSystemGlobalSettingRepository;
  private SystemSecureSettingDataSource mSystemSecureSettingRepository;
  private SimDataSource mSimRepository;
  private VoWifiSettingDataSource mVoWifiSettingRepository;

  /**
   * The owner's application context is read here, so it must already be set when this constructor
   * runs.
   */
  SettingModelsFactoryImpl(ModelsFactory modelsFactory) {
    mModelsFactory = modelsFactory;
    mAppContext = modelsFactory.getApplicationContext();
  }

  @Override
  public SystemGlobalSettingDataSource provideSystemGlobalSettingRepository() {
    if (mSystemGlobalSettingRepository == null) {
      mSystemGlobalSettingRepository = new SystemGlobalSettingRepository(
          provideSystemGlobalSettingDataAccessObject());
    }
    return mSystemGlobalSettingRepository;
  }

  private SystemGlobalSettingDao provideSystemGlobalSettingDataAccessObject() {
    // A new DAO on every call; it is only called while the repository field is still null.
    return new SystemGlobalSettingDao(mAppContext.getContentResolver());
  }

  @Override
  public SystemSecureSettingDataSource provideSystemSecureSettingRepository() {
    if (mSystemSecureSettingRepository == null) {
      mSystemSecureSettingRepository =
          new SystemSecureSettingRepository(provideSystemSecureSettingDataAccessObject());
    }
    return mSystemSecureSettingRepository;
  }

  private SystemSecureSettingDao provideSystemSecureSettingDataAccessObject() {
    return new SystemSecureSettingDao(mAppContext.getContentResolver());
  }

  @Override
  public synchronized SimDataSource provideSimRepository() {
    if (mSimRepository == null) {
      // The owner's provideModelDelegate creates its delegate on first use, so this call can build
      // it.
      SimRepository simRepository = new SimRepository(mModelsFactory.provideModelDelegate());
      mSimRepository = simRepository;
      // If the owner is already in SET_UP, registration calls setUp right away, while this lock is
      // still held.
      mModelsFactory.registerDataSourceLifecycleCallbacks(simRepository);
    }
    return mSimRepository;
  }

  @Override
  public VoWifiSettingDataSource provideVoWifiSettingRepository() {
    if (mVoWifiSettingRepository == null) {
      final int concurrency = 5;
      // Going through the owner means the scheduler repository is created and registered for
      // lifecycle calls here if nothing has asked for it yet.
      final ExecutorService liteExecutorService =
          mModelsFactory.provideSchedulerRepository().getLiteExecutorService();
      VoWifiSettingRepository voWifiSettingRepository =
          new VoWifiSettingRepository(mAppContext, concurrency, liteExecutorService);
      mVoWifiSettingRepository = voWifiSettingRepository;
      // Registered only as a cacheable, not for lifecycle calls. The owner's tearDown clears its
      // cache, and close drops it from the list.
      mModelsFactory.registerCacheableCallbacks(voWifiSettingRepository);
    }
    return mVoWifiSettingRepository;
  }
}
