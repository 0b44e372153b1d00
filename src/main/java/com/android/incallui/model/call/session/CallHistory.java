package com.android.incallui.model.call.session;

/**
 * Collects call flow entries, which are written out only when dump is called.
 */
public interface CallHistory {
  /** Adds the call flow history. */
  void addCallFlowHistory(String flow);

  /**  Print the history. */
  void dump();
}
