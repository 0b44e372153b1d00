/*
 * Builds the incoming-call answer screen from the answer layout by registering two view objects
 * with this fragment: a send-message drawer and the answer control, each bound to its own sub-root
 * found by id.
 */
package com.android.incallui.call.incallfragment.answer;

import android.view.View;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.BaseCallFragment;
import com.android.incallui.call.incallfragment.FragmentInterface;
import com.android.incallui.view.watch.incomingwidget.CallAnswerViewImpl;
import com.android.incallui.view.watch.incomingwidget.SendMessageViewImpl;

public class AnswerFragment extends BaseCallFragment {
  private static final String TAG = "AnswerFragment";

  @Override
  protected void bindView(View root, FragmentInterface fragmentInterface) {
    View sendMessageRoot = root.findViewById(R.id.in_call_answer_wearable_drawer_layout);
    // Created first because the answer view takes it as a constructor argument, which gives the
    // answer control a handle on the message drawer.
    SendMessageViewImpl sendMessageView = new SendMessageViewImpl(getActivity(), sendMessageRoot,
        this);
    addViewInterface(sendMessageView);

    View answerRoot = root.findViewById(R.id.in_call_answer_container);
    addViewInterface(new CallAnswerViewImpl(answerRoot, sendMessageView, this));
  }

  @Override
  protected int getRootViewLayoutId() {
    return R.layout.in_call_view_include_answer;
  }

  @Override
  protected String getLogTag() {
    return TAG;
  }
}
