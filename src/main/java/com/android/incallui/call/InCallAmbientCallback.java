/*
 * Switches the call screen between ambient and interactive looks. Entering ambient lays a
 * ColorDrawable of AMBIENT_OPACITY_A30 over the content's root view and tells the view model.
 * Exiting removes the overlay and tells the view model. onExitAmbientInternal is public, so
 * InCallActivity can force the non-ambient state.
 */
package com.android.incallui.call;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.wear.ambient.AmbientModeSupport;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.screen.fullscreen.FullScreenViewModel;

class InCallAmbientCallback extends AmbientModeSupport.AmbientCallback {

  private static final String TAG = "InCallAmbientCallback";

  private static final int AMBIENT_OPACITY_A30 = 0xB3000000;
  private final View mContentView;
  private final FullScreenViewModel mFullScreenViewModel;

  InCallAmbientCallback(View contentView, FullScreenViewModel viewModel) {
    this.mContentView = contentView;
    this.mFullScreenViewModel = viewModel;
  }

  @Override
  public void onEnterAmbient(Bundle ambientDetails) {
    Logger.info(TAG, "onEnterAmbient");
    this.setAmbientScreen(true);
    this.mFullScreenViewModel.onAmbientModeChanged(true);
  }

  @Override
  public void onExitAmbient() {
    Logger.info(TAG, "onExitAmbient");
    this.onExitAmbientInternal();
  }

  @Override
  public void onUpdateAmbient() {
    Logger.info(TAG, "onUpdateAmbient");
  }

  @Override
  public void onAmbientOffloadInvalidated() {
    Logger.info(TAG, "onAmbientOffloadInvalidated");
  }

  public void onExitAmbientInternal() {
    Logger.info(TAG, "onExitAmbientInternal");
    this.setAmbientScreen(false);
    this.mFullScreenViewModel.onAmbientModeChanged(false);
  }

  /**
   * Does nothing if the root view is null; a null foreground removes the overlay.
   */
  private void setAmbientScreen(boolean isAmbient) {
    final View rootView = this.mContentView.getRootView();
    if (rootView == null) {
      return;
    }

    if (isAmbient) {
      rootView.setForeground(new ColorDrawable(AMBIENT_OPACITY_A30));
    } else {
      rootView.setForeground(null);
    }
  }
}
