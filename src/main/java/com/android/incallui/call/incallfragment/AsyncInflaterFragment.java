/*
 * Inflates the fragment's layout on a background thread. onCreateView returns an empty full-size
 * FrameLayout at once and hands the real layout to AsyncLayoutInflater, which fills that container
 * in onInflateFinished. Binding waits until inflation has finished: that condition is added to the
 * base readiness check, and requestBinding is retried from the callback.
 */
package com.android.incallui.call.incallfragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.asynclayoutinflater.view.AsyncLayoutInflater;
import androidx.fragment.app.FragmentActivity;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.common.logmodule.PerformanceLogger;

import java.util.Optional;

public abstract class AsyncInflaterFragment extends BaseCallFragment
    implements AsyncLayoutInflater.OnInflateFinishedListener {

  private View mRootViewContainer;
  private boolean mIsAsyncInflateFinished;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    Logger.dbg(getLogTag(), "onCreateView");

    // The hosting activity's base context serves both the container and the inflater. Without an
    // activity no view can be built, so the method throws.
    Context context = Optional.ofNullable(getActivity())
        .map(FragmentActivity::getBaseContext)
        .orElse(null);
    if (context == null) {
      throw new IllegalStateException("onCreateView failed");
    }

    if (mRootViewContainer == null) {
      mRootViewContainer = new FrameLayout(context);
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
              FrameLayout.LayoutParams.MATCH_PARENT);
      mRootViewContainer.setLayoutParams(params);
    }

    // Inflation starts only while no root view exists. A later onCreateView after the layout has
    // arrived returns the same container without inflating again.
    if (mRootView == null) {
      PerformanceLogger.getInstance().setLogStart(getLogTag(), "AsyncLayoutInflater");

      AsyncLayoutInflater asyncLayoutInflater = new AsyncLayoutInflater(context);
      asyncLayoutInflater.inflate(getRootViewLayoutId(), (ViewGroup)mRootViewContainer, this);
    }

    return mRootViewContainer;
  }

  @Override
  public void onInflateFinished(View view, int resid, ViewGroup parent) {
    PerformanceLogger.getInstance().printLog(getLogTag(), "AsyncLayoutInflater");
    mRootView = view;
    // The inflated view is not attached by the inflater, so it is added to the container here at
    // full size.
    if (parent != null) {
      parent.addView(mRootView, FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.MATCH_PARENT);
    }

    mIsAsyncInflateFinished = true;
    requestBinding();
  }

  @Override
  protected boolean isRequestBindingPossible() {
    return super.isRequestBindingPossible()
        && mRootViewContainer != null
        && mIsAsyncInflateFinished;
  }
}
