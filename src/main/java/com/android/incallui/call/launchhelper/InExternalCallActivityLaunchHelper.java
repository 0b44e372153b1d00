/*
 * Binds the launch helper to InExternalCallActivity. Both the full-screen model and the foreground
 * call come from the external-screen and external-call repositories instead of the main ones.
 */
package com.android.incallui.call.launchhelper;

import com.android.incallui.call.InExternalCallActivity;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;

public class InExternalCallActivityLaunchHelper extends BaseInCallActivityLaunchHelper {

  /**
   * The parameter type limits the target to InExternalCallActivity.
   */
  public InExternalCallActivityLaunchHelper(Class<InExternalCallActivity> inCallActivityClass) {
    super(inCallActivityClass);
  }

  @Override
  protected FullScreenModel provideFullScreenModel(ModelsFactory modelsFactory) {
    return modelsFactory.provideExternalScreenRepository().getFullScreenModel();
  }

  @Override
  protected CallDataSource provideCallRepository(ModelsFactory modelsFactory) {
    return modelsFactory.provideExternalCallRepository();
  }

  @Override
  protected String getLogTag() {
    return "InExternalCallActivity";
  }
}
