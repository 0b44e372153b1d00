/*
 * Shows the watch dialpad fragment whenever the dialpad state LiveData reports a showing state,
 * and detaches it otherwise. Each new value is logged, stored and followed by updateFragment. That
 * method creates the fragment on demand, wires it to the fragment interface and attaches it to the
 * dialpad container. Unlike the call card manager, this one drops its reference on hide, so each
 * show after a hide builds a fresh fragment.
 */
package com.android.incallui.call.incallfragment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.dialpad.WatchDialpadFragment;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.ids.DialpadStateIds;
import com.android.incallui.viewmodel.ui.LiveDataUi;

import java.util.Optional;

/** Manages the add remove fragment for WatchDialpadFragment */
public class WatchDialpadFragmentManager extends BaseFragmentManager {

  private static final String TAG = "WatchDialpadFragmentManager";
  private BaseCallFragment mFragment;
  /**
   * Starts as UNKNOWN, and a null LiveData value falls back to UNKNOWN, so isShowing is never
   * called on null.
   */
  private DialpadStateIds mDialpadStateIds = DialpadStateIds.UNKNOWN;

  public WatchDialpadFragmentManager(
      FragmentActivity activity, FragmentInterface fragmentInterface) {
    super(activity, fragmentInterface);
  }

  @Override
  protected void bindLiveData(LiveDataUi uiViewModel) {
    uiViewModel.getDialpadStateIdsLiveData().ifPresent(this::setDialpadStateIdsLiveData);
  }

  @Override
  public void notifyReadyToAddingFragment() {
    super.notifyReadyToAddingFragment();
    Optional.ofNullable(mFragment).ifPresent(BaseCallFragment::notifyViewManagerSetupCompleted);
  }

  private void setDialpadStateIdsLiveData(LiveData<DialpadStateIds> liveData) {
    liveData.observe(
        mLifecycleOwner,
        dialpadStateIds -> {
          // Logged before the assignment, so the message reads as old state -> new state.
          Logger.dbg(
              TAG, "setDialpadStateIdsLiveData " + mDialpadStateIds + " -> " + dialpadStateIds);
          mDialpadStateIds = Optional.ofNullable(dialpadStateIds).orElse(DialpadStateIds.UNKNOWN);
          updateFragment();
        });
  }

  private void updateFragment() {
    if (isDialpadUiPossibleState()) {
      if (mFragment == null) {
        mFragment = new WatchDialpadFragment();
        mFragment.setFragmentInterface(mFragmentInterface);
        // The fragment is notified now if the base is already ready; otherwise
        // notifyReadyToAddingFragment does it later.
        if (isReadyToAddingFragment()) {
          mFragment.notifyViewManagerSetupCompleted();
        }
      }
      attachFragment(R.id.watch_dialpad_fragment_container, mFragment);
    } else {
      detachFragment(mFragment);
      // Cleared after detaching so that the next showing state creates a new fragment instead of
      // reattaching this one.
      mFragment = null;
    }
  }

  private boolean isDialpadUiPossibleState() {
    return mDialpadStateIds.isShowing();
  }

  @Override
  protected String getTag() {
    return TAG;
  }
}
