/*
 * Base for managers that place call fragments in the activity through the support FragmentManager,
 * using synchronous commitNow transactions. The package-level wrappers ignore null fragments, and
 * the private helpers skip transactions whose target state already holds, judged by isAdded or
 * isDetached. LiveData observation begins on the first notifyReadyToAddingFragment, which
 * subclasses extend to pass setup notices to their fragments. Subclasses check
 * isReadyToAddingFragment when they create fragments later.
 */
package com.android.incallui.call.incallfragment;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.view.util.ViewUtils;
import com.android.incallui.viewmodel.ui.LiveDataUi;

public abstract class BaseFragmentManager {

  private final FragmentManager mFragmentManager;
  protected LifecycleOwner mLifecycleOwner;
  protected FragmentInterface mFragmentInterface;

  private boolean mIsReadyToAddingFragment;

  BaseFragmentManager(FragmentActivity fragmentActivity, FragmentInterface fragmentInterface) {
    // The activity is the lifecycle owner, so observers registered by subclasses are tied to its
    // lifecycle.
    mFragmentManager = ViewUtils.checkNotNull(fragmentActivity.getSupportFragmentManager());
    mLifecycleOwner = ViewUtils.checkNotNull(fragmentActivity);
    mFragmentInterface = fragmentInterface;
  }

  void attachFragment(int fragmentContainer, BaseCallFragment baseCallFragment) {
    if (baseCallFragment == null) {
      return;
    }

    // A detached fragment is reattached where it was. Any other fragment goes through replace,
    // which does nothing if it is already added.
    if (baseCallFragment.isDetached()) {
      attach(baseCallFragment);
    } else {
      replace(fragmentContainer, baseCallFragment);
    }
  }

  void detachFragment(BaseCallFragment baseCallFragment) {
    if (baseCallFragment != null) {
      detach(baseCallFragment);
    }
  }

  void addFragment(BaseCallFragment baseCallFragment) {
    if (baseCallFragment != null) {
      add(baseCallFragment);
    }
  }

  void replaceFragment(int fragmentContainer, BaseCallFragment baseCallFragment) {
    if (baseCallFragment != null) {
      replace(fragmentContainer, baseCallFragment);
    }
  }

  void removeFragment(BaseCallFragment baseCallFragment) {
    if (baseCallFragment != null) {
      remove(baseCallFragment);
    }
  }

  private void add(BaseCallFragment baseCallFragment) {
    if (!baseCallFragment.isAdded()) {
      // Adding without a container id puts the fragment in the manager with no place in the
      // layout. It is tagged with its log tag.
      String tag = baseCallFragment.getLogTag();
      // commitNow applies the transaction before returning, so isAdded and isDetached already
      // reflect it on the next call.
      mFragmentManager.beginTransaction()
          .add(baseCallFragment, tag)
          .commitNow();
      Logger.dbg(getTag(), "add - " + tag + ", " + baseCallFragment.hashCode());
    }
  }

  private void remove(BaseCallFragment baseCallFragment) {
    if (baseCallFragment.isAdded()) {
      mFragmentManager.beginTransaction()
          .remove(baseCallFragment)
          .commitNow();
      Logger.dbg(getTag(), "remove - " + baseCallFragment.getLogTag() + ", " + baseCallFragment.hashCode());
    }
  }

  private void replace(int fragmentContainer, BaseCallFragment baseCallFragment) {
    // An already added fragment is left alone, so repeated updates that show the same fragment
    // cause no transaction.
    if (!baseCallFragment.isAdded()) {
      String tag = baseCallFragment.getLogTag();
      mFragmentManager.beginTransaction()
          .replace(fragmentContainer, baseCallFragment, tag)
          .commitNow();
      Logger.dbg(getTag(), "replace - " + tag + ", " + baseCallFragment.hashCode());
    }
  }

  private void attach(BaseCallFragment baseCallFragment) {
    if (baseCallFragment.isDetached()) {
      mFragmentManager.beginTransaction()
          .attach(baseCallFragment)
          .commitNow();
      Logger.dbg(getTag(), "attach - " + baseCallFragment.getLogTag() + ", " + baseCallFragment.hashCode());
    }
  }

  private void detach(BaseCallFragment baseCallFragment) {
    // Detaching tears down the fragment's view but keeps the instance, so attachFragment can bring
    // it back later.
    if (baseCallFragment.isAdded()) {
      mFragmentManager.beginTransaction()
          .detach(baseCallFragment)
          .commitNow();
      Logger.dbg(getTag(), "detach - " + baseCallFragment.getLogTag() + ", " + baseCallFragment.hashCode());
    }
  }

  protected abstract void bindLiveData(LiveDataUi liveDataUi);

  public void notifyReadyToAddingFragment() {
    // The guard starts LiveData observation only once, even if readiness is reported repeatedly. A
    // second call would otherwise register duplicate observers.
    if (!mIsReadyToAddingFragment) {
      bindLiveData(mFragmentInterface.getControlUiManager().getLiveDataUi());
    }

    mIsReadyToAddingFragment = true;
  }

  boolean isReadyToAddingFragment() {
    return mIsReadyToAddingFragment;
  }

  protected abstract String getTag();
}
