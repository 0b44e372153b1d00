/*
 * Lists the operations that presenter code calls on the RTT screen, covering keypad, message box
 * and voice bar control as well as the call timer, indicator and hold-layout display.
 */
package com.android.incallui;

import android.view.View;

public interface RTTUi extends Ui{

    void toggleKeypad(boolean showKeypad);
    void setPrimaryCallMenuForRTT(boolean showMenu);
    void enableRttMsgBox(boolean enable);
    void enableRttVoiceBar(boolean enable);
    View getView();
    void hideSoftInput(boolean hide);
    void resetRttSendMessage();
    void updateHdIcon();
    void updateMessage();
    /**
     * Receives one keypad character at a time, as sent by RTTPresenter.processDtmf.
     */
    void appendDigitsToField(char digits);
    void updateRTTMessage();
    void setVisible(boolean on);

    void hideCallerInfo();

    void setupLayout();

    void saveRTTHistory();

    void showIndicator(boolean visible);

    void setPrimaryCallElapsedTime(boolean show, String callTimeElapsed);

    void updateKeepScreenOnFlag(boolean turnOff);

    void hideElapsedTimeContainer();

    void showElapsedTimeContainer();
    /**
     * Takes the raw visualizer bytes passed through RTTPresenter.updateVoiceBar.
     */
    void updateVoiceBar(byte[] data);
    void showVoiceBar();
    void updateMergeCallButton(Call call);
    boolean isRTTKeyboardOpen();
    void hideHDWifiIcon();
    /**
     * True shows the layout for a call held by the other party; false hides it.
     */
    void showOnholdLayout(boolean isOnHold);
}
