/*
 * Wraps the popup option menu: bindView builds one PopupMenuView over the root given by the option
 * menu layout and registers it with this fragment.
 */
package com.android.incallui.call.incallfragment.watchcallbutton;

import android.view.View;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.BaseCallFragment;
import com.android.incallui.call.incallfragment.FragmentInterface;
import com.android.incallui.view.watch.button.PopupMenuView;

/** Fragment wrapper for PopupMenuView. */
public class OptionMenuFragment extends BaseCallFragment {

  private static final String TAG = "OptionMenuFragment";

  @Override
  protected void bindView(View root, FragmentInterface fragmentInterface) {
    // The menu view receives both the root and this fragment, and it is the fragment's only
    // registered view.
    addViewInterface(new PopupMenuView(root, this));
  }

  @Override
  protected int getRootViewLayoutId() {
    return R.layout.option_menu_view;
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }
}
