/*
 * Wraps the during-call button row: bindView builds a single CallButtonView over the root given by
 * the watch during-call buttons layout and registers it with this fragment.
 */
package com.android.incallui.call.incallfragment.watchcallbutton;

import android.view.View;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.BaseCallFragment;
import com.android.incallui.call.incallfragment.FragmentInterface;
import com.android.incallui.view.watch.button.CallButtonView;

/** Fragment wrapper for CallButtonView. */
public class WatchCallButtonFragment extends BaseCallFragment {

  private static final String TAG = "WatchCallButtonFragment";

  @Override
  protected void bindView(View root, FragmentInterface fragmentInterface) {
    // The button view receives both the root and this fragment, and it is the only view object
    // registered here.
    CallButtonView callButtonView = new CallButtonView(root, this);
    addViewInterface(callButtonView);
  }

  @Override
  protected int getRootViewLayoutId() {
    return R.layout.watch_during_call_buttons;
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }
}
