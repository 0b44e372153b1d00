/*
 * Stand-in for the voice assistant's SDK class com.samsung.android.sdk.bixby2.action.ActionHandler:
 * handles one action the assistant asks the app for.
 */
package com.samsung.android.sdk.bixby2.action;

import android.content.Context;
import android.os.Bundle;

public abstract class ActionHandler {
    public abstract void executeAction(Context context, String name, Bundle params,
            ResponseCallback responseCallback);
}
