/*
 * Lazily builds the call card executors, one instance of each, and hands each new one to the
 * delegate's registerExecutorLifecycle so it joins the delegate's lifecycle. Each create method
 * builds and registers on its first call and returns the cached instance afterwards; the matching
 * get method only returns the cache, which is null until create has run. The caller info and RTT
 * chat executors are also wired to the shared view model data observer taken from the delegate's
 * ViewModelsManagerInterface. The RTT chat executor is built only when RTT is enabled as a feature
 * or the foreground call started with RTT.
 */
package com.android.incallui.viewmodelimpl.executor;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.viewmodel.constants.ViewModelDataIds;
import com.android.incallui.viewmodel.executor.CallCardExecutorFactory;
import com.android.incallui.viewmodel.executor.card.CallCardStateTransitionExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayAnsweringEndCallTextExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallComponentInfoExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallStateExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayCallerInfoExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayRttChatExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayTalkingTimeExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayWearableConnectionExecutor;
import com.android.incallui.viewmodel.executor.card.VerificationStatusExecutor;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;
import com.android.incallui.viewmodelimpl.executor.card.CallCardStateTransitionExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.card.DisplayAnsweringEndCallTextExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.card.DisplayCallComponentInfoExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.card.DisplayCallStateExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.card.DisplayCallerInfoExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.card.DisplayRttChatExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.card.DisplayTalkingTimeExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.card.DisplayWearableConnectionExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.card.VerificationStatusExecutorImpl;

import java.util.Optional;

class CallCardExecutorFactoryImpl implements CallCardExecutorFactory {
  private static final String TAG = "CallCardExecutorFactory";

  /**
   * Taken once from the delegate at construction and passed to every executor built here.
   */
  private final ModelsFactory mModelsFactory;
  private final BaseExecutorsDelegate mBaseExecutorsDelegate;

  /**
   * Each field caches what its create method registered; null means not yet created, or for RTT,
   * not supported at any call so far.
   */
  private CallCardStateTransitionExecutor mCallCardStateTransitionExecutor;
  private VerificationStatusExecutor mVerificationStatusExecutor;
  private DisplayCallerInfoExecutor mDisplayCallerInfoExecutor;
  private DisplayCallStateExecutor mDisplayCallStateExecutor;
  private DisplayTalkingTimeExecutor mDisplayTalkingTimeExecutor;
  private DisplayAnsweringEndCallTextExecutor mDisplayAnsweringEndCallTextExecutor;
  private DisplayWearableConnectionExecutor mDisplayWearableConnectionExecutor;
  private DisplayCallComponentInfoExecutor mDisplayCallComponentInfoExecutor;
  private DisplayRttChatExecutor mDisplayRttChatExecutor;

  CallCardExecutorFactoryImpl(BaseExecutorsDelegate baseExecutorsDelegate) {
    mBaseExecutorsDelegate = baseExecutorsDelegate;
    mModelsFactory = baseExecutorsDelegate.getModelsFactory();
  }

  /**
   * Looked up through the delegate on every call rather than cached.
   */
  private SharedViewModelDataObserver getSharedViewModelDataObserver() {
    return mBaseExecutorsDelegate.getViewModelsManagerInterface().getSharedViewModelDataObserver();
  }

  @Override
  public CallCardStateTransitionExecutor createCallCardStateTransitionExecutor() {
    if (mCallCardStateTransitionExecutor == null) {
      Logger.d(TAG, "create CallCardStateTransitionExecutor");
      // registerExecutorLifecycle returns its argument, so the field holds the same instance the
      // delegate tracks.
      mCallCardStateTransitionExecutor =
          mBaseExecutorsDelegate.registerExecutorLifecycle(
              new CallCardStateTransitionExecutorImpl(mModelsFactory));
    }
    return mCallCardStateTransitionExecutor;
  }

  @Override
  public VerificationStatusExecutor createVerificationStatusExecutor() {
    if (mVerificationStatusExecutor == null) {
      mVerificationStatusExecutor =
          mBaseExecutorsDelegate.registerExecutorLifecycle(
              new VerificationStatusExecutorImpl(mModelsFactory));
    }
    return mVerificationStatusExecutor;
  }

  @Override
  public VerificationStatusExecutor getVerificationStatusExecutor() {
    // Does not create anything: returns null until createVerificationStatusExecutor has run.
    return mVerificationStatusExecutor;
  }

  @Override
  public DisplayCallerInfoExecutor createDisplayCallerInfoExecutor() {
    if (mDisplayCallerInfoExecutor == null) {
      mDisplayCallerInfoExecutor = new DisplayCallerInfoExecutorImpl(mModelsFactory);
      // Both caller info live data streams are published to the shared observer before
      // registration, because registering with a BaseExecutorsImpl that is not idle sets the
      // executor up immediately and it may start producing values.
      getSharedViewModelDataObserver()
          .addSharedLiveData(
              ViewModelDataIds.PRIMARY_CALLER_INFO,
              mDisplayCallerInfoExecutor.getDisplayPrimaryCallerInfoLiveData());
      getSharedViewModelDataObserver()
          .addSharedLiveData(
              ViewModelDataIds.SECONDARY_CALLER_INFO,
              mDisplayCallerInfoExecutor.getDisplaySecondaryCallerInfoLiveData());
      // The return value is not needed here since the field was assigned before registration.
      mBaseExecutorsDelegate.registerExecutorLifecycle(mDisplayCallerInfoExecutor);
    }
    return mDisplayCallerInfoExecutor;
  }

  @Override
  public DisplayRttChatExecutor createDisplayRttChatExecutor() {
    // A cached executor is returned without checking RTT support again.
    if (mDisplayRttChatExecutor != null) {
      return mDisplayRttChatExecutor;
    }

    // When neither condition holds, nothing is built or registered and null is returned. Support
    // is checked again on the next call, so the executor can still be created later, for example
    // once a call started with RTT is in the foreground.
    if (isRttSupported()) {
      mDisplayRttChatExecutor = new DisplayRttChatExecutorImpl(mModelsFactory);
      // The observer is injected before registration for the same reason the caller info live data
      // is published first.
      mDisplayRttChatExecutor.injectSharedViewModelDataObserver(getSharedViewModelDataObserver());
      mBaseExecutorsDelegate.registerExecutorLifecycle(mDisplayRttChatExecutor);
    }

    return mDisplayRttChatExecutor;
  }

  private boolean isRttSupported() {
    // The feature flag is checked first; the call repository is only queried when the flag is off.
    return mModelsFactory.provideFeatureRepository().getSupportRttFeature().isEnabled()
        || isStartCallWithRtt();
  }

  private boolean isStartCallWithRtt() {
    // A missing foreground call or missing extras leaves the Optional empty, so the result is
    // false rather than an exception.
    return Optional.ofNullable(
            CallRepositoryUtils.getForegroundCallModel(mModelsFactory.provideCallRepository()))
        .map(CallModel::getCallModelExtras)
        .map(CallModelExtras::isStartCallWithRtt)
        .orElse(false);
  }

  @Override
  public DisplayCallStateExecutor createDisplayCallStateExecutor() {
    if (mDisplayCallStateExecutor == null) {
      mDisplayCallStateExecutor =
          mBaseExecutorsDelegate.registerExecutorLifecycle(
              new DisplayCallStateExecutorImpl(mModelsFactory));
    }
    return mDisplayCallStateExecutor;
  }

  @Override
  public DisplayCallStateExecutor getDisplayCallStateExecutor() {
    // Returns the cache only; null until createDisplayCallStateExecutor has run.
    return mDisplayCallStateExecutor;
  }

  @Override
  public DisplayTalkingTimeExecutor createDisplayTalkingTimeExecutor() {
    if (mDisplayTalkingTimeExecutor == null) {
      mDisplayTalkingTimeExecutor =
          mBaseExecutorsDelegate.registerExecutorLifecycle(
              new DisplayTalkingTimeExecutorImpl(mModelsFactory));
    }
    return mDisplayTalkingTimeExecutor;
  }

  @Override
  public DisplayTalkingTimeExecutor getDisplayTalkingTimeExecutor() {
    // Returns the cache only; null until createDisplayTalkingTimeExecutor has run.
    return mDisplayTalkingTimeExecutor;
  }

  @Override
  public DisplayAnsweringEndCallTextExecutor createDisplayAnsweringEndCallTextExecutor() {
    if (mDisplayAnsweringEndCallTextExecutor == null) {
      mDisplayAnsweringEndCallTextExecutor =
          mBaseExecutorsDelegate.registerExecutorLifecycle(
              new DisplayAnsweringEndCallTextExecutorImpl(mModelsFactory));
    }
    return mDisplayAnsweringEndCallTextExecutor;
  }

  @Override
  public DisplayAnsweringEndCallTextExecutor getDisplayAnsweringEndCallTextExecutor() {
    // Returns the cache only; null until createDisplayAnsweringEndCallTextExecutor has run.
    return mDisplayAnsweringEndCallTextExecutor;
  }

  @Override
  public DisplayWearableConnectionExecutor createDisplayWearableConnectionExecutor() {
    if (mDisplayWearableConnectionExecutor == null) {
      mDisplayWearableConnectionExecutor =
          mBaseExecutorsDelegate.registerExecutorLifecycle(
              new DisplayWearableConnectionExecutorImpl(mModelsFactory));
    }
    return mDisplayWearableConnectionExecutor;
  }

  @Override
  public DisplayWearableConnectionExecutor getDisplayWearableConnectionExecutor() {
    // Returns the cache only; null until createDisplayWearableConnectionExecutor has run.
    return mDisplayWearableConnectionExecutor;
  }

  @Override
  public DisplayCallComponentInfoExecutor createDisplayCallComponentInfoExecutor() {
    if (mDisplayCallComponentInfoExecutor == null) {
      mDisplayCallComponentInfoExecutor =
          mBaseExecutorsDelegate.registerExecutorLifecycle(
              new DisplayCallComponentInfoExecutorImpl(mModelsFactory));
    }
    return mDisplayCallComponentInfoExecutor;
  }

  @Override
  public DisplayCallComponentInfoExecutor getDisplayCallComponentInfoExecutor() {
    // Returns the cache only; null until createDisplayCallComponentInfoExecutor has run.
    return mDisplayCallComponentInfoExecutor;
  }
}
