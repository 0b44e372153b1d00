/*
 * Links a call to a wearable: it exposes the wearable client state, checks and updates it,
 * connects the call to the wearable or the phone, and records answers made on the wearable.
 * Listener is told when the client state changes, and the interface extends Clearable.
 */
package com.android.incallui.model.call;

import com.android.incallui.common.classdef.Clearable;

public interface WearableAdapter extends Clearable {
    WearableClientState getWearableClientState();

    void checkAndUpdate();

    void connectToWearable();

    void connectToPhone();

    void putExtraAnswerBtHfCommand();

    void answeredByWearable();

    interface Listener {
        void onWearableClientStateChanged();
    }
}
