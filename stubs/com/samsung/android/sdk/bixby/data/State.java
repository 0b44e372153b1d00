/*
 * Stand-in for the voice assistant SDK's state (com.samsung.android.sdk.bixby.data): the command
 * the assistant hands the app, by state id.
 */
package com.samsung.android.sdk.bixby.data;

public class State {
    private final String mStateId;

    public State(String stateId) {
        mStateId = stateId;
    }

    public String getStateId() {
        return mStateId;
    }
}
