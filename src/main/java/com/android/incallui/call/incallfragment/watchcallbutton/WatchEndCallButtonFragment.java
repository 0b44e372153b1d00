/*
 * Wraps the end-call button: bindView builds one EndCallButtonViewImpl over the root given by the
 * end-call button layout and registers it with this fragment.
 */
package com.android.incallui.call.incallfragment.watchcallbutton;

import android.view.View;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.BaseCallFragment;
import com.android.incallui.call.incallfragment.FragmentInterface;
import com.android.incallui.view.watch.button.EndCallButtonViewImpl;

/** Fragment wrapper for EndCallButtonViewImpl. */
public class WatchEndCallButtonFragment extends BaseCallFragment {

  private static final String TAG = "WatchEndCallButtonFragment";

  @Override
  protected void bindView(View root, FragmentInterface fragmentInterface) {
    // The view receives both the root and this fragment, and it is the fragment's only registered
    // view.
    addViewInterface(new EndCallButtonViewImpl(root, this));
  }

  @Override
  protected int getRootViewLayoutId() {
    return R.layout.in_call_view_include_end_call_button;
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }
}
