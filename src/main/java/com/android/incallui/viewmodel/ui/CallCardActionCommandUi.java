/*
 * Action callbacks from the call card, mainly for RTT text editing and submission, extra input
 * results and early caller-info display. Every method except the manager setter is a no-op by
 * default.
 */
package com.android.incallui.viewmodel.ui;

import com.android.incallui.viewmodel.ViewModelsManager;

public interface CallCardActionCommandUi {

    default void setViewModelsManagerForActionCommandUi(ViewModelsManager viewModelsManager) {
        throw new RuntimeException("setViewModelsManagerForActionCommandUi is not implemented");
    }

    /**
     * The int is the position of the message to delete, passed through unchanged.
     */
    default void onRttMessageDeleted(int index) { /** no-op */ }

    default void onRttWriteMessageChanged(CharSequence charSequence) { /** no-op */ }

    /**
     * This overload has the same parameters as TextWatcher.onTextChanged: start, how many
     * characters were replaced, and how many were inserted.
     */
    default void onRttWriteMessageChanged(
            CharSequence charSequence, int start, int before, int count) {
        /** no-op */
    }

    default void onRttWriteMessageSubmit() { /** no-op */ }

    default void requestEmojiStickerInputResult() { /** no-op */ }

    default void requestHandwritingInputResult() { /** no-op */ }

    default void onEarlyDisplayCallerInfo() { /** no-op */ }

}
