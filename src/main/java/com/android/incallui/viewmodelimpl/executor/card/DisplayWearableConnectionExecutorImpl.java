/*
 * Publishes two values for the foreground call: whether a connected-to-phone indicator is shown
 * and which connection icon to display. changeAndUpdate recomputes both, but only when the lookup
 * through CallRepositoryUtils finds a foreground call whose state is alive; bringUp simply runs
 * it. standBy clears only the icon value. The other helpers each re-read the call flow's
 * foreground call when they run, and the icon is picked by a fixed order of checks on call state,
 * SIM account and wearable client state.
 */
package com.android.incallui.viewmodelimpl.executor.card;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.android.incallui.common.classdef.NonRedundantMutableLiveData;
import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.model.call.WearableClientState;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.sim.SimDataSource;
import com.android.incallui.model.sim.SimModel;
import com.android.incallui.viewmodel.executor.card.DisplayWearableConnectionExecutor;
import com.android.incallui.viewmodel.ids.ConnectionIconIds;

import java.util.Objects;
import java.util.Optional;

/** WearableConnection indicator feature supports managing connection status of watch. */
public class DisplayWearableConnectionExecutorImpl implements DisplayWearableConnectionExecutor {

  private static final String TAG = "DisplayWearableConnectionExecutor";
  private final CallDataSource mCallRepository;
  private final SimDataSource mSimRepository;

  private final MutableLiveData<ConnectionIconIds> mConnectionLiveData =
      new NonRedundantMutableLiveData<>();
  private final MutableLiveData<Boolean> mShowConnectedToPhoneLiveData =
      new NonRedundantMutableLiveData<>();

  public DisplayWearableConnectionExecutorImpl(ModelsFactory modelsFactory) {
    mCallRepository = modelsFactory.provideCallRepository();
    mSimRepository = modelsFactory.provideSimRepository();
  }

  @Override
  public void bringUp() {
    changeAndUpdate();
  }

  @Override
  public void standBy() {
    // Only the icon is reset here; the connected-to-phone flag keeps its last value.
    mConnectionLiveData.setValue(null);
  }

  @Override
  public void changeAndUpdate() {
    // With no live foreground call, neither value is touched, so both keep what they last held.
    if (findForegroundCall() != null) {
      executeShowConnectedToPhone();
      executeDisplayConnection();
    }
  }

  /**
   * Returns null both when there is no foreground call and when its state is not alive.
   */
  private CallModel findForegroundCall() {
    return Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(mCallRepository))
        .filter(callModel -> callModel.getCallModelState().isAlive())
        .orElse(null);
  }

  @Override
  public LiveData<Boolean> getShowConnectedToPhoneLiveData() {
    return mShowConnectedToPhoneLiveData;
  }

  @Override
  public LiveData<ConnectionIconIds> getConnectionLiveData() {
    return mConnectionLiveData;
  }

  @Override
  public void executeShowConnectedToPhone() {
    mShowConnectedToPhoneLiveData.setValue(isShowConnectedToPhone());
  }

  private boolean isShowConnectedToPhone() {
    final CallModel primaryCallModel = getForegroundCallModel();
    // A null call gives false; otherwise the call must be outgoing or in call and the wearable
    // client must report it is connected to the phone.
    return primaryCallModel != null
        && primaryCallModel.getCallModelState().isOutgoingOrIncall()
        && primaryCallModel.getWearableClientState().isConnectedToPhone();
  }

  @Override
  public void executeDisplayConnection() {
    final WearableClientState connection = getWearableClientState(getForegroundCallModel());
    final ConnectionIconIds iconIds = getConnectionIconId(connection);
    // The comparison keeps the log line to real changes of the icon.
    if (!Objects.equals(iconIds, mConnectionLiveData.getValue())) {
      Logger.dbg(TAG, "executeDisplayConnection, " + connection + ", icon: " + iconIds);
      mConnectionLiveData.setValue(iconIds);
    }
  }

  /**
   * The checks run in order, so a SIM phone account returns WATCH_SIM before CMC or the wearable
   * state is looked at, even when the state is COMPANION.
   */
  private ConnectionIconIds getConnectionIconId(WearableClientState connection) {
    // no icon while the call is connecting and the wearable state is not yet defined
    if (isConnectingState() && connection == WearableClientState.NOT_DEFINED) {
      Logger.dbg(TAG, "getConnectionIconId - call is connecting state and "
          + "WearableClientState.NOT_DEFINED case");
      return ConnectionIconIds.NONE;
    }
    if (isSimPhoneAccount()) {
      return ConnectionIconIds.WATCH_SIM;
    }
    if (isCmcPhoneAccount()) {
      Logger.dbg(TAG, "getConnectionIconId - call on CMC secondary device");
      return ConnectionIconIds.NONE;
    }
    switch (connection) {
      case COMPANION:
        return ConnectionIconIds.NONE;
      case HFP_UNKNOWN:
      case HFP_CONNECTING:
      case HFP_CONNECTED:
      case HFP_DISCONNECTED:
        // the phone's sim slot picks the icon
        final int phoneId = getPhoneId();
        // Phone id 0 maps to SIM one and 1 to SIM two; any other id, including the -1 from a
        // missing call or extras, gives no icon.
        if (phoneId == 0) {
          return ConnectionIconIds.MOBILE_SIM_ONE;
        }
        if (phoneId == 1) {
          return ConnectionIconIds.MOBILE_SIM_TWO;
        }
        return ConnectionIconIds.NONE;
      // States not listed fall here; for example NOT_DEFINED on a call that is not connecting, on
      // an account that is neither SIM nor CMC, yields WATCH_SIM.
      default:
        return ConnectionIconIds.WATCH_SIM;
    }
  }

  private WearableClientState getWearableClientState(CallModel primaryCallModel) {
    // A null call is treated as NOT_DEFINED, which the icon logic then handles like any other
    // state.
    return Optional.ofNullable(primaryCallModel)
        .map(CallModel::getWearableClientState)
        .orElse(WearableClientState.NOT_DEFINED);
  }

  private int getPhoneId() {
    // Returns -1 when there is no foreground call or no extras.
    return Optional.ofNullable(getForegroundCallModel())
        .map(CallModel::getCallModelExtras)
        .map(CallModelExtras::getExtraPhoneId).orElse(-1);
  }
  private boolean isConnectingState() {
    return Optional.ofNullable(getForegroundCallModel())
        .map(CallModel::getCallModelState)
        .map(CallModelState::isConnecting)
        .orElse(false);
  }

  private CallModel getForegroundCallModel() {
    return mCallRepository.getCallFlow().getForegroundCallModel();
  }

  private boolean isCmcPhoneAccount() {
    // A missing SIM model counts as not a CMC account.
    return Optional.ofNullable(mSimRepository.getSimModel(getForegroundCallModel()))
        .map(SimModel::isCmcPhoneAccount)
        .orElse(false);
  }

  private boolean isSimPhoneAccount() {
    // A missing SIM model counts as not a SIM account.
    return Optional.ofNullable(mSimRepository.getSimModel(getForegroundCallModel()))
        .map(SimModel::isSimPhoneAccount)
        .orElse(false);
  }
}
