/*
 * Builds and hands out the call-layer objects, getting the shared feature and SIM repositories
 * from the parent ModelsFactory. The two call repositories and the feature delegate are each
 * created on first request and reused after that. Each repository is registered for lifecycle
 * callbacks when it is created. The call model factory is built new on every request.
 */
package com.android.incallui.modelimpl;

import com.android.incallui.model.CallModelsFactory;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModelFactory;
import com.android.incallui.model.call.ModelFeatureDelegate;
import com.android.incallui.modelimpl.call.CallModelFactoryImpl;
import com.android.incallui.modelimpl.call.CallRepository;
import com.android.incallui.modelimpl.call.ExternalCallRepository;
import com.android.incallui.modelimpl.call.ModelFeatureDelegateImpl;

class CallModelsFactoryImpl implements CallModelsFactory {
  private final ModelsFactory mModelsFactory;
  private CallDataSource mCallRepository;
  private CallDataSource mExternalCallRepository;
  private ModelFeatureDelegate mModelFeatureDelegate;

  CallModelsFactoryImpl(ModelsFactory modelsFactory) {
    mModelsFactory = modelsFactory;
  }

  @Override
  public synchronized CallDataSource provideCallRepository() {
    // Synchronized so that two threads asking at the same time cannot create and register two
    // repositories.
    if (mCallRepository == null) {
      mCallRepository = new CallRepository();
      // The cast supplies the concrete type for registration, and because the call sits inside the
      // null check, the repository is registered only once.
      mModelsFactory.registerDataSourceLifecycleCallbacks((CallRepository) mCallRepository);
    }
    return mCallRepository;
  }

  @Override
  public synchronized CallDataSource provideExternalCallRepository() {
    // Follows the same create-once, register-once pattern as the main call repository, guarded by
    // the same lock on this instance.
    if (mExternalCallRepository == null) {
      mExternalCallRepository = new ExternalCallRepository();
      mModelsFactory.registerDataSourceLifecycleCallbacks((ExternalCallRepository) mExternalCallRepository);
    }
    return mExternalCallRepository;
  }

  @Override
  public CallModelFactory provideCallModelFactory() {
    // A new factory on every call, so the vendor configuration and the roaming auto-dial feature
    // are read each time the factory is provided.
    CallModelFactoryImpl callModelFactory = new CallModelFactoryImpl(mModelsFactory.provideModelFeatureDelegate());
    callModelFactory.injectUxConfiguration(mModelsFactory.provideFeatureRepository().getVendorConfiguration());
    callModelFactory.setRoamingAutoDialFeature(mModelsFactory.provideFeatureRepository().getRoamingAutoDialFeature());
    return callModelFactory;
  }

  @Override
  public ModelFeatureDelegate provideModelFeatureDelegate() {
    // Created once, on first request, from the feature and SIM repositories held by the parent
    // factory.
    if (mModelFeatureDelegate == null) {
      mModelFeatureDelegate =
              new ModelFeatureDelegateImpl(
                      mModelsFactory.provideFeatureRepository(),
                      mModelsFactory.provideSimRepository());
    }
    return mModelFeatureDelegate;
  }
}
