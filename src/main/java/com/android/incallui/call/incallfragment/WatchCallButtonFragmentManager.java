/*
 * Chooses what the watch call-button area shows from two observed LiveData sources: the call state
 * and whether RTT chat is showing. Each update stores its value and reruns updateFragment. That
 * method hides both button fragments while ringing, while disconnecting or while RTT chat shows.
 * Otherwise it attaches the end-call button fragment for a disconnected call and the normal button
 * fragment for any other state. Fragments are created lazily and kept after they are detached.
 */
package com.android.incallui.call.incallfragment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.watchcallbutton.WatchCallButtonFragment;
import com.android.incallui.call.incallfragment.watchcallbutton.WatchEndCallButtonFragment;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.ids.CallStateIds;
import com.android.incallui.viewmodel.ui.LiveDataUi;

import java.util.Optional;

public class WatchCallButtonFragmentManager extends BaseFragmentManager {

  private static final String TAG = "WatchCallButtonFragmentManager";

  private BaseCallFragment mWatchCallButtonFragment;
  private BaseCallFragment mWatchEndCallButtonFragment;
  private CallStateIds mCallState = CallStateIds.UNKNOWN;
  private boolean mIsRttChatShowing;

  public WatchCallButtonFragmentManager(FragmentActivity activity, FragmentInterface fragmentInterface) {
    super(activity, fragmentInterface);
  }

  @Override
  protected void bindLiveData(LiveDataUi liveDataUi) {
    liveDataUi.getCallSessionLiveData().ifPresent(this::setCallSessionLiveData);
    liveDataUi.getIsRttChatShowingLiveData().ifPresent(this::setIsRttChatShowingLiveData);
  }

  private void setCallSessionLiveData(LiveData<CallSessionData> liveData) {
    liveData.observe(mLifecycleOwner, callSessionData -> {
      // A null session maps to UNKNOWN, the same value held before any update.
      mCallState =
          Optional.ofNullable(callSessionData)
              .map(CallSessionData::getCallStateIds)
              .orElse(CallStateIds.UNKNOWN);

      updateFragment();
    });
  }

  private void setIsRttChatShowingLiveData(LiveData<Boolean> liveData) {
    liveData.observe(mLifecycleOwner, isShowing -> {
      // A null value is treated as chat not showing.
      mIsRttChatShowing = Optional.ofNullable(isShowing).orElse(false);

      updateFragment();
    });
  }

  private void updateFragment() {
    // Hiding takes priority over the disconnected check. For example, a disconnected state with
    // chat showing gives shouldHide true, so neither button fragment is shown.
    boolean shouldHide = mCallState.isRinging()
        || mCallState.isDisconnecting()
        || mIsRttChatShowing;

    if (shouldHide) {
      detachFragment(mWatchCallButtonFragment);
      detachFragment(mWatchEndCallButtonFragment);
    } else {
      // A state reporting disconnecting is hidden above, so only one reporting disconnected gets
      // the end-call fragment. When the choice switches, attachFragment replaces the container
      // content.
      BaseCallFragment fragment = (mCallState.isDisconnected())
          ? provideWatchEndCallButtonFragment() : provideWatchCallButtonFragment();

      attachFragment(R.id.watch_call_button_fragment_container, fragment);
    }
  }

  private BaseCallFragment provideWatchCallButtonFragment() {
    if (mWatchCallButtonFragment == null) {
      mWatchCallButtonFragment = new WatchCallButtonFragment();
      mWatchCallButtonFragment.setFragmentInterface(mFragmentInterface);
      if (isReadyToAddingFragment()) {
        mWatchCallButtonFragment.notifyViewManagerSetupCompleted();
      }
    }

    return mWatchCallButtonFragment;
  }

  private BaseCallFragment provideWatchEndCallButtonFragment() {
    if (mWatchEndCallButtonFragment == null) {
      mWatchEndCallButtonFragment = new WatchEndCallButtonFragment();
      mWatchEndCallButtonFragment.setFragmentInterface(mFragmentInterface);
      if (isReadyToAddingFragment()) {
        mWatchEndCallButtonFragment.notifyViewManagerSetupCompleted();
      }
    }

    return mWatchEndCallButtonFragment;
  }

  @Override
  public void notifyReadyToAddingFragment() {
    super.notifyReadyToAddingFragment();

    // Either fragment may not exist yet. Ones created later receive the notice when they are
    // created.
    Optional.ofNullable(mWatchCallButtonFragment)
        .ifPresent(BaseCallFragment::notifyViewManagerSetupCompleted);

    Optional.ofNullable(mWatchEndCallButtonFragment)
        .ifPresent(BaseCallFragment::notifyViewManagerSetupCompleted);
  }

  @Override
  protected String getTag() {
    return TAG;
  }
}
