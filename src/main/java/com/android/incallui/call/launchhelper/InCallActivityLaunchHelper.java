/*
 * Binds the launch helper to InCallActivity: the full-screen model comes from the screen
 * repository, the foreground call from the main call repository, and the log tag is the activity's
 * name.
 */
package com.android.incallui.call.launchhelper;

import com.android.incallui.call.InCallActivity;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;

public class InCallActivityLaunchHelper extends BaseInCallActivityLaunchHelper {
  /**
   * Typed to InCallActivity, so only that class can be passed.
   */
  public InCallActivityLaunchHelper(Class<InCallActivity> inCallActivityClass) {
    super(inCallActivityClass);
  }

  @Override
  protected FullScreenModel provideFullScreenModel(ModelsFactory modelsFactory) {
    return modelsFactory.provideScreenRepository().getFullScreenModel();
  }

  @Override
  protected CallDataSource provideCallRepository(ModelsFactory modelsFactory) {
    return modelsFactory.provideCallRepository();
  }

  @Override
  protected String getLogTag() {
    return "InCallActivity";
  }
}
