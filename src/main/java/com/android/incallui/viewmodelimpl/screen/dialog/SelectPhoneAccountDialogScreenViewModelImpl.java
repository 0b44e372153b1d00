/*
 * Backs the dialog in which the user picks a phone account for a call, passing dialog requests,
 * choices, dismissals and configuration changes on to executors. injectModelsFactory must run
 * before anything does real work. It registers a foreground-call listener on the call flow and
 * attaches a state listener to the first call found in SELECT_PHONE_ACCOUNT. It also creates the
 * executors, using the multi-SIM executor when that feature is enabled. Every path that asks for
 * the dialog ends in manageSelectingPhoneAccountState, and the executor decides what to show.
 * Before injection, the Optional guards make these paths do nothing and the LiveData getters
 * return empty, and onCleared undoes the listener registrations.
 */
package com.android.incallui.viewmodelimpl.screen.dialog;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.CallModelsFactory;
import com.android.incallui.model.ModelsFactory;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallFlow;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelState;
import com.android.incallui.viewmodel.data.ConfigurationData;
import com.android.incallui.viewmodel.data.DialogDisplayData;
import com.android.incallui.viewmodel.data.PhoneAccountData;
import com.android.incallui.viewmodel.executor.common.SelectPhoneAccountExecutor;
import com.android.incallui.viewmodel.executor.screencontrol.SaveConfigurationExecutor;
import com.android.incallui.viewmodel.screen.dialog.SelectPhoneAccountDialogScreenViewModel;
import com.android.incallui.viewmodel.ui.ActionCommandUi;
import com.android.incallui.viewmodel.ui.LiveDataUi;
import com.android.incallui.viewmodelimpl.common.CallEventListenerAdapter;
import com.android.incallui.viewmodelimpl.executor.common.SelectPhoneAccountExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.common.SelectPhoneAccountWithMultiSimExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.screencontrol.SaveConfigurationExecutorImpl;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

/** Provides a class for operating SelectPhoneAccountDialog ViewModel values. */
public class SelectPhoneAccountDialogScreenViewModelImpl extends ViewModel
    implements SelectPhoneAccountDialogScreenViewModel {

  private static final String TAG = "SelectPhoneAccountDialogScreenViewModelImpl";

  /**
   * Null until injectModelsFactory runs.
   */
  private ModelsFactory mModelsFactory;
  private SelectPhoneAccountExecutor mSelectPhoneAccountExecutor;
  private SaveConfigurationExecutor mSaveConfigurationExecutor;
  /**
   * The call found in SELECT_PHONE_ACCOUNT at injection time, or null; it is kept only so its
   * listener can be removed on clear.
   */
  private CallModel mSelectPhoneAccountCallModel;
  /**
   * Assigned only when a call in SELECT_PHONE_ACCOUNT was found at injection; otherwise it stays
   * null.
   */
  private CallEventListenerAdapter mCallEventListener;

  @Override
  public void onViewInject() {
    Logger.dbg(TAG, "onViewInject");
  }

  @Override
  public void onViewInjected() {
    Logger.dbg(TAG, "onViewInjected");
  }

  public SelectPhoneAccountDialogScreenViewModelImpl() {
    Logger.info(
        TAG,
        "CallFlow: SelectPhoneAccountDialogScreenViewModelImpl, hashCode: "
            + Logger.hashCode(this));
  }

  /**
   * Removes the flow listener and the per-call listener from injectModelsFactory. The per-call
   * listener also removes itself once its call leaves SELECT_PHONE_ACCOUNT.
   */
  @Override
  protected void onCleared() {
    super.onCleared();
    Logger.info(TAG, "CallFlow: onCleared, hashCode: " + Logger.hashCode(this));
    // The null check lets clearing before injection run without failing.
    Optional.ofNullable(mModelsFactory)
        .map(CallModelsFactory::provideCallRepository)
        .map(CallDataSource::getCallFlow)
        .ifPresent(callFlow -> callFlow.removeCallFlowEventListener(mCallFlowEventListener));
    if (mSelectPhoneAccountCallModel != null) {
      mSelectPhoneAccountCallModel.removeCallEventListener(mCallEventListener);
      // Nulling the field means a second clear, for example onClear followed by the ViewModel's
      // own onCleared, skips this block.
      mSelectPhoneAccountCallModel = null;
    }
  }

  @Override
  public void onClear() {
    Logger.dbg(TAG, "clear, hashCode: " + Logger.hashCode(this));
    // Runs the same teardown the ViewModel framework runs when it clears this object.
    onCleared();
  }

  @Override
  public void injectModelsFactory(ModelsFactory modelsFactory) {
    mModelsFactory = modelsFactory;
    // mCallFlowEventListener comes from a field initializer, so it already exists when it is
    // registered here.
    mModelsFactory
        .provideCallRepository()
        .getCallFlow()
        .addCallFlowEventListener(mCallFlowEventListener, 1000);
    // Only the first matching call is tracked; any other call in SELECT_PHONE_ACCOUNT gets no
    // state listener.
    mSelectPhoneAccountCallModel = getSelectPhoneAccountCallModel();
    Optional.ofNullable(mSelectPhoneAccountCallModel)
        .ifPresent(
            model ->
                model.addCallEventListener(
                    mCallEventListener = new CallEventListenerAdapter() {
                      @Override
                      public void onStateChanged(CallModel callModel) {
                        // The dialog is re-evaluated on every state change. On the change that
                        // leaves SELECT_PHONE_ACCOUNT it runs one last time before the listener
                        // removes itself, so the executor also sees that final state.
                        manageSelectingPhoneAccountState();
                        if (!callModel.getCallModelState().isSelectPhoneAccount()) {
                          callModel.removeCallEventListener(this);
                        }
                      }
                    }));

    // The executor type is chosen once at injection; a later change to the multi-SIM feature does
    // not swap it.
    if (mModelsFactory.provideFeatureRepository().getMultiSimFeature().isEnabled()) {
      mSelectPhoneAccountExecutor =
          new SelectPhoneAccountWithMultiSimExecutorImpl(mModelsFactory);
    } else {
      mSelectPhoneAccountExecutor = new SelectPhoneAccountExecutorImpl(mModelsFactory);
    }
    mSaveConfigurationExecutor = new SaveConfigurationExecutorImpl();
  }

  @Override
  public void showDialogScreen() {
    Logger.dbg(TAG, "showDialogScreen");
    manageSelectingPhoneAccountState();
  }

  @Override
  public void onBackPressed() {
    Logger.dbg(TAG, "onBackPressed");
    // Back, home or overview, and an explicit dismissal all take the same dismissal path to the
    // executor.
    onSelectPhoneAccountDialogDismissed();
  }

  @Override
  public void onHomeOrOverviewKeyPressed() {
    Logger.dbg(TAG, "onHomeOrOverviewKeyPressed");
    onSelectPhoneAccountDialogDismissed();
  }

  @Override
  public void onConfigurationDataChanged(ConfigurationData configurationData) {
    Logger.dbg(TAG, "onConfigurationDataChanged, type: " + configurationData.getType());
    // Configuration changes that arrive before injection are dropped.
    Optional.ofNullable(mSaveConfigurationExecutor)
        .ifPresent(executor -> executor.executeSaveConfigurationData(configurationData));
  }

  @Override
  public void onPhoneAccountSelected(PhoneAccountData phoneAccountData, boolean setAsDefault) {
    Logger.dbg(
        TAG,
        "onPhoneAccountSelected: " + phoneAccountData + ", isDefaultChecked: " + setAsDefault);
    onResultFromSelectPhoneAccountDialog(phoneAccountData, setAsDefault);
  }

  @Override
  public void onSelectPhoneAccountDismissed() {
    Logger.dbg(TAG, "onSelectPhoneAccountDismissed");
    onSelectPhoneAccountDialogDismissed();
  }

  @Override
  public Optional<LiveData<List<PhoneAccountData>>> getPhoneAccountListLiveData() {
    return Optional.ofNullable(mSelectPhoneAccountExecutor)
        .map(SelectPhoneAccountExecutor::getPhoneAccountDataListLiveData);
  }

  @Override
  public Optional<LiveData<DialogDisplayData>> getSelectPhoneAccountDialogDisplayLiveData() {
    return Optional.ofNullable(mSelectPhoneAccountExecutor)
        .map(SelectPhoneAccountExecutor::getSelectPhoneAccountDialogDisplayLiveData);
  }

  @Override
  public Optional<LiveData<ConfigurationData>> getAppConfigurationLiveData() {
    return Optional.ofNullable(mSaveConfigurationExecutor)
        .map(SaveConfigurationExecutor::getAppConfigurationLiveData);
  }

  final void manageSelectingPhoneAccountState() {
    Logger.dbg(TAG, "manageSelectingPhoneAccountState");
    Optional.ofNullable(mSelectPhoneAccountExecutor)
        .ifPresent(SelectPhoneAccountExecutor::executeShowSelectPhoneAccountDialog);
  }

  private void onResultFromSelectPhoneAccountDialog(
      PhoneAccountData phoneAccountData, boolean isDefaultChecked) {
    Logger.dbg(
        TAG,
        "onResultFromSelectPhoneAccountDialog: "
            + phoneAccountData
            + ", setDefault: "
            + isDefaultChecked);
    Optional.ofNullable(mSelectPhoneAccountExecutor)
        .ifPresent(executor ->
            executor.executeResultFromSelectPhoneAccountDialog(
                phoneAccountData, isDefaultChecked));
  }

  private void onSelectPhoneAccountDialogDismissed() {
    Logger.dbg(TAG, "onSelectPhoneAccountDialogDismissed");
    Optional.ofNullable(mSelectPhoneAccountExecutor)
        .ifPresent(SelectPhoneAccountExecutor::executeSelectPhoneAccountDialogDismissed);
  }

  /**
   * A field initializer, so the listener exists before construction finishes. Each foreground-call
   * change re-evaluates whether the dialog should show.
   */
  private CallFlow.CallFlowEventListener mCallFlowEventListener =
      new CallFlow.CallFlowEventListener() {

        @Override
        public void onForegroundCallChanged(CallModel callModel) {
          Logger.dbg(TAG, "onForegroundCallChanged");
          manageSelectingPhoneAccountState();
        }
      };

  private CallModel getSelectPhoneAccountCallModel() {
    // Without a factory the list is empty and the result is null. The state is matched with ==
    // against SELECT_PHONE_ACCOUNT, while the state listener uses isSelectPhoneAccount().
    return Optional.ofNullable(mModelsFactory)
        .map(CallModelsFactory::provideCallRepository)
        .map(CallDataSource::getCallModels)
        .orElse(Collections.emptyList())
        .stream()
        .filter(model -> model.getCallModelState() == CallModelState.SELECT_PHONE_ACCOUNT)
        .findFirst()
        .orElse(null);
  }

  @Override
  public ActionCommandUi getActionCommandUi() {
    // This object implements both UI interfaces, so both getters return itself.
    return this;
  }

  @Override
  public LiveDataUi getLiveDataUi() {
    return this;
  }
}
