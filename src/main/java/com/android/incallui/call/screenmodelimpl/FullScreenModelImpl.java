/*
 * Wraps one FragmentActivity to answer lifecycle queries about it, finish it, start activities
 * from it and relay bring-to-foreground requests to its view model. Methods annotated with
 * @OnLifecycleEvent record the latest event in mLastLifecycleEvent and fan it out to the
 * registered listeners. A listener added after an event has already happened is at once given that
 * last event. Subclasses change the view model and log tag by overriding
 * provideFullScreenViewModel and getTag.
 */
package com.android.incallui.call.screenmodelimpl;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProvider;

import com.android.incallui.call.InCallApp;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.screen.fullscreen.FullScreenModel;
import com.android.incallui.model.screen.fullscreen.RequestCodeForActivityResult;
import com.android.incallui.model.system.activitymanager.ActivityManagerModel;
import com.android.incallui.viewmodel.screen.fullscreen.FullScreenViewModel;
import com.android.incallui.viewmodelimpl.screen.fullscreen.FullScreenViewModelImpl;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Model that holds data for Full Screen object */
public class FullScreenModelImpl implements FullScreenModel {

  private static final String TAG = "FullScreenModelImpl";
  /**
   * Fully qualified class name that isTopActivity compares with the top activity name reported by
   * the activity manager.
   */
  private static final String INCALLUI_ACTIVITY_NAME =
      "com.android.incallui.call.InCallActivity";
  private final FragmentActivity mActivity;
  /**
   * Copy-on-write set: adding the same listener twice keeps one entry. Each notify loop walks a
   * snapshot, so a listener may add or remove listeners inside its callback.
   */
  private Set<FullScreenModel.FullScreenLifecycleListener> mLifecycleListeners =
      new CopyOnWriteArraySet<>();
  /**
   * ON_ANY marks that no lifecycle callback has run yet; while it holds, new listeners are given
   * no replay.
   */
  private Lifecycle.Event mLastLifecycleEvent = Lifecycle.Event.ON_ANY;

  public FullScreenModelImpl(FragmentActivity activity) {
    mActivity = activity;
  }

  @Override
  public void requestFinishActivity() {
    // Skips a second finish while the activity is already finishing; finishAndRemoveTask also
    // removes the activity's task.
    if (!mActivity.isFinishing()) {
      Logger.info(getTag(), "@FullScreen: ", "requestFinishActivity");
      mActivity.finishAndRemoveTask();
    } else {
      Logger.info(getTag(), "@FullScreen: requestFinishActivity - isFinishing()");
    }
  }

  @Override
  public boolean isActivityResumed() {
    // Tests the state for equality, so the result is true only in RESUMED.
    return Optional.of(mActivity)
        .map(activity -> activity.getLifecycle())
        .map(lifecycle -> lifecycle.getCurrentState())
        .map(state -> (state == Lifecycle.State.RESUMED))
        .orElse(false);
  }

  @Override
  public boolean isActivityStarted() {
    // Uses equality, not isAtLeast. A resumed activity is past STARTED, so this returns false for
    // it, and true only between onStart and onResume or between onPause and onStop.
    return Optional.of(mActivity)
        .map(activity -> activity.getLifecycle())
        .map(lifecycle -> lifecycle.getCurrentState())
        .map(state -> (state == Lifecycle.State.STARTED))
        .orElse(false);
  }

  @Override
  public boolean isActivityDestroyed() {
    return Optional.of(mActivity)
        .map(activity -> activity.getLifecycle())
        .map(lifecycle -> lifecycle.getCurrentState())
        .map(state -> (state == Lifecycle.State.DESTROYED))
        .orElse(false);
  }

  @Override
  public boolean isActivityFinishing() {
    return mActivity.isFinishing();
  }

  @Override
  public boolean isTopActivity() {
    // When no activity manager model is available, the fallback name cannot match and the result
    // is false.
    String topActivityName =
        InCallApp.getInstance()
            .getModelsFactory()
            .provideSystemRepository()
            .getActivityManagerModel()
            .map(ActivityManagerModel::getTopActivityName)
            .orElse("");

    Logger.dbg(getTag(), "isTopActivity: " + topActivityName);

    return TextUtils.equals(topActivityName, INCALLUI_ACTIVITY_NAME);
  }

  @Override
  public void startActivityForResult(Intent intent, RequestCodeForActivityResult requestCode) {
    try {
      Logger.dbg(getTag(), "startActivityForResult, requestCode:" + requestCode);
      // Passes the enum's int code as the request code, and the result comes back to this activity
      // under that number.
      mActivity.startActivityForResult(intent, requestCode.code);
    } catch (ActivityNotFoundException e) {
      Logger.dbg(getTag(), "startActivityForResult-failure" + e);
    }
  }

  @Override
  public void startForegroundServiceAsUser(Intent intent) {
    try {
      Logger.dbg(getTag(), "startForegroundServiceAsUser");
    } catch (Exception e) {
      Logger.dbg(getTag(), "startForegroundServiceAsUser-failure" + e);
    }
  }

  @Override
  public void onBringToForeground(boolean showDialpad) {
    // A ViewModelProvider scoped to the activity returns the same view model on every call and
    // creates it on first use, so repeated requests reach one object.
    provideFullScreenViewModel(mActivity).onBringToForeground(showDialpad);
  }

  @Override
  public Activity getInCallActivity() {
    return mActivity;
  }

  protected FullScreenViewModel provideFullScreenViewModel(FragmentActivity activity) {
    return new ViewModelProvider(activity).get(FullScreenViewModelImpl.class);
  }

  @Override
  public void addFullScreenLifecycleListener(
      FullScreenModel.FullScreenLifecycleListener fullScreenLifecycleListener) {
    mLifecycleListeners.add(fullScreenLifecycleListener);
    // Replays the last recorded event to the new listener only. For example, a listener added
    // after onResume at once receives ON_RESUME.
    if (mLastLifecycleEvent != Lifecycle.Event.ON_ANY) {
      fullScreenLifecycleListener.onFullScreenLifecycleChanged(this, mLastLifecycleEvent);
    }
  }

  @Override
  public void removeFullScreenLifecycleListener(
      FullScreenModel.FullScreenLifecycleListener fullScreenLifecycleListener) {
    mLifecycleListeners.remove(fullScreenLifecycleListener);
  }

  @Override
  public void clear() {
    // Removes listeners only; mLastLifecycleEvent is kept, so a listener added afterwards is still
    // replayed the last event.
    mLifecycleListeners.clear();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  void notifyOnFullScreenCreated() {
    // Each notify method records its event before fanning out, so a listener registered during a
    // callback is replayed that same event.
    mLastLifecycleEvent = Lifecycle.Event.ON_CREATE;
    mLifecycleListeners.forEach(
        listener -> listener.onFullScreenLifecycleChanged(this, Lifecycle.Event.ON_CREATE));
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_START)
  void notifyOnFullScreenStarted() {
    mLastLifecycleEvent = Lifecycle.Event.ON_START;
    mLifecycleListeners.forEach(
        listener -> listener.onFullScreenLifecycleChanged(this, Lifecycle.Event.ON_START));
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  void notifyOnFullScreenResumed() {
    mLastLifecycleEvent = Lifecycle.Event.ON_RESUME;
    mLifecycleListeners.forEach(
        listener -> listener.onFullScreenLifecycleChanged(this, Lifecycle.Event.ON_RESUME));
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  void notifyOnFullScreenPaused() {
    mLastLifecycleEvent = Lifecycle.Event.ON_PAUSE;
    mLifecycleListeners.forEach(
        listener -> listener.onFullScreenLifecycleChanged(this, Lifecycle.Event.ON_PAUSE));
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
  void notifyOnFullScreenStopped() {
    mLastLifecycleEvent = Lifecycle.Event.ON_STOP;
    mLifecycleListeners.forEach(
        listener -> listener.onFullScreenLifecycleChanged(this, Lifecycle.Event.ON_STOP));
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
  void notifyOnFullScreenDestroyed() {
    mLastLifecycleEvent = Lifecycle.Event.ON_DESTROY;
    mLifecycleListeners.forEach(
        listener -> listener.onFullScreenLifecycleChanged(this, Lifecycle.Event.ON_DESTROY));
  }

  protected String getTag() {
    return TAG;
  }
}
