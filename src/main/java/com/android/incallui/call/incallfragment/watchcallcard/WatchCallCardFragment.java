/*
 * Supplies the watch call-card layout and fills the fragment with four view wrappers registered
 * through addViewInterface: the call background, the current-time text, the call state and the
 * call card itself. bindView picks a path by fragmentInterface.isExternalScreen(), and both paths
 * log which one ran and register the same wrappers in the same order.
 */
package com.android.incallui.call.incallfragment.watchcallcard;

import android.view.View;
import android.widget.TextView;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.AsyncInflaterFragment;
import com.android.incallui.call.incallfragment.FragmentInterface;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.view.watch.card.CallBgView;
import com.android.incallui.view.watch.card.CallCardCurrentTimeViewImpl;
import com.android.incallui.view.watch.card.CallCardStateViewImpl;
import com.android.incallui.view.watch.card.CallCardViewImpl;

public class WatchCallCardFragment extends AsyncInflaterFragment {

  /**
   * Tag for the debug logs in both inject paths, and the value getLogTag returns.
   */
  private static final String TAG = "WatchCallCardFragment";

  @Override
  protected int getRootViewLayoutId() {
    return R.layout.watch_call_card_layout;
  }

  @Override
  protected void bindView(View rootView, FragmentInterface fragmentInterface) {
    if (fragmentInterface.isExternalScreen()) {
      injectExternalView(rootView, fragmentInterface);
    } else {
      injectNormalView(rootView, fragmentInterface);
    }
  }

  private void injectNormalView(View rootView, FragmentInterface fragmentInterface) {
    Logger.dbg(TAG, "injectNormalView");
    addViewInterface(new CallBgView(rootView, this));

    // Only the time wrapper is handed a single TextView, found by id on the root; the other
    // wrappers receive the whole root view.
    TextView currentTime = (TextView) ViewUtils.findViewById(rootView, R.id.current_time);
    addViewInterface(new CallCardCurrentTimeViewImpl(currentTime, this));

    addViewInterface(new CallCardStateViewImpl(rootView, this));

    // The card wrapper is the only one given the device feature delegate from the fragment
    // interface.
    addViewInterface(
        new CallCardViewImpl(rootView, this, fragmentInterface.getDeviceFeatureDelegate()));
  }

  private void injectExternalView(View rootView, FragmentInterface fragmentInterface) {
    Logger.dbg(TAG, "injectExternalView");
    addViewInterface(new CallBgView(rootView, this));

    TextView currentTime = (TextView) ViewUtils.findViewById(rootView, R.id.current_time);
    addViewInterface(new CallCardCurrentTimeViewImpl(currentTime, this));

    addViewInterface(new CallCardStateViewImpl(rootView, this));

    addViewInterface(
        new CallCardViewImpl(rootView, this, fragmentInterface.getDeviceFeatureDelegate()));
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }
}
