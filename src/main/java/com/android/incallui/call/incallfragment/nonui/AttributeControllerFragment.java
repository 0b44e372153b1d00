/*
 * Hosts controllers that need no layout of their own. onCreateView inflates nothing and instead
 * takes the activity's decor view as the root. bindView then registers a status bar expansion
 * controller, built from the root's context, and a swipe-dismiss consumer over a
 * SwipeDismissFrameLayout that is looked up by id inside that root.
 */
package com.android.incallui.call.incallfragment.nonui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;
import androidx.wear.widget.SwipeDismissFrameLayout;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.BaseCallFragment;
import com.android.incallui.call.incallfragment.FragmentInterface;
import com.android.incallui.view.fullscreen.activitydecorator.StatusBarExpansionController;
import com.android.incallui.view.fullscreen.activitydecorator.SwipeDismissConsumer;

import java.util.Optional;

public class AttributeControllerFragment extends BaseCallFragment {

  private static final String TAG = "AttributeControllerFragment";

  // No own view: the activity's decor view serves as the root for the controllers.
  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Any empty step ends the chain: with no activity, or a window that returns null, mRootView
    // ends up null.
    mRootView =
        Optional.ofNullable(getActivity())
            .map(FragmentActivity::getWindow)
            .map(Window::getDecorView)
            .orElse(null);
    // Returning null puts nothing into the container, so the fragment only borrows the existing
    // window hierarchy.
    return null;
  }

  @Override
  protected void bindView(View root, FragmentInterface fragmentInterface) {
    StatusBarExpansionController statusBarExpansionController =
        new StatusBarExpansionController(root.getContext(), this);
    addViewInterface(statusBarExpansionController);

    // The lookup searches the decor view's hierarchy, so a view with this id must already be part
    // of the activity's own content.
    SwipeDismissFrameLayout swipeDismissFrameLayout = root.findViewById(R.id.swipe_dismiss_consumer);
    SwipeDismissConsumer swipeDismissConsumer = new SwipeDismissConsumer(
        swipeDismissFrameLayout, this);
    addViewInterface(swipeDismissConsumer);
  }

  @Override
  protected int getRootViewLayoutId() {
    // 0 is not a valid layout resource id, which fits a fragment that inflates no layout.
    return 0;
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }
}
