/*
 * Declares the dialpad contract of a lifecycle-bound executor. Two LiveData streams carry dialpad
 * state ids and DTMF text to observers, while execute methods take key events and typed
 * characters, stop tones, and show, hide or report the dialpad opening and closing.
 */
package com.android.incallui.viewmodel.executor.common;

import android.view.KeyEvent;

import androidx.lifecycle.LiveData;

import com.android.incallui.viewmodel.ids.DialpadStateIds;
import com.android.incallui.viewmodel.lifecycle.ExecutorLifecycle;

public interface DialpadExecutor extends ExecutorLifecycle {
    LiveData<DialpadStateIds> getDialpadStateIdsLiveData();
    LiveData<String> getDtmfTextLiveData();

    boolean executeDigitsKeyEvent(int keyCode, KeyEvent event);
    void executeDialpad(char c);
    void updateDtmfText();

    void executeStopDtmfTone();

    void executeManageDialpad();
    void executeShowDialpad();
    void executeHideDialpad();

    void executeDialpadOpened();
    void executeDialpadClosed();
}
