/*
 * Gives callers a single entry point that forwards repository lookups to the ModelsFactory and
 * answers one derived question: whether the user is in safety mode. Every getter simply delegates,
 * so the rules for creating and caching instances are those of the factory.
 */
package com.android.incallui.modelimpl;

import androidx.core.os.UserManagerCompat;

import com.android.incallui.model.ModelDelegate;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.callerinfo.CallerInfoDataSource;
import com.android.incallui.model.contactinfo.contact.ContactDataSource;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.settings.global.SystemGlobalSettingDataSource;
import com.android.incallui.model.system.SystemDataSource;

public class ModelDelegateImpl implements ModelDelegate {
  private final ModelsFactory mModelsFactory;

  public ModelDelegateImpl(ModelsFactory modelsFactory) {
    mModelsFactory = modelsFactory;
  }

  @Override
  public boolean isUserSafetyMode() {
    // Safety mode holds if setup is not complete or the user is still locked. For example, a
    // completed setup with a locked user returns true. Only a completed setup with an unlocked
    // user returns false.
    if (!isSetupWizardComplete() || !isUserUnlocked()) {
      return true;
    }
    return false;
  }

  private boolean isSetupWizardComplete() {
    // Reads the global setting through the factory on every call; nothing is cached here.
    return mModelsFactory.provideSystemGlobalSettingRepository().getIsSetupWizardComplete().isEnabled();
  }

  private boolean isUserUnlocked() {
    // The AndroidX compat helper reports the user as unlocked on API levels below N.
    return UserManagerCompat.isUserUnlocked(mModelsFactory.getApplicationContext());
  }

  @Override
  public CallDataSource getCallRepository() {
    return mModelsFactory.provideCallRepository();
  }

  @Override
  public CallDataSource getExternalCallRepository() {
    return mModelsFactory.provideExternalCallRepository();
  }

  @Override
  public FeatureDataSource getFeatureRepository() {
    return mModelsFactory.provideFeatureRepository();
  }

  @Override
  public SystemDataSource getSystemRepository() {
    return mModelsFactory.provideSystemRepository();
  }

  @Override
  public ScreenDataSource getScreenRepository() {
    return mModelsFactory.provideScreenRepository();
  }

  @Override
  public ContactDataSource getContactRepository() {
    return mModelsFactory.provideContactRepository();
  }

  @Override
  public SystemGlobalSettingDataSource getSystemGlobalSettingRepository() {
    return mModelsFactory.provideSystemGlobalSettingRepository();
  }

  @Override
  public CallerInfoDataSource getCallerInfoRepository() {
    return mModelsFactory.provideCallerInfoRepository();
  }
}
