/*
 * Adds the watch RTT fragment when the RTT chat LiveData is true and removes it when the value is
 * false or null, using replace and remove rather than attach and detach. It listens to the same
 * LiveData as the call card manager, which hides the card while RTT chat shows, so the two
 * containers take turns. The fragment is created on demand and its reference is cleared on
 * removal, so each time chat mode turns on it gets a new instance.
 */
package com.android.incallui.call.incallfragment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.watchrtt.WatchRttFragment;
import com.android.incallui.viewmodel.ui.LiveDataUi;

import java.util.Optional;

/** Manages the add remove fragment for WatchRttFragment */
public class WatchRttFragmentManager extends BaseFragmentManager {

  private static final String TAG = "WatchRttFragmentManager";

  private WatchRttFragment mWatchRttFragment;
  /**
   * Mirrors the latest RTT chat value, with null mapped to false.
   */
  private boolean mIsRttChatMode;

  public WatchRttFragmentManager(FragmentActivity activity, FragmentInterface fragmentInterface) {
    super(activity, fragmentInterface);
  }

  @Override
  protected void bindLiveData(LiveDataUi uiViewModel) {
    uiViewModel.getIsRttChatShowingLiveData().ifPresent(this::setRttShowLiveData);
  }

  private void setRttShowLiveData(LiveData<Boolean> isShowLiveData) {
    isShowLiveData.observe(
        mLifecycleOwner,
        (isShow) -> {
          mIsRttChatMode = Optional.ofNullable(isShow).orElse(false);
          updateFragment();
        });
  }

  private void updateFragment() {
    if (mIsRttChatMode) {
      if (mWatchRttFragment == null) {
        mWatchRttFragment = new WatchRttFragment();
        mWatchRttFragment.setFragmentInterface(mFragmentInterface);
        // Setup-completed is sent now only if the base is already ready; otherwise the
        // notifyReadyToAddingFragment override forwards it later.
        if (isReadyToAddingFragment()) {
          mWatchRttFragment.notifyViewManagerSetupCompleted();
        }
      }
      replaceFragment(R.id.watch_rtt_fragment_container, mWatchRttFragment);
    } else {
      removeFragment(mWatchRttFragment);
      // Cleared so the next true value builds a new fragment rather than adding back the removed
      // one.
      mWatchRttFragment = null;
    }
  }

  @Override
  public void notifyReadyToAddingFragment() {
    super.notifyReadyToAddingFragment();
    Optional.ofNullable(mWatchRttFragment)
        .ifPresent(BaseCallFragment::notifyViewManagerSetupCompleted);
  }

  @Override
  protected String getTag() {
    return TAG;
  }
}
