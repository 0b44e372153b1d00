/*
 * Keeps all the behaviour of FullScreenModelImpl and changes only the view model and the log tag.
 */
package com.android.incallui.call.screenmodelimpl;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.android.incallui.viewmodel.screen.fullscreen.FullScreenViewModel;
import com.android.incallui.viewmodelimpl.screen.fullscreen.ExternalFullScreenViewModelImpl;

public class ExternalFullScreenModelImpl extends FullScreenModelImpl {

  private static final String TAG = "ExternalFullScreenModelImpl";

  public ExternalFullScreenModelImpl(FragmentActivity activity) {
    super(activity);
  }

  @Override
  protected FullScreenViewModel provideFullScreenViewModel(FragmentActivity activity) {
    // The base onBringToForeground goes through this method, so foreground requests reach the
    // activity-scoped ExternalFullScreenViewModelImpl.
    return new ViewModelProvider(activity).get(ExternalFullScreenViewModelImpl.class);
  }

  @Override
  protected String getTag() {
    return TAG;
  }
}
