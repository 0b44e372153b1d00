/*
 * Shows the answer screen while the observed call session is ringing and removes it otherwise.
 * After the base manager reports readiness, call-session updates arrive through LiveData observed
 * on the activity's lifecycle. Each update recomputes a ringing flag, then creates, replaces or
 * removes a single answer fragment. A fragment created before readiness gets its view manager
 * setup notice when readiness arrives, so it can then bind.
 */
package com.android.incallui.call.incallfragment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.answer.AnswerFragment;
import com.android.incallui.viewmodel.data.CallSessionData;
import com.android.incallui.viewmodel.data.builder.CallSessionDataBuilder;
import com.android.incallui.viewmodel.ui.LiveDataUi;

import java.util.Optional;

public class AnswerFragmentManager extends BaseFragmentManager {

  private static final String TAG = "AnswerFragmentManager";

  private AnswerFragment mAnswerFragment;
  private boolean mIsUiNeededCallStatus;
  public AnswerFragmentManager(FragmentActivity activity, FragmentInterface fragmentInterface) {
    super(activity, fragmentInterface);
  }

  @Override
  protected void bindLiveData(LiveDataUi liveDataUi) {
    liveDataUi.getCallSessionLiveData().ifPresent(this::setCallSessionLiveData);
  }

  private void setCallSessionLiveData(LiveData<CallSessionData> liveData) {
    liveData.observe(mLifecycleOwner, callSessionData -> {
      // A null session falls back to a default built session, so the ringing check never reads
      // from null.
      mIsUiNeededCallStatus =
          Optional.ofNullable(callSessionData)
              .orElseGet(() -> new CallSessionDataBuilder().build())
              .getCallStateIds().isRinging();

      updateFragment();
    });
  }

  private void updateFragment() {
    if (mIsUiNeededCallStatus) {
      if (mAnswerFragment == null) {
        mAnswerFragment = new AnswerFragment();
        mAnswerFragment.setFragmentInterface(mFragmentInterface);
        if (isReadyToAddingFragment()) {
          mAnswerFragment.notifyViewManagerSetupCompleted();
        }
      }

      replaceFragment(R.id.watch_answer_fragment_container, mAnswerFragment);
    } else {
      // Dropping the reference means the next ringing state builds a new fragment instead of
      // reusing the removed one.
      removeFragment(mAnswerFragment);
      mAnswerFragment = null;
    }
  }

  @Override
  public void notifyReadyToAddingFragment() {
    super.notifyReadyToAddingFragment();

    Optional.ofNullable(mAnswerFragment)
        .ifPresent(BaseCallFragment::notifyViewManagerSetupCompleted);
  }

  @Override
  protected String getTag() {
    return TAG;
  }
}
