/*
 * Hosts the watch RTT screen from the rtt_main layout. In bindView it registers three view
 * wrappers: one on the whole root, one on the card container and one on the conversation
 * container. Only the conversation wrapper gets the device feature delegate, which is read once
 * from the fragment interface before any wrapper is registered.
 */
package com.android.incallui.call.incallfragment.watchrtt;

import android.view.View;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.BaseCallFragment;
import com.android.incallui.call.incallfragment.FragmentInterface;
import com.android.incallui.view.watch.rtt.WatchRttCardViewImpl;
import com.android.incallui.view.watch.rtt.WatchRttConversationViewImpl;
import com.android.incallui.view.watch.rtt.WatchRttMainViewImpl;
import com.android.incallui.viewmodel.delegate.DeviceFeatureDelegate;

/** Fragment to host various views for WUI RTT */
public class WatchRttFragment extends BaseCallFragment {
  private static final String TAG = "WatchRttFragment";

  @Override
  protected int getRootViewLayoutId() {
    return R.layout.rtt_main;
  }

  @Override
  protected void bindView(View rootView, FragmentInterface fragmentInterface) {
    DeviceFeatureDelegate deviceFeatureDelegate = fragmentInterface.getDeviceFeatureDelegate();

    addViewInterface(new WatchRttMainViewImpl(rootView, this));

    View rttCardContainer = rootView.findViewById(R.id.rtt_card_container);
    addViewInterface(new WatchRttCardViewImpl(rttCardContainer, this));

    // Looked up by id on the root, so the conversation wrapper receives this container, not the
    // whole layout.
    View rttConversationContainer = rootView.findViewById(R.id.rtt_conversation_container);
    addViewInterface(
        new WatchRttConversationViewImpl(
            rttConversationContainer, this, deviceFeatureDelegate));
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }
}
