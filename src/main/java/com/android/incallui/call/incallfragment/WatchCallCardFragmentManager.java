/*
 * Keeps the watch call card fragment attached in its container only while the lifecycle owner is
 * at least STARTED and the RTT chat is not showing, and detaches it otherwise. Two sources re-run
 * updateFragment. The first is the owner's lifecycle, because the constructor registers this
 * manager as an observer and its start and resume callbacks call updateFragment. The second is the
 * RTT-chat LiveData bound in bindLiveData. The fragment is created lazily on the first attach and
 * kept after detaching, so later attaches reuse the same instance.
 */
package com.android.incallui.call.incallfragment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LiveData;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.watchcallcard.WatchCallCardFragment;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.viewmodel.ui.LiveDataUi;

import java.util.Optional;

/** Manages the add remove fragment for WatchCallCardFragment */
public class WatchCallCardFragmentManager extends BaseFragmentManager
    implements CallViewOwnerLifecycleObserver {

  private static final String TAG = "WatchCallCardFragmentManager";
  private BaseCallFragment mFragment;
  /**
   * Stays false until the LiveData delivers a value, and a null value also counts as false, so
   * only an explicit true hides the card.
   */
  private boolean mIsRttChatShowing;

  public WatchCallCardFragmentManager(
      FragmentActivity activity, FragmentInterface fragmentInterface) {
    super(activity, fragmentInterface);
    mLifecycleOwner.getLifecycle().addObserver(this);
  }

  @Override
  protected void bindLiveData(LiveDataUi uiViewModel) {
    uiViewModel.getIsRttChatShowingLiveData().ifPresent(this::setIsRttChatShowingLiveData);
  }

  @Override
  public void onOwnerStarted() {
    updateFragment();
  }

  @Override
  public void onOwnerResumed() {
    updateFragment();
  }

  private void setIsRttChatShowingLiveData(LiveData<Boolean> liveData) {
    liveData.observe(
        mLifecycleOwner,
        aBoolean -> {
          mIsRttChatShowing = Optional.ofNullable(aBoolean).orElse(false);
          updateFragment();
        });
  }

  private void updateFragment() {
    if (isLifecycleOwnerActive() && !mIsRttChatShowing) {
      if (mFragment == null) {
        mFragment = new WatchCallCardFragment();
        mFragment.setFragmentInterface(mFragmentInterface);
        // Setup-completed reaches the fragment here if the base was already ready when the
        // fragment was created; otherwise notifyReadyToAddingFragment forwards it once readiness
        // arrives.
        if (isReadyToAddingFragment()) {
          mFragment.notifyViewManagerSetupCompleted();
        }
      }
      attachFragment(R.id.watch_call_card_fragment_container, mFragment);
    } else {
      // The reference is kept, so the next attach reuses this instance; before the first creation
      // the argument is null.
      detachFragment(mFragment);
    }
  }

  @Override
  public void notifyReadyToAddingFragment() {
    super.notifyReadyToAddingFragment();
    Optional.ofNullable(mFragment).ifPresent(BaseCallFragment::notifyViewManagerSetupCompleted);
  }

  private boolean isLifecycleOwnerActive() {
    return mLifecycleOwner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
  }

  @Override
  protected String getTag() {
    return TAG;
  }
}
