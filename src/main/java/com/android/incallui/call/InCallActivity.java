/*
 * Hosts the full-screen in-call UI. On creation it finishes at once if the call repository is
 * empty. Otherwise it shares one FullScreenModel with the lifecycle, the view model and the screen
 * repository, and then builds the fragments. View setup is deferred through a main-looper message,
 * posted from onResume or from gaining window focus, which connects the view model once, readies
 * the fragments and injects the dialogs. Input, intent, configuration and result events are
 * forwarded to the view model. The activity finishes itself when the foreground call is
 * disconnected with no ending screen, or when no calls remain.
 */
package com.android.incallui.call;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.wear.ambient.AmbientModeSupport;

import com.android.incallui.R;
import com.android.incallui.call.dialog.FullScreenDialogManager;
import com.android.incallui.call.launchhelper.InCallActivityLaunchHelper;
import com.android.incallui.call.screenmodelimpl.FullScreenModelImpl;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.logmodule.PerformanceLogger;
import com.android.incallui.common.util.OffBodyDetectorUtil;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.EndingCallState;
import com.android.incallui.model.common.CallModelUtils;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.screen.ScreenDataSource;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;
import com.android.incallui.viewmodel.screen.fullscreen.FullScreenViewModel;
import com.android.incallui.viewmodelimpl.screen.fullscreen.FullScreenViewModelImpl;
import com.bumptech.glide.Glide;

import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

/**
 * Implements AppConfigurationListener so app-wide changes arrive through
 * onAppConfigurationChanged. Implements AmbientCallbackProvider so the AmbientModeSupport.attach
 * call in onCreate can obtain the callback from getAmbientCallback.
 */
public class InCallActivity extends FragmentActivity
    implements AppConfigurationListener, AmbientModeSupport.AmbientCallbackProvider {

  private static final String TAG = "InCallActivity";
  /**
   * Delay passed by onResume; with zero the set-up message is queued without waiting, and
   * setUpViewTimerStart only shortens positive delays.
   */
  private static final int SET_VIEW_TIMER_DELAY = 0; // ms
  /**
   * The only message code the handler acts on; checking or removing it detects or cancels a
   * pending setUpView.
   */
  private static final int MESSAGE_SET_UP_VIEW = 100;

  private AmbientModeSupport.AmbientController mAmbientController;
  protected InCallFragments mInCallFragments;
  /**
   * Set true once in connectViewModel; while true, setUpViewTimerStart posts nothing, so
   * onViewInjected runs at most once per activity instance.
   */
  private boolean mIsViewModelConnected;
  private boolean mWindowFocus = false;
  /**
   * -1 until the first focus change, then 1 for focused or 0 for unfocused; it only selects which
   * log form onWindowFocusChanged writes.
   */
  private int mWindowFocusState = -1;

  /**
   * Built during field initialisation, before onCreate, through an overridable factory; this same
   * instance is what isFullScreenModelMatched compares against the repository.
   */
  protected FullScreenModel mFullScreenModel = createFullScreenModel();
  private InCallAmbientCallback mInCallAmbientCallback;

  protected FullScreenModel createFullScreenModel() {
    return new FullScreenModelImpl(this);
  }

  /**
   * Returns a lambda that looks up the app's ModelsFactory each time it is called rather than
   * capturing it now.
   */
  private DeviceFeatureDelegate getDeviceFeatureDelegate() {
    return () -> InCallApp.getInstance().getModelsFactory();
  }

  /**
   * Bound to the main looper, so setUpView always runs on the UI thread whatever delay was used.
   */
  private final Handler mMessageHandler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(@NonNull Message msg) {
      switch (msg.what) {
        case MESSAGE_SET_UP_VIEW:
          setUpView();
          break;
      }
    }
  };

  @Override
  public void onEnterAnimationComplete() {
    super.onEnterAnimationComplete();
    Logger.d(getLogTag(), "@FullScreen: onEnterAnimationComplete");
  }

  protected CallDataSource provideCallRepository() {
    return getModelsFactory().provideCallRepository();
  }

  protected ScreenDataSource provideScreenRepository() {
    return getModelsFactory().provideScreenRepository();
  }

  /**
   * onCreate uses this check to finish the activity before any setup when no call models exist.
   */
  private boolean isEmptyCall() {
    return provideCallRepository().getCallModels().isEmpty();
  }

  /**
   * Sends both the application configuration and the activity's own configuration once, so the
   * view model starts with current values.
   */
  private void checkAndForwardConfigurationDataChange() {
    ConfigurationData configurationData = new ConfigurationData(
        getApplicationContext().getResources().getConfiguration());
    forwardAppConfigurationChanged(configurationData);
    forwardActivityConfigurationChanged();
  }

  /**
   * If there is no window, no flags are added.
   */
  private void initWindowFlag() {
    Optional.ofNullable(getWindow())
        .ifPresent(window -> window.addFlags(getForegroundWindowFlag()));
  }

  @Override
  public void onAttachedToWindow() {
    super.onAttachedToWindow();
    Logger.dbg(getLogTag(), "@FullScreen: onAttachedToWindow, ", this);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.i("VerificationLog", "onCreate");
    Logger.info(getLogTag(), "CallUIPerf: @FullScreen: onCreate - start", this);
    // Returning here leaves mAmbientController and mInCallFragments null, which is why later
    // callbacks check them for null.
    if (isEmptyCall()) {
      Logger.info(getLogTag(), "@FullScreen: ",
          "onCreate, Cannot initiate since any valid Call instance does not exist.");
      finishAndRemoveTask();
      return;
    }
    this.mAmbientController = AmbientModeSupport.attach(this);

    final long logTimer = System.currentTimeMillis();

    getLifecycle().addObserver(mFullScreenModel);
    setContentView(R.layout.in_call_view_main);
    Logger.perf(getLogTag(), "CallUIPerf: @FullScreen: onCreate - setContentView", logTimer, this);
    initWindowFlag();

    // The factory and manager are set only while the view model reports itself new.
    // becomeExistingInstance is called first, so later activity instances that share the stored
    // view model skip this block. The model is set on every creation because each activity
    // instance builds its own.
    FullScreenViewModel fullScreenViewModel = getFullScreenViewModel();
    mIsViewModelConnected = false;
    if (fullScreenViewModel.isNewInstance()) {
      fullScreenViewModel.becomeExistingInstance();
      fullScreenViewModel.setModelsFactory(getModelsFactory());
      fullScreenViewModel.setViewModelsManager(getViewModelsManager());
    }
    fullScreenViewModel.setFullScreenModel(mFullScreenModel);

    checkAndForwardConfigurationDataChange();

    // The screen repository now points at this activity's model; removeScreen later clears it only
    // if it still matches.
    provideScreenRepository().setFullScreenModel(mFullScreenModel);

    // Applies the launching intent's dialpad extra before the fragments are created.
    internalResolveIntent(getIntent());
    // getFullScreenViewModel builds a new ViewModelProvider on each call, but the provider returns
    // the same stored instance for this activity.
    mInCallFragments = new InCallFragments(this, getFullScreenViewModel(),
        getDeviceFeatureDelegate(), isExternalScreen());

    // Early notification only; the full notifyOnReady comes later from setUpView.
    mInCallFragments.notifyOnEarlyReady();
    Logger.perf(getLogTag(), "CallUIPerf: @FullScreen: onCreate - done", logTimer);
  }

  protected FullScreenViewModel getFullScreenViewModel() {
    return new ViewModelProvider(this).get(FullScreenViewModelImpl.class);
  }

  /**
   * The view model sees every touch before normal dispatch; its result does not change whether the
   * event is consumed.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    getFullScreenViewModel().onDispatchTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
  }

  /**
   * When the activity is brought forward again, it re-reads the dialpad extra and resends the
   * activity configuration.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Logger.dbg(getLogTag(), "@FullScreen: onNewIntent, intent: " + intent);
    internalResolveIntent(intent);
    forwardActivityConfigurationChanged();
  }

  private void internalResolveIntent(Intent intent) {
    // A missing extra reads as false, so the dialpad is not requested.
    boolean isDialpadShown = intent.getBooleanExtra("InCallActivity.show_dialpad", false);

    Logger.dbg(getLogTag(), "- internalResolveIntent: SHOW_DIALPAD_EXTRA - " + isDialpadShown);

    this.getFullScreenViewModel().onBringToForeground(isDialpadShown);
  }

  @Override
  protected void onStart() {
    super.onStart();
    Logger.info(getLogTag(), "CallUIPerf: @FullScreen: onStart - done", this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    Log.i("VerificationLog", "onResume");
    // Schedules setUpView; setUpViewTimerStart skips this if the view model is already connected
    // or the activity is finishing.
    setUpViewTimerStart(SET_VIEW_TIMER_DELAY);
    Logger.info(getLogTag(), "CallUIPerf: @FullScreen: onResume - done", this);
    Log.i("VerificationLog", "Executed");
  }

  @Override
  protected void onPause() {
    super.onPause();
    Logger.info(getLogTag(), "CallUIPerf: @FullScreen: onPause, isFinishing : " + isFinishing(),
        this);
  }

  @Override
  protected void onStop() {
    super.onStop();
    Logger.info(getLogTag(), "CallUIPerf: @FullScreen: onStop, isFinishing : " + isFinishing(),
        this);
    // The view model may finish the activity here; isFinishing is checked afterwards, so a finish
    // triggered in this call also gets the cleanup below.
    getFullScreenViewModel().onCheckAndFinishActivity();

    if (isFinishing()) {
      removeScreen();
      clearActivity();
    }
  }

  @Override
  protected void onDestroy() {
    // The pending set-up message is cancelled first, so setUpView cannot run during teardown.
    // removeScreen may already have run in onStop; it acts again only if the repository still
    // holds this model.
    setUpViewTimerCancel();
    removeScreen();
    // Releases Glide's in-memory image cache.
    Glide.get(this).clearMemory();
    clearActivity();

    super.onDestroy();
    Logger.info(getLogTag(), "CallUIPerf: @FullScreen: onDestroy - done", this);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    Logger.dbg(getLogTag(), "@FullScreen: onSaveInstanceState, ", this);
    super.onSaveInstanceState(outState);
    // Overwrites the fragment-state entry with null after the superclass has written it, so a
    // recreated activity carries no saved fragment state; onCreate builds the fragments anew.
    outState.putSerializable("android:support:fragments", null);
  }

  /**
   * Currently only cancels a pending set-up message.
   */
  private void clearActivity() {
    setUpViewTimerCancel();
  }

  /**
   * Clears the repository and view model references only when the repository still holds this
   * activity's model. A newer activity that has already registered its own model is left
   * untouched.
   */
  private void removeScreen() {
    Optional.of(provideScreenRepository())
        .filter(this::isFullScreenModelMatched)
        .ifPresent(screenDataSource -> {
          screenDataSource.setFullScreenModel(null);
          this.getFullScreenViewModel().setFullScreenModel(null);
        });
  }

  private boolean isFullScreenModelMatched(ScreenDataSource dataSource) {
    return Objects.equals(
        dataSource.getFullScreenModel(), mFullScreenModel);
  }

  /**
   * Takes the state of the repository's foreground call; onBackPressed uses it to decide whether
   * the call is alive.
   */
  private CallModelState getCallModelState() {
    return CallModelUtils.getCallModelState(
        CallRepositoryUtils.getForegroundCallModel(provideCallRepository()));
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    Logger.dbg(getLogTag(), "@FullScreen: onConfigurationChanged, newConfig: " + newConfig);

    // Activity-level changes pass through forwardActivityConfigurationChanged, which adds the
    // rotation and orientation.
    ConfigurationData configurationData = new ConfigurationData(newConfig);
    forwardActivityConfigurationChanged(configurationData);
  }

  @Override
  public void onAppConfigurationChanged(@NonNull Configuration newConfig) {
    Logger.dbg(getLogTag(), "@FullScreen: onAppConfigurationChanged, newConfig: " + newConfig);

    ConfigurationData configurationData = new ConfigurationData(newConfig);
    forwardAppConfigurationChanged(configurationData);
  }

  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    this.mWindowFocus = hasFocus;
    if (mWindowFocusState == -1) {
      Logger.info(getLogTag(),
          "CallUIPerf: @FullScreen: ", "onWindowFocusChanged, hasFocus :" + mWindowFocus + Logger
              .makeConditionalString(isFinishing(), ", now finishing"));
    } else {
      Logger.info(getLogTag(), "CallUIPerf: @FullScreen: onWindowFocusChanged, hasFocus :"
              + mWindowFocus + Logger.makeConditionalString(isFinishing(), ", now finishing"),
          this);
    }
    // Stored after logging, so the first focus change uses the log form for -1.
    mWindowFocusState = hasFocus ? 1 : 0;

    if (mWindowFocus) {
      if (!isFinishing()) {
        CallDataSource callDataSource = this.provideCallRepository();
        // If a foreground call exists and is disconnected, isNoEndingScreen of its ending state
        // decides. In every other case, including a null ending state, it finishes only when the
        // repository is empty. Example: a disconnected last call that has an ending screen gives
        // false, so the activity stays to show it.
        final boolean checkState =
            Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(callDataSource))
                .filter(callModel -> callModel.getCallModelState().isDisconnected())
                .map(CallModelUtils::findEndingCallState)
                .map(EndingCallState::isNoEndingScreen)
                .orElse(callDataSource.getCallModels().isEmpty());
        if (checkState) {
          Logger.info(getLogTag(), "@FullScreen: ",
              "onWindowFocusChanged, But finish activity - empty CallRepository");
          finishAndRemoveTask();
          return;
        }
        // Gaining focus before the view model is connected starts set-up with no delay.
        if (!mIsViewModelConnected) {
          PerformanceLogger.getInstance().printLog(getLogTag(), "onWindowFocusChanged");
          setUpViewTimerStart(0);
        }
      }
    } else {
      // Losing focus while finishing cancels any pending set-up.
      if (isFinishing()) {
        clearActivity();
      }
    }
  }

  /**
   * Returns true only when it calls finishAndRemoveTask. It returns false when the activity is
   * already finishing or when the finish rule used in onWindowFocusChanged does not hold.
   */
  public boolean checkAndFinishActivity() {
    if (isFinishing()) {
      Logger.dbg(getLogTag(), "CallUIPerf: @FullScreen: checkAndFinishActivity - skip");
      return false;
    }
    CallDataSource callDataSource = this.provideCallRepository();
    final boolean checkState =
        Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(callDataSource))
            .filter(callModel -> callModel.getCallModelState().isDisconnected())
            .map(CallModelUtils::findEndingCallState)
            .map(EndingCallState::isNoEndingScreen)
            .orElse(callDataSource.getCallModels().isEmpty());
    if (checkState) {
      Logger.info(getLogTag(), "CallUIPerf: @FullScreen: ", "checkAndFinishActivity - finish");
      finishAndRemoveTask();
      return true;
    }
    Logger.dbg(getLogTag(), "CallUIPerf: @FullScreen: checkAndFinishActivity - skip");
    return false;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    Logger.dbg(getLogTag(),
        "onActivityResult, requestCode: " + requestCode + ", resultCode: " + resultCode);
    getFullScreenViewModel().onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Reads the activity's current resources configuration; if it is null, nothing is forwarded.
   */
  private void forwardActivityConfigurationChanged() {
    Configuration configuration = getResources().getConfiguration();
    if (configuration == null) {
      return;
    }
    ConfigurationData configurationData = new ConfigurationData(configuration);
    configurationData.setType(this);
    Logger.dbg(getLogTag(), "@FullScreen: onNewIntent, config: " + configurationData);
    forwardActivityConfigurationChanged(configurationData);
  }

  /**
   * Marks the data as activity-originated and adds the display rotation. The orientation is taken
   * from the activity's current resources, not from the passed configuration.
   */
  private void forwardActivityConfigurationChanged(@NonNull ConfigurationData configurationData) {
    forwardConfigurationDataChanged(
        configurationData.setType(this)
            .setDisplayRotation(getWindowManager().getDefaultDisplay().getRotation())
            .setOrientation(getResources().getConfiguration().orientation)
    );
  }

  /**
   * Marks the data with the Application as its type and adds the display rotation but no
   * orientation.
   */
  private void forwardAppConfigurationChanged(@NonNull ConfigurationData configurationData) {
    forwardConfigurationDataChanged(
        configurationData.setType(getApplication())
            .setDisplayRotation(getWindowManager().getDefaultDisplay().getRotation())
    );
  }

  private void forwardConfigurationDataChanged(@NonNull ConfigurationData configurationData) {
    getFullScreenViewModel().onConfigurationDataChanged(configurationData);
  }

  /**
   * The other three flags are always set, so the window draws the system bar backgrounds, shows
   * above the lock screen and ignores cheek presses. Example: off body gives those three flags, on
   * body all four.
   */
  private int getForegroundWindowFlag() {
    final boolean isOffBody = OffBodyDetectorUtil.getInstance().isOffBody();
    Logger.dbg(TAG, "getForegroundWindowFlag, isOffBody : " + isOffBody);
    // the screen is only turned on while the device is worn
    return (isOffBody ? 0 : WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        | WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        | WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES
        ;
  }

  protected ModelsFactory getModelsFactory() {
    return InCallApp.getInstance().getModelsFactory();
  }

  private ViewModelsManager getViewModelsManager() {
    return InCallApp.getInstance().getViewModelsManager();
  }

  protected String getLogTag() {
    return TAG;
  }

  /**
   * A subclass may return true; the value is handed to InCallFragments in onCreate.
   */
  protected boolean isExternalScreen() {
    return false;
  }

  private void setUpViewTimerCancel() {
    if (mMessageHandler.hasMessages(MESSAGE_SET_UP_VIEW)) {
      Logger.dbg(getLogTag(), "@FullScreen: setUpViewTimerCancel", this);
      mMessageHandler.removeMessages(MESSAGE_SET_UP_VIEW);
    }
  }

  /**
   * Replaces any pending message, so at most one set-up is queued. Positive delays become zero
   * when the window already has focus, and zero stays zero. Example: 300 ms with focus posts at 0;
   * without focus it posts at 300.
   */
  private void setUpViewTimerStart(long waitTimeMs) {
    if (mIsViewModelConnected || isFinishing()) {
      Logger.dbg(getLogTag(),
          "@FullScreen: setUpViewTimerStart:skip - already set, delay: " + waitTimeMs, this);
      return;
    }
    if (mMessageHandler.hasMessages(MESSAGE_SET_UP_VIEW)) {
      mMessageHandler.removeMessages(MESSAGE_SET_UP_VIEW);
    }
    if (waitTimeMs > 0) {
      waitTimeMs =
          mWindowFocus ? 0 : waitTimeMs; // do not wait if already has window focus
    }
    Logger.dbg(getLogTag(), "@FullScreen: setUpViewTimerStart, delay : " + waitTimeMs, this);

    mMessageHandler.sendEmptyMessageDelayed(MESSAGE_SET_UP_VIEW, waitTimeMs);
  }

  /**
   * A destroyed activity returns at once. A finishing activity, or one that checkAndFinishActivity
   * has just finished, only resends the activity configuration. Otherwise this connects the view
   * model, readies the fragments, posts dialog injection and clears the performance logs two
   * seconds later.
   */
  private synchronized void setUpView() {
    if (isDestroyed()) {
      return;
    }
    if (isFinishing() || checkAndFinishActivity()) {
      Logger.info(getLogTag(),
          "CallUIPerf: @FullScreen: setUpView by handler - skip, isFinishing : " + isFinishing(),
          this);

      forwardActivityConfigurationChanged();
      return;
    }
    PerformanceLogger.getInstance().setLogStart(getLogTag(), "setUpView");
    Logger.info(getLogTag(),
        "CallUIPerf: @FullScreen: setUpView by handler, hasWindowFocus : " + hasWindowFocus()
        , this);
    connectViewModel();

    notifyOnReadyToFragments();

    final InCallActivity activity = this;
    // Posted so dialog injection runs on a later main-loop turn; initDialogs checks again for
    // destroyed or finishing, because that may change before it runs.
    new Handler(Looper.getMainLooper()).post(() -> activity.initDialogs());
    PerformanceLogger.getInstance().printLog(getLogTag(), "setUpView", true);
    new Handler(Looper.getMainLooper())
        .postDelayed(() -> PerformanceLogger.getInstance().clear(), 2000);

    forwardActivityConfigurationChanged();
  }

  /**
   * The guard and the flag, set before onViewInjected, keep injection to one call per activity
   * instance.
   */
  private void connectViewModel() {
    if (mIsViewModelConnected) {
      return;
    }

    PerformanceLogger.getInstance().setLogStart(getLogTag(), "connectViewModel");
    Logger.info(getLogTag(), "CallUIPerf: @FullScreen: connectViewModel", this);
    mIsViewModelConnected = true;
    getFullScreenViewModel().onViewInjected();
    PerformanceLogger.getInstance().printLog(getLogTag(), "connectViewModel");
  }

  private void notifyOnReadyToFragments() {
    if (mInCallFragments != null) {
      final String targetName = "notifyOnReady";
      PerformanceLogger.getInstance().setLogStart(getLogTag(), targetName);
      mInCallFragments.notifyOnReady();
      PerformanceLogger.getInstance().printLog(getLogTag(), targetName);
    }
  }

  private void initDialogs() {
    if (isDestroyed() || isFinishing()) {
      return;
    }
    final String targetName = "initDialogs";
    PerformanceLogger.getInstance().setLogStart(getLogTag(), targetName);
    new FullScreenDialogManager(this)
        .injectDialogViewForFullscreen(this.getFullScreenViewModel().getDialogControlUi());
    PerformanceLogger.getInstance().printLog(getLogTag(), targetName);
  }

  /**
   * Hands the launch to InCallActivityLaunchHelper for this class, with performance timing around
   * the call.
   */
  public static void startInCallActivity(Context context, boolean isExternalScreen) {
    PerformanceLogger.getInstance().setLogStart("startInCallActivity", "startActivity");
    new InCallActivityLaunchHelper(InCallActivity.class).startInCallActivity(context,
        isExternalScreen);
    PerformanceLogger.getInstance().printLog("startInCallActivity", "startActivity");
  }

  /**
   * Only the app task whose id equals this activity's task id is excluded from recents. A null
   * ActivityManager or no matching task does nothing.
   */
  private void setExcludeFromRecents() {
    final int taskId = getTaskId();
    Optional.ofNullable(this.getActivityManager())
        .map(ActivityManager::getAppTasks)
        .orElse(Collections.emptyList())
        .stream()
        .filter(appTask -> appTask.getTaskInfo().taskId == taskId)
        .findFirst()
        .ifPresent(appTask -> appTask.setExcludeFromRecents(true));
  }

  private ActivityManager getActivityManager() {
    return (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
  }

  /**
   * The event is marked full screen only when both the window width and height are MATCH_PARENT.
   * The method returns true without calling the superclass.
   */
  @Override
  public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
    event.setClassName(getClass().getName());
    event.setPackageName(getPackageName());

    final WindowManager.LayoutParams params = getWindow().getAttributes();
    final boolean isFullScreen = (params.width == WindowManager.LayoutParams.MATCH_PARENT)
        && (params.height == WindowManager.LayoutParams.MATCH_PARENT);

    event.setFullScreen(isFullScreen);
    if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
      Logger.dbg(getLogTag(), "dispatchPopulateAccessibilityEvent : " + event);
    }
    return true;
  }

  /**
   * Creates the callback on the first request and reuses it afterwards. When a controller exists
   * and is not ambient, each request reapplies the non-ambient state; before attach sets the
   * controller, this reset is skipped.
   */
  @Override
  public AmbientModeSupport.AmbientCallback getAmbientCallback() {
    if (mInCallAmbientCallback == null) {
      this.mInCallAmbientCallback = new InCallAmbientCallback(
          this.findViewById(android.R.id.content), this.getFullScreenViewModel());
    }
    if (mAmbientController != null && !mAmbientController.isAmbient()) {
      this.mInCallAmbientCallback.onExitAmbientInternal();
    }
    return this.mInCallAmbientCallback;
  }

  /**
   * While the foreground call is alive, back goes to the view model and the fragments and the
   * activity stays. Otherwise the task is excluded from recents before the default back handling.
   */
  @Override
  public void onBackPressed() {
    Logger.dbg(getLogTag(), "onBackPressed");
    if (getCallModelState().isAlive()) {
      getFullScreenViewModel().onBackPressed();
      Optional.ofNullable(this.mInCallFragments)
          .ifPresent(InCallFragments::dispatchOnBackPressed);
    } else {
      setExcludeFromRecents();
      super.onBackPressed();
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    // Both the view model and the fragments always receive the key, because |= evaluates its right
    // side even when the view model has already consumed it. The superclass runs only if neither
    // consumed the key.
    boolean isConsumed = getFullScreenViewModel().onKeyUp(keyCode, event);
    isConsumed |= Optional.ofNullable(mInCallFragments)
        .map(fragments -> fragments.dispatchOnKeyUp(keyCode, event))
        .orElse(false);

    return isConsumed || super.onKeyUp(keyCode, event);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Same dispatch order as onKeyUp: the view model first, then the fragments, then the
    // superclass only if neither consumed the key.
    boolean isConsumed = getFullScreenViewModel().onKeyDown(keyCode, event);
    isConsumed |= Optional.ofNullable(mInCallFragments)
        .map(fragments -> fragments.dispatchOnKeyDown(keyCode, event))
        .orElse(false);
    return isConsumed || super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onGenericMotionEvent(MotionEvent event) {
    // The fragments get the event first; the superclass handles it only when the fragments are
    // absent or return false.
    return Optional.ofNullable(mInCallFragments)
        .map(fragments -> fragments.dispatchGenericMotionEvent(event))
        .orElse(false) || super.onGenericMotionEvent(event);
  }
}
