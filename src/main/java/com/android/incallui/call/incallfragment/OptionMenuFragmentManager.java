/*
 * Shows the option menu fragment that matches the selected menu id in the observed option menu
 * control data. Voice and RTT menus get separate fragment instances. Each update maps the data to
 * VOICE, VOICE_RTT or INVALID, lazily creates the matching fragment and attaches it in the option
 * menu container; INVALID detaches both. Fragments are kept after detaching, so they can be
 * reattached without being rebuilt.
 */
package com.android.incallui.call.incallfragment;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.android.incallui.R;
import com.android.incallui.call.incallfragment.watchcallbutton.OptionMenuFragment;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.ids.OptionMenuIds;
import com.android.incallui.viewmodel.ui.LiveDataUi;

import java.util.Optional;

public class OptionMenuFragmentManager extends BaseFragmentManager {

  private static final String TAG = "OptionMenuFragmentManager";

  private BaseCallFragment mVoiceOptionMenuFragment;
  private BaseCallFragment mRttOptionMenuFragment;
  /**
   * Starting at INVALID means no menu is shown before the first LiveData value.
   */
  private OptionMenuIds mCurrentOptionMenuId = OptionMenuIds.INVALID;

  public OptionMenuFragmentManager(FragmentActivity activity, FragmentInterface fragmentInterface) {
    super(activity, fragmentInterface);
  }

  @Override
  protected void bindLiveData(LiveDataUi liveDataUi) {
    liveDataUi.getOptionMenuControlLiveData().ifPresent(this::setOptionMenuControlLiveData);
  }

  @Override
  public void notifyReadyToAddingFragment() {
    super.notifyReadyToAddingFragment();
    // Either fragment may not exist yet. One created later gets the notice when it is created
    // instead.
    Optional.ofNullable(mVoiceOptionMenuFragment)
        .ifPresent(BaseCallFragment::notifyViewManagerSetupCompleted);
    Optional.ofNullable(mRttOptionMenuFragment)
        .ifPresent(BaseCallFragment::notifyViewManagerSetupCompleted);
  }

  private void setOptionMenuControlLiveData(LiveData<OptionMenuControlData> liveData) {
    liveData.observe(mLifecycleOwner, optionMenuControlData -> {
      mCurrentOptionMenuId = getCurrentOptionMenuId(optionMenuControlData);
      updateFragment();
    });
  }

  private void updateFragment() {
    BaseCallFragment fragment = provideOptionMenuFragment();
    if (fragment == null) {
      // Both are detached because the manager does not track which one was last shown. Detaching
      // one that is not added does nothing.
      detachFragment(mVoiceOptionMenuFragment);
      detachFragment(mRttOptionMenuFragment);
    } else {
      // A fragment detached earlier is reattached; a new one replaces whatever the container
      // holds.
      attachFragment(R.id.option_menu_fragment_container, fragment);
    }
  }

  private BaseCallFragment provideOptionMenuFragment() {
    switch (mCurrentOptionMenuId) {
      case VOICE:
        return provideVoiceOptionMenuFragment();
      case VOICE_RTT:
        return provideRttOptionMenuFragment();
      case INVALID:
      default:
        return null;
    }
  }

  private BaseCallFragment provideVoiceOptionMenuFragment() {
    if (mVoiceOptionMenuFragment == null) {
      mVoiceOptionMenuFragment = new OptionMenuFragment();
      mVoiceOptionMenuFragment.setFragmentInterface(mFragmentInterface);
      // A fragment created before readiness waits for notifyReadyToAddingFragment to deliver the
      // notice.
      if (isReadyToAddingFragment()) {
        mVoiceOptionMenuFragment.notifyViewManagerSetupCompleted();
      }
    }

    return mVoiceOptionMenuFragment;
  }

  private BaseCallFragment provideRttOptionMenuFragment() {
    if (mRttOptionMenuFragment == null) {
      mRttOptionMenuFragment = new OptionMenuFragment();
      mRttOptionMenuFragment.setFragmentInterface(mFragmentInterface);
      if (isReadyToAddingFragment()) {
        mRttOptionMenuFragment.notifyViewManagerSetupCompleted();
      }
    }

    return mRttOptionMenuFragment;
  }

  private OptionMenuIds getCurrentOptionMenuId(OptionMenuControlData optionMenuControlData) {
    if (optionMenuControlData == null) {
      return OptionMenuIds.INVALID;
    }

    // An empty menu list hides the menu whatever id is selected.
    if (optionMenuControlData.getMenuItemList().isEmpty()) {
      return OptionMenuIds.INVALID;
    }

    OptionMenuIds showOptionMenuIds = optionMenuControlData.getSelectedOptionMenuIds();
    if (OptionMenuIds.VOICE.equals(showOptionMenuIds)) {
      return OptionMenuIds.VOICE;
    } else if (OptionMenuIds.VOICE_RTT.equals(showOptionMenuIds)) {
      return OptionMenuIds.VOICE_RTT;
    } else {
      return OptionMenuIds.INVALID;
    }
  }

  @Override
  protected String getTag() {
    return TAG;
  }
}
