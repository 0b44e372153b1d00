/*
 * Interface for a dialpad view: it opens and closes the dialpad, handles key down and key up,
 * appends or clears digits, shows or hides the soft keyboard, and reports its height and view.
 */
package com.android.incallui;

import android.view.KeyEvent;
import android.view.View;

public interface DialpadUi extends Ui {

    void onDialpadVisibilityChange(boolean isOpened);

    void setupLayout();

    boolean onDialerKeyDown(KeyEvent event);

    boolean onDialerKeyUp(int keyCode, KeyEvent event);

    void appendDigitsToField(char digit);

    void clearDigits();

    int getDialpadHeight();

    void hideSoftInput();

    void showSoftInput();

    void setVisible(boolean on);

    View getView();
}
