/*
 * Holds the current TTY mode together with a sticky flag that records whether any mode other than
 * off has ever been set. It is a plain value holder updated by the repository's receiver.
 */
package com.android.incallui.modelimpl.tty;

import android.telecom.TelecomManager;

import com.android.incallui.model.tty.TtyModeModel;

public class TtyModeModelImpl implements TtyModeModel {
    private static final String TAG = "TtyModeModelImpl";

    private int mTtyMode = TelecomManager.TTY_MODE_OFF;
    /**
     * Only ever changes from false to true; setting TTY_MODE_OFF later leaves it true.
     */
    private boolean mHasBeenTtyMode;

    @Override
    public String toString() {
        return TAG + ": ttyMode("+ mTtyMode + ")";
    }

    @Override
    public int getTtyMode() {
        return mTtyMode;
    }

    @Override
    public void setTtyMode(int ttyMode) {
        mTtyMode = ttyMode;
        //Once ttyMode is set to true, it is set to whether it has disappeared or exists.
        mHasBeenTtyMode |= (ttyMode != TelecomManager.TTY_MODE_OFF);
    }

    @Override
    public boolean isTtyMode() {
        return mTtyMode != TelecomManager.TTY_MODE_OFF;
    }

    @Override
    public boolean hasBeenTtyMode() {
        return mHasBeenTtyMode;
    }
}
