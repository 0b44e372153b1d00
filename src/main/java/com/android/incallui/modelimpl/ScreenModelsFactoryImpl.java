/*
 * Lazily creates two separate ScreenRepository instances, one for the main screen and one for the
 * external screen. Each is made on first request and reused afterwards, and neither is registered
 * for lifecycle or cache callbacks.
 */
package com.android.incallui.modelimpl;

import com.android.incallui.model.ScreenModelsFactory;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.modelimpl.screen.ScreenRepository;

class ScreenModelsFactoryImpl implements ScreenModelsFactory {
  private ScreenDataSource mScreenRepository;
  private ScreenDataSource mExternalScreenRepository;

  @Override
  public ScreenDataSource provideScreenRepository() {
    if (mScreenRepository == null) {
      mScreenRepository = new ScreenRepository();
    }
    return mScreenRepository;
  }

  @Override
  public ScreenDataSource provideExternalScreenRepository() {
    // A separate instance from mScreenRepository, so the two screens never share state held by the
    // repository.
    if (mExternalScreenRepository == null) {
      mExternalScreenRepository = new ScreenRepository();
    }
    return mExternalScreenRepository;
  }
}
