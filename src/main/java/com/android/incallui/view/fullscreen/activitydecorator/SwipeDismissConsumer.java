/*
 * Lets the swipe-to-dismiss container accept swipes only while the call is alive. The call state
 * comes from a bound LiveData and is cached in mCallSession. It is rechecked on each emission and
 * each time the owner resumes.
 */
package com.android.incallui.view.fullscreen.activitydecorator;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.android.incallui.common.util.ReflectUtil;

import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.builder.CallSessionDataBuilder;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import javax.annotation.Nonnull;

/** Controller for recognizing the call state to enable and disable swiping. */
public class SwipeDismissConsumer implements ViewInterface, CallViewOwnerLifecycleObserver {
  private CallSessionData mCallSession;
  @Nonnull private final SwipeDismissFrameLayout mSwipeDismissConsumer;
  private final LifecycleOwner mLifecycleOwner;

  public SwipeDismissConsumer(
      SwipeDismissFrameLayout swipeDismissConsumer, LifecycleOwner lifecycleOwner) {
    // A default session keeps updateSwipeDismissible working before the first emission.
    mCallSession = new CallSessionDataBuilder().build();
    mSwipeDismissConsumer = swipeDismissConsumer;
    // Calls the layout's seslwSetProgressAnimationEnabled method by reflection, passing false.
    ReflectUtil.invoke(mSwipeDismissConsumer, ReflectUtil.getMethod(
        SwipeDismissFrameLayout.class, "seslwSetProgressAnimationEnabled", boolean.class), false);
    mLifecycleOwner = lifecycleOwner;
    // Registers for onOwnerResumed, which reapplies the swipe state.
    mLifecycleOwner.getLifecycle().addObserver(this);
  }

  @Override
  public void onOwnerResumed() {
    updateSwipeDismissible();
  }

  @Override
  public void bindLiveData(ControlUiManager controlUiManager) {
    // If the LiveData is absent, only the default session drives swipeability.
    controlUiManager
        .getLiveDataUi()
        .getCallSessionLiveData()
        .ifPresent(this::setCallSessionLiveData);
  }

  private void setCallSessionLiveData(LiveData<CallSessionData> liveData) {
    liveData.observe(
        mLifecycleOwner,
        callSession -> {
          // A null emission is replaced by a default session, so the state lookup below has a
          // session to read.
          mCallSession =
              (callSession == null ? new CallSessionDataBuilder().build() : callSession);
          updateSwipeDismissible();
        });
  }

  private void updateSwipeDismissible() {
    // Example: while the call is alive swiping is enabled, and once it ends swiping is disabled.
    final boolean isActive = mCallSession.getCallStateIds().isAlive();
    mSwipeDismissConsumer.setSwipeable(isActive);
  }
}
