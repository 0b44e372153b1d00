/*
 * Base for a lazily evaluated on/off flag: check() runs on the first query and its result is
 * cached until a recheck is asked for.
 */
package com.android.incallui.model.feature.base;

public abstract class Feature {

  /**
   * Null means not yet computed.
   */
  private Boolean mIsEnabled;

  protected abstract boolean check();

  public boolean isEnabled() {
    return isEnabled(false);
  }

  protected boolean isEnabled(boolean recheck) {
    if (recheck) {
      mIsEnabled = null;
    }

    if (mIsEnabled == null) {
      mIsEnabled = check();
    }

    return mIsEnabled;
  }
}
