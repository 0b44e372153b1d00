/*
 * Hosts one attribute controller fragment, added without a container when the manager is built. It
 * observes no LiveData itself; readiness is passed straight to the fragment so it can bind.
 */
package com.android.incallui.call.incallfragment;

import androidx.fragment.app.FragmentActivity;

import com.android.incallui.call.incallfragment.nonui.AttributeControllerFragment;
import com.android.incallui.viewmodel.ui.LiveDataUi;

public class NonUiFragmentManager extends BaseFragmentManager {

  private AttributeControllerFragment mControllerFragment;

  public NonUiFragmentManager(FragmentActivity activity, FragmentInterface fragmentInterface) {
    super(activity, fragmentInterface);

    mControllerFragment = new AttributeControllerFragment();
    mControllerFragment.setFragmentInterface(fragmentInterface);
    // The fragment is added at once rather than on a state change, and this class never removes
    // it.
    addFragment(mControllerFragment);
  }

  @Override
  public void notifyReadyToAddingFragment() {
    super.notifyReadyToAddingFragment();
    mControllerFragment.notifyViewManagerSetupCompleted();
  }

  @Override
  protected void bindLiveData(LiveDataUi liveDataUi) {}

  @Override
  protected String getTag() {
    return "NonUiFragmentManager";
  }
}
