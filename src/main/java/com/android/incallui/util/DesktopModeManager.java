/*
 * Tracks the device's desktop mode state and dock state so the in-call UI can react to them. setUp
 * registers a listener with the desktopmode system service and an ACTION_DOCK_EVENT receiver, and
 * tearDown removes both; mIsActivated makes a repeated call of either one do nothing. The listener
 * and the receiver update mSemDesktopModeState and mDockState, which the static isDesktop queries
 * read through the singleton. Changes become work on mHandler: after desktop mode is enabled, the
 * in-call activity is relaunched with launch options, and after the dock state changes, the call
 * buttons are refreshed.
 */
package com.android.incallui.util;

import android.app.ActivityOptions;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.os.Handler;
import android.os.Message;
import android.view.Display;

import com.android.incallui.Call;
import com.android.incallui.CallButtonUi;
import com.android.incallui.CallList;
import com.android.incallui.InCallActivity;
import com.android.incallui.InCallApp;
import com.android.incallui.InCallPresenter;
import com.android.incallui.InCallUIFeature;
import com.android.incallui.Log;
import com.android.incallui.UiAdapter;
import com.android.incallui.wrapper.ActivityOptionsWrapper;
import com.samsung.android.desktopmode.SemDesktopModeManager;
import com.samsung.android.desktopmode.SemDesktopModeState;

/**
 * Handles the logic related to Samsung DeX that helps users work on the desktop.
 *
 */
public class DesktopModeManager {
  private static final String LOG_TAG = "DesktopModeManager";

  /**
   * Message code for relaunching InCallActivity. It is always posted with
   * ACTIVITY_RELAUNCH_WITH_OPTION_DELAY, so the relaunch runs 1000 ms after the change is
   * reported.
   */
  private static final int ACTIVITY_RELAUNCH_WITH_OPTION = 101;

  private static final int ACTIVITY_RELAUNCH_WITH_OPTION_DELAY = 1000;

  /**
   * Message code for refreshing the call buttons. onDesktopDockConnectionChanged posts it with no
   * delay.
   */
  private static final int CALL_BUTTON_UPDATE = 102;

  /**
   * Marked volatile so that the double-checked locking in getInstance hands other threads a fully
   * constructed instance.
   */
  private static volatile DesktopModeManager sInstance;

  private SemDesktopModeManager mSemDesktopModeManager;
  private SemDesktopModeManager.DesktopModeListener mSemDesktopModeListener;
  /**
   * Holds the last desktop mode state that was seen. It stays null until setUp runs with the
   * system service available, which is why isDesktopMode checks it for null.
   */
  private SemDesktopModeState mSemDesktopModeState;
  /**
   * Holds the EXTRA_DOCK_STATE value from the last dock intent. The queries treat 0 as not docked,
   * and isDesktopStationConnected matches only 110.
   */
  private int mDockState = 0;

  /**
   * Makes setUp and tearDown each take effect once per cycle.
   */
  private boolean mIsActivated = false;

  private DockBroadcastReceiver mDockEventReceiver;

  /**
   * The no-argument Handler constructor binds this handler to the Looper of the thread that first
   * creates the singleton, so every message is handled on that thread.
   */
  private final Handler mHandler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
          Log.i(LOG_TAG, "msg.what = " + msg.what, true);
          // Read before the switch, but only the relaunch case uses it.
          InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();

          switch (msg.what) {
            case ACTIVITY_RELAUNCH_WITH_OPTION:
              Intent inCallIntent = InCallPresenter.getInstance().getInCallIntent(false, false);

              // The current activity is finished before the new launch. If the intent is null, the
              // activity is still finished and nothing is restarted.
              if (inCallActivity != null) {
                inCallActivity.finish();
              }
              if (inCallIntent != null) {
                try {
                  // The launch goes through the application context, not through the activity
                  // being finished, and uses the bundle from getInCallActivityOptions.
                  InCallApp.getInstance()
                      .getApplicationContext()
                      .startActivity(
                          inCallIntent, InCallPresenter.getInstance().getInCallActivityOptions());
                } catch (ActivityNotFoundException e) {
                  Log.e(LOG_TAG, "startActivity() failed: " + e);
                }
              }
              break;

            case CALL_BUTTON_UPDATE:
              CallButtonUi callButtonUi = UiAdapter.getInstance().getCallButtonUi();

              CallList callList = CallList.getInstance();
              Call call = InCallUtils.getCallToDisplay(callList, null, false);

              // Buttons are refreshed only when a call is displayed and it has no video state.
              // Video calls and the no-call case are left alone.
              if (callButtonUi != null && call != null && !CallTypeUtils.hasVideoState(call)) {
                callButtonUi.updateCallButtons(call);
              }
              break;

            default:
              break;
          }
        }
      };

  private DesktopModeManager() {}

  /**
   * Gets the singleton instance of DesktopModeManager.
   *
   * @return An instance of DesktopModeManager.
   */
  public static DesktopModeManager getInstance() {
    // The outer check skips the lock once the instance exists. The inner check stops two threads
    // that both saw null from building two instances.
    if (sInstance == null) {
      synchronized (DesktopModeManager.class) {
        if (sInstance == null) {
          sInstance = new DesktopModeManager();
        }
      }
    }
    return sInstance;
  }

  /** Initializes SemDesktopModeManager. */
  private void initSemDesktopModeManager() {
    // Looked up by the service name desktopmode. A null result leaves no listener registered and
    // mSemDesktopModeState null, so isDesktopMode stays false.
    mSemDesktopModeManager =
        (SemDesktopModeManager)
            InCallApp.getInstance().getApplicationContext().getSystemService("desktopmode");
    if (mSemDesktopModeManager != null) {
      mSemDesktopModeListener =
          new SemDesktopModeManager.DesktopModeListener() {
            @Override
            public void onDesktopModeStateChanged(SemDesktopModeState semDesktopModeState) {
              Log.i(LOG_TAG, "onDesktopModeStateChanged: " + semDesktopModeState, true);
              // Only a state that differs from the stored one is handled. The stored state is
              // replaced at the end, so the enabled comparison below sees the previous value.
              if (!mSemDesktopModeState.equals(semDesktopModeState)) {
                // Desktop mode enabled on/off
                if (mSemDesktopModeState.enabled != semDesktopModeState.enabled) {
                  // Passes true only when the new enabled value is 4, the same value isDesktopMode
                  // tests for. Any other change of enabled passes false.
                  onDesktopModeEnabledChanged(semDesktopModeState.enabled == 4);
                }
                // Launch in call activity on the DeX screen for an incoming voice call.
                if ((semDesktopModeState.enabled == 1) && (semDesktopModeState.state == 20)) {
                  CallList callList = CallList.getInstance();
                  Call inComingCall = null;
                  if (callList.hasIncomingCall()) {
                    inComingCall = callList.getIncomingCall();
                  }
                  if (callList.hasIncomingCall()
                      && inComingCall != null
                      && !CallTypeUtils.hasVideoState(inComingCall)) {
                    startInCallActivityWhenLoadingDexScreen();
                  }
                }
                mSemDesktopModeState = semDesktopModeState;
                // The dock receiver is re-registered on every handled state change, which also
                // re-reads mDockState from the current dock intent.
                initSemDockConnection();
              }
            }
          };
      mSemDesktopModeManager.registerListener(mSemDesktopModeListener);
      // The initial state comes from getDesktopModeState. Later values arrive only through the
      // listener.
      mSemDesktopModeState = mSemDesktopModeManager.getDesktopModeState();

      Log.i(LOG_TAG, "initSemDesktopModeManager:" + mSemDesktopModeState, true);
    }
  }

  /** Initializes a dock event receiver. */
  private void initSemDockConnection() {
    // Any earlier receiver is dropped first, so repeated calls from the listener do not leave two
    // receivers registered.
    unregisterDockEventReceiver();

    mDockEventReceiver = new DockBroadcastReceiver();
    IntentFilter dockEventFilter = new IntentFilter(Intent.ACTION_DOCK_EVENT);
    // For a sticky broadcast such as ACTION_DOCK_EVENT, registerReceiver returns the current
    // intent, so mDockState starts from the present dock state. If there is none, it is 0.
    Intent dockIntent =
        InCallApp.getInstance().getApplicationContext().registerReceiver(mDockEventReceiver, dockEventFilter);
    mDockState =
        dockIntent != null
            ? dockIntent.getIntExtra(Intent.EXTRA_DOCK_STATE, 0)
            : 0;

    Log.i(LOG_TAG, "initSemDockConnection: dock state[" + mDockState + "]", true);
  }

  /**
   * Indicates whether the desktop dock is connected to this device.
   *
   * @return {@code True} if the desktop dock is connected, {@code false} otherwise.
   */
  public static boolean isDesktopDockConnected() {
    // All three queries require the support_knox_desktop feature and read fields of the singleton.
    // Before setUp, mDockState is 0 and the state is null, so each query returns false.
    return InCallUIFeature.hasFeature("support_knox_desktop")
        && getInstance().mDockState != 0;
  }

  /**
   * Indicates whether the desktop mode is enabled on this device.
   *
   * @return {@code True} if the desktop mode is enabled.
   */
  public static boolean isDesktopMode() {
    return (InCallUIFeature.hasFeature("support_knox_desktop"))
        && (getInstance().mSemDesktopModeState != null)
        && (getInstance().mSemDesktopModeState.enabled == 4);
  }

  /**
   * Indicates whether the desktop dock is connected to this device through Desktop Station.
   *
   * @return {@code True} if the desktop dock is connected.
   */
  public static boolean isDesktopStationConnected() {
    // Only dock state 110 matches here. Any other nonzero state counts as connected for
    // isDesktopDockConnected but not for this query.
    return InCallUIFeature.hasFeature("support_knox_desktop")
        && getInstance().mDockState == 110;
  }

  /**
   * Handles a change of the desktop dock state.
   *
   * @param dockState Desktop Dock State.
   */
  private void onDesktopDockConnectionChanged(int dockState) {
    Log.i(LOG_TAG, "onDesktopDockConnectionChanged: " + dockState, true);
    // Any nonzero dock state turns extra volume off if it is on. A change back to 0 leaves the
    // volume setting unchanged.
    if (dockState != 0) {
      if (SoundEffect.isExtraVolOn()) {
        SoundEffect.turnOnExtraVol(false);
      }
    }

    // update call buttons
    if (mHandler.hasMessages(CALL_BUTTON_UPDATE)) {
      mHandler.removeMessages(CALL_BUTTON_UPDATE);
    }
    mHandler.sendEmptyMessage(CALL_BUTTON_UPDATE);
  }

  /**
   * Handles a change of the desktop mode enabled state.
   *
   * @param desktopModeEnabled {@code True} if the desktop mode is enabled, {@code false} otherwise.
   */
  private void onDesktopModeEnabledChanged(boolean desktopModeEnabled) {
    Log.i(LOG_TAG, "onDesktopModeChanged: " + desktopModeEnabled, true);
    // Nothing happens without a live call or when desktop mode turns off. A pending relaunch is
    // replaced, so the 1000 ms delay restarts from the latest change.
    if (CallList.getInstance().hasLiveCall()) {
      if (desktopModeEnabled) {
        if (mHandler.hasMessages(ACTIVITY_RELAUNCH_WITH_OPTION)) {
          mHandler.removeMessages(ACTIVITY_RELAUNCH_WITH_OPTION);
        }
        mHandler.sendEmptyMessageDelayed(ACTIVITY_RELAUNCH_WITH_OPTION, ACTIVITY_RELAUNCH_WITH_OPTION_DELAY);
      }
    }
  }

  /**
   * Launch activity to be exposed in Dex screen on the DeX dual view display.
   */
  private void startInCallActivityWhenLoadingDexScreen() {
    Intent intent = InCallPresenter.getInstance().getInCallIntent(false, false);
    if (intent != null) {
      try {
        Context context = InCallApp.getInstance().getApplicationContext();
        DisplayManager displayManager =
            (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // Asks DisplayManager for the displays of the named category. An empty result returns
        // before the current activity is finished.
        Display[] displays =
            displayManager.getDisplays(
                "com.samsung.android.hardware.display.category.DEX_DUALVIEW");
        // Takes the first display of the DEX_DUALVIEW category, if there is one.
        if (displays.length == 0) {
          Log.i(LOG_TAG, "startInCallActivityWhenLoadingDexScreen() no display", true);
          return;
        }
        Display display = displays[0];

        Log.i(LOG_TAG, "startInCallActivityWhenLoadingDexScreen() display:" + display, true);

        // Aims the launch at the first display's id. If options is null, both finishing the
        // current activity and the launch are skipped.
        ActivityOptions options =
            ActivityOptionsWrapper.setLaunchDisplayId(
                ActivityOptions.makeBasic(), display.getDisplayId());
        Log.i(LOG_TAG, "startInCallActivityWhenLoadingDexScreen() options:" + options, true);

        if (options != null) {
          InCallActivity inCallActivity = InCallPresenter.getInstance().getActivity();
          if (inCallActivity != null) {
            inCallActivity.finish();
          }
          intent.putExtra("InCallActivity.force_hide_dex_loading_screen", true);

          context.startActivity(intent, options.toBundle());
        }
      } catch (ActivityNotFoundException e) {
        Log.e(LOG_TAG, "startInCallActivityWhenLoadingDexScreen() failed: " + e);
      }
    }
    // Logged on every path except the no-display return. An ActivityNotFoundException from
    // startActivity is caught and logged.
    Log.i(LOG_TAG, "startInCallActivityWhenLoadingDexScreen", true);
  }

  /** Unregisters a dock event receiver. */
  private void unregisterDockEventReceiver() {
    // unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
    // Any such exception is logged and ignored, and the field is cleared in every case.
    try {
      if (mDockEventReceiver != null) {
        InCallApp.getInstance().getApplicationContext().unregisterReceiver(mDockEventReceiver);
      }
    } catch (Exception e) {
      Log.i(LOG_TAG, "unregisterDockEventReceiver: " + e, true);
    }
    mDockEventReceiver = null;
  }

  /** Registers the desktop mode listener and the dock event receiver. */
  public void setUp() {
    // Calls after the first are ignored until tearDown clears mIsActivated.
    if (!mIsActivated) {
      Log.i(LOG_TAG, "setUp", true);
      mIsActivated = true;

      initSemDesktopModeManager();
      initSemDockConnection();
    }
  }

  /** Unregisters the desktop mode listener and the dock event receiver. */
  public void tearDown() {
    if (mIsActivated) {
      Log.i(LOG_TAG, "tearDown", true);
      mIsActivated = false;

      // The finally block clears the manager and the listener even if unregisterListener throws,
      // so the next setUp looks the service up again.
      try {
        if (mSemDesktopModeManager != null && mSemDesktopModeListener != null) {
          mSemDesktopModeManager.unregisterListener(mSemDesktopModeListener);
        }
      } catch (Exception e) {
        Log.i(LOG_TAG, "tearDown: " + e, true);
      } finally {
        mSemDesktopModeManager = null;
        mSemDesktopModeListener = null;
      }

      // mSemDesktopModeState and mDockState keep their last values after teardown.
      unregisterDockEventReceiver();
    }
  }

  /** Receives broadcasts from the desktop dock connection of this device. */
  private class DockBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_DOCK_EVENT.equals(intent.getAction())) {
        int dockState = intent.getIntExtra(Intent.EXTRA_DOCK_STATE, 0);
        // Only a change of dock state calls onDesktopDockConnectionChanged. A broadcast with the
        // same state is only logged.
        if (dockState != mDockState) {
          mDockState = dockState;
          onDesktopDockConnectionChanged(mDockState);
        }

        Log.i(LOG_TAG, "DockEventReceiver: dock state[" + mDockState + "]", true);
      }
    }
  }
}
