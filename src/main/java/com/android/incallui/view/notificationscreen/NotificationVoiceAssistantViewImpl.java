/*
 * Announces a ringing or dialing call to accessibility services in one message: the call state
 * label, the caller's name or spoken-form number, and the answer/end-call text. Four LiveData
 * observers, wired in bindLiveData, fill shared fields, and each one then tries
 * buildAndSendAccessibilityEvent, which sends only once every guard passes. A screen-on broadcast
 * also retries it. After a send, the label and caller info are cleared, so the next announcement
 * needs both to arrive again. The receiver is registered in the constructor and unregistered when
 * the lifecycle owner is destroyed.
 */
package com.android.incallui.view.notificationscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.util.ScreenUtils;
import com.android.incallui.common.util.TtsUtils;
import com.android.incallui.view.CallViewOwnerLifecycleObserver;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.CallerInfoData;
import com.android.incallui.viewmodel.ui.ControlUiManager;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.Objects;
import java.util.Optional;

public class NotificationVoiceAssistantViewImpl
        implements ViewInterface, CallViewOwnerLifecycleObserver {

  private static final String TAG = "NotificationVoiceAssistantViewImpl";

  /**
   * Retries the announcement when the screen turns on, because announcements are skipped while it
   * is off; the filter admits only ACTION_SCREEN_ON, and the action check repeats that guard.
   */
  private final BroadcastReceiver mBroadcastReceiver =
      new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
          String intentAction = intent.getAction();
          Logger.info(TAG, "onReceive :" + intentAction);
          if (Intent.ACTION_SCREEN_ON.equals(intentAction)) {
            buildAndSendAccessibilityEvent();
          }
        }
      };

  private Context mContext;
  private LifecycleOwner mLifecycleOwner;
  private String mDisplayCallState;
  private CallerInfoData mCallerInfoData;
  private CallSessionData mCallSessionData;
  private String mAnsweringEndCallText;

  /**
   * The owner is both the lifecycle this object observes and the LiveData owner used by every
   * setter below; observing it lets onOwnerDestroyed undo the broadcast registration made here.
   */
  public NotificationVoiceAssistantViewImpl(Context context, LifecycleOwner lifecycleOwner) {
    mContext = context;
    mLifecycleOwner = ViewUtils.checkNotNull(lifecycleOwner);
    mLifecycleOwner.getLifecycle().addObserver(this);
    registerBroadcastReceiver();
  }

  @Override
  public void onOwnerDestroyed() {
    Logger.dbg(TAG, "onOwnerDestroyed");
    unregisterBroadcastReceiver();
    mLifecycleOwner.getLifecycle().removeObserver(this);
  }

  private void registerBroadcastReceiver() {
    Logger.dbg(TAG, "registerBroadcastReceiver");
    IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    mContext.registerReceiver(mBroadcastReceiver, intentFilter);
  }

  private void unregisterBroadcastReceiver() {
    Logger.dbg(TAG, "unregisterBroadcastReceiver");
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
    // a repeated teardown only logs a warning.
    try {
      mContext.unregisterReceiver(mBroadcastReceiver);
    } catch (Exception ex) {
      Logger.warn(TAG, "unregisterBroadcastReceiver: " + ex);
    }
  }

  private void setDisplayCallStateLiveData(LiveData<String> callStateLiveData) {
    callStateLiveData.observe(
        mLifecycleOwner,
        it -> {
          // Each new label replaces the old one, even when it is null; a null or empty label then
          // blocks sending until a non-empty one arrives.
          mDisplayCallState = it;
          buildAndSendAccessibilityEvent();
        });
  }

  private void setPrimaryCallerInfoLiveData(LiveData<CallerInfoData> callerInfoLiveData) {
    callerInfoLiveData.observe(
        mLifecycleOwner,
        it -> {
          // Caller info is stored only while the current session is ringing or dialing, so updates
          // that arrive before any session data, or during other states, are dropped.
          if (isRingingOrDialing()) {
            mCallerInfoData = it;
            buildAndSendAccessibilityEvent();
          }
        });
  }

  private void setCallSessionLiveData(LiveData<CallSessionData> callSessionLiveData) {
    callSessionLiveData.observe(
        mLifecycleOwner,
        it -> {
          if (it != null) {
            mCallSessionData = it;
            if (isRingingOrDialing()) {
              buildAndSendAccessibilityEvent();
            } else {
              // Leaving ringing or dialing drops the label and caller info, so a later call cannot
              // be announced with stale data.
              clearData();
            }
          }
        });
  }

  private void setDisplayAnsweringEndCallTextLiveData(
      LiveData<String> displayAnsweringEndCallTextLiveData) {
    displayAnsweringEndCallTextLiveData.observe(
        mLifecycleOwner,
        it -> {
          // Null updates are ignored, so the last non-null text is kept; clearData never resets
          // it, so it carries across announcements.
          if (it != null) {
            mAnsweringEndCallText = it;
            buildAndSendAccessibilityEvent();
          }
        });
  }

  /**
   * Null session data, before the first session update, counts as neither ringing nor dialing.
   */
  private boolean isRingingOrDialing() {
    if (mCallSessionData == null) return false;
    return mCallSessionData.getCallStateIds().isRinging()
        || mCallSessionData.getCallStateIds().isDialing();
  }

  private void buildAndSendAccessibilityEvent() {
    // Nothing is sent without a non-empty label, caller info, a ringing or dialing session and a
    // lit screen; a missing or disabled accessibility manager also stops it.
    if (TextUtils.isEmpty(mDisplayCallState)
        || Objects.isNull(mCallerInfoData)
        || !isRingingOrDialing()
        || !ScreenUtils.isScreenOn(mContext)) {
      return;
    }
    AccessibilityManager accessibilityManager =
        (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
    if (accessibilityManager == null || !accessibilityManager.isEnabled()) {
      return;
    }

    AccessibilityEvent accessibilityEvent =
        AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
    accessibilityEvent.setPackageName(mContext.getPackageName());
    accessibilityEvent.getText().add(mDisplayCallState);

    String callerNameText =
        Optional.ofNullable(mCallerInfoData).map(CallerInfoData::getDisplayName).orElse(null);
    String callerNumberText =
        Optional.ofNullable(mCallerInfoData).map(CallerInfoData::getDisplayNumber).orElse(null);
    // The name wins; when it is null or empty, the number is turned into its spoken form by
    // TtsUtils, so a caller with an empty name is announced by number.
    accessibilityEvent
        .getText()
        .add(
            TextUtils.isEmpty(callerNameText)
                ? TtsUtils.getTtsPhoneNumber(callerNumberText)
                : callerNameText);
    accessibilityEvent.getText().add(mAnsweringEndCallText);
    Logger.dbg(TAG, "buildAndSendAccessibilityEvent " + accessibilityEvent);
    accessibilityManager.sendAccessibilityEvent(accessibilityEvent);
    // Clearing after the send keeps an update to only one field, such as the end-call text, or a
    // screen-on broadcast from repeating the same announcement.
    clearData();
  }

  private void clearData() {
    mDisplayCallState = null;
    mCallerInfoData = null;
  }

  @Override
  public void bindLiveData(ControlUiManager controlUiManager) {
    // Each source is bound only if present; the session is bound first so that isRingingOrDialing
    // can accept the caller info when it arrives.
    controlUiManager
        .getLiveDataUi()
        .getCallSessionLiveData()
        .ifPresent(this::setCallSessionLiveData);
    controlUiManager
        .getLiveDataUi()
        .getCallStateLabelLiveData()
        .ifPresent(this::setDisplayCallStateLiveData);
    controlUiManager
        .getLiveDataUi()
        .getDisplayAnsweringEndCallTextLiveData()
        .ifPresent(this::setDisplayAnsweringEndCallTextLiveData);
    controlUiManager
        .getLiveDataUi()
        .getPrimaryCallerInfoLiveData()
        .ifPresent(this::setPrimaryCallerInfoLiveData);
  }
}
