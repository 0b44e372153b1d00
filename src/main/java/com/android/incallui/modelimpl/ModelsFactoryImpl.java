/*
 * Hands out the app's data sources by forwarding each provide call to one of eight topic
 * sub-factories, and runs a shared lifecycle over the sources they register. Seven sub-factories
 * get a reference back to this object, which lets them read the application context, reach each
 * other's repositories and register new sources here. setUp, standBy, tearDown and close each
 * record a state and fan the call out to every registered lifecycle source. tearDown also clears
 * every registered cache, and close empties both registries.
 */
package com.android.incallui.modelimpl;

import android.content.Context;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.CallModelsFactory;
import com.android.incallui.model.CallerIdModelsFactory;
import com.android.incallui.model.ConfigModelsFactory;
import com.android.incallui.model.FunctionModelsFactory;
import com.android.incallui.model.InfoModelsFactory;
import com.android.incallui.model.ModelDelegate;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.ScreenModelsFactory;
import com.android.incallui.model.SettingModelsFactory;
import com.android.incallui.model.SystemModelsFactory;
import com.android.incallui.model.bixby2.BixbyActionHandlerDataSource;
import com.android.incallui.model.cache.Cacheable;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModelFactory;
import com.android.incallui.model.call.ModelFeatureDelegate;
import com.android.incallui.model.callerid.roamingcenter.RoamingCenterNameDataSource;
import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.feature.vendor.VendorConfigurationDataSource;
import com.android.incallui.model.lifecycle.DataSourceLifecycle;
import com.android.incallui.model.scheduler.SchedulerDataSource;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.settings.global.SystemGlobalSettingDataSource;
import com.android.incallui.model.settings.secure.SystemSecureSettingDataSource;
import com.android.incallui.model.sim.SimDataSource;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.model.tty.TtyModeDataSource;
import com.android.incallui.model.vowifi.VoWifiSettingDataSource;
import com.android.incallui.model.wearable.CompanionInfoDataSource;
import com.android.incallui.model.wearable.WearableDataLayerDataSource;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ModelsFactoryImpl implements ModelsFactory {
  private static final String TAG = "ModelsFactory";

  /**
   * Null until setVersionName is called; getVersionName turns null into an empty string.
   */
  private String mVersionName;

  /**
   * Copy-on-write, so forEach walks a snapshot. A source registered while a lifecycle call is
   * running does not throw ConcurrentModificationException and is not visited in that pass.
   */
  private final List<DataSourceLifecycle> mDataSourceLifecycleList = new CopyOnWriteArrayList<>();
  /**
   * Filled by sub-factories when they create a cacheable repository; tearDown clears each entry's
   * cache and close drops them all.
   */
  private final List<Cacheable<?>> mCacheableList = new CopyOnWriteArrayList<>();
  /**
   * Built once in the constructor and never replaced; every provide method below delegates to one
   * of these.
   */
  private final CallerIdModelsFactory mCallerIdModelsFactory;
  private final CallModelsFactory mCallModelsFactory;
  private final ConfigModelsFactory mConfigModelsFactory;
  private final FunctionModelsFactory mFunctionModelsFactory;
  private final InfoModelsFactory mInfoModelsFactory;
  private final ScreenModelsFactory mScreenModelsFactory;
  private final SettingModelsFactory mSettingModelsFactory;
  private final SystemModelsFactory mSystemModelsFactory;

  /**
   * The application context, not the caller's context, so this long-lived factory never holds on
   * to a shorter-lived one.
   */
  private final Context mAppContext;
  /**
   * Starts IDLE; only SET_UP is read back, in registerDataSourceLifecycleCallbacks.
   */
  private ModelsFactoryState mModelsFactoryState = ModelsFactoryState.IDLE;
  private ModelDelegate mModelDelegate;

  /**
   * mAppContext must be set before the sub-factories are built, because the setting and system
   * sub-factories read getApplicationContext() in their constructors. Moving it lower would hand
   * them null. Sub-factory constructors also see this object half built, so they must not call
   * provide methods.
   */
  public ModelsFactoryImpl(Context context) {
    mAppContext = context.getApplicationContext();
    mCallerIdModelsFactory = new CallerIdModelsFactoryImpl(this);
    mCallModelsFactory = new CallModelsFactoryImpl(this);
    mConfigModelsFactory = new ConfigModelsFactoryImpl(this);
    mFunctionModelsFactory = new FunctionModelsFactoryImpl(this);
    mInfoModelsFactory = new InfoModelsFactoryImpl(this);
    // The only sub-factory built without a back reference; it needs no context or registration.
    mScreenModelsFactory = new ScreenModelsFactoryImpl();
    mSettingModelsFactory = new SettingModelsFactoryImpl(this);
    mSystemModelsFactory = new SystemModelsFactoryImpl(this);
  }

  @Override
  public ModelDelegate provideModelDelegate() {
    // The first call creates the delegate and later calls return that same instance.
    if (mModelDelegate == null) {
      mModelDelegate = new ModelDelegateImpl(this);
    }
    return mModelDelegate;
  }

  @Override
  public void setVersionName(String versionName) {
    mVersionName = versionName;
  }

  @Override
  public String getVersionName() {
    return mVersionName == null ? "" : mVersionName;
  }

  @Override
  public Context getApplicationContext() {
    return mAppContext;
  }

  @Override
  public void setUp() {
    // The state is set before the fan-out. If a source's setUp provides another repository, that
    // one is set up at registration time, and because forEach walks a snapshot it is not set up a
    // second time.
    Logger.i(TAG, "CallUIPerf: setUp", this);
    mModelsFactoryState = ModelsFactoryState.SET_UP;
    mDataSourceLifecycleList.forEach(DataSourceLifecycle::setUp);
  }

  @Override
  public void standBy() {
    Logger.i(TAG, "CallUIPerf: standBy", this);
    // Once the state leaves SET_UP, sources registered later are only added and wait for the next
    // lifecycle call.
    mModelsFactoryState = ModelsFactoryState.STAND_BY;
    mDataSourceLifecycleList.forEach(DataSourceLifecycle::standBy);
  }

  @Override
  public void tearDown() {
    Logger.i(TAG, "CallUIPerf: tearDown", this);
    mModelsFactoryState = ModelsFactoryState.TEAR_DOWN;
    mDataSourceLifecycleList.forEach(DataSourceLifecycle::tearDown);
    // Caches are cleared after the data sources are torn down, and the cacheables stay registered
    // for the next tearDown.
    mCacheableList.forEach(Cacheable::clearCache);
  }

  @Override
  public void close() {
    Logger.i(TAG, "CallUIPerf: close", this);
    // Each source is closed before the lists are emptied, so every source registered at this point
    // gets close exactly once. Caches are dropped from the list here without clearCache being
    // called.
    mModelsFactoryState = ModelsFactoryState.IDLE;
    mDataSourceLifecycleList.forEach(DataSourceLifecycle::close);
    mDataSourceLifecycleList.clear();
    mCacheableList.clear();
    Logger.i(TAG, "CallUIPerf: close - finish");
  }

  @Override
  public void registerCacheableCallbacks(Cacheable<?> model) {
    // There is no duplicate check; adding the same model twice makes it get clearCache twice on
    // each tearDown.
    mCacheableList.add(model);
  }

  @Override
  public void registerDataSourceLifecycleCallbacks(DataSourceLifecycle model) {
    // Data sources registered while already set up are set up right away
    if (mModelsFactoryState == ModelsFactoryState.SET_UP) {
      model.setUp();
    }
    mDataSourceLifecycleList.add(model);
  }

  @Override
  public RoamingCenterNameDataSource provideRoamingCenterNameRepository() {
    return mCallerIdModelsFactory.provideRoamingCenterNameRepository();
  }

  @Override
  public WearableDataLayerDataSource provideWearableDataLayerRepository() {
    return mFunctionModelsFactory.provideWearableDataLayerRepository();
  }

  /**
   * Synchronized on this factory, so concurrent first requests for the call repository pass
   * through the sub-factory one at a time. The same holds for the other synchronized provide
   * methods.
   */
  @Override
  public synchronized CallDataSource provideCallRepository() {
    return mCallModelsFactory.provideCallRepository();
  }

  @Override
  public synchronized CallDataSource provideExternalCallRepository() {
    return mCallModelsFactory.provideExternalCallRepository();
  }

  @Override
  public CallModelFactory provideCallModelFactory() {
    return mCallModelsFactory.provideCallModelFactory();
  }

  @Override
  public ModelFeatureDelegate provideModelFeatureDelegate() {
    return mCallModelsFactory.provideModelFeatureDelegate();
  }

  @Override
  public synchronized FeatureDataSource provideFeatureRepository() {
    return mConfigModelsFactory.provideFeatureRepository();
  }

  @Override
  public VendorConfigurationDataSource provideVendorConfigurationRepository() {
    return mConfigModelsFactory.provideVendorConfigurationRepository();
  }

  @Override
  public BixbyActionHandlerDataSource provideBixbyActionHandlerRepository() {
    return mFunctionModelsFactory.provideBixbyActionHandlerRepository();
  }

  @Override
  public TtyModeDataSource provideTtyModeRepository() {
    return mFunctionModelsFactory.provideTtyModeRepository();
  }

  @Override
  public CompanionInfoDataSource provideCompanionInfoRepository() {
    return mFunctionModelsFactory.provideCompanionInfoRepository();
  }

  @Override
  public CallerInfoDataSource provideCallerInfoRepository() {
    return mInfoModelsFactory.provideCallerInfoRepository();
  }

  @Override
  public synchronized ContactDataSource provideContactRepository() {
    return mInfoModelsFactory.provideContactRepository();
  }

  @Override
  public ScreenDataSource provideScreenRepository() {
    return mScreenModelsFactory.provideScreenRepository();
  }

  @Override
  public ScreenDataSource provideExternalScreenRepository() {
    return mScreenModelsFactory.provideExternalScreenRepository();
  }

  @Override
  public SystemGlobalSettingDataSource provideSystemGlobalSettingRepository() {
    return mSettingModelsFactory.provideSystemGlobalSettingRepository();
  }

  @Override
  public SystemSecureSettingDataSource provideSystemSecureSettingRepository() {
    return mSettingModelsFactory.provideSystemSecureSettingRepository();
  }

  @Override
  public synchronized SimDataSource provideSimRepository() {
    // Also synchronized inside the setting sub-factory, so this path takes this factory's lock and
    // then that sub-factory's lock.
    return mSettingModelsFactory.provideSimRepository();
  }

  @Override
  public VoWifiSettingDataSource provideVoWifiSettingRepository() {
    return mSettingModelsFactory.provideVoWifiSettingRepository();
  }

  @Override
  public SystemDataSource provideSystemRepository() {
    return mSystemModelsFactory.provideSystemRepository();
  }

  @Override
  public SchedulerDataSource provideSchedulerRepository() {
    return mSystemModelsFactory.provideSchedulerRepository();
  }
}
