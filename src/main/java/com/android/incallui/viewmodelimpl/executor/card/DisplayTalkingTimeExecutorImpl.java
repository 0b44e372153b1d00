package com.android.incallui.viewmodelimpl.executor.card;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.util.PhoneDateUtils;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.system.SystemDataSource;
import com.android.incallui.viewmodel.executor.card.DisplayTalkingTimeExecutor;

import java.util.Optional;

/**
 * TalkingTimeExecutor supports managing connect talking elapse-time text of 'primary call'.
 *
 * <p>In order to protect against the overhead of updating the UI every second for each call, a
 * Handler is used to post a message to periodically update the UI.
 */
public class DisplayTalkingTimeExecutorImpl implements DisplayTalkingTimeExecutor {

  /**
   * Ticks are scheduled on whole-interval boundaries from the start time, so the displayed seconds
   * advance once per second.
   */
  private static final long CALL_TIME_UPDATE_INTERVAL_MS = 1000;

  private final Context mContext;
  private final CallFlow mCallFlow;
  private final SystemDataSource mSystemRepository;

  private final CallTimer mPrimaryCallTimer;

  private final MutableLiveData<String> mPrimaryTalkingTimeLiveData =
      new NonRedundantMutableLiveData<>();
  private final MutableLiveData<String> mTalkingTimeTitleLiveData =
      new NonRedundantMutableLiveData<>();

  public DisplayTalkingTimeExecutorImpl(ModelsFactory modelsFactory) {
    mContext = modelsFactory.getApplicationContext();
    mCallFlow = modelsFactory.provideCallRepository().getCallFlow();
    mSystemRepository = modelsFactory.provideSystemRepository();
    mPrimaryCallTimer = new CallTimer(() -> updatePrimaryCallTime());
  }

  @Override
  public void bringUp() {
    executeDisplayTalkingTime();
  }

  @Override
  public void standBy() {
    // Stops the ticks before clearing, so no pending tick can write a time back after both values
    // are set to null.
    mPrimaryCallTimer.cancel();
    mPrimaryTalkingTimeLiveData.setValue(null);
    mTalkingTimeTitleLiveData.setValue(null);
  }

  @Override
  public LiveData<String> getPrimaryTalkingTimeLiveData() {
    return mPrimaryTalkingTimeLiveData;
  }

  @Override
  public void executeDisplayTalkingTime() {
    // A disconnecting or disconnected call still starts the timer and keeps its text. The first
    // tick runs at once and cancels in updatePrimaryCallTime, leaving the last elapsed time shown.
    if (isPrimaryInCall() || isPrimaryDisconnected()) {
      // start callTimer case
      mPrimaryCallTimer.start(CALL_TIME_UPDATE_INTERVAL_MS);
    } else {
      // cancel callTimer case
      mPrimaryCallTimer.cancel();
      mPrimaryTalkingTimeLiveData.setValue(null);
    }
  }

  private boolean isPrimaryInCall() {
    return Optional.ofNullable(mCallFlow.getForegroundCallModel())
        .map(CallModel::getCallModelState)
        .map(CallModelState::isInCall).orElse(false);
  }

  private boolean isPrimaryDisconnected() {
    return Optional.ofNullable(mCallFlow.getForegroundCallModel())
        .map(CallModel::getCallModelState)
        .map(CallModelState::isDisconnectingOrDisconnected).orElse(false);
  }

  /**
   * Updates the primary call timer based on the call's connect time (if it has one), and
   * updates the talking time LiveData with the elapsed time.
   */
  private void updatePrimaryCallTime() {
    CallModel primaryCallModel = mCallFlow.getForegroundCallModel();

    // Cancels without clearing, so the last elapsed time stays visible after the call ends.
    if (primaryCallModel == null || isPrimaryDisconnected()) {
      // cancel callTimer case
      mPrimaryCallTimer.cancel();
      return;
    }

    final long connectTimeMillis =
        primaryCallModel.getCallModelDetails().getConnectTimeMillis();
    final long delta = mSystemRepository.getCurrentTimeMillis() - connectTimeMillis;

    // A zero or negative connect time, or a clock behind it, skips this tick and keeps the
    // previous text. The timer keeps running.
    if (connectTimeMillis <= 0 || delta <= 0) {
      return;
    }

    // Integer division drops partial seconds, e.g. a delta of 65,999 ms is shown as 65 s.
    mPrimaryTalkingTimeLiveData.setValue(
        PhoneDateUtils.formatElapsedTime(mContext, delta / 1000));
  }

  /**
   * {@link CallTimer} fires its callback periodically on the main looper, scheduling each
   * next update at the following interval boundary.
   */
  private static class CallTimer extends Handler {

    // The update interval, in milliseconds.
    private long mInterval = 0;

    // The callback to fire on every interval.
    private Runnable mCallback;

    // Whether or not the periodic updates should stop.
    private boolean mRunning = false;

    // The time base using SystemClock.uptimeMillis()
    private long mLastReportedTime = 0;

    // The runnable used to reschedule the timer.
    private Runnable mInternalCallback;

    CallTimer(Runnable callback) {
      // Runs on the main looper, so the callback and LiveData.setValue run on the main thread.
      super(Looper.getMainLooper());
      mCallback = callback;
      mInternalCallback = new CallTimerCallback();
    }

    /**
     * Starts the repeating timer.
     *
     * @param interval Update interval, in milliseconds.
     */
    public boolean start(long interval) {
      // Rejects a non-positive interval, since the catch-up loop below would never end with it.
      if (interval <= 0) {
        return false;
      }

      // Cancels first so a restart never leaves two pending callbacks doubling the tick rate.
      cancel();

      mInterval = interval;
      mLastReportedTime = SystemClock.uptimeMillis();
      mRunning = true;
      periodicUpdateTimer();

      return true;
    }

    /** Stops the repeating timer. */
    void cancel() {
      removeCallbacks(mInternalCallback);
      mRunning = false;
    }

    private void periodicUpdateTimer() {
      if (!mRunning) {
        return;
      }

      long currentTime = SystemClock.uptimeMillis();
      long targetTime = mLastReportedTime + mInterval;
      // Skips boundaries missed while the thread was busy instead of firing once for each. For
      // example, last 10,000, interval 1,000, now 12,300 gives a target of 13,000.
      while (currentTime >= targetTime) {
        targetTime += mInterval;
      }
      // Schedules before running the callback, so a cancel() made inside the callback removes this
      // post.
      postAtTime(mInternalCallback, targetTime);
      mLastReportedTime = targetTime;
      mCallback.run();
    }

    private class CallTimerCallback implements Runnable {
      @Override
      public void run() {
        periodicUpdateTimer();
      }
    }
  }
}
