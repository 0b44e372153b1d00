/*
 * Declares a single no-argument callback for a back press on the full-screen view.
 */
package com.android.incallui.view.fullscreen.activityeventlistener;

public interface FullScreenOnBackPressedListener {
        void onFullScreenBackPressed();
    }
