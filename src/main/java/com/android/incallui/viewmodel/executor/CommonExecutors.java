/*
 * Supplies the executors shared across screens: SA logging control, the dialpad and system key
 * event requests.
 */
package com.android.incallui.viewmodel.executor;

import com.android.incallui.viewmodel.executor.common.DialpadExecutor;
import com.android.incallui.viewmodel.executor.common.RequestSystemKeyEventExecutor;
import com.android.incallui.viewmodel.executor.common.SaLoggingControlExecutor;

public interface CommonExecutors {
  SaLoggingControlExecutor provideSaLoggingControlExecutor();

  DialpadExecutor provideDialpadExecutor();

  RequestSystemKeyEventExecutor provideRequestSystemKeyEventExecutor();
}
