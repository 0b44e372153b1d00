/*
 * Contract for a component that hands out the view-model executor groups and call-flow groups. It
 * also moves view models through setUp, standBy and tearDown calls, each taking an int view-model
 * mask. View models register with connect() and unregister with disconnect() by ViewModelType,
 * passing a ViewModelClosable.
 */
package com.android.incallui.viewmodel;

import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.executor.CallButtonExecutors;
import com.android.incallui.viewmodel.executor.CallCardExecutors;
import com.android.incallui.viewmodel.executor.CommonExecutors;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.ScreenControlExecutors;
import com.android.incallui.viewmodel.executor.shared.SharedButtonDataObserver;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;
import com.android.incallui.viewmodel.flow.ViewModelCallFlowGroup;

public interface ViewModelsManager {

  /**
   * Supplies the shared view-model data observer and the shared button data observer.
   */
  interface ViewModelsManagerInterface {
    SharedViewModelDataObserver getSharedViewModelDataObserver();

    SharedButtonDataObserver getSharedButtonDataObserver();
  }

  CommonExecutors getCommonExecutors();

  CallCardExecutors getCallCardExecutors();

  CallButtonExecutors getCallButtonExecutors();

  ExternalCallExecutors getExternalCallExecutors();

  ScreenControlExecutors getScreenControlExecutors();

  ViewModelCallFlowGroup getViewModelCallFlowGroup();

  /**
   * Separate call-flow group from getViewModelCallFlowGroup(), paired with
   * getExternalCallExecutors().
   */
  ViewModelCallFlowGroup getViewModelExternalCallFlowGroup();

  String connectedScreenToString();

  int getViewModelMask();

  void setUp(int viewModelMask);

  void standBy(int viewModelMask);

  void tearDown(int viewModelMask);

  void connect(ViewModelType type, ViewModelClosable viewModelClosable);

  void disconnect(ViewModelType type, ViewModelClosable viewModelClosable);
}
