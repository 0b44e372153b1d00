/*
 * Holds a nullable full-screen model and keeps listeners that are told when it changes. The model
 * passed to a listener may be null, so each listener must handle both cases.
 */
package com.android.incallui.model.screen.fullscreen;

import androidx.annotation.Nullable;

public interface FullScreenDataSource {
    void setFullScreenModel(@Nullable FullScreenModel fullScreenModel);

    @Nullable
    FullScreenModel getFullScreenModel();

    interface FullScreenModelListener {
        void onFullScreenModelChanged(@Nullable FullScreenModel fullScreenModel);
    }

    void addFullScreenModelListener(FullScreenModelListener listener);

    void removeFullScreenModelEventListener(FullScreenModelListener listener);
}
