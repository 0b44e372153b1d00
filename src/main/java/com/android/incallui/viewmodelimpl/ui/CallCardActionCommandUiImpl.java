/*
 * Forwards call-card UI actions to executors obtained from a ViewModelsManager: RTT typing, submit
 * and delete, emoji-sticker and handwriting input requests, and early caller-info display. Actions
 * that arrive before setViewModelsManagerForActionCommandUi runs, or when the needed executor is
 * missing, are dropped silently after any debug log. The view model type given at construction
 * matters only to onEarlyDisplayCallerInfo. That method uses external executors for the two
 * external screen types and call card executors otherwise.
 */
package com.android.incallui.viewmodelimpl.ui;

import com.android.incallui.common.logmodule.Logger;
import com.android.incallui.viewmodel.ViewModelsManager;
import com.android.incallui.viewmodel.constants.ViewModelType;
import com.android.incallui.viewmodel.executor.CallCardExecutors;
import com.android.incallui.viewmodel.executor.ExternalCallExecutors;
import com.android.incallui.viewmodel.executor.card.DisplayCallerInfoExecutor;
import com.android.incallui.viewmodel.executor.card.DisplayRttChatExecutor;
import com.android.incallui.viewmodel.ui.CallCardActionCommandUi;

import java.util.Optional;

public class CallCardActionCommandUiImpl implements CallCardActionCommandUi {
    private static final String TAG = "CallCardActionCommandUi";

    private ViewModelType mViewModelType;
    private CallCardExecutors mCallCardExecutors;
    private ExternalCallExecutors mExternalCallExecutors;

    CallCardActionCommandUiImpl(ViewModelType type) {
        // Fixed for the object's life and used only to pick the caller-info path.
        mViewModelType = type;
    }

    private boolean isExternalType() {
        // True only for the full-screen and notification external types.
        return mViewModelType == ViewModelType.EXTERNAL_FULL_SCREEN ||
                mViewModelType == ViewModelType.EXTERNAL_NOTIFICATION_SCREEN;
    }

    @Override
    public void setViewModelsManagerForActionCommandUi(ViewModelsManager manager) {
        // Replaces both holders on every call. Later actions use whatever the latest manager
        // returned.
        mCallCardExecutors = manager.getCallCardExecutors();
        mExternalCallExecutors = manager.getExternalCallExecutors();
    }

    @Override
    public void onRttWriteMessageChanged(CharSequence message) {
        // Called for a shortcut message. The whole message is handed to the RTT executor, just as
        // for typed input.
        Logger.dbg(TAG, "onRttWriteMessageChanged - Shortcut message");
        Optional.ofNullable(provideDisplayRttChatExecutor()).ifPresent(executor ->
                executor.executeWriteRttMessage(message));
    }

    @Override
    public void onRttWriteMessageChanged(CharSequence message, int start, int before, int count) {
        // The start, before and count arguments are ignored. The full current message is
        // forwarded, the same as in the shortcut overload, and only the log text differs.
        Logger.dbg(TAG, "onRttWriteMessageChanged - Typed message");
        Optional.ofNullable(provideDisplayRttChatExecutor()).ifPresent(executor ->
                executor.executeWriteRttMessage(message));
    }

    @Override
    public void onRttWriteMessageSubmit() {
        Logger.dbg(TAG, "onRttWriteMessageSubmit");
        // Submission carries no text. It relies on the message the executor received from the
        // earlier write calls.
        Optional.ofNullable(provideDisplayRttChatExecutor())
                .ifPresent(DisplayRttChatExecutor::executeSubmitRttMessage);
    }

    @Override
    public void onRttMessageDeleted(int position) {
        Logger.dbg(TAG, "onRttMessageDeleted");
        // The position is passed through unchanged, with no range check here.
        Optional.ofNullable(provideDisplayRttChatExecutor()).ifPresent(executor ->
                executor.executeShowDeleteRttMessageDialog(position));
    }

    private DisplayRttChatExecutor provideDisplayRttChatExecutor() {
        // Returns null when no manager has been set or the holder has no RTT executor, and each
        // caller then skips its action.
        return Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayRttChatExecutor)
                .orElse(null);
    }

    @Override
    public void onEarlyDisplayCallerInfo() {
        Logger.dbg(TAG, "onEarlyDisplayCallerInfo");
        // For external types, only the primary caller info is displayed, through the external
        // executor.
        if (isExternalType()) {
            Optional.ofNullable(mExternalCallExecutors)
                    .map(ExternalCallExecutors::provideDisplayCallerInfoExternalExecutor)
                    .ifPresent(DisplayCallerInfoExecutor::executeDisplayPrimaryCallerInfo);
        } else {
            // For non-external types, the companion primary caller info is requested before the
            // primary caller info is displayed. Both calls look up the same executor, so a missing
            // executor skips both.
            Optional.ofNullable(mCallCardExecutors)
                    .map(CallCardExecutors::provideDisplayCallerInfoExecutor)
                    .ifPresent(DisplayCallerInfoExecutor::executeRequestCompanionPrimaryCallerInfo);
            Optional.ofNullable(mCallCardExecutors)
                    .map(CallCardExecutors::provideDisplayCallerInfoExecutor)
                    .ifPresent(DisplayCallerInfoExecutor::executeDisplayPrimaryCallerInfo);
        }
    }

    @Override
    public void requestEmojiStickerInputResult() {
        // Unlike the RTT write calls, this request logs nothing. It is sent whatever the view
        // model type.
        Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayRttChatExecutor)
                .ifPresent(DisplayRttChatExecutor::executeRequestEmojiStickerInputResult);
    }

    @Override
    public void requestHandwritingInputResult() {
        // The same as the emoji-sticker request, but asking the RTT executor for a handwriting
        // input result.
        Optional.ofNullable(mCallCardExecutors)
                .map(CallCardExecutors::provideDisplayRttChatExecutor)
                .ifPresent(DisplayRttChatExecutor::executeRequestHandwritingInputResult);
    }
}
