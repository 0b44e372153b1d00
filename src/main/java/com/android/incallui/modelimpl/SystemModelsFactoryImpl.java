/*
 * Lazily builds the system repository and the scheduler repository and keeps each in a field. The
 * system repository gets ten model factories, one per platform service. The telecom and telephony
 * factories share the scheduler's telecom executor. The scheduler repository is registered with
 * the owning factory for lifecycle calls, so asking for the system repository first also creates
 * and registers the scheduler.
 */
package com.android.incallui.modelimpl;

import android.content.Context;

import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.SystemModelsFactory;
import com.android.incallui.model.scheduler.SchedulerDataSource;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.modelimpl.scheduler.SchedulerRepository;
import com.android.incallui.modelimpl.system.SystemRepository;
import com.android.incallui.modelimpl.system.accessibilitymanager.AccessibilityManagerModelFactoryImpl;
import com.android.incallui.modelimpl.system.activitymanager.ActivityManagerModelFactoryImpl;
import com.android.incallui.modelimpl.system.blocknumbermanager.BlockNumberManagerModelFactoryImpl;
import com.android.incallui.modelimpl.system.countrydetector.CountryDetectorModelFactoryImpl;
import com.android.incallui.modelimpl.system.keyguardmanager.KeyguardManagerModelFactoryImpl;
import com.android.incallui.modelimpl.system.notificationmanager.NotificationManagerModelFactoryImpl;
import com.android.incallui.modelimpl.system.packagemanager.PackageManagerModelFactoryImpl;
import com.android.incallui.modelimpl.system.powermanager.PowerManagerModelFactoryImpl;
import com.android.incallui.modelimpl.system.telecommanager.TelecomManagerModelFactoryImpl;
import com.android.incallui.modelimpl.system.telephonymanager.TelephonyManagerModelFactoryImpl;

import java.util.concurrent.ExecutorService;

class SystemModelsFactoryImpl implements SystemModelsFactory {
  private final Context mAppContext;
  private final ModelsFactory mModelsFactory;
  private SystemDataSource mSystemRepository;
  private SchedulerDataSource mSchedulerRepository;

  /**
   * Reads the owner's application context at construction, so the owner must set it before
   * building this sub-factory.
   */
  SystemModelsFactoryImpl(ModelsFactory modelsFactory) {
    mModelsFactory = modelsFactory;
    mAppContext = modelsFactory.getApplicationContext();
  }

  @Override
  public SystemDataSource provideSystemRepository() {
    if (mSystemRepository == null) {
      // Fetched through the owner before anything else is built. On the very first call this
      // creates the scheduler repository and, if the owner is in SET_UP, sets it up.
      ExecutorService telecomExecutorService =
          mModelsFactory.provideSchedulerRepository().getTelecomExecutorService();

      // Receives the owning factory itself, not this sub-factory.
      SystemRepository systemRepository = new SystemRepository(mModelsFactory);
      systemRepository.setActivityManagerModelFactory(new ActivityManagerModelFactoryImpl());
      systemRepository.setPackageManagerModelFactory(new PackageManagerModelFactoryImpl());
      // The telecom and telephony factories get the same executor instance, so work from both runs
      // on the scheduler's telecom executor.
      systemRepository.setTelecomManagerModelFactory(
          new TelecomManagerModelFactoryImpl(telecomExecutorService));
      systemRepository.setTelephonyManagerModelFactory(
          new TelephonyManagerModelFactoryImpl(telecomExecutorService));
      systemRepository.setPowerManagerModelFactory(new PowerManagerModelFactoryImpl());
      systemRepository.setKeyguardManagerModelFactory(new KeyguardManagerModelFactoryImpl());
      systemRepository.setBlockNumberManagerModelFactory(new BlockNumberManagerModelFactoryImpl());
      systemRepository.setNotificationManagerModelFactory(
          new NotificationManagerModelFactoryImpl());
      systemRepository.setAccessibilityManagerModelFactory(
          new AccessibilityManagerModelFactoryImpl());
      systemRepository.setCountryDetectorModelFactory(new CountryDetectorModelFactoryImpl());

      // Stored only after all ten model factories are set, so the cached instance is fully
      // configured when it is first handed out.
      mSystemRepository = systemRepository;
    }
    return mSystemRepository;
  }

  @Override
  public SchedulerDataSource provideSchedulerRepository() {
    if (mSchedulerRepository == null) {
      SchedulerRepository schedulerRepository = new SchedulerRepository();
      mSchedulerRepository = schedulerRepository;
      // Registered after the field is stored. When the owner is already in SET_UP, the
      // repository's setUp runs inside this registration, before this method returns.
      mModelsFactory.registerDataSourceLifecycleCallbacks(schedulerRepository);
    }
    return mSchedulerRepository;
  }
}
