/*
 * Single-method interface whose implementers supply an onClear callback.
 */
package com.android.incallui.viewmodel.base;

public interface ViewModelBase {
  void onClear();
}
