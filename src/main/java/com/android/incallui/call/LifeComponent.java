/*
 * Gives a component its own lifecycle, driven by explicit calls rather than by an activity or
 * fragment, plus a per-component cache of view models. The component observes its own
 * LifecycleRegistry, so the annotated onCreate, onResume, onPause and onDestroy hooks run as the
 * state moves, and subclasses override them. startComponent brings the state up to RESUMED.
 * finishComponent takes it down to DESTROYED and clears the cached view models. A configuration
 * change replays both directions but keeps the view models. After destruction a fresh registry is
 * created, so a component can be started again.
 */
package com.android.incallui.call;

import android.content.Context;
import android.content.res.Configuration;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.Lifecycle.Event;
import androidx.lifecycle.Lifecycle.State;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.base.ViewModelBase;

import java.util.HashMap;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * A base implementation of {@link LifecycleOwner} to manage the internal lifecycle state and store
 * view models.
 */
public class LifeComponent implements LifecycleOwner, LifecycleObserver {
  private static final String TAG = "LifeComponent";
  private final Context mContext;

  /**
   * True only while a lifecycle event is being dispatched, so finishComponent can reject calls
   * made from inside an observer callback.
   */
  private boolean mHandlingEvent = false;

  private LifecycleRegistry mLifecycleRegistry;

  private final ViewModelStore mViewModelStore = new ViewModelStore();

  /**
   * Keyed by canonical class name and holding at most one view model per key; it calls onClear
   * both when an entry is replaced and when all entries are cleared.
   */
  private static class ViewModelStore {
    private final HashMap<String, ViewModelBase> mMap = new HashMap<>();

    final void put(String key, ViewModelBase viewModel) {
      ViewModelBase oldViewModel = mMap.get(key);
      if (oldViewModel != null) {
        // A new viewModel with the same tag inserted, clear the old one.
        oldViewModel.onClear();
      }
      mMap.put(key, viewModel);
    }

    final ViewModelBase get(String key) {
      return mMap.get(key);
    }

    final void clear() {
      for (ViewModelBase viewModelBase : mMap.values()) {
        Logger.dbg(TAG, "clear, hashCode: " + Logger.hashCode(viewModelBase));
        viewModelBase.onClear();
      }
      // Each entry is cleared before the map is emptied, so a later getViewModel for any key
      // builds a new instance through its factory.
      mMap.clear();
    }
  }

  LifeComponent(Context context) {
    this.mContext = context;
    // Registering itself as an observer is what routes the registry's events to the annotated
    // methods below.
    mLifecycleRegistry = new LifecycleRegistry(this);
    mLifecycleRegistry.addObserver(this);
  }

  protected Context getContext() {
    return mContext;
  }

  private void moveLifecycleState(Event event) {
    mHandlingEvent = true;
    try {
      // An IllegalArgumentException from the registry is logged rather than thrown, and the flag
      // is still reset afterwards.
      Optional.ofNullable(mLifecycleRegistry).ifPresent(l -> l.handleLifecycleEvent(event));
    } catch (IllegalArgumentException e) {
      Logger.error(TAG, "moveLifecycleState " + e);
    }
    mHandlingEvent = false;
  }

  private boolean isHandlingEvent() {
    return mHandlingEvent;
  }

  @Override
  public Lifecycle getLifecycle() {
    return mLifecycleRegistry;
  }

  /**
   * Perform each life-cycle state respectively if needed. If it has been in resum state, just skip
   * each life-cycle, else receiver must start from onCreate, and keep on resum state.
   */
  void startComponent() {
    boolean isResumed = isResumed();
    Logger.dbg(getTag(), "startComponent - " + (isResumed ? "skip" : "start")
        + ", hashCode: " + Logger.hashCode(this));
    // Example: a new component is INITIALIZED, so it receives ON_CREATE then ON_RESUME. Calling
    // this again while RESUMED does nothing.
    if (!isResumed) {
      performCreate();
      performResume();
    }
  }

  /**
   * Moves the component through pause to the destroyed state, unless it is still initialized or
   * already destroyed.
   */
  public void finishComponent() {
    if (isHandlingEvent()) {
      throw new IllegalStateException("can not move state while handing events.");
    }

    // A component that was never started has nothing to tear down, and a destroyed one cannot move
    // further. Both cases return without callbacks and without clearing view models.
    if (isInitialized() || isDestroyed()) {
      Logger.dbg(getTag(), "finishComponent : skip, isInitialized or isDestroyed, hashCode: "
          + Logger.hashCode(this));
      return;
    }

    Logger.dbg(getTag(), "finishComponent, hashCode: " + Logger.hashCode(this));
    performPause();
    performDestroy();
  }

  public void dispatchConfigurationChanged(Configuration newConfig) {
    Logger.dbg(getTag(), "dispatchConfigurationChanged, hashCode: "
        + Logger.hashCode(this));
    // Restart the lifecycle so that the observers receive the events again.
    if (isResumed()) {
      // Unlike finishComponent, this path moves the registry directly and skips performDestroy, so
      // cached view models survive and are returned again after the restart. startComponent then
      // sees DESTROYED and builds a new registry in performCreate. Components that are not resumed
      // ignore the change.
      moveLifecycleState(Event.ON_PAUSE);
      moveLifecycleState(Event.ON_DESTROY);
      startComponent();
      Logger.dbg(getTag(), "dispatchConfigurationChanged, done, hashCode: "
          + Logger.hashCode(this));
    }
  }

  private boolean isInitialized() {
    final boolean isInitialized =
        State.INITIALIZED.equals(getLifecycle().getCurrentState());
    Logger.dbg(getTag(), "isInitialized - " + isInitialized);
    return isInitialized;
  }

  boolean isResumed() {
    final boolean isResumed =
        State.RESUMED.equals(getLifecycle().getCurrentState());
    Logger.dbg(getTag(), "isResumed - " + isResumed);
    return isResumed;
  }

  private boolean isDestroyed() {
    final boolean isDestroyed =
        State.DESTROYED.equals(getLifecycle().getCurrentState());
    Logger.dbg(getTag(), "isDestroyed - " + isDestroyed);
    return isDestroyed;
  }

  private void performCreate() {
    Logger.dbg(getTag(), "performCreate");
    // A registry never leaves DESTROYED, so a finished component starts again on a new one.
    if (isDestroyed()) {
      // Only this component is re-added as an observer; getLifecycle returns the new registry from
      // here on.
      mLifecycleRegistry = new LifecycleRegistry(this);
      mLifecycleRegistry.addObserver(this);
    }
    moveLifecycleState(Event.ON_CREATE);
  }

  private void performResume() {
    Logger.dbg(getTag(), "performResume");
    moveLifecycleState(Event.ON_RESUME);
  }

  final void performPause() {
    Logger.dbg(getTag(), "performPause");
    moveLifecycleState(Event.ON_PAUSE);
  }

  final void performDestroy() {
    Logger.dbg(getTag(), "performDestroy");
    moveLifecycleState(Event.ON_DESTROY);
    // Clearing runs after ON_DESTROY, so the onDestroy hooks can still reach the cached view
    // models.
    mViewModelStore.clear();
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
  protected void onCreate() {
    Logger.dbg(getTag(), "onCreate, hashCode: " + Logger.hashCode(this));
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  protected void onResume() {
    Logger.dbg(getTag(), "onResume, hashCode: " + Logger.hashCode(this));
  }

  @OnLifecycleEvent(Event.ON_PAUSE)
  protected void onPause() {
    Logger.dbg(getTag(), "onPause, hashCode: " + Logger.hashCode(this));
  }

  @OnLifecycleEvent(Event.ON_DESTROY)
  protected void onDestroy() {
    Logger.dbg(getTag(), "onDestroy, hashCode: " + Logger.hashCode(this));
  }

  private <T extends ViewModelBase> String convertKey(Class<T> modelClass) {
    // Using the canonical name means requests for the same class share one entry across call
    // sites.
    return modelClass.getCanonicalName();
  }

  <T extends ViewModelBase> T getViewModel(Class<T> modelClass,
      Supplier<ViewModelBase> factory) {
    Logger.dbg(getTag(), "getViewModel, modelClass: " + modelClass.getSimpleName());
    ViewModelBase viewModel = mViewModelStore.get(convertKey(modelClass));
    // A stored entry is reused only if it is an instance of the requested class; the factory runs
    // only on a miss or a mismatch.
    if (modelClass.isInstance(viewModel)) {
      Logger.dbg(getTag(), "getViewModel, return hashCode: " + Logger.hashCode(viewModel));
      return (T) viewModel;
    }

    if (viewModel != null) {
      // On a mismatch the factory's result replaces the old entry, and put clears the old view
      // model first.
      Logger.error(TAG, "ViewModel exists, but not matched");
    }

    viewModel = factory.get();
    Logger.dbg(getTag(), "getViewModel, get hashCode: " + Logger.hashCode(viewModel));
    mViewModelStore.put(convertKey(modelClass), viewModel);
    // Unchecked cast: the factory must return an instance of modelClass, or the caller fails with
    // ClassCastException where it uses the result.
    return (T) viewModel;
  }

  protected String getTag() {
    return TAG;
  }
}
