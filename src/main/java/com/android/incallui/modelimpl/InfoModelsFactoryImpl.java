/*
 * Supplies the caller info and contact data sources, each built once and then reused. Which
 * contact repository class is used depends on a feature flag read on the first request. That
 * repository is wired with the system data source and a contact model factory before it is
 * published. It is then registered for both cache and lifecycle callbacks.
 */
package com.android.incallui.modelimpl;

import com.android.incallui.model.InfoModelsFactory;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.modelimpl.callerinfo.CallerInfoRepository;
import com.android.incallui.modelimpl.contactinfo.contact.ContactModelFactoryImpl;
import com.android.incallui.modelimpl.contactinfo.contact.ContactRepository;
import com.android.incallui.modelimpl.contactinfo.contact.LatinContactRepository;

class InfoModelsFactoryImpl implements InfoModelsFactory {
  /**
   * The same cache size is passed to whichever contact repository class is chosen.
   */
  private static final int CACHE_SIZE = 5;

  private final ModelsFactory mModelsFactory;

  private CallerInfoDataSource mCallerInfoRepository;
  private ContactDataSource mContactRepository;

  InfoModelsFactoryImpl(ModelsFactory modelsFactory) {
    this.mModelsFactory = modelsFactory;
  }

  @Override
  public CallerInfoDataSource provideCallerInfoRepository() {
    if (mCallerInfoRepository == null) {
      mCallerInfoRepository = new CallerInfoRepository();
      // Registered for lifecycle callbacks once, inside the null check, when the repository is
      // first created.
      mModelsFactory.registerDataSourceLifecycleCallbacks((CallerInfoRepository) mCallerInfoRepository);
    }
    return mCallerInfoRepository;
  }

  @Override
  public synchronized ContactDataSource provideContactRepository() {
    if (mContactRepository == null) {
      ContactRepository contactRepository;
      // If the caller-ID matching-digit feature is enabled, the Latin subclass is used; otherwise
      // the base class is used. Both take the same context, cache size and lite executor.
      if (mModelsFactory.provideFeatureRepository().getCallerIdMatchingDigitWithAutoSimFeature().isEnabled()) {
        contactRepository = new LatinContactRepository(mModelsFactory.getApplicationContext(),
                CACHE_SIZE, mModelsFactory.provideSchedulerRepository().getLiteExecutorService());
      } else {
        contactRepository = new ContactRepository(mModelsFactory.getApplicationContext(),
                CACHE_SIZE, mModelsFactory.provideSchedulerRepository().getLiteExecutorService());
      }
      contactRepository.setSystemDataSource(mModelsFactory.provideSystemRepository());
      contactRepository.setContactModelFactory(new ContactModelFactoryImpl());
      // The field is set only after both setters have run, so callers never see a partly wired
      // instance. Registration for cache and lifecycle callbacks follows.
      mContactRepository = contactRepository;
      mModelsFactory.registerCacheableCallbacks(contactRepository);
      mModelsFactory.registerDataSourceLifecycleCallbacks(mContactRepository);
    }
    return mContactRepository;
  }
}
