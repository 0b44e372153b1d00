/*
 * Declares a single callback that is handed the new title string whenever the title changes.
 */
package com.android.incallui.view.fullscreen.rtt;

public interface ViewDataChangeListener {

        void onTitleStringChanged(String newTitle);
    }
