/*
 * A `ContentObserver` whose `onChange` callbacks are delivered on the main thread's looper.
 */
package com.android.incallui.modelimpl.common;

import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;

public class MainLooperContentObserver extends ContentObserver {
    public MainLooperContentObserver() {
        super(new Handler(Looper.getMainLooper()));
    }
}
