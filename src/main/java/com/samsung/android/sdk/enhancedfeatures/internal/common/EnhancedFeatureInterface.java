/*
 * Callback contract with three hooks: registration, deregistration, and receipt of a push intent
 * tagged with its push type.
 */
package com.samsung.android.sdk.enhancedfeatures.internal.common;

import android.content.Context;
import android.content.Intent;

/** Listener; the callers implement it. */
public interface EnhancedFeatureInterface {
    void onDeregister();

    void onPushReceive(Context context, Intent intent, int pushType);

    void onRegister();

}
