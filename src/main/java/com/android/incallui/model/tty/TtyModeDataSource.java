package com.android.incallui.model.tty;

import com.android.incallui.model.lifecycle.DataSourceLifecycle;

/** Get the states of TTY. */
public interface TtyModeDataSource extends DataSourceLifecycle {
  /**
   * By default this source does nothing: the model is null and removal reports false, so callers
   * must null-check the returned model.
   */
  default TtyModeModel getTtyModeModel() {
    return null;
  }

  /** Add a listener which will receive the TTY mode change callback. */
  default void addTtyModeChangeListener(TtyModeChangeListener listener) {}

  /** Remove the listener from TTY mode change listener list. */
  default boolean removeTtyModeChangeListener(TtyModeChangeListener listener) {
    return false;
  }

  /** A listener receive the change of TTY mode. */
  interface TtyModeChangeListener {
    void onTtyModeChanged(TtyModeModel ttyModeModel);
  }
}
