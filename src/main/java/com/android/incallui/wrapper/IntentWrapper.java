/*
 * Holds the privileged-call intent action string as a shared constant.
 */
package com.android.incallui.wrapper;

public class IntentWrapper {
    public static final String ACTION_CALL_PRIVILEGED = "android.intent.action.CALL_PRIVILEGED";
}
