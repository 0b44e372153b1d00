/*
 * Drives a set of child ExecutorLifecycle objects through a shared IDLE, READY, RUNNING state and
 * keeps the executor attached to the current foreground and background CallModel. setUp runs the
 * subclass hook, sets up every registered child, then replays the repository's current CallFlow so
 * subclasses see calls that already exist. standBy replays that flow again. tearDown stands down
 * and tears down each child, detaches the call listeners and drops both models. Children are keyed
 * by class, and one registered while the executor is not idle is brought up to the current state
 * at once.
 */
package com.android.incallui.viewmodelimpl.executor;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.logmodule.PerformanceLogger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.feature.FeatureDataSource;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.context.ViewModelContextDelegate;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;
import com.android.incallui.viewmodel.lifecycle.ExecutorsLifecycle;

import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Base implementation for all executors
 */
abstract class BaseExecutorsImpl
    implements ExecutorsLifecycle,
        BaseExecutorsDelegate,
        ViewModelContextDelegate,
        CallModel.CallEventListener,
        CallModel.RttCallEventListener,
        CallModel.ConnectionEventListener {
  /**
   * Read by subclasses. While set, this executor is registered on it as call, RTT and connection
   * listener.
   */
  protected CallModel mForegroundCallModel;
  private CallModel mBackgroundCallModel;

  /**
   * Goes IDLE to READY to RUNNING in setUp and back to IDLE in tearDown; standBy leaves it
   * unchanged. Registration and unregistration read it to decide which lifecycle calls a child
   * needs.
   */
  private ExecutorState mExecutorState = ExecutorState.IDLE;
  /**
   * Keyed by the child's canonical class name, so a second instance of one class replaces the
   * first. A concurrent map lets children be added or removed while values() is being iterated
   * without a ConcurrentModificationException.
   */
  private final ConcurrentHashMap<String, ExecutorLifecycle> mExecutorLifecycleMap =
      new ConcurrentHashMap<>();

  /**
   * Assigned during base construction, before subclass field initializers run, so provideTag sees
   * subclass fields at their default values.
   */
  protected final String TAG = provideTag();
  protected final ViewModelContext mViewModelContext;
  protected final ModelsFactory mModelsFactory;
  final FeatureDataSource mFeatureRepository;
  private final ViewModelsManager.ViewModelsManagerInterface mViewModelsManagerInterface;

  BaseExecutorsImpl(
      ViewModelContext viewModelContext,
      ViewModelsManager.ViewModelsManagerInterface viewModelsManagerInterface) {
    mViewModelContext = viewModelContext;
    mModelsFactory = viewModelContext.getModelsFactory();
    mFeatureRepository = mModelsFactory.provideFeatureRepository();
    mViewModelsManagerInterface = viewModelsManagerInterface;
  }

  @Override
  public void setUp() {
    // Setup happens once per idle period; a repeated call while READY or RUNNING returns at once.
    if (mExecutorState != ExecutorState.IDLE) {
      return;
    }

    onSetUp();

    Logger.i(TAG, "setUp - ExecutorLifecycle");
    PerformanceLogger.getInstance().setLogStart(TAG, "setUp-setUp");
    mExecutorLifecycleMap.values().forEach(ExecutorLifecycle::setUp);
    PerformanceLogger.getInstance().printLog(TAG, "setUp-setUp");
    // READY is set before the call flow replay, so a child registered from inside the call-change
    // hooks is set up but not brought up.
    mExecutorState = ExecutorState.READY;
    PerformanceLogger.getInstance()
        .setLogStart(TAG, "setUp-notifyCallFlow");
    notifyCallFlow(provideCallRepository().getCallFlow());
    PerformanceLogger.getInstance().printLog(TAG, "setUp-notifyCallFlow");
    mExecutorState = ExecutorState.RUNNING;
  }

  @Override
  public void standBy() {
    Logger.i(TAG, "standBy - ExecutorLifecycle");
    PerformanceLogger.getInstance().setLogStart(TAG, "standBy-reset");
    onStandBy();
    mExecutorLifecycleMap.values().forEach(ExecutorLifecycle::standBy);
    PerformanceLogger.getInstance().printLog(TAG, "standBy-reset");

    PerformanceLogger.getInstance().setLogStart(TAG, "standBy-notifyCallFlow");
    notifyCallFlow(provideCallRepository().getCallFlow());
    PerformanceLogger.getInstance().printLog(TAG, "standBy-notifyCallFlow");
  }

  /**
   * Background is applied before foreground. A null model in the flow is skipped rather than
   * passed on, so a model already held stays; a flow with only a foreground call leaves an earlier
   * background model and its listener in place.
   */
  private void notifyCallFlow(CallFlow callFlow) {
    Logger.i(TAG, "notifyCallFlow - ExecutorLifecycle");
    if (callFlow.getBackgroundCallModel() != null) {
      onBackgroundCallChanged(callFlow.getBackgroundCallModel());
    }

    if (callFlow.getForegroundCallModel() != null) {
      onForegroundCallChanged(callFlow.getForegroundCallModel());
    }
  }

  @Override
  public void tearDown() {
    // State goes to IDLE first, so unregisterExecutorLifecycle calls made during the loop skip
    // their own standBy and tearDown.
    if (mExecutorState != ExecutorState.IDLE) {
      mExecutorState = ExecutorState.IDLE;
      Logger.i(TAG, "standBy & tearDown - ExecutorLifecycle");
      onStandBy();
      for (ExecutorLifecycle lifecycle : mExecutorLifecycleMap.values()) {
        lifecycle.standBy();
        lifecycle.tearDown();
      }
      onTearDown();
      // Listeners are removed while the fields still point at the old models, since both removal
      // helpers read those fields.
      removeForegroundCallModelListeners();
      removeBackgroundCallModelListeners();
      mForegroundCallModel = null;
      mBackgroundCallModel = null;
    }
  }

  protected void onSetUp() {
    Logger.d(TAG, "onSetUp");
  }

  protected void onStandBy() {
    Logger.d(TAG, "onStandBy");
  }

  protected void onTearDown() {
    Logger.d(TAG, "onTearDown");
  }

  @Override
  public <T extends ExecutorLifecycle> T registerExecutorLifecycle(T executorLifecycle) {
    // getCanonicalName is null for anonymous and local classes; such an instance is returned
    // unchanged without being stored or set up.
    String key = executorLifecycle.getClass().getCanonicalName();
    Logger.d(TAG, "registerExecutorLifecycle - " + mExecutorState + ", key: " + key);
    if (key != null) {
      // An earlier instance under the same key is unregistered first, so when not idle it is stood
      // down and torn down before the new one takes its place.
      Optional.ofNullable(mExecutorLifecycleMap.get(key))
          .ifPresent(BaseExecutorsImpl.this::unregisterExecutorLifecycle);
      // The newcomer catches up: set up when READY, set up and brought up when RUNNING, left alone
      // when IDLE because setUp will reach it later.
      if (mExecutorState != ExecutorState.IDLE) {
        executorLifecycle.setUp();
        if (mExecutorState == ExecutorState.RUNNING) {
          executorLifecycle.bringUp();
        }
      }
      mExecutorLifecycleMap.put(key, executorLifecycle);
    }
    return executorLifecycle;
  }

  @Override
  public <T extends ExecutorLifecycle> T unregisterExecutorLifecycle(T executorLifecycle) {
    String key = executorLifecycle.getClass().getCanonicalName();
    Logger.d(TAG, "unregisterExecutorLifecycle: " + key);

    if (key != null) {
      // When IDLE the entry is only removed. The stored instance, not the argument, receives
      // standBy and tearDown.
      if (mExecutorState != ExecutorState.IDLE) {
        Optional.ofNullable(mExecutorLifecycleMap.get(key))
            .ifPresent(executor -> {
              executor.standBy();
              executor.tearDown();
            });
      }
      mExecutorLifecycleMap.remove(key);
    }
    return executorLifecycle;
  }

  @Override
  public ViewModelContext getViewModelContext() {
    return mViewModelContext;
  }

  @Override
  public ModelsFactory getModelsFactory() {
    return mModelsFactory;
  }

  @Override
  public ViewModelsManager.ViewModelsManagerInterface getViewModelsManagerInterface() {
    return mViewModelsManagerInterface;
  }

  @Override
  public void onForegroundCallChanged(CallModel callModel) {
    // Objects.equals turns a repeated notice of the same model into a no-op, so listeners are not
    // added twice and the hook does not run again.
    if (!Objects.equals(mForegroundCallModel, callModel)) {
      removeForegroundCallModelListeners();
      mForegroundCallModel = callModel;
      addForegroundCallModelListeners();
      onForegroundCallChangedInternal(mForegroundCallModel);
    }
  }

  private void addForegroundCallModelListeners() {
    Optional.ofNullable(mForegroundCallModel)
        .ifPresent(
            fgCallModel -> {
              fgCallModel.addCallEventListener(this);
              fgCallModel.addRttCallEventListener(this);
              fgCallModel.addConnectionEventListener(this);
            });
  }

  private void removeForegroundCallModelListeners() {
    Optional.ofNullable(mForegroundCallModel)
        .ifPresent(
            fgCallModel -> {
              fgCallModel.removeCallEventListener(this);
              fgCallModel.removeRttCallEventListener(this);
              fgCallModel.removeConnectionEventListener(this);
            });
  }

  @Override
  public void onBackgroundCallChanged(CallModel callModel) {
    if (!Objects.equals(mBackgroundCallModel, callModel)) {
      removeBackgroundCallModelListeners();
      mBackgroundCallModel = callModel;
      addBackgroundCallModelListeners();
      onBackgroundCallChangedInternal(callModel);
    }
  }

  private void addBackgroundCallModelListeners() {
    // The listener is asked for on each add and remove; when the subclass returns null, nothing is
    // attached to the background model.
    CallModel.CallEventListener callEventListener = provideBackgroundCallEventListener();
    if (callEventListener != null) {
      Optional.ofNullable(mBackgroundCallModel)
          .ifPresent(bgCallModel -> bgCallModel.addCallEventListener(callEventListener));
    }
  }

  private void removeBackgroundCallModelListeners() {
    CallModel.CallEventListener callEventListener = provideBackgroundCallEventListener();
    if (callEventListener != null) {
      Optional.ofNullable(mBackgroundCallModel)
          .ifPresent(bgCallModel -> bgCallModel.removeCallEventListener(callEventListener));
    }
  }

  abstract void onForegroundCallChangedInternal(CallModel callModel);

  abstract void onBackgroundCallChangedInternal(CallModel callModel);

  abstract CallModel.CallEventListener provideBackgroundCallEventListener();

  abstract String provideTag();

  abstract CallDataSource provideCallRepository();

  enum ExecutorState {
    IDLE,
    READY,
    RUNNING
  }
}
