/*
 * Exposes call-button LiveData streams to a UI by looking up executors held by a
 * ViewModelsManager. Nothing is returned until setViewModelsManagerForLiveDataUi has run: before
 * that both executor holders are null and every getter yields an empty Optional. Each getter
 * chains Optional.map from an executor holder to one executor and then to its LiveData, so a null
 * at any step becomes an empty result instead of an exception. The view model type fixed at
 * construction only decides whether the pull button is offered. Every other button stream comes
 * from the call button executors whatever the type.
 */
package com.android.incallui.viewmodelimpl.ui;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.data.ButtonData;
import com.android.incallui.viewmodel.data.DeclineMessageData;
import com.android.incallui.viewmodel.data.OptionMenuControlData;
import com.android.incallui.viewmodel.depot.valueset.CallButtonDepot;
import com.android.incallui.viewmodel.executor.BlockNumberExecutor;
import com.android.incallui.viewmodel.executor.CallButtonExecutors;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.button.AnswerModeExecutor;
import com.android.incallui.viewmodel.executor.button.CallFlowButtonExecutor;
import com.android.incallui.viewmodel.executor.button.DeclineWithMessageExecutor;
import com.android.incallui.viewmodel.executor.button.MakeButtonGridExecutor;
import com.android.incallui.viewmodel.executor.button.MuteControlExecutor;
import com.android.incallui.viewmodel.executor.button.PrepareOptionMenuItemsExecutor;
import com.android.incallui.viewmodel.executor.button.RttChatExecutor;
import com.android.incallui.viewmodel.executor.button.SendMessageHandlerExecutor;
import com.android.incallui.viewmodel.executor.button.SendVoiceCallAgainExecutor;
import com.android.incallui.viewmodel.executor.button.SwapCallExecutor;
import com.android.incallui.viewmodel.executor.button.UnholdControlExecutor;
import com.android.incallui.viewmodel.executor.button.ViewContactExecutor;
import com.android.incallui.viewmodel.executor.button.VolumeControlExecutor;
import com.android.incallui.viewmodel.executor.external.PullExternalCallExecutor;
import com.android.incallui.viewmodel.ids.AnswerModeIds;
import com.android.incallui.viewmodel.ui.CallButtonLiveDataUi;

import java.util.List;
import java.util.Optional;

public class CallButtonLiveDataUiImpl implements CallButtonLiveDataUi {
    /**
     * Set once at construction and read only through isExternalType, which gates the pull button.
     */
    private ViewModelType mViewModelType;
    /**
     * Null until a manager is set. It is the source for every getter except the pull button.
     */
    private CallButtonExecutors mCallButtonExecutors;
    /**
     * Consulted only when the view model type is external, and only for the pull button.
     */
    private ExternalCallExecutors mExternalCallExecutors;

    /**
     * The constructor is package-private, so instances can only be created from within this
     * package.
     */
    CallButtonLiveDataUiImpl(ViewModelType type) {
        mViewModelType = type;
    }

    /**
     * True only for the full-screen and notification external types. Any other value, including
     * null, counts as non-external.
     */
    private boolean isExternalType() {
        return mViewModelType == ViewModelType.EXTERNAL_FULL_SCREEN ||
                mViewModelType == ViewModelType.EXTERNAL_NOTIFICATION_SCREEN;
    }

    @Override
    public void setViewModelsManagerForLiveDataUi(ViewModelsManager manager) {
        // Each call replaces both holders. If the manager returns null for either one, the getters
        // that depend on it return empty from then on.
        mCallButtonExecutors = manager.getCallButtonExecutors();
        mExternalCallExecutors = manager.getExternalCallExecutors();
    }

    @Override
    public Optional<LiveData<ButtonData>> getPullButtonDataLiveData() {
        // A non-external type always gets empty here, even when external executors are set. An
        // external type gets empty if the holder, the pull executor or its LiveData is null.
        return isExternalType() ?
                Optional.ofNullable(mExternalCallExecutors)
                    .map(ExternalCallExecutors::providePullExternalCallExecutor)
                    .map(PullExternalCallExecutor::getButtonLiveData) :
                Optional.empty();
    }

    @Override
    public Optional<LiveData<ButtonData>> getRttChatButtonLiveData() {
        // The four RTT getters share provideRttChatExecutor, so all of them are empty whenever no
        // RTT executor can be found.
        return Optional.ofNullable(provideRttChatExecutor())
                .map(RttChatExecutor::getButtonLiveData);
    }

    @Override
    public Optional<LiveData<Boolean>> getIsRttChatShowingLiveData() {
        return Optional.ofNullable(provideRttChatExecutor())
                .map(RttChatExecutor::isRttChatShowingLiveData);
    }

    @Override
    public Optional<LiveData<Boolean>> getIsRttChatByOtherPartyLiveData() {
        return Optional.ofNullable(provideRttChatExecutor())
                .map(RttChatExecutor::isRttChatByOtherPartyLiveData);
    }

    @Override
    public Optional<LiveData<Boolean>> getRttHoldStateLiveData() {
        return Optional.ofNullable(provideRttChatExecutor())
                .map(RttChatExecutor::isRttHoldStateLiveData);
    }

    /**
     * Unwraps the result back to null so callers can rewrap it in their own map chain. The result
     * is null when no manager has been set or the holder gives no RTT executor.
     */
    private RttChatExecutor provideRttChatExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideRttChatExecutor)
                .orElse(null);
    }

    private UnholdControlExecutor provideHoldControlExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideUnholdControlExecutor)
                .orElse(null);
    }

    @Override
    public Optional<LiveData<Boolean>> getSendMessageHandlerOpenLiveData() {
        // Reads the open state from the send-message-handler executor.
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideSendMessageHandlerExecutor)
                .map(SendMessageHandlerExecutor::isSendMessageHandlerOpened);
    }

    @Override
    public Optional<LiveData<List<DeclineMessageData>>> getRejectMessageListLiveData() {
        // The reject message list and the handler button below are both read from the
        // decline-with-message executor, so a missing executor empties both.
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideDeclineWithMessageExecutor)
                .map(DeclineWithMessageExecutor::getItemLiveData);
    }

    @Override
    public Optional<LiveData<ButtonData>> getSendMessageHandlerLiveData() {
        // The handler button comes from the decline-with-message executor's handle LiveData, not
        // from the send-message-handler executor used by getSendMessageHandlerOpenLiveData.
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideDeclineWithMessageExecutor)
                .map(DeclineWithMessageExecutor::getHandleLiveData);
    }

    @Override
    public Optional<LiveData<ButtonData>> getBlockButtonLiveData() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideBlockNumberExecutor)
                .map(BlockNumberExecutor::getButtonLiveData);
    }

    @Override
    public Optional<LiveData<ButtonData>> getVoiceCallAgainPrimaryButtonLiveData() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideSendVoiceCallAgainExecutor)
                .map(SendVoiceCallAgainExecutor::getPrimaryButtonLiveData);
    }

    @Override
    public Optional<LiveData<ButtonData>> getContactButtonLiveData() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideViewContactExecutor)
                .map(ViewContactExecutor::getButtonLiveData);
    }

    @Override
    public Optional<LiveData<AnswerModeIds>> getAnswerModeLiveData() {
        // Answer mode is exposed as AnswerModeIds rather than ButtonData, straight from the answer
        // mode executor.
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideAnswerModeExecutor)
                .map(AnswerModeExecutor::getAnswerModeLiveData);
    }

    @Override
    public Optional<LiveData<OptionMenuControlData>> getOptionMenuControlLiveData() {
        // Goes through the private provider, so a missing holder or menu executor yields empty.
        return Optional.ofNullable(providePrepareOptionMenuItemsExecutor())
                .map(PrepareOptionMenuItemsExecutor::getOptionMenuControlLiveData);
    }

    private PrepareOptionMenuItemsExecutor providePrepareOptionMenuItemsExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::providePrepareOptionMenuItemsExecutor)
                .orElse(null);
    }

    @Override
    public Optional<LiveData<ButtonData>> getMuteButtonLiveData() {
        // Mute state is read through provideMuteControlExecutor, which returns null when the
        // manager is unset.
        return Optional.ofNullable(provideMuteControlExecutor())
                .map(MuteControlExecutor::getButtonLiveData);
    }

    private MuteControlExecutor provideMuteControlExecutor() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideMuteControlExecutor)
                .orElse(null);
    }

    @Override
    public Optional<LiveData<ButtonData>> getSwapButtonLiveData() {
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideSwapCallExecutor)
                .map(SwapCallExecutor::getSwapButtonLiveData);
    }

    @Override
    public Optional<LiveData<CallButtonDepot>> getCallButtonDepotLiveData() {
        // The whole button grid arrives as a single CallButtonDepot value from the grid executor,
        // not as separate per-button streams.
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideMakeButtonGridExecutor)
                .map(MakeButtonGridExecutor::getCallButtonDepotLiveData);
    }

    @Override
    public Optional<LiveData<ButtonData>> getAcceptButtonLiveData() {
        // The accept button is taken from the call flow executor's accept LiveData.
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideCallFlowButtonExecutor)
                .map(CallFlowButtonExecutor::getAcceptLiveData);
    }

    @Override
    public Optional<LiveData<ButtonData>> getVolumeControlButtonLiveData() {
        // Volume control follows the same null-collapsing chain as the other button getters.
        return Optional.ofNullable(mCallButtonExecutors)
                .map(CallButtonExecutors::provideVolumeControlExecutor)
                .map(VolumeControlExecutor::getVolumeControlButtonLiveData);
    }
}
