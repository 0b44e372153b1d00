/*
 * Stand-in for the voice assistant SDK's screen state (com.samsung.android.sdk.bixby.data): the
 * state the app's screen is in when the assistant asks.
 */
package com.samsung.android.sdk.bixby.data;

public class ScreenStateInfo {
    private final String mState;

    public ScreenStateInfo(String state) {
        mState = state;
    }

    @Override
    public String toString() {
        return mState;
    }
}
