/*
 * Stand-in for the device maker's com.samsung.android.sdk.cover.ScoverManager. This host has no
 * flip cover: there is no cover state and no listener is ever called.
 */
package com.samsung.android.sdk.cover;

import android.content.Context;
import android.view.Window;

import com.samsung.android.sdk.SsdkUnsupportedException;

/**
 * Both NFC touch listener methods throw SsdkUnsupportedException, so callers must catch it, and
 * setCoverModeToWindow leaves the window as it is.
 */
public class ScoverManager {
    public interface StateListener {
        void onCoverStateChanged(ScoverState state);
    }

    public interface NfcLedCoverTouchListener {
        void onCoverTouchAccept();

        void onCoverTouchReject();
    }

    public ScoverManager(Context context) {
    }

    public ScoverState getCoverState() {
        return null;
    }

    public void registerListener(StateListener listener) {
    }

    public void unregisterListener(StateListener listener) {
    }

    public void registerNfcTouchListener(int type, NfcLedCoverTouchListener listener)
            throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("no cover on this device");
    }

    public void unregisterNfcTouchListener(NfcLedCoverTouchListener listener)
            throws SsdkUnsupportedException {
        throw new SsdkUnsupportedException("no cover on this device");
    }

    public void setCoverModeToWindow(Window window, int coverMode) {
    }
}
