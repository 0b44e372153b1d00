/*
 * Stops the quick panel from being expanded while a call rings and the owning screen is resumed,
 * by sending close, disable and enable broadcasts. The call state comes from a LiveData bound
 * through bindLiveData and is cached in mCallSession, and the owner's lifecycle callbacks arrive
 * through CallViewOwnerLifecycleObserver. Resume and each new call state recompute the decision.
 * Pause, stop and destroy always re-enable expansion, so the panel is not left locked after the
 * screen leaves the foreground.
 */
package com.android.incallui.view.fullscreen.activitydecorator;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.builder.CallSessionDataBuilder;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

/**
 * Controller for the expand status of the notification panel. The Quick panel can be expandable but
 * not when incallui is being full screen and when it is ringing.
 */
public class StatusBarExpansionController
    implements ViewInterface, CallViewOwnerLifecycleObserver {
  private static final String TAG = "StatusBarExpansionController";
  /**
   * Joined with this app's package name to build the ComponentName extra sent with every
   * broadcast.
   */
  private static final String INCALLUI_ACTIVITY_NAME = "com.android.incallui.call.InCallActivity";
  private static final String ACTION_CLOSE_QUICKPANEL =
      "com.google.android.apps.wearable.systemui.CLOSE_QUICK_PANEL";
  private static final String ACTION_DISABLE_EXPAND_QUICKPANEL =
      "com.google.android.apps.wearable.systemui.DISABLE_EXPAND_QUICK_PANEL";
  private static final String ACTION_ENABLE_EXPAND_QUICKPANEL =
      "com.google.android.apps.wearable.systemui.ENABLE_EXPAND_QUICK_PANEL";
  /**
   * Extra key under which each broadcast carries that ComponentName.
   */
  private static final String COMPONENT_NAME = "componentName";
  /**
   * Receiver permission passed for all three broadcasts, including close and enable.
   */
  private static final String PERMISSION_DISABLE_EXPAND_QUICKPANEL =
      "com.google.android.apps.wearable.systemui.permission.DISABLE_EXPAND_QUICK_PANEL";
  private final Context mContext;
  /**
   * Never null: it starts as a default built session, and null emissions are replaced by one.
   */
  private CallSessionData mCallSession;
  private final LifecycleOwner mLifecycleOwner;

  public StatusBarExpansionController(Context context, LifecycleOwner lifecycleOwner) {
    mContext = ViewUtils.checkNotNull(context);
    // A default session lets needToDisableExpand run on resume before any LiveData value arrives.
    mCallSession = new CallSessionDataBuilder().build();
    mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
    // Registered here and removed in onOwnerDestroyed.
    mLifecycleOwner.getLifecycle().addObserver(this);
  }

  @Override
  public void bindLiveData(ControlUiManager controlUiManager) {
    // If the call session LiveData is absent, nothing is observed and the default session keeps
    // the panel enabled.
    controlUiManager
        .getLiveDataUi()
        .getCallSessionLiveData()
        .ifPresent(this::setCallSessionLiveData);
  }

  @Override
  public void onOwnerResumed() {
    updateExpandState();
  }

  @Override
  public void onOwnerPaused() {
    enableExpandQuickPanel();
  }

  @Override
  public void onOwnerStopped() {
    enableExpandQuickPanel();
  }

  @Override
  public void onOwnerDestroyed() {
    // Expansion is re-enabled before the observer is removed, so this final broadcast still goes
    // out.
    enableExpandQuickPanel();
    mLifecycleOwner.getLifecycle().removeObserver(this);
  }

  private void setCallSessionLiveData(LiveData<CallSessionData> liveData) {
    liveData.observe(
        mLifecycleOwner,
        (callSession) -> {
          mCallSession =
              (callSession == null ? new CallSessionDataBuilder().build() : callSession);
          // A new call state can change the result while resumed, for example when ringing ends
          // after the call is answered.
          updateExpandState();
        });
  }

  private void updateExpandState() {
    if (needToDisableExpand()) {
      // The panel is collapsed before further expansion is blocked, so a panel that is already
      // open does not stay open.
      closeQuickPanel();
      disableExpandQuickPanel();
    } else {
      enableExpandQuickPanel();
    }
  }

  // Whether expanding the QuickPanel must be disabled
  private boolean needToDisableExpand() {
    final boolean isRinging = mCallSession.getCallStateIds().isRinging();
    final boolean isFullScreenResumed = isFullScreenResumed();
    // Example: ringing with the owner RESUMED gives true; ringing while only STARTED, or not
    // ringing, gives false.
    final boolean isNeedToDisable = isRinging && isFullScreenResumed;
    Logger.info(TAG,"needToDisableExpand, isNeedToDisable: " + isNeedToDisable
        + ", isRinging: " + isRinging
        + ", isFullScreenResumed: " + isFullScreenResumed);
    return isNeedToDisable;
  }

  private boolean isFullScreenResumed() {
    // Only an exact RESUMED state counts; STARTED or any later state after a pause counts as not
    // resumed.
    return mLifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
  }

  // Collapse if it is expanded
  private void closeQuickPanel() {
    Intent intent = new Intent(ACTION_CLOSE_QUICKPANEL);
    intent.putExtra(
        COMPONENT_NAME, new ComponentName(mContext.getPackageName(), INCALLUI_ACTIVITY_NAME));
    // sendBroadcast delivers only to receivers that hold the given permission.
    mContext.sendBroadcast(intent, PERMISSION_DISABLE_EXPAND_QUICKPANEL);
  }

  // Disable expanding the QuickPanel
  private void disableExpandQuickPanel() {
    Intent intent = new Intent(ACTION_DISABLE_EXPAND_QUICKPANEL);
    intent.putExtra(
        COMPONENT_NAME, new ComponentName(mContext.getPackageName(), INCALLUI_ACTIVITY_NAME));
    mContext.sendBroadcast(intent, PERMISSION_DISABLE_EXPAND_QUICKPANEL);
  }

  // Enable expanding the QuickPanel
  private void enableExpandQuickPanel() {
    Intent intent = new Intent(ACTION_ENABLE_EXPAND_QUICKPANEL);
    intent.putExtra(
        COMPONENT_NAME, new ComponentName(mContext.getPackageName(), INCALLUI_ACTIVITY_NAME));
    mContext.sendBroadcast(intent, PERMISSION_DISABLE_EXPAND_QUICKPANEL);
  }
}
