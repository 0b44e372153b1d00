/*
 * Stand-in for the dialer's broadcasts about the in-call UI (AOSP app code that no registry
 * serves): the broadcast that tells whether the call screen is showing.
 */
package com.android.broadcast;

import android.content.Context;
import android.content.Intent;

public class InCallUiBroadcasts {
    public static final String ACTION_UI_SHOWING = "com.android.incallui.ACTION_UI_SHOWING";

    public static Intent getUiShowingIntent(Context context) {
        return new Intent(ACTION_UI_SHOWING).setPackage(context.getPackageName());
    }
}
