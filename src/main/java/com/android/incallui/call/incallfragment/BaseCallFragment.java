/*
 * Base for the call screen fragments. It keeps the root view, the shared FragmentInterface and a
 * list of ViewInterface helpers, and forwards full-screen key, back and motion events to those
 * helpers. Binding runs in two stages, views first and LiveData second. It starts only once three
 * inputs have arrived, in any order: the view manager's setup notice, the root view and the
 * FragmentInterface. Each of those inputs, and onResume, calls requestBinding, and flags make each
 * stage run once. LiveData is unbound in onDestroy, after which it may bind again; the view stage
 * never resets.
 */
package com.android.incallui.call.incallfragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.logmodule.PerformanceLogger;
import com.android.incallui.view.fullscreen.activityeventlistener.FullScreenOnBackPressedListener;
import com.android.incallui.view.fullscreen.activityeventlistener.FullScreenOnGenericMotionEventListener;
import com.android.incallui.view.fullscreen.activityeventlistener.FullScreenOnKeyDownListener;
import com.android.incallui.view.fullscreen.activityeventlistener.FullScreenOnKeyUpListener;
import com.android.incallui.viewmodel.ui.ViewInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class BaseCallFragment extends Fragment implements
    FullScreenOnKeyUpListener,
    FullScreenOnKeyDownListener,
    FullScreenOnBackPressedListener,
    FullScreenOnGenericMotionEventListener {

  /**
   * The list is cleared just before bindView, so the helpers registered there through
   * addViewInterface make up the list. Copy-on-write iteration works on a snapshot, so adding
   * during event dispatch does not throw ConcurrentModificationException.
   */
  private final List<ViewInterface> mViewInterfaceList = new CopyOnWriteArrayList<>();
  private boolean mIsViewManagerSetupCompleted;
  private boolean mIsViewBound;
  private boolean mIsLiveDataBound;
  protected View mRootView;
  private FragmentInterface mFragmentInterface;

  /**
   * Each helper receives the ControlUiManager taken from the interface. Subclasses can override
   * this to bind more.
   */
  protected void bindLiveData(FragmentInterface fragmentInterface) {
    mViewInterfaceList.forEach(viewInterface ->
        viewInterface.bindLiveData(fragmentInterface.getControlUiManager()));
  }

  private void unbindLiveDataIfNeeded(FragmentInterface fragmentInterface) {
    if (fragmentInterface != null) {
      mViewInterfaceList.forEach(viewInterface ->
          viewInterface.unbindLiveDataIfNeeded(fragmentInterface.getControlUiManager()));
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    Logger.dbg(getLogTag(), "onCreate");
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    PerformanceLogger.getInstance().setLogStart(getLogTag(), "onCreateView");
    Logger.dbg(getLogTag(), "onCreateView");

    // An existing root view is reused, which keeps the views already bound, since the view-binding
    // flag never resets.
    if (mRootView == null) {
      mRootView = inflater.inflate(getRootViewLayoutId(), container, false);
    }

    PerformanceLogger.getInstance().printLog(getLogTag(), "onCreateView");
    return mRootView;
  }

  @Override
  public void onResume() {
    Logger.dbg(getLogTag(), "onResume");
    super.onResume();

    requestBinding();
  }

  @Override
  public void onDestroyView() {
    Logger.dbg(getLogTag(), "onDestroyView");
    super.onDestroyView();
  }

  @Override
  public void onDestroy() {
    Logger.dbg(getLogTag(), "onDestroy");
    super.onDestroy();

    // If no interface was ever set, nothing is unbound. Resetting the flag lets a later
    // requestBinding bind LiveData again.
    unbindLiveDataIfNeeded(mFragmentInterface);
    mIsLiveDataBound = false;
  }

  public void notifyViewManagerSetupCompleted() {
    mIsViewManagerSetupCompleted = true;
    requestBinding();
  }

  public void setFragmentInterface(FragmentInterface fragmentInterface) {
    mFragmentInterface = fragmentInterface;
    requestBinding();
  }

  protected boolean isRequestBindingPossible() {
    return mIsViewManagerSetupCompleted
        && mRootView != null
        && mFragmentInterface != null;
  }

  /**
   * Called from onResume, notifyViewManagerSetupCompleted and setFragmentInterface, and by
   * subclasses after late inflation. Once both stages are done, further calls do nothing more
   * because each stage checks its own flag.
   */
  void requestBinding() {
    if (isRequestBindingPossible()) {
      requestBindView(mRootView, mFragmentInterface);
      requestBindLiveData(mFragmentInterface);
    }
  }

  private void requestBindView(View rootView, FragmentInterface fragmentInterface) {
    if (rootView == null || fragmentInterface == null) {
      Logger.error(getLogTag(), "requestBindView - fail");
      return;
    }

    if (!mIsViewBound) {
      PerformanceLogger.getInstance().setLogStart(getLogTag(), "bindView");

      mViewInterfaceList.clear();

      bindView(rootView, fragmentInterface);
      mIsViewBound = true;

      PerformanceLogger.getInstance().printLog(getLogTag(), "bindView");
    }
  }

  private void requestBindLiveData(FragmentInterface fragmentInterface) {
    if (fragmentInterface == null) {
      Logger.error(getLogTag(), "requestBindLiveData - fail");
      return;
    }

    // LiveData binding needs the view stage done first, because it walks the helpers that bindView
    // registered.
    if (mIsViewBound && !mIsLiveDataBound) {
      PerformanceLogger.getInstance().setLogStart(getLogTag(), "bindLiveData");

      bindLiveData(fragmentInterface);
      mIsLiveDataBound = true;

      PerformanceLogger.getInstance().printLog(getLogTag(), "bindLiveData");
    }
  }

  protected void addViewInterface(ViewInterface viewInterface) {
    // Duplicates are skipped, so a helper registered twice still receives each event and binding
    // only once.
    if (!mViewInterfaceList.contains(viewInterface)) {
      mViewInterfaceList.add(viewInterface);
    }
  }

  @Override
  public void onFullScreenBackPressed() {
    for (ViewInterface viewInterface : mViewInterfaceList) {
      if (viewInterface instanceof FullScreenOnBackPressedListener) {
        ((FullScreenOnBackPressedListener) viewInterface).onFullScreenBackPressed();
      }
    }
  }

  @Override
  public boolean onFullScreenKeyDown(int keyCode, KeyEvent event) {
    // Every key-down helper is called even after one consumes the event, and the result is true if
    // any returned true. For example, helpers returning false, true, false give true, and all
    // three run.
    boolean result = false;
    for (ViewInterface viewInterface : mViewInterfaceList) {
      if (viewInterface instanceof FullScreenOnKeyDownListener) {
        boolean isKeyDown =
            ((FullScreenOnKeyDownListener) viewInterface).onFullScreenKeyDown(keyCode, event);
        if (isKeyDown) {
          result = true;
        }
      }
    }
    return result;
  }

  @Override
  public boolean onFullScreenKeyUp(int keyCode, KeyEvent event) {
    boolean result = false;
    for (ViewInterface viewInterface : mViewInterfaceList) {
      if (viewInterface instanceof FullScreenOnKeyUpListener) {
        boolean isKeyUp =
            ((FullScreenOnKeyUpListener) viewInterface).onFullScreenKeyUp(keyCode, event);
        if (isKeyUp) {
          result = true;
        }
      }
    }
    return result;
  }

  @Override
  public boolean onFullScreeGenericMotionEvent(MotionEvent event) {
    // Unlike the key handlers, motion dispatch stops at the first helper that returns true, so
    // later helpers never see that event.
    for (ViewInterface viewInterface : mViewInterfaceList) {
      if (viewInterface instanceof FullScreenOnGenericMotionEventListener) {
        boolean result =
            ((FullScreenOnGenericMotionEventListener) viewInterface)
                .onFullScreeGenericMotionEvent(event);
        if (result) {
          return true;
        }
      }
    }
    return false;
  }

  protected abstract void bindView(View rootView, FragmentInterface fragmentInterface);
  protected abstract String getLogTag();
  protected abstract int getRootViewLayoutId();
}
