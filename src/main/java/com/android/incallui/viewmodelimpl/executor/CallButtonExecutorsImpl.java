/*
 * Owns the button-related executors of the in-call UI and keeps them in step with call events.
 * Each executor is built lazily by a provide or create method, passed through
 * registerExecutorLifecycle and kept in a field; several also publish their live data to the
 * shared button or view-model observers fetched from the manager interface. Each call-event
 * callback turns one kind of change (foreground or background call, state, details, extras, audio,
 * RTT, wearable) into a fixed sequence of private update helpers. Helpers that read a field skip
 * executors not yet built, while helpers that go through a provide method build the executor on
 * demand.
 */
package com.android.incallui.viewmodelimpl.executor;

import android.telecom.CallAudioState;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.model.call.CallDataSource;
import com.android.incallui.model.call.CallModel;
import com.android.incallui.model.call.CallModelExtras;
import com.android.incallui.model.common.CallRepositoryUtils;
import com.android.incallui.model.common.LogStringUtils;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ButtonDataIds;
import com.android.incallui.viewmodel.constants.ViewModelDataIds;
import com.android.incallui.viewmodel.context.ViewModelContext;
import com.android.incallui.viewmodel.executor.BlockNumberExecutor;
import com.android.incallui.viewmodel.executor.CallButtonExecutors;
import com.android.incallui.viewmodel.executor.button.AnswerCallExecutor;
import com.android.incallui.viewmodel.executor.button.AnswerModeExecutor;
import com.android.incallui.viewmodel.executor.button.CallFlowButtonExecutor;
import com.android.incallui.viewmodel.executor.button.DeclineWithMessageExecutor;
import com.android.incallui.viewmodel.executor.button.DialpadButtonExecutor;
import com.android.incallui.viewmodel.executor.button.DisconnectCallExecutor;
import com.android.incallui.viewmodel.executor.button.MakeButtonGridExecutor;
import com.android.incallui.viewmodel.executor.button.ManageBluetoothExecutor;
import com.android.incallui.viewmodel.executor.button.MuteControlExecutor;
import com.android.incallui.viewmodel.executor.button.PrepareOptionMenuItemsExecutor;
import com.android.incallui.viewmodel.executor.button.RttChatExecutor;
import com.android.incallui.viewmodel.executor.button.SendMessageHandlerExecutor;
import com.android.incallui.viewmodel.executor.button.SendVoiceCallAgainExecutor;
import com.android.incallui.viewmodel.executor.button.SwapCallExecutor;
import com.android.incallui.viewmodel.executor.button.UnholdControlExecutor;
import com.android.incallui.viewmodel.executor.button.ViewContactExecutor;
import com.android.incallui.viewmodel.executor.button.VolumeControlExecutor;
import com.android.incallui.viewmodel.executor.button.WearableConnectivityControlExecutor;
import com.android.incallui.viewmodel.executor.shared.SharedButtonDataObserver;
import com.android.incallui.viewmodel.executor.shared.SharedViewModelDataObserver;
import com.android.incallui.viewmodelimpl.common.CallEventListenerAdapter;
import com.android.incallui.viewmodelimpl.executor.button.AnswerCallExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.AnswerModeExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.BlockNumberExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.CallFlowButtonExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.DeclineWithMessageExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.DialpadButtonExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.DisconnectCallExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.MakeButtonGridExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.ManageBluetoothExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.MuteControlExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.PrepareOptionMenuItemsExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.RttChatExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.SendMessageHandlerExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.SendVoiceCallAgainExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.SwapCallExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.UnholdControlExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.ViewContactExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.VolumeControlExecutorImpl;
import com.android.incallui.viewmodelimpl.executor.button.WearableConnectivityControlExecutorImpl;

import java.util.Optional;

/**
 * Fields and methods used here but not declared here (mViewModelContext, mModelsFactory, TAG,
 * registerExecutorLifecycle, unregisterExecutorLifecycle, getModelsFactory,
 * getViewModelsManagerInterface) are inherited.
 */
public class CallButtonExecutorsImpl extends BaseExecutorsImpl implements CallButtonExecutors {

  // The listener for the background call objects
  private final CallEventListenerAdapter mBackgroundCallEventListener =
      new CallEventListenerAdapter();

  // Control executors
  private AnswerCallExecutor mAnswerCallExecutor;
  private DisconnectCallExecutor mDisconnectCallExecutor;
  /**
   * The block number, voice-call-again, view contact and decline-with-message executors stay null
   * while user safety mode blocks their creation, so every reader must accept null.
   */
  private BlockNumberExecutor mBlockNumberExecutor;
  private SendVoiceCallAgainExecutor mSendVoiceCallAgainExecutor;
  private ViewContactExecutor mViewContactExecutor;
  private DeclineWithMessageExecutor mDeclineWithMessageExecutor;
  private UnholdControlExecutor mUnholdControlExecutor;
  private ManageBluetoothExecutor mManageBluetoothExecutor;
  private AnswerModeExecutor mAnswerModeExecutor;
  private CallFlowButtonExecutor mCallFlowButtonExecutor;
  private SwapCallExecutor mSwapCallExecutor;
  /**
   * Can be reset to null by provideRttChatExecutor when RTT is neither enabled nor requested by
   * the foreground call, so code that reads it must expect it to come and go.
   */
  private RttChatExecutor mRttChatExecutor;
  /**
   * Stays null until providePrepareOptionMenuItemsExecutor is called; until then
   * updatePrepareOptionMenuItemsExecutor does nothing.
   */
  private PrepareOptionMenuItemsExecutor mPrepareOptionMenuItemsExecutor;

  /**
   * Mute, volume, button-grid, wearable and dialpad executors are created eagerly in onSetUp
   * rather than waiting for a provide call.
   */
  private MuteControlExecutor mMuteControlExecutor;
  private VolumeControlExecutor mVolumeControlExecutor;
  /**
   * Backs provideMakeButtonGridExecutor; none of the call events in this class refresh it.
   */
  private MakeButtonGridExecutor mMakeVoiceButtonGridExecutor;
  private WearableConnectivityControlExecutor mWearableConnectivityControlExecutor;
  private DialpadButtonExecutor mDialpadButtonExecutor;
  /**
   * Created only on request; no call event in this class updates it.
   */
  private SendMessageHandlerExecutor mSendMessageHandlerExecutor;

  /**
   * Constructor for CallButtonExecutorsImpl class.
   */
  public CallButtonExecutorsImpl(
      ViewModelContext viewModelContext,
      ViewModelsManager.ViewModelsManagerInterface viewModelsManagerInterface) {
    super(viewModelContext, viewModelsManagerInterface);
  }


  @Override
  protected void onSetUp() {
    super.onSetUp();
    // Building these here matters because their update helpers read the fields directly, so mute,
    // volume, wearable and dialpad refreshes take effect from the first call event instead of
    // being skipped.
    provideMuteControlExecutor();
    provideVolumeControlExecutor();
    provideMakeButtonGridExecutor();
    createWearableConnectivityControlExecutor();
    createDialpadButtonExecutor();
  }

  /**
   * Creates the swap call executor on first use.
   */
  @Override
  public SwapCallExecutor provideSwapCallExecutor() {
    // Created on the first call, and later calls return the same instance. updateSwapCallExecutor
    // goes through this method, so the first foreground, background, state, details or extras
    // event builds it.
    if (mSwapCallExecutor == null) {
      mSwapCallExecutor = registerExecutorLifecycle(new SwapCallExecutorImpl(mViewModelContext));
    }
    return mSwapCallExecutor;
  }

  @Override
  CallModel.CallEventListener provideBackgroundCallEventListener() {
    // Always the same adapter created at field initialization, so repeated calls hand out one
    // listener object.
    return mBackgroundCallEventListener;
  }

  @Override
  CallDataSource provideCallRepository() {
    return mModelsFactory.provideCallRepository();
  }

  @Override
  public void onCannedTextResponsesLoaded(CallModel callModel) {
    Logger.dbg(
        TAG,
        "CallFlow: onCannedTextResponsesLoaded, " + LogStringUtils.callModelBasicToString(callModel));
    // Only the decline-with-message executor depends on canned responses, and it is refreshed only
    // if it has already been built.
    updateDeclineWithMessageExecutor();
  }

  @Override
  void onForegroundCallChangedInternal(CallModel callModel) {
    Logger.dbg(
        TAG,
        "CallFlow: onForegroundCallChangedInternal, "
            + LogStringUtils.callModelBasicToString(callModel));
    // The widest refresh of any callback. The RTT steps run manage, then show-if-necessary, then
    // button state, and only this path shows the RTT chat if necessary or refreshes the disconnect
    // executor.
    updateMuteControlExecutor();
    updateVolumeControlExecutor();
    updateWearableConnectivityControlExecutor();
    checkAndUpdateButtons();
    updateAnswerModeExecutor();
    updateAnswerCallExecutor();
    updateDeclineWithMessageExecutor();
    updateUnholdControlExecutor();
    manageRttChat();
    showRttChatIfNecessary();
    updateRttChatButtonState();
    updateSwapCallExecutor();
    updateViewContactExecutor();
    updatePrepareOptionMenuItemsExecutor();
    // Goes through provideDisconnectExecutor, so the first foreground change builds the disconnect
    // executor and wires the shared view-model observer into it.
    updateDisconnectCallExecutor();
    updateDialpadButtonExecutor();
  }

  @Override
  void onBackgroundCallChangedInternal(CallModel callModel) {
    Logger.dbg(
        TAG,
        "CallFlow: onBackgroundCallChangedInternal, "
            + LogStringUtils.callModelBasicToString(callModel));

    // A background call change only affects unhold and swap, and both helpers build their
    // executors on demand.
    updateUnholdControlExecutor();
    updateSwapCallExecutor();
  }

  @Override
  public void onStateChanged(CallModel callModel) {
    Logger.dbg(
        TAG, "CallFlow: onStateChanged, " + LogStringUtils.callModelBasicToString(callModel));
    // Refreshes the same executors as a foreground change, except that it neither shows the RTT
    // chat nor refreshes the disconnect executor.
    updateMuteControlExecutor();
    updateVolumeControlExecutor();
    updateWearableConnectivityControlExecutor();
    checkAndUpdateButtons();
    manageRttChat();
    updateRttChatButtonState();
    updateAnswerModeExecutor();
    updateAnswerCallExecutor();
    updateUnholdControlExecutor();
    updateSwapCallExecutor();
    updateViewContactExecutor();
    updatePrepareOptionMenuItemsExecutor();
    updateDeclineWithMessageExecutor();
    updateDialpadButtonExecutor();
  }

  @Override
  public void onCallModelDetailsChanged(CallModel call) {
    Logger.dbg(
        TAG,
        "CallFlow: onCallModelDetailsChanged, " + LogStringUtils.callModelDetailsToString(call));
    // Details changes skip the wearable, answer-call, decline-message and dialpad refreshes and do
    // not manage the RTT chat.
    updateMuteControlExecutor();
    updateVolumeControlExecutor();
    checkAndUpdateButtons();
    updateAnswerModeExecutor();
    updateRttChatButtonState();
    updateUnholdControlExecutor();
    updateSwapCallExecutor();
    updateViewContactExecutor();
    updatePrepareOptionMenuItemsExecutor();
  }

  @Override
  public void onCallModelExtrasChanged(CallModel call) {
    Logger.dbg(
        TAG, "CallFlow: onCallModelExtrasChanged, " + LogStringUtils.callModelExtrasToString(call));
    // Unlike a details change, extras also refresh the wearable and dialpad executors but not the
    // answer mode.
    updateMuteControlExecutor();
    updateVolumeControlExecutor();
    updateWearableConnectivityControlExecutor();
    checkAndUpdateButtons();
    updateRttChatButtonState();
    updateUnholdControlExecutor();
    updateSwapCallExecutor();
    updateViewContactExecutor();
    updatePrepareOptionMenuItemsExecutor();
    updateDialpadButtonExecutor();
  }

  @Override
  public void onVideoProfileStateChanged(CallModel callModel) {
    Logger.dbg(
        TAG,
        "CallFlow: onVideoProfileStateChanged, " + LogStringUtils.callModelBasicToString(callModel));
    // A video profile change updates the RTT button before managing the RTT chat, the reverse of
    // the order used on state changes.
    checkAndUpdateButtons();
    updateAnswerModeExecutor();
    updateRttChatButtonState();
    manageRttChat();
    updateViewContactExecutor();
    updatePrepareOptionMenuItemsExecutor();
    updateDialpadButtonExecutor();
  }

  @Override
  public void onConferenceDetailsChanged(CallModel foreground) {
    Logger.dbg(
        TAG,
        "CallFlow: onConferenceDetailsChanged, " + LogStringUtils.conferenceStateToString(foreground));
    // Conference changes only touch the shared button set, the option menu and the view contact
    // button.
    checkAndUpdateButtons();
    updatePrepareOptionMenuItemsExecutor();
    updateViewContactExecutor();
  }

  @Override
  public void onCallModelAttributeChanged(CallModel call) {
    // Only logs the merge state; no executor reacts to attribute changes.
    Logger.dbg(
        TAG, "CallFlow: onCallModelAttributeChanged, MergeState: " + call.getMergeState());
  }

  @Override
  public void onWearableClientStateChanged(CallModel call) {
    // The Bluetooth and call flow buttons are refreshed directly rather than through
    // checkAndUpdateButtons, which would also touch block number and voice-call-again.
    updateWearableConnectivityControlExecutor();
    updateAnswerCallExecutor();
    updateVoiceManageBluetoothExecutor();
    updateCallFlowButton();
    updatePrepareOptionMenuItemsExecutor();
  }

  @Override
  public void onCallAudioStateChanged(CallAudioState audioState) {
    Logger.dbg(TAG, "CallFlow: onCallAudioStateChanged, " + audioState);
    // Audio state changes refresh mute, volume, Bluetooth, call flow and the option menu; of these
    // only Bluetooth is built on demand here.
    updateMuteControlExecutor();
    updateVolumeControlExecutor();
    updateVoiceManageBluetoothExecutor();
    updateCallFlowButton();
    updatePrepareOptionMenuItemsExecutor();
  }

  @Override
  public void onRttStatusChanged(CallModel call, boolean isUpgradingToRttCall) {
    // Each branch goes through provideRttChatExecutor, which may build the executor or, when RTT
    // is neither enabled nor requested, drop it and return null, in which case nothing is shown or
    // hidden. When upgrading, a true isRttRequestDirection selects executeShowRttChat and a false
    // one selects executeShowRttChatByOtherParty.
    if (isUpgradingToRttCall) {
      if (call.isRttRequestDirection()) {
        Optional.ofNullable(provideRttChatExecutor())
            .ifPresent(RttChatExecutor::executeShowRttChat);
      } else {
        Optional.ofNullable(provideRttChatExecutor())
            .ifPresent(RttChatExecutor::executeShowRttChatByOtherParty);
      }
    } else {
      Optional.ofNullable(provideRttChatExecutor())
          .ifPresent(RttChatExecutor::executeHideRttChat);
    }
  }

  @Override
  public void onRttInitiationFailure(CallModel callModel, int reason) {
    // The reason is passed unchanged to the RTT error notification, which is skipped when
    // provideRttChatExecutor returns null.
    showRttErrorNotification(reason);
  }

  @Override
  public void onRttAutoDowngradedEventReceived(CallModel call, int cause) {
    Logger.dbg(TAG, "ConnectionEvent:onRttAutoDowngradedEventReceived: " + cause);
    // The downgrade cause is passed unchanged to the RTT alert notification, with the same null
    // skip as the error path.
    showRttAlertNotification(cause);
  }

  @Override
  public void onCanAddCallChanged(boolean canAddCall) {
    Logger.dbg(TAG, "CallFlow: onCanAddCallChanged, " + canAddCall);
    // Whether a call can be added affects only the shared button set and the option menu.
    checkAndUpdateButtons();
    updatePrepareOptionMenuItemsExecutor();
  }

  @Override
  public void onAnswerRingingCallEventReceived(CallModel call, int videoState) {
    // Builds the answer executor if needed and answers with the video state from the event; the
    // second argument is always false on this path.
    provideAnswerCallExecutor().executeAnswerCall(videoState, false);
  }

  @Override
  public void onEndCallEventReceived(CallModel call) {
    Logger.dbg(TAG, "ConnectionEvent:onEndCallEventReceived, " + LogStringUtils
        .callModelBasicToString(call));
    // Disconnects through the disconnect executor, building it first if no foreground change has
    // done so yet.
    provideDisconnectExecutor().executeDisconnect();
  }

  /**
   * Shared by most callbacks. Block number and Bluetooth are built on demand (block number stays
   * null in user safety mode), while call flow and voice-call-again are refreshed only if already
   * built.
   */
  private void checkAndUpdateButtons() {
    updateBlockNumberExecutor();
    updateVoiceManageBluetoothExecutor();
    updateCallFlowButton();
    updateVoiceCallAgainExecutor();
  }

  private void updateUnholdControlExecutor() {
    // Optional.of rather than ofNullable is enough because provideUnholdControlExecutor assigns
    // the field before returning it and so never yields null.
    Optional.of(provideUnholdControlExecutor())
        .ifPresent(UnholdControlExecutor::checkAndUpdate);
  }

  private void updateVoiceManageBluetoothExecutor() {
    // provideManageBluetoothExecutor never returns null either, and on first use it also publishes
    // the Bluetooth button live data.
    Optional.of(provideManageBluetoothExecutor())
        .ifPresent(ManageBluetoothExecutor::checkAndUpdate);
  }

  private void updateAnswerCallExecutor() {
    // Reads the field, so the answer dialog is refreshed only after provideAnswerCallExecutor has
    // been called at least once.
    Optional.ofNullable(mAnswerCallExecutor)
        .ifPresent(AnswerCallExecutor::executeUpdateDialog);
  }

  private void updateBlockNumberExecutor() {
    // In user safety mode with no executor yet, provideBlockNumberExecutor returns null and the
    // refresh is skipped; an executor built before safety mode took effect keeps being refreshed.
    Optional.ofNullable(provideBlockNumberExecutor())
        .ifPresent(BlockNumberExecutor::executeUpdateButtonState);
  }

  private void updateVoiceCallAgainExecutor() {
    Optional.ofNullable(mSendVoiceCallAgainExecutor)
        .ifPresent(SendVoiceCallAgainExecutor::checkAndUpdate);
  }

  private void updateViewContactExecutor() {
    Optional.ofNullable(mViewContactExecutor)
        .ifPresent(ViewContactExecutor::checkAndUpdate);
  }

  private void updateDeclineWithMessageExecutor() {
    Optional.ofNullable(mDeclineWithMessageExecutor)
        .ifPresent(DeclineWithMessageExecutor::executeUpdateDeclineMessages);
  }

  private void updateAnswerModeExecutor() {
    Optional.ofNullable(mAnswerModeExecutor)
        .ifPresent(AnswerModeExecutor::checkAndUpdate);
  }

  private void updateCallFlowButton() {
    Optional.ofNullable(mCallFlowButtonExecutor)
        .ifPresent(CallFlowButtonExecutor::checkAndUpdate);
  }

  private void updateSwapCallExecutor() {
    // provideSwapCallExecutor never returns null, so this guard never skips.
    Optional.ofNullable(provideSwapCallExecutor())
        .ifPresent(SwapCallExecutor::checkAndUpdate);
  }

  private void showRttErrorNotification(int error) {
    Optional.ofNullable(provideRttChatExecutor()).ifPresent(
        executor -> executor.executeShowRttErrorNotification(error));
  }

  private void showRttAlertNotification(int cause) {
    Optional.ofNullable(provideRttChatExecutor()).ifPresent(
        executor -> executor.executeShowRttAlertNotification(cause));
  }

  private void updateRttChatButtonState() {
    // These RTT helpers read the field rather than calling provideRttChatExecutor, so they neither
    // create nor drop the executor; they act on whatever the last provide call left.
    Optional.ofNullable(mRttChatExecutor).ifPresent(RttChatExecutor::checkAndUpdate);
  }

  private void showRttChatIfNecessary() {
    Optional.ofNullable(mRttChatExecutor).ifPresent(RttChatExecutor::executeShowRttChatIfNecessary);
  }

  private void manageRttChat() {
    Optional.ofNullable(mRttChatExecutor).ifPresent(RttChatExecutor::executeManageRttChat);
  }

  private void updatePrepareOptionMenuItemsExecutor() {
    Optional.ofNullable(mPrepareOptionMenuItemsExecutor)
        .ifPresent(PrepareOptionMenuItemsExecutor::checkAndUpdate);
  }

  private void updateMuteControlExecutor() {
    Optional.ofNullable(mMuteControlExecutor).ifPresent(MuteControlExecutor::checkAndUpdate);
  }

  private void updateVolumeControlExecutor() {
    Optional.ofNullable(mVolumeControlExecutor).ifPresent(VolumeControlExecutor::checkAndUpdate);
  }

  private void updateDialpadButtonExecutor() {
    Optional.ofNullable(mDialpadButtonExecutor).ifPresent(DialpadButtonExecutor::checkAndUpdate);
  }

  private void updateWearableConnectivityControlExecutor() {
    // Calls changeAndUpdate, unlike the checkAndUpdate used by most other helpers.
    Optional.ofNullable(mWearableConnectivityControlExecutor)
        .ifPresent(WearableConnectivityControlExecutor::changeAndUpdate);
  }

  private void updateDisconnectCallExecutor() {
    // Has no null guard, unlike the other helpers, because provideDisconnectExecutor always
    // returns an instance.
    provideDisconnectExecutor()
        .checkAndUpdate();
  }


  @Override
  public MakeButtonGridExecutor provideMakeButtonGridExecutor() {
    if (mMakeVoiceButtonGridExecutor == null) {
      mMakeVoiceButtonGridExecutor =
          registerExecutorLifecycle(new MakeButtonGridExecutorImpl(mViewModelContext));
    }
    return mMakeVoiceButtonGridExecutor;
  }

  @Override
  public PrepareOptionMenuItemsExecutor providePrepareOptionMenuItemsExecutor() {
    if (mPrepareOptionMenuItemsExecutor == null) {
      mPrepareOptionMenuItemsExecutor =
          registerExecutorLifecycle(new PrepareOptionMenuItemsExecutorImpl(mViewModelContext));
    }
    return mPrepareOptionMenuItemsExecutor;
  }

  @Override
  public MuteControlExecutor provideMuteControlExecutor() {
    if (mMuteControlExecutor == null) {
      mMuteControlExecutor = registerExecutorLifecycle(new MuteControlExecutorImpl(mViewModelContext));
    }
    return mMuteControlExecutor;
  }

  @Override
  public VolumeControlExecutor provideVolumeControlExecutor() {
    if (mVolumeControlExecutor == null) {
      mVolumeControlExecutor = registerExecutorLifecycle(new VolumeControlExecutorImpl(mViewModelContext));
    }
    return mVolumeControlExecutor;
  }

  private void createWearableConnectivityControlExecutor() {
    // Private and returns nothing, unlike the provide methods; only onSetUp calls it, and the null
    // check keeps a repeated call from replacing an existing executor.
    if (mWearableConnectivityControlExecutor == null) {
      mWearableConnectivityControlExecutor = registerExecutorLifecycle(
          new WearableConnectivityControlExecutorImpl(mViewModelContext));
    }
  }

  private void createDialpadButtonExecutor() {
    if (mDialpadButtonExecutor == null) {
      mDialpadButtonExecutor = registerExecutorLifecycle(
          new DialpadButtonExecutorImpl(mViewModelContext));
    }
  }

  @Override
  public AnswerCallExecutor provideAnswerCallExecutor() {
    if (mAnswerCallExecutor == null) {
      // Built from the models factory rather than from the whole view-model context.
      mAnswerCallExecutor =
          registerExecutorLifecycle(new AnswerCallExecutorImpl(mViewModelContext.getModelsFactory()));
    }
    return mAnswerCallExecutor;
  }

  @Override
  public DisconnectCallExecutor provideDisconnectExecutor() {
    if (mDisconnectCallExecutor == null) {
      // The shared view-model observer is injected before the executor is registered, so it
      // already holds the observer when registration receives it.
      mDisconnectCallExecutor =  new DisconnectCallExecutorImpl(mViewModelContext);
      mDisconnectCallExecutor.injectSharedViewModelDataObserver(getSharedViewModelDataObserver());
      registerExecutorLifecycle(mDisconnectCallExecutor);
    }
    return mDisconnectCallExecutor;
  }

  @Override
  public BlockNumberExecutor provideBlockNumberExecutor() {
    // Creation needs both a null field and user safety mode off; once built, the executor is
    // returned even if safety mode is later on. Example: with safety mode on from the first call,
    // this returns null, and it keeps returning null until safety mode is off.
    if (mBlockNumberExecutor == null && !mViewModelContext.getModelDelegate().
        isUserSafetyMode()) {
      mBlockNumberExecutor =
          registerExecutorLifecycle(new BlockNumberExecutorImpl(getModelsFactory()));
    }
    return mBlockNumberExecutor;
  }

  @Override
  public SendVoiceCallAgainExecutor provideSendVoiceCallAgainExecutor() {
    if (mSendVoiceCallAgainExecutor == null && !mViewModelContext.getModelDelegate().
        isUserSafetyMode()) {
      mSendVoiceCallAgainExecutor = registerExecutorLifecycle(
          new SendVoiceCallAgainExecutorImpl(mViewModelContext.getModelsFactory()));
      // Publishes the primary button live data under VOICE_CALL_AGAIN_PRIMARY only on first
      // creation, so the shared button observer gets one registration per executor.
      getSharedButtonDataObserver()
          .addButtonDataLiveData(ButtonDataIds.VOICE_CALL_AGAIN_PRIMARY,
              mSendVoiceCallAgainExecutor.getPrimaryButtonLiveData());
    }
    return mSendVoiceCallAgainExecutor;
  }

  @Override
  public ViewContactExecutor provideViewContactExecutor() {
    if (mViewContactExecutor == null && !mViewModelContext.getModelDelegate().
        isUserSafetyMode()) {
      mViewContactExecutor =
          registerExecutorLifecycle(new ViewContactExecutorImpl(mViewModelContext.getModelsFactory()));
      // The view contact button live data is published under VIEW_CONTACT only when the executor
      // is first built.
      getSharedButtonDataObserver()
          .addButtonDataLiveData(
              ButtonDataIds.VIEW_CONTACT,
              registerExecutorLifecycle(mViewContactExecutor).getButtonLiveData());
    }
    return mViewContactExecutor;
  }

  @Override
  public SendMessageHandlerExecutor provideSendMessageHandlerExecutor() {
    // Unlike the message-related executors that check the model delegate, this one is built
    // regardless of user safety mode.
    if (mSendMessageHandlerExecutor == null) {
      mSendMessageHandlerExecutor = registerExecutorLifecycle(
          new SendMessageHandlerExecutorImpl(mViewModelContext.getModelsFactory()));
    }
    return mSendMessageHandlerExecutor;
  }

  @Override
  public DeclineWithMessageExecutor provideDeclineWithMessageExecutor() {
    // Stays null in user safety mode if not yet built; updateDeclineWithMessageExecutor reads the
    // field, so canned-response updates are then skipped.
    if (mDeclineWithMessageExecutor == null && !mViewModelContext.getModelDelegate().
        isUserSafetyMode()) {
      mDeclineWithMessageExecutor = registerExecutorLifecycle(
          new DeclineWithMessageExecutorImpl(mViewModelContext.getModelsFactory()));
    }
    return mDeclineWithMessageExecutor;
  }

  @Override
  public UnholdControlExecutor provideUnholdControlExecutor() {
    if (mUnholdControlExecutor == null) {
      mUnholdControlExecutor =
          registerExecutorLifecycle(
              new UnholdControlExecutorImpl(mViewModelContext));
    }
    return mUnholdControlExecutor;
  }

  @Override
  public ManageBluetoothExecutor provideManageBluetoothExecutor() {
    if (mManageBluetoothExecutor == null) {
      mManageBluetoothExecutor =
          registerExecutorLifecycle(new ManageBluetoothExecutorImpl(mViewModelContext)
        );
      // The Bluetooth button live data is published under BLUETOOTH once, at creation.
      getSharedButtonDataObserver()
          .addButtonDataLiveData(ButtonDataIds.BLUETOOTH,
              mManageBluetoothExecutor.getButtonLiveData());
    }
    return mManageBluetoothExecutor;
  }

  @Override
  public AnswerModeExecutor provideAnswerModeExecutor() {
    if (mAnswerModeExecutor == null) {
      mAnswerModeExecutor =
          registerExecutorLifecycle(new AnswerModeExecutorImpl(mViewModelContext.getModelsFactory()));
    }
    return mAnswerModeExecutor;
  }

  @Override
  public CallFlowButtonExecutor provideCallFlowButtonExecutor() {
    if (mCallFlowButtonExecutor == null) {
      // updateCallFlowButton reads the field, so call flow refreshes start only after this has
      // been called once.
      mCallFlowButtonExecutor =
          registerExecutorLifecycle(new CallFlowButtonExecutorImpl(
              mViewModelContext.getModelsFactory()));
    }
    return mCallFlowButtonExecutor;
  }

  @Override
  public RttChatExecutor provideRttChatExecutor() {
    // startWithRtt is false when there is no foreground call or it has no extras, because the map
    // chain goes empty at the first null and falls back to false.
    boolean startWithRtt = Optional.ofNullable(CallRepositoryUtils.getForegroundCallModel(
          mViewModelContext.getModelsFactory().provideCallRepository()))
      .map(CallModel::getCallModelExtras)
      .map(CallModelExtras::isStartCallWithRtt)
      .orElse(false);

    // Example: with the RTT feature disabled but the foreground call's extras asking to start with
    // RTT, the condition is true and the executor is kept; once the foreground call no longer
    // asks, the next call here unregisters it, removes RTT_CHAT_SHOWING and returns null.
    if (mViewModelContext.getModelsFactory().provideFeatureRepository()
        .getSupportRttFeature().isEnabled() || startWithRtt) {
      if (mRttChatExecutor == null) {
        mRttChatExecutor = registerExecutorLifecycle(new RttChatExecutorImpl(mViewModelContext));
        // The observer is injected and RTT_CHAT_SHOWING is published only when a new executor is
        // built, so repeated calls do not register the live data twice.
        mRttChatExecutor.injectSharedViewModelDataObserver(getSharedViewModelDataObserver());
        getSharedViewModelDataObserver()
            .addSharedLiveData(ViewModelDataIds.RTT_CHAT_SHOWING,
                mRttChatExecutor.isRttChatShowingLiveData());
      }
    } else {
      if (mRttChatExecutor != null) {
        // Teardown mirrors creation: unregister, withdraw the shared live data, then clear the
        // field so the next enabled call builds a fresh executor.
        unregisterExecutorLifecycle(mRttChatExecutor);
        getSharedViewModelDataObserver().removeSharedLiveData(ViewModelDataIds.RTT_CHAT_SHOWING);
        mRttChatExecutor = null;
      }
    }
    return mRttChatExecutor;
  }

  private SharedButtonDataObserver getSharedButtonDataObserver() {
    // Looked up through the manager interface on every call rather than cached.
    return getViewModelsManagerInterface().getSharedButtonDataObserver();
  }

  private SharedViewModelDataObserver getSharedViewModelDataObserver() {
    return getViewModelsManagerInterface().getSharedViewModelDataObserver();
  }

  @Override
  String provideTag() {
    return "CallButtonExecutors";
  }
}
