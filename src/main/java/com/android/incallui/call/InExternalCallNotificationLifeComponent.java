/*
 * Supplies the external-call variant of the in-call notification component by pointing each
 * repository hook of its parent at the external call repository instead of the regular one. The
 * parent drives the flow. This class only answers which view model to use, whether any external
 * calls exist, which call is in the foreground, and where to register for call flow events.
 */
package com.android.incallui.call;

import android.content.Context;

import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.viewmodel.screen.notification.NotificationScreenViewModel;
import com.android.incallui.viewmodelimpl.screen.notification.ExternalNotificationScreenViewModelImpl;

/**
 * InExternalCallNotificationLifeComponent shows the notification for calls held by the external
 * call repository.
 */
public class InExternalCallNotificationLifeComponent extends InCallNotificationLifeComponent {
  private static final String TAG = "InExternalCallNotificationLifeComponent";

  InExternalCallNotificationLifeComponent(Context context, NotificationHandler notificationHandler) {
    super(context, notificationHandler);
  }

  @Override
  protected NotificationScreenViewModel getNotificationScreenViewModel() {
    // Cached under its interface class key, so the first call creates the external implementation
    // and later calls in the same lifecycle return that instance.
    return getViewModel(
        NotificationScreenViewModel.class, () -> new ExternalNotificationScreenViewModelImpl());
  }

  @Override
  protected boolean isEmptyCall() {
    return getModelsFactory().provideExternalCallRepository().getCallModels().isEmpty();
  }

  @Override
  protected void addCallFlowEventListener() {
    // Passes 1000 as the second argument; removeCallFlowEventListener below unregisters from this
    // same repository's call flow.
    getModelsFactory()
        .provideExternalCallRepository()
        .getCallFlow()
        .addCallFlowEventListener(this, 1000);
  }

  @Override
  protected void removeCallFlowEventListener() {
    getModelsFactory().provideExternalCallRepository().getCallFlow().removeCallFlowEventListener(this);
  }

  @Override
  protected CallModel getForegroundCallModel() {
    return CallRepositoryUtils.getForegroundCallModel(
        getModelsFactory().provideExternalCallRepository());
  }

  @Override
  public boolean isExternalScreen() {
    return true;
  }

  @Override
  protected String getTag() {
    return TAG;
  }
}
