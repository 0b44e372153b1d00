/*
 * Lists screen lifecycle states: ON_ANY plus create through destroy.
 */
package com.android.incallui.model.screen;

public enum ScreenLifecycleState {
    ON_ANY,
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
}
