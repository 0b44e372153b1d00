package com.android.incallui.call;

import android.content.Intent;
import android.os.IBinder;
import android.telecom.Call;
import android.telecom.CallAudioState;
import android.telecom.InCallService;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallModel;

import java.util.HashMap;
import java.util.Map;

/**
 * The watch's InCallService, bound by Telecom. It hands each Telecom call to the call
 * repositories as a CallModel and starts or finishes the call screens; the models follow their
 * calls from then on.
 */
public class InCallServiceImpl extends InCallService {
  private static final String TAG = "InCallServiceImpl";

  private final Map<Call, CallModel> mCallModels = new HashMap<>();

  @Override
  public IBinder onBind(Intent intent) {
    Logger.info(TAG, "onBind");
    TelecomAdapter.getInstance().setUp(this);
    InCallApp.getInstance().getViewModelsManager().setUp(hashCode());
    return super.onBind(intent);
  }

  @Override
  public boolean onUnbind(Intent intent) {
    Logger.info(TAG, "onUnbind");
    InCallApp.getInstance().getViewModelsManager().tearDown(hashCode());
    TelecomAdapter.getInstance().tearDown(this);
    mCallModels.clear();
    return super.onUnbind(intent);
  }

  /**
   * The model goes into both repositories; each one shows only its kind, regular or external, so
   * a call that is pulled or pushed moves between the screens.
   */
  @Override
  public void onCallAdded(Call call) {
    ModelsFactory modelsFactory = InCallApp.getInstance().getModelsFactory();
    CallModel callModel = modelsFactory.provideCallModelFactory().createCallModel(call);
    Logger.info(TAG, "onCallAdded, " + callModel);
    mCallModels.put(call, callModel);
    modelsFactory.provideCallRepository().insertCallModel(callModel);
    modelsFactory.provideExternalCallRepository().insertCallModel(callModel);
    ScreenLauncher.getInstance().startUi(callModel);
  }

  @Override
  public void onCallRemoved(Call call) {
    CallModel callModel = mCallModels.remove(call);
    Logger.info(TAG, "onCallRemoved, " + callModel);
    if (callModel == null) {
      return;
    }
    ModelsFactory modelsFactory = InCallApp.getInstance().getModelsFactory();
    modelsFactory.provideCallRepository().clearOnDisconnect(callModel);
    modelsFactory.provideExternalCallRepository().deleteCallModel(callModel);
    ScreenLauncher.getInstance().finishUi();
  }

  @Override
  public void onCallAudioStateChanged(CallAudioState audioState) {
    InCallApp.getInstance().getModelsFactory().provideCallRepository()
        .updateCallAudioState(audioState);
  }

  @Override
  public void onCanAddCallChanged(boolean canAddCall) {
    InCallApp.getInstance().getModelsFactory().provideCallRepository()
        .updateCanAddCall(canAddCall);
  }

  @Override
  public void onBringToForeground(boolean showDialpad) {
    ScreenLauncher.getInstance().onBringToForeground(showDialpad);
  }
}
