/*
 * Adds a settable, nullable screen controller to the full-screen data source, and the controller
 * offers only a request to start full screen.
 */
package com.android.incallui.model.screen;

import androidx.annotation.Nullable;

import com.android.incallui.model.screen.fullscreen.FullScreenDataSource;

public interface ScreenDataSource extends FullScreenDataSource {

    void setScreenController(@Nullable ScreenController screenController);

    @Nullable
    ScreenController getScreenController();

    interface ScreenController {
        void startFullScreen();
    }
}
