/*
 * Exposes the answering end call text as string LiveData, which executeDisplayAnsweringEndCallText
 * updates when called.
 */
package com.android.incallui.viewmodel.executor.card;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface DisplayAnsweringEndCallTextExecutor
        extends ExecutorLifecycle {

  /**
   * Observers receive the text set by executeDisplayAnsweringEndCallText.
   */
  LiveData<String> getLiveData();

  /**
   * Updates the answering end call text.
   */
  void executeDisplayAnsweringEndCallText();
}
