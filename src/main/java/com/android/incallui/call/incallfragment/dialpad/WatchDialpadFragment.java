/*
 * Wraps the dialpad: the dialpad layout names the fragment's root, and bindView builds a single
 * DialpadViewImpl over that root and registers it with this fragment.
 */
package com.android.incallui.call.incallfragment.dialpad;

import android.view.View;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.BaseCallFragment;
import com.android.incallui.call.incallfragment.FragmentInterface;
import com.android.incallui.view.watch.dialpad.DialpadViewImpl;

/** Fragment wrapper for DialpadViewImpl. */
public class WatchDialpadFragment extends BaseCallFragment {

  private static final String TAG = "WatchDialpadFragment";

  @Override
  protected void bindView(View root, FragmentInterface fragmentInterface) {
    // The whole root goes to one view object, so this fragment does no lookups of its own.
    DialpadViewImpl dialpadView = new DialpadViewImpl(root, this);
    addViewInterface(dialpadView);
  }

  @Override
  protected int getRootViewLayoutId() {
    return R.layout.dialpad_layout;
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }
}
